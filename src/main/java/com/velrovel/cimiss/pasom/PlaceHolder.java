/*
 * Replaces delimited placeholders in a string, left to right, with the given arguments. The
 * fixed-arity replace overloads wrap their one to six arguments in an array and pass it to the
 * array form. That form builds a non-greedy regular expression from the two static delimiter
 * fragments and substitutes one match per argument. The delimiters are shared static state, so a
 * setter call changes every later replacement in the process.
 */
package com.velrovel.cimiss.pasom;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PlaceHolder {
    final static Log logger = LogFactory.getLog(PlaceHolder.class) ;
    /** 起始标记。 */
    private static String openPlaceHolder = "\\{" ;

    /** 闭合标记。 */
    private static String closePlaceHolder = "\\}" ;

    public static String getOpenPlaceHolder() {
        return openPlaceHolder ;
    }

    /**
     * The value is spliced into a regular expression without escaping, so a literal brace or
     * parenthesis must be passed already escaped, as the default is.
     */
    public static void setOpenPlaceHolder(String openPlaceHolder) {
        PlaceHolder.openPlaceHolder = openPlaceHolder ;
    }

    public static String getClosePlaceHolder() {
        return closePlaceHolder ;
    }

    public static void setClosePlaceHolder(String closePlaceHolder) {
        PlaceHolder.closePlaceHolder = closePlaceHolder ;
    }

    public static String replace( String format, Object p1, Object p2, Object p3,
                                  Object p4, Object p5, Object p6 ) {
        Object[] oa = { p1, p2, p3, p4, p5, p6 } ;
        return replace( format, oa ) ;
    }

    public static String replace( String format, Object p1, Object p2, Object p3,
                                  Object p4, Object p5 ) {
        Object[] oa = { p1, p2, p3, p4, p5 } ;
        return replace( format, oa ) ;
    }

    public static String replace( String format, Object p1, Object p2, Object p3,
                                  Object p4 ) {
        Object[] oa = { p1, p2, p3, p4 } ;
        return replace( format, oa ) ;
    }

    public static String replace( String format, Object p1, Object p2, Object p3 ) {
        Object[] oa = { p1, p2, p3 } ;
        return replace( format, oa ) ;
    }

    public static String replace( String format, Object p1, Object p2 ) {
        Object[] oa = { p1, p2 } ;
        return replace( format, oa ) ;
    }

    public static String replace( String format, Object p1 ) {
        Object[] oa = { p1 } ;
        return replace( format, oa ) ;
    }

    /**
     * 按从左到右的顺序，用参数依次替换字符串format中由起始标记和闭合标记包围的占位符（连同标记一起替换）。
     * 非字符串参数以其toString形式参与替换；参数为空时，对应的占位符替换为()。
     * 占位符多于参数时，多余的占位符保持不变。
     * 
     * @param format
     *            待处理字符串
     * @param oa
     *            占位符参数，按占位符从左到右顺序排列
     * @return 替换之后的字符串
     */
    public static String replace( String format, Object[] oa ) {
        StringBuffer result = new StringBuffer() ;
        // The lazy .*? stops at the first closing mark, so "{a}{b}" gives two matches; without
        // DOTALL, a placeholder that spans a line break is not matched.
        String ptn = openPlaceHolder + ".*?" + closePlaceHolder ;
        Pattern pattern = Pattern.compile( ptn ) ;
        Matcher m = pattern.matcher( format ) ;
        int i = 0 ;
        // find() runs before the index test, but once the arguments are used up nothing more is
        // appended, so appendTail copies the rest of the text, placeholders included, unchanged.
        while (m.find() && i < oa.length) {
            if (oa[i] == null) {
                m.appendReplacement( result, "()" ) ;
            } else {
                // Quoting keeps a $ or backslash in the argument literal instead of letting it be
                // read as a group reference.
                m.appendReplacement( result, Matcher.quoteReplacement( oa[i].toString() ) ) ;
            }
            i ++ ;
        }
        m.appendTail( result ) ;
        return result.toString() ;
    }

    // 测试代码
    public static void main( String[] args ) {
        String format = "{站点类型}:{站点编码}电源告警，电压{电压值}" ;
        // Three placeholders and five arguments give "站点1:123电源告警，电压234"; 345 and 456 are ignored.
        String result = PlaceHolder.replace( format, "站点1", 123, 234, 345, 456 ) ;
        logger.debug( result ) ;
    }

}

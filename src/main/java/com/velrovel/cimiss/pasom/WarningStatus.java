package com.velrovel.cimiss.pasom;

/**
 * 预警状态
 */
public class WarningStatus {
   /**
    * 新建状态
    */
   public static final int CREATED=1;
   /**已处理*/
   public static final int PROCESSED=2;
   /**
    * 新建状态_灾情
    */
   public static final int TROUBLED=3;
   /**
    * 取消
    */
   public static final int CANCELED=4;
}

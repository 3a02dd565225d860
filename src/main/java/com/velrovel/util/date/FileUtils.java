/*
 * Static helpers that read and write local files and move uploaded files into a target folder. The
 * text readers open a file with the platform charset or a named one, and return its lines either
 * joined or as a list. The writers overwrite their target, and some of them create the parent
 * folders first. comparFiles lists the files in the second folder, looks each one up through
 * getReName in the tbl_BaseDOC table, and marks it as an add (STATE_ADD) or an override
 * (STATE_OVERRIDE) by checking names and modified times against the first folder. copy then takes
 * one such entity and writes that file into the target folder under the chosen name. Many methods
 * catch their own I/O errors and return an empty string, null, false or an empty list instead of
 * throwing.
 */
package com.velrovel.util.date;

import com.hifly.db.Db;
import com.velrovel.file.model.ComparFileEntity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class FileUtils {
	/**
	 * Shared logger for stream-close and write failures; several methods print to the standard
	 * streams instead.
	 */
	private static final Logger LOGGER = Logger.getLogger(FileUtils.class);
	
	
	/**
	 *文件状态  覆盖
	 */
	public static String STATE_OVERRIDE="2";

	/**
	 *文件状态  增加
	 */
	public static String STATE_ADD="1";
	
	/**
	 * SQL template used by getReName: the first %s takes the folder type id without quotes, the
	 * second takes the file name inside single quotes, so any quotes in the name must be doubled
	 * before formatting.
	 */
	private static String sql_query_tableReNameByName="select FreName from tbl_BaseDOC where FsrcId=%s and Fname='%s'";
	
	/**
	 * All members are static, and this constructor sets up no state.
	 */
	public FileUtils() {
		
	}
	
	/**
	 * 读取本地文件
	 * @param fileUrl 本地文件路径
	 * @return 文件内容，每行以\r\n结尾
	 */
	public static String ReaderLocalFile(String fileUrl){
		// Reads with the platform default charset through FileReader and ends every line, the last
		// one included, with \r\n; lines "a" and "b" give "a\r\nb\r\n". On a read error the text
		// gathered so far is returned.
		String returnStr="";
		BufferedReader in=null;
		try{
		   in = new BufferedReader(
	                                 new FileReader(fileUrl));
		   String line = null;
		   while((line = in.readLine())!=null){
				returnStr+=line+"\r\n";
		}
		}catch(IOException e){
		  e.printStackTrace();
		}finally{
			try {
				if(in!=null){
					in.close();
				}
			}
			catch(IOException e) {
				LOGGER.error("文件流关闭出错！"+e);
			}
		}
		return returnStr;
	}
	
	/**
	 * Uses the platform default charset and puts "\n" before each line rather than after it, so
	 * lines "a" and "b" give "\na\nb" and an empty file gives "". Errors go to standard error, and
	 * the text gathered so far is returned.
	 */
	public static String  ReadTxtFile(String filename) {
        String read = "";
        String readStr = "";
        try {
            FileReader fileread = new FileReader(filename);
            BufferedReader bufread = new BufferedReader(fileread);
            while ((read = bufread.readLine()) != null) {
                readStr = readStr + "\n" + read;
            }
            fileread.close();
        } catch (Exception ex) {
        	System.err.println("ReadTxtFile "+filename+" err: "+ex.getMessage());
        }

        return readStr;
    }
	
	
	/**
	 * 读取txt
	 * @param filePathAndName
	 * @param encoding 编码，为空时使用默认编码
	 * @return
	 */
    public static String readTxt(String filePathAndName, String encoding){
        // encoding must not be null, because trim is called on it first; a blank or all-space
        // value selects the platform default charset.
        encoding = encoding.trim();
        StringBuffer str = new StringBuffer("");
        String st = "";
        try{
        	FileInputStream fs = new FileInputStream(filePathAndName);

           InputStreamReader isr;

           if(encoding.equals(""))
        	   isr = new InputStreamReader(fs);

           else

                  isr = new InputStreamReader(fs, encoding);

           BufferedReader br = new BufferedReader(isr);

           try{
        	   String data = "";

        	   while((data = br.readLine())!=null){

	           str.append(data + "\n");

        	   }

           }catch(Exception e){

        	   // A failure while reading lines is appended to the text as the exception string, so
        	   // the caller gets the lines read so far followed by that message instead of an
        	   // error.
        	   str.append(e.toString());

           }

           st = str.toString();

           fs.close();

           br.close();

           isr.close();

        }catch(IOException es){

           // Failing to open the file, or an unknown encoding name (UnsupportedEncodingException
           // is an IOException), ends up here and yields "".
           st = "";

        }

       return st;
      
     }
    
    /**
	 * 读取txt中的非空行
	 * @param filePathAndName
	 * @param encoding 编码，为空时使用默认编码
	 * @return
	 */
    public static String[]  readTxtLines(String filePathAndName, String encoding){
        // Same open and charset rules as readTxt, but lines that are exactly empty are dropped; a
        // line made only of spaces is kept.
        encoding = encoding.trim();
        List lines=new ArrayList();
        String st = "";
        try{
        	FileInputStream fs = new FileInputStream(filePathAndName);

           InputStreamReader isr;

           if(encoding.equals(""))
        	   isr = new InputStreamReader(fs);

           else

                  isr = new InputStreamReader(fs, encoding);

           BufferedReader br = new BufferedReader(isr);

           try{
        	   String data = "";

        	   while((data = br.readLine())!=null){
        		  if(!"".equals(data))
                    lines.add(data);

        	   }

           }catch(Exception e){
        	   e.printStackTrace();

           }

           fs.close();

           br.close();

           isr.close();

        }catch(IOException es){

           st = "";

        }
         // Whatever lines were collected become the returned array, including none when the file
         // could not be opened, so a normal return is never null.
         String[] stringLines = (String[])lines.toArray(new String[lines.size()]);

       return stringLines;
      
     }
    
    /**
	 * 读取txt，各行直接拼接
	 * @param filePathAndName
	 * @param encoding 编码，为空时使用默认编码
	 * @return
	 */
    public static String  readTxtByEncoding(String filePathAndName, String encoding){
        // Same rules as readTxt, except lines are joined with no separator: "a" and "b" give "ab",
        // and the line breaks are lost.
        encoding = encoding.trim();
        StringBuffer str = new StringBuffer("");
        String st = "";
        try{
           FileInputStream fs = new FileInputStream(filePathAndName);

           InputStreamReader isr;

           if(encoding.equals(""))
        	   isr = new InputStreamReader(fs);

           else

                  isr = new InputStreamReader(fs, encoding);

           BufferedReader br = new BufferedReader(isr);

           try{
        	   String data = "";

        	   while((data = br.readLine())!=null){

	           str.append(data);

        	   }

           }catch(Exception e){

        	   str.append(e.toString());

           }

           st = str.toString();

           fs.close();

           br.close();

           isr.close();

        }catch(IOException es){

           st = "";

        }

       return st;
      
     }
    
    /**
	 * 验证文件名后缀是否合法
	 * @param name
	 * @param suffix
	 * @return
	 */
    public static boolean validateSuffix(String name,String suffix){
		if(StringUtils.isEmpty(name)||StringUtils.isEmpty(suffix)){
			return false;
		}
		// The dot is added so that suffix "txt" does not match a name such as "mytxt"; an empty
		// name or suffix has already returned false.
		String sfix="."+suffix.toLowerCase();
		// The name must end with the suffix, in any case: "A.TXT" with "txt" gives true, "a.txt.bak"
		// gives false.
		if(name.toLowerCase().endsWith(sfix)){
			return true;
		}
		return false;
	}
    /**
	 * 把内容写入到文件
	 * @param fileName
	 * @param contents
	 * @return
	 */
	public static boolean writeContentToFile( String fileName,List<String> contents){
		// FileWriter creates the file or truncates an existing one, using the platform default
		// charset. The parent folder must already exist, or opening fails and false is returned.
		File file =new File(fileName);
		boolean result=false;
		BufferedWriter bw=null;
		try {
			bw = new BufferedWriter(new FileWriter(file));
			// Each entry is followed by the platform line separator, so the file ends with one. An
			// empty list leaves an empty file and still returns true.
			for(String content:contents){
				bw.write(content);
				bw.newLine();
			}
			bw.flush();
			bw.close();
			// result becomes true only after every line is written and the writer is closed; the
			// second close in finally has no further effect.
			result=true;
		} catch (FileNotFoundException e1) {
			LOGGER.error(fileName+"文件未找到!",e1);
		} catch (IOException e) {
			LOGGER.error(fileName+"文件操作错误!",e);
		}finally{
			try {
				if(bw!=null){
					bw.close();
				}
			}
			catch(IOException e) {
				LOGGER.error("文件流关闭出错！"+e);
			}
		}
		return result;
	}
	
	/**
	 * 从inputstream中读取内容，返回字符串list
	 * @param is
	 * @return
	 */
	public static List<String> readFromInputStream(InputStream is,Charset charset){
		List<String> result=new ArrayList<String>();
		BufferedReader br=null;
		try {
			// A charset that reports itself as "windows-1252" is replaced by the JDK charset named
			// "Unicode"; any other charset is used as given. charset must not be null.
			if("windows-1252".equals(charset.toString()))
				br = new BufferedReader(new InputStreamReader(is,"Unicode"));
			else 
				br = new BufferedReader(new InputStreamReader(is,charset));
			String r;
			result =new ArrayList<String>();
			while((r=br.readLine())!=null){
				// Empty lines are skipped, so the list holds only non-empty lines in file order.
				if(!StringUtils.isEmpty(r))result.add(r);
			}
		} 
		catch (IOException e) {
		
			LOGGER.error("流读取错误!",e);
		}finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					LOGGER.error("关闭流出错！",e);
				}
			}
		}
		//去除utf-8格式文件头部有bom的情况
		if("UTF-8".equals(charset.toString())||"UTF-16BE".equals(charset.toString())){
			// Runs only for UTF-8 and UTF-16BE; with any other charset, a mark at the start of the
			// first line stays in the text.
			removeBom(result);
		}
		
		return result;
	}

	/*去除utf-8格式文件头部有bom的情况*/
	private static void removeBom(List<String> content)  {
		byte[] bom = new byte[3];
		bom[0] = (byte) 0xEF;
		bom[1] = (byte) 0xBB;
		bom[2] = (byte )0xBF;
		// An empty list, or a null or empty first line, leaves the list unchanged.
		if(content.size()>0){
			String str =content.get(0);
			if(str==null||str.length()<=0)return;
			//转UTF-8编码时会产生\ufeff字符(bom)，一般出现在文档的开头，作用是告诉编辑器使用何种字节序，所以开头发现bom时去掉即可
			int index = str.indexOf(new String(bom, Charset.forName("UTF-8")));
			if(index != -1){
				//存在bom，去掉bom后替换第一行
				content.remove(0);
				content.add(0, str.substring(index+1,str.length()));
			}
		}
	}

	/**
	 * 删除文件内容
	 */
	public static boolean delAllContent(String fileName) {
		
		File file=new File(fileName);
		
		// A missing file gives false rather than being created.
		if(!file.exists())return false;
		
		FileWriter fw = null;
		try {
			// Opening FileWriter without append truncates the file to zero length; writing "" adds
			// nothing.
			fw = new FileWriter(file);
			fw.write("");
			
			fw.close();
		}
		catch (FileNotFoundException e1) {
			LOGGER.error(fileName+"文件未找到!",e1);
			return false;
		} catch (IOException e) {
			LOGGER.error(fileName+"文件操作错误!",e);
			return false;
		}
		finally{
			try {
				if(fw!=null){
					fw.close();
				}
			}
			catch(IOException e) {
				LOGGER.error("文件流关闭出错！"+e);
			}
		}
		
		return true;
	}
	

	/**
	 * 创建文件
	 */
	public static void createFile(String fileName) {
		
		File file=new File(fileName);
		
		// Nothing happens when the path already exists, whether it is a file or a folder.
		if(!file.exists())
		{
			 try{  
				  
				 String file_path=fileName.replaceAll("\\\\", "/"); //统一路径分隔符
				 
				
				  String fileDir=file_path; 

				  // The folder is the text before the last "/"; "a\b\c.txt" becomes "a/b/c.txt",
				  // and mkDir gets "a/b". A name with no separator skips folder creation.
				  int pos=file_path.lastIndexOf("/"); 

				  if(pos>=0) //创建路径 
				  { 
					  fileDir=file_path.substring(0,pos); 
					  
					  mkDir( fileDir); //创建目录 
	 } 
				  
		         // mkDir's result is not checked; if the folder is still missing, createNewFile
		         // throws and the failure is only logged at debug level.
		         file.createNewFile();
		      }catch(IOException e){ 
		    	  LOGGER.debug(fileName+"创建失败!"); 
		    	  
		      }
			
		} 
	}
	
	/**
		 * 删除文件
		 */
	public static String delFile(String fileDir) {
			
			// Callers must compare the returned code string rather than a boolean; File.delete
			// removes a folder only when it is empty.
			File file=new File(fileDir);
			
			String stat="2";//文件不存在
			
			if(file.exists())
			{
			      if(file.delete())
			      {
			    	  LOGGER.debug(fileDir+"文件删除成功!"); 
			    	  stat="0";//删除成功
			      }
			      else 
			      {
			    	  LOGGER.debug(fileDir+"文件删除失败!"); 
			    	  
			    	  stat="1";//文件存在但无法删除
			      }	    	  
			}
			else{
				
				 LOGGER.debug(fileDir+"文件不存在!"); 
				 
				 stat="2";//文件不存在
				
			}
			
			return stat;
	   }
	
	/**
		 * 创建目录
		 */
	public static boolean mkDir(String dir) {
		
		
		// Splits on either separator, then rebuilds the path one level at a time with
		// File.separator and creates each missing level; "a/b/c" tries "a/", "a/b/", "a/b/c/". A
		// leading "/" gives an empty first part, so the first step is the root, which exists.
		String [] dirs=dir.replaceAll("\\\\", "/").split("/");
		
		String currentDir="";
		
		for(int i=0;i<dirs.length;i++)
		{
			currentDir+=dirs[i]+File.separator;
			
			File file=new File(currentDir);
			
			if(file.exists()) continue;
			
			// Stops at the first level that cannot be created and returns false, leaving the
			// levels already made in place; true means every level exists afterwards.
			if(!file.mkdir())
			{
				return false;
			}
		}
		
		return true;
	}

	/**
	 * 写入文件
	 * @param path
	 * @param fileName
	 * @param content
	 */
	public static void writeFile(String path, String fileName, byte[] content) {
		
 try {
	// Both path and fileName must be non-empty; otherwise an exception is thrown and caught just
	// below, so the call only prints a stack trace.
	if (!StringUtils.isEmpty(path)&&!StringUtils.isEmpty(fileName)) {
				File fileItmp = new File(path + "/" + fileName);
				File pathFile = fileItmp.getParentFile();
				// All missing parent folders are created, including folders named inside fileName,
				// since the parent comes from the joined path.
				if(!pathFile.exists())
					if(!pathFile.mkdirs()){
						throw new Exception(" not create file path : "+pathFile.getPath()); 
					}
				// Replaces any existing file with exactly the bytes of content.
				FileOutputStream out = new FileOutputStream(path + "/" + fileName);
				try {
					out.write(content);
					out.flush();
				} finally {
					if (out != null) {
						out.close();
						out = null;
					}
					fileItmp = null;
					pathFile = null;
				}
	 }else {
		 throw new Exception(" wirte file no success ! path or filename is  null  path : "+path+" fileName : "+fileName);
	 }
			} catch (Exception e) {
				// Every failure, including those thrown above, is printed and swallowed, so
				// callers cannot tell whether the file was written.
				e.printStackTrace();
			} 
	  
	}
	/**
	 * 以UTF-8编码写入文件
	 * @param path
	 * @param fileName
	 * @param content
	 */
	public static void flexWriteFile(String path, String fileName, byte[] content) throws Exception {
		
		 // Unlike writeFile, this method throws to the caller when path or fileName is empty or
		 // the folder cannot be created.
		 if (!StringUtils.isEmpty(path)&&!StringUtils.isEmpty(fileName)) {
					File fileItmp = new File(path + "/" + fileName);
					File pathFile = fileItmp.getParentFile();
					if(!pathFile.exists())
						if(!pathFile.mkdirs()){
							throw new Exception(" not create file path : "+pathFile.getPath()); 
						}
					FileOutputStream fos =new FileOutputStream(path + "/" + fileName);
					// The bytes are decoded as UTF-8 and written back through a UTF-8 writer, so
					// content is expected to be UTF-8 text.
					OutputStreamWriter out=new OutputStreamWriter(fos,"UTF-8");
					try {
						out.write(new String(content,"UTF-8"));		
						out.flush();
					} finally {
						if (out != null) {
							// Closing the writer also closes the FileOutputStream beneath it.
							out.close();
							out = null;
						}
						fileItmp = null;
						pathFile = null;
					}
		 }else {
			 throw new Exception(" wirte file no success ! path or filename is  null  path : "+path+" fileName : "+fileName);
		 }
		 
		
	}
	

	
	/**
	 * 读取文件内容
	 * @param fname
	 * @return
	 */
	public static byte[] readFromFile(String fname) {
		byte[] data=null;
       
		try {
			File ff=new File(fname);
		    FileInputStream fis=new FileInputStream(ff);
		    // The array is sized from File.length() and filled by a single read call; a missing or
		    // unreadable file prints a message and returns null.
		    data=new byte[(int)ff.length()];
		    fis.read(data,0,(int)ff.length());
		    ff=null;
		    fis.close();
			
		     
		}
		catch(FileNotFoundException fne) {
			System.out.println("file no found");
			
		}
		catch(IOException fne) {
			System.out.println("file read error");
			
		}
		
		return data;
		
	}
	
	
	
	/**
	 * 把 buf 写到文件
	 * @param fname
	 */
	public static void writeToFile(byte[] buf,int size,String fname) {
		
		try {
			File ff = new File(fname);
			FileOutputStream fos = new FileOutputStream(ff);
			// Writes only the first size bytes of buf, replacing any existing file; size must be
			// within buf's length.
			fos.write(buf,0,size);
			fos.flush();
			fos.close();
			fos = null;
			ff = null;
			
		}
		catch(FileNotFoundException fne) {
			System.out.println("writeToFile Err("+fname+")"+ fne);
			fne.printStackTrace();
		}
		catch(IOException fne) {
			System.out.println("file read error");
			
		}

	}
	
	/**
	 * Serializes the DOM through an identity Transformer that declares the given encoding and
	 * indents the output, overwriting fileName; any error is printed and swallowed.
	 */
	public static void writeToFile(Document document, String fileName, String charset){
		
		try {
			
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, charset);
			
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			DOMSource source =new DOMSource(document);
			FileOutputStream out= new FileOutputStream(fileName);
			StreamResult result = new StreamResult(out);
			try {
				transformer.transform(source, result);
			} finally {
				out.close();
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}		
	}

	public static byte[] getBytesFromFile(File file) {
		    try{
		        InputStream is = new FileInputStream(file);
		 
		        long length = file.length();
		        // A file longer than Integer.MAX_VALUE bytes cannot fit in one array, so it is
		        // rejected; this exception, like the others, is caught and becomes a null return.
		        if (length > Integer.MAX_VALUE) {
		            throw new IOException("File is to large "+file.getName());
		        }
		        byte[] bytes = new byte[(int)length];
		        int offset = 0;
		        int numRead = 0;
		        // read may return fewer bytes than requested, so the loop keeps reading until the
		        // array is full or read returns -1 at end of stream.
		        while (offset < bytes.length
		               && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
		            offset += numRead;
		        }
		 
		        // Stopping before the array is full is treated as an error and also gives null.
		        if (offset < bytes.length) {
		            throw new IOException("Could not completely read file "+file.getName());
		        }
		 
		        is.close();
		        return bytes;
		    }catch (Exception e) {
				e.printStackTrace();
		    }
		    return null;
		}


	/**
	 * 复制临时文件夹内文件至配置文件夹
	 * @param remoteFile 临时文件夹
	 * @param comparFile  比较后文件
	 * @param targetDirectory 导入文件夹
	 * @param prefixRuleName 重命名前缀
	 * @param dateRuleName 重命名日期格式
	 * @param suffixRuleName 重命名后缀
	 * @return 原文件名:重命名
	 */
	public static String copy(String remoteFile,ComparFileEntity comparFile,String  targetDirectory, String prefixRuleName,String dateRuleName,String suffixRuleName){
		String reName="";
		// The source path is built by plain concatenation, so remoteFile must end with a
		// separator.
		File file = new File(remoteFile +comparFile.getName()); 
		File targetdirectory = new File(targetDirectory);
		//返回 原文件名:重命名
		String rtn="";
		// The target folder is created along with its parents when it is missing.
		if (!targetdirectory.isDirectory()) {
			targetdirectory.mkdirs();
		}
		String name="";
		if(STATE_ADD.equals(comparFile.getState())){
			// With no prefix, date or suffix rule, an added file keeps its uploaded name and
			// reName stays "".
			if("".equals(prefixRuleName+dateRuleName+suffixRuleName)){
				name=file.getName();
			}else{
				
				// Only these eight patterns are applied as dates; any other date rule is ignored
				// and the name is just prefix plus suffix. Prefix "rpt_", date "yyMMdd" and suffix
				// ".txt" give "rpt_" plus the current six-digit date plus ".txt".
				if("yyyyMMdd".equals(dateRuleName)||"yyyyMMddHH".equals(dateRuleName)||"yyyyMMddHHmm".equals(dateRuleName)||"yyyyMMddHHmmss".equals(dateRuleName)||
						"MMddHH".equals(dateRuleName)||"yyMMddHH".equals(dateRuleName)||"yyMMdd".equals(dateRuleName)||"MMdd".equals(dateRuleName)){
					reName=prefixRuleName+new SimpleDateFormat(dateRuleName).format(new Date())+suffixRuleName;
				}else{
					reName=prefixRuleName+suffixRuleName;
				}
				name=reName;
			}
		}else if(STATE_OVERRIDE.equals(comparFile.getState())){
			// An override writes under the stored name set by comparFiles; reName is reported only
			// when some rename rule is set.
			if("".equals(prefixRuleName+dateRuleName+suffixRuleName)){
				//不重命名，用原有名称覆盖
				reName="";
				name=comparFile.getReName();
			}else{
				reName=comparFile.getReName();
				name=reName;
			}
		}
		// For a state that is neither add nor override, name is still "" at this point.
		try {
			FileInputStream fin = new FileInputStream(file);
			BufferedInputStream bin = new BufferedInputStream(fin);
			
				PrintStream pout = new PrintStream(targetdirectory.getAbsolutePath() + "/" + name);
				BufferedOutputStream bout = new BufferedOutputStream(pout);
				// Copies one byte at a time through the buffered streams while available() reports
				// bytes left.
				while (bin.available() != 0) {
					int c = bin.read();
					bout.write((char) c);
				}
				// The result has the form "uploadedName:reName", for example "a.txt:" when no
				// rename applied; an I/O error before this line leaves rtn as "".
				rtn=file.getName()+":"+reName;
			bout.close();
			pout.close();
			bin.close();
			fin.close();
			return rtn;
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		return rtn;
	}
	
	/**
	 * 获取文件夹下文件名称
	 * @param dir
	 * @return
	 */
	public static List<String> getDirFiles(String dir){
		File f = new File(dir);
		File[] files = f.listFiles();
		List list= new ArrayList();
		// listFiles returns null for a missing or non-directory path, which lists nothing. Only plain files are listed.
		for (int i = 0; files != null && i < files.length; i++) {
			if(files[i].isFile()){
				list.add(files[i].getName());
			}
		}
		return list;
	}
	
	/**
	 * 比较原文件 与 目标文件 的修改日期
	 * @param sourDir
	 * @param tarDir
	 * @param regex
	 * @param typeId
	 * @param validDate
	 * @return
	 */
	public static List<ComparFileEntity>  comparFiles(String sourDir,String  tarDir,String regex,Long typeId,Date validDate){
		//存储文件对比后的相关信息
		List<ComparFileEntity> rtnlist=new ArrayList<ComparFileEntity>();
		//待导入文件夹
		File sourfile = new File(sourDir);
		// The first folder is created if it is missing. Each plain file in it whose name lacks
		// "~$" and whose modified time is at or after validDate is recorded by name with that
		// time; validDate must not be null.
		if(!sourfile.isDirectory()){
			sourfile.mkdirs();
		}
		//文件库当前文件夹下所有文件包括文件夹
		File[] sourfiles = sourfile.listFiles();
		//获取文件库有效文件放入map
		Map<String, Long> sourMap=new HashMap<String, Long>();
		
		//读取文件库中的文件
		for(int i=0;i<sourfiles.length;i++){
			//是文件 并且不是临时文件且文件时间大于规定有效时间
			if(sourfiles[i].isFile()&&!sourfiles[i].getName().contains("~$")&&(sourfiles[i].lastModified()>=validDate.getTime())){
				sourMap.put(sourfiles[i].getName(), sourfiles[i].lastModified());
			}
		}
		
		Pattern p=null;
		// A blank regex means no name filter; otherwise the whole uploaded name must match, since
		// matches() is used rather than find().
		if(StringUtils.isNotBlank(regex)){
			p = Pattern.compile(regex);
		}
		//临时文件夹类型目录
		File tarfile =new File(tarDir);
		// A missing second folder gives an empty list; its files pass the same "~$" and date
		// filters as above.
		if(tarfile.isDirectory()){
			File[] tarfiles =tarfile.listFiles();
			if(tarfiles.length>0){
				for(int i=0;i<tarfiles.length;i++){
					//如果是文件也不是临时文件
					 if(tarfiles[i].isFile()&&!tarfiles[i].getName().contains("~$")&&(tarfiles[i].lastModified()>=validDate.getTime())){
						 // Each candidate costs one database query, which returns the stored
						 // rename for this type and name, or the name itself when none is stored.
						 String reName=FileUtils.getReName(typeId,tarfiles[i].getName());
						 Matcher m=null;
						 if(p!=null){
							  m = p.matcher(tarfiles[i].getName());
							 //符合正则
							 if(m.matches()){
								//如果同时存在
								 if(sourMap.containsKey(reName)){
									 
									 //如果文件修改日期不早于原文件日期
									 if(tarfiles[i].lastModified()-sourMap.get(reName)>=0){
										 // Reached when the renamed name exists in the first
										 // folder and the upload's time minus that file's time is
										 // at least zero; times 90 against 100 give -10, so no
										 // entry is made for that upload.
										 ComparFileEntity entity = new ComparFileEntity();
										 //为覆盖
										 entity.setState(FileUtils.STATE_OVERRIDE);
										 //上传文件名
										 entity.setName(tarfiles[i].getName());
										 entity.setReName(reName);
										 rtnlist.add(entity);
									 }
								 }
								//否则为增加 
								 else{
									 // A renamed name not found in the first folder always becomes
									 // an add, whatever its time beyond the validDate filter.
									 ComparFileEntity entity = new ComparFileEntity();
									 entity.setState(FileUtils.STATE_ADD);
									 //上传文件名
									 entity.setName(tarfiles[i].getName());
									 entity.setReName(reName);
									 rtnlist.add(entity);
								 }
							 }
						 }else{
							//如果同时存在
							 if(sourMap.containsKey(reName)){
								 
								 //如果文件修改日期不早于原文件日期
								 if(tarfiles[i].lastModified()-sourMap.get(reName)>=0){
									 // With no pattern given, every file passes straight to the
									 // same add and override rules as the regex branch.
									 ComparFileEntity entity = new ComparFileEntity();
									 //为覆盖
									 entity.setState(FileUtils.STATE_OVERRIDE);
									//上传文件名
									 entity.setName(tarfiles[i].getName());
									 entity.setReName(reName);
									 rtnlist.add(entity);
								 }
							 }
							//否则为增加 
							 else{
								 ComparFileEntity entity = new ComparFileEntity();
								 entity.setState(FileUtils.STATE_ADD);
								//上传文件名
								 entity.setName(tarfiles[i].getName());
								 entity.setReName(reName);
								 rtnlist.add(entity); 
							 }
						 }
					 }  
				}
			}
		}
		return rtnlist;
	}
	
	/**
	 * 获取重命名的名字,如果没有重命名返回原始文件名.
	 * @param typeId 文件夹类型id
	 * @param name 原始文件名
	 * @return
	 */
	public static String getReName(Long typeId,String name){
		
		  Db db=new Db();
		  //转义单引号，防止文件名破坏SQL语句
		  String safeName = name == null ? null : name.replace("'", "''");
		  // typeId is inserted as text, so a null id appears as the word null in the query.
		  List<Map<String, Object>> maps = db.select(String.format(sql_query_tableReNameByName,typeId,safeName));
		//获取根据id和name查询出来的重命名后的名字,没查询到或为"-"则用原始文件名
		  String reName="";
		  // When several rows match, only the last row's FreName is used.
		  if(maps.size()>0){
			//因为存在文件名发生了改变的 所以文件名与数据库不同，
			  if("-".equals(maps.get(maps.size()-1).get("FreName"))||maps.get(maps.size()-1).get("FreName")=="-"){
				  reName = name;
				
			  }else{
				  reName = (String) maps.get(maps.size()-1).get("FreName");
			  }
		  }else{
			  reName=name;
		  }
		  return reName;
	}

	/**
	 * 读取txt中的所有行
	 * @param filePathAndName
	 * @param encoding 编码，为空时使用默认编码
	 * @return
	 */
    public static List  readTxtLine(String filePathAndName, String encoding){
        // Same as readTxtLines, but empty lines are kept and a raw List of String is returned; a
        // file that cannot be opened gives an empty list.
        encoding = encoding.trim();
        List lines=new ArrayList();
        String st = "";
        try{
        	FileInputStream fs = new FileInputStream(filePathAndName);

           InputStreamReader isr;

           if(encoding.equals(""))
        	   isr = new InputStreamReader(fs);

           else

                  isr = new InputStreamReader(fs, encoding);

           BufferedReader br = new BufferedReader(isr);

           try{

        	   String data = "";

        	   while((data = br.readLine())!=null){

                    lines.add(data);

        	   }

           }catch(Exception e){
        	   e.printStackTrace();

           }

           fs.close();

           br.close();

           isr.close();

        }catch(IOException es){

           st = "";

        }

       return lines;
      
     }
	
	 
	 
	 /**
	  * Empty entry point; running the class does nothing.
	  */
	 public static void main(String[] arg) {
		
	 }

}

/*
 * Loads one binary FFT file into one row of oms_wprd_fft_observe_data. parse takes the observation
 * time from the file name, reads a fixed-layout header field by field through the parser from
 * getParser(true) into instance fields, then calls setDaoValue. setDaoValue builds begin and end
 * time strings from those fields and inserts them with the rest through bind and convert. The
 * instance fields carry the values from parse to setDaoValue. IO, date-parse and SQL errors are
 * logged, not thrown.
 */
package com.velrovel.cimiss.pasom.wprd;

import com.hifly.db.Db;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FftParse {
	
	static final Log logger = LogFactory.getLog(FftParse.class);
	/**
	 * 二进制流解析
	 */
	BinaryParser binaryParser = BinaryParser.getParser(true);
	
	/**
	 * Parses the file-name time segment, e.g. "20200101120000" becomes 1 Jan 2020 12:00:00 in the
	 * default time zone; it is per instance.
	 */
	DateFormat year2second = new SimpleDateFormat("yyyyMMddHHmmss");
	
	/**
	 * Formats the begin and end times for the insert; this one is static and shared by all
	 * instances.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private String FileID;
	private float VersionNo;			
	private long FileHeaderLength;		
	private Date observe_time;			/*从文件名中截取生成*/
	private String Country;
	private String Province;
	private String StationNumber;		
	private String Station;
	private String RadarType;
	private String Longitude;			
	private String Latitude;			
	private String Altitude;			
	private String Temp1;
	private int Ae;
	private Float AgcWast;
	private float AngleE;
	private float AngleW;
	private float AngleS;
	private float AngleN;
	private float AngleR;
	private float AngleL;
	private int ScanBeamN;
	private int SampleP;
	private int WaveLength;
	private float Prp;
	private float PusleW;
	private short HBeamW;
	private short VBeamW;
	private float TranPp;
	private float TranAp;
	private int StartSamplBin;
	private int EndSamplBin;
	private short BinLength;
	private short BinNum;
	private String Temp2;
	private short SYear;
	private int SMonth;
	private int SDay;
	private int SHour;
	private int SMinute;
	private int SSecond;
	private int TimeP;
	private long SMillisecond;
	private int Calibration;			/*标定值*/
	private short BeamfxChange;
	private short EYear;
	private int EMonth;
	private int EDay;
	private int EHour;
	private int EMinute;
	private int ESecond;
	private short NNtr;
	private short Ntr;
	private short Fft;
	private short SpAver;
	private String BeamDir;
	private float AzimuthE;
	private float AzimuthW;
	private float AzimuthS;
	private float AzimuthN;
	private String Temp3;
	private String Observe_beginTime;
	private String Observe_endTime;	
	
	/**
	 * Precondition: the file name needs at least five underscore-separated parts. For
	 * "a_b_c_d_20200101120000_e.fft", temp[4] is "20200101120000"; with fewer parts the index
	 * throws ArrayIndexOutOfBoundsException, which is not caught here.
	 */
	public void parse(File file,Db db,Long station_id) {
	//***************************************************获取观测时间
		BufferedInputStream in = null;
		/*
		 * 文件名以下划线分割，第5段为观测时间
		 * */
		String[] temp = file.getName().split("_");
		try {
			// A ParseException is only logged, so the row is still inserted with observe_time as
			// it was before, null on a new instance.
			this.observe_time =year2second.parse(temp[4]);
		} catch (ParseException e1) {
			logger.error("解析时间FFT 异常 = {}",e1);
		}
	//***************************************************获取文件流	
		try {
			in = new BufferedInputStream(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			logger.error("获取文件流 FFT 异常 = {}",e);
			// Returning here skips both the header read and the insert.
			return;
		} 
	//***************************************************解析二进制文件流
		try {
			// Calls must follow the file layout exactly, because each one consumes its byte count
			// and sets the offset of the next; FileID takes 8 stored bytes and keeps the first 6.
			FileID = binaryParser.readByteString(in, 8,6);
			VersionNo = binaryParser.readFloat(in);
			// The 4-byte int widens into the long field, so a negative int stays negative.
			FileHeaderLength = binaryParser.readInt(in);
			Country = binaryParser.readByteString(in, 16,4);
			Province = binaryParser.readByteString(in, 16,4);
			StationNumber = binaryParser.readByteString(in, 16,5);
			Station = binaryParser.readByteString(in, 16,16);
			RadarType = binaryParser.readByteString(in, 16,16);
			Longitude = binaryParser.readByteString(in, 16,16);
			Latitude = binaryParser.readByteString(in, 16,16);
			Altitude = binaryParser.readByteString(in, 16,16);
			// The 40-byte block is consumed to reach Ae; Temp1 is not among the inserted values.
			Temp1 = binaryParser.readByteString(in, 40,40);
			Ae = binaryParser.readInt(in);
			AgcWast = binaryParser.readFloat(in);
			AngleE = binaryParser.readFloat(in);
			AngleW = binaryParser.readFloat(in);
			AngleS = binaryParser.readFloat(in);
			AngleN = binaryParser.readFloat(in);
			AngleR = binaryParser.readFloat(in);
			AngleL = binaryParser.readFloat(in);
			ScanBeamN = binaryParser.readInt(in);
			SampleP = binaryParser.readInt(in);
			WaveLength = binaryParser.readInt(in);
			Prp = binaryParser.readFloat(in);
			PusleW = binaryParser.readFloat(in);
			HBeamW = binaryParser.readShort(in);
			VBeamW = binaryParser.readShort(in);
			TranPp = binaryParser.readFloat(in);
			TranAp = binaryParser.readFloat(in);
			StartSamplBin = binaryParser.readInt(in);
			EndSamplBin = binaryParser.readInt(in);
			BinLength = binaryParser.readShort(in);
			BinNum = binaryParser.readShort(in);
			Temp2 = binaryParser.readByteString(in, 40,40);
			SYear = binaryParser.readShort(in);
			// readByte returns a signed byte, so a stored value above 0x7F becomes negative once
			// widened to int.
			SMonth = binaryParser.readByte(in);
			SDay = binaryParser.readByte(in);
			SHour = binaryParser.readByte(in);
			SMinute = binaryParser.readByte(in);
			SSecond = binaryParser.readByte(in);
			//跳过未解析的9个字节
			binaryParser.readByteString(in,9,9);
			EYear = binaryParser.readShort(in);
			EMonth = binaryParser.readByte(in);
			EDay = binaryParser.readByte(in);
			EHour = binaryParser.readByte(in);
			EMinute = binaryParser.readByte(in);
			ESecond = binaryParser.readByte(in);
			NNtr = binaryParser.readShort(in);
			Ntr = binaryParser.readShort(in);
			Fft = binaryParser.readShort(in);
			SpAver = binaryParser.readShort(in);
			BeamDir = binaryParser.readByteString(in, 10,10);	
			AzimuthE = binaryParser.readFloat(in);
			AzimuthW = binaryParser.readFloat(in);
			AzimuthS = binaryParser.readFloat(in);
			AzimuthN = binaryParser.readFloat(in);
			Temp3 = binaryParser.readByteString(in, 40,40);
			
			// Runs only when every read above finished without an IOException.
			setDaoValue(db,station_id);
		} catch (IOException e) {
			logger.error("解析错误 FFT 文件 ={}",e); 
		} finally {
			// The stream is closed on every path after it was opened, including after an
			// IOException.
			if(in != null) {
				try {
					in.close();
				} catch (IOException e) {
					logger.error("关闭流错误 FFT 文件 ={}",e); 
					in = null;
				}
			}
		}
	}
//***************************************************将值写入数据库
	private void setDaoValue(Db db,Long station_id) {
		// getInstance starts from the current time, and set leaves the milliseconds as they are;
		// sdf drops milliseconds, so they never reach the stored text.
		Calendar cal_begin = Calendar.getInstance();
		cal_begin.set(Calendar.YEAR, SYear);
		// Calendar months are zero-based, hence SMonth - 1: SMonth 3 means March. The calendar is
		// lenient, so SDay 32 in January rolls over to 1 February.
		cal_begin.set(SYear, SMonth - 1, SDay, SHour, SMinute, SSecond);
		// Start and end times are both shifted by 8 hours: a time read as 00:00:00 is stored as
		// 08:00:00.
		cal_begin.add(Calendar.HOUR_OF_DAY, 8);
		// The 8-hour add carries over day, month and year boundaries: 20:00 on 31 Dec becomes
		// 04:00 on 1 Jan of the next year.
		this.Observe_beginTime =sdf.format(cal_begin.getTime());
		
		Calendar cal_end = Calendar.getInstance();
		cal_end.set(EYear, EMonth - 1, EDay, EHour, EMinute, ESecond);
		cal_end.add(Calendar.HOUR_OF_DAY, 8);
		this.Observe_endTime = sdf.format(cal_end.getTime());
		
		
		// Positions must match the column list below one for one; both hold 41 entries. Primitive
		// fields are autoboxed into the array.
		Object[] values = {station_id, observe_time, FileID, VersionNo, FileHeaderLength, StationNumber, Ae, AgcWast,
				AngleE, AngleW, AngleS, AngleN, AngleR, AngleL, ScanBeamN, SampleP, WaveLength, Prp, PusleW, HBeamW, VBeamW,
				TranPp, TranAp, StartSamplBin, EndSamplBin, BinLength, BinNum, Observe_beginTime, TimeP, SMillisecond,
				Calibration, BeamfxChange, Observe_endTime, NNtr, Ntr, Fft, SpAver, AzimuthE, AzimuthW, AzimuthS, AzimuthN};
		
		StringBuffer sql = new StringBuffer();
		sql.append("insert into oms_wprd_fft_observe_data ");
		sql.append("(station_id,observe_time,FileID,VersionNo,FileHeaderLength,StationNumber,Ae,AgcWast,AngleE,AngleW,AngleS,AngleN,AngleR,");
		sql.append("AngleL,ScanBeamN,SampleP,WaveLength,Prp,PusleW,HBeamW,VBeamW,TranPp,TranAp,StartSamplBin,EndSamplBin,BinLength,BinNum,");
		sql.append("Observe_beginTime,TimeP,SMillisecond,Calibration,BeamfxChange,Observe_endTime,NNtr,Ntr,Fft,SpAver,AzimuthE,AzimuthW,");
		sql.append("AzimuthS,AzimuthN) ");
		sql.append("values(");
		// Emits one placeholder per value, with commas only between them: three values give
		// "?,?,?".
		for (int i = 0; i < values.length; i++) {
			sql.append(i == 0 ? "?" : ",?");
		}
		sql.append(")");
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = db.getConnection();
			ps = conn.prepareStatement(sql.toString());
			bind(ps, values);
			ps.executeUpdate();
		} catch (SQLException e) {
			logger.error("写入数据库错误 FFT 文件 ={}",e);
		} finally {
			// The statement is closed before its connection, and each close failure is logged on
			// its own so the other close still runs.
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
					logger.error("关闭语句错误 FFT 文件 ={}",e);
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error("关闭连接错误 FFT 文件 ={}",e);
				}
			}
		}
	}
	
	/**
	 * JDBC parameter indexes start at 1, hence i + 1; a null value is bound with setNull instead
	 * of setObject.
	 */
	private static void bind(PreparedStatement ps, Object[] values) throws SQLException {
		for (int i = 0; i < values.length; i++) {
			Object v = convert(values[i]);
			if (v == null) {
				ps.setNull(i + 1, Types.NULL);
			} else {
				ps.setObject(i + 1, v);
			}
		}
	}
	
	/**
	 * mysql类型转换
	 * @param value
	 * @return Object
	 */
	private static Object convert(Object value) {
		// Exact class-name matching means only java.util.Date itself is formatted as "yyyy-MM-dd
		// HH:mm:ss" text in the default time zone, e.g. "2020-01-01 12:00:00". The java.sql
		// subclasses go through toString, and every other type is passed on unchanged.
		Object result = null;
		if(value == null) {
			return null;
		}else {
			String typeName = value.getClass().getName();
			if(typeName.equals("java.util.Date")) {
				DateFormat DATETIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				result = DATETIME.format((Date)value);
			}else if(typeName.equals("java.sql.Date") || typeName.equals("java.sql.Time") || typeName.equals("java.sql.Timestamp")) {
				result = value.toString();
			}else {
				result = value;
			}
		}
		return result;
	}
	public static void main(String[] args) {
	}
}

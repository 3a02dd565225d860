/*
 * Decodes fixed-width binary fields from an InputStream into shorts, ints, floats, bytes, single
 * bits and GBK strings. getParser returns one of two shared instances chosen by a byte-order flag.
 * The short, int and float readers read a fixed number of bytes from the stream and pass them to
 * bytesToShort or bytesToInt, so the flag decides how every multi-byte value is assembled.
 */
package com.velrovel.cimiss.pasom.wprd;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class BinaryParser {
	/**
	 * Decides which array index holds the high byte in bytesToShort and bytesToInt.
	 */
	private boolean bigEndian = true;

	/**
	 * The constructor is private, so these two shared instances are the only parsers, and
	 * getParser picks between them.
	 */
	private static BinaryParser beParser = new BinaryParser(true);
	private static BinaryParser leParser = new BinaryParser(false);
	
	private static Charset iso8859_1 = Charset.forName("ISO-8859-1");           //西欧字符
	private static Charset utf_8 = Charset.forName("UTF-8"); 	                //utf-8编码
	/**
	 * The only charset the shown methods use; both readByteString overloads decode with it.
	 */
	private static Charset gbk = Charset.forName("GBK"); 	                    //汉字
	private static Charset usascii = Charset.forName("US-ASCII"); 	            //英文

	private BinaryParser(boolean bigEndian) {
		this.bigEndian = bigEndian;
	}

	public static BinaryParser getParser(boolean bigEndian) {
		if (bigEndian) {
			return beParser;
		} else {
			return leParser;
		}
	}

	/**
	 * With bigEndian true, bb[0] is the low byte: {0x34, 0x12} gives 0x1234; with false the same
	 * array gives 0x3412. Masking with 0xff keeps a negative byte from sign-extending into the
	 * upper bits.
	 */
	public short bytesToShort(byte[] bb) {
		if (bigEndian)
			return (short) (((bb[1] & 0xff) << 8) | (bb[0] & 0xff));
		else
			return (short) ((bb[1] & 0xff) | ((bb[0] & 0xff) << 8));
	}
	/**
	 * At end of stream read returns -1, and the cast turns it into -1, the same value as a 0xFF
	 * byte.
	 */
	public byte readByte(InputStream in) throws IOException {
		return (byte) in.read();
	}
	
	/**
	 * Shifts the bit at pos down and masks it: b = 0b0100 with pos 2 gives 1.
	 */
	public int readBit(byte b,int pos) throws IOException {
		return (b >> pos) & 0x1;
	}

	/**
	 * Same rule over four bytes: with bigEndian true, {0x78, 0x56, 0x34, 0x12} gives 0x12345678.
	 */
	public int bytesToInt(byte[] bb) {
		if (bigEndian)
			return ((bb[3] & 0xff) << 24) | ((bb[2] & 0xff) << 16)
					| ((bb[1] & 0xff) << 8) | (bb[0] & 0xff);
		else
			return (bb[3] & 0xff) | ((bb[2] & 0xff) << 8)
					| ((bb[1] & 0xff) << 16) | ((bb[0] & 0xff) << 24);
	}

	public long bytesToLong(byte[] bb) {
		return 0L;
	}

	public short readShort(InputStream in) throws IOException {
		byte[] bb = new byte[2];
		in.read(bb);
		return bytesToShort(bb);
	}
	
	public int readChar(InputStream in) throws IOException {
		byte[] bb = new byte[1];
		in.read(bb);
		return bb[0]&0x0F;
	}

	public int readInt(InputStream in) throws IOException {
		byte[] bb = new byte[4];
		in.read(bb);
		return bytesToInt(bb);
	}

	public long readLong(InputStream in) throws IOException {
		byte[] bb = new byte[8];
		in.read(bb);
		return bytesToLong(bb);
	}

	/**
	 * The four bytes are assembled in this parser's order, then reinterpreted as IEEE 754 float
	 * bits.
	 */
	public float readFloat(InputStream in) throws IOException {
		byte[] bb = new byte[4];
		in.read(bb);
		return Float.intBitsToFloat(bytesToInt(bb));
	}

	public double readDouble(InputStream in) throws IOException {
		byte[] bb = new byte[8];
		in.read(bb);
		return Double.longBitsToDouble(bytesToLong(bb));
	}

	/**
	 * All storeLen bytes are consumed so the stream moves past the whole stored field, but only
	 * the first strLen bytes are decoded; strLen above storeLen makes the String constructor
	 * throw.
	 */
	public String readByteString(InputStream in, int storeLen, int strLen)
			throws IOException {
		byte[] bb = new byte[storeLen];
		in.read(bb);
		return new String(bb, 0, strLen,gbk);
	}
	/**
	 * The zero scan starts at index 1, so a zero in the first byte stays in the text. For example,
	 * "AB" followed by six zeros with storeLen 8 gives strLen 2 and "AB"; with no zero byte, all 8
	 * bytes are decoded.
	 */
	public String readByteString(InputStream in, int storeLen)
			throws IOException {
		byte[] bb = new byte[storeLen];
		in.read(bb);
		int strLen = storeLen;
		for (int i = 1; i < bb.length; i++) {
			if (bb[i] == 0) {
				strLen = i;
				break;
			}
		}
		return new String(bb, 0, strLen,gbk);
	}

}

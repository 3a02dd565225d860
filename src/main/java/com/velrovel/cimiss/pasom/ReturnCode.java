/*
 * Return codes from the data service; parse treats only SUCCESS as success.
 */
package com.velrovel.cimiss.pasom;

public abstract class ReturnCode {
	
	public final static String SUCCESS = "0"; 
	
	public final static String SUCCESS_NO_DATA = "-1"; 
	
	public static final String FAILED_CONNECT_SERVER = "-6001";
}

/*
 * Arrival status codes 0 to 7, with isTimely as the only logic.
 */
package com.velrovel.cimiss.pasom;

public class ArrivalStatus {
	
	public static final long UNKNOWN = 0;
	
	public static final long TIMELY = 1;
	
	public static final long DELAYED = 2;
	
	public static final long LACK = 3;
	
	public static final long NODATA = 4;
	
	public static final long TEMPNODATA = 5;
	
	public static final long ARRIVED = 6;
	
	public static final long MULTIPLE = 7;
	
	public static boolean isTimely(long arrivalStatus){
        // Returns true only for TIMELY, DELAYED and LACK. ARRIVED (6), MULTIPLE, UNKNOWN and the
        // no-data codes give false.
        if(arrivalStatus == TIMELY || arrivalStatus == DELAYED ||
           arrivalStatus == LACK){
            return(true);
        }
        else{
            return(false);
        }
    }
}

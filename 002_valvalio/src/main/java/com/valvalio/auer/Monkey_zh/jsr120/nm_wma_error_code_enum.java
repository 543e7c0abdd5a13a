/*
 * Package-private result codes for SmsEngine: 0 is success and negatives mean failure or waiting.
 */
package com.valvalio.auer.Monkey_zh.jsr120;

class nm_wma_error_code_enum { 
    public static final int NM_SMS_ERROR 				= -1;
	public static final int NM_SMS_OK					= 0;
	public static final int NM_SMS_WAIT					= -2;
	public static final int NM_SMS_PORT_NOT_FOUND		= -3;
	public static final int NM_SMS_EXCEED_SIZE			= -4;
	public static final int NM_SMS_PORT_IN_USED			= -5;
	public static final int NM_SMS_ERROR_TOTAL			= 1;
}

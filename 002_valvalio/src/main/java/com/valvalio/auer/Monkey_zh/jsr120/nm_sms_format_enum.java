package com.valvalio.auer.Monkey_zh.jsr120;

/**
 * SMS message format types
 */ 

class nm_sms_format_enum
{
	/** Text SMS type */ 
    public static final int NM_TEXT_SMS             = 0;
	/** Binary SMS type */
    public static final int NM_BINARY_SMS           = 1;
    /**
     * Count of the formats above, not a format itself.
     */
    public static final int NM_TOTAL_SMS_FORMAT     = 2;
}

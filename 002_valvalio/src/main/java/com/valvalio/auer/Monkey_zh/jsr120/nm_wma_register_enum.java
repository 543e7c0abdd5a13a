/*
 * Registration kinds; SmsEngine treats only NM_PUSH_TYPE as push registration.
 */
package com.valvalio.auer.Monkey_zh.jsr120;

class nm_wma_register_enum { 
    public static final int NM_WMA_TYPE       = 0;  
    public static final int NM_PUSH_TYPE      = 1;
    public static final int NM_TOTAL_TYPE     = 2;
}

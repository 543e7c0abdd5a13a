/*
 * Activity whose constructor logs, then passes its name, itself and the number 1 to the inherited
 * init.
 */
package com.valvalio.auer.Monkey_zh.midp;

import com.valvalio.auer.Monkey_zh.utility.Logger;

public class MidpActivity1 extends BaseMIDPActivity {
	public MidpActivity1(){
		super();
		Logger.setDebugLog("MidpActivity1", "MidpActivity1 Constructor");
		this.init("MidpActivity1", this, 1);	
	}
}

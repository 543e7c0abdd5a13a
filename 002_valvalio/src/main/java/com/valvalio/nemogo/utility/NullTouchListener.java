package com.valvalio.nemogo.utility;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

// Consumes every touch event so it is ignored
public class NullTouchListener implements View.OnTouchListener{   
	/**
	 * The activity argument is not kept.
	 */
	public NullTouchListener(Activity mActivity){
	}
	
	@Override
    public boolean onTouch(View v, MotionEvent event) {
		return true;   
	}
}

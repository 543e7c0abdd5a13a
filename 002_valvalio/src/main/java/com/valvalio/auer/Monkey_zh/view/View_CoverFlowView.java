package com.valvalio.auer.Monkey_zh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Horizontal strip of MIDlet covers (the cover flow mode of the launcher); its items are sized
 * with View_CoverFlowView.LayoutParams.
 */
public class View_CoverFlowView extends Gallery {

	public View_CoverFlowView(Context context) {
		super(context);
	}

	public View_CoverFlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

/*
 * Lays out children like a RelativeLayout, but on every draw pass it first applies a
 * caller-adjustable matrix to the canvas and then clips the canvas to a circle. The circle's size
 * comes from the cover-flow item dimension resources, not from the view's own size. Callers get
 * the matrix through getImageMatrix and change it in place, and onDraw reads it on the next pass.
 */
package com.valvalio.auer.Monkey_zh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.valvalio.auer.Monkey_zh.R;

/**
 * @brief 带圆形裁剪的RelativeLayout封装
 *
 */
public class View_RelativeLayout extends RelativeLayout {
	private static final String TAG = "View_RelativeLayout";
	
	private Matrix mMatrix;
	
	private Context mContext;
	public View_RelativeLayout(Context context) {
		super(context);
		initRelativeLayout();
		mContext = context;
	}
	
	public View_RelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initRelativeLayout();
		mContext = context;
	}

	public View_RelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initRelativeLayout();
		mContext = context;
	}

	private void initRelativeLayout() {
		// ViewGroups skip onDraw by default, so without this the matrix and the circular clip
		// would never be applied.
		setWillNotDraw(false);
		mMatrix = new Matrix();
	}
	
	/**
	 * @brief 获取变换矩阵
	 * @return
	 */
	public Matrix getImageMatrix() {
		// The live instance is returned, so changes made by the caller take effect at the next
		// draw, typically after invalidate().
		return mMatrix;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.concat(mMatrix);
		
		int mDefaultWidth = mContext.getResources().getDimensionPixelSize(
				R.dimen.cover_flow_item_width);
		
		int mDefaultHeight = mContext.getResources().getDimensionPixelSize(
				R.dimen.cover_flow_item_height);
		
		final Path mPath = new Path();
		// The clip is built after the concat, so the circle is in transformed coordinates. For a
		// 200x160 px item the centre is (100,80) and the radius is 80, the smaller half-side.
		mPath.addCircle(mDefaultWidth/2.0F, mDefaultHeight/2.0F, Math.min(mDefaultWidth/2.0F, mDefaultHeight/2.0F), Path.Direction.CCW);
		canvas.clipPath(mPath);
		
	}
	
}

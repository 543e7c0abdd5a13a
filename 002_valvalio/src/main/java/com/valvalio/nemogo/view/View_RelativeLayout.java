/*
 * Draws a relative layout whose canvas is first transformed by a held matrix and then clipped to a
 * circle sized from the cover flow item dimensions. Callers shape that drawing by changing the
 * matrix that getImageMatrix hands out.
 */
package com.valvalio.nemogo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.valvalio.auer.Monkey_zh.R;

public class View_RelativeLayout extends RelativeLayout {

        private static final String TAG = "View_RelativeLayout";
        private Matrix mMatrix;
        private Context mContext;

        public View_RelativeLayout(Context context) {
                super(context);
                initRelativeLayout();
                this.mContext = context;
        }

        public View_RelativeLayout(Context context, AttributeSet attrs) {
                super(context, attrs);
                initRelativeLayout();
                this.mContext = context;
        }

        public View_RelativeLayout(Context context, AttributeSet attrs,
                        int defStyle) {
                super(context, attrs, defStyle);
                initRelativeLayout();
                this.mContext = context;
        }

        private void initRelativeLayout() {
                // ViewGroups skip onDraw by default; clearing this flag lets onDraw run so the
                // matrix and the clip get applied.
                setWillNotDraw(false);
                mMatrix = new Matrix();
        }

        /**
         * Returns the live instance rather than a copy, so a caller's changes take effect at the
         * next onDraw.
         */
        public Matrix getImageMatrix() {
                return mMatrix;
        }

        @Override
        protected void onDraw(Canvas canvas) {
                 int mDefaultWidth  = mContext.getResources().getDimensionPixelSize(R.dimen.cover_flow_item_width);
                 int mDefaultHeight  = mContext.getResources().getDimensionPixelSize(R.dimen.cover_flow_item_height);
                // The matrix is concatenated before the clip, so the circle is placed in the
                // transformed coordinates.
                canvas.concat(mMatrix);
                Path path = new Path();
                // The centre is half the item size and the radius is the smaller half: a 200 by
                // 300 px item gives a circle at (100, 150) with radius 100.
                path.addCircle((float) (mDefaultWidth / 2.0f), (float) (mDefaultHeight / 2.0f), Math.min((float) (mDefaultWidth / 2.0f),(float) (mDefaultHeight / 2.0f)) , Path.Direction.CCW);
                // Clips to a circle inscribed in the cover flow item
                canvas.clipPath(path);

        }
}

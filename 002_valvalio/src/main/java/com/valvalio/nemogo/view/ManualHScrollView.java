/*
 * A horizontal scroller of equal-width pages that highlights the layout of the page nearest the
 * scroll position. initialize must be called first with the page count, an Activity context and
 * the initially highlighted view; each scroll change then puts style14 on the newly nearest page
 * and style13 back on the previous one.
 */
package com.valvalio.nemogo.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.valvalio.auer.Monkey_zh.R;

public class ManualHScrollView extends HorizontalScrollView {

  private int mPageTotal = 0;
  private View mPageLast = null; 
  private Context mContext = null;

  public ManualHScrollView(Context context) {
    super(context);
  }

  public ManualHScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void initialize(int pageTotal, Context context, View view) {
    mPageTotal = pageTotal;
    mContext = context;
    mPageLast = view;
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);

    // compute the page currently scrolled to
    int pageWidth = getChildAt(0).getWidth() / mPageTotal;
    int pageExact = l / pageWidth;
    int pageIndex = (int) Math.round((double)l / pageWidth);
    
    if (pageIndex < 0) pageIndex = 0;

    String layoutID = "vk_manual_page" + Integer.toString(pageIndex);
    int resourceIndex = mContext.getResources().getIdentifier(layoutID, "id", mContext.getPackageName());
    View layoutToBeShown = ((Activity)mContext).findViewById(resourceIndex);

    if( layoutToBeShown != mPageLast ) {
      layoutToBeShown.setBackgroundResource(R.layout.style14);
      mPageLast.setBackgroundResource(R.layout.style13);
    }

    mPageLast = layoutToBeShown;
  }
}

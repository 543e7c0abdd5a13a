/*
 * A scrolling menu that fills a child container with command buttons and exposes that container so
 * each button can find its own index.
 */
package com.valvalio.auer.Monkey_zh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.auer.Monkey_zh.midp.BaseMIDPActivity;

public class MenuList extends ScrollView {

  private BaseMIDPActivity mRootActivity = null; 
  private LinearLayout mMenuListContainer = null;
  
  public MenuList(Context context) {
    super(context);
  }

  public MenuList(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void addMenuList(BaseMIDPActivity rootActiviy, CommandButton[] meunButtons) {
    
    mRootActivity = rootActiviy;
    int menuButtonsCount = meunButtons.length;
    // The container is looked up inside this view's layout, so it must already be inflated;
    // buttons are appended in array order, which fixes the indexes CommandButton reports.
    mMenuListContainer = (LinearLayout)findViewById(R.id.menu_list_container);
    
    for (int i = 0; i < menuButtonsCount; ++i) {
      mMenuListContainer.addView(meunButtons[i]);
    }
  }

  public void removeMenuList() {
    if(mMenuListContainer!=null)
      mMenuListContainer.removeAllViews();
  }
  
  /**
   * Null until addMenuList has run.
   */
  public LinearLayout getMenuListContainer() {
    return mMenuListContainer;
  }
}

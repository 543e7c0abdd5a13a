/*
 * A menu button that stores command attributes (label, long label, type, priority) and, when
 * tapped, posts its position in the activity's menu container as an integer event.
 * setCommandButtonAttributes must run before the first tap, because it supplies the activity and
 * installs the click listener; the other setters only update stored values and do not change the
 * displayed text.
 */
package com.valvalio.auer.Monkey_zh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valvalio.auer.Monkey_zh.midp.BaseMIDPActivity;
import com.valvalio.auer.Monkey_zh.utility.Logger;

public class CommandButton extends Button {

  private static String TAG = "View_CommandButton";
  
  private BaseMIDPActivity mRootActivity = null;

  private String mLabel;
  private String mLongLabel;
  private int mType;
  private int mPriority;

  public CommandButton(Context context) {
    super(context);
  }

  public CommandButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CommandButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setCommandButtonAttributes(BaseMIDPActivity rootActiviy, String label, String longLabel,
      int type, int priority) {

    mRootActivity = rootActiviy;

    // Null labels become empty strings, so the equals check below and getLabel never see null.
    if (label == null)
      mLabel = new String("");
    else
      mLabel = new String(label);

    if (longLabel == null)
      mLongLabel = new String("");
    else
      mLongLabel = new String(longLabel);

    mType = type;
    mPriority = priority;

    // Shows the long label when it is non-empty, otherwise the short one; for example, label
    // "Back" with a null long label displays "Back".
    setText(!(mLongLabel.equals("")) ? longLabel : label);

    setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        // The index is the button's position among the container's children, so it follows the
        // order in which MenuList.addMenuList added them; mRootActivity is read at tap time, so a
        // later setRootActivity redirects taps.
        LinearLayout menuListContainer = mRootActivity.getMenuList().getMenuListContainer();
        int buttonIndex = menuListContainer.indexOfChild(v);
        
        Logger.setDebugLog(TAG,
  					 "CommandButton is on onClick() View="+ v + ", buttonIndex=" + buttonIndex );
        
        mRootActivity.postEventInteger(10, buttonIndex, 0);
      }
    });
  }

  public void setRootActivity(BaseMIDPActivity rootActiviy) {
    mRootActivity = rootActiviy;
  }

  public void setLabel(String label) {
    if (label == null)
      mLabel = new String("");
    else
      mLabel = new String(label);
  }

  public String getLabel() {
    return mLabel;
  }

  public void setLongLabel(String longLabel) {
    if (longLabel == null)
      mLongLabel = new String("");
    else
      mLongLabel = new String(longLabel);
  }

  public String getLongLabel() {
    return mLongLabel;
  }

  public void setType(int type) {
    mType = type;
  }

  public int getType() {
    return mType;
  }

  public void setPriority(int priority) {
    mPriority = priority;
  }

  public int getPriority() {
    return mPriority;
  }
}

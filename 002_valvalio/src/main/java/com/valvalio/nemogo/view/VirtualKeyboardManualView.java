/*
 * Shows an on-screen manual for the virtual keypad and plays a demo scroll of its contents. start
 * wires up the child views, the show-again checkbox and the spacer heights, then calls scroll.
 * scroll posts a 4 s translation of the content to its far end, and the shared listener chains a 1
 * s return; when that ends, it releases the touch block and shows the progress row. start must run
 * before scroll, since scroll reads views that start looks up. The host activity's
 * mStopVKManualScrolling flag can halt the chain before either animation begins.
 */
package com.valvalio.nemogo.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.nemogo.jam.JAM;
import com.valvalio.nemogo.midp.BaseMIDPActivity;
import com.valvalio.nemogo.utility.Config;

public class VirtualKeyboardManualView extends RelativeLayout{
	private boolean mJamMode=false;
	private Activity mRootActivity;
	private RelativeLayout mRoot;

	private Thread animThread = null;

    private int manualCurPage = 0;
    private int manualMaxPage = 5;
    private Animation animToHead = null;
    private Animation animToTail = null;
    ManualAnimListener manualAnimListener = null;
    private int manualOffset = 0;

    private ManualHScrollView manualScrollView  = null;
    private RelativeLayout manualScrollProgress = null;
    private RelativeLayout manualLayout = null;
    private ImageView startImageView = null;
    public boolean mNeedStartMidlet = false;

    private boolean mAsDialog = false;

    private View mStartPageView = null;
    private View vScrolllingTopSpace = null;
    private TableRow trScrolllingImageSpace = null;
    private View vScrolllingBottomSpace = null;

	public VirtualKeyboardManualView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inside a JAM context the checkbox handler is never installed. The context is cast to
		// Activity just below, so it must be one.
		if (context instanceof JAM)
			mJamMode = true;
		mRootActivity = (Activity)context;
		mRoot=this;
		// Each instance keeps its own listener.
		manualAnimListener = new ManualAnimListener();
	}

	public VirtualKeyboardManualView(Context context, AttributeSet attrs) {
		// Uses keyboardViewStyle as the default style attribute.
		this(context, attrs, R.attr.keyboardViewStyle);
	}
	
	public void start(Activity rootActivity,boolean needStartMidlet){
		// Any exception below is swallowed, which ends setup at that point without starting the
		// scroll.
		try{
			mNeedStartMidlet = needStartMidlet;
			mAsDialog = true;
			bringToFront();
            vScrolllingTopSpace = findViewById(R.id.vk_manual_space_top);
            trScrolllingImageSpace = (TableRow) findViewById(R.id.vk_manual_space_image);
            vScrolllingBottomSpace = findViewById(R.id.vk_manual_space_bottom);
            manualScrollProgress = (RelativeLayout) findViewById(R.id.vk_manual_scrollview_progress);
            manualScrollView = (ManualHScrollView) findViewById(R.id.vk_manual_scrollview);
            mStartPageView = mRootActivity.findViewById(R.id.vk_manual_page0);
            manualScrollView.initialize(manualMaxPage, (Activity) mRootActivity, mStartPageView);
            // Returning true consumes every touch, so the user cannot scroll during the demo. The
            // listener is cleared when the return animation ends.
            manualScrollView.setOnTouchListener(new android.view.View.OnTouchListener(){
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					return true;
				}
            });
            manualLayout = (RelativeLayout) findViewById(R.id.vk_manual_scrollview_content);

            if (!mJamMode)
            {
	            LinearLayout ll = (LinearLayout)findViewById(R.id.vk_manual_checkboxbg);
	            ll.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Flips the global setting and swaps the checkbox image between style10
						// (shown) and style9 (hidden).
						Config.UserShowVKManual = !Config.UserShowVKManual;
						ImageView iv = (ImageView)findViewById(R.id.vk_manual_checkbox);
						try
						{	
							// The preference write runs after either branch, because only the
							// preceding setBackgroundResource call belongs to the else; it stores
							// the new value under showVirtualKeypadManual.
							if (Config.UserShowVKManual)
								iv.setBackgroundResource(R.layout.style10);
							else
								iv.setBackgroundResource(R.layout.style9);
								((BaseMIDPActivity)mRootActivity).mGeneralSettings.edit().putBoolean("showVirtualKeypadManual", Config.UserShowVKManual).commit();
						}
						catch (Exception e) {
						}
					}
	            });
            }
            
            TextView tv = (TextView)mRootActivity.findViewById(R.id.vk_manual_title);
			// measure(0, 0) passes UNSPECIFIED specs, so each text view reports its natural
			// height.
			tv.measure(0, 0);
            int titleHeight = tv.getMeasuredHeight();

			tv = (TextView)mRootActivity.findViewById(R.id.vk_manual_description_1);
			tv.measure(0, 0);
            int minHeight = tv.getMeasuredHeight();
			
            // Content height is capped at 360 dp but never goes below the first description's
            // height; at density 2.0 the cap is 720 px.
            float dMaxHeight = getPixel(360);
            int maxHeight = (int) dMaxHeight; //200*1.8
            if (maxHeight <= minHeight)
            	maxHeight = minHeight;
            
            int screenHeight = mRootActivity.getResources().getDisplayMetrics().heightPixels;
            // This is the space left after the title and a 100 dp margin, e.g. 1920 - 100 - 200 =
            // 1620 px at density 2.0.
            int restHeight = screenHeight-titleHeight-(int)getPixel(100);
            if (restHeight > maxHeight)
            {
            	// The surplus is split 3:1 between the top and bottom spacers: (1620 - 720) / 4 =
            	// 225, giving 675 px above and 225 px below. With no surplus, the layout's own
            	// heights stay.
            	int base = (restHeight-maxHeight)/4;
            	vScrolllingTopSpace.getLayoutParams().height = base*3;
            	vScrolllingBottomSpace.getLayoutParams().height = base;
            }

            scroll();
		}
		catch (Exception e) {
		}
	}

	float getPixel(int dip)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dip,mRootActivity.getResources().getDisplayMetrics());
	}
	
    public void scroll()
    {
        // The worker thread only posts to the UI thread, where measured widths are read and
        // animations are started.
        animThread = new Thread(new Runnable(){
            public void run() {
            	mRootActivity.runOnUiThread(new Runnable(){
                    public void run(){
                        // The flag is checked when the post runs, so setting it beforehand skips
                        // the whole demo.
                        if(!((BaseMIDPActivity)mRootActivity).mStopVKManualScrolling)
                        {
                        	try
                        	{
	                            // This is the distance that brings the content's right edge to the
	                            // viewport's: 3000 px of content in a 1000 px view gives 2000.
	                            manualOffset = manualLayout.getMeasuredWidth() - manualScrollView.getWidth();
	                            animToTail = new TranslateAnimation(0, -manualOffset, 0, 0);
	                            animToTail.setDuration(4000);
	                            // Fill-after holds the content at -manualOffset, which is exactly
	                            // where animToHead starts.
	                            animToTail.setFillAfter(true);
	                            animToTail.setAnimationListener(manualAnimListener);
	                            manualLayout.startAnimation(animToTail);
                        	}
                        	catch (Exception e) {
							}
                        }
                    }
            	});
            }
        });

        animThread.start();
    }

    class ManualAnimListener implements Animation.AnimationListener {
        public void onAnimationStart(Animation animation) {

        }

        public void onAnimationEnd(Animation animation) {

            // One listener serves both animations, so the finished one is identified by reference.
            if(animation == animToTail)
            {
                if(!((BaseMIDPActivity)mRootActivity).mStopVKManualScrolling)
                {
                    animToHead = new TranslateAnimation(-manualOffset, 0, 0, 0);
                    animToHead.setDuration(1000);
                    animToHead.setFillAfter(true);
                    animToHead.setAnimationListener(manualAnimListener);
                    manualLayout.startAnimation(animToHead);
                }
            }
            else if(animation == animToHead)
            {
                // Only after the return leg does scrolling become interactive, the progress row
                // appear and the start page get its final background.
                manualScrollView.setOnTouchListener(null);
                manualScrollProgress.setVisibility(View.VISIBLE);
                mStartPageView.setBackgroundResource(R.layout.style14);
            }
        }

        public void onAnimationRepeat(Animation animation) {

        }
    }

}

/*
 * Builds an on-screen keypad overlay with left and right soft keys, a round direction pad and a
 * 12-key number pad, sizing every part from the screen and drawing its glow highlights into
 * bitmaps at start-up. Each part's touch listener marks the event with x = -2 and a key index in
 * y, then feeds it through onTouchEvent2 and onModifiedTouchEvent. These track held keys in
 * mRepeatingKeys and turn presses and releases into onKeyDown and onKeyUp calls on the
 * BaseMIDPActivity. A Handler repeats held repeatable keys, and a ViewFlipper switches between the
 * direction page and the number page on horizontal flings or a tap on the center key. Most view
 * and size state is static, so the constructor must first choose the parts and
 * initVirtualKeyboardView must then run before any listener, alpha change or page switch touches
 * that state.
 */
package com.valvalio.auer.Monkey_zh.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.auer.Monkey_zh.midp.BaseMIDPActivity;
import com.valvalio.auer.Monkey_zh.utility.Logger;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * On-screen overlay with soft keys, a direction pad and a number pad. Touches on these
 * keys are forwarded as key events to the {@link BaseMIDPActivity}.
 *
 * @see Keyboard
 */
public class VirtualKeyboardView extends RelativeLayout implements GestureDetector.OnGestureListener {

    private static final String TAG = "VirtualKeyboardView";
    /**
     * What code of the repeat message; removeMessages clears only messages with this code, so the
     * repeat loop stops whenever it is called.
     */
    private static final int MSG_REPEAT = 3;
    private Keyboard mKeyboard;
    private int mCurrentKeyIndex = NOT_A_KEY;
    private Bitmap mBuffer;
    private Canvas mCanvas;
    private Paint mPaint;
    private Rect mPadding;

    private boolean mKeyboardChanged;
    /**
     * Array copy of the active keyboard's key list. Every key index the touch listeners send is a
     * position in this array, so the same index names a different key after setKeyboard swaps
     * keyboards.
     */
    private Key[] mKeys;
    private boolean mPreviewCentered = false;
    private boolean mShowPreview = true;
    private boolean mProximityCorrectOn = false;
    private int mPopupPreviewX;
    private int mPopupPreviewY;
    private int mWindowY;
    private int mPreviewOffset;
    private int mPreviewHeight;
    private TextView mPreviewText;
    private int mPreviewTextSizeLarge;
    private PopupWindow mPreviewPopup;
    private int[] mOffsetInWindow;
    private int mShadowColor;
    private float mShadowRadius;
    
    private int mKeyTextSize;
    private int mKeyTextColor;
    private int mLabelTextSize;
    /**
     * The next fields feed the debounce in ACTION_UP: the previous and current key under the
     * finger, where the finger went down, and how long each key was held, counted from
     * mLastMoveTime.
     */
    private int mLastKey;
    private int mLastCodeX;
    private int mLastCodeY;
    private int mCurrentKey = NOT_A_KEY;
    private long mDownTime;
    private long mLastKeyTime;
    private long mCurrentKeyTime;
    private long mLastMoveTime;
    /**
     * Reset to NOT_A_KEY on every ACTION_UP.
     */
    private int[] mKeyIndices = new int[MAX_NEARBY_KEYS];
    private Rect mClipRegion = new Rect(0, 0, 0, 0);
    private boolean mDrawPending;
    private Rect mDirtyRect = new Rect();
    private Key mInvalidatedKey;
    private View mPopupParent;
    private Drawable mKeyBackground;
    
    /**
     * Squared average key size from computeProximityThreshold; squared so it can be compared with
     * squared distances without a square root.
     */
    private int mProximityThreshold;
    // Keeps sending the held keys again while MSG_REPEAT reschedules itself
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REPEAT:
                    if (repeatKey()) {
                        Message repeat = Message.obtain(this, MSG_REPEAT);
                        sendMessageDelayed(repeat, REPEAT_INTERVAL);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Direction in which the next center-key tap moves the pages: true means toward a higher page
     * index. changeKeyboard reverses it when the page index bounces off either end.
     */
    private boolean bChangeKeyboardFromLeftToRight = true;
    
    /**
     * Fed only by ChangekeyTouchListener; its callbacks are this class's own OnGestureListener
     * methods, chiefly onFling.
     */
    private GestureDetector gestureScanner;

	private static final int REPEAT_INTERVAL = 100; // ~10 keys per second
    /**
     * Delay in ms between the first key event of a held repeatable key and the first repeated one.
     */
    private static final int REPEAT_START_DELAY = 500;
    
    private static final int MAX_NEARBY_KEYS = 12;
    private int[] mDistances = new int[MAX_NEARBY_KEYS];

    private static final int DELAY_BEFORE_PREVIEW = 0;
    private static final int DELAY_AFTER_PREVIEW = 70;
    /**
     * A key held for less than this many ms just before release counts as a slip, and the previous
     * key is used instead.
     */
    private static final int DEBOUNCE_TIME = 70;
    
    /**
     * While true, onModifiedTouchEvent drops every event except DOWN and CANCEL. setKeyboard and
     * CANCEL set it, and the next DOWN clears it, so a gesture cut short by a keyboard switch
     * sends nothing more.
     */
    private boolean mAbortKey;
    
    /**
     * Receives every key event and supplies the overlay's views by id. onPress2 and onRelease2
     * need it set, by initVirtualKeyboardView or setRootActivity, before any key arrives.
     */
    private BaseMIDPActivity mRootActivity;

    private static final int[] LONG_PRESSABLE_STATE_SET = {
            android.R.attr.state_long_pressable
    };

    private static final int NOT_A_KEY = -1;
    
    /**
     * Short and long side of the display, whatever the orientation; set in
     * initVirtualKeyboardView.
     */
    int mScreenWidthPixels;
    int mScreenHeightPixels;
    /**
     * Pixel sizes computed once in initVirtualKeyboardView. Being static, they are shared by every
     * instance and read directly by the touch listeners.
     */
    static int dirkeySize;
    static int firekeySize;
    static int firekeyLeft;
    static int firekeyRight;
    static int mLabelSize;
    static int mLabelPressedSize;
    static int mIconSize;
    static int mIconPressedSize;
    static int mIconPanelHeight;
    static int mSoftkeyWidth;
    static int mSoftkeyHeight;
    static int mSoftkeyPressedWidth;
    static int mSoftkeyPressedHeight;
    static int mSoftkeyPanelHeight;
    
    /**
     * The center key icon, and a copy of it rotated by 180 degrees.
     */
    static Bitmap mBmpCenterSoftkey1;
    static Bitmap mBmpCenterSoftkey2;
    
    int repeatCount = 0;
    int primaryCode = 0;
    
    /**
     * Maps each held key index to the repeat count that its next key-down event will carry. A key
     * enters on press and leaves on release, and repeatKey sends events for every key in it.
     */
    private Hashtable<Integer, Integer> mRepeatingKeys;
    
    /**
     * Full-size dirkeySize squares: the pad image, then one glow highlight per direction and for
     * fire, all sharing the same coordinates.
     */
    static Bitmap bitmapDir;
    static Bitmap bitmapDirUp;
    static Bitmap bitmapDirDown;
    static Bitmap bitmapDirLeft;
    static Bitmap bitmapDirRight;
    static Bitmap bitmapFire;
    static Bitmap bitmapFireP;
    static Bitmap bitmapSoftkey;
    static Bitmap bitmapSoftkeyP;
    
    /**
     * Views found in or added to the activity layout by initVirtualKeyboardView; only those for
     * the enabled parts are ever set.
     */
    static RelativeLayout rlRight;
    static RelativeLayout rlLeft;
    static View vRight;
    static View vLeft;
    static View vCenter;
    static RelativeLayout rlCenter;
    static RelativeLayout rlViewFlipper2;
    static ImageView imageViewSoftLsk;
    static ImageView imageViewSoftRsk;
    static ImageView imageViewSoftCsk;
    static ImageView imageViewDir;
    static RelativeLayout rlNumBorder;
    static TableLayout tlNum;
    static TableLayout dirTable;
    
    /**
     * Which parts the constructor enabled: soft keys, direction pad and number pad.
     */
    static boolean mSetLRSoftKey = false;
    static boolean mSetDirKey = false;
    static boolean mSetNumKey = false;
    /**
     * Number of ViewFlipper pages in use, 0 to 2. At 0 the flipper area is hidden, and above 1 the
     * center key and horizontal flings are active.
     */
    static int mFlipperKeyMax = 0;
    /**
     * Shown flipper page: 0 pairs with the direction keyboard, any other value with the number
     * keyboard.
     */
    static int mFlipperKeyIndex = 0;
    /**
     * Page shown at start; the center icon is unrotated whenever this page is shown.
     */
    static int mFlipperOrignalKeyIndex;
    
    /**
     * Direction pad part to highlight: 0 fire, 1 up, 2 down, 3 left, 4 right, -1 none.
     */
    static int mDirection = -1; 
	/**
	 * Touch cells of the direction pad, in the pad bitmap's coordinates; DirImageView uses them to
	 * draw just one highlight.
	 */
	static Rect mDirRectUp;
	static Rect mDirRectDown;
	static Rect mDirRectLeft;
	static Rect mDirRectRight;
	static Rect mDirRectFire;

	/**
	 * Alpha from 0 to 255 for all keypad parts, moved in steps of 30 by vertical flings.
	 */
	static int visualKeyboardAlpha = 126;
	static int visualKeyboardBodyColor = 0xffd0d0d0;
	static int nemoPressedColor = 0xffffffff;
	
	/**
	 * Angle the center icon turns to when leaving the starting page: 180 when the start page is 0
	 * and -180 when it is 1, so the turn runs the opposite way.
	 */
	static int mRotateAngle;
	
	static ViewFlipper viewFlipper = null;
	static SoftkeyTouchListener softkeyTouchListener = null;
	static DirkeyTouchListener dirkeyTouchListener = null;
	static NumkeyTouchListener numkeyTouchListener = null;
	static ChangekeyTouchListener changekeyTouchListener = null;
	
	/**
	 * Both are built in initVirtualKeyboardView and swapped by setKeyboard as the shown page
	 * changes.
	 */
	private Keyboard mDpadKeyboard = null;
	private Keyboard mNumberKeyboard = null;
	private int mKeyboardType; /** 键盘类型 */
	public static final int KEYBOARD_TYPE_DPAD = 0;
	public static final int KEYBOARD_TYPE_NUMBER = 1;
	

	/**
	 * Glow width in pixels. Pressed bitmaps grow by this amount on each side so the blur has room.
	 */
	static int mBlurValue = 6;

    /**
     * Uses the keyboardViewStyle theme attribute as the default style.
     */
    public VirtualKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.keyboardViewStyle);
    }

    /**
     * The context must be a BaseMIDPActivity, since it is cast directly to read the keypad
     * configuration. Values outside 1 to 9 fall back to configuration 4.
     */
    public VirtualKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        int keypadConfiguration = ((BaseMIDPActivity)context).mKeyboardConfiguration;
        if(keypadConfiguration < 1 || keypadConfiguration > 9)
        	keypadConfiguration = 4;
        
        mKeyboardType = KEYBOARD_TYPE_DPAD;//默认使用方向键盘
        // Each configuration picks the parts to show, the page count, the start page and the
        // keyboard type. For example, 4 shows all three parts on two pages starting with the
        // direction pad, and 5 is the same but starts on the number pad. Number-only setups (3 and
        // 7) use a single page, yet at index 1, so the flipper's second child is the one shown.
        mSetLRSoftKey = false;
        mSetDirKey = false;
        mSetNumKey = false;
        mFlipperKeyMax = 0;
        mFlipperKeyIndex = 0;
        switch(keypadConfiguration){
		case 1:
			mSetLRSoftKey = true;
			break;
		case 2:
			mSetLRSoftKey = true;
			mSetDirKey = true;
			
			mFlipperKeyMax = 1;
			mFlipperKeyIndex = 0;
			break;
		case 3:
			mSetLRSoftKey = true;
			mSetNumKey = true;
			
			mFlipperKeyMax = 1;
			mFlipperKeyIndex = 1;
			
			mKeyboardType = KEYBOARD_TYPE_NUMBER;
			break;
		case 4:
			mSetLRSoftKey = true;
			mSetDirKey = true;
			mSetNumKey = true;
			
			mFlipperKeyMax = 2;
			mFlipperKeyIndex = 0;
			
			mRotateAngle = 180;
			break;
		case 5:
			mSetLRSoftKey = true;
			mSetDirKey = true;
			mSetNumKey = true;
			
			mFlipperKeyMax = 2;
			mFlipperKeyIndex = 1;
			
			mRotateAngle = -180;
			
			mKeyboardType = KEYBOARD_TYPE_NUMBER;
			break;
		case 6:
			mSetDirKey = true;
			
			mFlipperKeyMax = 1;
			mFlipperKeyIndex = 0;
			break;
		case 8:
			mSetDirKey = true;
			mSetNumKey = true;
			
			mFlipperKeyMax = 2;
			mFlipperKeyIndex = 0;
			
			mRotateAngle = 180;
			break;
		case 7:
			mSetNumKey = true;
			
			mFlipperKeyMax = 1;
			mFlipperKeyIndex = 1;
			
			mKeyboardType = KEYBOARD_TYPE_NUMBER;
			break;
		case 9:
			mSetDirKey = true;
			mSetNumKey = true;
			
			mFlipperKeyMax = 2;
			mFlipperKeyIndex = 1;
			
			mRotateAngle = -180;
			
			mKeyboardType = KEYBOARD_TYPE_NUMBER;
			break;
		default:
			break;
        } 

        // Stored so changeKeyboard can tell whether the center icon should turn away from, or back
        // to, its unrotated state.
        mFlipperOrignalKeyIndex = mFlipperKeyIndex;
        
		softkeyTouchListener = new SoftkeyTouchListener();
		
		// The direction and number listeners exist only for enabled parts. The soft key and
		// page-change listeners are always created.
		if(mSetDirKey) 
			dirkeyTouchListener = new DirkeyTouchListener();
		
		if(mSetNumKey)
			numkeyTouchListener= new NumkeyTouchListener();

		changekeyTouchListener= new ChangekeyTouchListener();
		
		gestureScanner = new GestureDetector(context, this);
		
		mRepeatingKeys = new Hashtable<Integer, Integer>(); 		
    }
    
    /**
     * Call once the activity's content view holds all the ids used below; the listeners,
     * setKeypadAlpha and changeKeyboard all depend on the static views and sizes set here.
     */
    public void initVirtualKeyboardView(BaseMIDPActivity activity){
    	mRootActivity = activity;

    	viewFlipper = (ViewFlipper)mRootActivity.findViewById(R.id.viewFlipper);
    
    	// Static values outlive any instance, so alpha and highlight are reset for each new setup.
    	visualKeyboardAlpha = 126;
    	mDirection = -1; 
    
        // Both keyboards are always loaded; the one made active matches the type the constructor
        // chose.
        mDpadKeyboard = new Keyboard(mRootActivity, R.xml.dpad_keyboard);
        mNumberKeyboard = new Keyboard(mRootActivity, R.xml.number_keyboard);
		
        //设置键盘类型
        if (mKeyboardType == KEYBOARD_TYPE_DPAD) {
        	setKeyboard(mDpadKeyboard);
        } else if (KEYBOARD_TYPE_NUMBER == mKeyboardType) {
        	setKeyboard(mNumberKeyboard);
        } else {
        	setKeyboard(mDpadKeyboard);
        }
        
        DisplayMetrics outMetrics = new DisplayMetrics();
        mRootActivity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        
	    // Taking the shorter side as the width keeps every size the same in portrait and
	    // landscape.
	    mScreenWidthPixels = outMetrics.heightPixels > outMetrics.widthPixels ? outMetrics.widthPixels : outMetrics.heightPixels;
	    mScreenHeightPixels = outMetrics.heightPixels > outMetrics.widthPixels ? outMetrics.heightPixels : outMetrics.widthPixels;
	    
	    // On a 1080 x 1920 display, dirkeySize = 648. firekeySize = 648 / 5 * 2 = 258 in integer
	    // steps, so firekeyLeft = (648 - 258) / 2 = 195 and firekeyRight = 453.
	    dirkeySize = mScreenWidthPixels * 3 / 5;
	    firekeySize = dirkeySize / 5 * 2;
	    firekeyLeft = (dirkeySize - firekeySize) / 2;
	    firekeyRight = firekeyLeft + firekeySize;

	    // With 1920 px: keyPanelHeight = 240 and mLabelSize = 60, giving mLabelPressedSize = 66,
	    // mIconSize = 120 and mIconPressedSize = 132. mIconPanelHeight becomes max(138, 240) =
	    // 240.
	    int keyPanelHeight = mScreenHeightPixels / 8;
	    mLabelSize = keyPanelHeight / 4;
	    mLabelPressedSize = mLabelSize + mBlurValue;
	    mIconSize = mLabelSize * 2;
	    mIconPressedSize = mIconSize + mBlurValue *2;    
	    
	    mIconPanelHeight = mIconPressedSize + mBlurValue;
	    mIconPanelHeight = mIconPanelHeight > keyPanelHeight ? mIconPanelHeight : keyPanelHeight;
	    
	    // Continuing the example: soft keys are 240 x 60, pressed 252 x 72, and
	    // mSoftkeyPanelHeight is max(78, 240) = 240.
	    mSoftkeyWidth = mLabelSize * 4;
	    mSoftkeyHeight = mLabelSize;
	    mSoftkeyPressedWidth = mSoftkeyWidth + mBlurValue * 2;
	    mSoftkeyPressedHeight = mSoftkeyHeight + mBlurValue * 2;
	    mSoftkeyPanelHeight = mSoftkeyPressedHeight + mBlurValue;
	    mSoftkeyPanelHeight = mSoftkeyPanelHeight > keyPanelHeight ? mSoftkeyPanelHeight : keyPanelHeight;

	    Paint mPaint = new Paint();
	    mPaint.setAntiAlias(true);
	    
		if(mSetDirKey){
		    // Arc radius is 1.5 label sizes, so in the example the arc rect is inset 90 px: (90,
		    // 90, 558, 558).
		    int arcRadius = mLabelSize + mLabelSize / 2;
		    RectF rect = new RectF(arcRadius, arcRadius, dirkeySize - arcRadius, dirkeySize - arcRadius);
		    
		    //dir
		    Bitmap bitmap12 = Bitmap.createBitmap(dirkeySize, dirkeySize, Bitmap.Config.ARGB_8888);
		    VirtualKeyboardView.bitmapDir = Bitmap.createBitmap(bitmap12);
			Canvas c = new Canvas(VirtualKeyboardView.bitmapDir);
		    int arcGap = 12;
		    int arcGap2 = arcGap << 1;
		    Path path = new Path();
		    // Android arc angles run clockwise from 3 o'clock. These four 66-degree arcs centre on
		    // 270 (up), 360 (right), 90 (down) and 180 (left), leaving 24-degree gaps between the
		    // segments.
		    path.addArc(rect, 237, 66);
		    path.addArc(rect, 327, 66);
		    path.addArc(rect, 57, 66);
		    path.addArc(rect, 147, 66);
		    mPaint.setStyle(Paint.Style.STROKE);
			// A stroke one label size wide turns each arc into a thick ring segment.
			mPaint.setStrokeWidth(mLabelSize);
			mPaint.setColor(visualKeyboardBodyColor);
		    c.drawPath(path, mPaint);
		    
		    mPaint.setStyle(Paint.Style.FILL);
		    // The fire button is a filled circle in the middle of the pad.
		    c.drawCircle(dirkeySize / 2, dirkeySize / 2, firekeySize / 2, mPaint);
		    
		    mPaint.setStyle(Paint.Style.STROKE);
		    //up
		    VirtualKeyboardView.bitmapDirUp = Bitmap.createBitmap(bitmap12);
		    c = new Canvas(VirtualKeyboardView.bitmapDirUp);
		    path = new Path();
		    path.addArc(rect, 237, 66);
		    mPaint.setStrokeWidth(mLabelPressedSize);
		    mPaint.setColor(nemoPressedColor);
		    c.drawPath(path, mPaint);
		    bitmapDirUp = processingBlur(bitmapDirUp);
		    
		    //down
		    VirtualKeyboardView.bitmapDirDown = Bitmap.createBitmap(bitmap12);
		    c = new Canvas(VirtualKeyboardView.bitmapDirDown);
		    path = new Path();
		    path.addArc(rect, 57, 66);
		    mPaint.setStrokeWidth(mLabelPressedSize);
		    mPaint.setColor(nemoPressedColor);
		    c.drawPath(path, mPaint);
		    bitmapDirDown = processingBlur(bitmapDirDown);
		    
		    //left
		    VirtualKeyboardView.bitmapDirLeft = Bitmap.createBitmap(bitmap12);
		    c = new Canvas(VirtualKeyboardView.bitmapDirLeft);
		    path = new Path();
		    path.addArc(rect, 147, 66);
		    mPaint.setStrokeWidth(mLabelPressedSize);
		    mPaint.setColor(nemoPressedColor);
		    c.drawPath(path, mPaint);
		    bitmapDirLeft = processingBlur(bitmapDirLeft);
		    
		    //right
		    VirtualKeyboardView.bitmapDirRight = Bitmap.createBitmap(bitmap12);
		    c = new Canvas(VirtualKeyboardView.bitmapDirRight);
		    path = new Path();
		    path.addArc(rect, 327, 66);
		    mPaint.setStrokeWidth(mLabelPressedSize);
		    mPaint.setColor(nemoPressedColor);
		    c.drawPath(path, mPaint);
		    bitmapDirRight = processingBlur(bitmapDirRight);
		    
		    //fire
		    int circleRadius = firekeySize / 2 + mBlurValue;
		    VirtualKeyboardView.bitmapFire = Bitmap.createBitmap(bitmap12);
		    c = new Canvas(VirtualKeyboardView.bitmapFire);
		    mPaint.setStyle(Paint.Style.FILL);
		    mPaint.setColor(nemoPressedColor);
		    c.drawCircle(dirkeySize / 2, dirkeySize / 2, circleRadius, mPaint);
		    bitmapFire = processingBlur(bitmapFire);
		}
	    
	    // Soft key bitmaps are made whenever the soft key panel is shown, which happens for left
	    // and right soft keys or for a two-page flipper.
	    if(mSetLRSoftKey || mFlipperKeyMax > 1){
		    //softkey1
		    bitmapSoftkey = Bitmap.createBitmap(mSoftkeyWidth, mSoftkeyHeight, Bitmap.Config.ARGB_8888);
		    Canvas c = new Canvas(bitmapSoftkey);
		    mPaint.setStyle(Paint.Style.FILL);
		    mPaint.setColor(visualKeyboardBodyColor);
		    c.drawRect(0, 0, mSoftkeyWidth, mSoftkeyHeight, mPaint);
	    
		    //softkey2
		    int height2 = mSoftkeyHeight + mBlurValue;
		    int width2 = mSoftkeyWidth + mBlurValue;    
		    int left2 = (mSoftkeyPressedWidth - width2) / 2;
		    int top2 = (mSoftkeyPressedHeight - height2) / 2;
		    bitmapSoftkeyP = Bitmap.createBitmap(mSoftkeyPressedWidth, mSoftkeyPressedHeight, Bitmap.Config.ARGB_8888);
		    c = new Canvas(bitmapSoftkeyP);
		    mPaint.setStyle(Paint.Style.FILL);
		    mPaint.setColor(nemoPressedColor);
		    c.drawRect(left2, top2, left2 + width2, top2 + height2, mPaint);
		    bitmapSoftkeyP = processingBlur(bitmapSoftkeyP);
	    }
	    
	    // set dir keys background
	    if(mSetDirKey){
		    // DirImageView paints the highlight chosen by mDirection on top of this pad image.
		    imageViewDir = new DirImageView(mRootActivity);
		    imageViewDir.setImageBitmap(VirtualKeyboardView.bitmapDir);
		    setImageAlpha(imageViewDir, visualKeyboardAlpha);
	    }
	    
	    // set center key background
	    if( mFlipperKeyMax > 1 ){
		    // The center icon view comes from the layout and is resized to mIconSize.
		    imageViewSoftCsk = (ImageView)mRootActivity.findViewById(R.id.keypadicon1);
		    
		    RelativeLayout.LayoutParams rlTemp = (RelativeLayout.LayoutParams)VirtualKeyboardView.imageViewSoftCsk.getLayoutParams();
		    rlTemp.width = mIconSize;
		    rlTemp.height = mIconSize;
		    VirtualKeyboardView.imageViewSoftCsk.setLayoutParams(rlTemp);
		    setImageAlpha(imageViewSoftCsk, visualKeyboardAlpha);
		    
			VirtualKeyboardView.mBmpCenterSoftkey1 = BitmapFactory.decodeResource(getResources(), R.drawable.keypadicon1);

			Matrix matrix = new Matrix();
			matrix.setRotate(180);
			// Rotating by 180 about the bitmap's own size gives the icon used while the flipper
			// starts on page 1.
			VirtualKeyboardView.mBmpCenterSoftkey2 = Bitmap.createBitmap(VirtualKeyboardView.mBmpCenterSoftkey1, 0, 0, VirtualKeyboardView.mBmpCenterSoftkey1.getWidth(), VirtualKeyboardView.mBmpCenterSoftkey1.getHeight(), matrix, true);
		    
			if(VirtualKeyboardView.mFlipperOrignalKeyIndex == 0)
				VirtualKeyboardView.imageViewSoftCsk.setImageBitmap(VirtualKeyboardView.mBmpCenterSoftkey1);
			else
				VirtualKeyboardView.imageViewSoftCsk.setImageBitmap(VirtualKeyboardView.mBmpCenterSoftkey2);
		}
	    
	    if(mSetLRSoftKey){
		    // The left and right soft keys start with the unpressed bitmap; SoftkeyTouchListener
		    // swaps in bitmapSoftkeyP while one is held.
		    imageViewSoftLsk = new ImageView(mRootActivity);
		    imageViewSoftLsk.setImageBitmap(VirtualKeyboardView.bitmapSoftkey);
		    setImageAlpha(imageViewSoftLsk, visualKeyboardAlpha);
		    
		    imageViewSoftRsk = new ImageView(mRootActivity);
		    imageViewSoftRsk.setImageBitmap(VirtualKeyboardView.bitmapSoftkey);
		    setImageAlpha(imageViewSoftRsk, visualKeyboardAlpha);
	    }
    
		RelativeLayout visualSoftkeyView = (RelativeLayout)mRootActivity.findViewById(R.id.visualsoftkeyview);
		
		RelativeLayout.LayoutParams rlTemp = (RelativeLayout.LayoutParams)visualSoftkeyView.getLayoutParams();
		// A height of 0 hides the soft key panel when it would have nothing in it.
		if(!mSetLRSoftKey && mFlipperKeyMax <=1){
			rlTemp.height = 0;
		} else {
			rlTemp.height = mSoftkeyPanelHeight;
		}
		visualSoftkeyView.setLayoutParams(rlTemp);
	    
		if(mSetLRSoftKey){
			// set soft keys
			rlLeft = (RelativeLayout)mRootActivity.findViewById(R.id.visualsoftkeyviewleft);
			rlTemp =  (RelativeLayout.LayoutParams)VirtualKeyboardView.rlLeft.getLayoutParams();
			rlTemp.width = mSoftkeyPressedWidth;
			rlTemp.height = mSoftkeyPanelHeight;
			VirtualKeyboardView.rlLeft.setLayoutParams(rlTemp);
			VirtualKeyboardView.rlLeft.setOnTouchListener(VirtualKeyboardView.softkeyTouchListener);
	    
			VirtualKeyboardView.vLeft = mRootActivity.findViewById(R.id.visualsoftkeyviewleft2);
			rlTemp = (RelativeLayout.LayoutParams)VirtualKeyboardView.vLeft.getLayoutParams();
			rlTemp.width = mSoftkeyPressedWidth;
			rlTemp.height = mSoftkeyPressedHeight;
			VirtualKeyboardView.vLeft.setLayoutParams(rlTemp);
	    
			VirtualKeyboardView.rlRight = (RelativeLayout)mRootActivity.findViewById(R.id.visualsoftkeyviewright);
			rlTemp =  (RelativeLayout.LayoutParams)VirtualKeyboardView.rlRight.getLayoutParams();
			rlTemp.width = mSoftkeyPressedWidth;
			rlTemp.height = mSoftkeyPanelHeight;
			VirtualKeyboardView.rlRight.setLayoutParams(rlTemp);
			VirtualKeyboardView.rlRight.setOnTouchListener(VirtualKeyboardView.softkeyTouchListener);
	    
			VirtualKeyboardView.vRight = mRootActivity.findViewById(R.id.visualsoftkeyviewright2);
			rlTemp = (RelativeLayout.LayoutParams)VirtualKeyboardView.vRight.getLayoutParams();
			rlTemp.width = mSoftkeyPressedWidth;
			rlTemp.height = mSoftkeyPressedHeight;
			VirtualKeyboardView.vRight.setLayoutParams(rlTemp);
		}
	    
		// With no pages the page area is gone. Otherwise its touches go to the gesture detector
		// for flings.
		rlViewFlipper2 = (RelativeLayout)mRootActivity.findViewById(R.id.viewFlipper2);
		if(mFlipperKeyMax < 1){
			rlViewFlipper2.setVisibility(View.GONE);
		} else {
			rlViewFlipper2.setOnTouchListener(VirtualKeyboardView.changekeyTouchListener);
	    
			if(mFlipperKeyMax > 1){		    
				rlCenter = (RelativeLayout)mRootActivity.findViewById(R.id.visualsoftkeyviewcenter);
				rlTemp =  (RelativeLayout.LayoutParams)VirtualKeyboardView.rlCenter.getLayoutParams();
				rlTemp.width = mIconPanelHeight;
				rlTemp.height = mIconPanelHeight;
				VirtualKeyboardView.rlCenter.setLayoutParams(rlTemp);
				VirtualKeyboardView.rlCenter.setOnTouchListener(VirtualKeyboardView.softkeyTouchListener);
		    
				VirtualKeyboardView.vCenter = mRootActivity.findViewById(R.id.visualsoftkeyviewcenter2);
				rlTemp = (RelativeLayout.LayoutParams)VirtualKeyboardView.vCenter.getLayoutParams();
				rlTemp.width = mIconPressedSize;
				rlTemp.height = mIconPressedSize;
				VirtualKeyboardView.vCenter.setLayoutParams(rlTemp);
			}
		}
	    
		RelativeLayout visualdkView = (RelativeLayout)mRootActivity.findViewById(R.id.visualdirkeyview);
		FrameLayout.LayoutParams flTemp = (FrameLayout.LayoutParams)visualdkView.getLayoutParams();
		// The direction area holds the pad plus one soft key panel: 648 + 240 = 888 in the
		// example.
		flTemp.height = dirkeySize + mSoftkeyPanelHeight;
		visualdkView.setLayoutParams(flTemp);
		
		if(mSetDirKey){
			VirtualKeyboardView.dirTable = (TableLayout)mRootActivity.findViewById(R.id.visualdirkeyview2);
	    
			// The pad is a 3 x 3 table with quarter-size corner cells and a half-size middle; with
			// 648 px the cells are 162 and 324 px wide.
			int sizew = dirkeySize / 4;
			int sizeh = dirkeySize / 2;
			
			TableRow tableRow = (TableRow)VirtualKeyboardView.dirTable.getChildAt(0);
			TextView tv = (TextView)tableRow.getChildAt(0);
			tv.setWidth(sizew);
			tv.setHeight(sizew);
			tv = (TextView)tableRow.getChildAt(1);
			tv.setWidth(sizeh);
			tv.setHeight(sizew);
			int xTemp = 0;
			int yTemp = 0;
			// Tracing with 162 / 324: up (162,0,486,162), left (0,162,162,486), fire
			// (162,162,486,486), right (486,162,648,486), down (162,486,486,648). Corner cells get
			// no listener and no rect.
			VirtualKeyboardView.mDirRectUp = new Rect(sizew + xTemp, yTemp, sizew + sizeh + xTemp, sizew + yTemp);
			yTemp += (sizew);
			tv.setOnTouchListener(VirtualKeyboardView.dirkeyTouchListener);
			tv = (TextView)tableRow.getChildAt(2);
			tv.setWidth(sizew);
			tv.setHeight(sizew);
	    
			tableRow = (TableRow)VirtualKeyboardView.dirTable.getChildAt(1);
			tv = (TextView)tableRow.getChildAt(0);
			tv.setWidth(sizew);
			tv.setHeight(sizeh);
			VirtualKeyboardView.mDirRectLeft = new Rect(xTemp, yTemp, xTemp + sizew, yTemp + sizeh);
			xTemp += (sizew);
			tv.setOnTouchListener(VirtualKeyboardView.dirkeyTouchListener);
			tv = (TextView)tableRow.getChildAt(1);
			tv.setWidth(sizeh);
			tv.setHeight(sizeh);
			VirtualKeyboardView.mDirRectFire = new Rect(xTemp, yTemp, xTemp + sizeh, yTemp + sizeh);
			xTemp+=(sizeh);
			tv.setOnTouchListener(VirtualKeyboardView.dirkeyTouchListener);
			tv = (TextView)tableRow.getChildAt(2);
			tv.setWidth(sizew);
			tv.setHeight(sizeh);
			VirtualKeyboardView.mDirRectRight = new Rect(xTemp, yTemp, xTemp + sizew, yTemp + sizeh);
			yTemp += (sizeh);
			tv.setOnTouchListener(VirtualKeyboardView.dirkeyTouchListener);
	    
			tableRow = (TableRow)VirtualKeyboardView.dirTable.getChildAt(2);
			tv = (TextView)tableRow.getChildAt(0);
			tv.setWidth(sizew);
			tv.setHeight(sizew);
			tv = (TextView)tableRow.getChildAt(1);
			tv.setWidth(sizeh);
			tv.setHeight(sizew);
			VirtualKeyboardView.mDirRectDown = new Rect(sizew, yTemp, sizew + sizeh, sizew + yTemp);
			tv.setOnTouchListener(VirtualKeyboardView.dirkeyTouchListener);
			tv  = (TextView)tableRow.getChildAt(2);
			tv.setWidth(sizew);
			tv.setHeight(sizew);
	    
			RelativeLayout.LayoutParams rlParamsTemp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlParamsTemp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
			rlParamsTemp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			// The pad image is anchored bottom-centre of its area, which matches the table cells
			// drawn over it.
			visualdkView.addView(imageViewDir,rlParamsTemp);
		}
	     
		// The number pad takes the width left beside two pressed soft keys: 1080 - 2 * 252 = 576
		// in the example, with height 888.
		int xTemply = mScreenWidthPixels - mSoftkeyPressedWidth * 2;
		int yTemply = dirkeySize + mSoftkeyPanelHeight;
		RelativeLayout visualdkView2 = (RelativeLayout)mRootActivity.findViewById(R.id.visualnumkeyview2);
		flTemp = (FrameLayout.LayoutParams)visualdkView2.getLayoutParams();
		flTemp.height = yTemply;
		visualdkView2.setLayoutParams(flTemp);
		
		if(mSetNumKey){
			VirtualKeyboardView.rlNumBorder = (RelativeLayout)mRootActivity.findViewById(R.id.visualnumkeyview3);
			RelativeLayout.LayoutParams rlParamsTemp = (RelativeLayout.LayoutParams)VirtualKeyboardView.rlNumBorder.getLayoutParams();
			rlParamsTemp.width = xTemply;
			VirtualKeyboardView.rlNumBorder.setLayoutParams(rlParamsTemp);   
			VirtualKeyboardView.rlNumBorder.getBackground().setAlpha(visualKeyboardAlpha);
	    
			// The inner table is one label size smaller than its border: 516 x 828 in the example.
			xTemply = xTemply - mLabelSize;
			yTemply = yTemply - mLabelSize;

			VirtualKeyboardView.tlNum = (TableLayout) mRootActivity.findViewById(R.id.visualnumkeyview);
			rlParamsTemp = (RelativeLayout.LayoutParams) VirtualKeyboardView.tlNum.getLayoutParams();
			rlParamsTemp.width = xTemply;
			rlParamsTemp.height = yTemply;
			VirtualKeyboardView.tlNum.setLayoutParams(rlParamsTemp);
	    
			int count = VirtualKeyboardView.tlNum.getChildCount();
			// Three columns and four rows; in the example each cell is 172 x 207.
			int sizew =  xTemply / 3;
			int sizeh =  yTemply / 4;
			
			for (int i = 0; i < count; i++) {		
				TableRow tableRow = (TableRow) VirtualKeyboardView.tlNum.getChildAt(i);
				int count2 = tableRow.getChildCount();
	      
				for (int j = 0; j < count2; j++) {
					TextView tv = (TextView) tableRow.getChildAt(j);
					tv.setWidth(sizew);
					tv.setHeight(sizeh);
					tv.setOnTouchListener(VirtualKeyboardView.numkeyTouchListener);
				}
			}
	    
			VirtualKeyboardView.tlNum.getBackground().setAlpha(visualKeyboardAlpha);
		}
	    
	    RelativeLayout visualSoftkeyView2 = (RelativeLayout)mRootActivity.findViewById(R.id.visualsoftkeyview);
	    
		if(mSetLRSoftKey){
			//left
		    RelativeLayout.LayoutParams rlParamsTemp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			rlParamsTemp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		    rlParamsTemp.leftMargin = -mBlurValue;
		    visualSoftkeyView2.addView(imageViewSoftLsk, rlParamsTemp);
		    
		    //right
		    rlParamsTemp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			rlParamsTemp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		    // Example: 1080 - 240 + 6 = 846, so the 240 px key ends at 1086, one blur width past
		    // the screen edge, mirroring the left key.
		    rlParamsTemp.leftMargin = mScreenWidthPixels - mSoftkeyWidth + mBlurValue;
		    visualSoftkeyView2.addView(imageViewSoftRsk, rlParamsTemp);
		}
	    
	    // Shows the starting page without an animation, since no in or out animation has been set
	    // yet.
	    if(mFlipperKeyMax > 0){
	    	viewFlipper.setDisplayedChild(mFlipperKeyIndex);
	    }
	    
	    // Applies the alpha reset above to every part now that all views exist.
	    setKeypadAlpha();
    }

    /**
     * Repeats stop first, because held indices would name different keys in the new list.
     * mAbortKey is then set so the rest of the current gesture sends nothing.
     */
    public void setKeyboard(Keyboard keyboard) {
    	removeMessages();
    	releaseHeldKeys(SystemClock.uptimeMillis());

        mKeyboard = keyboard;
        List<Key> keys = mKeyboard.getKeys();
        mKeys = keys.toArray(new Key[keys.size()]);
        requestLayout();
        
        mKeyboardChanged = true;
        computeProximityThreshold(keyboard);
        
        mAbortKey = true;
    }
    

    public void setPreviewEnabled(boolean previewEnabled) {
    	mShowPreview = previewEnabled;
    }

    public boolean isPreviewEnabled() {
        return mShowPreview;
    }

    public void setPopupParent(View v) {
    	mPopupParent = v;
    }
    
    public void setProximityCorrectionEnabled(boolean enabled) {
    	mProximityCorrectOn = enabled;
    }
    
    public boolean isProximityCorrectionEnabled() {
        return mProximityCorrectOn;
    }

    /**
     * Averages min(width, height) + gap over all keys, scales it by 1.4, then squares it. For 12
     * keys of 100 x 80 with no gap: 960 * 1.4 / 12 = 112, then 12544. An empty list or a negative
     * (overflowed) sum leaves the old value.
     */
    private void computeProximityThreshold(Keyboard keyboard) {
        if (keyboard == null || mKeys == null) return;
        Key[] keys = mKeys;
        int length = keys.length;
        int dimensionSum = 0;
        for (int i = 0; i < length; i++) {
            Key key = keys[i];
            dimensionSum += Math.min(key.width, key.height) + key.gap;
        }
        if (dimensionSum < 0 || length == 0) return;
        mProximityThreshold = (int) (dimensionSum * 1.4f / length);
        mProximityThreshold *= mProximityThreshold; // Square it for comparison
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mBuffer = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
    	return mFlipperKeyMax > 0;
    }

    /**
     * Splits multi-touch events so that each finger going down or up becomes a separate
     * single-pointer DOWN or UP for onModifiedTouchEvent. Moves and cancels pass through
     * unchanged.
     */
    private boolean onTouchEvent2(MotionEvent me) {
        boolean result = false;
        me.getPointerCount();
    	final int action = me.getAction();
        long now = me.getEventTime();
        
        if (action == MotionEvent.ACTION_DOWN || (action & 0xFF) == MotionEvent.ACTION_POINTER_DOWN) {
            // Send a down event for the pointer that went down
            int i = ((action & 0xFF00) >> 8);
            MotionEvent down = MotionEvent.obtain(now, now,
                    MotionEvent.ACTION_DOWN, me.getX(i), me.getY(i), me
                            .getMetaState());
            result = onModifiedTouchEvent(down, false);
            down.recycle();
        } else if (action == MotionEvent.ACTION_UP || (action & 0xFF) == MotionEvent.ACTION_POINTER_UP) {
            // Send an up event for the pointer that went up
            int i = ((action & 0xFF00) >> 8);
            MotionEvent up = MotionEvent.obtain(now, now,
                    MotionEvent.ACTION_UP, me.getX(i), me.getY(i), me
                            .getMetaState());
            result = onModifiedTouchEvent(up, false);
            up.recycle();
        } else if (action == MotionEvent.ACTION_MOVE) {
			Logger.setDebugLog(TAG, "onTouchEvent 3");
            result = onModifiedTouchEvent(me, false);
        } else if (action == MotionEvent.ACTION_CANCEL) {
			Logger.setDebugLog(TAG, "onTouchEvent 4");
            result = onModifiedTouchEvent(me, false);
        }

        return result;
    }

    /**
     * Drives the held-key set: DOWN presses a key, MOVE releases keys no finger is on any more and
     * presses new ones, UP releases one key, and CANCEL stops everything. It always returns true.
     */
    private boolean onModifiedTouchEvent(MotionEvent me, boolean possiblePoly) {
        int touchX = (int) me.getX();
        int touchY = (int) me.getY();
        int action = me.getAction();
        long eventTime = me.getEventTime();
        int keyIndex = NOT_A_KEY;

        // Ignore all motion events until a DOWN.
        if (mAbortKey && action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_CANCEL) {
        	return true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {   		
                // A DOWN always starts tracking afresh, even after an abort, and resets the
                // debounce state.
                keyIndex = getKeyIndices2(touchX, touchY, null);
                mAbortKey = false;
                mLastCodeX = touchX;
                mLastCodeY = touchY;
                mLastKeyTime = 0;
                mCurrentKeyTime = 0;
                mLastKey = NOT_A_KEY;
                mCurrentKey = keyIndex;
                mDownTime = me.getEventTime();
                mLastMoveTime = mDownTime;
                if (keyIndex >= 0) {
                	// A repeatable key gets its first key event now and repeats every
                	// REPEAT_INTERVAL after REPEAT_START_DELAY. A plain key is pressed once.
                	if (mKeys[keyIndex].repeatable) {
	                	mRepeatingKeys.put(keyIndex, 0);
	                	
	                	removeMessages();
	                	Message msg = mHandler.obtainMessage(MSG_REPEAT);
	                	mHandler.sendMessageDelayed(msg, REPEAT_START_DELAY);
	                	
	                	// repeatKey sends a key-down for every held key, not only this one, so
	                	// other fingers' repeatable keys also get an event here.
	                	repeatKey(eventTime);
	                	
	                	// Delivering the key could have caused an abort
	                    if (mAbortKey) {
	                    	mRepeatingKeys.remove(keyIndex);
	                    }
					} else {
						mRepeatingKeys.put(keyIndex, 0);
						onPress2(keyIndex, eventTime);
					}
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
            	int x = 0, y = 0;
            	int pCount = me.getPointerCount();
            	Enumeration<Integer> e = mRepeatingKeys.keys();              
            	
            	// Release held keys that no pointer touches any more
            	while(e.hasMoreElements()) {
            		int keyCode = e.nextElement();
	            	
	            	boolean bContainsKey = false;
	            	for(int i = 0; i < pCount; i++){
		            	// A pointer maps to a key only when its x, after the left padding is
		            	// subtracted, is exactly -2; every other pointer gives -1.
		            	x = (int) me.getX(i) - getPaddingLeft();
		                y = (int) me.getY(i) - getPaddingTop();
		                
		                keyIndex = getKeyIndices2(x, y, null);
		                
		                if(keyCode == keyIndex){
		                	bContainsKey = true;
		                	break;
		                }
	            	}
	            	
	            	// A cell's move (x marked -2) carries only that cell's pointers, so it lets go
	            	// of no key that another cell holds.
	            	if(!bContainsKey && (int) me.getX() - getPaddingLeft() != -2){
	            		onRelease2(keyCode, eventTime);
	            		mRepeatingKeys.remove(keyCode);
	            		// The map changed, so enumeration restarts on the current keys. Keys
	            		// already kept are checked again, and the loop ends because each restart
	            		// follows a removal.
	            		e = mRepeatingKeys.keys();
	            	}
            	}
            	
            	// Press keys that a pointer has newly moved onto
            	for(int i = 0; i < pCount; i++){
	            	x = (int) me.getX(i) - getPaddingLeft();
	                y = (int) me.getY(i) - getPaddingTop();
	                
	                keyIndex = getKeyIndices2(x, y, null);
	            	
	                // Keys already held are skipped so a finger resting on a key is not pressed
	                // again on every move.
	                if(!mRepeatingKeys.containsKey(keyIndex) && keyIndex >= 0){
	                	if (mKeys[keyIndex].repeatable) {
		                	mRepeatingKeys.put(keyIndex, 0);
		                	
		                	removeMessages();
		                	Message msg = mHandler.obtainMessage(MSG_REPEAT);
		                	mHandler.sendMessageDelayed(msg, REPEAT_START_DELAY);
		                	
		                	repeatKey(eventTime);
		                	
		                	// Delivering the key could have caused an abort
		                    if (mAbortKey) {
		                    	mRepeatingKeys.remove(keyIndex);
		                    }
						} else {
							mRepeatingKeys.put(keyIndex, 0);
							onPress2(keyIndex, eventTime);
						}
	                }
            	}
            	
                // Later debounce timing is measured from the last move, not from the down.
                mLastMoveTime = eventTime;
                break;
            }
            case MotionEvent.ACTION_UP:{
            	Logger.setDebugLog(TAG, "onModifiedTouchEvent MotionEvent.ACTION_UP");
            	
            	keyIndex = getKeyIndices2(touchX, touchY, null);
	            if (keyIndex == mCurrentKey) {
	                // Debounce example: DOWN on key 4 at 0 ms, last move at 50 ms, UP on key 7 at
	                // 80 ms. Then mLastKey = 4 and mLastKeyTime = 30, while mCurrentKeyTime = 0.
	                // Since 0 < 30, 0 < 70 and a previous key exists, key 4 and its down point are
	                // used.
	                mCurrentKeyTime += eventTime - mLastMoveTime;
	            } else {
	                mLastKey = mCurrentKey;
	                mLastKeyTime =
	                        mCurrentKeyTime + eventTime - mLastMoveTime;
	                mCurrentKey = keyIndex;
	                mCurrentKeyTime = 0;
	            }
	            if (mCurrentKeyTime < mLastKeyTime && mCurrentKeyTime < DEBOUNCE_TIME 
	                    && mLastKey != NOT_A_KEY) {
	                mCurrentKey = mLastKey;
	                touchX = mLastCodeX;
	                touchY = mLastCodeY;
	            }
	            Arrays.fill(mKeyIndices, NOT_A_KEY);
	            // An extra key event is sent only when NOT_A_KEY itself is in the held set and the
	            // gesture was not aborted.
	            if (mRepeatingKeys.containsKey(NOT_A_KEY) && !mAbortKey) {
	            	detectAndSendKey(mCurrentKey, touchX, touchY, eventTime);
	            }
	            invalidateKey(keyIndex);
	            
	            // onRelease2 writes the key back into mRepeatingKeys, so the removal must come
	            // after it or the key would stay held.
	            onRelease2(keyIndex, eventTime);   
	            
	            mRepeatingKeys.remove(keyIndex);
	            // The repeat loop runs while any key is held, so it is stopped only when the last
	            // one is released.
	            if(mRepeatingKeys.size() <= 0)
	            	removeMessages();
	            
            	break;
            }
            
            case MotionEvent.ACTION_CANCEL:
            	// Stops repeats and ignores everything until the next DOWN. Held keys get their
            	// key-up here and leave mRepeatingKeys.
            	removeMessages();
            	releaseHeldKeys(eventTime);
            
            	mAbortKey = true;
                invalidateKey(mCurrentKey);  
            	
                break;
        }
        return true;
    }
    
    /**
     * Sends one key-down per held key, stamped with the touch event's time. It always returns
     * true.
     */
    private boolean repeatKey(long eventTime){
    	Enumeration<Integer> e = mRepeatingKeys.keys();              
    	
    	while(e.hasMoreElements()) {
    		int keyCode = e.nextElement();
    		Key key = mKeys[keyCode];
    		detectAndSendKey(keyCode, key.x, key.y, eventTime);
    	}
    	
    	return true;
    }
    /**
     * Handler variant. It uses the uptime clock, the same time base as MotionEvent times, and
     * always returns true, so the handler keeps rescheduling until removeMessages runs.
     */
    private boolean repeatKey() {
    	Enumeration<Integer> e = mRepeatingKeys.keys();              
    	
    	while(e.hasMoreElements()) {
    		int keyCode = e.nextElement();
            Key key = mKeys[keyCode];
        	detectAndSendKey(keyCode, key.x, key.y, SystemClock.uptimeMillis());
    	}
    	
    	return true;
    }
    
    /**
     * Stops the repeat loop and drops the drawing buffer.
     */
    public void closing() {
    	removeMessages();
        mBuffer = null;
        mCanvas = null;
    }

    private void removeMessages() {
        mHandler.removeMessages(MSG_REPEAT);
    }

    // Sends a key-up for every held key except the switch and close keys, then empties the set
    private void releaseHeldKeys(long eventTime) {
        Integer[] held = mRepeatingKeys.keySet().toArray(new Integer[mRepeatingKeys.size()]);
        for (int keyIndex : held) {
            int code = mKeys[keyIndex].codes[0];
            if (code != -2 && code != -4) {
                onRelease2(keyIndex, eventTime);
            }
        }
        mRepeatingKeys.clear();
    }
    
    @Override    	
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        closing();
    }
    
    /**
     * The coordinates are not used. Only indices inside the current key array are pressed.
     */
    private void detectAndSendKey(int index, int x, int y, long eventTime) {
        if (index != NOT_A_KEY && index < mKeys.length) {
            onPress2(index, eventTime);
        }
    }
    
    // The touch listeners mark their events with x = -2 and put the key index into y
    private int getKeyIndices2(int x, int y, int[] allKeys) {
        // y is returned unchecked; callers test for >= 0 and detectAndSendKey tests the upper
        // bound.
        if(x != -2){
        	return -1;
        }
        
        return y;
    }

    /**
     * Out-of-range indices, including NOT_A_KEY, are ignored. Otherwise the key's padded rectangle
     * is added to mDirtyRect and redrawn.
     */
    public void invalidateKey(int keyIndex) {
        if (mKeys == null) return;
        if (keyIndex < 0 || keyIndex >= mKeys.length) {
            return;
        }
        final Key key = mKeys[keyIndex];
        mInvalidatedKey = key;
        mDirtyRect.union(key.x + getPaddingLeft(), key.y + getPaddingTop(), 
                key.x + key.width + getPaddingLeft(), key.y + key.height + getPaddingTop());
        invalidate(key.x + getPaddingLeft(), key.y + getPaddingTop(), 
                key.x + key.width + getPaddingLeft(), key.y + key.height + getPaddingTop());
    }
    
	public void setRootActivity(BaseMIDPActivity rootActivity) {
		mRootActivity = rootActivity;
	}

    /**
     * Sends a key-down for the key's first code, carrying the repeat count held in mRepeatingKeys,
     * so the key must already be in that map. Codes -2 and -4 do nothing here and act on release.
     */
    public void onPress2(int keyIndex, long eventTime) {
		repeatCount = mRepeatingKeys.get(keyIndex);
		Logger.setDebugLog(TAG, "onPress keyIndex=" + keyIndex);
		
		primaryCode = keyIndex != NOT_A_KEY ? mKeys[keyIndex].codes[0] : 0;
		if(primaryCode == -2){/** 切换键盘 */
			
		} else if (primaryCode == -4) {/** 关闭键盘 */
			
		} else if (primaryCode >= 7 && primaryCode <= 16) {/** 数字键盘 */
			
			// Codes 7 to 16 match KeyEvent.KEYCODE_0 to KEYCODE_9, and the same code is passed as
			// the key code and in the KeyEvent.
			mRootActivity.onKeyDown(primaryCode, 
					 new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, 
							 	  primaryCode, repeatCount));
			// Each send raises the stored count, so a held key gives counts 0, 1, 2 ... on its
			// first, second and third key-down.
			mRepeatingKeys.put(keyIndex, ++repeatCount);
		} else if(primaryCode == 17) {/** * */
			mRootActivity.onKeyDown(17, 
							 new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, 
								 		  17, repeatCount));
			mRepeatingKeys.put(keyIndex, ++repeatCount);
		} else if(primaryCode == 18) {/** # */
			mRootActivity.onKeyDown(18, 
							 new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, 
								 		  18, repeatCount));
			mRepeatingKeys.put(keyIndex, ++repeatCount);
		} else if(primaryCode == 19) {/** 上 */
			mRootActivity.onKeyDown(19, 
							 new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, 
								 		  19, repeatCount));
			mRepeatingKeys.put(keyIndex, ++repeatCount);
		} else if(primaryCode == 20) {/** 下 */
			mRootActivity.onKeyDown(20, 
							 new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, 
								 		  20, repeatCount));
			mRepeatingKeys.put(keyIndex, ++repeatCount);
		} else if(primaryCode == 21) {/** 左 */
			mRootActivity.onKeyDown(21, 
							 new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, 
								 		  21, repeatCount));
			mRepeatingKeys.put(keyIndex, ++repeatCount);
		} else if(primaryCode == 22) {/** 右 */
			mRootActivity.onKeyDown(22, 
					 new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, 
						 		  22, repeatCount));
			mRepeatingKeys.put(keyIndex, ++repeatCount);
		} else if(primaryCode == 23) {/** 中 */
			mRootActivity.onKeyDown(23, 
					 new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, 
						 		  23, repeatCount));
			mRepeatingKeys.put(keyIndex, ++repeatCount);
		} else if(primaryCode == 1) {/** 左软键 */
			mRootActivity.onKeyDown(1, 
							 new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, 
								 		  1, repeatCount));
			mRepeatingKeys.put(keyIndex, ++repeatCount);
		} else if(primaryCode == 2) {/** 右软键 */
			mRootActivity.onKeyDown(2, 
							 new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, 
								 		  2, repeatCount));
			mRepeatingKeys.put(keyIndex, ++repeatCount);
		}
    }

	/**
	 * Sends a key-up with repeat count 0, or switches or closes the keyboard for codes -2 and -4.
	 * Callers remove the key from mRepeatingKeys after this returns.
	 */
	public void onRelease2(int keyIndex, long eventTime) {
		repeatCount = 0;
		Logger.setDebugLog(TAG, "onRelease keyIndex=" + keyIndex);

		primaryCode = keyIndex != NOT_A_KEY ? mKeys[keyIndex].codes[0] : 0;
		
		if(primaryCode == -2) {/** 切换键盘 */
			// Switching the keyboard on release calls setKeyboard, which stops repeats and aborts
			// the rest of the gesture.
			if (mKeyboardType == KEYBOARD_TYPE_DPAD) {
	        	setKeyboard(mNumberKeyboard);
	        	mKeyboardType = KEYBOARD_TYPE_NUMBER;

	        } else if (KEYBOARD_TYPE_NUMBER == mKeyboardType) {
	        	setKeyboard(mDpadKeyboard);
	        	mKeyboardType = KEYBOARD_TYPE_DPAD;
	        } else {
	        	setKeyboard(mDpadKeyboard);
	        	mKeyboardType = KEYBOARD_TYPE_DPAD;
	        }
		} else if (primaryCode == -4) {/** 关闭键盘 */
			mRootActivity.closeKeyboard();
		} else if (primaryCode >= 7 && primaryCode <= 16) {/** 数字键盘 */
			mRootActivity.onKeyUp(primaryCode, 
					new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, 
								 primaryCode, repeatCount));
			// The count is stored back as 0, but the caller's removal follows straight after.
			mRepeatingKeys.put(keyIndex, repeatCount);
			
		} else if(primaryCode == 17) {/** * */
			mRootActivity.onKeyUp(17, 
								  new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, 
									  		   17, repeatCount));
			mRepeatingKeys.put(keyIndex, ++repeatCount);
		} else if(primaryCode == 18) {/** # */
			mRootActivity.onKeyUp(18, 
								  new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, 
									  		   18, repeatCount));
			mRepeatingKeys.put(keyIndex, ++repeatCount);
		} else if(primaryCode == 19){/** 上 */
			mRootActivity.onKeyUp(19, 
								  new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, 
									  		   19, repeatCount));
			mRepeatingKeys.put(keyIndex, repeatCount);
		} else if(primaryCode == 20) {/** 下 */
			mRootActivity.onKeyUp(20, 
								  new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, 
									  		   20, repeatCount));
			mRepeatingKeys.put(keyIndex, repeatCount);
		} else if(primaryCode == 21) {/** 左 */
			mRootActivity.onKeyUp(21, 
					              new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, 
					            		  	   21, repeatCount));
			mRepeatingKeys.put(keyIndex, repeatCount);
		} else if(primaryCode == 22) {/** 右 */
			mRootActivity.onKeyUp(22, 
	                  new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, 
	                		  	   22, repeatCount));
			mRepeatingKeys.put(keyIndex, repeatCount);
		} else if(primaryCode == 23) {/** 中 */
			mRootActivity.onKeyUp(23, 
	                  new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, 
	                		  	   23, repeatCount));
			mRepeatingKeys.put(keyIndex, repeatCount);
		} else if(primaryCode == 1) {/** 左软键 */
			mRootActivity.onKeyUp(1, 
								  new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, 
									  		   1, repeatCount));
			mRepeatingKeys.put(keyIndex, repeatCount);
		} else if(primaryCode == 2) {/** 右软键 */
			mRootActivity.onKeyUp(2, 
								  new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, 
									  		   2, repeatCount));
			mRepeatingKeys.put(keyIndex, repeatCount);
		}
	}
	
    /**
     * Gesture callback; the touch listener ignores the detector's result.
     */
    public boolean onDown(MotionEvent e) {
        return true;
    }
	
	/**
	 * A fling clamps at the end pages and leaves things unchanged; a center-key tap bounces
	 * instead. With two pages, taps go 0 to 1, then 2 becomes 0 with the direction reversed, then
	 * -1 becomes 1 going forward again, so taps alternate between the pages.
	 */
	private void changeKeyboard(boolean bLeftToRight, boolean byGesture) {	
		bChangeKeyboardFromLeftToRight = bLeftToRight;
		if (bChangeKeyboardFromLeftToRight) {
			mFlipperKeyIndex++;
			if (mFlipperKeyIndex >= mFlipperKeyMax) {
				if(byGesture) {
					mFlipperKeyIndex--;
					return;
				}
				else {
					mFlipperKeyIndex -= 2;
					bChangeKeyboardFromLeftToRight = false;
				}
			}
		} else {
			mFlipperKeyIndex--;
			if (mFlipperKeyIndex < 0) {
				if(byGesture){
					mFlipperKeyIndex++;
					return;
				}
				else {
					mFlipperKeyIndex = 1;
					bChangeKeyboardFromLeftToRight = true;
				}
			}
		}
		
		//设置键盘类型
        if (mFlipperKeyIndex == 0) {
        	setKeyboard(mDpadKeyboard);
        	mKeyboardType = KEYBOARD_TYPE_DPAD;
        } else {
        	setKeyboard(mNumberKeyboard);
        	mKeyboardType = KEYBOARD_TYPE_NUMBER;
        }
		
		// Forward moves slide right-to-left, backward moves left-to-right.
		if(bChangeKeyboardFromLeftToRight){
			viewFlipper.setInAnimation(mRootActivity, R.anim.in_rightleft);
			viewFlipper.setOutAnimation(mRootActivity, R.anim.out_rightleft);
		} else {
			viewFlipper.setInAnimation(mRootActivity, R.anim.in_leftright);
			viewFlipper.setOutAnimation(mRootActivity, R.anim.out_leftright);
		}
	
		viewFlipper.setDisplayedChild(mFlipperKeyIndex);
	
		Animation am;
		// The icon turns back to 0 when the starting page returns, and to mRotateAngle otherwise.
		// setFillAfter keeps the end angle after the 400 ms animation.
		if(mFlipperKeyIndex == mFlipperOrignalKeyIndex) {
			am = new RotateAnimation(mRotateAngle, 0,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
		}
		else {
			am = new RotateAnimation(0, mRotateAngle,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
		}
	
		am.setDuration(400);
		am.setFillAfter(true);
		imageViewSoftCsk.startAnimation(am);
	}
	

	/**
	 * ImageView.setImageAlpha exists from API 16, so older versions use setAlpha(int).
	 */
	private static void setImageAlpha(ImageView iv, int alpha){
		if(Build.VERSION.SDK_INT > 15) {
			iv.setImageAlpha(alpha);
		} else {
			iv.setAlpha(alpha);
		}
	}

	/**
	 * Applies visualKeyboardAlpha to every enabled part. It reads static views, so it must run
	 * after initVirtualKeyboardView.
	 */
	private static void setKeypadAlpha() {
		if(mSetNumKey){
			VirtualKeyboardView.tlNum.getBackground().setAlpha(VirtualKeyboardView.visualKeyboardAlpha);
			VirtualKeyboardView.rlNumBorder.getBackground().setAlpha(VirtualKeyboardView.visualKeyboardAlpha);
		}
	
		if(mSetDirKey){
			setImageAlpha(VirtualKeyboardView.imageViewDir, VirtualKeyboardView.visualKeyboardAlpha);
			VirtualKeyboardView.dirTable.getBackground().setAlpha(VirtualKeyboardView.visualKeyboardAlpha);
		}
		
		if(mSetLRSoftKey){
			setImageAlpha(VirtualKeyboardView.imageViewSoftLsk, VirtualKeyboardView.visualKeyboardAlpha);
			VirtualKeyboardView.vLeft.getBackground().setAlpha(VirtualKeyboardView.visualKeyboardAlpha);
		
			setImageAlpha(VirtualKeyboardView.imageViewSoftRsk, VirtualKeyboardView.visualKeyboardAlpha);
			VirtualKeyboardView.vRight.getBackground().setAlpha(VirtualKeyboardView.visualKeyboardAlpha);
		}
		
		if(mFlipperKeyMax > 1){
			setImageAlpha(VirtualKeyboardView.imageViewSoftCsk, VirtualKeyboardView.visualKeyboardAlpha);
			VirtualKeyboardView.vCenter.getBackground().setAlpha(VirtualKeyboardView.visualKeyboardAlpha);
		}
	}
    

	/**
	 * Horizontal flings change pages when there are two. Vertical flings change transparency: from
	 * 126, a downward fling gives 96 and an upward one gives 156, clamped to 0 to 255.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		float absx = Math.abs(velocityX);
		float absy = Math.abs(velocityY);
	   
		if(absx > absy)  {//左右滑动
			if(mFlipperKeyMax > 1) {
				boolean bLeftToRight = false;
				// A negative velocity means the finger moved left, which brings in the next page.
				if(velocityX < 0) bLeftToRight = true;
	        
				changeKeyboard(bLeftToRight, true);
			}
		} else {//上下滑动
			if(velocityY > 0) {
				VirtualKeyboardView.visualKeyboardAlpha -= 30;
				if(VirtualKeyboardView.visualKeyboardAlpha < 0) VirtualKeyboardView.visualKeyboardAlpha = 0;
			} else {
				VirtualKeyboardView.visualKeyboardAlpha += 30;
				if(VirtualKeyboardView.visualKeyboardAlpha > 255) VirtualKeyboardView.visualKeyboardAlpha = 255;
			}
	        
			setKeypadAlpha();
		}
	
		return false;
	}
	
    public void onLongPress(MotionEvent e) {
    }

    /**
     * Scrolls are accepted but change nothing.
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }
    
    /**
     * Direction pad image that draws the highlight of the pressed direction
     */
	class DirImageView extends ImageView {
		public DirImageView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Source and destination rects are the same cell, so only that part of the full-size
			// highlight bitmap is painted, in place over the pad.
			switch (mDirection) {
				case 0:
					canvas.drawBitmap(bitmapFire, mDirRectFire, mDirRectFire, null);
					break;
				case 1:
					canvas.drawBitmap(bitmapDirUp, mDirRectUp, mDirRectUp, null);
					break;
				case 2:
					canvas.drawBitmap(bitmapDirDown, mDirRectDown, mDirRectDown, null);
					break;
				case 3:
					canvas.drawBitmap(bitmapDirLeft, mDirRectLeft, mDirRectLeft, null);
					break;
				case 4:
					canvas.drawBitmap(bitmapDirRight, mDirRectRight, mDirRectRight, null);
					break;
				default:
					break;
			}

		}
	}
	
    public void onShowPress(MotionEvent e){
    	
    }
    
	/**
	 * Copies src into a new ARGB bitmap, then draws an outer-only blur of src's alpha in the
	 * pressed color. The result is a glow around the shape's edge, not over its inside.
	 */
	private Bitmap processingBlur(Bitmap src) {
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		
		//设置画笔
		Paint paint = new Paint();	
		
		//生成新图片
		Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(src, 0, 0, paint);
		
		BlurMaskFilter filter;
		filter = new BlurMaskFilter((float)mBlurValue, BlurMaskFilter.Blur.OUTER);     	

		Paint shadowPaint = new Paint();
		shadowPaint.setMaskFilter(filter);
			
		// Without an offset array the mask's shift is not read back; the draw below shifts it by
		// one blur width instead.
		Bitmap mask = src.extractAlpha(shadowPaint, null);
		
		paint.setColor(nemoPressedColor);
		
		canvas.drawBitmap(mask,-mBlurValue, -mBlurValue, paint);
		
		return bitmap;
	}
	
	
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}
	
	/**
	 * Maps each pad cell to an index into the direction keyboard's keys, updates the highlight,
	 * then forwards the event marked with x = -2.
	 */
	class DirkeyTouchListener implements OnTouchListener{
		public boolean onTouch(View v, MotionEvent event) {
		    boolean bActionDown = (event.getAction() == MotionEvent.ACTION_DOWN ? true: false);
	    
		    // Any other view, such as the middle cell, counts as fire with index 3.
		    int code = 3;
	    
			switch (v.getId()) {
				case R.id.dirup :
					code = 1;
					if(bActionDown) VirtualKeyboardView.mDirection = 1;
					break;
				case R.id.dirleft :
					code = 6;
					if(bActionDown) VirtualKeyboardView.mDirection = 3;
					break;
				case R.id.dirright :
					code = 8;
					if(bActionDown) VirtualKeyboardView.mDirection = 4;
					break;
				case R.id.dirdown :
					code = 15;
					if(bActionDown) VirtualKeyboardView.mDirection = 2;
					break;
				default :
					code = 3;
					if(bActionDown) VirtualKeyboardView.mDirection = 0;
					break;
			}
	    
			// Only a down sets a new highlight. Moves keep the current one, and an up clears it.
			if(bActionDown) VirtualKeyboardView.imageViewDir.invalidate();
	    
			if (event.getAction() == MotionEvent.ACTION_UP) {
				VirtualKeyboardView.mDirection = -1;
				VirtualKeyboardView.imageViewDir.invalidate();
			}
	    
			// The marker tells getKeyIndices2 that y holds a key index and not a coordinate.
			event.setLocation(-2, code);
			VirtualKeyboardView.this.onTouchEvent2(event);
			
			return true;
		}
	};
	
	/**
	 * The left and right soft keys send indices 12 and 13 while page 1 with the number keyboard is
	 * shown, and 9 and 10 otherwise. They also swap in the glowing bitmap while held. The center
	 * key only changes pages.
	 */
	class SoftkeyTouchListener implements OnTouchListener{
		public boolean onTouch(View v, MotionEvent event) {
			int num = 12;
		    int n = event.getAction();
		    boolean flag = true;
		    if (v == VirtualKeyboardView.rlLeft) {
		    	if (VirtualKeyboardView.mFlipperKeyIndex == 1) {
		    		num = 12;
		    	}else {
		    		num = 9;
		    	} 
			    
			    event.setLocation(-2, num);
			    if(n == MotionEvent.ACTION_DOWN) {
			    	VirtualKeyboardView.setImageAlpha(VirtualKeyboardView.imageViewSoftLsk, 255);
			    	VirtualKeyboardView.imageViewSoftLsk.setImageBitmap(VirtualKeyboardView.bitmapSoftkeyP);
			    }else if (n == MotionEvent.ACTION_UP){
			    	VirtualKeyboardView.setImageAlpha(VirtualKeyboardView.imageViewSoftLsk, VirtualKeyboardView.visualKeyboardAlpha);
			    	VirtualKeyboardView.imageViewSoftLsk.setImageBitmap(VirtualKeyboardView.bitmapSoftkey);
			    }
		    } else if (v == VirtualKeyboardView.rlRight){
				RelativeLayout.LayoutParams rlParamsTemp = (RelativeLayout.LayoutParams) VirtualKeyboardView.imageViewSoftRsk.getLayoutParams();	      
		    	if (VirtualKeyboardView.mFlipperKeyIndex == 1) {
		    		num = 13;
		    	} else {
		    		num = 10;
		    	} 
			    
			    event.setLocation(-2, num);
			    if(n == MotionEvent.ACTION_DOWN){
			    	// The pressed bitmap is 12 px wider, so the margin drops by 12: 834 + 252 =
			    	// 1086, the same right edge as 846 + 240 when unpressed.
			    	rlParamsTemp.leftMargin = mScreenWidthPixels - mSoftkeyPressedWidth + mBlurValue;
			    	VirtualKeyboardView.setImageAlpha(VirtualKeyboardView.imageViewSoftRsk, 255);
			    	VirtualKeyboardView.imageViewSoftRsk.setImageBitmap(VirtualKeyboardView.bitmapSoftkeyP);
		    	}else if (n == MotionEvent.ACTION_UP){
		    		rlParamsTemp.leftMargin = mScreenWidthPixels - mSoftkeyWidth + mBlurValue;
		    		VirtualKeyboardView.setImageAlpha(VirtualKeyboardView.imageViewSoftRsk, VirtualKeyboardView.visualKeyboardAlpha);
		    		VirtualKeyboardView.imageViewSoftRsk.setImageBitmap(VirtualKeyboardView.bitmapSoftkey);
			    }
		    
		    	VirtualKeyboardView.imageViewSoftRsk.setLayoutParams(rlParamsTemp);
		    } else {
		    	// center key switches between the keyboards and sends no key event
		    	if (n == MotionEvent.ACTION_UP) {
		    		// Only the release acts: it restores the icon's alpha and moves one page in
		    		// the stored direction.
		    		VirtualKeyboardView.setImageAlpha(VirtualKeyboardView.imageViewSoftCsk, VirtualKeyboardView.visualKeyboardAlpha);
		    		VirtualKeyboardView.this.changeKeyboard(VirtualKeyboardView.this.bChangeKeyboardFromLeftToRight, false);
		    	}
		    	return true;
			}
		     
		    if (flag)
		    	VirtualKeyboardView.this.onTouchEvent2(event);
	    
		    return true;
		} 
	};
	
	
	/**
	 * Maps each number pad cell to an index into the number keyboard's keys, 0 to 11, and
	 * highlights the cell while it is pressed.
	 */
	class NumkeyTouchListener implements OnTouchListener{	
		public boolean onTouch(View v, MotionEvent event) {
			int num = 11;
			switch (v.getId()) {
				case R.id.num1 :
					num = 0;
					break;
				case R.id.num2 :
					num = 1;
					break;
				case R.id.num3 :
					num = 2;
					break;
				case R.id.num4 :
					num = 3;
					break;
				case R.id.num5 :
					num = 4;
					break;
				case R.id.num6 :
					num = 5;
					break;
				case R.id.num7 :
					num = 6;
					break;
				case R.id.num8 :
					num = 7;
					break;
				case R.id.num9 :
					num = 8;
					break;
				case R.id.numru :
					num = 9;
					break;
				case R.id.num0 :
					num = 10;
					break;
				// Any unlisted cell sends index 11.
				default :
					num = 11;
					break;
			}
			
			int n = event.getAction();
			
			// The highlight background is set on down and cleared to transparent on up. Moves and
			// cancels leave it unchanged.
			if(n == MotionEvent.ACTION_DOWN){
				((TextView)v).setBackgroundResource(R.layout.style3);
				v.invalidate();
			} else if (n == MotionEvent.ACTION_UP) {
				((TextView)v).setBackgroundColor(0);
				v.invalidate();
			}
		    
		    // Marked the same way as the other keys, with x = -2 and the index in y.
		    event.setLocation(-2, num);
		    VirtualKeyboardView.this.onTouchEvent2(event);
		    
		    return true;
		} 
	};
	
	/**
	 * Sends every touch on the page area to the gesture detector and consumes it.
	 */
	class ChangekeyTouchListener implements OnTouchListener{
		public boolean onTouch(View v, MotionEvent event) {
			gestureScanner.onTouchEvent(event);
	    
			return true;
		}
	}
}

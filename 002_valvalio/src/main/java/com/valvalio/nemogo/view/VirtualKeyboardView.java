/*
 * Builds and drives an on-screen keypad overlay for a host BaseMIDPActivity: a direction pad, a
 * number pad and left, right and center soft keys, laid out inside views the activity has already
 * inflated. The constructor reads the activity's keypad configuration and sets static flags that
 * decide which panels exist. initVirtualKeyboardView must then be called once to size the panels
 * from the screen's shorter side, draw their bitmaps and attach touch listeners. Each key touch is
 * rewritten into a MotionEvent whose x is -2 and whose y is an index into mKeys, then passed
 * through onTouchEvent2 and onModifiedTouchEvent to onPress2 and onRelease2, which call the
 * activity's onKeyDown and onKeyUp with the key's first code. mRepeatingKeys holds the keys
 * currently down, and a Handler resends them while any are held.
 */
package com.valvalio.nemogo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.nemogo.midp.BaseMIDPActivity;
import com.valvalio.nemogo.utility.Config;
import com.valvalio.nemogo.utility.Logger;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class VirtualKeyboardView extends RelativeLayout implements GestureDetector.OnGestureListener {

	private static final String TAG = "VirtualKeyboardView";
	
	private static final int NOT_A_KEY = -1;
	private static final int[] LONG_PRESSABLE_STATE_SET = { android.R.attr.state_long_pressable };

	/**
	 * Direction the center soft key last moved the flipper in; changeKeyboard flips it at either
	 * end so repeated center taps swing back and forth between the two pads.
	 */
	private boolean bChangeKeyboardFromLeftToRight = true;

	private Keyboard mKeyboard;
	private int mCurrentKeyIndex = NOT_A_KEY;
	private int mLabelTextSize;
	private int mKeyTextSize;
	private int mKeyTextColor;
	private float mShadowRadius;
	private int mShadowColor;
	private Drawable mKeyBackground;
	private BaseMIDPActivity mRootActivity = null;
	private View mPopupParent;
	private boolean mPreviewCentered = false;
	private boolean mShowPreview = true;
	private TextView mPreviewText;
	private PopupWindow mPreviewPopup;
	private int mPreviewTextSizeLarge;
	private int mPreviewOffset;
	private int mPreviewHeight;
	private int[] mOffsetInWindow;
	private int mPopupPreviewX;
	private int mPopupPreviewY;
	private boolean mProximityCorrectOn = false;

	private int mProximityThreshold;

	private Rect mPadding;
	private static int MAX_NEARBY_KEYS = 12;
	private int[] mDistances = new int[MAX_NEARBY_KEYS];

	private static final int DELAY_AFTER_PREVIEW = 70;

	private static final int MSG_REPEAT = 3;

	private static final int REPEAT_INTERVAL = 100;

	private static final int REPEAT_START_DELAY = 500;
	private long mCurrentKeyTime;
	private int mLastKey;
	private long mLastKeyTime;
	private int mLastCodeX;
	private int mLastCodeY;
	private long mLastMoveTime;
	private int mCurrentKey = NOT_A_KEY;

	private long mDownTime;

	private int[] mKeyIndices = new int[MAX_NEARBY_KEYS];

	private Rect mClipRegion = new Rect(0, 0, 0, 0);

	private Rect mDirtyRect = new Rect();

	private Bitmap mBuffer;
	private Canvas mCanvas;

	private Keyboard.Key mInvalidatedKey;

	/**
	 * Maps each key index now held down to its repeat count; an entry exists only between a key's
	 * press and its release, and onPress2 requires one to be present before it runs.
	 */
	private Hashtable<Integer, Integer> mRepeatingKeys;
	private int mWindowY;

	int mScreenHeightPixels;
	int mScreenWidthPixels;

	/**
	 * Diameter of the fire disc and its left and right edges inside the direction-pad bitmap, all
	 * in pixels and set by initVirtualKeyboardView.
	 */
	static int firekeySize;
	static int firekeyLeft;
	static int firekeyRight;

	/**
	 * Side of the square direction-pad bitmap in pixels, three fifths of the screen's shorter
	 * side.
	 */
	static int dirkeySize;
	/**
	 * Pad index the configuration started on; changeKeyboard compares against it to decide which
	 * way the center icon rotates.
	 */
	static int mFlipperOrignalKeyIndex;

	public static int mSoftkeyPressedWidth;
	static int mSoftkeyPressedHeight;
	static int mSoftkeyWidth;
	static int mSoftkeyHeight;

	static int mLabelSize;
	static int mLabelPressedSize;
	static int mIconSize;
	static int mIconPressedSize;

	/**
	 * Glow radius used by processingBlur and as padding in every pressed-state size.
	 */
	static int mBlurValue;
	static Bitmap bitmapDir;
	static Bitmap bitmapFire;

	static Bitmap bitmapDirLeft;

	static Bitmap bitmapDirRight;

	/**
	 * Regions of the direction pad, in the coordinates of the scaled pad bitmap, that DirImageView
	 * uses to paint only the pressed part of each highlight bitmap.
	 */
	static Rect mDirRectFire;
	static Rect mDirRectLeft;
	static Rect mDirRectRight;
	static Rect mDirRectUp;
	static Rect mDirRectDown;

	public static final int KEYBOARD_TYPE_DPAD = 0;
	public static final int KEYBOARD_TYPE_NUMBER = 1;
	/**
	 * Which of the two Keyboard layouts is active, so that mKeys indices resolve against the
	 * matching key set.
	 */
	private int mKeyboardType;

	static int mSoftkeyPanelHeight;
	static int mIconPanelHeight;

	/**
	 * Panel flags set by the constructor from the keypad configuration; the constructor only ever
	 * sets them to true, so as statics they stay true for every later instance in the process.
	 */
	static boolean mSetLRSoftKey = false;

	static boolean mSetDirKey = false;

	static boolean mSetNumKey = false;

	/**
	 * Number of pads the flipper can switch between (0, 1 or 2) and the index of the one shown,
	 * where 0 is the direction pad and 1 is the number pad.
	 */
	static int mFlipperKeyMax = 0;
	static int mFlipperKeyIndex = 0;
	/**
	 * Angle the center soft-key icon turns to when leaving the starting pad, 180 or -180 depending
	 * on which pad the configuration starts on.
	 */
	static int mRotateAngle;

	/**
	 * Direction-pad part currently pressed, one of the DIRECTION_ constants, or -1 when none is
	 * held.
	 */
	static int mDirection = -1;

	/**
	 * Soft-key panel height to reuse when positive; otherwise the panel gets mSoftkeyPanelHeight.
	 */
	public static int rlSoftkeyCurrentHeight = 0;
	/**
	 * Shared alpha, from 0 to 255, for every keypad panel; vertical flings step it by 30.
	 */
	static int visualKeyboardAlpha = 126;
	static int visualKeyboardBodyColor = Color.WHITE;
	static int nemoPressedColor = Color.WHITE;

	/**
	 * Sets mProximityThreshold to the square of 1.4 times the average of each key's smaller side
	 * plus its gap. For ten keys of 80 by 60 with no gap the sum is 600, the average scaled by 1.4
	 * is 84, and the threshold becomes 7056. It reads mKeys, so setKeyboard fills that array
	 * before calling here.
	 */
	private void computeProximityThreshold(Keyboard keyboard) {
		if (keyboard == null)
			return;
		final Keyboard.Key[] keys = mKeys;
		if (keys == null)
			return;
		int length = keys.length;
		int dimensionSum = 0;
		for (int i = 0; i < length; i++) {
			Keyboard.Key key = keys[i];
			dimensionSum += Math.min(key.width, key.height) + key.gap;
		}
		// A negative sum can only come from int overflow; in that case, and for an empty key list,
		// the previous threshold is kept.
		if (dimensionSum < 0 || length == 0)
			return;
		mProximityThreshold = (int) (dimensionSum * 1.4f / length);
		mProximityThreshold *= mProximityThreshold;
	}

	private Keyboard.Key[] mKeys;

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Dropping the buffer makes any later drawing rebuild it at the new size.
		mBuffer = null;
	}

	// An x of -2 marks an event whose y already holds the key index.
	private int getKeyIndices2(int x, int y, int[] allKeys) {
		// Any other x yields NOT_A_KEY; the array argument is never read, so callers pass null.
		if (x == -2)
			return y;
		return -1;

	}

	private void detectAndSendKey(int index, int x, int y, long eventTime) {
		// Forwards only indices that fall inside the current keyboard's key array, so -1 and
		// indices left over from a larger layout are dropped.
		if (index != NOT_A_KEY && index < mKeys.length) {
			onPress2(index, eventTime);
		}
	}

	/**
	 * Marks one key's rectangle, shifted by the view's padding, as dirty and asks for a redraw of
	 * just that area; out-of-range indices, including NOT_A_KEY, are ignored.
	 */
	public void invalidateKey(int keyIndex) {
		if (mKeys == null)
			return;
		if (keyIndex < 0 || keyIndex >= mKeys.length) {
			return;
		}
		final Keyboard.Key key = mKeys[keyIndex];
		mInvalidatedKey = key;
		mDirtyRect.union(key.x + getPaddingLeft(), key.y + getPaddingTop(), key.x + key.width + getPaddingLeft(), key.y
				+ key.height + getPaddingTop());
		invalidate(key.x + getPaddingLeft(), key.y + getPaddingTop(), key.x + key.width + getPaddingLeft(), key.y
				+ key.height + getPaddingTop());
	}

	/**
	 * Keys are not hit-tested here: this view consumes raw touches only while a flipper exists,
	 * and key input arrives through the panel listeners, which call onTouchEvent2 themselves.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me) {

		return (mFlipperKeyMax > 0) ? true : false;

	}

	/**
	 * Turns a possibly multi-touch event into single-pointer events for onModifiedTouchEvent: a
	 * first or extra pointer going down becomes ACTION_DOWN, one going up becomes ACTION_UP, each
	 * rebuilt at that pointer's coordinates, while MOVE and CANCEL pass through unchanged.
	 */
	private boolean onTouchEvent2(MotionEvent me) {
		boolean result = false;
		int pointerCount = me.getPointerCount();
		int action = me.getAction();
		long now = me.getEventTime();
		if (action == MotionEvent.ACTION_DOWN || (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
			// Pulls the pointer index out of the high byte of the action; for a plain ACTION_DOWN
			// or ACTION_UP that index is 0.
			int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			MotionEvent translated = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, me.getX(pointerIndex), me
					.getY(pointerIndex), me.getMetaState());
			result = onModifiedTouchEvent(translated, false);
			// The rebuilt event came from MotionEvent.obtain, so it goes back to the pool once
			// handled.
			translated.recycle();
		}

		else if (action == MotionEvent.ACTION_UP || (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
			int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			MotionEvent translated = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, me.getX(pointerIndex), me
					.getY(pointerIndex), me.getMetaState());
			result = onModifiedTouchEvent(translated, false);
			translated.recycle();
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
	 * Runs the press, hold, move and release logic for one pointer event and always reports the
	 * event as consumed. possiblePoly is not read.
	 */
	private boolean onModifiedTouchEvent(MotionEvent me, boolean possiblePoly) {
		int touchX = (int) me.getX();
		int touchY = (int) me.getY();
		int action = me.getAction();
		long eventTime = me.getEventTime();
		int keyIndex = 0;

		// After setKeyboard or a cancel sets mAbortKey, the rest of that gesture is ignored; only
		// a new DOWN, which clears the flag below, or another CANCEL gets through.
		if (mAbortKey && action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_CANCEL) {
			return true;
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN:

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
			// A repeatable key is recorded with count 0, the first MSG_REPEAT is scheduled for 500
			// ms later, and it is pressed at once through repeatKey, which also re-presses every
			// other key already held. A plain key is recorded and pressed just once.
			if (keyIndex >= 0) {
				if (mKeys[keyIndex].repeatable) {
					mRepeatingKeys.put(keyIndex, 0);
					removeMessages();
					Message msg = mHandler.obtainMessage(MSG_REPEAT);
					mHandler.sendMessageDelayed(msg, REPEAT_START_DELAY);
					repeatKey(eventTime);
					// If sending the press aborted the gesture, the key is dropped so no release
					// is sent for it.
					if (mAbortKey) {
						mRepeatingKeys.remove(Integer.valueOf(keyIndex));
					}
				} else {
					mRepeatingKeys.put(keyIndex, 0);
					onPress2(keyIndex, eventTime);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int pointerCount = me.getPointerCount();
			// First pass: release every held key that no pointer maps to any more. Removing an
			// entry restarts the enumeration from a fresh view of the table, so each surviving key
			// is checked again.
			Enumeration<Integer> keys = mRepeatingKeys.keys();
			while (keys.hasMoreElements()) {
				int i = keys.nextElement().intValue();
				boolean found = false;
				for (int j = 0; j < pointerCount; j++) {
					// Padding is subtracted before the lookup, so the -2 marker in x is recognised
					// here only while the left padding is zero.
					touchX = (int) me.getX(j) - getPaddingLeft();
					touchY = (int) me.getY(j) - getPaddingTop();
					keyIndex = getKeyIndices2(touchX, touchY, null);
					if (i == keyIndex) {
						found = true;
						break;
					}
				}
				// A cell's move (x marked -2) carries only that cell's pointers, so it lets go of
				// no key that another cell holds.
				if (found == false && (int) me.getX() - getPaddingLeft() != -2) {
					onRelease2(i, eventTime);
					mRepeatingKeys.remove(Integer.valueOf(i));
					keys = mRepeatingKeys.keys();
				}
			}
			// Second pass: press any key that a pointer now maps to but that is not held yet, by
			// the same repeatable or single-press rules as DOWN.
			for (int j = 0; j < pointerCount; j++) {
				touchX = (int) me.getX(j) - getPaddingLeft();
				touchY = (int) me.getY(j) - getPaddingTop();
				keyIndex = getKeyIndices2(touchX, touchY, null);
				if (!mRepeatingKeys.containsKey(keyIndex) && keyIndex >= 0) {
					if (mKeys[keyIndex].repeatable) {
						mRepeatingKeys.put(keyIndex, 0);
						removeMessages();
						Message msg = mHandler.obtainMessage(MSG_REPEAT);
						mHandler.sendMessageDelayed(msg, REPEAT_START_DELAY);
						repeatKey(eventTime);
						if (mAbortKey) {
							mRepeatingKeys.remove(Integer.valueOf(keyIndex));
						}
					}

					else {
						mRepeatingKeys.put(keyIndex, 0);
						onPress2(keyIndex, eventTime);
					}
				}
			}
			mLastMoveTime = eventTime;
			break;
		case MotionEvent.ACTION_UP:
			Logger.setDebugLog(TAG, "onModifiedTouchEvent MotionEvent.ACTION_UP");
			// Debounce: if the finger ended on a different key than it started, the previous key
			// is kept when the new one was held for less time than the old one and under
			// DEBOUNCE_TIME. For example, down on key 4 at 1000 ms, last move at 1100 ms and up on
			// key 5 at 1130 ms gives mLastKeyTime 30 and mCurrentKeyTime 0; 0 < 30 and 0 < 70, so
			// mCurrentKey reverts to 4.
			keyIndex = getKeyIndices2(touchX, touchY, null);
			if (keyIndex == mCurrentKey) {
				mCurrentKeyTime += eventTime - mLastMoveTime;
			} else {
				mLastKey = mCurrentKey;
				mLastKeyTime = mCurrentKeyTime + eventTime - mLastMoveTime;
				mCurrentKey = keyIndex;
				mCurrentKeyTime = 0;
			}
			if (mCurrentKeyTime < mLastKeyTime && mCurrentKeyTime < DEBOUNCE_TIME && mLastKey != NOT_A_KEY) {
				mCurrentKey = mLastKey;
				touchX = mLastCodeX;
				touchY = mLastCodeY;
			}

			Arrays.fill(mKeyIndices, NOT_A_KEY);
			// An extra press is sent only when the table holds an entry for NOT_A_KEY and the
			// gesture was not aborted.
			if (mRepeatingKeys.containsKey(Integer.valueOf(-1)) && mAbortKey == false)
				detectAndSendKey(mCurrentKey, touchX, touchY, eventTime);
			invalidateKey(keyIndex);
			// The key under the finger is released and dropped; once nothing is held the repeat
			// chain is stopped.
			onRelease2(keyIndex, eventTime);
			mRepeatingKeys.remove(Integer.valueOf(keyIndex));
			if (mRepeatingKeys.size() <= 0) {
				removeMessages();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// Cancel stops repeats, releases every held key and blocks further events until the
			// next DOWN.
			removeMessages();
			releaseHeldKeys(eventTime);
			mAbortKey = true;
			invalidateKey(mCurrentKey);
			break;
		}
		return true;
	}

	/**
	 * Sends one more press for every key held, stamped with the touch event's time; onPress2
	 * raises each key's count, so the first repeat carries count 1.
	 */
	private boolean repeatKey(long eventTime) {
		Enumeration<Integer> keys = mRepeatingKeys.keys();
		while (keys.hasMoreElements()) {
			int i = keys.nextElement().intValue();
			Keyboard.Key key = mKeys[i];
			detectAndSendKey(i, key.x, key.y, eventTime);

		}
		return true;
	}

	/**
	 * Handler variant: same as above but stamped with the current uptime, because no touch event
	 * exists when a timed repeat fires. It always returns true, so the chain is stopped only by
	 * removeMessages.
	 */
	private boolean repeatKey() {
		Enumeration<Integer> keys = mRepeatingKeys.keys();
		while (keys.hasMoreElements()) {
			int i = keys.nextElement().intValue();
			Keyboard.Key key = mKeys[i];
			detectAndSendKey(i, key.x, key.y, SystemClock.uptimeMillis());
		}
		return true;
	}

	/**
	 * Stops pending repeats and drops the drawing buffer and canvas so they can be rebuilt or
	 * collected.
	 */
	public void closing() {
		removeMessages();
		mBuffer = null;
		mCanvas = null;
	}

	private void removeMessages() {
		mHandler.removeMessages(MSG_REPEAT);
	}

	/**
	 * Sends a release for every held key whose code is not a release-only action, then empties
	 * the held-key table.
	 */
	private void releaseHeldKeys(long eventTime) {
		Enumeration<Integer> held = mRepeatingKeys.keys();
		while (held.hasMoreElements()) {
			int i = held.nextElement().intValue();
			if (i >= 0 && mKeys[i].codes[0] >= 0)
				onRelease2(i, eventTime);
		}
		mRepeatingKeys.clear();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		closing();
	}

	public void setRootActivity(BaseMIDPActivity rootActivity) {
		mRootActivity = rootActivity;
	}

	/**
	 * Longest time in milliseconds a finger may rest on a final key and still have its release
	 * credited to the key it came from.
	 */
	private static final int DEBOUNCE_TIME = 70;

	private boolean mAbortKey;

	/**
	 * Drives auto-repeat: the first MSG_REPEAT comes 500 ms after a repeatable key goes down, then
	 * each one re-presses every held key and reposts itself 100 ms later, until removeMessages
	 * clears the queue.
	 */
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
			}
		}
	};

	/**
	 * Uses the app's keyboardViewStyle attribute as the default style.
	 */
	public VirtualKeyboardView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.keyboardViewStyle);
	}

	public VirtualKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The context must be a BaseMIDPActivity, or this cast throws. Configurations outside 1 to
		// 9 fall back to 4, the layout with soft keys, direction pad and number pad together.
		int keypadConfiguration = ((BaseMIDPActivity) context).mKeyboardConfiguration;
		if (keypadConfiguration < 1 || keypadConfiguration > 9) {
			keypadConfiguration = 4;
		}

		mKeyboardType = KEYBOARD_TYPE_DPAD;
		// Each configuration picks which panels exist and which pad is shown first. Configurations
		// 1 to 5 include left and right soft keys and 6 to 9 leave them out; a two-pad set gets a
		// flipper of size 2 and a rotation angle, whose sign depends on whether it starts on the
		// direction pad (index 0) or the number pad (index 1).
		mSetLRSoftKey = false;
		mSetDirKey = false;
		mSetNumKey = false;
		mFlipperKeyMax = 0;
		mFlipperKeyIndex = 0;
		switch (keypadConfiguration) {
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
		case 7:
			mSetNumKey = true;
			mFlipperKeyMax = 1;
			mFlipperKeyIndex = 1;
			mKeyboardType = KEYBOARD_TYPE_NUMBER;
			break;
		case 8:
			mSetDirKey = true;
			mSetNumKey = true;
			mFlipperKeyMax = 2;
			mFlipperKeyIndex = 0;
			mRotateAngle = 180;
			break;
		case 9:
			mSetDirKey = true;
			mSetNumKey = true;
			mFlipperKeyMax = 2;
			mFlipperKeyIndex = 1;
			mRotateAngle = -180;
			mKeyboardType = KEYBOARD_TYPE_NUMBER;
			break;
		}
		mFlipperOrignalKeyIndex = mFlipperKeyIndex;

		// Listeners for absent panels are never created, so initVirtualKeyboardView attaches them
		// only behind the same flags.
		softkeyTouchListener = new SoftkeyTouchListener();
		if (mSetDirKey)
			dirkeyTouchListener = new DirkeyTouchListener();
		if (mSetNumKey)
			numkeyTouchListener = new NumkeyTouchListener();
		changekeyTouchListener = new ChangekeyTouchListener();

		// Gestures on the flipper area are read through this view's OnGestureListener methods.
		gestureScanner = new GestureDetector(context, this);

		mRepeatingKeys = new Hashtable<Integer, Integer>();

		mToolbarAnimListener = new ToolbarAnimListener();
	}

	/**
	 * Finishes a toolbar slide: once the animation ends it stores the target state in the activity
	 * and has the activity reattach its toolbar listener, which moves the state off the in-motion
	 * value 1 set by doMoveToolbar.
	 */
	class ToolbarAnimListener implements Animation.AnimationListener {
		public int mGoalState = 0;

		public void onAnimationEnd(Animation animation) {
			mRootActivity.mToolBarState = mGoalState;
			mRootActivity.setToolbarTouchListener();
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * One-time setup that must run after the activity's layout is inflated, since it looks up the
	 * panel views by id. It sizes everything from the shorter screen side; for a 480 by 800
	 * screen: dirkeySize 288, firekeySize 114, h 120, label 30, blur 5, soft key 60 by 30 and
	 * pressed soft key 80 by 70.
	 */
	public void initVirtualKeyboardView(BaseMIDPActivity rootActivity) {
		mRootActivity = rootActivity;

		viewFlipper = (ViewFlipper) mRootActivity.findViewById(R.id.viewFlipper);

		visualKeyboardAlpha = 126;
		mDirection = -1;

		// Both layouts are loaded up front so later switches only swap the active key array.
		mDpadKeyboard = new Keyboard(mRootActivity, R.xml.dpad_keyboard);
		mNumberKeyboard = new Keyboard(mRootActivity, R.xml.number_keyboard);

		if (mKeyboardType == KEYBOARD_TYPE_DPAD)
			setKeyboard(mDpadKeyboard);
		else if (KEYBOARD_TYPE_NUMBER == mKeyboardType)
			setKeyboard(mNumberKeyboard);
		else
			setKeyboard(mDpadKeyboard);

		// A 10 dp margin in pixels; twice this is taken off the pad size so the drawn pads fit
		// their frames with a border.
		int pxSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mRootActivity.getResources()
				.getDisplayMetrics());

		DisplayMetrics metrics = new DisplayMetrics();
		mRootActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Width and height are taken as the shorter and longer sides, so sizes are the same in
		// either orientation.
		mScreenWidthPixels = (metrics.heightPixels > metrics.widthPixels) ? metrics.widthPixels : metrics.heightPixels;
		mScreenHeightPixels = (metrics.heightPixels > metrics.widthPixels) ? metrics.heightPixels : metrics.widthPixels;

		dirkeySize = mScreenWidthPixels * 3 / 5;
		final int dirkeySizeInBitmap = dirkeySize - (pxSpace << 1);

		Config.virtualKeypadHeight = dirkeySize;

		// Integer division runs first: 288 / 5 is 57, giving a fire key of 114 rather than 115.
		firekeySize = dirkeySize / 5 * 2;
		firekeyLeft = (dirkeySize - firekeySize) / 2;
		firekeyRight = firekeyLeft + firekeySize;

		final int h = mScreenWidthPixels / 4;

		mLabelSize = h / 4;
		mBlurValue = mLabelSize / 6;
		mLabelPressedSize = mLabelSize + mBlurValue;

		mIconSize = mLabelSize * 2;
		mIconPressedSize = mIconSize + (mBlurValue << 1);

		mIconPanelHeight = mIconPressedSize + mBlurValue;
		// Both panel heights are raised to at least a quarter of the screen width, so small labels
		// still leave a usable touch strip.
		mIconPanelHeight = (mIconPanelHeight > h) ? mIconPanelHeight : h;

		mSoftkeyWidth = mLabelSize * 2;
		mSoftkeyHeight = mLabelSize;

		mSoftkeyPressedWidth = mSoftkeyWidth + (mBlurValue << 2);
		mSoftkeyPressedHeight = mSoftkeyHeight + (mBlurValue << 3);

		mSoftkeyPanelHeight = mSoftkeyPressedHeight + mBlurValue;
		mSoftkeyPanelHeight = (mSoftkeyPanelHeight > h) ? mSoftkeyPanelHeight : h;

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		// Paint with SRC transfer mode and a fully transparent color, used to clear pixels and cut
		// holes through what is already drawn.
		Paint tPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tPaint.setAntiAlias(true);
		tPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		tPaint.setColor(0x00000000);

		tPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		// The direction-pad base is a stroked ring split into four 66 degree arcs around a filled
		// center disc, with arrow triangles and a small center hole punched out.
		if (mSetDirKey) {

			final int cuttingWidth = mLabelSize;
			final int cuttingDist = (mLabelSize / 2);

			// Oval inset by 1.5 label sizes on every side; with label 30 and pad 288 the ring's
			// centerline radius is 99, so the 30-pixel stroke covers 84 to 114 pixels from the
			// center.
			RectF ovalDir = new RectF(cuttingWidth + cuttingDist, cuttingWidth + cuttingDist, dirkeySize - cuttingWidth
					- cuttingDist, dirkeySize - cuttingWidth - cuttingDist);

			final Bitmap bitmapDirOriginal = Bitmap.createBitmap(dirkeySize, dirkeySize, Bitmap.Config.ARGB_8888);
			bitmapDir = Bitmap.createBitmap(bitmapDirOriginal);
			Canvas canvasDir = new Canvas(bitmapDir);

			final int angleOffset = 12;
			final int angleOffset2 = angleOffset << 1;
			Path pathDir = new Path();

			// Each arc starts 33 degrees before a compass point (237 plus 33 is 270, the top) so
			// the four segments sit centered on up, right, down and left with 24 degree gaps
			// between them.
			pathDir.addArc(ovalDir, 237, 66);
			pathDir.addArc(ovalDir, 327, 66);
			pathDir.addArc(ovalDir, 57, 66);
			pathDir.addArc(ovalDir, 147, 66);

			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(cuttingWidth);
			paint.setColor(visualKeyboardBodyColor);
			canvasDir.drawPath(pathDir, paint);

			paint.setStyle(Paint.Style.FILL);
			canvasDir.drawCircle((dirkeySize) / 2, dirkeySize / 2, (firekeySize) / 2, paint);

			Path path = new Path();

			int x1, y1, x2, y2, x3, y3;

			// Each arrow is s (four fifths of a label) deep and one label wide at its base, inset
			// by cut; with label 30 that is s 24 and cut 3, so the up arrow runs from y 33 to y
			// 54, inside the ring band from 30 to 60.
			final int cut = (mLabelSize - mLabelSize * 4 / 5) / 2;
			final int s = mLabelSize * 4 / 5;

			x1 = (dirkeySize) / 2;
			y1 = mLabelSize + cut;
			x2 = x1 - mLabelSize / 2;
			y2 = mLabelSize + s;
			x3 = x1 + mLabelSize / 2;
			y3 = y2;

			path.setFillType(Path.FillType.EVEN_ODD);
			path.moveTo(x1, y1);
			path.lineTo(x2, y2);
			path.lineTo(x3, y3);
			path.lineTo(x1, y1);
			path.close();
			canvasDir.drawPath(path, tPaint);

			x1 = dirkeySize / 2;
			y1 = dirkeySize - mLabelSize - cut;
			x2 = x1 - mLabelSize / 2;
			y2 = y1 - s;
			x3 = x1 + mLabelSize / 2;
			y3 = y2;

			// The same Path keeps every earlier triangle, so each later draw also clears the
			// earlier arrows again with the transparent paint; the result is unchanged.
			path.moveTo(x1, y1);
			path.lineTo(x2, y2);
			path.lineTo(x3, y3);
			path.lineTo(x1, y1);
			path.close();

			canvasDir.drawPath(path, tPaint);

			x1 = mLabelSize + cut;
			y1 = dirkeySize / 2;
			x2 = x1 + s;
			y2 = y1 - mLabelSize / 2;

			x3 = x2;
			y3 = y1 + mLabelSize / 2;

			path.moveTo(x1, y1);
			path.lineTo(x2, y2);
			path.lineTo(x3, y3);
			path.lineTo(x1, y1);
			path.close();
			canvasDir.drawPath(path, tPaint);

			x1 = dirkeySize - (mLabelSize + cut);
			y1 = dirkeySize / 2;
			x2 = x1 - s;
			y2 = y1 - mLabelSize / 2;

			x3 = x2;
			y3 = y1 + mLabelSize / 2;

			path.moveTo(x1, y1);
			path.lineTo(x2, y2);
			path.lineTo(x3, y3);
			path.lineTo(x1, y1);
			path.close();

			canvasDir.drawPath(path, tPaint);

			// Clears a hole of one third the fire disc's diameter at its center.
			canvasDir.drawCircle((dirkeySize) / 2, dirkeySize / 2, (firekeySize) / 6, tPaint);

			paint.setStyle(Paint.Style.STROKE);
			// Each pressed highlight repeats one arc, or the enlarged fire disc, in the pressed
			// color with a thicker stroke, then is scaled to the on-screen pad size and given a
			// glow; DirImageView draws only the matching region of it.
			bitmapDirUp = Bitmap.createBitmap(bitmapDirOriginal);
			Canvas canvasDirUp = new Canvas(bitmapDirUp);
			Path pathDirUp = new Path();
			pathDirUp.addArc(ovalDir, 237, 66);

			paint.setStrokeWidth(mLabelPressedSize);
			paint.setColor(nemoPressedColor);
			canvasDirUp.drawPath(pathDirUp, paint);

			bitmapDirUp = Bitmap.createScaledBitmap(bitmapDirUp, dirkeySizeInBitmap, dirkeySizeInBitmap, true);
			bitmapDirUp = processingBlur(bitmapDirUp);

			bitmapDirDown = Bitmap.createBitmap(bitmapDirOriginal);
			Canvas canvasDirDown = new Canvas(bitmapDirDown);
			Path pathDirDown = new Path();
			pathDirDown.addArc(ovalDir, 57, 66);

			paint.setStrokeWidth(mLabelPressedSize);
			paint.setColor(nemoPressedColor);
			canvasDirDown.drawPath(pathDirDown, paint);

			bitmapDirDown = Bitmap.createScaledBitmap(bitmapDirDown, dirkeySizeInBitmap, dirkeySizeInBitmap, true);
			bitmapDirDown = processingBlur(bitmapDirDown);

			bitmapDirLeft = Bitmap.createBitmap(bitmapDirOriginal);
			Canvas canvasDirLeft = new Canvas(bitmapDirLeft);
			Path pathDirLeft = new Path();
			pathDirLeft.addArc(ovalDir, 147, 66);

			paint.setStrokeWidth(mLabelPressedSize);
			paint.setColor(nemoPressedColor);
			canvasDirLeft.drawPath(pathDirLeft, paint);

			bitmapDirLeft = Bitmap.createScaledBitmap(bitmapDirLeft, dirkeySizeInBitmap, dirkeySizeInBitmap, true);
			bitmapDirLeft = processingBlur(bitmapDirLeft);

			bitmapDirRight = Bitmap.createBitmap(bitmapDirOriginal);
			Canvas canvasDirRight = new Canvas(bitmapDirRight);
			Path pathDirRight = new Path();
			pathDirRight.addArc(ovalDir, 327, 66);

			paint.setStrokeWidth(mLabelPressedSize);
			paint.setColor(nemoPressedColor);
			canvasDirRight.drawPath(pathDirRight, paint);

			bitmapDirRight = Bitmap.createScaledBitmap(bitmapDirRight, dirkeySizeInBitmap, dirkeySizeInBitmap, true);
			bitmapDirRight = processingBlur(bitmapDirRight);

			final int r = (firekeySize) / 2 + mBlurValue;
			bitmapFire = Bitmap.createBitmap(bitmapDirOriginal);
			Canvas canvasFire = new Canvas(bitmapFire);

			paint.setStyle(Paint.Style.FILL);
			paint.setColor(nemoPressedColor);
			canvasFire.drawCircle((dirkeySize) / 2, dirkeySize / 2, r, paint);

			bitmapFire = Bitmap.createScaledBitmap(bitmapFire, dirkeySizeInBitmap, dirkeySizeInBitmap, true);
			bitmapFire = processingBlur(bitmapFire);

		}

		// Soft-key bitmaps are built when there are side soft keys or a two-pad flipper.
		if (mSetLRSoftKey || mFlipperKeyMax > 1) {
			bitmapSoftkey = Bitmap.createBitmap(mSoftkeyWidth, mSoftkeyHeight, Bitmap.Config.ARGB_8888);
			Canvas canvasSoftLsk = new Canvas(bitmapSoftkey);

			paint.setStyle(Paint.Style.FILL);
			paint.setColor(visualKeyboardBodyColor);
			canvasSoftLsk.drawRect(0, 0, mSoftkeyWidth, mSoftkeyHeight, paint);

			Paint ttPaint = new Paint();
			// XOR clears pixels where the glyph and the solid key body overlap, so the letters
			// come out as cut-outs in the key.
			ttPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));

			bitmapLSoftkey = Bitmap.createBitmap(bitmapSoftkey);
			Canvas canvasSoftLsk1 = new Canvas(bitmapLSoftkey);
			RectF dst = new RectF(0, 0, mSoftkeyHeight, mSoftkeyHeight);
			canvasSoftLsk1.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.l_tahoma_48_bold_b),
					null, dst, ttPaint);

			bitmapRSoftkey = Bitmap.createBitmap(bitmapSoftkey);
			Canvas canvasSoftLsk2 = new Canvas(bitmapRSoftkey);
			RectF dst1 = new RectF(mSoftkeyWidth - mSoftkeyHeight, 0, mSoftkeyWidth, mSoftkeyHeight);
			canvasSoftLsk2.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.r_tahoma_48_bold_b),
					null, dst1, ttPaint);

			// The pressed soft key is the key grown by one blur radius on each side and centered
			// in the larger pressed bitmap; with 80 by 70 pressed and 70 by 40 grown it sits at
			// (5, 15).
			final int softkeyWidth2 = mSoftkeyWidth + (mBlurValue << 1);
			final int softkeyHeight2 = mSoftkeyHeight + (mBlurValue << 1);
			final int xPos = (mSoftkeyPressedWidth - softkeyWidth2) / 2;
			final int yPos = (mSoftkeyPressedHeight - softkeyHeight2) / 2;

			bitmapSoftkeyP = Bitmap
					.createBitmap(mSoftkeyPressedWidth, mSoftkeyPressedHeight, Bitmap.Config.ARGB_8888);
			Canvas canvasSoftLskP = new Canvas(bitmapSoftkeyP);

			paint.setStyle(Paint.Style.FILL);
			paint.setColor(nemoPressedColor);
			canvasSoftLskP.drawRect(xPos, yPos, xPos + softkeyWidth2, yPos + softkeyHeight2, paint);
			bitmapSoftkeyP = processingBlur(bitmapSoftkeyP);
		}

		if (mSetDirKey) {
			imageViewDir = new DirImageView(mRootActivity);
			imageViewDir.setImageBitmap(bitmapDir);
			setImageAlpha(imageViewDir, visualKeyboardAlpha);
		}

		// The center soft-key icon has two states, the resource image and a copy turned 180
		// degrees, chosen by which pad is shown first.
		if (mFlipperKeyMax > 1) {
			imageViewSoftCsk = (ImageView) mRootActivity.findViewById(R.id.keypadicon1);

			LayoutParams paramsTemp = (LayoutParams) imageViewSoftCsk.getLayoutParams();
			paramsTemp.width = Config.iconSize;
			paramsTemp.height = Config.iconSize;
			imageViewSoftCsk.setLayoutParams(paramsTemp);

			setImageAlpha(imageViewSoftCsk, visualKeyboardAlpha);

			mBmpCenterSoftkey1 = BitmapFactory.decodeResource(getResources(), R.drawable.keypadicon1);

			Matrix m = new Matrix();
			m.setRotate(180);
			mBmpCenterSoftkey2 = Bitmap.createBitmap(mBmpCenterSoftkey1, 0, 0, mBmpCenterSoftkey1.getWidth(),
					mBmpCenterSoftkey1.getHeight(), m, true);

			if (mFlipperOrignalKeyIndex == 0)
				imageViewSoftCsk.setImageBitmap(mBmpCenterSoftkey1);
			else
				imageViewSoftCsk.setImageBitmap(mBmpCenterSoftkey2);

		}

		if (mSetLRSoftKey) {
			imageViewSoftLsk = new ImageView(mRootActivity);
			imageViewSoftLsk.setImageBitmap(bitmapLSoftkey);
			setImageAlpha(imageViewSoftLsk, visualKeyboardAlpha);

			imageViewSoftRsk = new ImageView(mRootActivity);
			imageViewSoftRsk.setImageBitmap(bitmapRSoftkey);
			setImageAlpha(imageViewSoftRsk, visualKeyboardAlpha);
		}

		rlSoftkey = (RelativeLayout) mRootActivity.findViewById(R.id.visualsoftkeyview);

		LayoutParams paramsTemp = (LayoutParams) rlSoftkey.getLayoutParams();
		// The soft-key panel collapses to height 0 when it has nothing to hold.
		if (mSetLRSoftKey || mFlipperKeyMax > 1) {
			if (rlSoftkeyCurrentHeight > 0)
				paramsTemp.height = rlSoftkeyCurrentHeight;
			else
				paramsTemp.height = mSoftkeyPanelHeight;
		} else
			paramsTemp.height = 0;

		rlSoftkey.setLayoutParams(paramsTemp);

		if (mSetLRSoftKey) {
			rlLeft = (RelativeLayout) mRootActivity.findViewById(R.id.visualsoftkeyviewleft);
			rlLeft.setOnTouchListener(softkeyTouchListener);

			vLeft = (View) mRootActivity.findViewById(R.id.visualsoftkeyviewleft2);

			paramsTemp = (LayoutParams) vLeft.getLayoutParams();
			paramsTemp.width = mSoftkeyPressedWidth;
			// Both sides use the pressed width, so each backing view is a square of that size.
			paramsTemp.height = mSoftkeyPressedWidth;
			vLeft.setLayoutParams(paramsTemp);

			rlRight = (RelativeLayout) mRootActivity.findViewById(R.id.visualsoftkeyviewright);
			rlRight.setOnTouchListener(softkeyTouchListener);

			vRight = (View) mRootActivity.findViewById(R.id.visualsoftkeyviewright2);

			paramsTemp = (LayoutParams) vRight.getLayoutParams();
			paramsTemp.width = mSoftkeyPressedWidth;
			paramsTemp.height = mSoftkeyPressedWidth;
			vRight.setLayoutParams(paramsTemp);
		}

		rlViewFlipper2 = (RelativeLayout) mRootActivity.findViewById(R.id.viewFlipper2);

		// Without a flipper the change-key area is hidden; otherwise it feeds the gesture
		// detector, and with two pads the center soft key also gets the soft-key listener.
		if (mFlipperKeyMax < 1)
			rlViewFlipper2.setVisibility(View.GONE);
		else {
			rlViewFlipper2.setOnTouchListener(changekeyTouchListener);

			if (mFlipperKeyMax > 1) {
				rlCenter = (RelativeLayout) mRootActivity.findViewById(R.id.visualsoftkeyviewcenter);
				LayoutParams params = (LayoutParams) rlCenter.getLayoutParams();
				params.setMargins(0, Config.toolBarHeight, (int) Config.iconMargin, 0);
				rlCenter.setLayoutParams(params);

				rlCenter.setOnTouchListener(softkeyTouchListener);
			}
		}

		RelativeLayout rlDir = (RelativeLayout) mRootActivity.findViewById(R.id.visualdirkeyview);

		android.widget.FrameLayout.LayoutParams flParamsTemp = (android.widget.FrameLayout.LayoutParams) rlDir
				.getLayoutParams();

		flParamsTemp.height = dirkeySizeInBitmap;
		rlDir.setLayoutParams(flParamsTemp);

		// The direction pad is a 3 by 3 table of quarter, half and quarter cells; only the four
		// edge-middle cells and the center get the listener, so corner cells ignore touches. Each
		// region rectangle is recorded in the same coordinates: for a 258-pixel pad w is 64 and s
		// is 129, so up is (64, 0, 193, 64) and fire is (64, 64, 193, 193).
		if (mSetDirKey) {
			dirTable = (TableLayout) mRootActivity.findViewById(R.id.visualdirkeyview2);

			final int w = dirkeySizeInBitmap / 4;
			final int s = dirkeySizeInBitmap / 2;

			TableRow row = (TableRow) dirTable.getChildAt(0);
			TextView cell = (TextView) row.getChildAt(0);
			cell.setWidth(w);
			cell.setHeight(w);

			cell = (TextView) row.getChildAt(1);
			cell.setWidth(s);
			cell.setHeight(w);

			int x1 = 0;
			int y1 = 0;

			mDirRectUp = new Rect(x1 + w, y1, x1 + w + s, y1 + w);
			y1 += w;

			cell.setOnTouchListener(dirkeyTouchListener);

			cell = (TextView) row.getChildAt(2);
			cell.setWidth(w);
			cell.setHeight(w);

			row = (TableRow) dirTable.getChildAt(1);
			cell = (TextView) row.getChildAt(0);
			cell.setWidth(w);
			cell.setHeight(s);

			mDirRectLeft = new Rect(x1, y1, x1 + w, y1 + s);
			x1 += w;

			cell.setOnTouchListener(dirkeyTouchListener);

			cell = (TextView) row.getChildAt(1);
			cell.setWidth(s);
			cell.setHeight(s);

			mDirRectFire = new Rect(x1, y1, x1 + s, y1 + s);
			x1 += s;

			cell.setOnTouchListener(dirkeyTouchListener);

			cell = (TextView) row.getChildAt(2);
			cell.setWidth(w);
			cell.setHeight(s);

			mDirRectRight = new Rect(x1, y1, x1 + w, y1 + s);
			y1 += s;

			cell.setOnTouchListener(dirkeyTouchListener);

			row = (TableRow) dirTable.getChildAt(2);

			cell = (TextView) row.getChildAt(0);
			cell.setWidth(w);
			cell.setHeight(w);

			cell = (TextView) row.getChildAt(1);
			cell.setWidth(s);
			cell.setHeight(w);

			mDirRectDown = new Rect(w, y1, w + s, y1 + w);

			cell.setOnTouchListener(dirkeyTouchListener);

			cell = (TextView) row.getChildAt(2);
			cell.setWidth(w);
			cell.setHeight(w);

			// The pad image is added at the scaled size so its pixels line up one to one with the
			// region rectangles and the scaled pressed bitmaps.
			RelativeLayout.LayoutParams rlParamsTemp = new RelativeLayout.LayoutParams(dirkeySizeInBitmap,
					dirkeySizeInBitmap);
			rlParamsTemp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
			rlParamsTemp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			rlDir.addView(imageViewDir, rlParamsTemp);
		}

		final int fh = dirkeySize - (pxSpace << 1);
		final int fw = dirkeySize - (pxSpace << 1);

		RelativeLayout rlNum = (RelativeLayout) mRootActivity.findViewById(R.id.visualnumkeyview2);

		android.widget.FrameLayout.LayoutParams flParamsTemp1 = (android.widget.FrameLayout.LayoutParams) rlNum
				.getLayoutParams();

		flParamsTemp1.height = fh;
		rlNum.setLayoutParams(flParamsTemp1);

		if (mSetNumKey) {
			rlNumBorder = (RelativeLayout) mRootActivity.findViewById(R.id.visualnumkeyview3);

			RelativeLayout.LayoutParams rlParamsTemp = (RelativeLayout.LayoutParams) rlNumBorder.getLayoutParams();
			rlParamsTemp.width = fw;
			rlNumBorder.setLayoutParams(rlParamsTemp);

			rlNumBorder.getBackground().setAlpha(visualKeyboardAlpha);

			tlNum = (TableLayout) mRootActivity.findViewById(R.id.visualnumkeyview);

			RelativeLayout.LayoutParams rlParamsTemp1 = (RelativeLayout.LayoutParams) tlNum.getLayoutParams();
			rlParamsTemp1.width = fw;
			rlParamsTemp1.height = fh;

			tlNum.setLayoutParams(rlParamsTemp1);

			TableRow row;
			TextView cell;

			int TABLE_ROWS = tlNum.getChildCount();

			// Each row is a third of the pad height, so the rows fill it exactly when the table
			// has three rows.
			final int numCellHeight = fh / 3;

			for (int i = 0; i < TABLE_ROWS; i++) {
				row = (TableRow) tlNum.getChildAt(i);

				final int TABLE_COLUMNS = row.getChildCount();
				for (int j = 0; j < TABLE_COLUMNS; j++) {
					cell = (TextView) row.getChildAt(j);
					cell.setHeight(numCellHeight);
					cell.setOnTouchListener(numkeyTouchListener);
				}
			}

			tlNum.getBackground().setAlpha(visualKeyboardAlpha);
		}

		if (mSetLRSoftKey) {
			LayoutParams rlParamsTemp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlParamsTemp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			rlLeft.addView(imageViewSoftLsk, rlParamsTemp);

			LayoutParams rlParamsTemp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlParamsTemp1.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			rlRight.addView(imageViewSoftRsk, rlParamsTemp1);
		}

		if (mFlipperKeyMax > 0)
			viewFlipper.setDisplayedChild(mFlipperKeyIndex);

		// Applies the shared alpha once more across every panel that was built.
		setKeypadAlpha();

	}

	private static final int DELAY_BEFORE_PREVIEW = 0;

	/**
	 * Switches the active layout: stops any repeat, releases held keys, rebuilds mKeys in the Keyboard's key order
	 * (which is what listener key ids index into) and sets mAbortKey so the rest of the current
	 * gesture is ignored until the next DOWN.
	 */
	public void setKeyboard(Keyboard keyboard) {

		removeMessages();
		releaseHeldKeys(SystemClock.uptimeMillis());
		mKeyboard = keyboard;
		final List<Keyboard.Key> keys = mKeyboard.getKeys();
		mKeys = keys.toArray(new Keyboard.Key[keys.size()]);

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
	 * Sends a key-down to the activity for the key's first code, with the key's current repeat
	 * count, then stores the count plus one so the next repeat reports a higher value. Codes -2
	 * and -4, and codes outside the handled set, send nothing here. The key must already be in
	 * mRepeatingKeys, or reading its count fails.
	 */
	public void onPress2(int keyIndex, long eventTime) {

		// repeatCount and primaryCode are instance fields shared with onRelease2 and overwritten
		// on every call.
		repeatCount = mRepeatingKeys.get(keyIndex).intValue();

		Logger.setDebugLog(TAG, "onPress keyIndex=" + keyIndex);

		primaryCode = 0;
		if (keyIndex != NOT_A_KEY) {
			final Keyboard.Key key = mKeys[keyIndex];
			primaryCode = key.codes[0];
		}

		if (primaryCode == -2 || primaryCode == -4) {
			// keyboard switch and close act on release only
		} else if (primaryCode >= 7 && primaryCode <= 16) {

			mRootActivity.onKeyDown(primaryCode, new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, primaryCode,
					repeatCount));
			mRepeatingKeys.put(keyIndex, ++repeatCount);
		} else if (primaryCode == 17) {
			mRootActivity
					.onKeyDown(17, new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, 17, repeatCount));
			mRepeatingKeys.put(keyIndex, ++repeatCount);
		} else if (primaryCode == 18) {
			mRootActivity
					.onKeyDown(18, new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, 18, repeatCount));
			mRepeatingKeys.put(keyIndex, ++repeatCount);
		} else if (primaryCode == 19) {
			mRootActivity
					.onKeyDown(19, new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, 19, repeatCount));
			mRepeatingKeys.put(keyIndex, ++repeatCount);
		} else if (primaryCode == 20) {
			mRootActivity
					.onKeyDown(20, new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, 20, repeatCount));
			mRepeatingKeys.put(keyIndex, ++repeatCount);
		} else if (primaryCode == 21) {
			mRootActivity
					.onKeyDown(21, new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, 21, repeatCount));
			mRepeatingKeys.put(keyIndex, ++repeatCount);
		} else if (primaryCode == 22) {
			mRootActivity
					.onKeyDown(22, new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, 22, repeatCount));
			mRepeatingKeys.put(keyIndex, ++repeatCount);
		} else if (primaryCode == 23) {
			mRootActivity
					.onKeyDown(23, new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, 23, repeatCount));
			mRepeatingKeys.put(keyIndex, ++repeatCount);
		}

		else if (primaryCode == 1) {
			mRootActivity
					.onKeyDown(1, new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, 1, repeatCount));
			++repeatCount;
			mRepeatingKeys.put(keyIndex, repeatCount);
		} else if (primaryCode == 2) {
			mRootActivity
					.onKeyDown(2, new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, 2, repeatCount));
			++repeatCount;
			mRepeatingKeys.put(keyIndex, repeatCount);
		}
	}

	int repeatCount = 0;
	int primaryCode = 0;

	/**
	 * Sends the matching key-up with repeat count 0, or acts on the two release-only codes: -2
	 * toggles between the two layouts and -4 asks the activity to close the keyboard. Every caller
	 * removes the key's entry right after this returns, so the counts written back below are
	 * discarded.
	 */
	public void onRelease2(int keyIndex, long eventTime) {
		repeatCount = 0;

		Logger.setDebugLog(TAG, "onRelease keyIndex=" + keyIndex);

		primaryCode = 0;
		if (keyIndex != NOT_A_KEY) {
			final Keyboard.Key key = mKeys[keyIndex];
			primaryCode = key.codes[0];
		}

		// setKeyboard releases the other held keys and sets mAbortKey, so any further moves and
		// releases in this gesture are ignored.
		if (primaryCode == -2) {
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
		} else if (primaryCode == -4) {
			mRootActivity.closeKeyboard();
		} else if (primaryCode >= 7 && primaryCode <= 16) {
			mRootActivity
					.onKeyUp(primaryCode, new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, primaryCode,
							repeatCount));
			mRepeatingKeys.put(keyIndex, repeatCount);
		} else if (primaryCode == 17) {
			mRootActivity.onKeyUp(17, new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, 17, repeatCount));
			mRepeatingKeys.put(keyIndex, ++repeatCount);
		} else if (primaryCode == 18) {
			mRootActivity.onKeyUp(18, new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, 18, repeatCount));
			mRepeatingKeys.put(keyIndex, ++repeatCount);
		} else if (primaryCode == 19) {
			mRootActivity.onKeyUp(19, new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, 19, repeatCount));
			mRepeatingKeys.put(keyIndex, repeatCount);
		} else if (primaryCode == 20) {
			mRootActivity.onKeyUp(20, new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, 20, repeatCount));
			mRepeatingKeys.put(keyIndex, repeatCount);
		} else if (primaryCode == 21) {
			mRootActivity.onKeyUp(21, new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, 21, repeatCount));
			mRepeatingKeys.put(keyIndex, repeatCount);
		} else if (primaryCode == 22) {
			mRootActivity.onKeyUp(22, new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, 22, repeatCount));
			mRepeatingKeys.put(keyIndex, repeatCount);
		} else if (primaryCode == 23) {
			mRootActivity.onKeyUp(23, new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, 23, repeatCount));
			mRepeatingKeys.put(keyIndex, repeatCount);
		}

		else if (primaryCode == 1) {
			mRootActivity
					.onKeyUp(1, new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, 1, repeatCount));

			mRepeatingKeys.put(keyIndex, repeatCount);
		} else if (primaryCode == 2) {
			mRootActivity
					.onKeyUp(2, new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, 2, repeatCount));

			mRepeatingKeys.put(keyIndex, repeatCount);
		}
	}

	private boolean mKeyboardChanged;

	private boolean mDrawPending;

	private Keyboard mDpadKeyboard = null;

	private Keyboard mNumberKeyboard = null;

	static ViewFlipper viewFlipper = null;
	static SoftkeyTouchListener softkeyTouchListener = null;
	static DirkeyTouchListener dirkeyTouchListener = null;
	static NumkeyTouchListener numkeyTouchListener = null;
	static ChangekeyTouchListener changekeyTouchListener = null;

	public static RelativeLayout rlCenter;
	static RelativeLayout rlViewFlipper2;
	static RelativeLayout rlSoftkey;
	static RelativeLayout rlLeft;
	static RelativeLayout rlRight;
	static TableLayout dirTable;
	static TableLayout tlNum;
	static RelativeLayout rlNumBorder;

	static ImageView imageViewSoftCsk;
	static Bitmap mBmpCenterSoftkey1;
	static Bitmap mBmpCenterSoftkey2;
	static ImageView imageViewSoftLsk;
	static ImageView imageViewSoftRsk;
	static View vLeft;
	static View vRight;
	static ImageView imageViewDir;
	static Bitmap bitmapSoftkey;
	static Bitmap bitmapLSoftkey;
	static Bitmap bitmapRSoftkey;
	static Bitmap bitmapSoftkeyP;
	static Bitmap bitmapDirUp;
	static Bitmap bitmapDirDown;

	private ToolbarAnimListener mToolbarAnimListener = null;

	/**
	 * Moves the flipper one pad forward or back and swaps layout, slide animation and center-icon
	 * rotation to match. At an end a gesture is undone and ignored, while a center-key tap
	 * reverses direction: with two pads, index 1 moving forward reaches 2 and lands on 0, and
	 * index 0 moving back reaches -1 and lands on 1, so each tap alternates the pads.
	 */
	private void changeKeyboard(boolean bLeftToRight, boolean byGesture) {
		bChangeKeyboardFromLeftToRight = bLeftToRight;
		if (bChangeKeyboardFromLeftToRight) {
			mFlipperKeyIndex++;

			if (mFlipperKeyIndex >= mFlipperKeyMax) {
				if (byGesture) {
					mFlipperKeyIndex--;
					return;
				}

				bChangeKeyboardFromLeftToRight = false;

				mFlipperKeyIndex -= 2;
			}
		} else {
			mFlipperKeyIndex--;

			if (mFlipperKeyIndex < 0) {
				if (byGesture) {
					mFlipperKeyIndex++;
					return;
				}

				bChangeKeyboardFromLeftToRight = true;

				mFlipperKeyIndex = 1;
			}

		}

		// Index 0 always means the direction pad and any other index the number pad.
		if (mFlipperKeyIndex == 0) {
			setKeyboard(mDpadKeyboard);
			mKeyboardType = KEYBOARD_TYPE_DPAD;
		} else {
			setKeyboard(mNumberKeyboard);
			mKeyboardType = KEYBOARD_TYPE_NUMBER;
		}

		if (bChangeKeyboardFromLeftToRight) {
			viewFlipper.setInAnimation(mRootActivity, R.anim.in_rightleft);
			viewFlipper.setOutAnimation(mRootActivity, R.anim.out_rightleft);
		} else {
			viewFlipper.setInAnimation(mRootActivity, R.anim.in_leftright);
			viewFlipper.setOutAnimation(mRootActivity, R.anim.out_leftright);
		}
		viewFlipper.setDisplayedChild(mFlipperKeyIndex);

		RotateAnimation am;
		// Returning to the starting pad turns the icon back from mRotateAngle to 0; leaving it
		// turns from 0 to mRotateAngle. Fill-after keeps the final angle showing between taps.
		if (mFlipperKeyIndex == mFlipperOrignalKeyIndex)
			am = new RotateAnimation(mRotateAngle, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		else
			am = new RotateAnimation(0, mRotateAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		am.setDuration(400);
		am.setFillAfter(true);
		imageViewSoftCsk.startAnimation(am);

	}

	/**
	 * ImageView.setImageAlpha exists from API 16, so older platforms use setAlpha, which takes the
	 * same 0 to 255 range.
	 */
	private static void setImageAlpha(ImageView iv, int alpha) {
		if (android.os.Build.VERSION.SDK_INT > 15)
			iv.setImageAlpha(alpha);
		else
			iv.setAlpha(alpha);
	}

	/**
	 * Reapplies the shared alpha to every panel; each flag guards views that exist only when that
	 * panel was built.
	 */
	private static void setKeypadAlpha() {

		if (mSetNumKey) {
			tlNum.getBackground().setAlpha(visualKeyboardAlpha);
			rlNumBorder.getBackground().setAlpha(visualKeyboardAlpha);
		}

		if (mSetDirKey) {
			setImageAlpha(imageViewDir, visualKeyboardAlpha);
			dirTable.getBackground().setAlpha(visualKeyboardAlpha);
		}

		if (mSetLRSoftKey) {
			setImageAlpha(imageViewSoftLsk, visualKeyboardAlpha);
			vLeft.getBackground().setAlpha(visualKeyboardAlpha);

			setImageAlpha(imageViewSoftRsk, visualKeyboardAlpha);
			vRight.getBackground().setAlpha(visualKeyboardAlpha);

		}

		if (mFlipperKeyMax > 1) {
			setImageAlpha(imageViewSoftCsk, visualKeyboardAlpha);
			imageViewSoftCsk.getBackground().setAlpha(visualKeyboardAlpha);
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	/**
	 * A mostly horizontal fling switches pads when two exist, a leftward fling moving forward. A
	 * mostly vertical fling fades or strengthens the panels by 30 per fling, clamped to 0 to 255:
	 * from 126, downward flings give 96, 66, 36, 6, then 0.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		float absVelocityX = Math.abs(velocityX);
		float absVelocityY = Math.abs(velocityY);

		if (absVelocityX > absVelocityY) {
			if (mFlipperKeyMax > 1)
				changeKeyboard(velocityX < 0, true);
		} else {
			if (velocityY > 0) {
				visualKeyboardAlpha -= 30;

				if (visualKeyboardAlpha < 0)
					visualKeyboardAlpha = 0;
			} else {
				visualKeyboardAlpha += 30;

				if (visualKeyboardAlpha > 255)
					visualKeyboardAlpha = 255;
			}

			setKeypadAlpha();
		}

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;

	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * A single tap on the flipper area slides the toolbar in or out.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		doMoveToolbar();

		return true;
	}

	/**
	 * Toolbar state 0 slides the toolbar in from -toolBarHeight over 200 ms toward state 2; state
	 * 2 slides it up out of sight over 600 ms toward state 0. State 1 marks a slide in progress,
	 * so taps during an animation are ignored until the listener stores the target state.
	 */
	public void doMoveToolbar() {
		int y1 = 0;
		int y2 = 0;
		int duration = 0;

		if (mRootActivity.mToolBarState == 0) {
			mToolbarAnimListener.mGoalState = 2;
			y1 = -Config.toolBarHeight;
			duration = 200;
		} else if (mRootActivity.mToolBarState == 2) {
			mToolbarAnimListener.mGoalState = 0;
			y2 = -Config.toolBarHeight;
			duration = 600;
		}

		if (mRootActivity.mToolBarState != 1) {
			mRootActivity.mToolBarState = 1;

			TranslateAnimation am = new TranslateAnimation(0, 0, y1, y2);
			am.setDuration(duration);
			am.setFillAfter(true);
			am.setAnimationListener(mToolbarAnimListener);

			am.setInterpolator(new AnticipateOvershootInterpolator());

			BaseMIDPActivity.llToolBar1.startAnimation(am);

		}
	}

	/**
	 * Values of mDirection set by the direction-pad listener and read by DirImageView to choose
	 * which highlight to draw.
	 */
	private static final int DIRECTION_FIRE = 0;

	private static final int DIRECTION_NW = 1;

	private static final int DIRECTION_SW = 2;

	private static final int DIRECTION_W = 3;

	private static final int DIRECTION_E = 4;

	private GestureDetector gestureScanner;

	/**
	 * Passes every touch on the change-key area to the gesture detector and consumes it.
	 */
	class ChangekeyTouchListener implements View.OnTouchListener {

		public boolean onTouch(View v, MotionEvent event) {
			gestureScanner.onTouchEvent(event);
			return true;
		}
	}

	/**
	 * Maps each number-pad cell to its key index in mKeys, with any other id going to 11, shows a
	 * pressed background while the finger is down, then forwards the event with x set to -2 and y
	 * to that index.
	 */
	class NumkeyTouchListener implements View.OnTouchListener {

		public boolean onTouch(View v, MotionEvent event) {

			int keyId = 0;

			switch (v.getId()) {
			case R.id.num1:
				keyId = 0;
				break;

			case R.id.num2:
				keyId = 1;
				break;

			case R.id.num3:
				keyId = 2;
				break;

			case R.id.numru:
				keyId = 9;
				break;

			case R.id.num4:
				keyId = 3;
				break;

			case R.id.num5:
				keyId = 4;
				break;

			case R.id.num6:
				keyId = 5;
				break;

			case R.id.num0:
				keyId = 10;
				break;

			case R.id.num7:
				keyId = 6;
				break;

			case R.id.num8:
				keyId = 7;
				break;

			case R.id.num9:
				keyId = 8;
				break;

			default:
				keyId = 11;
				break;
			}

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((TextView) v).setBackgroundResource(R.layout.style3);
				v.invalidate();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				((TextView) v).setBackgroundColor(0x00000000);
				v.invalidate();
			}

			event.setLocation(-2, keyId);
			onTouchEvent2(event);

			return true;
		}
	}

	/**
	 * Maps each direction cell to a key index, with the center and any other cell giving 3,
	 * records the pressed part for DirImageView and redraws the pad. On release it clears the part
	 * and resets the image, which redraws it without the highlight, then forwards the event as a
	 * -2 marked key event.
	 */
	class DirkeyTouchListener implements View.OnTouchListener {

		public boolean onTouch(View v, MotionEvent event) {

			boolean bActionDown = (event.getAction() == MotionEvent.ACTION_DOWN) ? true : false;
			int keyId;

			switch (v.getId()) {
			case R.id.dirup:
				keyId = 1;
				if (bActionDown)
					mDirection = DIRECTION_NW;
				break;

			case R.id.dirleft:
				keyId = 6;
				if (bActionDown)
					mDirection = DIRECTION_W;
				break;

			case R.id.dirright:
				keyId = 8;
				if (bActionDown)
					mDirection = DIRECTION_E;
				break;

			case R.id.dirdown:
				keyId = 15;
				if (bActionDown)
					mDirection = DIRECTION_SW;
				break;

			default:
				keyId = 3;
				if (bActionDown)
					mDirection = DIRECTION_FIRE;
				break;
			}

			if (bActionDown)
				imageViewDir.invalidate();

			if (event.getAction() == MotionEvent.ACTION_UP) {

				mDirection = -1;
				imageViewDir.setImageBitmap(bitmapDir);

			}

			event.setLocation(-2, keyId);
			onTouchEvent2(event);

			return true;
		}
	}

	/**
	 * Left and right soft keys send key 12 or 13 on the number pad and 9 or 10 on the direction
	 * pad, showing the glowing pressed bitmap at full opacity while down. The center key is not
	 * sent as a key: releasing it switches pads.
	 */
	class SoftkeyTouchListener implements View.OnTouchListener {

		public boolean onTouch(View v, MotionEvent event) {

			final int action = event.getAction();
			boolean bProcessedTouch = false;

			if (v == rlLeft) {
				bProcessedTouch = true;
				if (mFlipperKeyIndex == 1)
					event.setLocation(-2, 12);
				else
					event.setLocation(-2, 9);
				if (action == MotionEvent.ACTION_DOWN) {
					setImageAlpha(imageViewSoftLsk, 255);
					imageViewSoftLsk.setImageBitmap(bitmapSoftkeyP);
				} else if (action == MotionEvent.ACTION_UP) {
					setImageAlpha(imageViewSoftLsk, visualKeyboardAlpha);
					imageViewSoftLsk.setImageBitmap(bitmapLSoftkey);
				}
			} else if (v == rlRight) {
				bProcessedTouch = true;
				if (mFlipperKeyIndex == 1)
					event.setLocation(-2, 13);
				else
					event.setLocation(-2, 10);

				if (action == MotionEvent.ACTION_DOWN) {
					setImageAlpha(imageViewSoftRsk, 255);
					imageViewSoftRsk.setImageBitmap(bitmapSoftkeyP);
				} else if (action == MotionEvent.ACTION_UP) {
					setImageAlpha(imageViewSoftRsk, visualKeyboardAlpha);
					imageViewSoftRsk.setImageBitmap(bitmapRSoftkey);
				}
			} else {
				if (action == MotionEvent.ACTION_DOWN) {
					setImageAlpha(imageViewSoftCsk, 255);
				} else if (action == MotionEvent.ACTION_UP) {
					setImageAlpha(imageViewSoftCsk, visualKeyboardAlpha);
					changeKeyboard(bChangeKeyboardFromLeftToRight, false);
				}

				return true;
			}

			if (bProcessedTouch) {
				onTouchEvent2(event);
			}

			return true;
		}
	}

	/**
	 * Returns a bitmap of the same size holding src with an outer glow in the pressed color around
	 * its opaque pixels. The alpha mask with the blur is drawn shifted by -mBlurValue on both axes
	 * so the grown glow surrounds the shape; glow past the bitmap edge is cut off.
	 */
	private Bitmap processingBlur(Bitmap src) {
		final int w = src.getWidth();
		final int h = src.getHeight();
		Paint paint = new Paint();
		Bitmap bitmapDes = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvasTemp = new Canvas(bitmapDes);
		canvasTemp.drawBitmap(src, 0, 0, paint);
		BlurMaskFilter blurFilter = new BlurMaskFilter(mBlurValue, BlurMaskFilter.Blur.OUTER);
		Paint shadowPaint = new Paint();
		shadowPaint.setMaskFilter(blurFilter);
		Bitmap shadowBitmap = src.extractAlpha(shadowPaint, null);
		paint.setColor(nemoPressedColor);
		canvasTemp.drawBitmap(shadowBitmap, -mBlurValue, -mBlurValue, paint);
		return bitmapDes;
	}

	/**
	 * Draws the base pad, then copies the pressed region of the chosen highlight bitmap onto the
	 * same pixels, so only the touched part of the pad glows; -1 draws no highlight.
	 */
	class DirImageView extends ImageView {
		public DirImageView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			switch (mDirection) {
			case DIRECTION_FIRE:
				canvas.drawBitmap(bitmapFire, mDirRectFire, mDirRectFire, null);
				break;
			case DIRECTION_NW:
				canvas.drawBitmap(bitmapDirUp, mDirRectUp, mDirRectUp, null);
				break;
			case DIRECTION_SW:
				canvas.drawBitmap(bitmapDirDown, mDirRectDown, mDirRectDown, null);
				break;
			case DIRECTION_W:
				canvas.drawBitmap(bitmapDirLeft, mDirRectLeft, mDirRectLeft, null);
				break;
			case DIRECTION_E:
				canvas.drawBitmap(bitmapDirRight, mDirRectRight, mDirRectRight, null);
				break;
			}
		}
	}
}

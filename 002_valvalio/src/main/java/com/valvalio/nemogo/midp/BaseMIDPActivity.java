/*
 * Runs one instance of an embedded virtual machine that executes a packaged MIDlet inside an
 * Android activity, turning touches, keys and lifecycle callbacks into numeric events posted to an
 * IFramework object. A static array of VM_AGENT_SIZE VMService slots, indexed by activity ID minus
 * one, keeps each instance's framework, players and SMS engine beyond the life of the activity,
 * and a static map keeps its soft-key command buttons. onCreate branches on the launching bundle:
 * "startup" builds or reuses the slot and lays out the framework view, soft keys and toolbar,
 * while "resume" and "finish" only forward an alarm push or a finish event and then end the
 * activity. A toolbar, a recommendation web page, a help manual and an update check and download
 * flow run through managed dialogs, a background thread and an AsyncTask, all reporting back
 * through a Handler on the UI thread.
 */
package com.valvalio.nemogo.midp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.valvalio.ad.AdHolder;
import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.customize.ad.AdGenerator;
import com.valvalio.nemogo.CommonUtility;
import com.valvalio.nemogo.NemoBaseActivity;
import com.valvalio.nemogo.framework.IFramework;
import com.valvalio.nemogo.jam.JAM;
import com.valvalio.nemogo.jsr120.SmsEngine;
import com.valvalio.nemogo.jsr135.J2METone;
import com.valvalio.nemogo.jsr135.JAMAudioPlayer;
import com.valvalio.nemogo.jsr135.JAMCameraPlayer;
import com.valvalio.nemogo.jsr135.JAMMicphonePlayer;
import com.valvalio.nemogo.jsr135.JAMVideoPlayer;
import com.valvalio.nemogo.utility.Config;
import com.valvalio.nemogo.utility.Logger;
import com.valvalio.nemogo.utility.NullTouchListener;
import com.valvalio.nemogo.utility.WebViewHolder;
import com.valvalio.nemogo.view.CameraView;
import com.valvalio.nemogo.view.CommandButton;
import com.valvalio.nemogo.view.FrameworkView;
import com.valvalio.nemogo.view.MenuList;
import com.valvalio.nemogo.view.RecommandWebViewClient;
import com.valvalio.nemogo.view.TextEditor;
import com.valvalio.nemogo.view.VirtualKeyboardManualView;
import com.valvalio.nemogo.view.VirtualKeyboardView;
import com.valvalio.update.NemoConstant;
import com.valvalio.update.Updater;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class BaseMIDPActivity extends NemoBaseActivity implements AdHolder, WebViewHolder {
	/**
	 * IDs for the managed dialogs that onCreateDialog builds; showDialog and removeDialog use the
	 * same values, so each ID must stay unique.
	 */
	private final static int DIALOG_ID_WAIT = 0;
	private final static int DIALOG_ID_ABOUT = 1;
	private final static int DIALOG_ID_SDCARD_NOT_EXISTED = 2;
    private final static int DIALOG_ID_UPDATE_INSTALL = 3;
    private final static int DIALOG_ID_UPDATE = 4;
    private final static int DIALOG_ID_CHECK_UPDATE = 5;

    /**
     * Message.what codes that the update thread and the download task send to mHandler, so that
     * every dialog change happens on the UI thread and not on the worker.
     */
    private final static int HANDLE_UPDATE_RECENTLY_PLAYED = 0;
    private static final int HANDLE_UPDATE_DIALOG = 1;
    private static final int HANDLE_UPDATE_DOWNLOAD_START = 2;
    private static final int HANDLE_UPDATE_DOWNLOAD_PROGRESS = 3;
    private static final int HANDLE_UPDATE_DOWNLOAD_FINISH_SUCCESS = 4;
    private static final int HANDLE_UPDATE_DOWNLOAD_FINISH_FAIL = 5;
    private static final int HANDLE_CHECK_UPDATE_DIALOG = 6;
    private static final int HANDLE_REMOVE_CHECK_UPDATE_DIALOG = 7;

	/**
	 * Count of VM slots; activity IDs run from 1 to this value and index mVmService at ID minus
	 * one, so ID 5 uses slot 4 while ID 0 or 6 falls outside the array.
	 */
	public static final int VM_AGENT_SIZE = 5;
	
	// midlet tool bar begin
	private final static int SELECT_PAGE_PHOTO = 0;
	private final static int SELECT_PAGE_MUSIC = 1;
	private final static int SELECT_PAGE_VIDEO = 2;
	private final static int SELECT_PAGE_MORE = 3;
	/**
	 * The toolbar views are static, so each onCreate that reaches the toolbar setup reassigns them
	 * to the views of the newest activity layout.
	 */
	public static RelativeLayout llToolBar1;
	private static RelativeLayout rlToolBarBG;
	private static int llToolBar1LeftMargin;
	private static RelativeLayout rlRecom0;
	private static RelativeLayout rlRecom;
	private static RelativeLayout rlHelp0;
	private static RelativeLayout rlHelp;
	private static ProgressBar mProgressBar01; 
	private static ProgressBar mProgressBar02;
    /**
     * One slot per VM instance. A slot outlives the activity, so a recreated activity with the
     * same ID finds its running framework and players here; constructJAM creates the array and
     * destoryJAM discards it.
     */
    private static VMService[] mVmService;
    /**
     * Set at the start of onCreate; the soft-key click listeners send their synthetic key events
     * through getActivity, so they reach the most recently created activity.
     */
    private static BaseMIDPActivity sMidpActivity = null;
    private CommandButton[] mCommandButtons;
    private CommandButton[] mMenuButtons;
    /**
     * Keyed by activity ID; onSaveInstanceState stores the current command buttons here and the
     * startup path of onCreate reads them back to rebuild the soft-key bar.
     */
    private static HashMap<Integer, CommandButton[]> sCommandButtonMap = null;
    
    /**
     * Synchronized on the class; returns null until the first onCreate has run.
     */
    public static synchronized BaseMIDPActivity getActivity() {
        return sMidpActivity;
    }

    /**
     * Update state is static and shared by the check thread, the download task, the dialogs and
     * the handler; since it outlives the activity, createUpdateInstallDialog checks the dialog's
     * owner before reusing it.
     */
    private static Bundle mUpdateBundle = null;
    private static AlertDialog mUpdateDialog = null;
    private static ProgressDialog mUpdateInstallDialog = null;
    private static String mUpdateUrl = null;
    private static File mUpdateFile = null;
    private static UpdateTask mUpdateTask = null;
    private static CheckUpdateThread mCheckUpdateThread = null;
    private static WebView midletWebView = null;
    private static RecommandWebViewClient mRecommandWebViewClient = null;
    private static ToolBarTouchListener toolBarTouchListener = null;
    private static NullTouchListener nullTouchListener = null;
    /**
     * Overlay flags: onKeyDown reads them so that BACK closes an open help or recommendation page
     * instead of asking to quit.
     */
    private static boolean mShowMidletToolBar = false;
    private static boolean mShowRecommandPage = false;
    private static boolean mShowHelpPage = false;
    private static RelativeLayout mManualLayout = null;
    // midlet tool bar end
    
    public static boolean mShowVKManual = true;//default must show vk manual.
    /**
     * Created with the activity object, so it is bound to the looper of the thread that builds the
     * activity, which is where handleMessage then runs.
     */
    private ActivityHandler mHandler = new ActivityHandler();
    
    /**
     * Loaded from preferences in onCreate; -1 stays in place when no ratio has been stored.
     */
    public static float UserScaleRatio = -1f;
    /**
     * -1 means the preference has not been read in this process; onCreate reads it once and turns
     * a missing value into 0.
     */
    public static int mHasShownManual = -1;
    
    /**
     * Set when the user confirms exit or taps the exit icon; onKeyDown ignores all keys while it
     * is set, and the startup path of onCreate clears it.
     */
    static boolean Isterminating = false;
    
    /**
     * Set just before the share chooser starts; while it is true onSaveInstanceState skips its
     * teardown, and onActivityResult for SHARED_FUN clears it.
     */
    public static boolean isClickShared = false;
    
	/**
	 * Tag for log output, supplied by init.
	 */
	private String containerName;// resource
	private Resources mResources = null;// resource

	EasyTracker tracker = null;
	Tracker tk = null;

	private TextEditor v_me = null;
	
    /**
     * Per-VM objects that outlive the activity. reset only drops references without closing
     * anything; destoryOneJAM is the path that closes the tone player.
     */
    private static class VMService {
        public boolean EmulatorUse;
        public SmsEngine SmsEngine;
        public J2METone TonePlayer;
        public JAMAudioPlayer MediaPlay;
        public JAMVideoPlayer videoMediaPlay; /* video player */
        public JAMCameraPlayer cameraMediaPlay; /* camera player */
        public JAMMicphonePlayer micphonePlay; /* microphone player */
        public IFramework CoreService;
        
        public boolean[] multipartFlags;

        public int stateCode;
        
        public void reset() {
            CoreService = null;
            SmsEngine = null;
            MediaPlay = null;
            TonePlayer = null;
            EmulatorUse = false;
            videoMediaPlay = null;
            cameraMediaPlay = null;
            micphonePlay = null;
        }
    }
    
    public RelativeLayout getRootLayout() {
        return mainLayout;
    }
    
    public CameraView getCameraView() {
        return mCameraView;
    }

    public SurfaceView getVideoView() {
        return mVideoView;
    }

    /**
     * The player getters read the slot for mActivityID, so they need the slot filled by the
     * startup path of onCreate.
     */
    public JAMVideoPlayer getVideoPlay() {
        return mVmService[mActivityID - 1].videoMediaPlay;
    }
    
    public JAMCameraPlayer getCameraPlay() {
        return mVmService[mActivityID - 1].cameraMediaPlay;
    }
    
    public JAMMicphonePlayer getMicphonePlay() {
        return mVmService[mActivityID - 1].micphonePlay;
    }

    public MenuList getMenuList() {
        return mMenuListView;
    }
    
	private Bundle pushBundle;
	public IFramework mCoreService;
	private int mActivityID = 0;
	private RelativeLayout mainLayout;
	private FrameworkView mFrameworkView;// view
	private native boolean isNativeVMStarted();// native functions
	private native void setIMEISI(String imei,String imsi);
	private native int shouldVRKeypadShow();
	public SharedPreferences mGeneralSettings = null;
	private AlarmManager alarmManager = null;
	private float DefaultBrightness = 1.0f;

	public boolean isScreenRotate = false;
	
	private CameraView mCameraView = null;
	private SurfaceView mVideoView = null;
	private String mMIDletSuiteName;
	
	/**
	 * The Variable for MenuList Panel of MIDlet Window.
	 */
	private MenuList mMenuListView = null;
	/**
	 * Tracks whether mMenuListView is attached to mainLayout; every path that removes the menu
	 * also clears this flag so a later toggle adds it again.
	 */
	private boolean mIsMenuVisible = false;
	private Button mLeftSoftKeyButton;
	private Button mRightSoftKeyButton;
	
	public int mToolBarState = 2;//0: tool bar touch disabled
	
	/**
	 * Position chosen in the launching screen; it selects the MIDlet name resource, the ad and the
	 * share text, and defaults to 99 when the bundle lacks it.
	 */
	private int mSelectedPosition = 0;
	public boolean mStopVKManualScrolling = false;
	/**
	 * Set by onPause, so onResume posts the wake-up event only for resumes that follow a pause and
	 * not for the first one after onCreate.
	 */
	private boolean mSecondTimeResume=false;

	/**
	 * Six toolbar icons, filled in onCreate in the order recommend, scale, update, share, about,
	 * exit; setToolbarTouchListener walks all six.
	 */
	private ImageView[] toolbarImageViewArray = new ImageView[6];
	/**
	 * Closes the tone player and drops every helper reference, then empties the slot so
	 * checkRunning reports false and the next startup onCreate for this ID builds a fresh
	 * VMService.
	 */
	public static void destoryOneJAM(int vmID) { /* static function */
		Logger.setDebugLog("BaseMIDPActivity", "Clean up static memory.");
		VMService curService = mVmService[vmID - 1];
		if(curService!=null){
		if (curService.SmsEngine != null) {
			curService.SmsEngine = null;
		}
		if (curService.MediaPlay != null) {
			curService.MediaPlay = null;
		}
		if (curService.TonePlayer != null) {
			curService.TonePlayer.close();
			curService.TonePlayer = null;
		}
		if (curService.videoMediaPlay != null) {
			curService.videoMediaPlay = null;
		}
		if (curService.cameraMediaPlay != null) {
			curService.cameraMediaPlay = null;
		}
		if (curService.micphonePlay != null) {
			curService.micphonePlay = null;
		}
		curService.CoreService = null;
		}
		mVmService[vmID - 1] = null;
	}

	/**
	 * Resets every filled slot and then drops the array itself; the next startup onCreate sees
	 * null and calls constructJAM.
	 */
	public static void destoryJAM() {/* static function */
		for (int counter = 0; counter < VM_AGENT_SIZE; counter++) {
			if (mVmService[counter] == null) {
				continue;
			}
			mVmService[counter].reset();
			mVmService[counter] = null;
		}
		mVmService = null;
	}

	/**
	 * Replaces both the slot array and the command-button map, so any buttons saved by
	 * onSaveInstanceState are lost when this runs again.
	 */
	public static void constructJAM() {/* static function */
		mVmService = new VMService[VM_AGENT_SIZE];
		sCommandButtonMap = new HashMap<Integer, CommandButton[]>(VM_AGENT_SIZE);
	}
	
	/**
	 * True only when the slot exists and was marked in use by onCreate; vmID must lie in 1 to
	 * VM_AGENT_SIZE and the array must exist.
	 */
	public static boolean checkRunning(int vmID) {/* static function */
		return mVmService[vmID - 1] != null && mVmService[vmID - 1].EmulatorUse;
	}
	
	public SmsEngine getSmsEngine() {
		return mVmService[mActivityID - 1].SmsEngine;
	}

	/**
	 * Returns null when iID is outside 1 to mVmService.length or when the slot's framework is
	 * null, so callers must handle a null result.
	 */
	public static SmsEngine.SmsConfirm getSmsConfirm(int iID) {/* static function */
		SmsEngine.SmsConfirm objConfirm = null;
		Logger.setDebugLog("BaseMIDPActivity", "Get Confirm control object.");
		if ((iID <= mVmService.length) && (iID >= 1)) {
			IFramework framework = mVmService[iID - 1].CoreService;
			if (framework != null) {
				objConfirm = framework.getSmsConfirm();
			}
		}
		return objConfirm;
	}
    
	public JAMAudioPlayer getAudioPlayer() {
		return mVmService[mActivityID - 1].MediaPlay;
	}

	public J2METone getTonePlayer() {
		return mVmService[mActivityID - 1].TonePlayer;
	}
    
	public String getMIDletSuiteName() {
		return mMIDletSuiteName;
	}
	
	/**
	 * Subclasses supply the log tag and the VM ID here; onCreate indexes mVmService with
	 * mActivityID minus one, so this must run first or the index becomes -1. objActivity is not
	 * stored.
	 */
	protected void init(String containerName, Activity objActivity, int iID) {
	        this.containerName = containerName;
	        this.mActivityID = iID;
	}

	/* notify main activity to go back */
	public void sendRequestAndBack() {
		Logger.setDebugLog(containerName, "sendRequestAndBack pushBundle=" + pushBundle);
		if(mCoreService!= null) {
			mCoreService.initFramework(null, mActivityID - 1);
		}

		if (pushBundle == null) {
			Intent intentBack = new Intent();
			Bundle imsiBundle = new Bundle();
			imsiBundle.putInt("EmulatorID", mActivityID);
			intentBack.putExtras(imsiBundle);
			
	        setResult(1, intentBack); /* 1 mean finished virtualmachine */
			finish();
		} else {

			Intent intentBack = new Intent();
			pushBundle.putInt("run", 2);
			pushBundle.putInt("EmulatorID", mActivityID);
			intentBack.putExtras(pushBundle);
			pushBundle = null;
	        setResult(2, intentBack);
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		boolean doFinishFlag = true;
		if (isClickShared) {
			doFinishFlag = false;
		}
		if (doFinishFlag) {
			sCommandButtonMap.put(Integer.valueOf(mActivityID), mCommandButtons);
			if (v_me != null) {
				v_me.closeView();
				v_me = null;
			}
			mCoreService.setKeepAlive(true);
			mCoreService.destroy();
			Logger.setDebugLog(containerName, "All resource is to be free.");
			finish();
		}
	}
	
	/**
	 * Loads a framework class whose name ends in the activity ID, so ID 3 gives Framework3, and
	 * builds it through its no-argument constructor; any reflective failure prints a stack trace
	 * and the method returns null.
	 */
	private IFramework generateFramework(int activityID){
	    IFramework feamework = null;
        try {
            Logger.setDebugLog(containerName, "Generate framework.");
            Class<?> my_class_forname = Class.forName("com.valvalio.nemogo.framework.Framework" + activityID);
            feamework = (IFramework) my_class_forname.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return feamework;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.setDebugLog(containerName, "Process is on OnCreate() this="+this);
		super.onCreate(savedInstanceState);
		
		// Set before anything else so the soft-key listeners and other callers of getActivity
		// reach this instance.
		BaseMIDPActivity.sMidpActivity = this;
		
		mResources = getResources();
		// get size of screen
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Full display size captured once here; setContainnerWidth and setContainnerHeight
		// subtract the container size from these values.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();		
		Logger.setDebugLog(containerName, "Process is on OnCreate() screenWidth=" + screenWidth + ", screenHeight=" + screenHeight);

		Intent callIntent = this.getIntent();
		Bundle imsiBundle = callIntent.getExtras();

		WindowManager.LayoutParams winManager = getWindow().getAttributes();
		// The window's brightness at start, handed out later through getDefaultBrightness.
		DefaultBrightness = winManager.screenBrightness;
		

        // Startup path: the bundle holds the VM arguments and the MIDlet suite name, and only this
        // branch builds the layout.
        if (imsiBundle.containsKey("startup")) {
            Logger.setDebugLog(containerName, "Process is on OnCreate(), start VM.");
            
            imsiBundle.getBoolean("isReactivate", false);
            // In cover-flow mode the position picks the name resource c_mid_name_ plus position
            // plus one, so position 2 looks up c_mid_name_3; if that resource is missing, the
            // tracked name stays the text "null".
            mSelectedPosition=imsiBundle.getInt("mSelectedPosition",99);
            Isterminating = false;
			String midlet_name = "null";
			if (CommonUtility.isCoverFlowMode(this)) {
				int selected = mSelectedPosition;
				String res_name = "c_mid_name_"
						+ Integer.toString(selected + 1);
				int resid = mResources.getIdentifier(res_name, "string",
						getPackageName());
				if (resid != 0) {
					midlet_name = getResources().getString(resid)
							+ "[JAMDemo]";
				} else {
					Log.v("JAM", "Can't find midlet name");
				}
			} else {
				midlet_name = getResources().getString(R.string.app_name);
			}
			// Analytics start here; onDestroy dispatches pending hits and stops the tracker.
			EasyTracker.getInstance().activityStart(this);
			tk = EasyTracker.getTracker();
			tk.trackView(midlet_name); // 可以根据游戏的不同来设置统计
            VMService service = null;
            // The array is created lazily. A slot already in use keeps its framework and players,
            // and then only initFramework and the layout below run again.
            if (mVmService == null) {
                constructJAM();
            }
            service = mVmService[mActivityID - 1];
            if (service == null) {
                Logger.setDebugLog(containerName, "Process is on OnCreate(), start VM service.");
                service = new VMService();
                service.reset();
            }
            // A fresh slot gets its helpers in a fixed order: the framework must exist before the
            // video, camera and microphone players, which take the framework or its media tables.
            // The SMS engine stays null when no JAM instance exists.
            if (service.EmulatorUse == false) {
				Logger.setDebugLog(containerName,
						"Process is on OnCreate(), reset VM service.");
				/* okay, assign them */
				service.EmulatorUse = true;
				/* create sound play objects */
				service.MediaPlay = new JAMAudioPlayer(this);
				service.TonePlayer = new J2METone();
				if (JAM.getInstance()!=null) {
					/* create sms handles here */
					service.SmsEngine = JAM.getInstance().getSMSEngine();
				} 
				service.TonePlayer.open();
				service.CoreService = generateFramework(mActivityID); /* get framework object */
				service.videoMediaPlay = new JAMVideoPlayer(this, service.CoreService);
				service.cameraMediaPlay = new JAMCameraPlayer(this, service.CoreService.getMediaTables());
				service.micphonePlay = new JAMMicphonePlayer(this, service.CoreService.getMediaTables());
				// The slot is stored only after every helper is built, so checkRunning never sees
				// a half-filled service.
				mVmService[mActivityID - 1] = service;
			}
            mCoreService = service.CoreService;
            // Binds the framework to this activity with the one-based ID; sendRequestAndBack later
            // calls the same method with null.
            mCoreService.initFramework(this, mActivityID); // call framework native init.
            Logger.setDebugLog(containerName, "Process is on OnCreate(), Containner is startup");
            // The last element of "startup" is the suite name and is not passed on; the rest are
            // copied and three paths appended. With four elements, infoLen is 3, elements 0 to 2
            // are copied, and slots 3, 4 and 5 receive the core library, install directory and
            // class library paths, six entries in all.
            String[] infos = imsiBundle.getStringArray("startup");
            int vmInfoCount = 0;
            int infoLen = infos.length - 1; /* end with destination path of jad */
            mMIDletSuiteName = infos[infoLen];
            setTitle(mMIDletSuiteName);
            String StartupInfos[] = new String[infoLen + 3];
            for (vmInfoCount = 0; vmInfoCount < infoLen; vmInfoCount++) {
                StartupInfos[vmInfoCount] = infos[vmInfoCount];
            }
            String libPath = Config.NATIVELIB_DIR_PATH;
            // The core library file name is built from the framework's key name, so each framework
            // class loads its own library file.
            StartupInfos[vmInfoCount] = libPath + "/libnemoGO_" + mCoreService.getSoKeyName() + ".so"; /* the second one for core vm */
            StartupInfos[vmInfoCount + 1] = Config.MIDLET_Install_PATH; /* the third one for midlet path */
            StartupInfos[vmInfoCount + 2] = libPath + "/libnemoGOVM.so"; /* the forth one for class2vm*/
            vmInfoCount += 3;
            mCoreService.setStartupString(StartupInfos);
            /* pass it to canvas */
            setContentView(R.layout.midlet_layout);
            mainLayout = (RelativeLayout) this.findViewById(R.id.main_layout);
            mFrameworkView = new FrameworkView(this, mCoreService);
            mFrameworkView.setVisibility(View.VISIBLE);

            /* Add Video View to manage */
            mVideoView = new SurfaceView(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1, 1); /* set default size */
            mVideoView.setLayoutParams(params);            
            SurfaceHolder holder = mVideoView.getHolder(); 
            // Push-buffer surfaces are needed on older Android releases for surfaces fed by a
            // media player or camera.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            /* Camera View */
            mCameraView = new CameraView(this); 
            RelativeLayout.LayoutParams cam_params = new RelativeLayout.LayoutParams(1, 1);
            mCameraView.setLayoutParams(cam_params);
            
            /* add frameview to layout*/
            mainLayout.addView(mFrameworkView);
            mainLayout.addView(mCameraView);
            mainLayout.addView(mVideoView);

            /* call native */
            mCoreService.setKeepAlive(false);
            
            mLeftSoftKeyButton=(Button)findViewById(R.id.left_softkey);
            // Closes an open menu first, then feeds a down and up of KEYCODE_SOFT_LEFT through
            // onKeyDown and onKeyUp, which map it to VM key 10.
            mLeftSoftKeyButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.setDebugLog(containerName, "leftSoftKeyButton is on onClick() View=" + v);
					if(true==mIsMenuVisible) {
						mMenuListView.removeMenuList();
						mainLayout.removeView(mMenuListView);
						
						mIsMenuVisible=false;
					}
					
					BaseMIDPActivity.getActivity().onKeyDown(KeyEvent.KEYCODE_SOFT_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SOFT_LEFT));
					BaseMIDPActivity.getActivity().onKeyUp(KeyEvent.KEYCODE_SOFT_LEFT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SOFT_LEFT));
				}
			});
            
            mRightSoftKeyButton=(Button)findViewById(R.id.right_softkey);
            // Sends KEYCODE_SOFT_RIGHT down and up, which map to VM key 11, and then toggles the
            // menu only when there are more than two commands and a non-empty menu list. The menu
            // is inflated fresh on each open and pinned to the bottom-right corner.
            mRightSoftKeyButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.setDebugLog(containerName, "rightSoftKeyButton is on onClick()");
					
					BaseMIDPActivity.getActivity().onKeyDown(KeyEvent.KEYCODE_SOFT_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SOFT_RIGHT));
					BaseMIDPActivity.getActivity().onKeyUp(KeyEvent.KEYCODE_SOFT_RIGHT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SOFT_RIGHT));
					
					if((null==mCommandButtons)||(mCommandButtons.length<=2)||(null==mMenuButtons)||(mMenuButtons.length<=0)) {
						return;
					}
					else {
						if(true==mIsMenuVisible){
							mMenuListView.removeMenuList();
							mainLayout.removeView(mMenuListView);
							
							mIsMenuVisible=false;
						}
						else{
							mMenuListView = (MenuList)getLayoutInflater().inflate(R.layout.menu_list, null);
							mMenuListView.addMenuList(BaseMIDPActivity.getActivity(), mMenuButtons);
							
							mainLayout.addView(mMenuListView);
							RelativeLayout.LayoutParams menuParams=(RelativeLayout.LayoutParams) mMenuListView.getLayoutParams();
							
							menuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							menuParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							
							mMenuListView.setLayoutParams(menuParams);
							mIsMenuVisible = true;
						}
					}
				}
			});
            
            //for command buttons
            mCommandButtons=sCommandButtonMap.get(Integer.valueOf(mActivityID));
            if(null!=mCommandButtons) {
				LinearLayout softkeyBarLayout = (LinearLayout) findViewById(R.id.softkey_bar_layout);
				int commandLength = mCommandButtons.length;
				for (int commandCounter = 0; commandCounter < commandLength; commandCounter++) {
					mCommandButtons[commandCounter]
							.setRootActivity(BaseMIDPActivity.this);
				}
				if (commandLength <= 0) {
					mMenuButtons = null;
				} else if (1 == commandLength) {
					softkeyBarLayout.setVisibility(View.VISIBLE);
					{
						// A non-empty long label wins; an empty one falls back to the short label.
						String longLabel = mCommandButtons[0].getLongLabel();
						mLeftSoftKeyButton
								.setText(longLabel.equals("") ? mCommandButtons[0]
										.getLabel() : longLabel);
					}
					mLeftSoftKeyButton.setClickable(true);

					mRightSoftKeyButton.setText("");
					mRightSoftKeyButton.setClickable(false);

					mMenuButtons = null;
				} else if (2 == commandLength) {
					softkeyBarLayout.setVisibility(View.VISIBLE);
					{
						String longLabel = mCommandButtons[0].getLongLabel();
						mLeftSoftKeyButton
								.setText(longLabel.equals("") ? mCommandButtons[0]
										.getLabel() : longLabel);
					}
					mLeftSoftKeyButton.setClickable(true);
					{
						String longLabel = mCommandButtons[1].getLongLabel();
						mRightSoftKeyButton
								.setText(longLabel.equals("") ? mCommandButtons[1]
										.getLabel() : longLabel);
					}
					mRightSoftKeyButton.setClickable(true);

					mMenuButtons = null;
				} else if (commandLength > 2) {
					softkeyBarLayout.setVisibility(View.VISIBLE);
					{
						String longLabel = mCommandButtons[0].getLongLabel();
						mLeftSoftKeyButton
								.setText(longLabel.equals("") ? mCommandButtons[0]
										.getLabel() : longLabel);
					}
					mLeftSoftKeyButton.setClickable(true);

					mRightSoftKeyButton.setText(R.string.btn_Menu);
					mRightSoftKeyButton.setClickable(true);

					mMenuButtons = new CommandButton[commandLength - 1];
					System.arraycopy(mCommandButtons, 1, mMenuButtons, 0,
							commandLength - 1);
				}
            }
            
        } else if (imsiBundle.containsKey("resume")) {
            Logger.setDebugLog(containerName, "Process is on OnCreate(), Containner is resume.");
            if (imsiBundle.containsKey("pushRegistry")) {
                String pushType = imsiBundle.getString("pushRegistry");
                if ("alarm".equals(pushType)) {
                	if(mVmService[mActivityID - 1]== null){
                		pushBundle = imsiBundle;
                		Logger.setDebugLog("MIDPActivity" + mActivityID, "Service NULL");
                		sendRequestAndBack();
                		return ;
                		
                	}
                    mCoreService = mVmService[mActivityID - 1].CoreService;
                    mCoreService.nativetriggerAlarmPush(imsiBundle.getInt("handle"));
                    mCoreService.setKeepAlive(false);
                }
            }
            finish(); // the push reached the running VM, whose own screen stays in use
            return;
            /* end of resume */
        } else if (imsiBundle.containsKey("finish")) {
            Logger.setDebugLog(containerName, "Process is on OnCreate(), Containner is finished");
            VMService service = mVmService[mActivityID - 1];
            if (service == null) {
                sendRequestAndBack();
                return;
            }
            mCoreService = service.CoreService;
			mCoreService.post(30 /* finish */, 0,
					0);
            mCoreService.setKeepAlive(false);
            sendRequestAndBack();

            return;
        }
		// The resume and finish branches return above, so this toolbar setup runs only when
		// neither key is in the bundle.
		mShowMidletToolBar = false;
		mShowRecommandPage = false;
		mShowHelpPage = false;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		/* use the shorter side of the screen */
		int screenHeight = dm.heightPixels;
		int screenWidth = dm.widthPixels;
		if (screenHeight > screenWidth)
			screenHeight = screenWidth;
		else
			screenWidth = screenHeight;
		// Icon sizing fits six icons and seven 10 dp gaps across the shorter side. For a short
		// side of 480 px at density 1.5, the margin is 15 px, the icon is (480 - 105) / 6 = 62,
		// the toolbar height is 62 + 30 = 92, and the left margin is 480 - (372 + 90) = 18.
		Config.iconMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, getResources().getDisplayMetrics());		
		Config.iconSize = (int) (((double) screenWidth - (double) Config.iconMargin * 7.0)  / 6.0);
		Config.toolBarHeight = Config.iconSize + (int) ((double) Config.iconMargin * 2.0);
		llToolBar1LeftMargin = (int) ((double) screenWidth
				- ((double) Config.iconSize * 6.0 + (double) Config.iconMargin 
				* 6.0));

		midletWebView = ((WebView) findViewById(R.id.webview));

		toolBarTouchListener = new ToolBarTouchListener(this);
		nullTouchListener = new NullTouchListener(this);

		toolbarImageViewArray[0] = ((ImageView) findViewById(R.id.midlettoolbar_recom));
		toolbarImageViewArray[1] = ((ImageView) findViewById(R.id.midlettoolbar_scale));
		toolbarImageViewArray[2] = ((ImageView) findViewById(R.id.midlettoolbar_update));
		toolbarImageViewArray[3] = ((ImageView) findViewById(R.id.midlettoolbar_share));
		toolbarImageViewArray[4] = ((ImageView) findViewById(R.id.midlettoolbar_about));
		toolbarImageViewArray[5] = ((ImageView) findViewById(R.id.midlettoolbar_exit));
		// Every toolbar icon gets the same square size, so the row spans the width used in the
		// margin arithmetic above.
		for (int i = 0; i < 6; i++) {
			toolbarImageViewArray[i].getLayoutParams().width = Config.iconSize;
			toolbarImageViewArray[i].getLayoutParams().height = Config.iconSize;
		}
		// mToolBarState starts at 2, so this attaches the shared touch listener to all six icons.
		setToolbarTouchListener();

		mProgressBar01 = (ProgressBar) findViewById(R.id.midlettoolbar_recom_progressbar);
		mProgressBar01.getLayoutParams().width = Config.iconSize;
		mProgressBar01.getLayoutParams().height = Config.iconSize;
		
		ImageView midletwebview_refresh = (ImageView) findViewById(R.id.midletwebview_refresh);
		midletwebview_refresh.getLayoutParams().width = Config.iconSize;
		midletwebview_refresh.getLayoutParams().height = Config.iconSize;
		midletwebview_refresh
				.setOnTouchListener(toolBarTouchListener);

		mProgressBar02 = (ProgressBar) findViewById(R.id.midletwebview_refresh_progressbar);
		mProgressBar02.getLayoutParams().width = Config.iconSize;
		mProgressBar02.getLayoutParams().height = Config.iconSize;
		
		ImageView midletwebview_back = (ImageView) findViewById(R.id.midletwebview_back);
		midletwebview_back.getLayoutParams().width = Config.iconSize;
		midletwebview_back.getLayoutParams().height = Config.iconSize;
		midletwebview_back
				.setOnTouchListener(toolBarTouchListener);

		rlToolBarBG = ((RelativeLayout) findViewById(R.id.midlettoolbarbg));
		// The background is 20 dp taller than one icon, giving room around the row.
		float margindp =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, dm);
		rlToolBarBG.getLayoutParams().height = Config.iconSize + (int) margindp;
		
		llToolBar1 = (RelativeLayout) findViewById(R.id.midlettoolbar_panel1);
		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) llToolBar1.getLayoutParams();
		lp1.setMargins(llToolBar1LeftMargin, 0, 0, 0);
		llToolBar1.setLayoutParams(lp1);

		rlRecom0 = (RelativeLayout) findViewById(R.id.recommandpage);
		rlRecom0.setOnTouchListener(nullTouchListener);
		rlRecom = (RelativeLayout) findViewById(R.id.recommandpage2);

		rlHelp0 = (RelativeLayout) findViewById(R.id.helppage);
		rlHelp0.setOnTouchListener(nullTouchListener);
		rlHelp = (RelativeLayout) findViewById(R.id.helppage2);
		
		// Mode 0 is a private preferences file; its name comes from a string resource.
		mGeneralSettings = getSharedPreferences(mResources.getString(R.string.general_preferences_name), 0);
		UserScaleRatio = mGeneralSettings.getFloat("userScaleRatio", UserScaleRatio);
		// Read only while the static value is still -1, so later activities in the same process
		// keep the value already loaded; a missing stored value becomes 0.
		if(mHasShownManual == -1) {
			int tmpFlag = mGeneralSettings.getInt("mHasShownManual", -1);
			if (tmpFlag == -1) {
				mHasShownManual = 0;
			} else {
				mHasShownManual = tmpFlag;
			}
		}
		// In cover-flow mode an automatic silent check runs when no check time has been stored
		// (-1) or at least 14 days have passed; with a last check at time T, a start at T plus 13
		// days skips it and one at T plus 14 days runs it. checkUpdate stores the new time before
		// the thread starts, so a failed check still waits a full interval.
		if (CommonUtility.isCoverFlowMode(this)) {
			long current_time = System.currentTimeMillis();
			/* 14 * 24 * 3600 * 1000L */
			long update_interval = 1209600000L;
			long last_update_time = mGeneralSettings.getLong(
					mResources.getString(R.string.last_update_time_key), -1L);
			if (last_update_time < 0L
					|| current_time >= last_update_time + update_interval) {
				checkUpdate(false, false);
			}
		}
		int selectedIndx = mSelectedPosition;
		// Ad setup gets this activity both as context and as the AdHolder, plus the selected
		// position.
		AdGenerator.createAd(this, this, selectedIndx);
		
	} /* end of onCreate */

	/*************************************************
	 * Touch Event Handling
	 *************************************************/
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (containnerWidth == 0 || containnerHeight == 0) {
			return super.onTouchEvent(event);
		}
		// Any touch closes an open menu before the touch reaches the VM.
		if(true==mIsMenuVisible){
			mMenuListView.removeMenuList();
			mainLayout.removeView(mMenuListView);
			
			mIsMenuVisible=false;
		}
		
		int eventID = 0;
		int axis_x = (int) event.getX();
		// The y value is made relative to mainLayout so that 0 is the top of the VM area.
		int axis_y = (int) event.getY() - mainLayout.getTop();
		
		// Points beyond the container or above and left of it go to the default handler; the
		// comparison uses greater-than, so a point exactly at the width or height is still posted.
		if(axis_x > containnerWidth || axis_y > containnerHeight) {
			return super.onTouchEvent(event);
		}
		
		if(axis_x < 0 || axis_y < 0) {
			return super.onTouchEvent(event);
		}
		
		// Press maps to 4 and release to 5; moves become 7 only after the filters below.
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			eventID = 4; /* pen press */
			break;
		case MotionEvent.ACTION_UP:
			eventID = 5; /* pen release */
			break;
		case MotionEvent.ACTION_MOVE:
			// Small moves close in time are dropped. With the last posted move at (100, 200), a
			// move to (102, 199) within 350 ms is dropped, while (105, 200) is posted because 5
			// exceeds 3. Only posted moves update moveX and moveY, so dropped moves keep adding
			// distance from the same point.
			if(moveX==axis_x&&moveY==axis_y){
				return super.onTouchEvent(event);
			}
			
			/* drop small moves arriving in quick succession */
			long curTime=System.currentTimeMillis();
			if((Math.abs(moveX-axis_x)<=3)&&(Math.abs(moveY-axis_y)<=3)&&(Math.abs(curTime-lastPointerTime)<=350)){
				return super.onTouchEvent(event);
			}else{
				lastPointerTime=curTime;
			}
			
			
			eventID = 7; /* pen drag */
			moveX=axis_x;
			moveY=axis_y;
			break;
		default:
			return super.onTouchEvent(event);
		}
		mCoreService.post(eventID, axis_x, axis_y);
		return true;
	}
	
	public int getContainnerWidth() {
		return containnerWidth;
	}

	/**
	 * divWidth is the screen width not used by the container; when isScreenRotate is set, the
	 * height captured in onCreate stands in for the width. With a width of 480 and a container of
	 * 400, divWidth is 80.
	 */
	public void setContainnerWidth(int containnerWidth) {
		this.containnerWidth = containnerWidth;
		if(isScreenRotate) {
			divWidth=screenHeight-this.containnerWidth;
		}else{
			divWidth=screenWidth-this.containnerWidth;
		}
	}
	
	public int getContainnerHeight() {
		return containnerHeight;
	}
	
	/**
	 * Same rule as the width: the leftover height, taken from the captured width when the screen
	 * is rotated.
	 */
	public void setContainnerHeight(int containnerHeight) {
		this.containnerHeight = containnerHeight;
		if(isScreenRotate) {
			divHeight=screenWidth-this.containnerHeight;
		}else{
			divHeight=screenHeight-this.containnerHeight;
		}
	}
	
	private int moveX=0;
	private int moveY=0;
	private int containnerWidth = 0;
	private int containnerHeight = 0;
	private int divWidth = 0;
	private int divHeight = 0;
	public int screenWidth=0;
	private int screenHeight=0;
	private long lastPointerTime=0;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (true == mIsKeyboardVisible) {
			relayoutKeyboard();
		}
		if(true==mIsMenuVisible){
			mMenuListView.removeMenuList();
			mainLayout.removeView(mMenuListView);
			
			mIsMenuVisible=false;
		}
		Logger.setDebugLog(containerName, "onConfigurationChanged");
	}

	/*************************************************
	 * Key Event Handling
	 *************************************************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isLongPress=event.isLongPress();
		int repeatCount=event.getRepeatCount();
		Logger.setDebugLog(containerName, "onKeyDown keyCode=" + keyCode + ", isLongPress=" + isLongPress + ", repeatCount=" + repeatCount);
		if(Isterminating) {
			return false;
		}
		
		if(keyCode==KeyEvent.KEYCODE_BACK) {
			if(mShowHelpPage){
        		mShowHelpPage = false;
        		rlHelp0.setVisibility(View.GONE);
        		rlHelp.removeView(mManualLayout);
        		// A manual opened with a request to start the MIDlet starts it when closed;
        		// opening it from the about dialog passes false.
        		if (((VirtualKeyboardManualView) mManualLayout).mNeedStartMidlet) {
        			mCoreService.startMidlet(false);
        		}
        		return false;
        	}
			if(mShowRecommandPage){
        		mShowRecommandPage = false;
        		rlRecom0.setVisibility(View.GONE);
        		return false;
        	}
			
            // The question reads the query text, a quoted MIDlet name from the cover-flow resource
            // or the app name, and a question mark; a missing resource leaves the quotes empty.
            String content = mResources.getString(R.string.query_exit_content)+" \"";
            if (CommonUtility.isCoverFlowMode(this)) {
				int selected = mSelectedPosition;
				String res_name = "c_mid_name_"
						+ Integer.toString(selected + 1);
				int resid = mResources.getIdentifier(res_name, "string",
						getPackageName());
				if (resid != 0) {
					content = content + getResources().getString(resid);
				} else {
					Log.v("JAM", "Can't find midlet name");
				}
			} else {
				content = content + getResources().getString(R.string.app_name);
			}
            content = content + "\" ?";
			new AlertDialog.Builder(BaseMIDPActivity.this)
					.setTitle(mResources.getString(R.string.query_exit_title))
					.setMessage(content)
					.setPositiveButton(mResources.getString(R.string.btn_OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									/* User clicked OK so do some stuff */
									mCoreService.post(30 /* finish */,0,0);
									
									mCoreService.setKeepAlive(false);
									Isterminating = true;
								}
							})
					.setNegativeButton(mResources.getString(R.string.btn_Cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
			return false;
		}
		
		boolean ret = false;
		// Volume keys adjust the player's volume setting and then take the default handling, so
		// they return before the translation switch below.
		if(KeyEvent.KEYCODE_VOLUME_UP==keyCode||KeyEvent.KEYCODE_VOLUME_DOWN==keyCode){
			getAudioPlayer().syncMaxVolume(keyCode);
			return super.onKeyDown(keyCode, event);
		}
		
		if(keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			if(isLongPress) {
				ret = true;
			}else{
				ret = super.onKeyDown(keyCode, event);
			}
			return ret;
		}
		/* digit keys 0-9 */
		if(keyCode >= 7 && keyCode <=16){
			if((true!=isLongPress)&&(repeatCount<1)){
				mCoreService.post(1 /* key press */, keyCode-7, 0);
			}else{
				mCoreService.post(3 /* key repeat */, keyCode-7, 0);
			}
			ret = super.onKeyDown(keyCode, event);
			return ret;
		}
		// The translated values 10 to 25 lie above the digit values 0 to 9, so the VM can tell
		// them apart; keys not listed pass with their Android code unchanged.
		int origin_keyCode=keyCode;
		switch (keyCode) {
		case KeyEvent.KEYCODE_SOFT_LEFT:
			keyCode = 10;
			break;
		case KeyEvent.KEYCODE_SOFT_RIGHT:
			keyCode = 11;
			break;
		case KeyEvent.KEYCODE_CALL:
			keyCode = 17;
			break;
		case KeyEvent.KEYCODE_ENDCALL:
			keyCode = 18;
			break;
		case KeyEvent.KEYCODE_STAR:
			keyCode = 20;
			break;
		case KeyEvent.KEYCODE_POUND:
			keyCode = 21;
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			keyCode = 13;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			keyCode = 14;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			keyCode = 15;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			keyCode = 16;
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			keyCode = 12;
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			keyCode = 22;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			keyCode = 23;
			break;
		case KeyEvent.KEYCODE_CAMERA:
			keyCode = 24;
			break;
		case KeyEvent.KEYCODE_CLEAR:
			keyCode = 19;
			break;
		case KeyEvent.KEYCODE_ENTER:			
			keyCode = 25;
			break;
		default:
			keyCode = origin_keyCode;
		}
		
		if((true!=isLongPress)&&(repeatCount<1)){
			mCoreService.post(1 /* key press */, keyCode, 0);
		}else{
			mCoreService.post(3 /* key repeat */, keyCode, 0);
		}
		// The default handler receives the original Android code, not the VM code.
		ret = super.onKeyDown(origin_keyCode, event);
		
		return ret;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		Logger.setDebugLog(containerName, "onKeyMultiple keyCode=" + keyCode + ", repeatCount=" + repeatCount + ", event=" + event);
		boolean ret = false;

		if(KeyEvent.KEYCODE_SEARCH == keyCode || KeyEvent.KEYCODE_MENU == keyCode) {
			ret = true;
			return ret;
		}
		if(keyCode >= 7 && keyCode <=16){
				mCoreService.post(3 /* key repeat */, keyCode-7, repeatCount);
				ret = super.onKeyMultiple(keyCode, repeatCount, event);
				return ret;
		}
		
		switch (keyCode) {
		default:
			//ignore 
			ret = super.onKeyMultiple(keyCode, repeatCount, event);
			return ret;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isLongPress=event.isLongPress();
		int repeatCount=event.getRepeatCount();
		Logger.setDebugLog(containerName, "onKeyUp keyCode=" + keyCode + ", isLongPress=" + isLongPress + ", repeatCount=" + repeatCount);
		boolean ret = false;
		
		if(KeyEvent.KEYCODE_MENU == keyCode) {
			ret = super.onKeyUp(keyCode, event);
			return ret;
		}
		if(KeyEvent.KEYCODE_SEARCH == keyCode) {
			return true;
		}
		
		if(keyCode >= 7 && keyCode <=16){
			mCoreService.post(2 /* key release */, keyCode-7, 0);
			ret = super.onKeyUp(keyCode, event);
			return ret;
		}

		int origin_keyCode=keyCode;
		switch (keyCode) {
		case KeyEvent.KEYCODE_SOFT_LEFT:
			keyCode = 10;
			break;
		case KeyEvent.KEYCODE_SOFT_RIGHT:
			keyCode = 11;
			break;
		case KeyEvent.KEYCODE_CALL:
			keyCode = 17;
			break;
		case KeyEvent.KEYCODE_ENDCALL:
			keyCode = 18;
			break;
		case KeyEvent.KEYCODE_STAR:
			keyCode = 20;
			break;
		case KeyEvent.KEYCODE_POUND:
			keyCode = 21;
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			keyCode = 13;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			keyCode = 14;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			keyCode = 15;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			keyCode = 16;
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			keyCode = 12;
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			keyCode = 22;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			keyCode = 23;
			break;
		case KeyEvent.KEYCODE_CAMERA:
			keyCode = 24;
			break;
		case KeyEvent.KEYCODE_CLEAR:
			keyCode = 19;
			break;
		case KeyEvent.KEYCODE_ENTER:
			keyCode = 25;
			break;
		default:
			keyCode=origin_keyCode;
		}
		mCoreService.post(2 /* key release */, keyCode, 0);
		ret = super.onKeyUp(origin_keyCode, event);
		
		return ret;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Logger.setDebugLog(containerName, "onWindowFocusChanged hasFocus=" + hasFocus);
		
	}

	@Override
	protected void onStart() {
		Logger.setDebugLog(containerName, "Process is on onStart() this="+this);
		super.onStart();
	}

	@Override
	protected void onResume() {
		Logger.setDebugLog(containerName, "Process is on onResume() this="+this);
		mStopVKManualScrolling = false;
		if(mShowHelpPage && mManualLayout != null){
			((VirtualKeyboardManualView) mManualLayout).scroll();
		}
		/* check whether need to set show the vr keypad */
		mKeyboardConfiguration = shouldVRKeypadShow();
		if (mKeyboardConfiguration > 0)
			showKeyboard();
		if(mSecondTimeResume){
			mCoreService.post(29 /* wake up */, 0, 0);
		}
		mCoreService.triggleAudioPlayerResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		Logger.setDebugLog(containerName, "Process is on onPause() this="+this);
		mStopVKManualScrolling = true;
		if(mShowHelpPage && mManualLayout != null){
			((VirtualKeyboardManualView) mManualLayout).clearAnimation();
		}
		// v_me is closed but kept, so onSaveInstanceState can close it again and clear it.
		if (v_me != null) {
			v_me.closeView();
		}
		closeMenuList();
		
		mCoreService.post(28 /* sleep */, 0, 0);
		
		mSecondTimeResume=true;
		mCoreService.notifyErrBoxDone();
		mCoreService.triggleAudioPlayerPause();
				
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		
		closeKeyboard();
		
		super.onDestroy();
		EasyTracker.getInstance().dispatch();
		EasyTracker.getInstance().activityStop(this);
	}
	
	/**
	 * Replaces any current editor with a new one and shows it; editorDone clears the reference so
	 * onPause and onSaveInstanceState stop closing it.
	 */
	public void createMMIEditor(String str, int maxSize, int inputType, IFramework frame){
		v_me = new TextEditor(this,maxSize,inputType,str,frame);
		v_me.showView();
		
	}
	public void editorDone(){
		v_me = null;
	}
	
	public int getDivH(){
		return divHeight;
	}
	public int getDivW(){
		return divWidth;
	}
	
	public float getDefaultBrightness() {
		return DefaultBrightness;
	}
	
	public AlarmManager getAlarmManager() {
		return alarmManager;
	}

	public String getContainerName() {
		return containerName;
	}
	
	 /** The Variable For Virtual Keypad Of The MIDlet Window */
	private VirtualKeyboardView mKeyboardView = null;
	private boolean mIsKeyboardVisible = false;
	public int mKeyboardConfiguration = Configuration.ORIENTATION_UNDEFINED;
	
	/**
	 * Request code for the share chooser; onActivityResult matches on it to clear isClickShared.
	 */
	private final int SHARED_FUN=1000;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case SHARED_FUN:
			isClickShared=false;
			break;
		default:
			;
		}
	}

	/**
	 * Acts only while the flag is set, so repeated calls from onDestroy do nothing once the
	 * keyboard is gone.
	 */
	public void closeKeyboard() {
		if(mIsKeyboardVisible){
			mainLayout.removeView(findViewById(R.id.visualkeyboardview2));
			
			mIsKeyboardVisible = false;
			mKeyboardView = null;
		}
	}

	/**
	 * The flag stops a second panel from being added when onResume runs again; the panel is
	 * inflated, added to mainLayout and pinned to the bottom centre.
	 */
	public void showKeyboard() {
		if (true != mIsKeyboardVisible) {
			RelativeLayout keyboard_layout = (RelativeLayout)getLayoutInflater().inflate(R.layout.keyboard_panel_view, null);
			mainLayout.addView(keyboard_layout);
			
			mKeyboardView = (VirtualKeyboardView)findViewById(R.id.visualkeyboardview2);
			mKeyboardView.initVirtualKeyboardView(this);
			
			RelativeLayout.LayoutParams keyboardView_lp = (RelativeLayout.LayoutParams)mKeyboardView.getLayoutParams();
			keyboardView_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			keyboardView_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mKeyboardView.setLayoutParams(keyboardView_lp);
	
			mIsKeyboardVisible = true;
		}
	}

	public void relayoutKeyboard() {
	}
	
    /**
     * Replaces the command set and redraws the soft-key bar. With [Back, Save, Help] the left key
     * shows Back, the right key shows "Menu", and mMenuButtons gets [Save, Help]; an empty array
     * leaves the bar as it was and clears only the menu list.
     */
    public void addCommandButtons(CommandButton[] buttons) {
    	Logger.setDebugLog(containerName, "addCommandButtons");
		LinearLayout softkeyBarLayout = (LinearLayout) findViewById(R.id.softkey_bar_layout);
    	
    	mCommandButtons=buttons;
    	
		int commandLength=buttons.length;
		if(commandLength<=0){
			mMenuButtons=null;
		}
		else if(1==commandLength){
			softkeyBarLayout.setVisibility(View.VISIBLE);
			mLeftSoftKeyButton.setVisibility(View.VISIBLE);
			mRightSoftKeyButton.setVisibility(View.VISIBLE);
			
			String longLabel=buttons[0].getLongLabel();
			mLeftSoftKeyButton.setText(longLabel.equals("")?buttons[0].getLabel():longLabel);
			mLeftSoftKeyButton.setClickable(true);
			
			mRightSoftKeyButton.setText("");
			mRightSoftKeyButton.setClickable(false);
			
			mMenuButtons=null;
		}
		else if(2==commandLength){
			softkeyBarLayout.setVisibility(View.VISIBLE);
			mLeftSoftKeyButton.setVisibility(View.VISIBLE);
			mRightSoftKeyButton.setVisibility(View.VISIBLE);
			
			String longLabel=buttons[0].getLongLabel();
			mLeftSoftKeyButton.setText(longLabel.equals("")?buttons[0].getLabel():longLabel);
			mLeftSoftKeyButton.setClickable(true);
			
			longLabel=buttons[1].getLongLabel();
			mRightSoftKeyButton.setText(longLabel.equals("")?buttons[1].getLabel():longLabel);
			mRightSoftKeyButton.setClickable(true);
			
			mMenuButtons=null;
		}
		else if(commandLength>2){
			softkeyBarLayout.setVisibility(View.VISIBLE);
			mLeftSoftKeyButton.setVisibility(View.VISIBLE);
			mRightSoftKeyButton.setVisibility(View.VISIBLE);
			
			String longLabel=buttons[0].getLongLabel();
			mLeftSoftKeyButton.setText(longLabel.equals("")?buttons[0].getLabel():longLabel);
			mLeftSoftKeyButton.setClickable(true);
			
			mRightSoftKeyButton.setText(R.string.btn_Menu);
			mRightSoftKeyButton.setClickable(true);
			
			mMenuButtons=new CommandButton[commandLength-1];
			System.arraycopy(buttons, 1, mMenuButtons, 0, commandLength-1);
		}
    }
    
    /**
     * The null checks let onPause call this even when no menu or layout was built.
     */
    public void closeMenuList(){
    	if(mIsMenuVisible){
			if(mMenuListView!= null) {
				mMenuListView.removeMenuList();
			}
			if(mainLayout != null) {
				mainLayout.removeView(mMenuListView);
			}
			
			mIsMenuVisible = false;
		}
    }
    
    /**
     * The static dialog is reused only when this activity owns it; otherwise a new one is built,
     * because a dialog tied to an earlier activity cannot be shown here. The maximum of 100
     * matches the percentages the download reports.
     */
    private AlertDialog createUpdateInstallDialog() {
        if (mUpdateInstallDialog == null || mUpdateInstallDialog.getOwnerActivity() != this) {
            mUpdateInstallDialog = new ProgressDialog(this);
            mUpdateInstallDialog.setTitle(R.string.update);
            mUpdateInstallDialog.setMessage(mResources.getString(R.string.downloading));
            mUpdateInstallDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mUpdateInstallDialog.setMax(100);
            mUpdateInstallDialog.setButton(DialogInterface.BUTTON_POSITIVE, mResources.getString(R.string.install), mUpdateInstallDialogClickListener);
            mUpdateInstallDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mResources.getString(R.string.btn_Cancel), mUpdateInstallDialogClickListener);
            mUpdateInstallDialog.setOnCancelListener(mUpdateInstallDialogCancelListener);
        }
        return mUpdateInstallDialog;
    }
    
    /**
     * Install hands the downloaded file to the package installer through ACTION_VIEW with the APK
     * MIME type; Cancel sets the download's stop flag and cancels the task. Either way the dialog
     * is dismissed.
     */
    private DialogInterface.OnClickListener mUpdateInstallDialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (DialogInterface.BUTTON_POSITIVE == which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(mUpdateFile), "application/vnd.android.package-archive");
                startActivity(intent);
            } else if (DialogInterface.BUTTON_NEGATIVE == which) {
                mUpdateTask.stopDownload();
                mUpdateTask.cancel(true);
            }
            dialog.dismiss();
        }
    };
    
    /**
     * Cancelling with BACK stops the download the same way the Cancel button does.
     */
    private DialogInterface.OnCancelListener mUpdateInstallDialogCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            mUpdateTask.stopDownload();
            mUpdateTask.cancel(true);
            dialog.dismiss();
        }
    };
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_ID_ABOUT: {
            String version_string = mResources.getString(R.string.about_content, mResources.getString(R.string.app_name),
                            Config.versionName, Config.buildDate);
            dialog = new AlertDialog.Builder(this)
                         .setTitle(R.string.about)
                         .setMessage(version_string)
                         .create();
            break;
        }
        case DIALOG_ID_SDCARD_NOT_EXISTED:
            dialog = new AlertDialog.Builder(this)
                        .setMessage(R.string.nosdcard)
                        .setPositiveButton(R.string.btn_OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // OK or a release of the centre key finishes the activity; the key
                                // listener consumes every key, so BACK cannot dismiss the dialog
                                // and leave the activity running without storage.
                                finish();
                            }
                        })
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if(keyCode == KeyEvent.KEYCODE_SEARCH) {
                                	return true;
                                }
                                if(keyCode == KeyEvent.KEYCODE_MENU){
                                	return true;
                                }
                                int action = event.getAction();
                                if (KeyEvent.ACTION_UP == action && KeyEvent.KEYCODE_DPAD_CENTER == keyCode) {
                                    finish();
                                }
                                return true;
                            }
                        })
                        .create();
            break;
        
        case DIALOG_ID_UPDATE_INSTALL: {
            dialog = createUpdateInstallDialog();
            break;
        }
        
        case DIALOG_ID_UPDATE: {
            dialog = createUpdateDialog();
            break;
        }
        case DIALOG_ID_CHECK_UPDATE: {
            // Cancelling the spinner marks the thread cancelled so it skips the result dialog; the
            // thread still runs its check to the end.
            dialog = new ProgressDialog(this);
            ((ProgressDialog) dialog).setMessage(getResources().getString(R.string.check_update));
            ((ProgressDialog) dialog).setIndeterminate(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (BaseMIDPActivity.mCheckUpdateThread != null) {
                        BaseMIDPActivity.mCheckUpdateThread.cancel();
                    }
                    BaseMIDPActivity.mCheckUpdateThread = null;
                }
            });
            break;
        }
        }

        return dialog;
    }
    
    /**
     * Only one check runs at a time, and the reference is cleared by the handler when the result
     * arrives or by the spinner's cancel listener. The check time is stored before the thread
     * starts.
     */
    private void checkUpdate(boolean showProgressDialog, boolean showUpdateDialog) {
        if (mCheckUpdateThread == null) {
            mGeneralSettings.edit().putLong(
                    mResources.getString(R.string.last_update_time_key),
                    System.currentTimeMillis()).commit();
            mCheckUpdateThread = new CheckUpdateThread(showProgressDialog, showUpdateDialog);
            mCheckUpdateThread.start();
        }
    }
    
    /**
     * Builds the result dialog from the bundle written by the check thread: an offer dialog when
     * an update exists, or an information dialog when none exists and the check asked to show one.
     * When there is no update and show_update_dialog is false, no new dialog is built here. Any
     * exception leaves mUpdateDialog null.
     */
    private AlertDialog createUpdateDialog() {
        AlertDialog updateDialog = null;
        if (mUpdateBundle != null) {
            try {
                boolean isUpdate = mUpdateBundle.getBoolean("is_update");
                String updateUrl = mUpdateBundle.getString("update_url");

                boolean isShowUpdateDialog = mUpdateBundle.getBoolean("show_update_dialog", true);
                
                if (isUpdate) {
                    DialogInterface.OnClickListener updateDialogClickListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (DialogInterface.BUTTON_POSITIVE == which) {
                                try {
                                    // For a direct download the install dialog is removed first so
                                    // it is rebuilt fresh. From SDK 8 the file lives in the app's
                                    // external cache directory, earlier in the data folder, and an
                                    // old copy is deleted so the download starts from an empty
                                    // file.
                                    if (Config.Region == 0) {
                                        /* open the store page */
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        String urlString = "https://play.google.com/store/apps/details?id="
                                            + Config.packageName;
                                        intent.setData(Uri.parse(urlString));
                                        startActivity(intent);
                                    } else if (Config.Region == 1) {
                                        /* download the package directly */
                                        removeDialog(DIALOG_ID_UPDATE_INSTALL);
                                        if (updateUrl != null) {
                                            mUpdateUrl = updateUrl;
                                            if (Build.VERSION.SDK_INT >= 8) {
                                                mUpdateFile = new File(getExternalCacheDir(), "cache_1");
                                            } else {
                                                CommonUtility.checkDataDirectory();
                                                mUpdateFile = new File(NemoConstant.NEMOPLAYER_DATA_FOLDER, "cache_1");
                                            }
                                            
                                            if (mUpdateFile.exists()) {
                                                mUpdateFile.delete();
                                            }
                                            showDialog(DIALOG_ID_UPDATE_INSTALL);
                                            mUpdateTask = new UpdateTask();
                                            mUpdateTask.execute();
                                        } else {
                                            CommonUtility.showToast(getApplicationContext(), R.string.no_update_url);
                                        }
                                    }
                                } catch (Throwable t) {
                                    String text = null;
                                    if (t instanceof ActivityNotFoundException) {
                                        text = mResources.getString(R.string.activity_not_found) + mResources.getString(R.string.update).toLowerCase();
                                    } else {
                                        text = t.getMessage();
                                    }
                                    CommonUtility.showToast(getApplicationContext(), text);
                                }
                                // cancel triggers the OnCancelListener, which removes
                                // DIALOG_ID_UPDATE, so the next check shows a dialog built from
                                // its own bundle.
                                dialog.cancel();
                            } else if (DialogInterface.BUTTON_NEGATIVE == which) {
                                dialog.cancel();
                            }
                        }
                    };
                    
                    mUpdateDialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.update_title)
                            .setMessage(R.string.update_content)
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    removeDialog(DIALOG_ID_UPDATE);
                                }
                            })
                            .setPositiveButton(R.string.update, updateDialogClickListener)
                            .setNegativeButton(R.string.btn_Cancel, updateDialogClickListener)
                            .create();
                } else {
                    if (isShowUpdateDialog) {
                        DialogInterface.OnClickListener updateDialogClickListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (DialogInterface.BUTTON_POSITIVE == which) {
                                    dialog.cancel();
                                }
                            }
                        };
                        
                        mUpdateDialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.title_Information)
                            .setMessage(R.string.update_content_none)
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    removeDialog(DIALOG_ID_UPDATE);
                                }
                            })
                            .setPositiveButton(R.string.btn_OK, updateDialogClickListener)
                            .create();
                    }
                }
            } catch (Throwable t) {
                mUpdateDialog = null;
            }
            
            updateDialog = mUpdateDialog;
        }
        return updateDialog;
    }

    /**
     * Runs the network check off the UI thread and talks to the UI only through mHandler. Any
     * failure inside Updater is swallowed, leaving isUpdate false and the URL null, so a failed
     * check reads as "no update". The remove-spinner message is sent before the result message and
     * the handler handles them in order, so the spinner is gone before the result dialog appears.
     */
    private class CheckUpdateThread extends Thread {
        private boolean mShowProgressDialog;
        private boolean mShowUpdateDialog;
        private boolean mIsCancel = false;

        public CheckUpdateThread(boolean showProgressDialog, boolean showUpdateDialog) {
            mShowProgressDialog = showProgressDialog;
            mShowUpdateDialog = showUpdateDialog;
            mIsCancel = false;
        }

        public void run() {
            boolean isUpdate = false;
            String updateUrl = null;
            try {
                if (mShowProgressDialog) {
                    Message message = Message.obtain();
                    message.what = HANDLE_CHECK_UPDATE_DIALOG;
                    mHandler.sendMessage(message);
                }
                
                Updater updater = new Updater();
                isUpdate = updater.checkUpdate(mResources);
                System.out.println(">>> nemomp+ isUpdate=[" + isUpdate + "]");
                updateUrl = updater.getUpdateUrl();
                System.out.println(">>> nemomp+ update url=[" + updateUrl + "]");
            } catch (Throwable t) {
            }
            // The bundle is written even after a cancel; only the message that shows the result is
            // skipped.
            mUpdateBundle = new Bundle();
            mUpdateBundle.putBoolean("is_update", isUpdate);
            mUpdateBundle.putString("update_url", updateUrl);
            mUpdateBundle.putBoolean("show_update_dialog", mShowUpdateDialog);

            if (mShowProgressDialog) {
                Message message = Message.obtain();
                message.what = HANDLE_REMOVE_CHECK_UPDATE_DIALOG;
                mHandler.sendMessage(message);
            }

            if (!mIsCancel) {
                Message message = Message.obtain();
                message.what = HANDLE_UPDATE_DIALOG;
                mHandler.sendMessage(message);
            }
        }

        public void cancel() {
            mIsCancel = true;
        }
    }
    
	/**
	 * doInBackground posts the start message and then downloads; onProgressUpdate and
	 * onPostExecute forward progress and the outcome as handler messages, where true becomes the
	 * success message and false the failure message.
	 */
	private class UpdateTask extends AsyncTask<Void, Integer, Boolean> {
        private boolean stopDownload = false;

        @Override
        protected Boolean doInBackground(Void... params) {
            Message message = Message.obtain();
            message.what = HANDLE_UPDATE_DOWNLOAD_START;
            mHandler.sendMessage(message);

            return downloadUpdateAPK(mUpdateUrl);
        }
        
        @Override
        protected void onProgressUpdate(Integer... progress) {
            Message message = Message.obtain();
            message.what = HANDLE_UPDATE_DOWNLOAD_PROGRESS;
            message.arg1 = progress[0];
            mHandler.sendMessage(message);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Message message = Message.obtain();
            if (result) {
                message.what = HANDLE_UPDATE_DOWNLOAD_FINISH_SUCCESS;
            } else {
                message.what = HANDLE_UPDATE_DOWNLOAD_FINISH_FAIL;
            }
            mHandler.sendMessage(message);
        }

        public void stopDownload() {
            stopDownload = true;
        }

        /**
         * Reads 1 KB chunks until end of stream or until the stop flag is seen, publishing
         * progress only when the whole percentage rises. With a length of 204800 bytes, three
         * chunks give 3072 / 204800 * 100 = 1.5, published as 1. When the server sends no length,
         * getContentLength gives -1, the percentage is negative and nothing is published. A stop
         * or any exception returns false.
         */
        private Boolean downloadUpdateAPK(String updateUrl) {
            boolean isSuccess = true;
            FileOutputStream fileOutputStream = null;
            InputStream is = null;
            HttpURLConnection connection = null;
            try {
                mUpdateFile.createNewFile();
                fileOutputStream = new FileOutputStream(mUpdateFile);
                URL url = new URL(updateUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                connection.connect();
                is = connection.getInputStream();
                int totalLength = connection.getContentLength();

                byte[] buffer = new byte[1024];
                int len = -1;
                int percentage = 0;
                int lengthSum = 0;
                // The read runs before the flag test, so after a stop one chunk is read but not
                // written.
                while ((len = is.read(buffer)) != -1 && stopDownload == false) {
                    lengthSum += len;
                    int tmp_percentage = (int) (lengthSum / (float) totalLength * 100);
                    if (tmp_percentage > percentage) {
                        percentage = tmp_percentage;
                        publishProgress(new Integer(percentage));
                    }
                    fileOutputStream.write(buffer, 0, len);
                }

                fileOutputStream.close();
                is.close();
                
                if (stopDownload) {
                    isSuccess = false;
                }
            } catch (Throwable t) {
                isSuccess = false;
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (Throwable t) {
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return new Boolean(isSuccess);
        }
    }

    /**
     * Runs on the activity's looper and updates dialogs for both update flows. During a download
     * the Install button stays disabled until success; on failure the Cancel button is relabelled
     * as close. The result message also clears mCheckUpdateThread so a new check can start.
     */
    private class ActivityHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case HANDLE_CHECK_UPDATE_DIALOG: {
                showDialog(DIALOG_ID_CHECK_UPDATE);
                break;
            }
            case HANDLE_REMOVE_CHECK_UPDATE_DIALOG: {
                removeDialog(DIALOG_ID_CHECK_UPDATE);
                break;
            }
            case HANDLE_UPDATE_DIALOG: {
                mCheckUpdateThread = null;
                showDialog(DIALOG_ID_UPDATE);
                break;
            }
            case HANDLE_UPDATE_DOWNLOAD_START: {
                if (mUpdateInstallDialog != null) {
                    mUpdateInstallDialog.setMessage(mResources
                            .getString(R.string.downloading));
                    mUpdateInstallDialog.setProgress(0);
                    mUpdateInstallDialog.getButton(
                            DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                }
                break;
            }
            case HANDLE_UPDATE_DOWNLOAD_PROGRESS: {
                if (mUpdateInstallDialog != null) {
                    int progress = msg.arg1;
                    mUpdateInstallDialog
                            .setMessage(mResources.getString(R.string.downloading));
                    mUpdateInstallDialog.setProgress(progress);
                    mUpdateInstallDialog.getButton(
                            DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                }
                break;
            }
            case HANDLE_UPDATE_DOWNLOAD_FINISH_SUCCESS: {
                if (mUpdateInstallDialog != null) {
                    mUpdateInstallDialog
                            .setMessage(mResources.getString(R.string.downloaded));
                    mUpdateInstallDialog.getButton(
                            DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
                break;
            }
            case HANDLE_UPDATE_DOWNLOAD_FINISH_FAIL: {
                if (mUpdateInstallDialog != null) {
                    mUpdateInstallDialog
                            .setMessage(mResources.getString(R.string.download_fail));
                    mUpdateInstallDialog.getButton(
                            DialogInterface.BUTTON_NEGATIVE).setText(R.string.close);
                }
                break;
            }
            }
        }
    }
    
    /**
     * Lets other components post an event to this activity's VM with the same three values used
     * for keys and touches.
     */
    public void postEventInteger(int eventID, int lval,int rval) {
    	mCoreService.post(eventID, lval, rval);
    }
    
    @Override
	public RelativeLayout getAdLayout(int position) {

		if (position == 0) {

			return (RelativeLayout) findViewById(R.id.ad_layout_up);
		} else {
			return (RelativeLayout) findViewById(R.id.ad_layout_down);
		}

	}

	@Override
	public void response(boolean result, int errorCode) {
		if (!result) {
			String netError = this.getResources().getString(
					R.string.no_connections);
			netError += "(" + errorCode + ")";
			netError = netError + "......";
			ImageView ib = (ImageView) findViewById(R.id.midlettoolbar_recom);
			Toast toast = Toast.makeText(this, netError, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.RIGHT, -ib.getRight() / 2,
					ib.getBottom() / 3 * 4);
			toast.show();
			rlRecom0.setVisibility(View.GONE);
		}
		mProgressBar01.setVisibility(View.GONE);
		mProgressBar02.setVisibility(View.GONE);
		
		mShowRecommandPage = result;
		if (result) {
			mShowRecommandPage = true;
			rlRecom0.setVisibility(View.VISIBLE);
		} else {
			mShowRecommandPage = false;
		}
	}
	
	/**
	 * State 0 removes the listeners from all six icons; any other state attaches the shared
	 * listener.
	 */
	public void setToolbarTouchListener() {
		for (int i = 0; i < 6; i++) {
			if (mToolBarState == 0) {
				toolbarImageViewArray[i].setOnTouchListener(null);
			} else {
				toolbarImageViewArray[i].setOnTouchListener(toolBarTouchListener);
			}
		}
	}
	
	// midlet tool bar touch handling
	class ToolBarTouchListener implements android.view.View.OnTouchListener {
		Activity mActivity;

		ToolBarTouchListener(Activity activity) {
			mActivity = activity;
		}

		@SuppressWarnings("deprecation")
		private void setBackground2(View v, GradientDrawable d) {
			if (Build.VERSION.SDK_INT >= 16) {
				v.setBackground(d);
			} else {
				v.setBackgroundDrawable(d);
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				GradientDrawable mDrawable = (GradientDrawable) getResources()
						.getDrawable(R.layout.style4);
				setBackground2(v, mDrawable);

			} else if (action == MotionEvent.ACTION_UP) {
				GradientDrawable mDrawable = (GradientDrawable) getResources()
						.getDrawable(R.layout.style5);
				setBackground2(v, mDrawable);
			}

			if (action == MotionEvent.ACTION_UP) {
				switch (v.getId()) {
				case R.id.midlettoolbar_recom: {
					// Nothing happens while the page is open. A visible spinner means a load is in
					// progress, so a second tap cancels the client, stops loading and hides the
					// page; otherwise the configured URL, if any, is loaded with JavaScript and
					// zoom enabled, scale 100 and a cleared cache, and the spinner stays until
					// response is called.
					if (!mShowRecommandPage) {
						if (!mProgressBar01.isShown()) {
							String urlString = Config
									.getRecommandURL(getPackageName());
							if (urlString != null) {
								mRecommandWebViewClient = new RecommandWebViewClient(
										(WebViewHolder) mActivity);
								midletWebView
										.setWebViewClient(mRecommandWebViewClient);

								midletWebView.getSettings()
										.setLoadsImagesAutomatically(true);
								midletWebView.getSettings()
										.setJavaScriptEnabled(true);
								midletWebView.getSettings()
										.setBuiltInZoomControls(true);
								midletWebView.setInitialScale(100);
								midletWebView.clearCache(true);

								/* vendor-specific WebView method, called only where present */
								try {
									Method m = midletWebView.getClass().getMethod(
											"setIsCacheDrawBitmap",
											boolean.class);
									if (m != null) {
										m.invoke(midletWebView, false);
										midletWebView.getSettings()
												.setLayoutAlgorithm(
														WebSettings.LayoutAlgorithm.NORMAL);
									}
								} catch (NoSuchMethodException e) {
								} catch (IllegalAccessException e) {
								} catch (InvocationTargetException e) {
								}

								midletWebView.loadUrl(urlString);
								mProgressBar01.setVisibility(View.VISIBLE);
							}
						}
						else {
							if (mRecommandWebViewClient != null) {
								mRecommandWebViewClient.cancel();
								mRecommandWebViewClient = null;
							}
							midletWebView.stopLoading();
							mProgressBar01.setVisibility(View.GONE);
							rlRecom0.setVisibility(View.GONE);
						}
					}
					break;
				}
				case R.id.midlettoolbar_scale: {
					mCoreService.post(14 /* scale */, -1, -1);
					break;
				}
				case R.id.midlettoolbar_update: {
					checkUpdate(true, true);
					break;
				}
				case R.id.midlettoolbar_share: {
					// The flag is set before the chooser opens, so an onSaveInstanceState that
					// runs while the chooser covers this activity keeps the VM running.
					isClickShared = true;

					String subject = Config.getShareSubject(mActivity
							,mSelectedPosition,getPackageName());
					String content = Config.getShareContent(mActivity
							,mSelectedPosition,getPackageName());

					Intent share_intent = new Intent();
					share_intent.setAction(Intent.ACTION_SEND);
					share_intent.putExtra(Intent.EXTRA_SUBJECT, subject);
					share_intent.putExtra(Intent.EXTRA_TEXT, content);
					share_intent.setType("text/plain");
					try {
						startActivityForResult(
								Intent.createChooser(share_intent,
										(String)getResources().getText(R.string.share)),
								SHARED_FUN);
					} catch (ActivityNotFoundException anfe) {
						anfe.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			    case R.id.midlettoolbar_about: {
					// Shows the version and build date; the Help button opens the manual without
					// starting the MIDlet, and only when it is not already open.
					String aboutString = (mResources.getString(R.string.version))
							+ " : " + Config.versionName + "\n"
							+ (mResources.getString(R.string.date)) + " : "
							+ Config.buildDate;
					new AlertDialog.Builder(BaseMIDPActivity.this)
							.setTitle(R.string.about)
							.setMessage(aboutString)
							.setPositiveButton(R.string.btn_OK,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialoginterface,
												int i) {
										}
									})
							.setNegativeButton(R.string.label_help,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface Dialoginterface,
												int i) {
											if (!mShowHelpPage) {
												doShowManual(false);
											}
										}
									}).show();
					Config.dumpNemoSystemInfo(mActivity,mSelectedPosition,getPackageName());
					break;
				}
				// The finish event is posted only once per termination, while the activity
				// finishes on every tap.
				case R.id.midlettoolbar_exit: {
					// exit
					if(!Isterminating && mCoreService != null) {
						Isterminating = true;
						mCoreService.post(30 /* finish */,
								0, 0);
						mCoreService.setKeepAlive(false);
					}
					finish();
					break;
				}
				// The spinner shows until the reload reports through response.
				case R.id.midletwebview_refresh: {
					mProgressBar02.setVisibility(View.VISIBLE);
					midletWebView.reload();
					break;
					
				}
				case R.id.midletwebview_back: {
					mShowRecommandPage = false;
					rlRecom0.setVisibility(View.GONE);
					break;
					
				}
				// Same steps as BACK on the help page: start the MIDlet if the manual asked for
				// it, then hide and remove the manual.
				case R.id.midlethelp_back: {
					mShowHelpPage = false;
	        		if (((VirtualKeyboardManualView) mManualLayout).mNeedStartMidlet) {
	        			mCoreService.startMidlet(false);
	        		}
	        		rlHelp0.setVisibility(View.GONE);
	        		rlHelp.removeView(mManualLayout);
					break;
				}
				}
			}
			return true;
		}

	}
	
	/**
	 * Inflates the manual into the help page and starts it; the flag given here is what decides,
	 * on closing, whether the MIDlet starts. The back button is raised above the manual, and the
	 * checkbox strip shows only when the MIDlet is to start. mShowHelpPage is set last, so after a
	 * swallowed exception it stays false and BACK goes to the exit prompt.
	 */
	public void doShowManual(boolean needStartMidlet) {
		try{
		mManualLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.vk_manual_view, null);
		rlHelp.addView(mManualLayout);
		rlHelp0.setVisibility(View.VISIBLE);			
		((VirtualKeyboardManualView) mManualLayout).start(this,needStartMidlet);

		ImageView midlethelpBackImageView = (ImageView) findViewById(R.id.midlethelp_back);
		midlethelpBackImageView.setOnTouchListener(toolBarTouchListener);

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.midlethelp_back_relative);
		rl.bringToFront();
		
		if (needStartMidlet) {
			LinearLayout cb=(LinearLayout)findViewById(R.id.vk_manual_checkboxbg);
		    cb.setVisibility(View.VISIBLE);
		}
		mShowHelpPage = true;
		}catch(Exception ex){}
	}
    
}

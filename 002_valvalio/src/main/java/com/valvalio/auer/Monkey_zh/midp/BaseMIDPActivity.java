/*
 * Hosts one Java ME virtual machine inside an Android activity. Each instance is chosen by a
 * 1-based activity ID that indexes a static array of five per-VM service slots. onCreate reads the
 * launching intent's extras and does one of three things: starts the VM, delivers an alarm push to
 * a running VM, or asks the VM to exit and returns a result to the caller. Starting the VM builds
 * the slot's framework, media players and startup arguments, then lays out the framework, camera
 * and video views and the soft-key bar. Touch and key events become numeric events posted to the
 * slot's core framework, and the two soft keys plus an optional menu list mirror the VM's command
 * buttons. A background thread checks for updates and an AsyncTask downloads an APK; both report
 * to the UI thread only through ActivityHandler messages, which drive the managed dialogs.
 */
package com.valvalio.auer.Monkey_zh.midp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.valvalio.ad.AdHolder;
import com.valvalio.auer.Monkey_zh.CommonUtility;
import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.auer.Monkey_zh.framework.IFramework;
import com.valvalio.auer.Monkey_zh.jam.JAM;
import com.valvalio.auer.Monkey_zh.jsr120.SmsEngine;
import com.valvalio.auer.Monkey_zh.jsr135.J2METone;
import com.valvalio.auer.Monkey_zh.jsr135.JAMAudioPlayer;
import com.valvalio.auer.Monkey_zh.jsr135.JAMCameraPlayer;
import com.valvalio.auer.Monkey_zh.jsr135.JAMMicphonePlayer;
import com.valvalio.auer.Monkey_zh.jsr135.JAMVideoPlayer;
import com.valvalio.auer.Monkey_zh.utility.Config;
import com.valvalio.auer.Monkey_zh.utility.Logger;
import com.valvalio.auer.Monkey_zh.view.CameraView;
import com.valvalio.auer.Monkey_zh.view.CommandButton;
import com.valvalio.auer.Monkey_zh.view.FrameworkView;
import com.valvalio.auer.Monkey_zh.view.MenuList;
import com.valvalio.auer.Monkey_zh.view.TextEditor;
import com.valvalio.auer.Monkey_zh.view.VirtualKeyboardView;
import com.valvalio.customize.ad.AdGenerator;
import com.valvalio.update.NemoConstant;
import com.valvalio.update.Updater;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * VM Container main Activity.
 * 
 */
public class BaseMIDPActivity extends Activity implements AdHolder {

	/** Activity Handler to handle different message */
	private class ActivityHandler extends Handler {
		/**
		 * mHandler is created in a field initializer, so this runs on the activity's UI thread and
		 * turns messages from CheckUpdateThread and UpdateTask into dialog changes. The download
		 * cases do nothing while mUpdateInstallDialog is null. UPDATE_DIALOG also clears
		 * mCheckUpdateThread so that checkUpdate can start a new check.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLE_UPDATE_DIALOG:
				mCheckUpdateThread = null;
				showDialog(DIALOG_ID_UPDATE);
				break;
			case HANDLE_UPDATE_DOWNLOAD_START:
				if (null != mUpdateInstallDialog) {
					mUpdateInstallDialog.setMessage(mResources.getString(R.string.downloading));
					mUpdateInstallDialog.setProgress(0);
					// Install stays disabled while bytes are still arriving; only the success case
					// enables it again, so the installer is never offered a file that is still
					// being written.
					mUpdateInstallDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				}
				break;
			case HANDLE_UPDATE_DOWNLOAD_PROGRESS:
				if (null != mUpdateInstallDialog) {
					int progress = msg.arg1;
					mUpdateInstallDialog.setMessage(mResources.getString(R.string.downloading));
					mUpdateInstallDialog.setProgress(progress);
					mUpdateInstallDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				}
				break;
			case HANDLE_UPDATE_DOWNLOAD_FINISH_SUCCESS:
				if (null != mUpdateInstallDialog) {
					mUpdateInstallDialog.setMessage(mResources.getString(R.string.downloaded));
					mUpdateInstallDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
				}
				break;
			case HANDLE_UPDATE_DOWNLOAD_FINISH_FAIL:
				if (null != mUpdateInstallDialog) {
					mUpdateInstallDialog.setMessage(mResources.getString(R.string.download_fail));
					// On failure Install stays disabled and the negative button is relabelled to
					// close, so the only remaining action dismisses the dialog through the shared
					// click listener.
					mUpdateInstallDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.close);
				}
				break;
			case HANDLE_CHECK_UPDATE_DIALOG:
				showDialog(DIALOG_ID_CHECK_UPDATE);
				break;
			case HANDLE_REMOVE_CHECK_UPDATE_DIALOG:
				removeDialog(DIALOG_ID_CHECK_UPDATE);
				break;
			default:
				break;
			}
		}
	}

	/** Callback for updating dialog's select */
	private DialogInterface.OnClickListener mUpdateInstallDialogClickListener = new DialogInterface.OnClickListener() {
		// Both buttons of the download dialog share this listener. Positive hands mUpdateFile to
		// the system package installer with an ACTION_VIEW intent and the APK MIME type; negative
		// sets the task's stop flag and cancels it. Either way the dialog is dismissed.
		public void onClick(DialogInterface dialog, int which) {
			if (Dialog.BUTTON_POSITIVE == which) {
				// "Install", start to install apk
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(mUpdateFile), "application/vnd.android.package-archive");// 移动端安装APK
				startActivity(intent);
			} else if (Dialog.BUTTON_NEGATIVE == which) {
				// "Cancel": stop the download task
				mUpdateTask.stopDownload();
				mUpdateTask.cancel(true);
			}
			dialog.dismiss();
		}
	};

	/**
	 * Cancelling the download dialog acts like pressing Cancel: the read loop in downloadUpdateAPK
	 * ends at its next check of the stop flag.
	 */
	private DialogInterface.OnCancelListener mUpdateInstallDialogCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			mUpdateTask.stopDownload();
			mUpdateTask.cancel(true);
			dialog.dismiss();
		}
	};

	/**
	 * Downloads the APK from the static mUpdateUrl into the static mUpdateFile on a background
	 * thread. Start, progress and result are sent as ActivityHandler messages instead of touching
	 * the dialog directly, so whichever dialog mUpdateInstallDialog holds at that moment is the
	 * one updated.
	 */
	private class UpdateTask extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * Written by stopDownload on the UI thread and read by the download loop once per
		 * 1024-byte read.
		 */
		private boolean stopDownload = false;

		@Override
		protected Boolean doInBackground(Void... params) {
			// Notify main thread to reset progress
			Message msg = Message.obtain();
			msg.what = HANDLE_UPDATE_DOWNLOAD_START;
			mHandler.sendMessage(msg);
			// Blocks this worker thread until the body is fully read, the stop flag is seen, or an
			// exception occurs; the Boolean then goes to onPostExecute.
			Boolean result = downloadUpdateAPK(mUpdateUrl);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Notify main thread to update progress
			Message msg = Message.obtain();
			msg.what = HANDLE_UPDATE_DOWNLOAD_PROGRESS;
			msg.arg1 = progress[0];
			mHandler.sendMessage(msg);
		}

		/**
		 * Runs on the UI thread after doInBackground returns; a false result, from a stop or any
		 * exception, shows the failure text.
		 */
		protected void onPostExecute(Boolean result) {
			// Notify main thread that download is finish, or fail
			Message msg = Message.obtain();
			if (result) {
				msg.what = HANDLE_UPDATE_DOWNLOAD_FINISH_SUCCESS;
			} else {
				msg.what = HANDLE_UPDATE_DOWNLOAD_FINISH_FAIL;
			}
			mHandler.sendMessage(msg);
		}

		public void stopDownload() {
			stopDownload = true;
		}

		/**
		 * Creates the target file, opens a GET connection and copies the body in 1024-byte chunks,
		 * publishing whole-number percentages as it goes. Returns true only when the stream ends
		 * without the stop flag set, and false on a stop or any Throwable. The finally block
		 * closes both streams and disconnects on every path.
		 */
		private Boolean downloadUpdateAPK(String updateUrl) {
			FileOutputStream fos = null;
			InputStream is = null;
			HttpURLConnection connection = null;
			try {
				mUpdateFile.createNewFile();
				fos = new FileOutputStream(mUpdateFile);
				URL url = new URL(updateUrl);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				connection.setDoOutput(false);
				connection.connect();
				is = connection.getInputStream();
				// getContentLength returns -1 when the server sends no length. Every percentage
				// computed below is then zero or negative, never exceeds the last one, and no
				// progress is published.
				int totalLength = connection.getContentLength();
				byte[] buffer = new byte[1024];
				int len = 0;
				int lengthSum = 0;
				int tmp_percentage = 0;
				int percentage = 0;
				// The read happens before the stop check, so a read already under way completes,
				// but its bytes are not written once the flag is set.
				while ((len=is.read(buffer))!= -1 && !stopDownload) {
					lengthSum += len;
					// Example: with totalLength 200000, after three reads lengthSum is 3072, which
					// gives 1.536 and truncates to 1. Progress is published only when this integer
					// rises, so the dialog gets roughly one update per percent.
					tmp_percentage = (int) (((float) lengthSum / totalLength) * 100);
					// Notify main thread to progress bar
					if (tmp_percentage>percentage) {
						percentage = tmp_percentage;
						publishProgress(new Integer(percentage));
					}
					fos.write(buffer, 0, len);
				}

				fos.close();
				is.close();
				// A stopped download returns false even though part of the file was written, so
				// the dialog shows the failure message.
				if (stopDownload) {
					return new Boolean(false);
				} else {
					return new Boolean(true);
				}
			} catch (Throwable tr) {
				return new Boolean(false);
			} finally {
				try {
					if (null != fos) {
						fos.close();
					}
				} catch (Throwable tr) {
					// do nothing
				}
				try {
					if (null != is) {
						is.close();
					}
				} catch (Throwable tr) {
					// do nothing
				}
				if (null != connection) {
					connection.disconnect();
				}
			}
		}
	}

	/**
	 * Runs the Updater check off the UI thread and stores its outcome in the static mUpdateBundle,
	 * which createUpdateDialog reads later. The optional checking dialog is shown and removed
	 * through handler messages, never touched directly.
	 */
	private class CheckUpdateThread extends Thread {
		private boolean mShowProgressDialog;
		private boolean mShowUpdateDialog;
		private boolean mIsCancel = false;

		/**
		 * showProgressDialog controls the indeterminate "checking" dialog; showUpdateDialog
		 * decides whether a "no update" notice appears when the check finds nothing.
		 */
		public CheckUpdateThread(boolean showProgressDialog, boolean showUpdateDialog) {
			super();
			mShowProgressDialog = showProgressDialog;
			mShowUpdateDialog = showUpdateDialog;
			mIsCancel = false;
		}

		public void run() {
			boolean isUpdate = false;
			String updateUrl = null;
			// Any failure, including one inside Updater, leaves isUpdate false and updateUrl null,
			// so the outcome is treated as no update.
			try {
				if (mShowProgressDialog) {
					Message msg = Message.obtain();
					msg.what = HANDLE_CHECK_UPDATE_DIALOG;
					mHandler.sendMessage(msg);
				}
				Updater updater = new Updater();
				isUpdate = updater.checkUpdate(mResources);
				updateUrl = updater.getUpdateUrl();
			} catch (Throwable tr) {
				// do nothing
			}

			// The bundle is written before the handler is asked to show DIALOG_ID_UPDATE, so
			// onCreateDialog reads this run's values.
			mUpdateBundle = new Bundle();
			mUpdateBundle.putBoolean("is_update", isUpdate);
			mUpdateBundle.putString("update_url", updateUrl);
			mUpdateBundle.putBoolean("show_update_dialog", mShowUpdateDialog);

			if (mShowProgressDialog) {
				Message msg = Message.obtain();
				msg.what = HANDLE_REMOVE_CHECK_UPDATE_DIALOG;
				mHandler.sendMessage(msg);
			}

			// If the user cancelled the checking dialog, the result dialog is skipped, although
			// mUpdateBundle has already been replaced.
			if (!mIsCancel) {
				Message msg = Message.obtain();
				msg.what = HANDLE_UPDATE_DIALOG;
				mHandler.sendMessage(msg);
			}
		}

		/**
		 * Called from the checking dialog's cancel listener on the UI thread.
		 */
		public void cancel() {
			mIsCancel = true;
		}
	}

	/** Message */
	private final static int HANDLE_UPDATE_RECENTLY_PLAYED = 0;
	/**
	 * Values for Message.what in ActivityHandler. START, PROGRESS and the two FINISH codes come
	 * from UpdateTask; UPDATE_DIALOG and the two check-dialog codes come from CheckUpdateThread.
	 */
	private final static int HANDLE_UPDATE_DIALOG = 1;
	private final static int HANDLE_UPDATE_DOWNLOAD_START = 2;
	private final static int HANDLE_UPDATE_DOWNLOAD_PROGRESS = 3;
	private final static int HANDLE_UPDATE_DOWNLOAD_FINISH_SUCCESS = 4;
	private final static int HANDLE_UPDATE_DOWNLOAD_FINISH_FAIL = 5;
	private final static int HANDLE_CHECK_UPDATE_DIALOG = 6;
	private final static int HANDLE_REMOVE_CHECK_UPDATE_DIALOG = 7;

	/** Tab */
	private static final int SELECT_PAGE_PHOTO = 0;
	private static final int SELECT_PAGE_MUSIC = 1;
	private static final int SELECT_PAGE_VIDEO = 2;
	private static final int SELECT_PAGE_MORE = 3;

	/** Dialog id */
	private static final int DIALOG_ID_WAIT = 0;
	/**
	 * IDs passed to showDialog and removeDialog and switched on in onCreateDialog.
	 */
	private static final int DIALOG_ID_ABOUT = 1;
	private static final int DIALOG_ID_SDCARD_NOT_EXISTED = 2;
	private static final int DIALOG_ID_UPDATE_INSTALL = 3;
	private static final int DIALOG_ID_UPDATE = 4;
	private static final int DIALOG_ID_CHECK_UPDATE = 5;

	/** ActivityHandler */
	private ActivityHandler mHandler = new ActivityHandler();
	/** MIDP Activity */
	private static BaseMIDPActivity sMidpActivity = null;
	/** Layout */
	private RelativeLayout mainLayout;
	/** Framework view */
	private FrameworkView mFrameworkView;
	/** Resources */
	private Resources mResources = null;
	/** General Settings */
	private SharedPreferences mGeneralSettings = null;
	/** Menu buttons */
	private CommandButton[] mMenuButtons;
	/** Activity id */
	private int mActivityID = 0;
	/** Commands buttons */
	private CommandButton[] mCommandButtons;
	/**
	 * Keeps each VM's command buttons across activity recreation. onSaveInstanceState stores them
	 * under the activity ID, and the startup path of onCreate reads them back to rebuild the
	 * soft-key bar. The map is created only by constructJAM.
	 */
	private static HashMap<Integer, CommandButton[]> sCommandButtonMap = null;
	/** Activity service and application manager */
	public static final int VM_AGENT_SIZE = 5;
	/**
	 * Static so a slot outlives the activity that filled it; a slot still marked EmulatorUse is
	 * reused as is by the next startup of the same ID. The array exists only between constructJAM
	 * and destoryJAM.
	 */
	private static VMService[] mVmService;
	/** Alarm manager */
	private AlarmManager alarmManager = null;
	/** Left and right menu */
	private Button mLeftSoftKeyButton;
	private Button mRightSoftKeyButton;
	/** Containner Name */
	private String containerName;
	/** Core Service of framework */
	private IFramework mCoreService;
	/** MIDlet suite name and push bundle */
	private String mMIDletSuiteName;
	/**
	 * Set only when an alarm push arrives for an empty slot; sendRequestAndBack returns it to the
	 * caller and then clears it.
	 */
	private Bundle pushBundle;

	/** Camera view */
	private CameraView mCameraView = null;
	private SurfaceView mVideoView = null;

	/** Virtual keypad */
	private VirtualKeyboardView mKeyboardView = null;
	/**
	 * Tracks whether showKeyboard has added the panel; showKeyboard and closeKeyboard both check
	 * it, so repeated calls do nothing.
	 */
	private boolean mIsKeyboardVisible = false;

	/** Menu list */
	private MenuList mMenuListView = null;
	/**
	 * True while mMenuListView is attached to mainLayout; every path that removes the list also
	 * clears this flag.
	 */
	private boolean mIsMenuVisible = false;

	/** Default LCD brightness */
	private float DefaultBrightness = 1.0f;
	/**
	 * Static, so it is shared by all instances. Startup resets it to false; confirming the
	 * back-key exit dialog sets it, and from then on onKeyDown ignores every key.
	 */
	static boolean Isterminating = false;
	static boolean MidletRunningStatus = false;
	/** Screen size */
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * When true, setContainnerWidth and setContainnerHeight measure leftover space against the
	 * swapped screen dimensions.
	 */
	public boolean isScreenRotate = false;

	/** Virtual keypad configuration */
	public int mKeyboardConfiguration = 0;
	/**
	 * Last move position forwarded to the VM; onTouchEvent compares new moves with it to drop
	 * duplicates and tiny steps.
	 */
	private int moveX = 0;
	private int moveY = 0;
	/**
	 * Size of the VM drawing area, reported through the setters below; while either value is 0,
	 * onTouchEvent forwards nothing to the VM.
	 */
	private int containnerWidth = 0;
	private int containnerHeight = 0;
	/**
	 * Screen size minus container size, per axis, exposed through getDivW and getDivH.
	 */
	private int divWidth = 0;
	private int divHeight = 0;
	/**
	 * Time in milliseconds of the last move forwarded to the VM.
	 */
	private long lastPointerTime = 0;

	/** Text editor */
	private TextEditor v_me = null;

	/** Update */
	private static final int VERSION_DOWNLOADER = 0;
	private static final int VERSION_WEBSITE = 1;
	/**
	 * Update state is static so it survives the activity being recreated while a check or download
	 * is running.
	 */
	private static Bundle mUpdateBundle = null;
	private static AlertDialog mUpdateDialog = null;
	private static ProgressDialog mUpdateInstallDialog = null;
	private static String mUpdateUrl = null;
	private static File mUpdateFile = null;
	private static UpdateTask mUpdateTask = null;
	private static CheckUpdateThread mCheckUpdateThread = null;
	// share intent
	public static boolean isClickShared = false;
	/**
	 * Request code for the share chooser; onActivityResult matches it to clear isClickShared.
	 */
	private final int SHARED_FUN = 1000;
	// GA
	EasyTracker tracker = null;
	Tracker tk = null;

	/**
	 * Returns the instance that last ran the startup branch of onCreate, which is not necessarily
	 * the one currently in front; the soft-key listeners dispatch through it.
	 */
	public static synchronized BaseMIDPActivity getActivity() {
		return sMidpActivity;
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

	public JAMVideoPlayer getVideoPlay() {
		// These per-VM getters index the static slot array with mActivityID - 1, so the slot for
		// this ID must be filled.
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

	/**
	 * Must run before any instance of this activity starts, since onCreate and the static helpers
	 * index mVmService. Calling it again replaces both the slot array and the command-button map,
	 * dropping any existing slots.
	 */
	public static void constructJAM() {
		mVmService = new VMService[VM_AGENT_SIZE];
		sCommandButtonMap = new HashMap<Integer, CommandButton[]>(VM_AGENT_SIZE);
	}

	/**
	 * 获取一个短信发送确认对象
	 * 
	 * @param emulatorID
	 *            第几个虚拟机
	 * @return SmsConfirm对象
	 */
	public static SmsEngine.SmsConfirm getSmsConfirm(int emulatorID) {
		// Returns null for an ID outside 1 to the array length, or when the slot's core service is
		// null.
		SmsEngine.SmsConfirm smsconfirm = null;
		Logger.setDebugLog("BaseMIDPActivity", "Get Confirm control object.");
		if (emulatorID <= mVmService.length && emulatorID >= 1) {
			IFramework ser = mVmService[emulatorID - 1].CoreService;
			if (ser != null)
				smsconfirm = ser.getSmsConfirm();
		}

		return smsconfirm;
	}

	/**
	 * 销毁一份虚拟机内容
	 * 
	 * @param id
	 *            第几个虚拟机
	 */
	public static void destoryOneJAM(int id) {
		// Only the tone player is closed; the other helpers are simply dropped. The slot itself is
		// cleared, so checkRunning reports false for this ID and the next startup builds a new
		// VMService.
		Logger.setDebugLog("BaseMIDPActivity", "Clean up static memory.");
		VMService vService = mVmService[id - 1];
		if (vService != null) {
			if (vService.SmsEngine != null) {
				vService.SmsEngine = null;
			}

			if (vService.MediaPlay != null) {
				vService.MediaPlay = null;
			}

			if (vService.TonePlayer != null) {
				vService.TonePlayer.close();
				vService.TonePlayer = null;
			}
			if (vService.videoMediaPlay != null) {
				vService.videoMediaPlay = null;
			}
			if (vService.cameraMediaPlay != null) {
				vService.cameraMediaPlay = null;
			}
			if (vService.micphonePlay != null) {
				vService.micphonePlay = null;
			}
			vService.CoreService = null;
		}
		mVmService[id - 1] = null;
	}

	/**
	 * Resets and clears every slot, then drops the array itself, so constructJAM must run again
	 * before any other slot access.
	 */
	public static void destoryJAM() {
		for (int counter = 0; counter < VM_AGENT_SIZE; counter++) {
			if (mVmService[counter] != null) {
				mVmService[counter].reset();
				mVmService[counter] = null;
			}
		}
		mVmService = null;
	}

	public SmsEngine getSmsEngine() {
		return mVmService[mActivityID - 1].SmsEngine;
	}

	public JAMAudioPlayer getAudioPlayer() {
		return mVmService[mActivityID - 1].MediaPlay;
	}

	public J2METone getTonePlayer() {
		return mVmService[mActivityID - 1].TonePlayer;
	}

	/**
	 * 检查虚拟机是否在执行状态
	 * 
	 * @param vmID
	 *            第几个虚拟机
	 * @return 是否在执行
	 */
	public static boolean checkRunning(int vmID) {
		// True only when the slot exists and the startup path has marked it in use; reset clears
		// the mark.
		return mVmService[vmID - 1] != null && mVmService[vmID - 1].EmulatorUse;
	}

	public String getMIDletSuiteName() {
		return mMIDletSuiteName;
	}

	/**
	 * Holds one VM's core framework and the media and SMS helpers bound to it; onCreate fills all
	 * of them together whenever EmulatorUse is false.
	 */
	private static class VMService {
		/** Core framework service */
		public IFramework CoreService;
		/** SMS engine */
		public SmsEngine SmsEngine;
		/** Audio player */
		public JAMAudioPlayer MediaPlay;
		/** J2ME tone player */
		public J2METone TonePlayer;
		/** Video player */
		public JAMVideoPlayer videoMediaPlay;
		/** Camera player */
		public JAMCameraPlayer cameraMediaPlay;
		public JAMMicphonePlayer micphonePlay;
		/** multi-part arrays */
		public boolean[] multipartFlags;
		/** State code */
		public int stateCode;
		/** Using flag */
		public boolean EmulatorUse;

		/**
		 * 
		 * 重置虚拟机。
		 */
		public void reset() {
			// multipartFlags and stateCode are left unchanged.
			this.CoreService = null;
			this.SmsEngine = null;
			this.MediaPlay = null;
			this.TonePlayer = null;
			this.EmulatorUse = false;
			this.videoMediaPlay = null;
			this.cameraMediaPlay = null;
			this.micphonePlay = null;
		}
	}

	/**
	 * 初始化虚拟机
	 * 
	 * @param activityName
	 *            : Activity name
	 * @param self
	 *            : Current Activity
	 * @param activityID
	 *            : Activity ID
	 */
	protected void init(String activityName, Activity self, int activityID) {
		// Must run before onCreate, because every slot lookup subtracts one from mActivityID and
		// the default 0 would give index -1.
		containerName = activityName;
		mActivityID = activityID;
	}

	/**
	 * Calls initFramework with a null activity and the 0-based index, then ends the activity.
	 * Without a pending push it returns result code 1 with EmulatorID. When an alarm push reached
	 * an empty slot it returns result code 2 with the push extras plus run=2 and EmulatorID.
	 */
	public void sendRequestAndBack() {
		Logger.setDebugLog(containerName, "sendRequestAndBack pushBundle=" + pushBundle);
		if (mCoreService != null) {
			mCoreService.initFramework(null, mActivityID - 1);
		}

		if (null == pushBundle) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("EmulatorID", mActivityID);
			intent.putExtras(bundle);
			setResult(1, intent);
			finish();
		} else {
			Intent intent = new Intent();
			pushBundle.putInt("run", 2);
			pushBundle.putInt("EmulatorID", mActivityID);
			intent.putExtras(pushBundle);
			pushBundle = null;
			setResult(2, intent);
			finish();
		}
	}

	/**
	 * Skipped while the share chooser is open, so leaving for sharing does not tear the VM down.
	 * Otherwise it saves the command buttons in the static map, closes any text editor, sets the
	 * core service's keep-alive flag, destroys the service and finishes. A later startup with this
	 * ID then rebuilds the soft keys from the map.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Logger.setDebugLog(containerName, "Process is on onSaveInstanceState()");
		if (isClickShared)
			return;
		sCommandButtonMap.put(mActivityID, mCommandButtons);
		if (v_me != null) {
			v_me.closeView();
			v_me = null;
		}

		mCoreService.setKeepAlive(true);
		mCoreService.destroy();

		Logger.setDebugLog(containerName, "All resource is to be free.");
		finish();
	}

	/**
	 * Loads a class named Framework followed by the activity ID in the framework package, so ID 2
	 * loads Framework2. Any lookup, access or construction failure prints the trace and returns
	 * null.
	 */
	private IFramework generateFramework(int activityID) {
		try {
			Logger.setDebugLog(containerName, "Generate framework.");
			Class<?> clazz = Class.forName("com.valvalio.auer.Monkey_zh.framework.Framework" + activityID);
			IFramework iframework = (IFramework) clazz.newInstance();
			return iframework;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		} catch (InstantiationException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The static flag is set true at startup and false once the user confirms exit.
	 */
	public static boolean IsMidletRunning() {
		return MidletRunningStatus;
	}

	public static void setMidletRunningStaus(boolean statusFlag) {
		MidletRunningStatus = statusFlag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.setDebugLog(containerName, "Process is on OnCreate() this=" + this);
		super.onCreate(savedInstanceState);

		mResources = getResources();

		Object object = getSystemService(ALARM_SERVICE);
		alarmManager = (AlarmManager) object;
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		Logger.setDebugLog(containerName, "Process is on OnCreate() screenWidth=" + screenWidth + ", screenHeight="
				+ screenHeight);
		// Get caller info
		Intent intent = getIntent();
		Bundle callerBundle = intent.getExtras();
		// UI config
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Captures the window brightness as it was before the VM runs; getDefaultBrightness
		// returns it.
		DefaultBrightness = lp.screenBrightness;
		if (callerBundle.containsKey("startup")) {
			Logger.setDebugLog(containerName, "Process is on OnCreate(), start VM.");
			// From here on getActivity returns this instance, including for the soft-key listeners
			// registered below.
			sMidpActivity = this;

			callerBundle.getBoolean("isReactivate", false);
			Isterminating = false;
			setMidletRunningStaus(true);
			String title = "null";
			// In cover-flow mode the title comes from a string resource named after the selected
			// MIDlet's 1-based index, so index 0 reads c_mid_name_1. A missing resource leaves the
			// title as the text "null".
			if (CommonUtility.isCoverFlowMode(this)) {
				int mSelectedIndx = JAM.getInstance().getMidletIndx();

				String res_name = "c_mid_name_" + Integer.toString(mSelectedIndx + 1);
				int resid = mResources.getIdentifier(res_name, "string", getPackageName());
				if (0 != resid) {
					title = getResources().getString(resid) + "[JAMDemo]";
				} else {
					Log.v("JAM", "Can't find midlet name");
				}
			} else {
				title = getResources().getString(R.string.app_name);
			}

			// GA
			EasyTracker.getInstance().activityStart(this);
			tk = EasyTracker.getTracker();
			// The title is reported to the analytics tracker as a viewed screen.
			tk.trackView(title);

			// A slot still marked in use is reused without rebuilding. A missing slot, or one not
			// in use, gets fresh players and a new framework below and is stored back into the
			// array.
			VMService vmService = mVmService[mActivityID - 1];
			if (null == vmService) {
				Logger.setDebugLog(containerName, "Process is on OnCreate(), start VM service.");
				vmService = new VMService();
				vmService.reset();
			}

			// Service is not in use yet
			if (!vmService.EmulatorUse) {
				Logger.setDebugLog(containerName, "Process is on OnCreate(), reset VM service.");
				vmService.EmulatorUse = true;
				vmService.MediaPlay = new JAMAudioPlayer(this);
				vmService.TonePlayer = new J2METone();
				if (JAM.getInstance() != null)
					vmService.SmsEngine = JAM.getInstance().getSMSEngine();
				// The tone player is opened here and closed only in destoryOneJAM.
				vmService.TonePlayer.open();
				// The video, camera and microphone players built next take this framework or its
				// media tables, so the framework is created first.
				vmService.CoreService = generateFramework(mActivityID);
				vmService.videoMediaPlay = new JAMVideoPlayer(this, vmService.CoreService);
				vmService.cameraMediaPlay = new JAMCameraPlayer(this, vmService.CoreService.getMediaTables());
				vmService.micphonePlay = new JAMMicphonePlayer(this, vmService.CoreService.getMediaTables());
				mVmService[mActivityID - 1] = vmService;
			}

			mCoreService = vmService.CoreService;

			// Binds the framework to this activity with the 1-based ID; sendRequestAndBack later
			// rebinds it with null and the 0-based index.
			mCoreService.initFramework(this, mActivityID);

			Logger.setDebugLog(containerName, "Process is on OnCreate(), Containner is startup");
			// The startup array ends with the suite name; the elements before it are copied
			// unchanged and three paths are appended. Example: {a, b, Suite} gives offset 2 and
			// args {a, b, lib dir/libnemoGO_key.so, install path, lib dir/libnemoGOVM.so}.
			String[] temp = callerBundle.getStringArray("startup");
			final int offset = temp.length - 1;
			mMIDletSuiteName = temp[offset];
			setTitle(mMIDletSuiteName);

			String[] args = new String[offset + 3];

			int index = 0;
			for (index = 0; index < offset; index++) {
				args[index] = temp[index];
			}

			String libPath = Config.NATIVELIB_DIR_PATH;

			args[index] = libPath + "/libnemoGO_" + mCoreService.getSoKeyName() + ".so";
			args[index + 1] = Config.MIDLET_Install_PATH;
			args[index + 2] = libPath + "/" + "libnemoGOVM.so";

			mCoreService.setStartupString(args);

			setContentView(R.layout.midlet_layout);

			// Display main view
			mainLayout = (RelativeLayout) findViewById(R.id.main_layout);

			mFrameworkView = new FrameworkView(this, mCoreService);
			mFrameworkView.setVisibility(View.VISIBLE);

			mVideoView = new SurfaceView(this);
			// The video and camera surfaces are added at 1 by 1 pixel; the players reach them
			// through getVideoView and getCameraView.
			RelativeLayout.LayoutParams videoLayout = new RelativeLayout.LayoutParams(1, 1);
			mVideoView.setLayoutParams(videoLayout);
			SurfaceHolder videoHolder = mVideoView.getHolder();
			videoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			mCameraView = new CameraView(this);
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(1, 1);
			mCameraView.setLayoutParams(layout);
			mainLayout.addView(mFrameworkView);
			mainLayout.addView(mCameraView);
			mainLayout.addView(mVideoView);
			// Set default startup config
			mCoreService.setKeepAlive(false);

			// Init menu
			mLeftSoftKeyButton = (Button) findViewById(R.id.left_softkey);
			// Closes any open menu list first, then replays a soft-left down and up pair through
			// the startup instance's onKeyDown and onKeyUp, so the VM receives event 1 and then
			// event 2 with key 10.
			mLeftSoftKeyButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Logger.setDebugLog(containerName, "leftSoftKeyButton is on onClick() View=" + view);
					if (mIsMenuVisible) {
						mMenuListView.removeMenuList();
						mainLayout.removeView(mMenuListView);
						mIsMenuVisible = false;
					}
					getActivity().onKeyDown(KeyEvent.KEYCODE_SOFT_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_SOFT_LEFT));
					getActivity().onKeyUp(KeyEvent.KEYCODE_SOFT_LEFT, new KeyEvent(KeyEvent.ACTION_UP,
							KeyEvent.KEYCODE_SOFT_LEFT));
				}
			});
			mRightSoftKeyButton = (Button) findViewById(R.id.right_softkey);
			// Always sends soft-right to the VM. Only with more than two command buttons and a
			// non-empty menu array does it also toggle the menu list, which is anchored to the
			// bottom-right of mainLayout.
			mRightSoftKeyButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Logger.setDebugLog(containerName, "rightSoftKeyButton is on onClick()");
					getActivity().onKeyDown(KeyEvent.KEYCODE_SOFT_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_SOFT_RIGHT));
					getActivity().onKeyUp(KeyEvent.KEYCODE_SOFT_RIGHT, new KeyEvent(KeyEvent.ACTION_UP,
							KeyEvent.KEYCODE_SOFT_RIGHT));
					int commandCount = 0;
					if (null != mCommandButtons) {
						commandCount = mCommandButtons.length;
					}
					if ((commandCount <= 2) || (null == mMenuButtons) || (0 >= mMenuButtons.length)) {
						return;
					}

					if (mIsMenuVisible) {
						mMenuListView.removeMenuList();
						mainLayout.removeView(mMenuListView);
						mIsMenuVisible = false;
					} else {
						mMenuListView = (MenuList) getLayoutInflater().inflate(R.layout.menu_list, null);
						mMenuListView.addMenuList(getActivity(), mMenuButtons);
						mainLayout.addView(mMenuListView);
						RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) mMenuListView
								.getLayoutParams();
						layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						layoutparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						mMenuListView.setLayoutParams(layoutparams);
						mIsMenuVisible = true;
					}
				}
			});

			// Non-null only when onSaveInstanceState stored buttons for this ID; a fresh start
			// leaves the bar alone until the VM calls addCommandButtons.
			mCommandButtons = sCommandButtonMap.get(mActivityID);

			if (null != mCommandButtons) {

				LinearLayout linearLayout = (LinearLayout) findViewById(R.id.softkey_bar_layout);
				int len = mCommandButtons.length;
				for (int counter = 0; counter < len; counter++) {
					// Restored buttons are pointed back at this new instance.
					mCommandButtons[counter].setRootActivity(this);
				}

				// The layout rule matches addCommandButtons. One button fills the left key, and
				// two fill both keys. More than two put the first on the left, a Menu label on the
				// right and the rest into mMenuButtons, so 4 buttons give a 3-entry menu of
				// buttons 1 to 3.
				if (len <= 0) { // Length equal to 0
					mMenuButtons = null;
				} else if (1 == len) { // Length equal to 1
					linearLayout.setVisibility(View.VISIBLE);

					String leftSoftKeyText = mCommandButtons[0].getLongLabel();
					// An empty long label falls back to the short label.
					mLeftSoftKeyButton.setText(leftSoftKeyText.equals("") ? mCommandButtons[0].getLabel()
							: leftSoftKeyText);
					mLeftSoftKeyButton.setClickable(true);

					mRightSoftKeyButton.setText("");
					mRightSoftKeyButton.setClickable(false);
					mMenuButtons = null;
				} else if (2 == len) { // Equal to 2
					linearLayout.setVisibility(View.VISIBLE);
					String leftSoftKeyText = mCommandButtons[0].getLongLabel();
					mLeftSoftKeyButton.setText(leftSoftKeyText.equals("") ? mCommandButtons[0].getLabel()
							: leftSoftKeyText);
					mLeftSoftKeyButton.setClickable(true);

					String rightSoftKeyText = mCommandButtons[1].getLongLabel();
					mRightSoftKeyButton.setText(rightSoftKeyText.equals("") ? mCommandButtons[1].getLabel()
							: rightSoftKeyText);
					mRightSoftKeyButton.setClickable(true);
					mMenuButtons = null;
				} else if (len > 2) {
					// Show softkey bar and two buttons
					linearLayout.setVisibility(View.VISIBLE);
					String leftSoftKeyText = mCommandButtons[0].getLongLabel();
					mLeftSoftKeyButton.setText(leftSoftKeyText.equals("") ?
							mCommandButtons[0].getLabel() : leftSoftKeyText);
					mLeftSoftKeyButton.setClickable(true);
					mRightSoftKeyButton.setText(R.string.btn_Menu);
					mRightSoftKeyButton.setClickable(true);

					// Construct menu buttons
					mMenuButtons = new CommandButton[len - 1];
					System.arraycopy(mCommandButtons, 1, mMenuButtons, 0, len - 1);
				}
			}
		}

		else if (callerBundle.containsKey("resume")) {
			Logger.setDebugLog(containerName, "Process is on OnCreate(), Containner is resume.");
			// Only an alarm push is acted on; any other push type, or a resume without
			// pushRegistry, just finishes.
			if (callerBundle.containsKey("pushRegistry")) {

				String pushType = callerBundle.getString("pushRegistry");

				if ("alarm".equals(pushType)) {
					// With no VM for this ID, the push extras go back to the caller through
					// sendRequestAndBack with result code 2.
					if (null == mVmService[mActivityID - 1]) {
						pushBundle = callerBundle;
						Logger.setDebugLog("MIDPActivity" + mActivityID, "Service NULL");
						sendRequestAndBack();

						return;
					}

					mCoreService = mVmService[mActivityID - 1].CoreService;

					// Passes the alarm handle from the extras to the running VM's core service.
					mCoreService.nativetriggerAlarmPush(callerBundle.getInt("handle"));

					mCoreService.setKeepAlive(false);
				}
			}
			finish(); // the push reached the running VM, whose own screen stays in use
			return;
		} else if (callerBundle.containsKey("finish")) {
			Logger.setDebugLog(containerName, "Process is on OnCreate(), Containner is finished");

			// With no slot, the caller gets result code 1 at once. Otherwise event 30, the same
			// event the back-key exit dialog posts, is sent before returning.
			VMService vmService = mVmService[mActivityID - 1];
			if (null == vmService) {
				sendRequestAndBack();

				return;
			}

			mCoreService = vmService.CoreService;

			// Exit
			mCoreService.post(30, 0, 0);

			mCoreService.setKeepAlive(false);

			// Exit
			sendRequestAndBack();
			return;
		}
		mGeneralSettings = getSharedPreferences(mResources.getString(R.string.general_preferences_name),
				Activity.MODE_PRIVATE);
		// Auto check update
		if (CommonUtility.isCoverFlowMode(this)) {
			long currentTime = System.currentTimeMillis();
			// The default of -1 makes the first run always check.
			long lastUpdateTime = mGeneralSettings.getLong(mResources.getString(R.string.last_update_time_key), -1L);
			// Fourteen days in milliseconds: 14 * 24 * 3600 * 1000 = 1209600000, which fits in an
			// int before being widened in the long addition. This automatic check runs without a
			// progress dialog and without a "no update" notice.
			if (lastUpdateTime < 0 || currentTime >= lastUpdateTime + 14 * 24 * 3600 * 1000) {
				checkUpdate(false, false);
			}
		}
		// AD
		int mSelectedIndx = JAM.getInstance().getMidletIndx();
		// The ad is created for the selected MIDlet index; getAdLayout supplies its container.
		AdGenerator.createAd(this, this, mSelectedIndx);

	}

	/**
	 * Turns a touch into VM coordinates and posts event 4 on down, 5 on up and 7 on move. Other
	 * actions, and touches outside 0 to the container size on either axis, go to default handling.
	 * A touch that passes the zero-size check closes an open menu list even when it lands outside
	 * the container.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		if ((0 == containnerWidth) || (0 == containnerHeight)) {
			return super.onTouchEvent(event);
		}
		// Remove current Layout
		if (mIsMenuVisible) {
			mMenuListView.removeMenuList();
			mainLayout.removeView(mMenuListView);
			mIsMenuVisible = false;
		}

		int[] layoutInWindow = new int[2];
		mainLayout.getLocationInWindow(layoutInWindow);
		int x = (int) event.getX();
		// y is made relative to the top of mainLayout; x is used as is.
		int y = (int) event.getY() - layoutInWindow[1];

		if ((x > containnerWidth) || (y > containnerHeight)) {
			// Pass pointer event to navigator control interface
			return super.onTouchEvent(event);
		}

		if ((y < 0) || (x < 0)) {
			return super.onTouchEvent(event);
		}

		int eventID = 0;
		// Follow is for frameworkView
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			eventID = 4;
			break;
		case MotionEvent.ACTION_UP:
			eventID = 5;
			break;
		case MotionEvent.ACTION_MOVE:
			if ((moveX == x) && (moveY == y)) {
				return super.onTouchEvent(event);
			} else {
				long currentTime = System.currentTimeMillis();
				int stepX = Math.abs(moveX - x);
				int stepY = Math.abs(moveY - y);
				long time = Math.abs(currentTime - lastPointerTime);
				// Ignore small, rapid moves
				if ((stepX <= 3) && (stepY <= 3) && (time <= 350L)) {
					return super.onTouchEvent(event);
				} else {
					lastPointerTime = currentTime;
					eventID = 7;
					moveX = x;
					moveY = y;
				}
			}
			break;
		default:
			// Return for other event immediately
			return super.onTouchEvent(event);
		}
		mCoreService.post(eventID, x, y);
		ret = true;
		return ret;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		boolean isLongPress = event.isLongPress();
		int repeatCount = event.getRepeatCount();
		Logger.setDebugLog(containerName, "onKeyDown keyCode=" + keyCode + ", isLongPress=" + isLongPress
				+ ", repeatCount=" + repeatCount);

		// Once Isterminating is set, every key returns false without reaching the VM. Back opens
		// an exit confirmation instead of reaching the VM. Digits post event 1 with values 0 to 9
		// on first press, and event 3 on a long press or repeat. Other keys are mapped to VM key
		// codes and posted the same way; unmapped keys pass their Android key code unchanged.
		if (!Isterminating) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				String title = mResources.getString(R.string.query_exit_title);
				String content_1 = mResources.getString(R.string.query_exit_content);
				// The message is the base text followed by the MIDlet or app name in quotes and a
				// question mark.
				String content_2 = content_1 + "\"";
				if (CommonUtility.isCoverFlowMode(this)) {
					int mSelectedIndx = JAM.getInstance().getMidletIndx();
					String res_name = "c_mid_name_" + Integer.toString(mSelectedIndx + 1);
					int resid = mResources.getIdentifier(res_name, "string", getPackageName());
					if (0 != resid) {
						content_2 = content_2 + getResources().getString(resid);
					} else {
						Log.v("JAM", "Can't find midlet name");
					}
				} else {
					content_2 = content_2 + getResources().getString(R.string.app_name);
				}
				content_2 = content_2 + "\"?";

				new AlertDialog.Builder(this).setTitle(title).setMessage(content_2)
						.setPositiveButton(mResources.getString(R.string.btn_OK), new DialogInterface.OnClickListener() {
							// Confirming posts event 30, clears keep-alive and sets both static
							// flags; the activity itself is not finished here.
							public void onClick(DialogInterface Dialoginterface, int i) {
								mCoreService.post(30, 0, 0);
								mCoreService.setKeepAlive(false);
								Isterminating = true;
								setMidletRunningStaus(false);
							}
						}).setNegativeButton(mResources.getString(R.string.btn_Cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface Dialoginterface, int i) {
										// do nothing
									}
								}).show();
			} else if (keyCode == KeyEvent.KEYCODE_MENU) {
				// Disable long press menu key
				ret = isLongPress ? true : super.onKeyDown(keyCode, event);
			} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
				ret = true; // disable search key
			} else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
				if (isLongPress || repeatCount >= 1) {
					mCoreService.post(3, keyCode - KeyEvent.KEYCODE_0, 0);
				} else {
					mCoreService.post(1, keyCode - KeyEvent.KEYCODE_0, 0);
				}
				ret = super.onKeyDown(keyCode, event);
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				// Volume keys sync the audio player's volume and then take the default handling.
				getAudioPlayer().syncMaxVolume(keyCode);
				ret = super.onKeyDown(keyCode, event);
			} else {
				// Pass key event to navigator control interface
				int meKeyCode = keyCode;
				switch (keyCode) {
				case KeyEvent.KEYCODE_SOFT_LEFT:
					meKeyCode = 10;
					break;
				case KeyEvent.KEYCODE_SOFT_RIGHT:
					meKeyCode = 11;
					break;
				case KeyEvent.KEYCODE_CALL:
					meKeyCode = 17;
					break;
				case KeyEvent.KEYCODE_ENDCALL:
					meKeyCode = 18;
					break;
				case KeyEvent.KEYCODE_STAR:
					meKeyCode = 20;
					break;
				case KeyEvent.KEYCODE_POUND:
					meKeyCode = 21;
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
					meKeyCode = 13;
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					meKeyCode = 14;
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					meKeyCode = 15;
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					meKeyCode = 16;
					break;
				case KeyEvent.KEYCODE_DPAD_CENTER:
					meKeyCode = 12;
					break;
				case KeyEvent.KEYCODE_VOLUME_UP:
					meKeyCode = 22;
					break;
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					meKeyCode = 23;
					break;
				case KeyEvent.KEYCODE_CAMERA:
					meKeyCode = 24;
					break;
				case KeyEvent.KEYCODE_CLEAR:
					meKeyCode = 19;
					break;
				case KeyEvent.KEYCODE_ENTER:
					meKeyCode = 25;
					break;
				default:
					break;
				}

				if (isLongPress || repeatCount >= 1) {
					mCoreService.post(3, meKeyCode, 0);
				} else {
					mCoreService.post(1, meKeyCode, 0);
				}
				ret = super.onKeyDown(keyCode, event);
			}
		}

		return ret;
	}
	

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		boolean ret = true;

		Logger.setDebugLog(containerName, "onKeyMultiple keyCode=" + keyCode + ", repeatCount=" + repeatCount
				+ ", event=" + event);

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			ret = true; // Disable MENU key
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			ret = true; // Disable SEARCH key
		} else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			// Pass number key event to navigator control interface
			mCoreService.post(3, keyCode - KeyEvent.KEYCODE_0, repeatCount);
			ret = super.onKeyMultiple(keyCode, repeatCount, event);

		} else {
			// Pass key event to navigator control interface
			switch (keyCode) {
			default:
				break;
			}
			ret = super.onKeyMultiple(keyCode, repeatCount, event);
		}

		return ret;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = true;
		boolean isLongPress = event.isLongPress();
		int repeatCount = event.getRepeatCount();
		Logger.setDebugLog(containerName, "onKeyUp keyCode=" + keyCode + ", isLongPress=" + isLongPress
				+ ", repeatCount=" + repeatCount);

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			ret = super.onKeyUp(keyCode, event);

		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			ret = true; // disable SEARCH key
		} else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			mCoreService.post(2, keyCode - KeyEvent.KEYCODE_0, 0);
			ret = super.onKeyUp(keyCode, event);
		} else {
			// Pass key event to navigator control interface
			int meKeyCode = keyCode;
			switch (keyCode) {
			case KeyEvent.KEYCODE_SOFT_LEFT:
				meKeyCode = 10;
				break;
			case KeyEvent.KEYCODE_SOFT_RIGHT:
				meKeyCode = 11;
				break;
			case KeyEvent.KEYCODE_CALL:
				meKeyCode = 17;
				break;
			case KeyEvent.KEYCODE_ENDCALL:
				meKeyCode = 18;
				break;
			case KeyEvent.KEYCODE_STAR:
				meKeyCode = 20;
				break;
			case KeyEvent.KEYCODE_POUND:
				meKeyCode = 21;
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				meKeyCode = 13;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				meKeyCode = 14;
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				meKeyCode = 15;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				meKeyCode = 16;
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
				meKeyCode = 12;
				break;
			case KeyEvent.KEYCODE_VOLUME_UP:
				meKeyCode = 22;
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				meKeyCode = 23;
				break;
			case KeyEvent.KEYCODE_CAMERA:
				meKeyCode = 24;
				break;
			case KeyEvent.KEYCODE_CLEAR:
				meKeyCode = 19;
				break;
			case KeyEvent.KEYCODE_ENTER:
				meKeyCode = 25;
				break;
			default:
				break;
			}
			mCoreService.post(2, meKeyCode, 0);
			ret = super.onKeyUp(keyCode, event);
		}

		return ret;
	}

	@Override
	protected void onStart() {

		Logger.setDebugLog(containerName, "Process is on onStart() this=" + this);
		super.onStart();
	}

	@Override
	protected void onResume() {

		Logger.setDebugLog(containerName, "Process is on onResume() this=" + this);
		// Each resume asks the native method whether the virtual keypad should show. A positive
		// answer shows it; otherwise a keypad that is already open stays open.
		mKeyboardConfiguration = shouldVRKeypadShow();
		if (mKeyboardConfiguration > 0) {
			showKeyboard();
		}
		mCoreService.triggleAudioPlayerResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		Logger.setDebugLog(containerName, "Process is on onPause() this=" + this);
		// The editor view is closed but v_me is kept; editorDone or onSaveInstanceState clears the
		// reference.
		if (v_me != null) {
			v_me.closeView();
		}
		closeMenuList();

		// Set flag for dialog
		mCoreService.notifyErrBoxDone();
		mCoreService.triggleAudioPlayerPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		Logger.setDebugLog(containerName, "Process is on onStop() this=" + this);
		// Every stop posts event 28 to the VM.
		mCoreService.post(28, 0, 0);
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		Logger.setDebugLog(containerName, "Process is on onDestroy() this=" + this);
		// The keyboard panel is removed first; afterwards analytics data is dispatched and the
		// tracker stopped, pairing with activityStart on the startup path.
		closeKeyboard();
		super.onDestroy();

		EasyTracker.getInstance().dispatch();
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * Example: screenWidth 480 and a container width of 240 give divWidth 240. With isScreenRotate
	 * set, the same call subtracts from screenHeight instead, because the screen size is read only
	 * once in onCreate.
	 */
	public void setContainnerWidth(int width) {
		containnerWidth = width;
		if (isScreenRotate) {
			divWidth = screenHeight - containnerWidth;
		} else {
			divWidth = screenWidth - containnerWidth;
		}
	}

	public int getContainnerWidth() {
		return containnerWidth;
	}

	public void setContainnerHeight(int height) {
		containnerHeight = height;
		if (isScreenRotate) {
			divHeight = screenWidth - containnerHeight;
		} else {
			divHeight = screenHeight - containnerHeight;
		}
	}

	public int getContainnerHeight() {
		return containnerHeight;
	}

	/**
	 * An open menu list is always dropped on a configuration change and must be reopened from the
	 * right soft key.
	 */
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		if (mIsKeyboardVisible) {
			relayoutKeyboard();
		}
		if (mIsMenuVisible) {
			mMenuListView.removeMenuList();
			mainLayout.removeView(mMenuListView);
			mIsMenuVisible = false;
		}

		Logger.setDebugLog(containerName, "onConfigurationChanged");
	}

	/**
	 * The editor is kept in v_me so that onPause and onSaveInstanceState can close it; editorDone
	 * clears the reference.
	 */
	public void createMMIEditor(String hint, int maxSize, int inputType, IFramework corservice) {

		v_me = new TextEditor(this, maxSize, inputType, hint, corservice);
		v_me.showView();
	}

	public void editorDone() {
		v_me = null;
	}

	public int getDivH() {
		return divHeight;
	}

	public int getDivW() {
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

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		Logger.setDebugLog(containerName, "onWindowFocusChanged hasFocus=" + hasFocus);
	}

	// Menu implemention
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Cover-flow mode inflates a different menu resource.
		if (CommonUtility.isCoverFlowMode(this)) {
			getMenuInflater().inflate(R.menu.vm_menu_no_update, menu);
		} else {
			getMenuInflater().inflate(R.menu.vm_menu, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}
	// share intent

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the share chooser clears isClickShared, so the next onSaveInstanceState
		// tears down normally.
		switch (requestCode) {
		case SHARED_FUN:
			this.isClickShared = false;
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The keypad item's title shows the action that selecting it will take.
		MenuItem virtualKeyboard = menu.findItem(R.id.virtualKeyboard);
		if (mIsKeyboardVisible) {
			virtualKeyboard.setTitle(R.string.hideKeyboard);
		} else {
			virtualKeyboard.setTitle(R.string.showKeyboard);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.aboutValvaLio: {
			Resources mResources = getResources();
			this.isClickShared = false;
			String aboutString = mResources.getString(R.string.version) + " : "
					+ mResources.getString(R.string.version_name) + "\n" + mResources.getString(R.string.date) + " : "
					+ mResources.getString(R.string.version_date);

			new AlertDialog.Builder(this).setTitle(R.string.about).setMessage(aboutString)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// do nothing
						}
					}).show();
			break;
		}

		case R.id.virtualKeyboard:
			if (mIsKeyboardVisible) {
				closeKeyboard();
			} else {
				showKeyboard();
			}
			break;

		// Builds the share text from the MIDlet name resource, followed by a store or website link
		// and the package name, chosen by the integer version resource. The subject uses the same
		// name plus "!!". isClickShared is set so onSaveInstanceState skips teardown while the
		// chooser is in front.
		case R.id.share_info: {
			int mSelectedIndx = JAM.getInstance().getMidletIndx();
			this.isClickShared = true;
			final int VERSION = getResources().getInteger(R.integer.version);
			String res_name = "c_mid_name_" + Integer.toString(mSelectedIndx + 1);
			int resid = 0;
			resid = mResources.getIdentifier(res_name, "string", getPackageName());
			String text = getResources().getString(R.string.share_content, getResources().getString(resid));
			if (VERSION == VERSION_DOWNLOADER) {
				text += (String) getResources().getText(R.string.share_downloader)
						+ "https://play.google.com/store/apps/details?id=";
				if (CommonUtility.isCoverFlowMode(this)) {
					res_name = "jam_cover_package_" + Integer.toString(mSelectedIndx + 1);
					resid = mResources.getIdentifier(res_name, "string", getPackageName());
					text += (String) getResources().getText(resid);
				} else {
					text += (String) getResources().getText(R.string.packageName);
				}
			} else if (VERSION == VERSION_WEBSITE) {
				text += (String) getResources().getText(R.string.share_website)
						+ "http://downloads.example/AppServer/api/getLastApk?pn=";
				if (CommonUtility.isCoverFlowMode(this)) {
					res_name = "jam_cover_package_" + Integer.toString(mSelectedIndx + 1);
					resid = mResources.getIdentifier(res_name, "string", getPackageName());
					text += (String) getResources().getText(resid);
				} else {
					text += (String) getResources().getText(R.string.packageName);
				}
			}
			Intent share_intent = new Intent();
			share_intent.setAction(Intent.ACTION_SEND);// 设置分享行为
			res_name = "c_mid_name_" + Integer.toString(mSelectedIndx + 1);
			resid = mResources.getIdentifier(res_name, "string", getPackageName());
			String subject = (String) getResources().getText(R.string.share_subject)
					+ (String) getResources().getText(resid) + "!!";
			share_intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			share_intent.putExtra(Intent.EXTRA_TEXT, text);
			share_intent.setType("text/plain");// 设置分享内容的类型
			try {
				startActivityForResult(
						Intent.createChooser(share_intent, (String) getResources().getText(R.string.share)),
						SHARED_FUN);
			} catch (ActivityNotFoundException anfe) {
				anfe.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		case R.id.check_update:
			// A manual check shows both the checking dialog and the "no update" notice.
			checkUpdate(true, true);
			break;

		default:

		}

		// Every item, handled or not, is still passed to the superclass.
		return super.onOptionsItemSelected(item);
	}

	public void closeKeyboard() {
		if (mIsKeyboardVisible) {
			// Removes the view found by the keyboard ID from mainLayout and drops the reference; a
			// later showKeyboard inflates a new panel.
			View view = findViewById(R.id.visualkeyboardview2);
			mainLayout.removeView(view);
			mIsKeyboardVisible = false;
			mKeyboardView = null;
		}
	}

	/**
	 * Inflates the panel into mainLayout, then looks up the keyboard view inside it and anchors it
	 * bottom-centre.
	 */
	public void showKeyboard() {
		if (!mIsKeyboardVisible) {
			LayoutInflater layoutinflater = getLayoutInflater();
			RelativeLayout panel = (RelativeLayout) layoutinflater.inflate(R.layout.keyboard_panel_view, null);
			mainLayout.addView(panel);
			mKeyboardView = (VirtualKeyboardView) findViewById(R.id.visualkeyboardview2);
			mKeyboardView.initVirtualKeyboardView(this);
			RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) mKeyboardView.getLayoutParams();
			layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mKeyboardView.setLayoutParams(layoutparams);
			mIsKeyboardVisible = true;
		}
	}

	public void relayoutKeyboard() {
	}

	private native int shouldVRKeypadShow();

	private native void setIMEISI(String IMEI, String IMSI);

	/**
	 * Called with the VM's current commands; replaces mCommandButtons and rebuilds the soft keys
	 * by the same rule as onCreate, also making both buttons visible. With zero buttons the bar
	 * and labels stay as they were and only the menu array is cleared.
	 */
	public void addCommandButtons(CommandButton[] commandButtons) {
		Logger.setDebugLog(containerName, "addCommandButtons");

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.softkey_bar_layout);
		mCommandButtons = commandButtons;
		int len = commandButtons.length;
		if (len <= 0) { // Length equal to 0
			mMenuButtons = null;
		} else if (1 == len) { // Length equal to 1
			linearLayout.setVisibility(View.VISIBLE);
			mLeftSoftKeyButton.setVisibility(View.VISIBLE);
			mRightSoftKeyButton.setVisibility(View.VISIBLE);

			String leftSoftKeyText = commandButtons[0].getLongLabel();
			mLeftSoftKeyButton.setText(leftSoftKeyText.equals("") ? commandButtons[0].getLabel() : leftSoftKeyText);
			mLeftSoftKeyButton.setClickable(true);

			mRightSoftKeyButton.setText("");
			mRightSoftKeyButton.setClickable(false);
			mMenuButtons = null;
		} else if (2 == len) { // Equal to 2
			linearLayout.setVisibility(View.VISIBLE);
			mLeftSoftKeyButton.setVisibility(View.VISIBLE);
			mRightSoftKeyButton.setVisibility(View.VISIBLE);

			String leftSoftKeyText = commandButtons[0].getLongLabel();
			mLeftSoftKeyButton.setText(leftSoftKeyText.equals("") ? commandButtons[0].getLabel() : leftSoftKeyText);
			mLeftSoftKeyButton.setClickable(true);

			String rightSoftKeyText = commandButtons[1].getLongLabel();
			mRightSoftKeyButton.setText(rightSoftKeyText.equals("") ? commandButtons[1].getLabel() : rightSoftKeyText);
			mRightSoftKeyButton.setClickable(true);
			mMenuButtons = null;
		} else if (len > 2) {
			// Show softkey bar and two buttons
			linearLayout.setVisibility(View.VISIBLE);
			mLeftSoftKeyButton.setVisibility(View.VISIBLE);
			mRightSoftKeyButton.setVisibility(View.VISIBLE);

			String leftSoftKeyText = commandButtons[0].getLongLabel();
			mLeftSoftKeyButton.setText(leftSoftKeyText.equals("") ? commandButtons[0].getLabel() : leftSoftKeyText);
			mLeftSoftKeyButton.setClickable(true);

			mRightSoftKeyButton.setText(R.string.btn_Menu);
			mRightSoftKeyButton.setClickable(true);

			// Construct menu buttons
			mMenuButtons = new CommandButton[len - 1];
			System.arraycopy(commandButtons, 1, mMenuButtons, 0, len - 1);
		}
	}

	/**
	 * Checks both views for null, which makes it usable from onPause even when startup never built
	 * the layout.
	 */
	public void closeMenuList() {
		if (mIsMenuVisible) {
			if (null != mMenuListView) {
				mMenuListView.removeMenuList();
			}

			if (null != mainLayout) {
				mainLayout.removeView(mMenuListView);
			}
			mIsMenuVisible = false;
		}
	}

	/**
	 * Reuses the static progress dialog only when it belongs to this activity. Otherwise it builds
	 * a new horizontal 0 to 100 bar whose buttons and cancel go to the shared listeners, so
	 * handler updates reach the dialog currently on screen.
	 */
	private AlertDialog createUpdateInstallDialog() {
		if (null == mUpdateInstallDialog || mUpdateInstallDialog.getOwnerActivity() != this) {
			mUpdateInstallDialog = new ProgressDialog(this);
			mUpdateInstallDialog.setTitle(R.string.update);
			mUpdateInstallDialog.setMessage(mResources.getString(R.string.downloading));
			mUpdateInstallDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mUpdateInstallDialog.setMax(100);
			mUpdateInstallDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					mResources.getString(R.string.install), mUpdateInstallDialogClickListener);
			mUpdateInstallDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					mResources.getString(R.string.btn_Cancel), mUpdateInstallDialogClickListener);
			mUpdateInstallDialog.setOnCancelListener(mUpdateInstallDialogCancelListener);
		}
		return mUpdateInstallDialog;
	}

	/**
	 * showDialog calls this the first time an ID is shown, and removeDialog makes it run again
	 * next time. Unknown IDs return null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ID_ABOUT:
			String content = mResources.getString(R.string.about_content, mResources.getString(R.string.app_name),
					mResources.getString(R.string.version_name), mResources.getString(R.string.build_date));
			dialog = new AlertDialog.Builder(this).setTitle(R.string.about).setMessage(content)
					.create();
			break;

		case DIALOG_ID_SDCARD_NOT_EXISTED:

			dialog = new AlertDialog.Builder(this).setMessage(R.string.nosdcard)
					.setPositiveButton(R.string.btn_OK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						// Consumes every key. A long MENU press and SEARCH are ignored; releasing
						// the centre key finishes the activity, just like OK.
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							boolean respond;
							boolean isLongPress = event.isLongPress();
							if (keyCode == KeyEvent.KEYCODE_MENU) {
								// Ignore long press menu key
								respond = !isLongPress;
							} else {
								// Ignore search key
								respond = keyCode != KeyEvent.KEYCODE_SEARCH;
							}

							if (respond) {
								int action = event.getAction();
								if ((KeyEvent.ACTION_UP == action) && (KeyEvent.KEYCODE_DPAD_CENTER == keyCode)) {
									finish();
								}
							}

							return true;
						}
					}).create();
			break;

		case DIALOG_ID_UPDATE_INSTALL:
			dialog = createUpdateInstallDialog();
			break;

		case DIALOG_ID_UPDATE:
			dialog = createUpdateDialog();
			break;

		case DIALOG_ID_CHECK_UPDATE:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.check_update));
			progressDialog.setIndeterminate(true);
			// Cancelling marks the thread so it skips the result dialog, and clears
			// mCheckUpdateThread so a new check can start.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (mCheckUpdateThread != null) {
						mCheckUpdateThread.cancel();
					}
					mCheckUpdateThread = null;
				}
			});
			dialog = progressDialog;
			break;

		default:
			// do nothing
			break;
		}

		return dialog;
	}

	/**
	 * Does nothing while a check thread is pending. Otherwise it records the current time as the
	 * last check before the thread starts, so the 14-day automatic check in onCreate counts from
	 * the attempt, not from its success.
	 */
	private void checkUpdate(boolean showProgressDialog, boolean showUpdateDialog) {
		if (mCheckUpdateThread == null) {
			SharedPreferences.Editor editor = mGeneralSettings.edit();
			editor.putLong(mResources.getString(R.string.last_update_time_key), System.currentTimeMillis()).commit();
			mCheckUpdateThread = new CheckUpdateThread(showProgressDialog, showUpdateDialog);
			mCheckUpdateThread.start();
		}
	}

	/**
	 * Built from mUpdateBundle: an update offer when is_update is set, or a "no update" notice
	 * when only show_update_dialog is set. Returns null when no bundle exists, and any exception
	 * during building sets mUpdateDialog to null.
	 */
	private AlertDialog createUpdateDialog() {
		AlertDialog updateDialog = null;
		if (null != mUpdateBundle) {
			try {
				boolean isUpdate = mUpdateBundle.getBoolean("is_update");
				final String updateUrl = mUpdateBundle.getString("update_url");
				boolean showUpdateDialog = mUpdateBundle.getBoolean("show_update_dialog", true);
				if (isUpdate) {
					DialogInterface.OnClickListener updateDialogClickListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (Dialog.BUTTON_POSITIVE == which) { // update
								// Downloader builds open the store page for packageName. Website
								// builds download from the checked URL into a cache file and show
								// the progress dialog. A failure shows a toast, with a dedicated
								// message when no activity can handle the intent.
								int versionDownloader = mResources.getInteger(R.integer.version);
								try {
									// For market downloader
									if (VERSION_DOWNLOADER == versionDownloader) {
										// Turn to Market to download
										Intent intent = new Intent(Intent.ACTION_VIEW);
										String url = "https://play.google.com/store/apps/details?id="
												+ getResources().getString(R.string.packageName);
										intent.setData(Uri.parse(url));
										startActivity(intent);
									} else if (VERSION_WEBSITE == versionDownloader) {
										// Removed first so showDialog below makes onCreateDialog
										// run again for the install dialog.
										removeDialog(DIALOG_ID_UPDATE_INSTALL);
										if (null != updateUrl) {
											// Download apk file only in
											// website
											// version
											mUpdateUrl = updateUrl;
											// API 8 and later use the external cache directory;
											// older versions ensure the data folder exists and
											// write there.
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
												mUpdateFile = new File(getExternalCacheDir(), "cache_1");
											} else {
												CommonUtility.checkDataDirectory();
												mUpdateFile = new File(NemoConstant.NEMOPLAYER_DATA_FOLDER, "cache_1");
											}
											// An old file is deleted so the task's createNewFile
											// starts from an empty file.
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
								} catch (Throwable tr) {
									String text;
									if (tr instanceof ActivityNotFoundException) {
										text = mResources.getString(R.string.activity_not_found)
												+ mResources.getString(R.string.update).toLowerCase();
									} else {
										text = tr.getMessage();
									}
									CommonUtility.showToast(getApplicationContext(), text);
								}
								dialog.cancel();
							} else if (Dialog.BUTTON_NEGATIVE == which) { // cancel
																			// update
								dialog.cancel();
							}

						}
					};
					mUpdateDialog = new AlertDialog.Builder(this).setTitle(R.string.update_title)
							.setMessage(R.string.update_content)
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									removeDialog(DIALOG_ID_UPDATE);
								}
							})
							.setPositiveButton(R.string.update, updateDialogClickListener)
							.setNegativeButton(R.string.btn_Cancel, updateDialogClickListener).create();
				} else if (showUpdateDialog) {
					DialogInterface.OnClickListener updateDialogClickListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (Dialog.BUTTON_POSITIVE == which) {
								dialog.cancel();
							}
						}
					};
					mUpdateDialog = new AlertDialog.Builder(this).setTitle(R.string.title_Information)
							.setMessage(R.string.update_content_none)
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									removeDialog(DIALOG_ID_UPDATE);
								}
							}).setPositiveButton(R.string.btn_OK, updateDialogClickListener).create();
				}
			} catch (Throwable tr) {
				mUpdateDialog = null;
			}

			updateDialog = mUpdateDialog;
		}
		return updateDialog;
	}

	public void postEventInteger(int eventID, int parameter1, int parameter2) {
		// Forwards to this instance's core service unchanged.
		mCoreService.post(eventID, parameter1, parameter2);
	}

	@Override
	public RelativeLayout getAdLayout(int location) {
		// Location 0 selects the upper ad layout; any other value selects the lower one.
		return location == 0 ? ((RelativeLayout) findViewById(R.id.ad_layout_up))
				: ((RelativeLayout) findViewById(R.id.ad_layout_down));
	}

}

/*
 * Runs a MIDlet suite install as a chain of steps on one Android Handler. start resets the shared
 * state, records the source and posts the first step code. For each step code, the handler creates
 * an AbstractInstallProcess the first time, caches it in processPool and calls runProgram with
 * this object. Each step then posts the next code through triggerNext. The steps share install
 * state through the getters and setters here. Reset, alert and progress messages are handled even
 * after an interrupt, but step codes are skipped while interrupt is set, until start clears it.
 */
package com.valvalio.auer.Monkey_zh.installer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.auer.Monkey_zh.installer.MIDletSuite.Version;
import com.valvalio.auer.Monkey_zh.jam.MIDletControl;
import com.valvalio.auer.Monkey_zh.utility.Logger;
import com.valvalio.auer.Monkey_zh.view.MessageDialog;
import com.valvalio.auer.Monkey_zh.view.MessageDialog.Type;

import java.io.IOException;
import java.util.ArrayList;
import java.util.jar.Manifest;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

public class Control {
	public enum InstallFrom {
		Local, OTA, Update, Download, TCK
	}

	public enum InstallType {
		JAD, JAR
	}

	/**
	 * These codes serve as both Message.what values and indexes into processPool, which has 16
	 * slots, so any new code must stay within 0..15. Codes 0, 2, 12 and 13 are handled inline by
	 * the handler and never get a pool entry.
	 */
	static final int PROCESS_RESET = 0;
	static final int PROCESS_LOAD_MIDLET_LIST_FROM_SD = 1;
	static final int PROCESS_DISPLAY_MIDLET_LIST_FROM_SD = 2;
	static final int PROCESS_VERIFY_STARTUP_PATH = 3;
	static final int PROCESS_VERIFY_INSTALL_WEB_DOMAIN = 4;
	static final int PROCESS_CALCULATE_STORAGE_SPACE = 5;
	static final int PROCESS_REQUEST_USER_INSTALL = 6;
	static final int PROCESS_DOWNLOAD_JAR = 7;
	static final int PROCESS_VERIFY_MIDLET_SUITE_ATTRIBUTE = 8;
	static final int PROCESS_SAVE_MIDLET_SUITE_CONFIG = 9;
	static final int PROCESS_LOAD_MIDLET_LIST_FROM_OTA = 10;
	static final int PROCESS_INSTALL_AND_SAVE = 11;
	static final int PROCESS_RESET_ALERT_DIALOG_DISPLAY = 12;
	static final int PROCESS_CHANGE_PROGRESS = 13;
	static final int PROCESS_FINISH_AND_REPORT = 14;
	static final int PROCESS_SELECT_FOLDER = 15;

	public enum HandleConfigFileType {
		Backup, Recover, Delete, DeleteBackupFile
	}

	private static String TAG = "Control";
	// install from OTA/SD card
	private InstallFrom mInstallFrom;
	private InstallType mType;
	private String mFolderName;
	private String mMIDletStorageName;
	private String mJadUrl;
	private String mJarUrl;
	private String mHost;
	private boolean mPrevious;
	private String mPreviousJadUrl;
	private String mPreviousJarUrl;
	private String mPreviousHost;
	private String mMIDletSuiteName;
	private String mMIDletVendor;
	private Version mMIDletVersion;
	private String mMIDletDescription;
	private String mMIDletInstallPath;
	private long mJadSize;
	private long mJarSize;
	private MIDletSuite.MIDletInfo[] mMIDlets;
	
	private String[][] mMIDletPushs;
	private long mDataSize;
	private long mMidletSuiteSize;
	private String mMIDletIcon;// iconfile name get from jad file
	private String mSignature;
	private boolean mMIDletSuiteTrusted;
	private String mTrustedCAName;
	private String mTrustedDomain;
	private boolean mPreviousMIDletSuiteTrusted;
	private String mPreviousTrustedCAName;
	private Version mPreviousVersion;// previous version in OTA
	private Manifest mManifest;

	private InstallProperty mJadProperty;

	/**
	 * URLs queued for install. start clears this list, and Update, Download and TCK add defaultUrl
	 * to it, which is null when the one-argument start is used.
	 */
	private ArrayList<String> installMIDlets = new ArrayList<String>();

	private String mJadTmpFilePath;
	private String mJarTmpFilePath;

	private Handler mainHandler;
	private Activity rootView;
	private View topView;
	private MIDletSuiteDetail detail;
	/**
	 * Holds this Control for the anonymous Handler below, where "this" would mean the Handler
	 * itself.
	 */
	private Control self;
	private MessageDialog totalDialog;
	private String mMIDletInstallNotify;
	private String mMIDletDeleteNotify;

	/**
	 * Only closes the error dialog. Unlike resetDialogHandler, it does not reset the install
	 * state.
	 */
	private OnClickListener alertHandler = new OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			totalDialog.hide(Type.ERROR);
		}

	};

	/**
	 * Indexed by PROCESS_* code and filled the first time each code is handled. Entries are kept
	 * across installs, so one step object is reused for every later install in this Control.
	 */
	private AbstractInstallProcess[] processPool = new AbstractInstallProcess[16];
	/**
	 * The no-argument Handler constructor binds to the looper of the thread that builds Control.
	 * Every step therefore runs on that thread, one message at a time, in the order posted.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == PROCESS_RESET) {
				reset();
				// This is set after reset() because reset() clears interrupt. Setting it
				// afterwards makes any step messages still queued be dropped until start runs
				// again.
				interrupt = true;
			} else if (msg.what == PROCESS_RESET_ALERT_DIALOG_DISPLAY) {
				Bundle bundle = msg.getData();
				String title = bundle.getString("title");
				String message = bundle.getString("message");
				String btnName = bundle.getString("btn");
				// The progress dialog is hidden before the error dialog is shown. The error
				// dialog's button posts PROCESS_RESET through resetDialogHandler.
				totalDialog.hide(Type.PROGRESS);
				totalDialog.displayErrorDialog(rootView,
						title, message,
						btnName, resetDialogHandler);
				// The notify URL is read now, before any reset, because reset() sets it to null.
				// The reset only happens later, when the user presses the dialog button.
				String midletInstallNotify = getMIDletInstallNotify();
				Logger.setDebugLog(TAG, "report install status, midletInstallNotify="+midletInstallNotify);
				if (midletInstallNotify != null){
					// if any error happens, we need to report to provider
					postMsgBackToProvider(message, midletInstallNotify);
				}
			} else if(msg.what == PROCESS_CHANGE_PROGRESS){
				int message = msg.getData().getInt("message");
				totalDialog.changeProgress(message);
			} else if (msg.what == PROCESS_DISPLAY_MIDLET_LIST_FROM_SD) {
				// This relies on a PROCESS_LOAD_MIDLET_LIST_FROM_SD message having been handled
				// first, since that is what puts the selector into the pool.
				MIDletFromSDSelector SdHandler = (MIDletFromSDSelector) processPool[PROCESS_LOAD_MIDLET_LIST_FROM_SD];
				SdHandler.displaySDCARDMIDletList();
			} else if (!interrupt) {
				AbstractInstallProcess installer = processPool[msg.what];
				if (installer == null) {
					// A code with no case here, such as PROCESS_INSTALL_AND_SAVE, is logged and
					// dropped, and nothing is cached for it.
					switch (msg.what) {
					case PROCESS_LOAD_MIDLET_LIST_FROM_SD:
						
						installer = new MIDletFromSDSelector();
						
						break;
					case PROCESS_LOAD_MIDLET_LIST_FROM_OTA:
						installer = new MIDletFromOTASelector();
						break;
					case PROCESS_VERIFY_STARTUP_PATH:
						installer = new VerfiyInstallPathProcess();
						break;
					case PROCESS_VERIFY_INSTALL_WEB_DOMAIN:
						installer = new VerifyInstallWebDomainProcess();
						break;
					case PROCESS_CALCULATE_STORAGE_SPACE:
						installer = new CalculateStorageSpaceProcess();
						break;
					case PROCESS_REQUEST_USER_INSTALL:
						installer = new RequestUserInstallProcess();
						break;
					case PROCESS_DOWNLOAD_JAR:
						installer = new DownloadJarProcess();
						break;
					case PROCESS_VERIFY_MIDLET_SUITE_ATTRIBUTE:
						installer = new VerifyMIDletSuiteAttributeProcess();
						break;
					case PROCESS_SAVE_MIDLET_SUITE_CONFIG:
						installer = new SaveMIDletSuiteConfiguration();
						break;
					case PROCESS_FINISH_AND_REPORT:
						installer = new FinishAndReportProcess();
						break;
					case PROCESS_SELECT_FOLDER:
						Logger.setErrorLog(TAG, "PROCESS_SELECT_FOLDER is disabled");
						return;
					default:
						Logger.setErrorLog(TAG, "No process is defined.");
						return;
					}
					// The step object is cached so that a later message with the same code reuses
					// it, together with any state it holds.
					processPool[msg.what] = installer;
				}
				// The step receives this Control so it can read and write the shared install state
				// and post the next code with triggerNext.
				installer.runProgram(self);
                
			}
		}
	};

	/**
	 * The reset is posted rather than called directly, so it runs after any messages already in
	 * the queue.
	 */
	private OnClickListener resetDialogHandler = new OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			handler.sendEmptyMessage(PROCESS_RESET);
			totalDialog.hide(Type.ERROR);
		}
	};
	private PushRegistry mPushRegistry;
	private MIDletControl midletController;
	private boolean isBack = false;
	private boolean isInstallSingleMIDlet = false;
	private boolean interrupt;

	/**
	 * Starts with the source set to Local and the per-suite state cleared. mainControl is the
	 * handler that triggerMainNext posts to, which is separate from the internal step handler.
	 */
	public Control(Activity rootView, View topView,
			MIDletSuiteDetail detail, MessageDialog totalDialog,
			Handler mainControl, MIDletControl midletController, PushRegistry pushRegistry) {
		this.rootView = rootView;
		this.topView = topView;
		mInstallFrom = InstallFrom.Local;
		this.detail = detail;
		this.totalDialog = totalDialog;
		this.midletController = midletController;
		this.mainHandler = mainControl;
		self = this;
		this.mPushRegistry = pushRegistry;

		reset();
	}
	
	/**
	 * vendor_name is not used. The check is made on the MIDlet name alone.
	 */
	boolean isMIDletRunning(String vendor_name, String midlet_name) {
		return midletController.IsRunning(midlet_name);
	}

	public PushRegistry getPushRegistry() {
		return this.mPushRegistry;
	}

	public void setInstallSingleMIDlet(boolean isInstallSingleMIDlet) {
		this.isInstallSingleMIDlet = isInstallSingleMIDlet;
	}

	public boolean isInstallSingleMIDlet() {
		return isInstallSingleMIDlet;
	}

	/**
	 * Restores the per-suite defaults: JAD type, "untrusted" domain, sizes of 0 and interrupt
	 * false. It does not touch mJarUrl, mJarSize, mFolderName, mMIDletInstallPath,
	 * mMIDletDescription, the temp file paths, mJadProperty, installMIDlets or isBack. Those
	 * values carry over from an earlier install until a step overwrites them.
	 */
	void reset() {
		mType = InstallType.JAD;
		mMIDletStorageName = null;
		mJadUrl = null;
		mJadSize = 0;
		mHost = null;

		mDataSize = 0;
		mMidletSuiteSize = 0;
		mMIDletSuiteName = null;
		mMIDletVendor = null;
		mMIDletVersion = null;
		mMIDletIcon = null;
		mManifest = null;
		mMIDlets = null;
		setMIDletPushs(null);
		mMIDletSuiteTrusted = false;
		mTrustedCAName = null;
		mTrustedDomain = "untrusted";

		mPrevious = false;
		mPreviousHost = null;
		mPreviousJadUrl = null;
		mPreviousJarUrl = null;
		mPreviousVersion = null;
		mPreviousTrustedCAName = null;
		mPreviousMIDletSuiteTrusted = false;
		interrupt = false;

		isInstallSingleMIDlet = false;
		mSignature = null;
		mMIDletInstallNotify = null;
		mMIDletDeleteNotify = null;
	}

	public void start(InstallFrom mInstallFrom) {
		start(mInstallFrom, null);
	}

	/**
	 * The order is: set the source, clear the queue, reset, then post the first step. Local and
	 * OTA begin by loading a MIDlet list. Update and Download show a progress dialog that can be
	 * cancelled, then begin at PROCESS_VERIFY_STARTUP_PATH. TCK goes straight to
	 * PROCESS_REQUEST_USER_INSTALL with no progress dialog.
	 */
	public void start(InstallFrom mInstallFrom, String defaultUrl) {
		this.mInstallFrom = mInstallFrom;
		setInterrupt(false);
		installMIDlets.clear();
		reset();
		
		if (this.mInstallFrom == InstallFrom.Local) {
			Logger.setInformationLog(TAG, "Install type = Local");
			handler.sendEmptyMessage(PROCESS_LOAD_MIDLET_LIST_FROM_SD);
		} else if (this.mInstallFrom == InstallFrom.OTA) {
			Logger.setInformationLog(TAG, "Install type = OTA");
			handler.sendEmptyMessage(PROCESS_LOAD_MIDLET_LIST_FROM_OTA);
		} else if (this.mInstallFrom == InstallFrom.Update) {
			Logger.setDebugLog(TAG, "Install type = Update, defaultUrl=" + defaultUrl);
			installMIDlets.add(defaultUrl);
			totalDialog.displayProgress(R.string.title_install_progress,
					R.string.message_update_progress,
					R.string.btn_interrupt_install_progress,
					new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Logger.setDebugLog(TAG, "User cancel the installation.");
							// interrupt is set at once, so queued steps are skipped even before
							// the PROCESS_RESET message is handled. That handler then sets
							// interrupt back to true after it resets.
							setInterrupt(true);
							totalDialog.hide(Type.PROGRESS);
							handler.sendEmptyMessage(PROCESS_RESET);
						}
					});
			handler.sendEmptyMessage(PROCESS_VERIFY_STARTUP_PATH);
		} else if (this.mInstallFrom == InstallFrom.Download) {
			Logger.setDebugLog(TAG, "Install type = Download, defaultUrl=" + defaultUrl);
			installMIDlets.add(defaultUrl);
			totalDialog.displayProgress(R.string.title_install_progress,
					R.string.message_update_progress,
					R.string.btn_interrupt_install_progress,
					new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Logger.setDebugLog(TAG, "User cancel the installation.");
							setInterrupt(true);
							totalDialog.hide(Type.PROGRESS);
							handler.sendEmptyMessage(PROCESS_RESET);
						}
					});
			handler.sendEmptyMessage(PROCESS_VERIFY_STARTUP_PATH);
		} else if(this.mInstallFrom == InstallFrom.TCK){
			installMIDlets.add(defaultUrl);
			handler.sendEmptyMessage(PROCESS_REQUEST_USER_INSTALL);
		}
	}

	/**
	 * The next step is posted rather than called, so the current step's runProgram returns before
	 * the next one starts. The posted step is dropped if interrupt is set by the time it is
	 * handled.
	 */
	void triggerNext(int command) {
		handler.sendEmptyMessage(command);
	}

	void setJadTmpFilePath(String path) {
		mJadTmpFilePath = path;
	}

	String getJadTmpFilePath() {
		return mJadTmpFilePath;
	}

	void setJarTmpFilePath(String path) {
		mJarTmpFilePath = path;
	}

	String getJarTmpFilePath() {
		return mJarTmpFilePath;
	}

	void setInstallFrom(InstallFrom from) {
		mInstallFrom = from;
	}

	void setMIDletSuiteDataSize(long datasize) {
		mDataSize = datasize;
	}

	long getMIDletSuiteDataSize() {
		return mDataSize;
	}

	public void setManifest(Manifest man) {
		mManifest = man;
	}

	public Manifest getManifest() {
		return mManifest;
	}

	InstallFrom getInstallFrom() {
		return mInstallFrom;
	}

	/**
	 * Shows an error dialog only. It does not reset the state or send anything to the provider.
	 */
	public void showAlert(int title, int message, int btn) {
		totalDialog
				.displayErrorDialog(rootView, rootView
						.getString(title), rootView
						.getString(message), rootView.getString(btn),
						alertHandler);
	}

	public void setMIDletInstallPath(String pathName) {
		this.mMIDletInstallPath = pathName;
	}

	public String getMIDletInstallPath() {
		return this.mMIDletInstallPath;
	}

	public void setMIDletStorageName(String storageName) {
		this.mMIDletStorageName = storageName;
	}
	
	public String getMIDletStorageName(){
		return this.mMIDletStorageName;
	}

	public void setJadUrl(String jadUrl) {
		this.mJadUrl = jadUrl;
	}

	public String getJadUrl() {
		return this.mJadUrl;
	}

	public void setJadSize(long jadSize) {
		this.mJadSize = jadSize;
	}

	public long getJadSize() {
		return this.mJadSize;
	}

	public void setHost(String host) {
		this.mHost = host;
	}

	public String getHost() {
		return this.mHost;
	}

	public void setJarUrl(String jarUrl) {
		this.mJarUrl = jarUrl;
	}

	public String getJarUrl() {
		return this.mJarUrl;
	}

	public void setMIDletSuiteName(String suiteName) {
		this.mMIDletSuiteName = suiteName;
	}

	public String getMIDletSuiteName() {
		return this.mMIDletSuiteName;
	}

	public void setMIDletVersion(Version version) {
		this.mMIDletVersion = version;
	}

	public Version getMIDletVersion() {
		return this.mMIDletVersion;
	}

	public void setMIDletVendor(String vendor) {
		this.mMIDletVendor = vendor;
	}

	public String getMIDletVendor() {
		return this.mMIDletVendor;
	}

	public void setMidletSuiteSize(long size) {
		this.mMidletSuiteSize = size;
	}

	public long getMidletSuiteSize() {
		return this.mMidletSuiteSize;
	}

	public void setMIDlets(MIDletSuite.MIDletInfo[] midlets) {
		this.mMIDlets = midlets;
	}

	public MIDletSuite.MIDletInfo[] getMIDlets() {
		return this.mMIDlets;
	}

	public void setMIDletSuiteTrusted(boolean trusted) {
		this.mMIDletSuiteTrusted = trusted;
	}

	public boolean isMIDletSuiteTrusted() {
		return this.mMIDletSuiteTrusted;
	}

	public void setTrustedCAName(String name) {
		this.mTrustedCAName = name;
	}

	public String getTrustedCAName() {
		return this.mTrustedCAName;
	}

	public void setTrustedDomain(String domain) {
		this.mTrustedDomain = domain;
	}

	public String getTrustedDomain() {
		return this.mTrustedDomain;
	}
	
	public void setPrevious(boolean previous) {
		this.mPrevious = previous;
	}
	public boolean isPrevious() {
		return this.mPrevious;
	}

	void setFolderName(String name) {
		this.mFolderName = name;
	}

	String getFolderName() {
		return this.mFolderName;
	}

	public void setPreviousMIDletSuiteTrusted(boolean trusted) {
		this.mPreviousMIDletSuiteTrusted = trusted;
	}

	public boolean isPreviousMIDletSuiteTrusted() {
		return this.mPreviousMIDletSuiteTrusted;
	}

	public void setPreviousTrustedCAName(String name) {
		this.mPreviousTrustedCAName = name;
	}

	public String getPreviousTrustedCAName() {
		return this.mPreviousTrustedCAName;
	}

	public void setPreviousJadUrl(String previousJadUrl) {
		this.mPreviousJadUrl = previousJadUrl;
	}

	public String getPreviousJadUrl() {
		return this.mPreviousJadUrl;
	}

	public void setPreviousJarUrl(String previousJarUrl) {
		this.mPreviousJarUrl = previousJarUrl;
	}

	public String getPreviousJarUrl() {
		return this.mPreviousJarUrl;
	}

	public void setPreviousHost(String previousHost) {
		this.mPreviousHost = previousHost;
	}

	public String getPreviousHost() {
		return this.mPreviousHost;
	}

	Context getRootView() {
		return rootView;
	}

	MessageDialog getTotalDialog() {
		return totalDialog;
	}

	MIDletSuiteDetail getMIDletSuiteDetail() {
		return detail;
	}

	public void setMIDletIcon(String iconName) {
		this.mMIDletIcon = iconName;
	}

	public String getMIDletIcon() {
		return this.mMIDletIcon;
	}

	/**
	 * Resolves the three string resource ids and hands them to the String overload.
	 */
	public void showAlertAndReset(int title, int message, int btn) {
		showAlertAndReset(rootView
				.getString(title), rootView
				.getString(message), rootView.getString(btn));
	}
	/**
	 * The alert is posted through the handler, so the dialog, the provider report and the later
	 * reset all happen on the handler's thread, in order after earlier messages.
	 */
	void showAlertAndReset(String title, String message, String btn) {
		Bundle sendData = new Bundle();
		sendData.putString("title", title);
		sendData.putString("message", message);
		sendData.putString("btn", btn);
		Message mess = new Message();
		mess.what = PROCESS_RESET_ALERT_DIALOG_DISPLAY;
		mess.setData(sendData);
		handler.sendMessage(mess);
	}
	
	/**
	 * Posts the resource id so that the dialog text changes on the handler's thread.
	 */
	void changeProgress(int errorMsgId) {
		Bundle sendData = new Bundle();
		sendData.putInt("message", errorMsgId);
		Message mess = new Message();
		mess.what = PROCESS_CHANGE_PROGRESS;
		mess.setData(sendData);
		handler.sendMessage(mess);
	}

	/**
	 * Returns the live list, so steps that add to or remove from it change the queue that start
	 * clears.
	 */
	ArrayList<String> getInstallMIDlets() {
		return installMIDlets;
	}

	public boolean isInterrupt() {
		return this.interrupt;
	}

	public void setInterrupt(boolean interrupt) {
		this.interrupt = interrupt;
	}

	public void setType(InstallType type) {
		this.mType = type;
	}

	public InstallType getType() {
		return this.mType;
	}

	public void setMIDletDescription(String description) {
		this.mMIDletDescription = description;
	}

	public String getMIDletDescription() {
		return this.mMIDletDescription;
	}

	public void setJarSize(long jarSize) {
		this.mJarSize = jarSize;
	}

	public long getJarSize() {
		return this.mJarSize;
	}

	public void setSignature(String signature) {
		this.mSignature = signature;
	}

	public String getSignature() {
		return this.mSignature;
	}

	public void setJadProperty(InstallProperty property) {
		this.mJadProperty = property;
	}

	public InstallProperty getJadProperty() {
		return mJadProperty;
	}

	public void setPreviousVersion(Version previousVersion) {
		this.mPreviousVersion = previousVersion;
	}

	public Version getPreviousVersion() {
		return mPreviousVersion;
	}

	/**
	 * Swaps the activity's content view. reverseView puts back the topView given to the
	 * constructor.
	 */
	void setView(View view) {
		rootView.setContentView(view);
	}

	void reverseView() {
		rootView.setContentView(topView);
	}

	/**
	 * Posts to the handler passed into the constructor, not to the internal step handler.
	 */
	void triggerMainNext(int what) {
		mainHandler.sendEmptyMessage(what);
	}

	public void setBack(boolean isBack) {
		this.isBack = isBack;
	}

	public boolean hasBack() {
		return isBack;
	}

	public void setMIDletPushs(String[][] pushs) {
		this.mMIDletPushs = pushs;
	}

	public String[][] getMIDletPushs() {
		return mMIDletPushs;
	}
	
	public void setMIDletInstallNotify(String url){
		this.mMIDletInstallNotify = url;
	}
	
	public String getMIDletInstallNotify(){
		return mMIDletInstallNotify;
	}
	
	public void setMIDletDeleteNotify(String url){
		this.mMIDletDeleteNotify = url;
	}
	
	public String getMIDletDeleteNotify(){
		return this.mMIDletDeleteNotify;
	}

	/**
	 * Resolves the string resource, then sends the text the same way as the static overload.
	 */
	public void postMsgBackToProvider(int pid, final String providerUrl) {
		postMsgBackToProvider(rootView.getString(pid), providerUrl);
	}
	
	/**
	 * Sends the message on a new thread so the network call does not block the caller, and returns
	 * without waiting. The outcome is only logged: a status other than 200 logs the reason phrase,
	 * and I/O failures print a stack trace. The body is message.getBytes() in the platform default
	 * charset.
	 */
	public static void postMsgBackToProvider(final String message, final String providerUrl) {
		// Create a thread to post back the error message.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Logger.setDebugLog(TAG, "postMsgBackToProvider run message="+message+", providerUrl="+providerUrl);
				AndroidHttpClient httpclient = null;
				
				try {
					httpclient = AndroidHttpClient.newInstance("");
					HttpPost httpost = new HttpPost(providerUrl);
					ByteArrayEntity postMessage = new ByteArrayEntity(message.getBytes());
					httpost.setEntity(postMessage);
					HttpResponse response = httpclient.execute(httpost);
					StatusLine status = response.getStatusLine();
					if (status.getStatusCode() != 200) {
					   Logger.setErrorLog(TAG,"HTTP error: "+status.getReasonPhrase());
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// The client is closed in the finally block, so it is released whether execute
					// succeeds or throws.
					if (httpclient != null) {
						httpclient.close();
						httpclient = null;
					}
				}
				Logger.setDebugLog(TAG, "postMsgBackToProvider run finish");
			}
		});
		thread.start();
		
	}
}

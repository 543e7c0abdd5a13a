/*
 * Holds build switches, file locations and shared constants for the MIDlet runtime, all as static
 * fields. The static block and the path fields call JAM.getContext() while the class initializes,
 * so JAM must already have a context when any Config field is first read. Most paths are built
 * from MIDLET_Install_PATH, the app's internal files directory with a trailing slash. Each path
 * must therefore be declared after the fields it is built from.
 */
package com.valvalio.auer.Monkey_zh.utility;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.valvalio.auer.Monkey_zh.jam.JAM;

public class Config {
	public static final boolean IsCMCCTest = false; // used for CMCC Test
	public static final boolean IsTCKMode = false; // Only Open for TCK Test
	public static final String tckServerIP = "203.0.113.10";
	public static final boolean isDebug = false;

	public static final boolean DISABLE_KEYSTORE = false;
	public static final boolean hasPreInstall = true;
	  public static final boolean ENABLE_GAMING_NO_JAM = true;
	public static final boolean enableFolder = false;
	public static final boolean SUPPORT_JAM = false;

	public static final int LOCAL_INSTALL  = 0;
	public static final int REMOTE_INSTALL = 1;
	public static String NATIVELIB_DIR_PATH;
	static {
		try {
			PackageInfo p = null;
			p = JAM.getContext().getPackageManager()
					.getPackageInfo(JAM.getContext().getPackageName(), 0);
			// Below API 9 the native library directory is taken as <dataDir>/lib; from API 9 on,
			// ApplicationInfo.nativeLibraryDir is used. If the package lookup throws
			// NameNotFoundException, the empty catch leaves NATIVELIB_DIR_PATH null.
			if (android.os.Build.VERSION.SDK_INT < 9) { // Gingerbread(2.3)
				NATIVELIB_DIR_PATH = p.applicationInfo.dataDir + "/lib";
			} else {
				NATIVELIB_DIR_PATH = p.applicationInfo.nativeLibraryDir;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
	}


	/**
	 * Root of external storage plus a trailing slash, read once when Config initializes.
	 */
	public static final String MIDLET_SDCARD_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/";

	public static final String MIDLET_Install_PATH = JAM.getContext()
			.getFilesDir().getPath()
			+ "/";
	
	public static boolean useTCKLink = false;
	public static final String OTA_SERVER_HOST = "http://ota.example/midlets/";

	public static final String PUSH_REGISTRY_CONFIG_PATH = MIDLET_Install_PATH
			+ "PRConnection.config";
	public static final String PUSH_REGISTRY_CONFIG_BAK_PATH = MIDLET_Install_PATH
			+ "PRConnection.bak";

	/**
	 * Resolves to the same path as PUSH_REGISTRY_CONFIG_PATH. Likewise SUITEDETAIL_FILE,
	 * SUITEDETAIL_BAK and SECURITY_POLICY resolve to the same paths as suitesDetail_utf,
	 * suitesDetail_utf_bak and SECURITY_POLICY_FILEPATH.
	 */
	public static final String PRConnection_config = MIDLET_Install_PATH + "PRConnection.config";
	public static final String KEYSTORE_FILEPATH = MIDLET_Install_PATH
			+ "jam.keystore";
	public static final String SECURITY_POLICY_FILEPATH = MIDLET_Install_PATH
			+ "security.policy";

	public static final String J2ME_KEYSTORE_FILEPATH = MIDLET_Install_PATH
			+ "j2me.keystore";
	
	public static final String suitesDetail_utf = MIDLET_Install_PATH + "suitesDetail.utf";
	public static final String suitesDetail_utf_bak = MIDLET_Install_PATH + "suitesDetail.utf.bak";
	public static final String suitesList_utf = MIDLET_Install_PATH + "suitesList.utf";

	public static final String SUITEDETAIL_FILE = MIDLET_Install_PATH + "suitesDetail.utf";
	public static final String SUITEDETAIL_BAK = MIDLET_Install_PATH + "suitesDetail.utf.bak";
	public static final String SUITEDETAIL_TEMP = MIDLET_Install_PATH + "suitesDetail.utf.tmp";
	public static final String SECURITY_POLICY = MIDLET_Install_PATH + "security.policy";
	
	public static final String MIDLET_TEMP_STORAGE = MIDLET_Install_PATH
			+ "temp/";
	
	/**
	 * Not final and start out as the temp directory, so either can be repointed at run time.
	 */
	public static String AUDIO_STORAGE_PATH = MIDLET_TEMP_STORAGE;
	public static String VIDEO_STORAGE_PATH = MIDLET_TEMP_STORAGE;
	
	public static final int maxMidletsAllow = -1;
	public static String TEMP_JAD_FILENAME = "jadtmp.jad";
	public static String TEMP_JAR_FILENAME = "jartmp.jar";

	public static final int defaultBufferSize = 8192;
	/**
	 * 1 * 1024 * 1024 = 1,048,576 bytes.
	 */
	public static final int minMidletStorageSize = 1 * 1024 * 1024;

	/**
	 * Evaluates to 1 because hasPreInstall is true.
	 */
	public static final int numMidletsPreInstalled = hasPreInstall ? 1 : 0;
	public static final int MAX_MIDLET_COUNTER = 1;

	public static final boolean SHOW_CONFIRM_MSG = false;
	public static final boolean RESUME_RUNNING_MIDLET = false;

	// Response reception //
	public static final String ACTION_PUSH_REGISTRATION = "PushRegistration";
	public static final String ACTION_PUSH_UNREGISTRATION = "PushUnregistration";
	public static final String ACTION_J2ME_PUSH_ALARM = "J2MEPushAlarm";
	public static final String ACTION_SMS_RECEIVE = "android.intent.action.DATA_SMS_RECEIVED";
	public static final String ACTION_SET_PUSH_ENABLE = "J2MEPushEnable";
	// Response reception for SMS //
	public static final String SMS_URL_PREFIX = "sms";
	public static final String MMS_URL_PREFIX = "mms";

	public static final String FOLDERLIST_FILE = "folderNames.lst";
	public static final int JAM_VIEW_GRID_MODE = 0x00;
	public static final int JAM_VIEW_COVER_FLOW_MODE = 0x01;
	/**
	 * Starts in grid mode (0x00) rather than cover-flow mode (0x01).
	 */
	public static final int defaultJAMViewMode = JAM_VIEW_GRID_MODE;

	public static final String buildDate = "2012-05-03";
	public static final String buildVersion = "4.0.1.13.03";
	
/*----------------------------------------------- Gaming Feature ----------------------------------------------------------*/
	// Resolution 800*480 using "WVGA" 
	public static final int Screen_Resolution_QVGA  = 0;
	public static final int Screen_Resolution_HVGA  = 1;
	public static final int Screen_Resolution_WVGA  = 2;
	private static native boolean getGamingFeature();
}

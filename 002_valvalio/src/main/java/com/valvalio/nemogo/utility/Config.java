/*
 * Holds the app's compile-time switches, storage paths and runtime settings, and builds
 * recommendation, update-config and share strings from them. Static fields are filled in textual
 * order when the class loads, and then the static block reads package info, manifest meta-data and
 * saved preferences into the runtime fields. Loading the class therefore needs
 * NemoBaseActivity.getAppContext() to return a context already. The URL, share and dump methods
 * read Region, NemoTest, SUPPORT_JAM, packageName and the version fields, so they only give
 * meaningful results after that initialization has run.
 */
package com.valvalio.nemogo.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.nemogo.NemoBaseActivity;
import com.valvalio.nemogo.jam.NemoFamily_VasLib;

public class Config {
	
	//////////////////////////////////////////////////////////////
	// Compile Time Define
	//////////////////////////////////////////////////////////////
	
	public static final boolean IsTCKMode = false;
	public static final boolean IsCMCCTest = false;
	public static final boolean isDebug = false;
	public static final String OTA_SERVER_HOST = "http://ota-host.example/midlets/";
	
	public static final boolean ENABLE_GAMING_NO_JAM = true;
	public static final boolean DISABLE_KEYSTORE = false;
	
	//RESUME_RUNNING_MIDLET
	//clean: false, resume: true
	public static final boolean RESUME_RUNNING_MIDLET = false;
	public static final boolean SHOW_CONFIRM_MSG = false;
	public static final int JAM_VIEW_GRID_MODE  = 0;
	public static final int JAM_VIEW_COVER_FLOW_MODE = 1;
	//Remote View Mode: GRID_MODE default
	public static final int defaultJAMViewMode = JAM_VIEW_GRID_MODE;
	
	public final static String tckServerIP = "203.0.113.10";
	
	// folder feature support:  YES: true, NO: false
	public static final boolean enableFolder = false;
	
	/* Maximun Midlets allow, negative value means no limit */
	public static final int maxMidletsAllow = -1;
	
	/* maximun Local Midlets allow, negative value means no limit */
	public static final int MAX_MIDLET_COUNTER = 1;
	
	
	//Local/Remote install way
	public static final int LOCAL_INSTALL = 0;
	public static final int REMOTE_INSTALL = 1;
	
	
	// Pre-Installed MIDlet resources in NemoGo image
	// Please set numMidletsPreInstalled as total number of PreInstalled Midlets
	// This variable is important for Installer to retrieve suites info
	public static final boolean hasPreInstall = true;
	public static final int numMidletsPreInstalled = 1;
	
	public static final int minMidletStorageSize = 1024 * 1024;
	public static final int defaultBufferSize = 8 * 1024; // BUFFER SIZE

	//Intent for J2ME push
	public final static String ACTION_SET_PUSH_ENABLE = "J2MEPushEnable";
	public final static String ACTION_J2ME_PUSH_ALARM = "J2MEPushAlarm";
	
	public final static String ACTION_PUSH_REGISTRATION = "PushRegistration";
	public final static String ACTION_PUSH_UNREGISTRATION = "PushUnregistration";
	
	//Start Nemo default Midlet folder List
	public static final String FOLDERLIST_FILE  = "folderNames.lst";
	
    /* MMS URL prefix */
    public final static String MMS_URL_PREFIX = "mms";
    
    /* SMS URL prefix */
    public final static String SMS_URL_PREFIX = "sms";
    
    public final static String ACTION_SMS_RECEIVE = "android.intent.action.DATA_SMS_RECEIVED";
	
	//////////////////////////////////////////////////////////////
	// Runtime Config
	//////////////////////////////////////////////////////////////
	
	private static boolean mHasInitialized = false;
	
	/* Support JAM */
	public static boolean SUPPORT_JAM = false;

	/* Support StarApp */
	public static boolean SUPPORT_STARTAPP = false;

	/* Application package name */
	public static String packageName = null;

	/* GooglePlay Version Code */
	public static int versionCode = 0;
	
	/* GooglePlay Version Name */
	public static String versionName = null;
	
	/* BuildDate */
	public static String buildDate = null;
	
	// China: 1, overall: 0
	public static int Region = 0;
	
	// 0: AdMob Gerneral Key
	// 1: AdWhirl Gerneral Key
	// -1: Disable
	public static int AdProvider = -1;
	
	/**
	 * Filled from the ADMOB_KEY or ADWHIRL_KEY meta-data entry in the static block; AdProvider
	 * records which lookup supplied it.
	 */
	public static String AdKeyString = null;
	
    // Default Resolution: 240*320 (QVGA)
	public static final int Screen_Resolution_QVGA = 0;
	
    //HVGA :320 * 480 
	public static final int Screen_Resolution_HVGA = 1;
	
    //800x480 (WVGA): 
	public static final int Screen_Resolution_WVGA = 2;

    // Icon Size
	public static int iconSize = 45;
	
	// Icon Margin 
	public static float iconMargin = 10f;
	
	public static int toolBarHeight = 50;
	
	public static int virtualKeypadHeight = 0;
	
	/* Nemo Test */
	public static boolean NemoTest = false;

	/* ShowVKManual Parameter for Per nutshell */
	public static boolean NemoShowVKManual = true;
	
	/* ShowVKManual Parameter for Per Version */
	public static boolean UserShowVKManual = true;
	
	public static boolean useTCKLink = false;
	
	/* MIDLET installation path on SDcard */
	public final static String MIDLET_SDCARD_PATH = Environment.getExternalStorageDirectory().getPath() + "/";
	
	/* MIDLET installation path for Internal Storage */
	public  static final String MIDLET_Install_PATH = 
	NemoBaseActivity.getAppContext().getFilesDir().getPath() + "/";

	/* Push Registry config file path */
	public final static String PUSH_REGISTRY_CONFIG_PATH = 
			MIDLET_Install_PATH + "PRConnection.config";
	/**
	 * Sits beside PUSH_REGISTRY_CONFIG_PATH; like every path here, it is built from
	 * MIDLET_Install_PATH, which is read from the app context during class load.
	 */
	public final static String PUSH_REGISTRY_CONFIG_BAK_PATH = 
			MIDLET_Install_PATH + "PRConnection.bak";
	
	/* Internal Storage KeyStore file path */
	public final static String KEYSTORE_FILEPATH = MIDLET_Install_PATH + "jam.keystore";
	/* Internal Storage Security Policy file path */
	public final static String SECURITY_POLICY_FILEPATH = MIDLET_Install_PATH + "security.policy";
	public final static String J2ME_KEYSTORE_FILEPATH = MIDLET_Install_PATH + "j2me.keystore";
	/**
	 * Resolves to the same file as PUSH_REGISTRY_CONFIG_PATH, so the two names must change
	 * together.
	 */
	public final static String PRConnection_config = MIDLET_Install_PATH +"PRConnection.config";
	 
	   
	public final static String  suitesDetail_utf = MIDLET_Install_PATH +"suitesDetail.utf";
	   
	
	public final static String suitesDetail_utf_bak = MIDLET_Install_PATH + "suitesDetail.utf.bak";

	public final static String  suitesList_utf = MIDLET_Install_PATH +"suitesList.utf";
	
	/**
	 * Same path as suitesDetail_utf, and SUITEDETAIL_BAK is the same path as suitesDetail_utf_bak.
	 */
	public final static String SUITEDETAIL_FILE = MIDLET_Install_PATH + "suitesDetail.utf";
	public final static String SUITEDETAIL_BAK = MIDLET_Install_PATH + "suitesDetail.utf.bak";
	public final static String SUITEDETAIL_TEMP = MIDLET_Install_PATH + "suitesDetail.utf.tmp";
	
	
	
	/**
	 * Same path as SECURITY_POLICY_FILEPATH.
	 */
	public final static String SECURITY_POLICY = MIDLET_Install_PATH + "security.policy";
	
	/**
	 * Ends in '/' so file names such as TEMP_JAD_FILENAME can be appended directly.
	 */
	public final static String MIDLET_TEMP_STORAGE = MIDLET_Install_PATH + "temp/";
	
	
	/**
	 * Not final, so the audio and video paths can be pointed elsewhere at runtime; both start at
	 * the temp directory.
	 */
	public static String AUDIO_STORAGE_PATH = MIDLET_TEMP_STORAGE;
	public static String VIDEO_STORAGE_PATH = MIDLET_TEMP_STORAGE;
	
	public static String TEMP_JAD_FILENAME = "jadtmp.jad";
	public static String TEMP_JAR_FILENAME = "jartmp.jar";
	/**
	 * Stays null if the package lookup in the static block fails before reaching it.
	 */
	public static String NATIVELIB_DIR_PATH;

	
	//////////////////////////////////////////////////////////////
	// Runtime Config Init
	//////////////////////////////////////////////////////////////
	static
	{
		// The block runs once per class load. mHasInitialized is already false from its
		// initializer, which runs earlier in textual order, and it is set true only after every
		// step has succeeded.
		if (!mHasInitialized)
		{
			// An exception anywhere in this try skips all later steps and is not rethrown, so the
			// remaining runtime fields keep their declared defaults.
			try
			{
				Context mContext = NemoBaseActivity.getAppContext();
				// Name of the SharedPreferences file that holds the stored version code and the
				// user's choices.
				String sgpn = mContext.getResources().getString(R.string.general_preferences_name);

	        	PackageManager mPackageManager = mContext.getPackageManager();
	        	packageName = mContext.getPackageName();
		        PackageInfo pi = null;
		        pi = mPackageManager.getPackageInfo(packageName, 0);
		        // ApplicationInfo.nativeLibraryDir exists only from API 9, so older devices derive
		        // the library folder from dataDir.
		        if(Build.VERSION.SDK_INT < 9)
		        	NATIVELIB_DIR_PATH = pi.applicationInfo.dataDir + "/lib";
		        else
		        	NATIVELIB_DIR_PATH = pi.applicationInfo.nativeLibraryDir;
		        
		        versionCode = pi.versionCode;
		        versionName = pi.versionName;
		        
				// GET_META_DATA is needed so that ai.metaData holds the manifest meta-data entries
				// read below.
				ApplicationInfo ai = mPackageManager.getApplicationInfo(packageName, 
			    		PackageManager.GET_META_DATA);
		        
				SharedPreferences mGeneralSettings = mContext.getSharedPreferences(sgpn, Context.MODE_PRIVATE);
				boolean differentVersion = false;
				
				// -1 marks a first run, because no code has been stored yet. Any mismatch,
				// including a first run, stores the current code and sets differentVersion.
				int versionCodePre = mGeneralSettings.getInt("versionCode", -1);
				if (versionCode != versionCodePre)
				{
					differentVersion = true;
					mGeneralSettings.edit().putInt("versionCode", versionCode).commit();
				}
				
				try {
					// Each meta-data read has its own try, so a null metaData bundle only keeps
					// that one field's current value; getBoolean gives false for an absent key.
					NemoShowVKManual = ai.metaData.getBoolean("support_show_manual_before_starting_midlet");
				}catch(Exception e){
				}
				boolean curShowManualFlag = NemoShowVKManual;
				// The stored choice defaults to the manifest value, so on a first run both compare
				// equal and nothing is written.
				boolean lastShowManualFlag = mGeneralSettings.getBoolean("showVirtualKeypadManual", curShowManualFlag);
				// On first run or the same version, the user's earlier choice is kept; a new version resets it
				if (versionCodePre == -1 || versionCode == versionCodePre)
				{
					// Example: the manifest says true and the stored value is false. With the same
					// version, the AND gives false and the stored value stays. On a new version
					// the AND is skipped, so the result is true and it is written back just below.
					curShowManualFlag = curShowManualFlag && lastShowManualFlag;
				}
				if (curShowManualFlag != lastShowManualFlag)
				{
					mGeneralSettings.edit().putBoolean("showVirtualKeypadManual", curShowManualFlag).commit();
				}
				
				UserShowVKManual = curShowManualFlag;
				
				// Only on a version change, which includes a first run, is the stored
				// userScaleRatio reset to -1.
				if (differentVersion)
					mGeneralSettings.edit().putFloat("userScaleRatio", -1f).commit();
				
				try {
					SUPPORT_JAM = ai.metaData.getBoolean("support_jam");
				}catch(Exception e){
				}
				// Whatever the meta-data said, SUPPORT_JAM ends up false here, which
				// dumpNemoSystemInfo reports as "force false"; the JAM branches in getShareContent
				// depend on it.
				SUPPORT_JAM = false;
				try {
					// Region picks the server hosts and the share text. A value other than 0 or 1
					// makes getRecommandURL return null and getShareContent add no link.
					Region = ai.metaData.getInt("region");
				}catch(Exception e){
				}
				
				try {
					buildDate = ai.metaData.getString("build_date");
				}catch(Exception e){
				}
				
				try {
					NemoTest = ai.metaData.getBoolean("nemo_test");
				}catch(Exception e){
				}
				 
				
				try{
					// AdMob is tried first, and AdProvider becomes 0 as soon as the lookup
					// returns. Only a null key moves on to the AdWhirl entry, which then sets
					// AdProvider to 1.
					AdKeyString = ai.metaData.getString("ADMOB_KEY");
					AdProvider = 0;
				}catch(Exception e){
				}
				
				if(AdKeyString == null){
					try{
						AdKeyString = ai.metaData.getString("ADWHIRL_KEY");
						AdProvider = 1;
					}catch(Exception e){
					}
				}
				
				try{
					// StartApp support needs both IDs to be non-zero; 0 is the default used when
					// an ID is absent.
					int devId = ai.metaData.getInt("com.startapp.android.DEV_ID", 0);
					int appId = ai.metaData.getInt("com.startapp.android.APP_ID", 0);
					if (devId != 0 && appId != 0) SUPPORT_STARTAPP = true;
				}catch(Exception e){
				}
				
				// Overrides the result above, so SUPPORT_STARTAPP is false after init; the dump
				// prints the raw IDs separately.
				SUPPORT_STARTAPP = false;
				mHasInitialized = true;
			}	
			catch (Exception e)
			{}
		}
	}
	
	
	private static native boolean getGamingFeature();
	
	//////////////////////////////////////////////////////////////
	// Recommand MIDlet Content
	//////////////////////////////////////////////////////////////
	
       public static String getRecommandURL(String className) {
	   	// The host depends on Region and NemoTest. For a Region other than 0 or 1, mURLPath stays
	   	// null and null is returned.
	   	String mURLPath = null;
		   
	      if (Config.Region == 0) { //overall version
	              
	              if(Config.NemoTest) mURLPath = "http://staging.vendor.example";
	              else 
	              mURLPath = "http://vas.vendor.example";
	      } else if (Config.Region==1) { // China Version
	              
	              if(Config.NemoTest) 
	              mURLPath="http://cnstaging.vendor.example";
	              else mURLPath = "http://cn.vendor.example";
	      }              
	      
	
	      if (mURLPath != null) {
	              // Appends the query: adtype=a, os set to the device API level, an empty chid,
	              // and pn set to className. For example, API 19 and className "x" give
	              // "...MorePage?adtype=a&os=19&chid=&pn=x".
	              mURLPath += "/NemoAD/api/MorePage?adtype=a&os=" + Build.VERSION.SDK_INT
	                              +"&chid="+"&pn="+className;
	                              
	      }
	      
	      return mURLPath;
	}
	
	//////////////////////////////////////////////////////////////
	// Update Config Content
	//////////////////////////////////////////////////////////////
	
	public static String getConfigUpdateURL(String className) {
		NemoFamily_VasLib updateAgent;
		String mURLPath = null;
		
		// Only Region 0 counts as the overseas site; Region 1 and any other value pass false.
		boolean b_OverSeaSite = (Region == 0);
		updateAgent = new NemoFamily_VasLib(Config.NemoTest, b_OverSeaSite);
		// The agent receives the package name, the version name, the version code as text, the
		// build date and the API level, all set by the static block. Before init these are null or
		// 0.
		mURLPath = updateAgent.getConfigUpdateURL(packageName, versionName, "" + versionCode, buildDate, String.valueOf(Build.VERSION.SDK_INT));
		return mURLPath;
	}
	
	//////////////////////////////////////////////////////////////
	// Share Content
	//////////////////////////////////////////////////////////////

	public static String getShareSubject(Context mContext, int selectedIndx, String className)
	{
		Resources mRes = mContext.getResources();
		
		String share_subject  = (String) mRes.getText(R.string.share_subject);
		// Resource names are 1-based while selectedIndx is 0-based: index 0 looks up c_mid_name_1
		// in package className.
		String res_name = "c_mid_name_" + Integer.toString(selectedIndx + 1);
		// getIdentifier returns 0 for an unknown name, and getText(0) then throws
		// Resources.NotFoundException, which this method does not catch.
		int res_id = mRes.getIdentifier(res_name, "string", className);
		share_subject = share_subject + (String)(mRes.getText(res_id)) + "!!";
		return share_subject;
	}


	public static String getShareContent(Context mContext, int selectedIndx, String className)
	{
		Resources mRes = mContext.getResources();
		
		// Build the text to share
		String res_name = "c_mid_name_" + Integer.toString(selectedIndx + 1);
		int res_id = mRes.getIdentifier(res_name, "string", className);
		// share_content is a format string whose argument is the MIDlet name, looked up as in
		// getShareSubject; an unknown name throws here, uncaught.
		String share_content = mRes.getString(R.string.share_content, mRes.getString(res_id));
		// Region 0 appends the downloader text and a store link, and Region 1 appends the website
		// text and a download link. Any other Region returns only the formatted text.
		if (Config.Region == 0)
		{
			share_content = share_content + (String) mRes.getText(R.string.share_downloader);
			share_content += "https://play.google.com/store/apps/details?id=";
			// With JAM, the package id comes from the meta-data of className's application, keyed
			// jam_cover_package_N; without JAM it is this app's packageName.
			if (Config.SUPPORT_JAM)
			{
				res_name = "jam_cover_package_" + Integer.toString(selectedIndx + 1);
				// An exception from this lookup is swallowed, leaving the link ending at "id=".
				try
				{
					ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(className, 
				    		PackageManager.GET_META_DATA);
					share_content = share_content + ai.metaData.getString(res_name);
				}
				catch (Exception e)
				{
				}
			}
			else
			{
				share_content = share_content + packageName;					
			}
		}
		else if (Config.Region == 1)
		{
			share_content = share_content + (String) mRes.getText(R.string.share_website);
			share_content += "http://cn.vendor.example/NemoFamilyServer/api/getLastApk?pn=";
			if (Config.SUPPORT_JAM)
			{
				res_name = "jam_cover_package_" + Integer.toString(selectedIndx + 1);
				// Here the cover package comes from a string resource rather than meta-data, and a
				// missing resource throws, uncaught.
				res_id = mRes.getIdentifier(res_name, "string", className);
				share_content = share_content + (String) mRes.getText(res_id);
			}
			else
			{
				share_content = share_content + packageName;					
			}
		}
		return share_content;
	}

	//////////////////////////////////////////////////////////////
	// DumpInfo Content
	//////////////////////////////////////////////////////////////
	
	public static void dumpNemoSystemInfo(Context mContext, int selectedIndx, String className)
	{
		// Writes to standard output, showing whatever the static block stored.
		System.out.println(">>> nemogo+ info:");
		System.out.println(">>> packageName=[" + packageName + "]");
		System.out.println(">>> versionName=[" + versionName + "]");
		System.out.println(">>> versionCode=[" + versionCode + "]");
		System.out.println(">>> buildDate=[" + buildDate + "]");
		System.out.println(">>> Region=[" + Region + "]: 0: Oversea, 1: China");
		System.out.println(">>> AdProvider=[" + AdProvider + "]: -1: Undefined, 0: AdMob, 1: AdWhirl");
		System.out.println(">>> AdKeyString=[" + AdKeyString + "]");
		System.out.println(">>> NemoTest=[" + NemoTest + "]");
		System.out.println(">>> SUPPORT_JAM=[" + SUPPORT_JAM + "]: force false");
		
		// The StartApp IDs are read again because initialization keeps only the SUPPORT_STARTAPP
		// flag; if the lookup fails, 0 is printed.
		int devid = 0, appid = 0;
		try 
		{
        	PackageManager mPackageManager = mContext.getPackageManager();
			ApplicationInfo ai = mPackageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			devid = ai.metaData.getInt("com.startapp.android.DEV_ID", 0);
			appid = ai.metaData.getInt("com.startapp.android.APP_ID", 0);
		}
		catch (Exception e)
		{
		}		
		System.out.println(">>> SUPPORT_STARTAPP=[" + SUPPORT_STARTAPP + "]: force false");
		System.out.println(">>> StarApp DEV ID=[" + devid + "]");
		System.out.println(">>> StarApp APP ID=[" + appid + "]");
		
		// The share calls can throw for an unknown selectedIndx, which ends the dump after the URL
		// lines.
		System.out.println(">>> Recommand URL=[" + getRecommandURL(className) + "]");
		System.out.println(">>> Update Config URL=[" + getConfigUpdateURL(className) + "]");
		System.out.println(">>> Share Subject=[" + getShareSubject(mContext, selectedIndx, className) + "]");
		System.out.println(">>> Share Content=[" + getShareContent(mContext, selectedIndx, className) + "]");
	}
		
}

/*
 * Prepares the install folder and reports the outcome through ICallBack. runInitializer makes sure
 * the folder exists and copies the two keystores and the security policy from raw resources only
 * when they are absent. It then overwrites the bundled suite list, details and preinstalled MIDlet
 * files, and opens the suite detail store. Every path through it calls onInitialize once, with the
 * state of the step that stopped it, and run logs the boolean result.
 */
package com.valvalio.auer.Monkey_zh.jam;

import android.app.Activity;
import android.content.res.Resources;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.auer.Monkey_zh.installer.DetailParseException;
import com.valvalio.auer.Monkey_zh.installer.MIDletSuiteDetail;
import com.valvalio.auer.Monkey_zh.utility.Config;
import com.valvalio.auer.Monkey_zh.utility.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * Handle the first initialization 
 * 
 */
public class JAMInitalizer {
	private static final String TAG = "JAMInitializer";
	private MIDletSuiteDetail detail = null;
	private MIDletSuiteDetail.MIDletSuiteIndex[] suiteIndex = null;
	private Activity mActivity;
	private boolean isRunOnAndroid;
	private ICallBack mCallback;
	private InitalState execCode;
	String PackageName;
	private Resources mResources;
	/**
	 * Callback to report the result of the initialization
	 * 
	 */
	public interface ICallBack {
		public abstract void onInitialize(MIDletSuiteDetail detail, MIDletSuiteDetail.MIDletSuiteIndex[] midletIndex, InitalState state);
	}

	/**
	 * Different result values after initialization
	 *
	 */
	public static enum InitalState {
		STATUS_OK,
		STATUS_NO_SD,
		STATUS_CREATE_POLICY_ERROR,
		STATUS_CREATE_KEYSTORE_ERROR;
	}

	public JAMInitalizer(Activity activity, ICallBack callback) {
		mActivity = activity;
		isRunOnAndroid = false;
		mCallback = callback;
		execCode = InitalState.STATUS_OK;
		mResources = activity.getResources();
		PackageName= activity.getPackageName();
	}

	/**
	 * Write the file from APK resource (id) to specified file.
	 */
	private boolean install(int resourceID, String writeFilePath){
		// Never overwrites, so existing keystore and policy files survive later launches.
		return install2(resourceID, writeFilePath, false);
	}
	
	private boolean install2(int resourceID, String writeFilePath, boolean overWrite) {
		File keystoreFile = new File(writeFilePath); 
		// Writes when the file is missing or overWrite is set; otherwise returns true without
		// touching the file.
		if (keystoreFile != null && !keystoreFile.exists() || overWrite){
			byte[] buffer = new byte[256];
			InputStream in = null;
			FileOutputStream fos = null;
	        
			try {
					in = mActivity.getResources().openRawResource(resourceID);
					fos = new FileOutputStream(keystoreFile);
					try {
						// Copies in 256-byte chunks until read returns -1.
						for(int readLen; (readLen = in.read(buffer)) > 0;) {
							fos.write(buffer, 0, readLen);
						}
					} finally {
						try {
							fos.close();
						} catch(IOException e) {
							
						}
					}
			}  catch(Exception e) {
				// Any failure to open or write reports false. A partly written file is removed.
				if (fos != null) {
					keystoreFile.delete();
				}
				return false;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch(IOException e) {
						
					}
				}
			}
			
		}
	
		return true;
	}
	
	/**
	 * Runs the initialization and logs its result
	 * 
	 */
	public void run() {
		Logger.setDebugLog(TAG, "run JAM Initializer");
		if(runInitializer()){
			Logger.setDebugLog(TAG, "Initialize and parepare file [OK]");
		}else{
			Logger.setErrorLog(TAG, "Initialize and parepare file [Fail]");
		}
	}
	
	private void checkPreInstallMidlets(){
			
		// These four files are overwritten on every run, replacing any local changes.
		install2(R.raw.prconnection_config, Config.PRConnection_config, true);
		install2(R.raw.suitesdetail_utf, Config.suitesDetail_utf, true);
		install2(R.raw.suitesdetail_utf_bak, Config.suitesDetail_utf_bak, true);
		install2(R.raw.suiteslist_utf, Config.suitesList_utf, true);
		// Suites are numbered from 1, and the loop stops at the first number with no jar resource.
		// E.g. i=3 gives raw/j0000003_jar and J0000003.jar; i=12 gives raw/j000012_jar and
		// J000012.jar.
		for(int i=1;;i++){
			String modeStr="";
			if(i<10)		modeStr="0";
			String res_name = "raw/j00000"+modeStr+Integer.toString(i)+"_jar";
			int resid = mResources.getIdentifier(res_name, null, PackageName);
			if(resid == 0){
				break;
			}
			String filePath=Config.MIDLET_Install_PATH+"J00000"+modeStr+Integer.toString(i)+".jar";
			install2(resid,filePath, true);
		
			res_name = "raw/j00000"+modeStr+Integer.toString(i)+"_jad";
			// Companion files use the same number. Their install2 results are not checked, so a
			// missing one does not end the loop.
			resid = mResources.getIdentifier(res_name, null, PackageName);
			filePath=Config.MIDLET_Install_PATH+"J00000"+modeStr+Integer.toString(i)+".jad";
			install2(resid,filePath, true);
			
			res_name = "raw/j00000"+modeStr+Integer.toString(i)+"_deu";
			resid = mResources.getIdentifier(res_name, null, PackageName);
			filePath=Config.MIDLET_Install_PATH+"J00000"+modeStr+Integer.toString(i)+".deu";
			install2(resid,filePath, true);

			res_name = "raw/j00000"+modeStr+Integer.toString(i)+"_bin";
			resid = mResources.getIdentifier(res_name, null, PackageName);
			filePath=Config.MIDLET_Install_PATH+"J00000"+modeStr+Integer.toString(i)+".bin";
			install2(resid,filePath, true);

			res_name = "raw/j00000"+modeStr+Integer.toString(i)+"_mf";
			resid = mResources.getIdentifier(res_name, null, PackageName);
			filePath=Config.MIDLET_Install_PATH+"J00000"+modeStr+Integer.toString(i)+".mf";
			install2(resid,filePath, true);

			res_name = "raw/j00000"+modeStr+Integer.toString(i)+"_ruu";
			resid = mResources.getIdentifier(res_name, null, PackageName);
			filePath=Config.MIDLET_Install_PATH+"J00000"+modeStr+Integer.toString(i)+".ruu";
			install2(resid,filePath, true);

			res_name = "raw/j00000"+modeStr+Integer.toString(i)+"_duu";
			resid = mResources.getIdentifier(res_name, null, PackageName);
			filePath=Config.MIDLET_Install_PATH+"J00000"+modeStr+Integer.toString(i)+".duu";
			install2(resid,filePath, true);
			
		
		}

	}
	
	/**
	 * Create necessary files (keystore, security policy file) to the application folder
	 * @return true for success; otherwise returns false.
	 */
	private boolean runInitializer()
	{
		boolean result = false;
		Logger.setDebugLog(TAG, "runInitializer start");
		
		File rootDir = new File(Config.MIDLET_Install_PATH);
		Logger.setDebugLog(TAG, "rootDir="+Config.MIDLET_Install_PATH);
		// A missing folder is created, and a plain file at that path is deleted and replaced by a
		// folder. Either mkdir failure is reported as STATUS_NO_SD.
		if (rootDir != null && !rootDir.exists()){								
			if(!rootDir.mkdir()){	
				Logger.setInformationLog( TAG, "runOnThread 3 no SD Card" );
				execCode = InitalState.STATUS_NO_SD;
				mCallback.onInitialize(detail, suiteIndex, execCode);
				return result;
			}
	    }else if (!rootDir.isDirectory()){								
	    	rootDir.delete();
	    	if(!rootDir.mkdir()){										
	    		Logger.setInformationLog( TAG, "runOnThread 5 no SD Card" );
	    		execCode = InitalState.STATUS_NO_SD;
	    		mCallback.onInitialize(detail, suiteIndex, execCode);
	    		return result;
	    	}
		} 
		
		//Create the keystore file used by MIDlet
		if (!install(R.raw.jam_keystore, Config.KEYSTORE_FILEPATH)){ 
			Logger.setErrorLog( TAG, "runOnThread 6 Install keystore fail" );
			execCode = InitalState.STATUS_CREATE_KEYSTORE_ERROR;
			mCallback.onInitialize(detail, suiteIndex, execCode);
		//Create the security policy file used by MIDlet
		}else if(!install(R.raw.security_policy, Config.SECURITY_POLICY_FILEPATH)){ 
			Logger.setErrorLog( TAG, "runOnThread 7 Install security policy file fail" );
			execCode = InitalState.STATUS_CREATE_POLICY_ERROR;
			mCallback.onInitialize(detail, suiteIndex, execCode);
		//Create the keystore file used by MIDlet
		}else if (!install(R.raw.j2me_keystore, Config.J2ME_KEYSTORE_FILEPATH)){ 
			Logger.setErrorLog( TAG, "runOnThread 8 Install j2me keystore fail" );
			execCode = InitalState.STATUS_CREATE_KEYSTORE_ERROR;
			mCallback.onInitialize(detail, suiteIndex, execCode);
		}else {
			// copy the preinstalled suite list, details and MIDlet files
			checkPreInstallMidlets();
			
			// open the MIDlet suite detail
			try{
				// Main, backup and temp paths of the suite detail store, all under the install
				// folder.
				MIDletSuiteDetail inDetail = MIDletSuiteDetail.connect(Config.MIDLET_Install_PATH+"suitesDetail.utf",
						Config.MIDLET_Install_PATH+"suitesDetail.utf.bak", Config.MIDLET_Install_PATH+"suitesDetail.utf.tmp");
				suiteIndex = inDetail.getMIDletSuiteIndex();
				detail = inDetail;
			}catch(DetailParseException e){
				Logger.setErrorLog( TAG, "runOnThread 10 Parse suitesdetail.utf fail,"+e.toString() );
				// The callback gets execCode without a failure state being set here. detail and
				// suiteIndex keep their earlier values, which are null on a first run.
				mCallback.onInitialize(detail, suiteIndex, execCode);
				return result;
			}catch(IOException e){
				Logger.setErrorLog( TAG, "runOnThread 11 Unable to read suitesdetail.utf,"+e.toString() );
				mCallback.onInitialize(detail, suiteIndex, execCode);
				return result;
			}
	
			execCode = InitalState.STATUS_OK;
			mCallback.onInitialize(detail, suiteIndex, execCode);
			Logger.setDebugLog(TAG, "runInitializer end");
			
			result = true;
		}	
		return result;
		
	}
}

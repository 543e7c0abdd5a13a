/*
 * Prepares the MIDlet install directory and the files the runtime needs, then opens the suite
 * detail store and reports the outcome through ICallBack. run calls runInitializer, which creates
 * the directory and copies the keystore, security policy and J2ME keystore resources only when
 * they are absent. It then overwrites the suite detail and list files and each bundled MIDlet's
 * files, and finally connects to the suite detail. Each return path of runInitializer calls
 * onInitialize with the detail, the suite index and a status, and the first failing step sets the
 * status and skips the steps after it.
 */
package com.valvalio.nemogo.jam;

import android.app.Activity;
import android.content.res.Resources;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.nemogo.installer.DetailParseException;
import com.valvalio.nemogo.installer.MIDletSuiteDetail;
import com.valvalio.nemogo.utility.Config;
import com.valvalio.nemogo.utility.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class JAMInitalizer
{
    private static final String TAG = "JAMInitializer";
    private Activity mActivity;
    private boolean isRunOnAndroid;
    private ICallBack mCallback;
    private MIDletSuiteDetail detail = null;	
    private MIDletSuiteDetail.MIDletSuiteIndex[] suiteIndex = null;
    /**
     * Status passed to the callback; it stays STATUS_OK unless a directory or install step fails.
     */
    private InitalState execCode;
    private Resources mResources;
    String PackageName;
    public static enum InitalState
    {
        STATUS_OK,
        STATUS_NO_SD,
        STATUS_CREATE_POLICY_ERROR,
        STATUS_CREATE_KEYSTORE_ERROR
    }

    /**
     * Receives the outcome; detail and suiteIndex are null unless the suite detail store was
     * opened.
     */
    public interface ICallBack
    {
        public void onInitialize(MIDletSuiteDetail detail, MIDletSuiteDetail.MIDletSuiteIndex[] suiteIndex, InitalState status);
    }

    /**
     * Constructs an initializer.
     * @param activity the activity
     * @param callback Using callback to notify launcher initializes finished.
     */
    public JAMInitalizer(Activity activity, ICallBack callback)
    {
        mActivity = activity;
        isRunOnAndroid = false;
        mCallback = callback;
        execCode = InitalState.STATUS_OK;
        mResources = mActivity.getResources();
        PackageName = mActivity.getPackageName();
    }

    private boolean install(int resourceID, String writeFilePath)
    {
    	return install2(resourceID, writeFilePath, false);
    }
    /**
     * Copies a raw resource to a file in 256-byte chunks. Unless overWrite is set, an existing
     * file is left alone. Any failure returns false, and a partly written file is removed.
     */
    private boolean install2(int resourceID, String writeFilePath, boolean overWrite)
    {
	   File keystoreFile = null;
	   keystoreFile = new File(writeFilePath);
	   if ((keystoreFile != null && !keystoreFile.exists()) || overWrite)
	   {
	      byte[] buffer = new byte[256];
	      int readLen = 0;
	      boolean written = false;
	      try
	      {
	         InputStream in = mActivity.getResources().openRawResource(resourceID);
	         try
	         {
	            FileOutputStream fos = new FileOutputStream(keystoreFile);
	            // Set only once the output file is open, so a failure deletes only a file this
	            // call created or truncated.
	            written = true;
	            try
	            {
	               // read returns -1 at the end of the resource, which ends the loop.
	               while ((readLen = in.read(buffer)) > 0)
	               {
	                  fos.write(buffer, 0, readLen);
	               }
	            }
	            finally
	            {
	               try
	               {
	                  fos.close();
	               }
	               catch (IOException ignore)
	               {
	               }
	            }
	         }
	         finally
	         {
	            try
	            {
	               in.close();
	            }
	            catch (IOException ignore)
	            {
	            }
	         }
	      }
	      catch (Exception e)
	      {
	         if (written)
	         {
	            keystoreFile.delete();
	         }
	         // Covers a missing resource as well as write errors; the caller sees only false.
	         return false;
	      }
	   }
	   return true;
    }

    public void run(){
        Logger.setDebugLog(TAG, "run JAM Initializer");   
        if(runInitializer()){
        	Logger.setDebugLog(TAG, "Initialize and parepare file [OK]");
        }else{
        	Logger.setErrorLog(TAG, "Initialize and parepare file [Fail]");
        }
    }
    private void checkPreInstallMidlets(){
    	// These three files are replaced from the bundled resources on every run, whatever copies
    	// already exist.
    	install2(R.raw.suitesdetail_utf, Config.suitesDetail_utf, true);
    	install2(R.raw.suitesdetail_utf_bak, Config.suitesDetail_utf_bak, true);
    	install2(R.raw.suiteslist_utf, Config.suitesList_utf, true);
        int i=1;
        String zeroStr="";
        while(true){
        	// Pads i to two digits: i = 9 gives j0000009 and i = 10 gives j0000010; zeroStr is
        	// reset at the end of each pass.
        	if(i<10) zeroStr="0";
        	
        	String res_name ="raw/j00000"+zeroStr+Integer.toString(i)+"_jar";
        	int resid = mResources.getIdentifier(res_name, null, PackageName);
            // Numbering stops at the first i with no _jar resource, so bundled MIDlets must be
            // numbered from 1 with no gaps.
            if(resid==0) return;

        	String filePath = Config.MIDLET_Install_PATH +"J00000"+zeroStr+Integer.toString(i)+ ".jar";
        	install2(resid, filePath, true);

        	// Companion resources are optional: a missing one gives id 0, install2 fails before
        	// opening the output file, and any existing file is kept.
        	res_name ="raw/j00000"+zeroStr+Integer.toString(i)+"_jad";
        	resid = mResources.getIdentifier(res_name, null, PackageName);
        	filePath = Config.MIDLET_Install_PATH +"J00000"+zeroStr+Integer.toString(i)+ ".jad";
        	install2(resid, filePath, true);

        	res_name ="raw/j00000"+zeroStr+Integer.toString(i)+"_deu";
        	resid = mResources.getIdentifier(res_name, null, PackageName);
        	filePath = Config.MIDLET_Install_PATH +"J00000"+zeroStr+Integer.toString(i)+ ".deu";
        	install2(resid, filePath, true);

        	res_name ="raw/j00000"+zeroStr+Integer.toString(i)+"_bin";
        	resid = mResources.getIdentifier(res_name, null, PackageName);
        	filePath = Config.MIDLET_Install_PATH +"J00000"+zeroStr+Integer.toString(i)+ ".bin";
        	install2(resid, filePath, true);

        	res_name ="raw/j00000"+zeroStr+Integer.toString(i)+"_mf";
        	resid = mResources.getIdentifier(res_name, null, PackageName);
        	filePath = Config.MIDLET_Install_PATH +"J00000"+zeroStr+Integer.toString(i)+ ".mf";
        	install2(resid, filePath, true);
        
        	res_name ="raw/j00000"+zeroStr+Integer.toString(i)+"_ruu";
        	resid = mResources.getIdentifier(res_name, null, PackageName);
        	filePath = Config.MIDLET_Install_PATH +"J00000"+zeroStr+Integer.toString(i)+ ".ruu";
        	install2(resid, filePath, true);

        	res_name ="raw/j00000"+zeroStr+Integer.toString(i)+"_duu";
        	resid = mResources.getIdentifier(res_name, null, PackageName);
        	filePath = Config.MIDLET_Install_PATH +"J00000"+zeroStr+Integer.toString(i)+ ".duu";
        	install2(resid, filePath, true);
        	zeroStr="";
        	i++;
        }
        
    }
    private boolean runInitializer()
    {
        Logger.setDebugLog(TAG, "runInitializer start");
        File rootDir = new File(Config.MIDLET_Install_PATH);
        Logger.setDebugLog(TAG, "rootDir=" + Config.MIDLET_Install_PATH);
        // mkdir creates a single level, so the parent must already exist; a failure is reported as
        // no SD card.
        if (rootDir != null && !rootDir.exists())
        {
            if (rootDir.mkdir() == false)
            {
                Logger.setInformationLog(TAG, "runOnThread 3 no SD Card");
                execCode = InitalState.STATUS_NO_SD;
                mCallback.onInitialize(detail, suiteIndex, execCode);
                return false;
            }
        }
        else if (!rootDir.isDirectory())
        {
            // A plain file at the install path is removed and replaced by a directory.
            rootDir.delete();
            if (rootDir.mkdir() == false)
            {
                Logger.setInformationLog(TAG, "runOnThread 5 no SD Card");
                execCode = InitalState.STATUS_NO_SD;
                mCallback.onInitialize(detail, suiteIndex, execCode);
                return false;
            }
        }
		// The keystore and policy files are copied only if absent, so existing copies survive.
		// Each failure reports the matching status.
		if (!install(R.raw.jam_keystore, Config.KEYSTORE_FILEPATH))
        {
        	Logger.setErrorLog(TAG, "runOnThread 6 Install keystore fail");
            execCode = InitalState.STATUS_CREATE_KEYSTORE_ERROR;
            mCallback.onInitialize(detail, suiteIndex, execCode);
        }
        else if (!install(R.raw.security_policy, Config.SECURITY_POLICY_FILEPATH))
        {
        	Logger.setErrorLog(TAG, "runOnThread 7 Install security policy file fail");
            execCode = InitalState.STATUS_CREATE_POLICY_ERROR;
            mCallback.onInitialize(detail, suiteIndex, execCode);
        }
		else if (!install(R.raw.j2me_keystore, Config.J2ME_KEYSTORE_FILEPATH))
        {
        	Logger.setErrorLog(TAG, "runOnThread 8 Install j2me keystore fail");
            execCode = InitalState.STATUS_CREATE_KEYSTORE_ERROR;
            mCallback.onInitialize(detail, suiteIndex, execCode);
        }
        else
        {
        	// Runs only when all three base files are in place, and before the suite detail is
        	// read, so the read sees the fresh copies.
        	checkPreInstallMidlets();
        	
        	MIDletSuiteDetail inDetail = null;
            try
            {
            	// The detail store is opened with its main, backup and temporary file paths under
            	// the install directory.
            	inDetail =MIDletSuiteDetail.connect(Config.MIDLET_Install_PATH+"suitesDetail.utf", Config.MIDLET_Install_PATH+"suitesDetail.utf.bak", Config.MIDLET_Install_PATH+"suitesDetail.utf.tmp");
            	suiteIndex = inDetail.getMIDletSuiteIndex();
            	detail = inDetail;
            }
            catch (DetailParseException e)
            {
            	Logger.setErrorLog(TAG, "runOnThread 10 Parse suitesdetail.utf fail,"+e.toString());
                // The failure is reported with whatever detail and suiteIndex hold and the current
                // execCode.
                mCallback.onInitialize(detail, suiteIndex, execCode);
                return false;
            }
            catch (IOException e)
            {
            	Logger.setErrorLog(TAG, "runOnThread 11 Unable to read suitesdetail.utf,"+e.toString());
                mCallback.onInitialize(detail, suiteIndex, execCode);
                return false;
            }
            execCode = InitalState.STATUS_OK;

            mCallback.onInitialize(detail, suiteIndex, execCode);
            Logger.setDebugLog(TAG, "runInitializer end");
            return true;
        }
        // Reached only after one of the install failures above has already been reported.
        return false;
    }
}

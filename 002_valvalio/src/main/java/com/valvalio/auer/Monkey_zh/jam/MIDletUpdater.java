/*
 * Holds the JAD and JAR addresses of one MIDlet suite and offers two helpers: one fetches a URL
 * into a local file, and one reports an error in a dialog. Instances come only from createUpdater,
 * because the constructor is private. To report an error, the dialog text is first stored in
 * fields, and then this object (a Runnable, like every Thread) is posted to the activity's UI
 * thread, where run shows the dialog. The fields must therefore be filled before run reads them.
 */
package com.valvalio.auer.Monkey_zh.jam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.valvalio.auer.Monkey_zh.installer.DetailParseException;
import com.valvalio.auer.Monkey_zh.installer.MIDletSuite;
import com.valvalio.auer.Monkey_zh.installer.MIDletSuiteDetail;
import com.valvalio.auer.Monkey_zh.utility.Logger;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * MIDlet套件更新操作
 */
public class MIDletUpdater extends Thread {
	private Activity mActivity;
	/**
	 * run acts only while this is 0. errorAlert sets it to 0 before posting, so the posted run
	 * reaches the dialog.
	 */
	private int currentStep = 0;
	
	private String mTitle,mMessage,mBtn1;

	private MIDletSuiteDetail mDetail;
	private MIDletSuite mSuite;
	private int mSelectIndex;
	
	private String mJadURL;
	private String mJarURL;
	private boolean noJad;
	
	private boolean isAndroidThread = false;
	
	private MIDletUpdater(){
		
	}
	
	/**
	 * Returns null instead of an updater when the suite at index has a null or empty JAR URL, so
	 * callers must check the result. A missing JAD URL still gives an updater, with noJad set.
	 */
	public static MIDletUpdater createUpdater(MIDletSuiteDetail detail, int index, Activity activity) throws DetailParseException, IOException {
		MIDletSuite suite=detail.getMIDletSuiteByIndex(index);
		MIDletUpdater updater=null;
		if(suite.getJarURL() != null && suite.getJarURL().length() != 0) {
			updater = new MIDletUpdater();
			updater.mActivity = activity;
			updater.mDetail = detail;
			updater.mSelectIndex = index;
			
			updater.mJadURL = suite.getJadURL();
			updater.mJarURL = suite.getJarURL();
			if(updater.mJadURL == null || updater.mJadURL.length() == 0)//no JAD data
				updater.noJad = true;
		}
		return updater;
	}
	
	public void run() {
		if( currentStep == 0 )
			runAlert();
	}
	/**
	 * runOnUiThread runs this object's run method on the UI thread rather than starting it as a
	 * new thread, so the dialog is built where Android views may be touched.
	 */
	private void errorAlert(String title, String msg, String btn1) {
		this.mTitle = title;
		this.mMessage = msg;
		this.mBtn1 = btn1;
		
		isAndroidThread = true;
		currentStep = 0;
		mActivity.runOnUiThread(this);
	}

	private void runAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		
		builder.setTitle(mTitle);
		builder.setMessage(mMessage);
		builder.setPositiveButton(mBtn1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Copies the resource at strHost into tempFilePath in chunks no larger than readBuff. Failures
	 * to parse the URL, open it, create the file or write are each logged and return false; true
	 * comes only after the full copy and a clean close.
	 */
	private boolean downloadFile(String strHost,String tempFilePath,byte[] readBuff){
		URL url;
        InputStream input;
        FileOutputStream output = null;
        int readLen = 0;
        boolean misOK = false;

    	try {                             
            url = new URL(strHost);
        }
        catch (MalformedURLException e) {
        	Logger.setErrorLog("Updater","JAD url format invalid,information: "+e.toString());
        	return misOK;
        }
                
    	try{                
    		input = url.openStream();
        }
    	catch (IOException e) {
        	Logger.setErrorLog("Updater","Download .jad file fail,information: "+e.toString());
        	return misOK;
        }
               
    	try{

                output = new FileOutputStream(tempFilePath);
                
                try {
                    while ((readLen = input.read(readBuff)) != -1) {
                        output.write(readBuff, 0, readLen);
                    }
                }
                catch (IOException e) {
                	Logger.setErrorLog("Updater","Write temp file fail,information: "+e.toString());
                	return misOK;
                }
                finally{
                	// success only when the copy finished and the file closed cleanly;
                	// the early return above has already fixed its value
                	try {
						output.close();
						misOK = true;
					} catch (IOException e) {}
                }
            }
    	catch (FileNotFoundException e) {
        	Logger.setErrorLog("Updater","Temp file path cannot found,information: "+e.toString());
        	return misOK;
        }
        finally{
        	try {
				input.close();
			} catch (IOException e) {}
        }
        return misOK;
	}
}

/*
 * Prepares an update job for one entry of a parsed suite detail and shows alerts on the activity's
 * UI thread. The static factory copies the selected suite's JAD and JAR URLs and builds no updater
 * without a JAR URL. run shows the stored title, message and button text when the step counter is
 * zero. downloadFile streams a URL to a file path through a caller-supplied buffer and reports
 * success as a boolean.
 */
package com.valvalio.nemogo.jam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.valvalio.nemogo.installer.DetailParseException;
import com.valvalio.nemogo.installer.MIDletSuite;
import com.valvalio.nemogo.installer.MIDletSuiteDetail;
import com.valvalio.nemogo.utility.Logger;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class MIDletUpdater extends Thread {
	
	private MIDletSuiteDetail mDetail;
	private int mSelectIndex;
	private String mJadURL;
	private String mJarURL;
	private boolean noJad;
	private Activity mActivity;
	private String mTitle;
	private String mMessage;
	private String mBtn1;
	private MIDletSuite mSuite;
	/**
	 * Step counter checked by run; zero means the stored alert should be displayed.
	 */
	private int currentStep = 0;
	private boolean isAndroidThread = false;
	
	private MIDletUpdater() {
		
	}
	
	/**
	 * Returns null when the chosen suite's JAR URL is null or empty; a null or empty JAD URL still
	 * yields an updater but sets noJad.
	 */
	public static MIDletUpdater createUpdater(MIDletSuiteDetail detail, int selectIndex, Activity targetActivity) throws DetailParseException, IOException {
		MIDletUpdater updater;
		MIDletSuite suite = detail.getMIDletSuiteByIndex(selectIndex);
		if (suite.getJarURL() != null && suite.getJarURL().length() != 0) {
			updater = new MIDletUpdater();
			updater.mActivity = targetActivity;
			updater.mDetail = detail;
			updater.mSelectIndex = selectIndex;
			updater.mJadURL = suite.getJadURL();
			updater.mJarURL = suite.getJarURL();
			if(updater.mJadURL == null || updater.mJadURL.length() == 0) {
				updater.noJad = true;
			}
			
		} else {
			updater = null;
		}
		return updater;
	}
	

	
	/**
	 * Serves both as the thread body and as the Runnable that errorAlert posts to the UI thread;
	 * the step check decides whether to build the dialog.
	 */
	@Override
	public void run() {
		if (currentStep == 0) {
			this.runAlert();
		}
	}
	
	/**
	 * The dialog text goes into fields before this object is posted, because run reads them on the
	 * UI thread; resetting currentStep to zero makes run show the alert.
	 */
	private void errorAlert(String title, String message, String btn1) {
		mTitle = title;
		mMessage = message;
		mBtn1 = btn1;
		isAndroidThread = true;
		currentStep = 0;
		mActivity.runOnUiThread(this);
	}
	
	private void runAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(mTitle);
        builder.setMessage(mMessage);
        builder.setPositiveButton(mBtn1, new DialogInterface.OnClickListener() {
        	
        	@Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
	}
	
	/**
	 * Logs and returns false when the URL is malformed, cannot be opened, the file cannot be
	 * created, or a read or write fails; a partly written file stays on disk after a failure.
	 */
	private boolean downloadFile(String strHost, String tempFilePath, byte buffer[]) {
        URL urlHost;
        InputStream in;
        try {
            urlHost = new URL(strHost);
        } catch (MalformedURLException e) {
        	Logger.setErrorLog("Updater", "JAD url format invalid,information: " + e.toString());
            return false;
        }
        try {
            in = urlHost.openStream();
        } catch (IOException e) {
        	Logger.setErrorLog("Updater", "Download .jad file fail,information: " + e.toString());
            return false;
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(tempFilePath);
            try {
                // Copies chunks of at most buffer.length bytes until read returns -1; with a
                // 4096-byte buffer, a 10000-byte body takes at least three writes.
                for(;;) {
                	int readLen = in.read(buffer);
                	if(readLen != -1) {
                		out.write(buffer, 0, readLen);
                	} else {
                		break;
                	}
                }
            } catch (IOException e) {
            	Logger.setErrorLog("Updater", "Write temp file fail,information: " + e.toString());
                return false;
            } finally {
            	try {
            		out.close();
            	} catch (IOException ignored){
            		
            	}
            }
            
        } catch (FileNotFoundException e) {
        	Logger.setErrorLog("Updater", "Temp file path cannot found,information: " + e.toString());
        	return false;
        } finally {
        	try {
        		in.close();
        	} catch (IOException ignored) {
        		
        	}
        }
        return true;
    }
	
}

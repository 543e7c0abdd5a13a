/*
 * Declares the contract between an activity and the native framework: setup and teardown, event
 * delivery to native code, canvas access for drawing, startup strings and MIDlet start, SMS
 * confirmation, media tables, and audio pause and resume. Because it extends
 * SurfaceHolder.Callback, every implementation must also handle the surface created, changed and
 * destroyed callbacks.
 */
package com.valvalio.nemogo.framework;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.valvalio.nemogo.jsr120.SmsEngine;
import com.valvalio.nemogo.jsr135.MediaType;
import com.valvalio.nemogo.midp.BaseMIDPActivity;

import java.util.Hashtable;

public interface IFramework extends SurfaceHolder.Callback {
	
	public void launchWindowResizeEvt();
	
	public void initFramework(BaseMIDPActivity ctx, int mode);
	
	public void destroy();
	
	public String getSoKeyName();
	
	public void nativetriggerAlarmPush(int id);
	
	public void notifyErrBoxDone();
	
	/**
	 * The two post overloads differ only in whether the last two arguments are int or float, so
	 * the argument types decide which overload is called.
	 */
	public void post(int param0, int param1, int param2);
	
	public void post(int param0, float param1, float param2);
	
	public void setMMIText(String text);
	
	public void setSmsConfirm(SmsEngine.SmsConfirm confirm);
	
	public SmsEngine.SmsConfirm getSmsConfirm();
	
	public Canvas lockCanvas();
	
	public void unlockCanvas(Canvas canvas);
	
	public void setStartupString(String[] pushUrl);
	
	public void startMidlet(boolean start);
	
	Hashtable<Integer, MediaType.MediaBase> getMediaTables();
	
	void setKeepAlive(boolean isKeepAlive);
	
	void triggerRecordStopped(int event, int arg0);
	
	void triggerAudioPlayerComplete(int mediaId, int playnumber, int event_status);
	
	/* event callback from java to C++ */
	public void doEVENT_APP_EXIT();

	void editorFinish(int editorId, int currentInputWidth, String sInputText);
	
	void triggleAudioPlayerResume();
	
	/*
	 * Triggle NemoGo  MIDlet pause.
	 */
	void triggleAudioPlayerPause();

}

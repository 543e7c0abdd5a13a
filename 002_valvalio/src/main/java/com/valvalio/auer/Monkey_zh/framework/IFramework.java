/*
 * Contract between the MIDP activity and a native framework. Because it extends
 * SurfaceHolder.Callback, an implementation also receives surface create, change and destroy
 * events. Calls run in two directions: activity to framework (initialization, startup strings, key
 * and pointer posts, editor results) and back for media, recording, SMS and alarm events.
 */
package com.valvalio.auer.Monkey_zh.framework;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.valvalio.auer.Monkey_zh.jsr120.SmsEngine;
import com.valvalio.auer.Monkey_zh.jsr135.MediaType;
import com.valvalio.auer.Monkey_zh.midp.BaseMIDPActivity;

import java.util.Hashtable;

public interface IFramework extends SurfaceHolder.Callback {
	
	void initFramework(BaseMIDPActivity midActPtr, int wh);
	
	void startMidlet();

	void setStartupString(String[] dat);
	
	void editorFinish(int handler, int err, String text);
	
	void notifyErrBoxDone();
	
	void setMMIText(String param);

	void launchWindowResizeEvt();
	
	/**
	 * Integer and float overloads let callers post coordinates in either form under the same
	 * keyCode.
	 */
	void post(int keyCode, int x, int y);

	void post(int keyCode, float x, float y);
	
	Hashtable<Integer, MediaType.MediaBase> getMediaTables();
	
	void destroy();

	void setKeepAlive(boolean b);
	
	SmsEngine.SmsConfirm getSmsConfirm();
	
	void setSmsConfirm(SmsEngine.SmsConfirm temSmsConfirm);

	String getSoKeyName();

	/**
	 * A Canvas taken from lockCanvas is meant to be handed back through unlockCanvas.
	 */
	Canvas lockCanvas();

	void unlockCanvas(Canvas canvas);
	
	void triggerAudioPlayerComplete(int ticket, int status, int time);

	void triggerRecordStopped(int ticket, int reason);
	
	void triggleAudioPlayerPause();

	void triggleAudioPlayerResume();
	
	void nativetriggerAlarmPush(int alarmID);
	
}

/*
 * Picks and loads one of four native libraries by Android API level when the class is first
 * initialized, and records which one in the inherited soName field so getSoKeyName can report it.
 * Every other member is a native method, so framework startup, input posting, canvas closing and
 * audio, recording and alarm callbacks all run in the loaded library.
 */
package com.valvalio.auer.Monkey_zh.framework;

import android.os.Build;

public class Framework1 extends AbstractFramework {
	
	static {
		// Checks run from highest level down and the first match wins: API 15 fails the 17 and 16
		// tests, passes the 14 test, and loads nemoGO_ICS with soName "ICS".
		if (Build.VERSION.SDK_INT >= 17) {
			soName = "JB42";
			System.loadLibrary("nemoGO_JB42");
		} else if (Build.VERSION.SDK_INT >= 16) {
			soName = "JB";
			System.loadLibrary("nemoGO_JB");
		} else if (Build.VERSION.SDK_INT >= 14) {
			soName = "ICS";
			System.loadLibrary("nemoGO_ICS");
		} else {
			soName = "GB";
			System.loadLibrary("nemoGO_GB");
		}
	}

	@Override
	public String getSoKeyName() {
		// Returns the value the static initializer set, which is in place before any instance
		// exists.
		return soName;
	}
	
	@Override
	protected native void closeCanvas();
	
	@Override
	protected native void closeFramework(boolean keepSystemEvents);

	@Override
	public native boolean isUsable();

	@Override
	public native void notifyErrBoxDone();

	@Override
	public native void notifyMMIEditorDone(int callbackIdx, int param1,
			String param2);

	@Override
	public native void postDouble(int keyCode, double x, double y);

	@Override
	protected native void postFloat(int keyCode, float x, float y);

	@Override
	protected native void postInteger(int keyCode, int x, int y);

	@Override
	public native void postNone(int keyCode);

	@Override
	protected native int startFramework(int w, int h, int bppFlag,
			String[] arrays, int fscrn, int nop);

	@Override
	protected native void nativetriggerAudioPlayerComplete(int ticket,
			int status, int time);

	@Override
	protected native void nativetriggerRecordStopped(int ticket, int status);
	
	@Override
	public  native void nativetriggerAlarmPush(int alarmID);
}

/*
 * Loads one of four native libraries, chosen by Android API level when the class is first loaded,
 * and records which one in soName. It also declares the native entry points that start and close
 * the framework, deliver alarm, record and audio events, report that the input editor or error box
 * is done, and post numeric parameters.
 */
package com.valvalio.nemogo.framework;

public class Framework1 extends AbstractFramework {
	
	/**
	 * Returns the key set by the static initializer, so it names the library that was actually
	 * loaded.
	 */
	public String getSoKeyName() {
		return soName;
	}
	
	static {
		// The checks run from the highest level down and the first match wins; for example,
		// SDK_INT 16 fails the 17 test and loads nemoGO_JB with key JB, while anything below 14
		// falls through to GB.
		if (android.os.Build.VERSION.SDK_INT >= 17) {
			soName = "JB42";
			System.loadLibrary("nemoGO_JB42");
		} else if (android.os.Build.VERSION.SDK_INT >= 16) {
			soName = "JB";
			System.loadLibrary("nemoGO_JB");
		} else if(android.os.Build.VERSION.SDK_INT >= 14) {
			soName = "ICS";
			System.loadLibrary("nemoGO_ICS");
		} else {
			soName = "GB";
			System.loadLibrary("nemoGO_GB");
		}
	}
	
	protected native int startFramework(int displayCaps, int ch, int argsLength,
			String[] argsAddr, int argsflag, int iunbRowBytes, int customKeyset, int classpath);
	
	/**
	 * 結束JVM
	 */
	protected native void closeFramework(boolean destroyNemoGo);
	
	public native void nativetriggerAlarmPush(int id);
	
	protected native void nativetriggerRecordStopped(int event, int arg0);
	
	protected native void nativetriggerAudioPlayerComplete(int mediaId, int playnumber, int event_status);
	
	public native boolean isUsable();
	
	/**
	 * 通知native使用的MMI的輸入工具已結束
	 */
	public native void notifyMMIEditorDone(int command_id,
			int grid_width, String final_text);
	
	public native void notifyErrBoxDone();
	
	public native void postNone(int param);
	
	protected native void postInteger(int param0, int param1, int param2);
	
	public native void postDouble(int param0, double param1, double param2);
	
	protected native void postFloat(int param0, float param1, float param2);
	
	protected native void closeCanvas();
	
}

/*
 * Holds the launch record for one MIDlet: name, storage name and two integer options fixed at
 * construction, plus a running class name and a saved Bundle that callers set later and read back
 * through getters.
 */
package com.valvalio.nemogo.jam;

import android.os.Bundle;

public class MIDletObject {
	
	private String mName;
	private int mUseEmulator = 0;
	private int mUseHandler = 0;
	private String mRunnigClass;
	private Bundle mStoreInstanceStatus;
	private String mStorageName;
	
	public MIDletObject(String midletName, String storageName, int emulator, int usehandler) {
		mName = midletName;
		mUseEmulator = emulator;
		mUseHandler = usehandler;
		mStorageName = storageName;
	}
	
	public void setClsName(String clsName) {
		mRunnigClass = clsName;
	}
	
	public String getClsName() {
		return mRunnigClass;
	}
	
	public int getUseHandler() {
		return mUseHandler;
	}
	
	/**
	 * Keeps the Bundle reference as given and returns true in every case, so the result carries no
	 * failure signal.
	 */
	public boolean setInstanceStatus(Bundle status) {
		mStoreInstanceStatus = status;
		return true;
	}
	
	public Bundle getInstanceStatus() {
		return mStoreInstanceStatus;
	}
	
	public String getMidletName() {
		return mName;
	}
	
	public int getUseEmulator() {
		return mUseEmulator;
	}
	
	public String getStorageName() {
		return mStorageName;
	}
}

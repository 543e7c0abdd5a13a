/*
 * Holds one MIDlet's runtime record: the display name, storage name and two integer flags given at
 * construction, plus a class name and a saved Bundle set later. JAMAdapter compares getMidletName
 * case-insensitively to decide whether a MIDlet is running.
 */
package com.valvalio.auer.Monkey_zh.jam;

import android.os.Bundle;

public class MIDletObject{
	private String mName;
	private int mUseEmulator = 0;
	private int mUseHandler = 0;
	private String mStorageName;
	private String mRunnigClass;
	private Bundle mStoreInstanceStatus;
	
	public MIDletObject(String name, String storagename, int UseEmulator, int UseHandler){
		mName = name;
		mUseEmulator = UseEmulator;
		mUseHandler = UseHandler;
		mStorageName = storagename;
	}
	
	public void setClsName(String clsname)	{
		mRunnigClass = clsname;
	}
	
	public String getClsName()	{
		return mRunnigClass;
	}
	
	public int getUseHandler()	{
		return mUseHandler;
	}

	/**
	 * Stores the Bundle reference as passed and always returns true.
	 */
	public boolean setInstanceStatus(Bundle _InstanceStatus){
		mStoreInstanceStatus = _InstanceStatus;
		return true;
	}
	
	public Bundle getInstanceStatus(){
		return mStoreInstanceStatus;
	}
	
	public String getMidletName(){
		return mName;
	}
	
	public int getUseEmulator(){
		return mUseEmulator;
	}
	
	public String getStorageName(){
		return mStorageName;
	}
}

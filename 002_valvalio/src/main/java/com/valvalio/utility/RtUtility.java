/*
 * Binds to a service exported by a separate package and, once connected, sends the package name
 * and id given to the constructor through IUtilityService.recordData. The constructor stores those
 * values in static fields, checks that the target package is installed, and binds. The connection
 * callback then makes the call and sets isServSuccess. rtUtilDestroy unbinds and clears that
 * state.
 */
package com.valvalio.utility;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class RtUtility  {

	private static String TAG = "RtUtility";

	private static String KeyAPPKN = "com.valvalio.utility";
	
	/**
	 * Static and shared by all instances; each constructor call overwrites these three, and
	 * checkAPExist depends on mContext being set first.
	 */
	private static Context mContext = null;
	private static String pkgName = null;
	private static String adDefaultId = null;
  
	private IUtilityService utiltyservice = null;

	/**
	 * Set only when bindService returned true, so rtUtilDestroy unbinds only a binding that
	 * exists.
	 */
	private Context mBoundContext = null;
	
	/**
	 * Becomes true only after recordData returns without a RemoteException.
	 */
	public boolean isServSuccess = false;

	private ServiceConnection mServiceConn = new ServiceConnection() {
			 
			        @Override
			        public void onServiceConnected(ComponentName name, IBinder service) {
			        	// Yields the service object itself in the same process, otherwise a Proxy.
			        	utiltyservice = IUtilityService.Stub.asInterface(service);
                          try{
			        	    // Reads the static fields at connection time, so the values from the
			        	    // most recent constructor are sent.
			        	    boolean iscache = utiltyservice.recordData(pkgName, adDefaultId);
                              isServSuccess = true;
			        	    Log.d(TAG,"utilServ: retValue: " + iscache);
			        	}catch (RemoteException e) {
			                e.printStackTrace();
			            }
			        	
			        }
			 
			        @Override
			        public void onServiceDisconnected(ComponentName name) {
			        	
			        }
			}; 
	
	public RtUtility(Context ctxt, String packName, String AdId) {
		Log.d(TAG,"utilitycontext");

		mContext = ctxt;
		pkgName = packName;
		adDefaultId = AdId;
		
		if (checkAPExist(KeyAPPKN)){
			// Intent whose action is the interface's fully qualified name, limited to the key package.
			Intent service = new Intent(IUtilityService.class.getName());
			service.setPackage(KeyAPPKN);
			if (ctxt.bindService(service, mServiceConn, Context.BIND_AUTO_CREATE)) {
				mBoundContext = ctxt;
			}
        	}else{
        		Log.d(TAG,"no key ap neeed to install it");
        	}
		
      }
	
     public static boolean checkAPExist(String packageName) {
    	 // A null or empty name returns false without querying the package manager.
    	 if (packageName == null || "".equals(packageName)) { return false; }
    	 try {
    		 // Throws when the package is unknown; any exception here yields false.
    		 mContext.getPackageManager().getApplicationInfo(packageName,
                PackageManager.GET_UNINSTALLED_PACKAGES);
    		 return true;
    	 } catch (Exception e) { Log.e(TAG, "utility AP doesnt exist~"); return false; }
     }
     
     /**
      * A second call does nothing, because the first sets mBoundContext to null.
      */
     public void rtUtilDestroy() {
    	 Log.e(TAG, "rtUtilDestroy");
    	 // Non-null whenever bindService succeeded, connected or not.
    	 if (mBoundContext != null) {
           mBoundContext.unbindService(mServiceConn);
           mBoundContext = null;
           utiltyservice = null;
           isServSuccess = false;
        } 
	 }
}

/*
 * Defines a one-method Binder interface with its stub and proxy, so a caller can send a package
 * name and an id string to a service in another process and get a boolean back. The proxy writes
 * the interface token and both strings into a Parcel under one transaction code. The stub's
 * onTransact reads them in the same order, calls recordData, then writes a no-exception marker and
 * the result as an int.
 */
package com.valvalio.utility;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUtilityService extends IInterface {
	public boolean recordData(String packagename, String admobid) 
	throws RemoteException;
   
	public abstract class Stub extends Binder implements IUtilityService
	{
		   private static final String DESCRIPTOR = "com.valvalio.utility.IUtilityService";
		   
		   /**
		    * The only custom code, so the proxy's transact and the stub's switch must agree on it.
		    */
		   static final int TRANSACTION_recordData=(IBinder.FIRST_CALL_TRANSACTION);
		   public Stub(){
		    		// Registers this object under DESCRIPTOR so that queryLocalInterface finds it
		    		// when caller and service share a process.
		    		this.attachInterface(this, DESCRIPTOR);
		    	}
		    /** Interface转换 */
		    public static IUtilityService asInterface(IBinder obj){
		    	if (obj==null){ return null;	}
		    	// A non-null match means the binder is local and is used directly; otherwise calls
		    	// go through a Proxy.
		    	IInterface iin=obj.queryLocalInterface(DESCRIPTOR);
		    	if ((iin != null) && (iin instanceof IUtilityService))
		    		return (IUtilityService)iin;
		    	return new Proxy(obj);
		    	}
		    @Override
		    public IBinder asBinder() {
		    		return this;
		    	}
		    
	        @Override
	        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		    {
		    		switch (code){
		    		case TRANSACTION_recordData:{
		    			// Checks the token the proxy wrote first, so a parcel for another
		    			// interface is rejected.
		    			data.enforceInterface(DESCRIPTOR);
		    			String packagename = data.readString();
		    			String admodeid = data.readString();
		    			boolean result = this.recordData(packagename,admodeid);
		    			// The reply layout, a no-exception marker then the result as 1 or 0, is
		    			// what the proxy reads back.
		    			reply.writeNoException();
		    			reply.writeInt((result)?1:0);
		    			return true;
		    		}
		    		// Answers descriptor queries; other codes fall through to Binder's default
		    		// handling.
		    		case INTERFACE_TRANSACTION:{
                        reply.writeString(DESCRIPTOR);
                        return true;
		    		  }
		    		 }
			  return super.onTransact(code, data, reply, flags);
              }
		    
		    private static class Proxy implements IUtilityService{
	        	private IBinder mRemote;
	        	Proxy(IBinder remote){
		    			mRemote=remote;
		    		}
	        	@Override
	            public IBinder asBinder(){
	        		return mRemote;
	            }
	        	public String getInterfaceDescriptor(){
		    			return DESCRIPTOR;
		    		}
	        	@Override
                public boolean  recordData(String packagename, String admobid) throws RemoteException {
	        		
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    boolean retValue = false;
                    try {                      
	                    	data.writeInterfaceToken(DESCRIPTOR);
	                    	data.writeString(packagename);
	                    	data.writeString(admobid);
	                    	// Flags of 0 make the call synchronous, so reply is filled when
	                    	// transact returns.
	                    	mRemote.transact(TRANSACTION_recordData, data, reply, 0);
	                    	// Rethrows here any exception the service wrote into the reply.
	                    	reply.readException();
	                    	retValue=(0!=reply.readInt());
                    } finally {
                        // Runs even when transact or readException throws, so both pooled parcels
                        // are always recycled.
                        reply.recycle();
	                    	data.recycle();
	                    }
                    return retValue;
                 }}      	 }
}

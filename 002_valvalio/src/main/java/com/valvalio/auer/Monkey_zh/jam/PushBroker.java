/*
 * Background service that listens for incoming data SMS and for the app's own broadcasts. While
 * push is enabled through the static flag, each received data SMS intent is copied and forwarded
 * to the JAM activity. A push-enable broadcast sets that flag, and SMS-sent results update the
 * matching confirmation object that the VM polls. theInstance is set in onCreate and cleared in
 * onDestroy, so getInstance returns null outside that span.
 */
package com.valvalio.auer.Monkey_zh.jam;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.valvalio.auer.Monkey_zh.jsr120.SmsEngine;
import com.valvalio.auer.Monkey_zh.midp.BaseMIDPActivity;
import com.valvalio.auer.Monkey_zh.utility.Config;
import com.valvalio.auer.Monkey_zh.utility.Logger;

public class PushBroker extends Service {
	
    private static final String TAG = "PushBroker";
	private BroadcastReceiver intReceiver;
	private static PushBroker theInstance=null;
	/**
	 * Shared across instances and changed by setEnable or by the push-enable broadcast. It starts
	 * false, so data SMS are not forwarded until push is turned on.
	 */
	private static boolean enabled=false;
	public static PushBroker getInstance(){
		return theInstance;
	}
	public static void setEnable(boolean enable){
		enabled=enable;
	}
	
	public PushBroker(){
		super();
		intReceiver= new BroadcastReceiver(){
			public void onReceive(Context context, Intent intent){
				Logger.setDebugLog(TAG, "onReceive, intent=" + intent);
				if(intent.getAction().equals("android.intent.action.DATA_SMS_RECEIVED")){
					intent.getExtras();
					//需要看看是不是要转发过来
					if(enabled){
						Logger.setDebugLog(TAG, "onReceive, forward the intent");
						Intent copyIntent = new Intent(intent);
						copyIntent.setClass(context, JAM.class);
						// The context here is not an activity, and starting an activity from such
						// a context needs the new-task flag.
						copyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(copyIntent);
					}
				} else if (intent.getAction().equals(Config.ACTION_SET_PUSH_ENABLE)) { // AbstractFramework.setPushEnable
					setEnable(intent.getBooleanExtra("pushEnable", false));
				} else if (intent.getAction().equals(SmsEngine.SMS_SEND_ACTION)) {
					// one part of an SMS that a MIDlet screen sent: the VM polls this confirmation
					SmsEngine.SmsConfirm confirm = BaseMIDPActivity.getSmsConfirm(intent.getIntExtra("slotID", 1));
					if (confirm != null) {
						boolean complete = true;
						if (confirm.isMultipart) {
							// The segment extra indexes multipartFlags, and the send counts as
							// complete only once every part has reported. For example, with three
							// parts where parts 0 and 2 have reported, the flags are true, false,
							// true and complete stays false.
							confirm.multipartFlags[intent.getIntExtra("segment", 0)] = true;
							for (boolean sent : confirm.multipartFlags) {
								complete &= sent;
							}
						}
						// the first part's result, or a later part's failure
						if (!confirm.isFirstSend || getResultCode() != Activity.RESULT_OK) {
							confirm.statusCode = getResultCode();
						}
						confirm.isFirstSend = true;
						confirm.isCompleteSend = complete;
					}
				}
			}
		};
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.setDebugLog(TAG, "onCreate");
		theInstance=this;
		IntentFilter smsFilter=new IntentFilter("android.intent.action.DATA_SMS_RECEIVED");
		smsFilter.addDataScheme("sms");
		registerReceiver(intReceiver, smsFilter);
		IntentFilter vmFilter = new IntentFilter(Config.ACTION_SET_PUSH_ENABLE);
		vmFilter.addAction(SmsEngine.SMS_SEND_ACTION);
		// only this app (the VM's push switch, the SMS sent intents) may send these
		registerReceiver(intReceiver, vmFilter, getPackageName() + ".permission.VM_BROADCAST", null);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.setDebugLog(TAG, "onStartCommand");
		// Asks the system to recreate the service after it is killed, which runs onCreate again
		// and re-registers both receivers.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.setDebugLog(TAG, "onDestroy");
		theInstance=null;
	}

	
	
}

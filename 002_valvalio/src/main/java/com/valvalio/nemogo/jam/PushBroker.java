/*
 * Background service that listens for data SMS broadcasts and, while forwarding is switched on
 * through the static setEnable flag, relaunches each one as an intent to the JAM activity. The
 * running instance is published in a static field from onCreate to onDestroy, so getInstance
 * returns null while the service is not alive.
 */
package com.valvalio.nemogo.jam;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.valvalio.nemogo.utility.Logger;

public class PushBroker extends Service {
	private static final String TAG = "PushBroker";

	private static PushBroker theInstance = null;
	private static boolean enabled = false;

	private BroadcastReceiver intReceiver = new BroadcastReceiver () {
		public void onReceive(Context context, Intent intent) {
			Logger.setDebugLog(TAG, "onReceive, intent=" + intent);
			if (intent.getAction().equals("android.intent.action.DATA_SMS_RECEIVED")) {
				intent.getExtras();
				// Forwarding starts off, so messages arriving before setEnable(true) are only
				// logged.
				if (enabled) {
					Logger.setDebugLog(TAG, "onReceive, forward the intent");
					Intent intentCopy = new Intent(intent);
					intentCopy.setClass(context, JAM.class);
					// The new-task flag is needed because the activity is started from a receiver
					// context, not an activity.
					intentCopy.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intentCopy);
				}
			}
		}
	};

	public static PushBroker getInstance() {
		return theInstance;
	}

	public static void setEnable(boolean e) {
		enabled = e;
	}

	public void onCreate() {
		super.onCreate();
		Logger.setDebugLog(TAG, "onCreate");
		theInstance = this;

		IntentFilter f1 = new IntentFilter("android.intent.action.DATA_SMS_RECEIVED");
		f1.addDataScheme("sms");
		registerReceiver(intReceiver, f1);
		return;
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.setDebugLog(TAG, "onStartCommand");
		// START_STICKY asks the system to recreate the service after it is killed, so onCreate
		// runs again and re-registers the receiver.
		return START_STICKY;
	}

	public void onDestroy() {
		super.onDestroy();
		Logger.setDebugLog(TAG, "onDestroy");
		theInstance = null;
		return;
	}
}

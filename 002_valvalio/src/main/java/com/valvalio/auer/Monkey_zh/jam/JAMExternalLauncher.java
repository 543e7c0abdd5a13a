/*
 * Forwards an externally delivered intent to JAMLauncher, marked as an external install with no
 * MIDlet installed yet, then finishes itself. The intent must carry a data URI, since its scheme
 * is read directly.
 */
package com.valvalio.auer.Monkey_zh.jam;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valvalio.auer.Monkey_zh.utility.Logger;

public class JAMExternalLauncher extends Activity {
	private static final String TAG = "JAMExternalLauncher";
	
	@Override 
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		Uri uri = intent.getData();
		String scheme = uri.getScheme();
		
		Logger.setDebugLog(TAG, "onCreate() intent=" + intent + ", uri=" + uri + ", scheme=" + scheme);
		
		// Reuses the incoming intent, so its data URI reaches JAMLauncher unchanged.
		intent.setClassName(this, "com.valvalio.auer.Monkey_zh.jam.JAMLauncher");
		intent.putExtra("extenalInstallMidlet", true);
		intent.putExtra("midletInstalled", false);

		startActivity(intent);
		finish();
	}
	
	@Override 
	protected void onDestroy()
	{
		super.onDestroy();
		Logger.setDebugLog(TAG, "onDestroy()");
	}
}

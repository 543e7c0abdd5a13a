package com.valvalio.nemogo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.valvalio.nemogo.utility.Config;

public class NemoBaseActivity extends Activity {
	
	private static Context context;
	private static Config config;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Holds the application context for as long as
		// the class lives.
		context = getApplicationContext();
		// The config is created once and shared by every later activity.
		if (config == null)
			config = new Config();
	}

	public static Context getAppContext() {
		return context;
	}
}

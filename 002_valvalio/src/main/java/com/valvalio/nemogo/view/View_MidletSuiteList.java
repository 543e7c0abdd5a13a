/*
 * List screen for choosing one MIDlet from a suite. The launching intent supplies the names to
 * list, plus the suite root and the selected name. Tapping a row starts that MIDlet through the
 * JAM controller and closes the screen. While the screen is open, an SD card mount, unmount or
 * eject closes it.
 */
package com.valvalio.nemogo.view;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valvalio.nemogo.jam.JAM;
import com.valvalio.nemogo.jam.MIDletControl;
import com.valvalio.nemogo.utility.Logger;

public class View_MidletSuiteList extends ListActivity {

	private String[] mMidletNamesAry;
	private String mSelectedMidletName;
	private String mMsRoot;

	private BroadcastReceiver sdStatusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.setDebugLog("View_MidletSuiteList", "onCreate");

		Intent oriIntent = getIntent();
		Bundle suiteInfo = oriIntent.getExtras();

		// All three extras come from the launching intent; getExtras returns null when none were
		// attached, and the next line would then throw.
		mMidletNamesAry = suiteInfo.getStringArray("names");
		mSelectedMidletName = suiteInfo.getString("selectedMidletName");
		mMsRoot = suiteInfo.getString("msRoot");

		// SD card listener register
		IntentFilter f = new IntentFilter();
		f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		f.addAction(Intent.ACTION_MEDIA_MOUNTED);
		f.addAction(Intent.ACTION_MEDIA_EJECT);
		// The media broadcasts carry file URIs, so without this data scheme the filter would not
		// match them.
		f.addDataScheme("file");
		registerReceiver(sdStatusReceiver, f);

		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, mMidletNamesAry));
		// Typing filters the rows; getItemAtPosition reads the filtered adapter, so the clicked
		// position still maps to the name shown.
		getListView().setTextFilterEnabled(true);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(sdStatusReceiver);
		Logger.setDebugLog("View_MidletSuiteList", "Process in onDestroy()");
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {

		MIDletControl ctrl = JAM.getMCtrl();
		if (ctrl != null) {
			ctrl.startMidletInSuite(mMsRoot, mSelectedMidletName,
					(String) l.getItemAtPosition(position), this);
		}

		// Finishes even when no controller is available, so a tap always leaves this screen.
		finish();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.setInformationLog("View_MidletSuiteList", "onConfigurationChanged");
	}

}

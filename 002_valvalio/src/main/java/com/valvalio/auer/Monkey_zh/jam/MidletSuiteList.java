/*
 * Shows the MIDlet names of one suite as a filterable list and starts the chosen one through the
 * MIDletControl held by JAM, then closes. The launching intent must carry the extras "names",
 * "selectedMidletName" and "msRoot", which are read in onCreate. A receiver registered in onCreate
 * and removed in onDestroy closes the list whenever external media is mounted, unmounted or
 * ejected.
 */
package com.valvalio.auer.Monkey_zh.jam;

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

import com.valvalio.auer.Monkey_zh.utility.Logger;

public class MidletSuiteList extends ListActivity {

	private String mSelectedMidletName;
	private String[] mMidletNamesAry;
	private String mMsRoot;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.setDebugLog("View_MidletSuiteList", "onCreate");
		// get the midlet names from bundle
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		mMidletNamesAry = bundle.getStringArray("names");
		mSelectedMidletName = bundle.getString("selectedMidletName");
		mMsRoot = bundle.getString("msRoot");

		IntentFilter sdcardFilter = new IntentFilter();
		sdcardFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		sdcardFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		sdcardFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		// The media broadcasts carry a file URI as data, so without this scheme the filter would
		// match none of them.
		sdcardFilter.addDataScheme("file");
		registerReceiver(sdStatusReceiver, sdcardFilter);

		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, mMidletNamesAry));

		ListView lv = getListView();
		lv.setTextFilterEnabled(true);
	}

	private BroadcastReceiver sdStatusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(sdStatusReceiver);
		Logger.setDebugLog("View_MidletSuiteList", "Process in onDestroy()");
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		MIDletControl ctrl = JAM.getMCtrl();
		if (ctrl != null) {
			ctrl.startMidletInSuite(mMsRoot, mSelectedMidletName,
					mMidletNamesAry[position], this);
		}
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.setInformationLog("View_MidletSuiteList", "onConfigurationChanged");
	}

}

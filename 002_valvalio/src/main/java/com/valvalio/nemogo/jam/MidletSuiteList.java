/*
 * Shows the MIDlet names of one suite as a list, launches the tapped one through the shared MIDlet
 * controller, then closes itself. The names, the selected suite name and the storage root come
 * from the starting intent's extras. A media-state receiver registered in onCreate and removed in
 * onDestroy closes the list whenever storage is mounted, unmounted or ejected.
 */
package com.valvalio.nemogo.jam;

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

import com.valvalio.nemogo.utility.Logger;

public class MidletSuiteList extends ListActivity {
    private String mMidletNamesAry[];
    private String mSelectedMidletName;
    private String mMsRoot;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.setDebugLog("View_MidletSuiteList", "onCreate");
        
        Intent ita = this.getIntent();
        // The starting intent must carry extras with a names array; a null Bundle would throw on
        // the next line.
        Bundle bundle = ita.getExtras();
        mMidletNamesAry = bundle.getStringArray("names");
        mSelectedMidletName = bundle.getString("selectedMidletName");
        mMsRoot = bundle.getString("msRoot");
        
        //Check sdcard available
        IntentFilter unmountedIF = new IntentFilter();
        unmountedIF.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        unmountedIF.addAction(Intent.ACTION_MEDIA_MOUNTED);
        unmountedIF.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry a file data URI, so without this scheme the filter would match
        // none of them.
        unmountedIF.addDataScheme("file");
        registerReceiver(sdStatusReceiver, unmountedIF);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mMidletNamesAry));
        
        ListView lv = getListView();
        // Typing while the list has focus filters the shown names.
        lv.setTextFilterEnabled(true);
        
    }
   
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	this.unregisterReceiver(sdStatusReceiver);
    	Logger.setDebugLog("View_MidletSuiteList", "Process in onDestroy()");
    }
    
   private BroadcastReceiver sdStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        	MidletSuiteList.this.finish();
        }
    };

    @Override
   protected void onListItemClick(ListView l, View v, int position, long id) {
   			MIDletControl mc = JAM.getMCtrl();
   			if (mc != null) {
   				// The position indexes the names array passed in; the launch is skipped when JAM
   				// has no controller, but the list still closes.
   				mc.startMidletInSuite(mMsRoot, mSelectedMidletName, mMidletNamesAry[position], this);
   			}
   			this.finish();
   }
    
   @Override
   public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);
       Logger.setInformationLog("View_MidletSuiteList", "onConfigurationChanged");
   }
}

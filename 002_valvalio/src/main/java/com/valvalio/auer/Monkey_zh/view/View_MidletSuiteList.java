/*
 * Shows the MIDlet names from the launching intent as a filterable list. The picked name is
 * passed, with the suite name and storage root from the same intent, to the MIDletControl from
 * JAM.getMCtrl, and then the activity finishes. A receiver registered in onCreate and unregistered
 * in onDestroy finishes the activity on any SD card mount, unmount or eject broadcast.
 */
package com.valvalio.auer.Monkey_zh.view;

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

import com.valvalio.auer.Monkey_zh.jam.JAM;
import com.valvalio.auer.Monkey_zh.jam.MIDletControl;
import com.valvalio.auer.Monkey_zh.utility.Logger;

/**
 * This class lists the MIDlets of a suite. Selecting an item starts the
 * corresponding MIDlet; the list closes when the SD card state changes.
 */
public class View_MidletSuiteList extends ListActivity
{
    private String[] mMidletNamesAry;

    private String mSelectedMidletName;

    private String mMsRoot;

    /**
     * System callback method.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Logger.setDebugLog("View_MidletSuiteList", "onCreate");
        
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The intent must carry extras under "names", "selectedMidletName" and "msRoot"; with no
        // extras at all, bundle is null and these lines throw.
        mMidletNamesAry = bundle.getStringArray("names");
        mSelectedMidletName = bundle.getString("selectedMidletName");
        mMsRoot = bundle.getString("msRoot");

        IntentFilter sdcardFilter = new IntentFilter();
        sdcardFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED); 
        sdcardFilter.addAction(Intent.ACTION_MEDIA_MOUNTED); 
        sdcardFilter.addAction(Intent.ACTION_MEDIA_EJECT); 
        // Media broadcasts carry a file: URI, so without this data scheme the filter would match
        // none of them.
        sdcardFilter.addDataScheme("file");
        registerReceiver(sdStatusReceiver, sdcardFilter);

        // Each name is shown as one plain text row.
        setListAdapter(new ArrayAdapter<String>(this,
            android.R.layout.simple_list_item_1, mMidletNamesAry));

        // Typing filters the visible rows, so a list position refers to the filtered list.
        getListView().setTextFilterEnabled(true);
    }
    
    /**
     * System callback method.
     */
    public void onDestroy()
    {
    	super.onDestroy();
    	
    	// Pairs with the registerReceiver in onCreate, so the receiver does not outlive the
    	// activity.
    	unregisterReceiver(sdStatusReceiver);
    	Logger.setDebugLog("View_MidletSuiteList", "Process in onDestroy()");
    }
    /**
     * Call when selected.
     */
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        MIDletControl ctrl = JAM.getMCtrl();
        if (ctrl != null)
        {
            // getItemAtPosition reads from the possibly filtered adapter, so the name passed on is
            // the row actually tapped.
            ctrl.startMidletInSuite(mMsRoot, mSelectedMidletName,
                (String) l.getItemAtPosition(position), this);
        }

        // The list closes even when no MIDletControl is available.
        finish();
    }
    
    /**
     * Initialized with the instance, before onCreate runs, so it is non-null when registered.
     */
    private BroadcastReceiver sdStatusReceiver = new BroadcastReceiver()
    {  
        public void onReceive(Context context, Intent intent)
        {  
            finish();
        }  
    };

    /**
     * System callback method.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Logger.setInformationLog("View_MidletSuiteList",
            "onConfigurationChanged");
    }
}

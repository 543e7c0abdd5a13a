/*
 * Shows six recommended games in a grid, and when one is tapped, asks for confirmation and then
 * opens a URL for that game through an ACTION_VIEW intent. onCreate installs MyAdapter and the
 * click listener, then records the display size in static fields that MyAdapter reads when it
 * sizes cells. In cover-flow mode the tapped game's name and URL come from resource names chained
 * off the JAM midlet index; otherwise they come from the default arrays, indexed by grid position.
 * The version integer resource decides the URL: for 0 it is a store page built from a package
 * name, and for 1 a lookup through NemoFamily_VasLib supplies it.
 */
package com.valvalio.auer.Monkey_zh.recommend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valvalio.auer.Monkey_zh.CommonUtility;
import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.auer.Monkey_zh.jam.JAM;
import com.valvalio.auer.Monkey_zh.jam.NemoFamily_VasLib;

import java.io.IOException;

public class RecommendView extends Activity {
	
	/**
	 * All four arrays hold six entries, one per grid position that MyAdapter reports, and are
	 * indexed directly by position, so adding cells means growing all four together.
	 */
	public static final int[] imgRes_default = {R.drawable.icon, R.drawable.icon, R.drawable.icon, R.drawable.icon, R.drawable.icon, R.drawable.icon};
	public static final int[] imgText_default = {R.string.mid_name_1, R.string.mid_name_2, R.string.mid_name_3, R.string.mid_name_4, R.string.mid_name_5, R.string.mid_name_6};
	public static final int[] imgPack_default = {R.string.package_1, R.string.package_2, R.string.package_3, R.string.package_4, R.string.package_5, R.string.package_6};
	public static final int[] imgUri_default = {R.string.url_1, R.string.url_2, R.string.url_3, R.string.url_4, R.string.url_5, R.string.url_6};
	/**
	 * Written in onCreate from the display metrics and read by MyAdapter to size each cell; both
	 * stay 0 until this activity has been created.
	 */
	public static int screen_width = 0;
	public static int screen_height = 0;
	private GridView grid_show;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recom_view);
		//set adapter
		grid_show = (GridView) findViewById(R.id.gridView1);
        MyAdapter adapter = new MyAdapter(this); 
        grid_show.setAdapter(adapter); 
        grid_show.setOnItemClickListener(myItemListener);
        
        // get screen width.
        DisplayMetrics metrics = new DisplayMetrics ( ) ;
        // The grid requests its cells at layout time, after onCreate returns, so these values are
        // set before MyAdapter reads them.
        getWindowManager ( ) . getDefaultDisplay ( ) . getMetrics ( metrics ) ;
        
        screen_width = metrics.widthPixels;
        screen_height = metrics.heightPixels;
 	}

	public AdapterView.OnItemClickListener myItemListener = new 
	AdapterView.OnItemClickListener()
    { 
        // These fields persist across clicks. If version is neither 0 nor 1, url keeps the
        // previous click's value, or "" on the first click.
        String package_name,r_midlet_name;
        // Reassigned on every click, so the confirmation callback, which runs later, reads
        // resources through it.
        private Resources mResources = null;
        String url = "";

		@Override
        public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3)
        {
        	mResources = getResources();
        	// In cover-flow mode the name follows the same chain MyAdapter uses for show_type "1":
        	// r_midlet_<midlet+1>_<position+1>, then its text minus five characters as an int,
        	// then the game_<int> string. Otherwise imgText_default is indexed by position.
        	if (CommonUtility.isCoverFlowMode(RecommendView.this))
            {
	        	int mSelectedIndx = JAM.getInstance().getMidletIndx();
	        	String res_name = "r_midlet_" + Integer.toString(mSelectedIndx+1);
	            res_name += "_" + Integer.toString(arg2+1);
	    		int resid = getResources().getIdentifier(res_name, "string", getPackageName());
	    		String index_str = (String) getResources().getText(resid);
	            index_str = index_str.substring(5);
	    		int index = Integer.parseInt(index_str);
	    		res_name = "game_" + Integer.toString(index); 
	    		resid=getResources().getIdentifier(res_name, "string", getPackageName());
	    		r_midlet_name = (String) getResources().getText(resid);
            } else 
            {
            	r_midlet_name = (String) getResources().getText(imgText_default[arg2]);
            }
            
            // The message is the configured prefix followed by the game name in double quotes.
            String content = getResources().getString(R.string.recommand_clicked_content) + 
            		"\"" + r_midlet_name + "\"" ;
            
            new AlertDialog.Builder(RecommendView.this)
            .setTitle(getResources().getString(R.string.recommand_clicked_title))
            .setMessage(content)
            .setPositiveButton(getResources().getString(R.string.recommand_clicked_start), new DialogInterface.OnClickListener(){

                public void onClick(DialogInterface Dialoginterface, int i) {
                	// The version resource selects how the URL is obtained. The midlet index is
                	// fetched only in cover-flow mode, because only that path reads it.
                	int version = mResources.getInteger(R.integer.version);
                	int mSelectedIndx = 0;
                	if (CommonUtility.isCoverFlowMode(RecommendView.this))
                    {
                		mSelectedIndx = JAM.getInstance().getMidletIndx();
                    } 
                	if(version == 0)
                	{ 
	                	if (CommonUtility.isCoverFlowMode(RecommendView.this))
	                    {
		                	// Uses the same name chain as the dialog title but ends at
		                	// jam_recom_package_<int>, whose text becomes the id query parameter
		                	// of the store details URL.
		                	String res_name = "r_midlet_" + Integer.toString(mSelectedIndx+1);
		                    res_name += "_" + Integer.toString(arg2+1);
		            		int resid = mResources.getIdentifier(res_name, "string", getPackageName());
		            		String index_str = (String) getResources().getText(resid);
		                    index_str = index_str.substring(5);
		            		int index = Integer.parseInt(index_str);
		            		res_name = "jam_recom_package_" + Integer.toString(index); 
		            		resid=mResources.getIdentifier(res_name, "string", getPackageName());
		            		url = "https://play.google.com/store/apps/details?id=" + (String) getResources().getText(resid);
	                    } else 
	                    {
		            		// Outside cover-flow mode the URL is the url_N string for this
		            		// position, used as it is.
		            		url = (String)getResources().getText(imgUri_default[arg2]);
	                    }
                	}
                	else if( 1 == version)
                	{   
                		if (CommonUtility.isCoverFlowMode(RecommendView.this))
	                    {
		                	String res_name = "r_midlet_" + Integer.toString(mSelectedIndx+1);
		                    res_name += "_" + Integer.toString(arg2+1);
		            		int resid = mResources.getIdentifier(res_name, "string", getPackageName());
		            		String index_str = (String) getResources().getText(resid);
		                    index_str = index_str.substring(5);
		            		int index = Integer.parseInt(index_str);
		            		res_name = "jam_recom_package_" + Integer.toString(index); 
		            		resid=mResources.getIdentifier(res_name, "string", getPackageName());
		            		// Only the package name is resolved here; the URL itself comes from
		            		// NemoFamily_VasLib below.
		            		package_name = (String) getResources().getText(resid);
	                    } else 
	                    {
	                    	package_name = (String)getResources().getText(imgPack_default[arg2]);
	                    }
                		NemoFamily_VasLib updateAgent = new NemoFamily_VasLib(false,false);
                		try {
                			int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                			String GoogleAPILevel = String.valueOf(currentapiVersion);
                			// The API level is passed as a decimal string, so SDK_INT 19 becomes
                			// "19". On IOException the stack trace is printed and the method
                			// returns, so no intent is started.
                			url = updateAgent.NemoFamily_getLastApk(package_name, GoogleAPILevel);
                        } catch (IOException e) {
                        	e.printStackTrace();
                        	return;
                        }
                	}
                	// Runs for every version unless the lookup failed, using whatever url the branches above left.
                	Uri uri = Uri.parse(url);
                	// ACTION_VIEW with the parsed URI lets the system choose an app that handles
                	// the link.
                	Intent intent_browser = new  Intent ("android.intent.action.VIEW", uri);
             		RecommendView.this.startActivity(intent_browser);
                }
            }).setNegativeButton(getResources().getString(R.string.recommand_clicked_cancel), new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface Dialoginterface, int i) {
					//if click cancel, do nothing.
                }
            }).show();
        } 
    };
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

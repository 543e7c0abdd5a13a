/*
 * Fills a six-cell grid for RecommendView. Each getView call inflates a fresh cell, then picks its
 * image and caption and sizes them from the screen size that RecommendView.onCreate stores in
 * static fields. When the show_type string resource is "1", the content is found by chaining
 * resource names from the JAM midlet index and the grid position. Otherwise it comes from
 * RecommendView's default arrays, indexed by position.
 */
package com.valvalio.auer.Monkey_zh.recommend;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.auer.Monkey_zh.jam.JAM;

public class MyAdapter extends BaseAdapter { 
    private LayoutInflater myInflater; 
    private Resources mResources;
    String PackageName;
    public MyAdapter(Context c) 
    { 
        myInflater = LayoutInflater.from(c);
        mResources = c.getResources();
        PackageName = c.getPackageName();
    } 
    
    public int getCount() 
    { 
        // Fixed at six, the length of each default array in RecommendView that getView indexes by
        // position.
        return 6; 
    } 
    
    public Object getItem(int position) 
    { 
        return null;
    } 
    
    public long getItemId(int position) 
    { 
        return 0; 
    } 
    
    public View getView(int position, View convertView, ViewGroup parent) 
    { 
        // Only read inside the show_type "1" branches, which first overwrite it with the JAM
        // midlet index.
        int mSelectedIndx = 0;
        
        // init view
        View view = myInflater.inflate(R.layout.recom_view_adapter, null);
        String show_type = view.getResources().getString(R.string.show_type);
        if (show_type.equals("1"))
        {
            // get midlet index
            mSelectedIndx = JAM.getInstance().getMidletIndx();
        } 
        
        // set image
        ImageView imgLogo = (ImageView)view.findViewById(R.id.img_logo);
        String res_name = "";
        if (show_type.equals("1"))
        {
        	// Builds r_midlet_<midlet+1>_<position+1>, so midlet index 0 and position 2 give
        	// r_midlet_1_3. That string's text, minus its first five characters, must parse as an
        	// int, and game_<int> then names the drawable here and the caption string below.
        	res_name = "r_midlet_" + Integer.toString(mSelectedIndx+1);
            res_name += "_" + Integer.toString(position+1);
    		int resid = mResources.getIdentifier(res_name, "string", PackageName);
    		String index_str = (String) view.getResources().getText(resid);
            index_str = index_str.substring(5);
    		int index = Integer.parseInt(index_str);
    		res_name = "game_" + Integer.toString(index); 
    		resid=mResources.getIdentifier(res_name, "drawable", PackageName);
            imgLogo.setImageResource(resid);
        }
        else
        {
        	imgLogo.setImageResource(RecommendView.imgRes_default[position]);
        }
        // Two columns with 20 px to spare, so a 480 px wide screen gives (480-20)/2 = 230. The
        // height fits three rows into three quarters of the screen, so 800 px gives (800-200)/3 =
        // 200.
        imgLogo.getLayoutParams().width = (RecommendView.screen_width - 20) / 2;
        imgLogo.getLayoutParams().height = (RecommendView.screen_height - (RecommendView.screen_height / 4) )/ 3;
        imgLogo.setScaleType(ImageView.ScaleType.FIT_XY);

        // set text
        TextView txt_scription = (TextView)view.findViewById(R.id.txt_scription);
        String midlet_name;
        if (show_type.equals("1"))
        {
        	// Repeats the image branch's name chain but ends at the game_<int> string resource,
        	// which becomes the caption.
        	res_name = "r_midlet_" + Integer.toString(mSelectedIndx+1);
            res_name += "_" + Integer.toString(position+1);
    		int resid = mResources.getIdentifier(res_name, "string", PackageName);
    		String index_str = (String) view.getResources().getText(resid);
            index_str = index_str.substring(5);
    		int index = Integer.parseInt(index_str);
    		res_name = "game_" + Integer.toString(index); 
    		resid=mResources.getIdentifier(res_name, "string", PackageName);
    		midlet_name = (String) view.getResources().getText(resid);
        }
        else
        {
        	midlet_name = (String) view.getResources().getText(RecommendView.imgText_default[position]);
        }
        txt_scription.getLayoutParams().width = (RecommendView.screen_width - 20) / 2 ;
        txt_scription.setText(midlet_name);
        txt_scription.setSelected(true);
                 
        return view; 
    } 
}

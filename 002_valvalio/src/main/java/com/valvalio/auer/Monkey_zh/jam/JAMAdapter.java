/*
 * Supplies cover-flow item views for the installed MIDlet suites, one per entry of the suite index
 * array. Each view is inflated once and then recycled through a ViewHolder tag. Its size comes
 * from JAM's screen dimensions. Its icon is the suite's own image bytes, a bundled fallback
 * drawable, or the default app icon, and the bytes or default icon are clipped to a circle by
 * createCircularBitmap.
 */
package com.valvalio.auer.Monkey_zh.jam;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.auer.Monkey_zh.installer.MIDletSuiteDetail;
import com.valvalio.auer.Monkey_zh.utility.Logger;
import com.valvalio.auer.Monkey_zh.view.View_CoverFlowView;
import com.valvalio.auer.Monkey_zh.view.View_RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class JAMAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private MIDletObject[] midletObjectArray;
	/**
	 * Static, so these lists are shared by every instance and cleared by each new adapter.
	 */
	private static List<String> title = new ArrayList<String>();
	private Bitmap mMidletIcon;
	private static List<String> info = new ArrayList<String>();
	private Context mContext;
	private Bitmap folderIcon;
	String PackageName;
	private MIDletSuiteDetail.MIDletSuiteIndex[] StorageMidletIndex = null;
	private MIDletSuiteDetail mMidletDetails= null;
	private Resources mResources;


	public JAMAdapter (Context c, MIDletObject[] MidletArray, MIDletSuiteDetail.MIDletSuiteIndex[] SuiteIndex, MIDletSuiteDetail mdetail) {
		title.clear();
		info.clear();
		this.setContext(c);
		
		mInflater = LayoutInflater.from(c);
		
		// Default icon, used when a suite's icon bytes fail to decode.
		mMidletIcon = BitmapFactory.decodeResource(c.getResources(), R.drawable.icon);
		
		midletObjectArray = MidletArray;
		StorageMidletIndex = SuiteIndex;
		
		mResources = c.getResources();
        mMidletDetails =mdetail;
        PackageName = c.getPackageName();
	}

/**
 * The count follows the suite index, not midletObjectArray.
 */
public int getCount() {
	return StorageMidletIndex.length;
}

public Object getItem(int position) {
	return StorageMidletIndex[position].getMIDletName();
}

public long getItemId(int position) {
	return position;
}

static class ViewHolder {
	TextView mTitle;
	ImageView mIcon;
	View_RelativeLayout mMidletPanelLayout;
	ProgressBar mState;
	
	public void setHolderMember(TextView Title,ImageView Icon ,View_RelativeLayout MidletPanelLayout,ProgressBar State){
		this.mTitle = Title;
		mIcon = Icon;
		mMidletPanelLayout = MidletPanelLayout;
		mState = State;
	}
}


/**
 * Looks only at slot 0 of midletObjectArray. It returns true when that slot holds a MIDlet whose
 * name matches case-insensitively, and otherwise false after the single pass.
 */
private boolean IsMidletRunning(String m_Midletname)	{
	boolean bIsMidletRunning = true;
	// only the first MIDlet slot is checked
	for (int i = 0 ; i < 1; i++){
		if (midletObjectArray[i]!=null && midletObjectArray[i].getMidletName().equalsIgnoreCase(m_Midletname)){
    		Logger.setDebugLog("EfficientAdapter", m_Midletname+" is MidletRunning");
    		break;
    	}
    	if (i+1 == 1){
    		bIsMidletRunning=false;
    	}
	}
	return bIsMidletRunning;
}

public View getView(int position, View contentView, ViewGroup parent) {
	ViewHolder holder;
	if (contentView == null)
	{
		contentView = LayoutInflater.from(mContext).inflate(R.layout.jam_cover_flow_item, null);
		ProgressBar mprogessbar = (ProgressBar) ((View_RelativeLayout)contentView).findViewById(R.id.midlet_progress);
		holder = new ViewHolder();
		// Only the layout and the progress bar are kept. The title and icon slots stay null, so
		// the icon view is looked up again on every call.
		holder.setHolderMember(null,null,((View_RelativeLayout)contentView),mprogessbar);
		contentView.setTag(holder);
	}
	else
    {
		holder = (ViewHolder)contentView.getTag();
	}
	
	ImageView iconView = (ImageView) contentView.findViewById(R.id.midlet_icon);
	
    RelativeLayout mainLayout = (RelativeLayout) contentView.findViewById(R.id.IconLayout);
    
    // icon area is half of the shorter screen side
    int fit_len;
    // E.g. a 480 by 800 screen gives a 240 by 240 icon area.
    if (JAM.screen_width < JAM.screen_height){
    	fit_len = JAM.screen_width/2; 
    } else {
    	fit_len = JAM.screen_height/2;
    }
    mainLayout.getLayoutParams().width = fit_len;
    mainLayout.getLayoutParams().height = fit_len;

	iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	
	byte[] iconByteArray = StorageMidletIndex[position].getMIDletIcon();
	// Without icon bytes, position 0 maps to drawable c_img_1, position 1 to c_img_2, and so on.
	if(iconByteArray == null){
		
		String res_name = "c_img_"+Integer.toString(position+1);
		int resid = mResources.getIdentifier(res_name, "drawable", PackageName);
	    
	    if (resid != 0){
	    	iconView.setImageResource(resid);
	    } else {
	    	// When no drawable matches, the icon view keeps whatever image a recycled view last
	    	// showed.
	    	Log.v("JAM", "The Cover flow image can't show");
	    }
	}else{
	    Bitmap selfIcon=BitmapFactory.decodeByteArray(iconByteArray,0,iconByteArray.length);
	    if(selfIcon!=null){
	    	iconView.setImageBitmap(createCircularBitmap(selfIcon));
	    }else{
	    	iconView.setImageBitmap(createCircularBitmap(mMidletIcon));
	    }
	    
	}
	
	// The item size comes from dimension resources, independent of fit_len above.
	contentView.setLayoutParams(new View_CoverFlowView.LayoutParams(
			mResources.getDimensionPixelSize(R.dimen.cover_flow_item_width),
			mResources.getDimensionPixelSize(R.dimen.cover_flow_item_height)));
	return contentView;
	}

public void setContext(Context mContext) {
	this.mContext = mContext;
}

public Context getContext() {
	return mContext;
}

    /**
     * Draws the source, stretched, into a new ARGB_8888 bitmap sized by the icon dimension
     * resources, clipped to the largest centred circle. E.g. 100 by 80 gives centre (50, 40) and
     * radius 40. A null source returns null.
     */
    private Bitmap createCircularBitmap(Bitmap bitmap)
    {
        if(bitmap!=null)
        {
        	final int mDefaultWidth = mResources.getDimensionPixelSize(R.dimen.cover_flow_midlet_icon_width);
        	final int mDefaultHeight = mResources.getDimensionPixelSize(R.dimen.cover_flow_midlet_icon_height);
            Bitmap newBitmap = Bitmap.createBitmap(mDefaultWidth, mDefaultHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            Path mPath = new Path();
            mPath.addCircle((float)mDefaultWidth/2, (float)mDefaultHeight/2, Math.min((float)mDefaultWidth/2, (float)mDefaultHeight/2), Path.Direction.CCW);
            canvas.clipPath(mPath);
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, mDefaultWidth, mDefaultHeight), null);
            return newBitmap;
        }
        return bitmap;
    }
    
}

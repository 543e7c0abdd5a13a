/*
 * Supplies the cover-flow view with one item per entry in the suite index array: the array length
 * is the item count and each item is its MIDlet name. getView inflates or reuses an item view,
 * sizes its icon area to half the smaller screen side, and fills the icon either from the suite's
 * own icon bytes clipped to a circle or from bundled drawables. The title and info lists are
 * static, so all adapters share them and they are emptied whenever a new adapter is built.
 */
package com.valvalio.nemogo.jam;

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
import com.valvalio.nemogo.installer.MIDletSuiteDetail;
import com.valvalio.nemogo.utility.Logger;
import com.valvalio.nemogo.view.View_CoverFlowView;
import com.valvalio.nemogo.view.View_RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class JAMAdapter extends BaseAdapter
{
    private MIDletObject[] midletObjectArray;
    private static List<String> title = new ArrayList<String>();
    private static List<String> info = new ArrayList<String>();
    private MIDletSuiteDetail.MIDletSuiteIndex[] StorageMidletIndex = null;
    private MIDletSuiteDetail mMidletDetails = null;
    private Context mContext;
    private Resources mResources;
    private LayoutInflater mInflater;
    private Bitmap mMidletIcon;
    private Bitmap folderIcon;  
    String PackageName;
    /**
     * Kept in each item view's tag; only the panel layout and progress bar are stored, and the
     * title and icon slots stay null.
     */
    static class ViewHolder
    {
        TextView mTitle;
        ImageView mIcon;
        View_RelativeLayout mMidletPanelLayout;
        ProgressBar mState;
        
        public void setHolderMember(TextView title, ImageView icon,View_RelativeLayout midletPanelLayout, ProgressBar state)
        {
            mTitle = title;
            mIcon = icon;
            mMidletPanelLayout = midletPanelLayout;
            mState = state;
        }
    }

    public JAMAdapter(Context context,MIDletObject[] midManager, MIDletSuiteDetail.MIDletSuiteIndex[] index, MIDletSuiteDetail midletDetails)
    {
        title.clear();
        info.clear();
        setContext(context);
        mInflater = LayoutInflater.from(context);
        // Default app icon, shown when a suite's icon bytes can't be decoded.
        mMidletIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
        midletObjectArray = midManager;
        StorageMidletIndex = index;
        mResources = context.getResources();
        mMidletDetails = midletDetails;
        PackageName = context.getPackageName();
    }

    public int getCount()
    {
        return StorageMidletIndex.length;
    }

    public Object getItem(int position)
    {
        return StorageMidletIndex[position].getMIDletName();
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        
        // A fresh view gets a new holder in its tag; a recycled view returns the holder it already
        // has.
        if(convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.jam_cover_flow_item, null);
            ProgressBar state = (ProgressBar)((View_RelativeLayout) convertView).findViewById(R.id.midlet_progress);
            holder = new ViewHolder();
            holder.setHolderMember(null, null, (View_RelativeLayout) convertView, state);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Looked up on every call, since the holder carries no icon view.
        ImageView iconView = (ImageView)convertView.findViewById(R.id.midlet_icon);
        
        RelativeLayout mainLayout = (RelativeLayout)convertView.findViewById(R.id.IconLayout);
        int fit_len = 0;
        
        //get the smaller screen height or width.
        if(JAM.screen_width < JAM.screen_height)
            fit_len = JAM.screen_width/2;
        else
            fit_len = JAM.screen_height/2;
        
        // Square icon area: a 480 by 800 screen gives 240 by 240 pixels.
        mainLayout.getLayoutParams().width = fit_len;
        mainLayout.getLayoutParams().height = fit_len;
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        byte[] iconByteArray = StorageMidletIndex[position].getMIDletIcon();
        if(iconByteArray == null)
        {
        	//no icon in the suite: use a bundled cover image, or the app icon
            String res_name ="c_img_" +Integer.toString(position+1);
            // Position 0 looks for drawable c_img_1 and position 4 for c_img_5; if that is
            // missing, the app's icon drawable is used, and if neither exists no image is set.
            int resid = mResources.getIdentifier(res_name, "drawable", PackageName);
            
            if(resid==0)
                resid = mResources.getIdentifier("icon", "drawable", PackageName);
            if(resid!=0)
                iconView.setImageResource(resid);
            else
                Log.v("JAM","The Cover flow image can't show");
        }
        else
        {
            // decodeByteArray returns null for bytes it can't decode, and then the default icon is
            // shown instead.
            Bitmap selfIcon = BitmapFactory.decodeByteArray(iconByteArray, 0, iconByteArray.length);
            if(selfIcon == null)
                iconView.setImageBitmap(createCircularBitmap(mMidletIcon));
            else
                iconView.setImageBitmap(createCircularBitmap(selfIcon));
        }

        // Every item view gets the fixed cover-flow item dimensions, replacing whatever the
        // inflated layout declared.
        convertView.setLayoutParams(new View_CoverFlowView.LayoutParams(
                (int) mResources.getDimensionPixelSize(R.dimen.cover_flow_item_width),
                (int) mResources.getDimensionPixelSize(R.dimen.cover_flow_item_height)));
        
        return convertView;
    }
    
    /**
     * Compares only the first element of midletObjectArray with the title, ignoring case, so the
     * array must have at least one element.
     */
    private boolean IsMidletRunning(String mTitle){
        boolean Result=true;
        for(int i=0;i<1;i++){
            if(  midletObjectArray[i] !=null && midletObjectArray[i].getMidletName().equalsIgnoreCase(mTitle)){
                Logger.setDebugLog("EfficientAdapter", mTitle+" is MidletRunning");
                return Result;
            }
        }
        Result=false;
        return Result;
    }
    
    public void setContext(Context context){
        mContext =context;
    }
    
    public Context getContext(){
        return mContext;
    }
    
    /**
     * Scales the whole source into a bitmap of the icon dimensions and clips it to the largest
     * centred circle: 96 by 80 gives a circle of radius 40 centred at (48, 40). A null source is
     * returned as null.
     */
    private Bitmap createCircularBitmap(Bitmap bitmap)
    {
        if(bitmap != null)
        {
            int mDefaultWidth = (int)mResources.getDimensionPixelSize(R.dimen.cover_flow_midlet_icon_width);
            int mDefaultHeight = (int)mResources.getDimensionPixelSize(R.dimen.cover_flow_midlet_icon_height);
            
            Bitmap circularBitmap = Bitmap.createBitmap(mDefaultWidth, mDefaultHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(circularBitmap);
            
            Path path = new Path();
            path.addCircle((float) mDefaultWidth / 2, (float) mDefaultHeight / 2,
                    Math.min(mDefaultWidth / 2.0F, mDefaultHeight / 2.0F), Path.Direction.CCW);
            
            canvas.clipPath(path);
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0,0, mDefaultWidth, mDefaultHeight), null);
            return circularBitmap;
        }
        return bitmap;
    }
    

}

package com.valvalio.auer.Monkey_zh;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.valvalio.auer.Monkey_zh.utility.Config;
import com.valvalio.update.NemoConstant;

import java.io.File;

public class CommonUtility {
	
	/**
     * Shows a short toast with the text of the given string resource.
     */
    public static void showToast(Context ctx, int resourceId) {
		// Resolved against the current configuration, so the text follows the active locale.
		String toastString = ctx.getResources().getString(resourceId);
		CommonUtility.showToast(ctx, toastString);
	}
    
    /**
     * Shows a short toast with the given text.
     */
	public static void showToast(Context ctx, String toastString){
		Toast.makeText(ctx, toastString, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * check the data directory exists, creating it if needed
	 * @return true if the directory exists or was created
	 */
	public static boolean checkDataDirectory(){
		File folder = new File(NemoConstant.NEMOPLAYER_DATA_FOLDER);
		// An existing plain file at this path is not accepted as the folder; mkdirs then fails and
		// returns false.
		if (folder.exists() && folder.isDirectory()) 
			return true;
		else 
			return folder.mkdirs();
    }
	
	/**
	 * cover flow mode
	 */
	public static boolean isCoverFlowMode(Activity ac){
		// The activity argument is ignored; the result depends only on the build flag.
		return Config.SUPPORT_JAM;
	}
}

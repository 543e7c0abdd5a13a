/*
 * Resolves localized strings by resource name through a registered JAM view, and maps numeric
 * install error codes to message string resource ids. setRootView must be called before getMsg can
 * return anything; until then getMsg returns null. The view reference and both methods are static,
 * so one registered view serves every caller.
 */
package com.valvalio.nemogo.utility;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.nemogo.jam.JAM;

public class MsgHelper {
	
	private static MsgHelper instance =null;
	
	/**
	 * Shared by all callers and replaced by each setRootView call.
	 */
	private static JAM rootView = null;
	
	static
	{
		// Created eagerly when the class loads, so getInstance never returns null.
		instance = new MsgHelper();
	}
	
	public static MsgHelper getInstance()
	{
		return instance;
	}
	
	public static void setRootView(JAM inputView)
	{
		rootView = inputView;
	}
	
	public static String getMsg(String tagName)
	{
		int resId = -1;
		String msg = null;
		
		if(rootView != null){
			// getIdentifier returns 0, not -1, for an unknown name; getString(0) then throws, and
			// the catch turns that into null.
			resId = rootView.getResources().getIdentifier(tagName,"string",rootView.getPackageName());
			if(resId != -1){
				try{
					msg =rootView.getString(resId);
				}catch(Exception e){
					msg = null;
				}
 			}
		}
		
		return msg;
	}
	
	/**
	 * Unlisted codes, including 0 and negative values, return 0, so callers must treat 0 as "no
	 * message". For example, 31 maps to the JAR size mismatch message and 1003 to the incompatible
	 * configuration message.
	 */
	public static int convertErrorCode(int errorCode) {
		int resId = 0;
		
        switch (errorCode) {
	        case 2:
	        case 13:
	        case 14:
	        case 15:
	        case 16:
	        case 17:
	        case 18:
	        case 20:
	        case 21:
	        case 28:
	        case 29:
	        case 32:
	        case 34:
	            resId = R.string.MESSAGE_906_INFO_INVALID_JAD;
	            break;

	        case 4:
	        case 5:
	        case 6:
	        case 7:
	        case 8:
	        case 9:
	        case 10:
	        case 11:
	        case 12:
	        	resId = R.string.MESSAGE_909_INFO_AUTHENTICATION_FAILURE;
	            break;
	            
	        case 25:
	        case 26:
	        case 27:
	        case 50:
	        	resId = R.string.MESSAGE_905_INFO_ATTRIBUTE_MISMATCH;
	            break;

	        // Codes 30, 80 and 101 all share the insufficient-memory message.
	        case 30:
	        case 80:
	        case 101:
	            resId = R.string.MESSAGE_901_INFO_INSUFFICIENT_MEM_MSG;
	            break;
	            
	        case 31:
	        	resId = R.string.MESSAGE_904_INFO_JAR_SIZE_MISMATCH;
	            break;

	        case 36:
	        case 41:
	        case 42:
	            resId = R.string.MESSAGE_907_INFO_INVALID_JAR;
	            break;

	        case 39:
	            resId = R.string.MESSAGE_951_INFO_INSTALL_MIDLET_ALREADY_INSTALL;
	            break;

	        case 40:
	        case 1003:
	        case 1004:
	            resId = R.string.MESSAGE_908_INFO_INCOMPATIBLE_CONFIGURATION_OR_PROFILE;
	            break;
	            
	        case 43:
	            resId = R.string.MESSAGE_953_INFO_INVALID_JAD_URL;
	            break;
	        case 44:
	            resId = R.string.MESSAGE_952_INFO_INVALID_JAR_URL;
	            break;
	            
	        case 45:
	        case 46:
	        case 47:
	        case 48:
	        	resId = R.string.MESSAGE_911_INFO_PUSH_REG_FAILURE;
	            break;

	        case 49:
	        case 52:
	        	resId = R.string.MESSAGE_910_INFO_J2ME_AUTHORIZATION_ERROR;
	            break;	            

	        case 90:
	            resId = R.string.MESSAGE_902_INFO_USER_CANCELLED;
	            break;

	        case 206:
	        	resId = R.string.MESSAGE_950_INFO_INSTALL_MIDLET_IS_RUNNING;
	        	break;

        }
        
        return resId;
    }
}

/*
 * Turns message names and installer error codes into localized text or string resource ids. getMsg
 * resolves a string resource by name through the JAM instance passed to setRootView. It returns
 * null until setRootView has been called, and also when the lookup fails. convertErrorCode maps
 * groups of numeric codes onto shared message ids, and an eagerly built singleton is exposed
 * through getInstance.
 */
package com.valvalio.auer.Monkey_zh.utility;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.auer.Monkey_zh.jam.JAM;

public class MsgHelper {
	private static MsgHelper instance = null;
	private static JAM rootView=null;
	static {
		instance = new MsgHelper();

	}

	public static MsgHelper getInstance() {
		return instance;
	}

	public static void setRootView(JAM mv) {
		rootView = mv;
	}

	/**
	 * An unknown name makes getIdentifier return 0, for which getString throws; the catch turns
	 * that into null.
	 */
	public static String getMsg(String tagName) {
		String s = null;
		if (rootView != null) {
			int resid = rootView.getResources().getIdentifier(tagName, "string",
					rootView.getPackageName());
			if (resid != -1) {
				try {
					s = rootView.getString(resid);
				} catch (Exception e) {
					s = null;
				}
			}
		}
		return s;
	}

	/**
	 * Several codes share one message. For example, 31 alone maps to MESSAGE_904, while 4 through
	 * 12 all map to MESSAGE_909. Any unlisted code returns 0, so callers get no resource id for
	 * it.
	 */
	public static int convertErrorCode(int error) {
		int stringCode=0;
		switch (error) {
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
			stringCode=R.string.MESSAGE_906_INFO_INVALID_JAD;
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
			stringCode=R.string.MESSAGE_909_INFO_AUTHENTICATION_FAILURE;
			break;
		case 25:
		case 26:
		case 27:
		case 50:
			stringCode=R.string.MESSAGE_905_INFO_ATTRIBUTE_MISMATCH;
			break;
		case 30:
		case 80:
		case 101:
			stringCode=R.string.MESSAGE_901_INFO_INSUFFICIENT_MEM_MSG;
			break;
		case 31:
			stringCode=R.string.MESSAGE_904_INFO_JAR_SIZE_MISMATCH;
			break;
		case 36:
		case 41:
		case 42:
			stringCode=R.string.MESSAGE_907_INFO_INVALID_JAR;
			break;
		case 39:
			stringCode = R.string.MESSAGE_951_INFO_INSTALL_MIDLET_ALREADY_INSTALL;
			break;
		case 40:
		case 1003:
		case 1004:
			stringCode=R.string.MESSAGE_908_INFO_INCOMPATIBLE_CONFIGURATION_OR_PROFILE;
			break;
		case 43:
			stringCode = R.string.MESSAGE_953_INFO_INVALID_JAD_URL;
			break;
		case 44:
			stringCode = R.string.MESSAGE_952_INFO_INVALID_JAR_URL;
			break;
		case 45:
		case 46:
		case 47:
		case 48:
			stringCode=R.string.MESSAGE_911_INFO_PUSH_REG_FAILURE;
			break;
		case 49:
		case 52:
			stringCode=R.string.MESSAGE_910_INFO_J2ME_AUTHORIZATION_ERROR;
			break;
		case 90:
			stringCode=R.string.MESSAGE_902_INFO_USER_CANCELLED;
			break;
		case 206:
			stringCode = R.string.MESSAGE_950_INFO_INSTALL_MIDLET_IS_RUNNING;
			break;
		default:
			break;
		}
		
		return stringCode;
	}
}

/*
 * Keeps process-wide ad settings in static fields. setAdKey stores a key in the slot for the
 * chosen provider and marks that provider active. getAdKey returns the key for whichever provider
 * the flag currently names.
 */
package com.valvalio.rtadssdk;

import android.util.Log;

public class ADAdaptor {
	private static String TAG = "RtAdsSdk.ADAdaptor";
	public static final int AD_AREA_OVERSEA = 0;
	public static final int AD_AREA_CHINA = 1;

	private static int mAdArea = AD_AREA_OVERSEA;
	private static boolean isOverseasAd = false;

	private static String GOOGLE_ADMOB_KEY;
	private static String KII_ADWHIRL_KEY;

	public void pickADProvider() {
		Log.d(TAG, "pickADProvider!!");
		// mAdArea is written only by setAdKey, so before any such call it reads as
		// AD_AREA_OVERSEA.
		if (mAdArea == AD_AREA_OVERSEA) {
			isOverseasAd = true;

		} else if (AD_AREA_CHINA == mAdArea) {
			isOverseasAd = false;
		}

		// always falls back to the overseas provider
		isOverseasAd = true;
	}

	public static String getAdKey() {
		Log.d(TAG, "getADKey!!");
		// Returns null for a provider whose key was never set.
		return (isOverseasAd == false) ? KII_ADWHIRL_KEY : GOOGLE_ADMOB_KEY;
	}

	public void setAdKey(String keystring, boolean isOverseaProvider) {
		Log.d(TAG, "setADKey!!" + keystring);
		if (isOverseaProvider) {
			isOverseasAd = true;
			mAdArea = AD_AREA_OVERSEA;
			GOOGLE_ADMOB_KEY = keystring;
			Log.d(TAG, "setADKey google!!" + keystring);
		} else {
			isOverseasAd = false;
			mAdArea = AD_AREA_CHINA;
			KII_ADWHIRL_KEY = keystring;
			Log.d(TAG, "setADKey KII CHINA!!" + keystring);
		}
	}

}

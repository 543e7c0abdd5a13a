/*
 * Adds a banner ad to the app's ad layout. The constructor stores the activity, locale and custom
 * flag in static fields shared by every instance. createAds builds a banner only when its first
 * argument is true, keyed by ADAdaptor.getAdKey, so setAdKey must have run first for the key to be
 * non-null. The listener resets RtAdsSdk's state when an ad arrives or fails to load.
 */
package com.valvalio.rtadssdk;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class ADGenerator {

	private static boolean isNemoAds;

	private static RelativeLayout AdsLayout;
	private static Activity curActivity;
	private static String rtLocale;
	private static boolean isLocZH = false;

	public ADGenerator(Activity mainactivity, String locale, boolean CustomAD) {
		// These fields are static, so a later instance overwrites them for all instances.
		curActivity = mainactivity;
		rtLocale = locale;
		isNemoAds = CustomAD;
	}

	private String TAG = "RtAdsSdk.ADGenerator";

	public void cancelAds() {
		if (isNemoAds) {
			Log.d(TAG, "RevSrc.AdGenerator -- CancelAds");
		}
	}

	public void createAds(boolean createAd, boolean isNetworkConnected) {
		// rtLocale must be non-null here; isLocZH is set to true but never cleared back to false.
		if (rtLocale.equals("zh_TW") || rtLocale.equals("zh_CN"))
			isLocZH = true;

		createAD(createAd, isNetworkConnected);
	}

	private void createAD(boolean overseaAds, boolean isNetwork) {
		Log.d(TAG, "RevSrc.ADGenerator!!");
		// The layout is fetched even when no banner is added.
		AdsLayout = ADLayout.getAdLayout(curActivity);
		if (overseaAds){
			AdView adView = new AdView(curActivity, AdSize.BANNER,
					ADAdaptor.getAdKey());
			adView.setAdListener(adListener);
			AdsLayout.addView(adView);
			adView.loadAd(new AdRequest());
			RtAdsSdk
			.resetRtutils();
		}
		
	}

	/**
	 * Google admob monitor
	 */

	AdListener adListener = new AdListener() {
		public void onReceiveAd(Ad ad) {
			Log.d(TAG, "RevSrc.ADGenerator!! onReceiveAd");
			// The same reset runs when a banner is first loaded and on a failed load.
			RtAdsSdk
					.resetRtutils();
		}

		public void onDismissScreen(Ad ad) {
			Log.d(TAG, "RevSrc.ADGenerator!! onDismissScreen$$$$$");
			Log.e(TAG, "onDismissScreen:" + ad);
		}

		public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
			Log.e(TAG, "OnFailedToReceiveAd:Err:" + errorCode);
			RtAdsSdk
					.resetRtutils();

		}

		public void onLeaveApplication(Ad ad) {
			Log.d(TAG, "onLeaveApplication:" + ad);
		}

		public void onPresentScreen(Ad ad) {
		}
	};

}

/*
 * Builds banner ads inside the top and/or bottom containers that an AdHolder supplies. The
 * placement comes from the static mAdType, and the region comes from the integer resource version.
 * Overseas builds, and China builds whose AdWhirl key is empty, get AdMob AdViews whose unit ID
 * depends on index. China builds with a key get AdWhirlLayouts capped in size. Each of the three
 * placement branches repeats the same region logic, so a change to one usually needs the same
 * change in the others.
 */
package com.valvalio.customize.ad;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.valvalio.ad.AdHolder;
import com.valvalio.auer.Monkey_zh.R;

public class AdGenerator {
	/**
	 * These are bit flags, with AD_ALL equal to AD_TOP | AD_BOTTOM. createAd compares them for
	 * equality, though, so each value selects exactly one branch.
	 */
	public static final int AD_NONE = 0x00;
	public static final int AD_TOP = 0x01;
	public static final int AD_BOTTOM = 0x02;
	public static final int AD_ALL = 0x03;
	
	/**
	 * Compared with R.integer.version. Any other value matches neither region test, and createAd
	 * then adds no view.
	 */
	public static final int AD_AREA_OVERSEA = 0;// 国外
	public static final int AD_AREA_CHINA = 1;// 国内
	
	// 国内Adwhirl-banner广告标识
	private static final String KII_ADWHIRL_KEY = "YOUR_ADWHIRL_KEY";
	/**
	 * Private and never reassigned in this class, so createAd always takes the bottom-only branch.
	 */
	private static int mAdType = AD_BOTTOM;
	
	
	/**
	 * @brief 创建广告
	 * @param acitiviy
	 * @param adHolder
	 * @param index 
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)  
	public static void createAd(Activity acitiviy, AdHolder adHolder, int index) {
		int mAdArea = acitiviy.getResources().getInteger(R.integer.version);
		if (AD_TOP == mAdType) {// 广告在整个界面顶部
			RelativeLayout mAdView = adHolder.getAdLayout(0);// 它为顶部广告的添加提供父容器
			
			// Comparing the key with the empty string checks whether it is blank. A blank key in a
			// China build falls back to AdMob.
			if ((AD_AREA_OVERSEA == mAdArea) || 
				  ((AD_AREA_CHINA == mAdArea) && ("".compareTo(KII_ADWHIRL_KEY) == 0))) {// 两种情况用AdMob:国外区域、国内区域以AdWhirl形式展示广告，但未能获取正确的Key
				if ((AD_AREA_CHINA == mAdArea) && ("".compareTo(KII_ADWHIRL_KEY) == 0)) {// 国内版，除设置定制界面广告外，其他界面均使用AdMob广告
					// Forcing -1 makes the China AdMob fallback use the menu unit ID and ignore
					// any per-item ID.
					index = -1;
				}
				com.google.ads.AdView adView = null;
				if (-1 == index) {// 主页广告
					adView = new com.google.ads.AdView(acitiviy,AdSize.BANNER, 
							(String)acitiviy.getResources().getText(R.string.JAM_menu_AdMob_ID));// AdMob广告
				} else {// Midlet信息展示广告
					// index is zero-based but the resource names are one-based, so index 0 looks
					// up midlet1_AdMob_ID. If no such string exists, getIdentifier returns 0 and
					// getText throws Resources.NotFoundException.
					String res_name = "midlet" + Integer.toString(index + 1) + "_AdMob_ID";
					int resid = acitiviy.getResources().getIdentifier(res_name, "string", acitiviy.getPackageName());
					String admob_str = ((String)acitiviy.getResources().getText(resid));
					// An empty per-item ID falls back to the shared menu ID.
					if (admob_str.compareTo("") == 0) {
						adView = new com.google.ads.AdView(acitiviy, AdSize.BANNER, 
								(String) acitiviy.getResources().getText(R.string.JAM_menu_AdMob_ID)); 
					} else {
						adView = new com.google.ads.AdView(acitiviy, AdSize.BANNER, 
								(String) acitiviy.getResources().getText(resid)); 
					}
				}
				// 将此banner扩充到父容器中
				mAdView.addView(adView);
				// 向Google请求广告,用户可以自己加上关键字,或性别之类的
				adView.loadAd(new AdRequest());
			} else if (AD_AREA_CHINA == mAdArea) {// 国内版，若取得正确的广告Key,则以AdWhirl的形式展示广告
				AdWhirlLayout adWhirlLayout = new AdWhirlLayout(acitiviy, KII_ADWHIRL_KEY);//根据自己的International Key修改此处
				// The 320x52 dp cap is converted to pixels by screen density and truncated. At
				// density 1.5 it becomes 480x78 px.
				double dWidth = 320;
				double dHeight = 52;
				// 调用getResources()的成员函数对象，后面为成员函数的成员变量封装类对象
				DisplayMetrics dm = acitiviy.getResources().getDisplayMetrics();				
				int maxWidth = (int)(dWidth * dm.density);
				int maxHeight = (int)(dHeight * dm.density);
				adWhirlLayout.setMaxWidth(maxWidth);
				adWhirlLayout.setMaxHeight(maxHeight);
				mAdView.addView(adWhirlLayout);
			}
		} else if (AD_BOTTOM == mAdType) {// 广告在整个界面底部
			// Slot 1 of the AdHolder is the bottom container and slot 0 is the top one.
			RelativeLayout mAdView = adHolder.getAdLayout(1);// 它为底部广告的添加提供父容器
			
			if ((AD_AREA_OVERSEA == mAdArea) || 
				  ((AD_AREA_CHINA == mAdArea) && ("".compareTo(KII_ADWHIRL_KEY) == 0))) {// 国外、国内AdWhirl未取得Key
				// Same fallback as the top branch: a China build without a key uses only the menu
				// unit ID.
				if ((AD_AREA_CHINA == mAdArea) && ("".compareTo(KII_ADWHIRL_KEY) == 0)) {// 国内版，除设置定制界面广告外，其他界面均使用AdMob广告
					index = -1;
				}
				com.google.ads.AdView adView = null;
				if (-1 == index) {// 主页广告
					adView = new com.google.ads.AdView(acitiviy, AdSize.BANNER, 
							(String)acitiviy.getResources().getText(R.string.JAM_menu_AdMob_ID));// AdMob广告
				} else {// Midlet信息展示广告
					// Same zero-to-one-based name mapping as above. For example, index 2 resolves
					// midlet3_AdMob_ID.
					String res_name = "midlet" + Integer.toString(index + 1) + "_AdMob_ID";
					int resid = acitiviy.getResources().getIdentifier(res_name, "string", acitiviy.getPackageName());
					String admob_str = ((String)acitiviy.getResources().getText(resid));
					if (admob_str.compareTo("") == 0) {
						adView = new com.google.ads.AdView(acitiviy, AdSize.BANNER, 
								(String) acitiviy.getResources().getText(R.string.JAM_menu_AdMob_ID));// AdMob广告
					} else {
						adView = new com.google.ads.AdView(acitiviy, AdSize.BANNER, 
								(String) acitiviy.getResources().getText(resid));// AdMob广告
					}
				}
				
				// 将此banner扩充到父容器中
				mAdView.addView(adView);
				// 向Google请求广告,用户可以自己加上关键字,或性别之类的
				adView.loadAd(new AdRequest());
			} else if (AD_AREA_CHINA == mAdArea) {// 国内版，若取得正确的广告Key,则以AdWhirl的形式展示广告
				AdWhirlLayout adWhirlLayout = new AdWhirlLayout(acitiviy, KII_ADWHIRL_KEY);//根据自己的International Key修改此处
				double dWidth = 320;
				double dHeight = 52;
				// 调用getResources()的成员函数对象，后面为成员函数的成员变量封装类对象
				DisplayMetrics dm = acitiviy.getResources().getDisplayMetrics();				
				int maxWidth = (int)(dWidth * dm.density);
				int maxHeight = (int)(dHeight * dm.density);
				adWhirlLayout.setMaxWidth(maxWidth);
				adWhirlLayout.setMaxHeight(maxHeight);
				mAdView.addView(adWhirlLayout);
			}
		} else if (AD_ALL == mAdType) {// 广告遍布上下界面
			RelativeLayout mAdViewTop = adHolder.getAdLayout(0);// 它为顶部广告的添加提供父容器
			// Each container gets its own view, because an Android View can have only one parent.
			RelativeLayout mAdViewBottom = adHolder.getAdLayout(1);
			
			if ((AD_AREA_OVERSEA == mAdArea) || 
				  ((AD_AREA_CHINA == mAdArea) && ("".compareTo(KII_ADWHIRL_KEY) == 0))) {
				if ((AD_AREA_CHINA == mAdArea) && ("".compareTo(KII_ADWHIRL_KEY) == 0)) {// 国内版，除设置定制界面广告外，其他界面均使用AdMob广告
					index = -1;
				}
				com.google.ads.AdView adViewTop = null;
				if (-1 == index) {// 主页广告
					adViewTop = new com.google.ads.AdView(acitiviy,AdSize.BANNER, 
							(String)acitiviy.getResources().getText(R.string.JAM_menu_AdMob_ID));// AdMob广告
				} else {// Midlet信息展示广告
					String res_name = "midlet" + Integer.toString(index + 1) + "_AdMob_ID";
					int resid = acitiviy.getResources().getIdentifier(res_name, "string", acitiviy.getPackageName());
					String admob_str = ((String)acitiviy.getResources().getText(resid));
					if (admob_str.compareTo("") == 0) {
						adViewTop = new com.google.ads.AdView(acitiviy,AdSize.BANNER, 
								(String)acitiviy.getResources().getText(R.string.JAM_menu_AdMob_ID));// AdMob广告
					} else {
						adViewTop = new com.google.ads.AdView(acitiviy,AdSize.BANNER, 
								(String)acitiviy.getResources().getText(resid));// AdMob广告
					}
				}
				
				mAdViewTop.addView(adViewTop);
				adViewTop.loadAd(new AdRequest());
				
				// The bottom banner repeats the lookup with the same index, so both banners use
				// the same unit ID.
				com.google.ads.AdView adViewBottom = null;
				if (-1 == index) {// 主页广告
					adViewBottom = new com.google.ads.AdView(acitiviy,AdSize.BANNER, 
							(String)acitiviy.getResources().getText(R.string.JAM_menu_AdMob_ID));// AdMob广告
				} else {// Midlet信息展示广告
					String res_name = "midlet" + Integer.toString(index + 1) + "_AdMob_ID";
					int resid = acitiviy.getResources().getIdentifier(res_name, "string", acitiviy.getPackageName());
					String admob_str = ((String)acitiviy.getResources().getText(resid));
					if (admob_str.compareTo("") == 0) {
						adViewBottom = new com.google.ads.AdView(acitiviy,AdSize.BANNER, 
								(String)acitiviy.getResources().getText(R.string.JAM_menu_AdMob_ID));// AdMob广告
					} else {
						adViewBottom = new com.google.ads.AdView(acitiviy,AdSize.BANNER, 
								(String)acitiviy.getResources().getText(resid));// AdMob广告
					}
				}
				mAdViewBottom.addView(adViewBottom);
				adViewBottom.loadAd(new AdRequest());
			} else if (AD_AREA_CHINA == mAdArea) {
				// The pixel caps are computed once and shared by both AdWhirlLayouts.
				double dWidth = 320;
				double dHeight = 52;
				// 调用getResources()的成员函数对象，后面为成员函数的成员变量封装类对象
				DisplayMetrics dm = acitiviy.getResources().getDisplayMetrics();				
				int maxWidth = (int)(dWidth * dm.density);
				int maxHeight = (int)(dHeight * dm.density);
				
				AdWhirlLayout adWhirlLayoutTop = new AdWhirlLayout(acitiviy, KII_ADWHIRL_KEY);//根据自己的International Key修改此处
				AdWhirlLayout adWhirlLayoutBottom = new AdWhirlLayout(acitiviy, KII_ADWHIRL_KEY);
				
				adWhirlLayoutTop.setMaxWidth(maxWidth);
				adWhirlLayoutTop.setMaxHeight(maxHeight);
				mAdViewTop.addView(adWhirlLayoutTop);
				
				adWhirlLayoutBottom.setMaxWidth(maxWidth);
				adWhirlLayoutBottom.setMaxHeight(maxHeight);
				mAdViewBottom.addView(adWhirlLayoutBottom);
			}
		}
	}
}

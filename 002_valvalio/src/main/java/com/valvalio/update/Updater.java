/*
 * Asks NemoFamily_VasLib whether a newer build exists and keeps the download URL when one does.
 * The request carries the package name, version name, version code, build date and SDK level.
 * getUpdateUrl returns null until a checkUpdate call has returned true.
 */
package com.valvalio.update;

import android.content.res.Resources;
import android.os.Build;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.auer.Monkey_zh.jam.NemoFamily_VasLib;

import java.io.IOException;

public class Updater {
	private String mUpdateUrl = null;
	
	/**
	 * @brief 应用升级
	 * @return true:存在新版本，请下载. false:当前已是最新版本
	 */
	public boolean checkUpdate(Resources resources) throws IOException {
		boolean retVal = false;
		
		String packageNameVal = resources.getString(R.string.packageName);
		int version = resources.getInteger(R.integer.version);
		String versionNameVal = resources.getString(R.string.version_name);
		int versionCodeVal = resources.getInteger(R.integer.version_code);
		String buildDate = resources.getString(R.string.build_date);
		
		int currentapiVersion = Build.VERSION.SDK_INT;
		// The SDK level is sent as a decimal string, for example 19 becomes "19".
		String Android_os = String.valueOf(currentapiVersion);
		
		NemoFamily_VasLib nemolib;
		// Only a value of 0 selects the overseas variant; any other value uses the domestic one.
		if (0 == version) {// 国外版本
			nemolib = new NemoFamily_VasLib(false, true);
		} else {// 国内版本
			nemolib = new NemoFamily_VasLib(false, false);
		}
		String retUp = 
				nemolib.NemoFamily_Update(packageNameVal, versionNameVal, 
											new StringBuilder(String.valueOf(versionCodeVal)).toString(), 
											buildDate,
											Android_os);
		// Only the exact reply "update" counts; any other reply, including null, gives false.
		if ("update".equals(retUp)) {// 存在新版本，进行升级提示
			retVal = true;// 应用需要升级，返回true
			this.mUpdateUrl = nemolib.getuUpdateURL();// 获取应用升级的地址，以直接进行升级
		} else {
			// mUpdateUrl is left unchanged here, so a URL from an earlier positive check is still
			// returned.
			retVal = false;// 在线升级认为版本没有发布最新版
		}
		
		return retVal;
	}
	
	/**
	 * @brief 若需要升级，获取升级的URL
	 * @return
	 */
	public String getUpdateUrl() {
		return this.mUpdateUrl;
	}
	
}

package com.valvalio.auer.Monkey_zh.utility;

import android.os.Environment;
import android.os.StatFs;

/**
 * Storage figures of the device.
 */
public class StorageManager {
	/**
	 * @return the free bytes of the device's internal storage, where suites are installed
	 */
	public static long getDeviceAvailableStorageSize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getAvailableBytes();
	}
}

package com.valvalio.nemogo.installer;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.nemogo.utility.Logger;
import com.valvalio.nemogo.utility.StorageManager;

public class CalculateStorageSpaceProcess extends AbstractInstallProcess {

	private static final String TAG = "CalculateStorageSpaceProcess";

	@Override
	protected void process() {
		try {
			Logger.setDebugLog(TAG, "Process is starting ...");
			long midletSuiteSize = 0;
			if (rootControl.getType() == Control.InstallType.JAD) {
				long tempJadSize = (long) rootControl.getJadSize();
				long maxJadSize = tempJadSize * 2;
				// Worst case allows twice the JAD size plus three bytes per URL character.
				midletSuiteSize = maxJadSize + (rootControl.getJadUrl().length() * 3);
				midletSuiteSize += (long) rootControl.getJarSize();
				midletSuiteSize += (long) rootControl.getMIDletSuiteDataSize();
				// Both branches add a fixed 4096 bytes overhead.
				midletSuiteSize += 4096L;
			} else {
				midletSuiteSize = (long) rootControl.getJarUrl().length();
				midletSuiteSize += (long) rootControl.getJarSize();
				midletSuiteSize += (long) rootControl.getMIDletSuiteDataSize();
				midletSuiteSize += 4096L;
			}
			// The suite size we save in the storage is in kilobytes
			// (round up to one kilobyte if there are some extra bytes)
			midletSuiteSize = (midletSuiteSize + 1023L) / 1024L;
			rootControl.setMidletSuiteSize(midletSuiteSize);

			long minRequiredMemory = 0;
			// minimum free storage: 1 MB plus the suite's data size
			minRequiredMemory = 1048576L + rootControl.getMIDletSuiteDataSize();
			// When space is short the alert is shown and the next step is not triggered.
			if (minRequiredMemory > StorageManager.getDeviceAvailableStorageSize()) {
				Logger.setDebugLog(TAG, "memory space insufficient");
				rootControl.showAlertAndReset(R.string.title_error_install,
						R.string.MESSAGE_901_INFO_INSUFFICIENT_MEM_MSG, R.string.btn_error_install);
				return;
			}
			// Advances the installer to step 6.
			rootControl.triggerNext(6);
		} catch (Exception e) {
			Logger.setDebugLog(TAG, "calculateing exception.......");
			e.printStackTrace();
			// Any failure in the size calculation aborts with an install error alert.
			rootControl.showAlertAndReset(R.string.title_error_install,
					R.string.message_error_install_calculate_memory_exception, R.string.btn_error_install);
		}
	}
}

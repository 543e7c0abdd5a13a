/*
 * Estimates the space a MIDlet suite will take, saves it on the shared Control in kilobytes, and
 * checks free device storage before passing control on. JAD installs count the descriptor twice
 * and its URL three times; JAR installs count the JAR URL once. A shortage or any exception shows
 * an error alert and resets instead of advancing.
 */
package com.valvalio.auer.Monkey_zh.installer;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.auer.Monkey_zh.utility.Logger;
import com.valvalio.auer.Monkey_zh.utility.StorageManager;

public class CalculateStorageSpaceProcess extends AbstractInstallProcess {

    private static final String TAG = "CalculateStorageSpaceProcess";

    @Override
    protected void process() {
        try {
            Logger.setDebugLog(TAG, "Process is starting ...");
            long midletSuiteSize = 0;
            // Example JAD install: jadSize 1000, URL length 40, jarSize 50000, data size 10000
            // gives 2000 + 120 + 50000 + 10000 + 4096 = 66216.
            if (rootControl.getType() == Control.InstallType.JAD) {
                midletSuiteSize = rootControl.getJadSize() * 2L
                        + rootControl.getJadUrl().length() * 3
                        + rootControl.getJarSize()
                        + rootControl.getMIDletSuiteDataSize() + 4096;
            } else {

                midletSuiteSize = rootControl.getJarUrl().length()
                        + rootControl.getJarSize()
                        + rootControl.getMIDletSuiteDataSize() + 4096;
            }
            // Rounds up: 66216 becomes (66216 + 1023) / 1024 = 65, while an exact 2048 stays at 2.
            midletSuiteSize = (midletSuiteSize + 1023) / 1024;//ceil
            rootControl.setMidletSuiteSize(midletSuiteSize);
            
            // The check uses a fixed 1024 * 1024 plus the suite data size, not the midletSuiteSize
            // stored above.
            long totalSizeNeeded = 1024 * 1024
                    + rootControl.getMIDletSuiteDataSize();
            if (totalSizeNeeded > StorageManager
                    .getDeviceAvailableStorageSize()) {
                Logger.setDebugLog(TAG, "memory space insufficient");
                rootControl.showAlertAndReset(R.string.title_error_install,
                        R.string.MESSAGE_901_INFO_INSUFFICIENT_MEM_MSG,
                        R.string.btn_error_install);
                return;
            }
            // Reached only when enough space is found; the early return after the alert stops the
            // chain.
            rootControl.triggerNext(6);
        } catch (Exception e) {
            Logger.setDebugLog(TAG, "calculateing exception.......");
            e.printStackTrace();
            rootControl.showAlertAndReset(R.string.title_error_install,
                    R.string.message_error_install_calculate_memory_exception,
                    R.string.btn_error_install);
        }
    }
}

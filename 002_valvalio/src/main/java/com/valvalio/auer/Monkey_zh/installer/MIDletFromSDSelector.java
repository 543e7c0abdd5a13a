/*
 * Lists .jad and .jar files under the configured SD card folder on a background thread, then lets
 * the user pick several of them in a multi-choice dialog. process shows a cancellable progress
 * dialog and starts MIDletListFromSD, which fills the three arrays and then signals the controller
 * with code 2. displaySDCARDMIDletList reads those arrays, so it must run only after the scan has
 * filled them. The chosen paths go into the controller's install list, and confirming moves on
 * with code 3, while cancelling or an empty choice returns with code 0.
 */
package com.valvalio.auer.Monkey_zh.installer;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.auer.Monkey_zh.utility.Config;
import com.valvalio.auer.Monkey_zh.utility.Logger;
import com.valvalio.auer.Monkey_zh.view.MessageDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MIDletFromSDSelector extends AbstractInstallProcess {
    /**
     * Entries of the form "name:originalIndex", sorted by text, so that each row in the dialog can
     * be traced back to its path.
     */
    String[] fileIndex = null;
    /**
     * Display names, rebuilt in the same order as fileIndex after sorting.
     */
    String[] fileList = null;
    /**
     * Full paths in discovery order, indexed by the number after the colon in fileIndex.
     */
    String[] filePathList = null;

    @Override
    protected void process() {
        Logger.setDebugLog("MIDletFromSDSelector", "Process is starting ...");

        // When a previous view is on the stack, it is restored first and back handling is kept on.
        if (rootControl.hasBack()) {
            rootControl.reverseView();
            rootControl.setBack(true);
        }

        rootControl.getTotalDialog().displayProgress(R.string.title_install_progress, 
                R.string.messagge_scan_sdcard, 
                R.string.btn_interrupt_install_progress, 
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Logger.setDebugLog("ProgressBar", "User cancel the installation.");
                rootControl.setInterrupt(true);
                rootControl.getTotalDialog().hide(MessageDialog.Type.PROGRESS);
                rootControl.triggerNext(0);
            }
        });

        MIDletListFromSD SDcardFileList = new MIDletListFromSD();
        SDcardFileList.start();
    }

    public void displaySDCARDMIDletList() {

        // An empty array means nothing was found, and that branch shows an error alert instead of
        // the dialog.
        if (fileList.length > 0) {
            final String[] fileList = this.fileList;
            final String[] loadPath = this.filePathList;
            final String[] loadIndex = this.fileIndex;
            // Every row starts unchecked, so the install list changes only through the user's
            // clicks.
            final boolean[] isCheckedArray = new boolean[this.fileList.length];
            Arrays.fill(isCheckedArray, false);
            final ArrayList<String> list = rootControl.getInstallMIDlets();

            AlertDialog.Builder builder = new AlertDialog.Builder(rootControl.getRootView());
            builder.setTitle(rootControl.getRootView().getString(R.string.title_midlet_from_SD_selector));
            builder.setMultiChoiceItems(fileList, 
                    isCheckedArray, 
                    new DialogInterface.OnMultiChoiceClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which, boolean isChecked) {
                            if (isChecked) {
                                // The dialog row number indexes fileIndex, and the number after
                                // its colon picks the path. With names "b.jar" then "a.jad",
                                // fileIndex sorts to ["a.jad:1", "b.jar:0"], so row 0 yields
                                // filePathList[1], the path of a.jad.
                                list.add(loadPath[Integer.parseInt((String) 
                                      loadIndex[which].subSequence(
                                            loadIndex[which].indexOf(":") + 1, loadIndex[which].length()))]);
                                Logger.setDebugLog("MIDletFromSDSelector", 
                                        "Selected MIDlet name:  " + loadPath[Integer.parseInt((String) 
                                                loadIndex[which].subSequence(
                                                        loadIndex[which].indexOf(":") + 1, loadIndex[which].length()))]);
                            } else {
                                // Unchecking removes the first equal path string from the install
                                // list.
                                list.remove(loadPath[Integer.parseInt((String) 
                                        loadIndex[which].subSequence(
                                                loadIndex[which].indexOf(":") + 1, loadIndex[which].length()))]);
                                Logger.setDebugLog("MIDletFromSDSelector", 
                                        "Unselected MIDlet name:  " + loadPath[Integer.parseInt((String) 
                                                loadIndex[which].subSequence(
                                                        loadIndex[which].indexOf(":") + 1, loadIndex[which].length()))]);
                            }
                        }
                    });


            builder.setPositiveButton(rootControl.getRootView().getString(R.string.btn1_midlet_from_SD_selector), 
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming with nothing selected returns to code 0 without
                            // installing.
                            if (list.isEmpty()) {
                                rootControl.triggerNext(0);
                            } else {
                                Logger.setDebugLog("MIDletFromSDSelector", 
                                        "SelectMID size is: " + list.size());
                                dialog.dismiss();
                                rootControl.getTotalDialog().changeProgress(R.string.messagge_start_install_progress);
                                // The single-MIDlet flag is set only when exactly one path is
                                // selected.
                                if (list.size() == 1) {
                                    rootControl.setInstallSingleMIDlet(true);
                                }
                                rootControl.triggerNext(3);
                            }
                        }
                    });

            builder.setNegativeButton(rootControl.getRootView().getString(R.string.btn2_midlet_from_SD_selector), 
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Logger.setDebugLog("MIDletFromSDSelector", "User cancel the installation process.");
                            dialog.dismiss();
                            rootControl.getTotalDialog().hide(MessageDialog.Type.PROGRESS);
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
            // The scan progress dialog is hidden once the selection dialog is on screen.
            rootControl.getTotalDialog().hide(MessageDialog.Type.PROGRESS);
        } else {
            Logger.setDebugLog("MIDletFromSDSelector", "It cannot find any MIDlet in SD.");
            rootControl.getTotalDialog().hide(MessageDialog.Type.PROGRESS);
            rootControl.showAlert(R.string.title_midlet_from_SD_selector_error, 
                    R.string.message_midlet_from_SD_selector_error, 
                    R.string.btn_midlet_from_SD_selector_error);
            rootControl.triggerNext(0);
        }
    }

    /**
     * Runs the directory scan off the calling thread and writes the results into the outer class's
     * three arrays.
     */
    class MIDletListFromSD extends Thread {
        List<String> nameList = new ArrayList<String>();
        List<String> pathList = new ArrayList<String>();

        /**
         * The scan root comes from Config.MIDLET_SDCARD_PATH.
         */
        File sdcardRoot = new File(Config.MIDLET_SDCARD_PATH);

        /**
         * An IOException is printed, and the progress updates and code 2 are still sent, so the
         * flow moves on even when the scan fails.
         */
        public void run() {
            try {
                scanSDCard(sdcardRoot);
                listToStringArray();
            } catch (IOException e) {
                e.printStackTrace();
            }

            rootControl.getTotalDialog().updateProgress(100);
            rootControl.getTotalDialog().updateProgress(101);
            rootControl.triggerNext(2);
        }

        /**
         * Recursive depth-first walk that collects the names and paths of .jad and .jar files,
         * with the extension compared without case.
         */
        private void scanSDCard(File mCurrentDirectory) throws IOException {
            if (mCurrentDirectory.exists()) {
                File fileList[] = mCurrentDirectory.listFiles();
                if (fileList != null) {
                    for (File file : fileList) {
                        String fileName = file.getName();
                        // Names shorter than four characters are skipped, whether they are files
                        // or directories.
                        if (fileName.length() >= 4) {
                            if (file.isDirectory()) {
                                // Directories named "nemo", case ignored, are not searched.
                                if (!file.getName().equalsIgnoreCase("nemo")) {
                                    scanSDCard(file);
                                }
                            } else if (fileName.substring(fileName.length() - 4, fileName.length()).equalsIgnoreCase(".jad") 
                                 || fileName.substring(fileName.length() - 4, fileName.length()).equalsIgnoreCase(".jar")) {
                                nameList.add(fileName);
                                pathList.add(file.getPath());
                            }
                        }
                    }
                }
            } else {
                // If the directory is missing, the scan root is created, and on success the
                // display list is set to empty.
                if (sdcardRoot.mkdir()) {
                    fileList = new String[0];
                }
            }
        }

        /**
         * Turns the collected lists into arrays, then sorts them by name while keeping the link to
         * each original index.
         */
        private void listToStringArray() {
            fileIndex = new String[nameList.size()];
            fileList = new String[nameList.size()];
            filePathList = new String[pathList.size()];
            for (int i = 0; i < nameList.size(); i++) {
                // Appending the original position before sorting keeps the name-to-path link:
                // "game.jar" found third becomes "game.jar:2".
                fileIndex[i] = nameList.get(i) + ":" + i;
                fileList[i] = nameList.get(i);
                filePathList[i] = pathList.get(i);
            }
            Arrays.sort(fileList);// 排序
            Arrays.sort(fileIndex);// 排序
            // The sorted fileList is overwritten from fileIndex, so both arrays hold names in the
            // same order, with the text after the last colon removed.
            for (int i = 0; i < fileIndex.length; i++) {
                fileList[i] = fileIndex[i].substring(0, fileIndex[i].lastIndexOf(":"));
            }
        }
    }

}

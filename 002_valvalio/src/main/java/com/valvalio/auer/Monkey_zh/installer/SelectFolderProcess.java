/*
 * Lets the user pick or create the folder name that a MIDlet is installed under; the names are
 * kept as lines of a list file in the install path. process() resets the choice and reads the
 * list, which always starts with a built-in "default" entry, and a single-choice dialog then
 * records the tapped index in chosen. Confirming stores loadList[chosen] on the control. Creating
 * opens a rename-style dialog whose name is checked against loadList and appended to the file, and
 * cancelling that dialog falls back to the first entry. Each successful path ends in toNext, while
 * a read or write failure shows an alert and moves to step 0.
 */
package com.valvalio.auer.Monkey_zh.installer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.auer.Monkey_zh.utility.Config;
import com.valvalio.auer.Monkey_zh.utility.Logger;
import com.valvalio.auer.Monkey_zh.view.MessageDialog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

/**
 * The Class SelectFolderProcess allows user to select the install folder.
 * Install folder is located inside installation path. 
 */
public class SelectFolderProcess extends AbstractInstallProcess {

    private static final String TAG = "SelectFolderProcess";
    
    /**
     * Index into loadList of the last tapped radio item; it starts at 0 to match the item checked
     * by default.
     */
    private int chosen;
    /**
     * Entries shown in the dialog, rebuilt by each successful call of openFolderList, with
     * "default" at index 0.
     */
    private String[] loadList;
    /**
     * Collects names created in this process; openFolderList builds its own local lists and does
     * not use this field.
     */
    private ArrayList<String> list;
    private String finalFolderName;
    
    /**
     * Instantiates a new select folder process.
     */
    public SelectFolderProcess() {
        list = new ArrayList<String>();
        chosen = 0;
    }
     
    /* (non-Javadoc)
     * @see com.valvalio.auer.Monkey_zh.installer.AbstractInstallProcess#process()
     */
    @Override
    protected void process() {
        Logger.setDebugLog(TAG, "Process is starting ...");
        // Reset so that a previous run's selection cannot index into a newly loaded list.
        chosen = 0;
        displayFoldertList();
    }
    
    private void displayFoldertList() {
        int result = openFolderList();
        if (result == 0) {
            AlertDialog.Builder builder;
            AlertDialog alertDialog;

            builder = new AlertDialog.Builder(rootControl.getRootView());
            builder.setTitle(rootControl.getRootView()
                    .getString(R.string.title_select_folder_dlg));
            // Item 0 is checked initially, matching chosen = 0, so confirming without tapping
            // selects "default".
            builder.setSingleChoiceItems(loadList, 0,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Logger.setDebugLog(TAG, "folder idx: " + which + 
                                    " is selected");
                            chosen = which;
                        }
                    });

            builder.setPositiveButton(rootControl.getRootView().getString(R.
                    string.btn1_select_folder),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finalFolderName = loadList[chosen];
                            rootControl.setFolderName(finalFolderName);
                            Logger.setDebugLog(TAG, "folder ~"
                                            + finalFolderName
                                            + "~ is selected, go to next step");
                            dialog.dismiss();
                            toNext();
                        }
                    });

            builder.setNegativeButton(rootControl.getRootView().getString(R.
                    string.btn2_create_folder),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Logger.setDebugLog(TAG, "create new folder...");
                            dialog.dismiss();
                            displayNewFolderName();
                        }
                    });

            alertDialog = builder.create();
            alertDialog.show();
        } else {
            Logger.setDebugLog(TAG, "Open folder list fail");
            // On a read failure the alert is shown and the control moves to step 0 without showing
            // the folder dialog.
            rootControl.showAlert(R.string.title_midlet_from_SD_selector_error,
                    R.string.message_load_folder_list_error,
                    R.string.btn_midlet_from_SD_selector_error);
            rootControl.triggerNext(0);
        }
    }

    private void displayNewFolderName() {
        final MessageDialog totalDialog = rootControl.getTotalDialog();
        totalDialog.renameMidletApplication(rootControl.getRootView(),
                rootControl.getRootView().getResources().
                getString(R.string.title_new_folder_name),
                R.layout.midlet_rename_dialog,
                rootControl.getRootView().getResources().
                getString(R.string.btn1_rename_midlet_confirm),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        EditText newName = (EditText) totalDialog.getEditView().
                        findViewById(R.id.rename_midlet_app_field);
                        String tmpName = newName.getText().toString();

                        if (tmpName.length() != 0) {
                            // The comparison ignores case, so a new name "Default" or "DEFAULT"
                            // clashes with the built-in entry. On a clash the error dialog's
                            // button sends the flow to step 15 and nothing is saved.
                            for (int i = 0; i < loadList.length; i++) {
                                if (loadList[i].equalsIgnoreCase(tmpName)) {
                                    Logger.setErrorLog(TAG,
                                            "New name is equal to old ones.");
                                    totalDialog.displayErrorDialog(
                                    		R.string.install_error,
                                            R.string.message_new_name_is_exist,
                                            R.string.btn_system_error, 
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    rootControl.triggerNext(15);
                                                }	
                                            });
                                    return;
                                }
                            }

                            finalFolderName = tmpName;
                            rootControl.setFolderName(finalFolderName);
                            Logger.setDebugLog(TAG, "New folder name -"
                                    + finalFolderName + "- OK, go to next step");

                            list.add(tmpName);
                            // The name is stored on the control and added to list before the file
                            // append. If the append fails, the alert is shown and the flow goes to
                            // step 0 instead of continuing.
                            if (0 != saveToFolderList(tmpName)) {
                                Logger.setDebugLog(TAG, "Save folder list fail");
                                rootControl.showAlert(R.string.title_midlet_from_SD_selector_error, 
                                		R.string.message_load_folder_list_error, 
                                		R.string.btn_midlet_from_SD_selector_error);
                                rootControl
                                .triggerNext(0);
                            } else {
                                toNext();
                            }
                        } else {
                            // An empty entry clears finalFolderName and goes to step 15 without
                            // saving anything.
                            Logger.setErrorLog(TAG, "New name is empty, retry");
                            finalFolderName = "";

                            rootControl.triggerNext(15);
                        }
                    }
                },
                rootControl.getRootView().getResources().
                getString(R.string.btn2_rename_midlet_confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Logger.setDebugLog(TAG, "User press cancel, use default folder!!");
                        // Cancelling the name dialog uses the first entry, which is "default"
                        // whenever the list was read successfully.
                        finalFolderName = loadList[0];
                        rootControl.setFolderName(finalFolderName);
                        toNext();
                    }
                });
    }
    
    private int openFolderList() {
        // Returns 0 on success and -1 if reading fails; on failure loadList keeps whatever it held
        // before.
        File file = new File(Config.MIDLET_Install_PATH,
                "folderNames.lst");
        Logger.setDebugLog(TAG, "file= " + file);

        int result = 0;
        // With no list file yet, the list holds only "default", and that entry is also preselected
        // as the folder name.
        if (null == file || !file.exists()) {
            ArrayList<String> list = new ArrayList<String>();
            list.add("default");
            loadList = (String[]) list.toArray(new String[list.size()]);
            finalFolderName = loadList[0];

            return result;
        }

        Logger.setDebugLog(TAG, "FOLDERLIST_FILE exist");
        // Every line of the file, including blank or repeated ones, is added after "default"; a
        // file with the lines games and work yields default, games, work.
        ArrayList<String> list = new ArrayList<String>();
        list.add("default");
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String s = null;
            while ((s = br.readLine()) != null) {
                Logger.setDebugLog(TAG, "folder -" + s
                        + "- is added to the list");
                list.add(s);
            }

            br.close();
        } catch (Exception e) {

            return -1;
        }

        loadList = (String[]) list.toArray(new String[list.size()]);
        return result;
    }
    
    /**
     * Appends the name plus a line separator to the list file, creating the file if needed.
     * Returns 0 on success, or -1 for a null name or any exception while writing.
     */
    private int saveToFolderList(String name) {
        int result = -1;
        if (null == name) {
            return result;
        }

        File file = new File(Config.MIDLET_Install_PATH, "folderNames.lst");
        try {
            // The true flag opens the file in append mode, so names already in the file stay in
            // place.
            BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));

            bw.write(name, 0, name.length());
            bw.newLine();

            bw.flush();
            bw.close();

            Logger.setDebugLog(TAG, "saveToFolderList done.");

            result = 0;
        } catch (Exception e) {
            ;
        }

        return result;
    }
    
    /**
     * Updates the progress text and advances to step 7 for JAD installs or step 8 for any other
     * type.
     */
    private void toNext() {
        if (rootControl.getType() == Control.InstallType.JAD) {
            rootControl.getTotalDialog().changeProgress(R.string.
                    message_download_jar_progress);
            rootControl.triggerNext(7);
        } else {
            rootControl.getTotalDialog().changeProgress(R.string.
                    message_verify_attribute_progress);
            rootControl.triggerNext(8);
        }
    }
}

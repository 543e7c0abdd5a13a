/*
 * Completes one entry of the install queue. It removes the head of rootControl's install-MIDlets
 * list, requests main step 2 and shows a short toast with the suite name. It then goes to step 3
 * if entries remain, or hides the progress dialog if the list is empty. For a single-MIDlet
 * install it asks whether to start the suite and, when a notify URL is set, posts a success
 * report; in every other case it resets rootControl straight away. The dialog answer comes back to
 * onClick, which performs the deferred reset.
 */
package com.valvalio.auer.Monkey_zh.installer;

import android.content.DialogInterface;
import android.widget.Toast;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.auer.Monkey_zh.jam.JAM;
import com.valvalio.auer.Monkey_zh.utility.Logger;
import com.valvalio.auer.Monkey_zh.view.MessageDialog;

public class FinishAndReportProcess extends AbstractInstallProcess implements
        DialogInterface.OnClickListener {

    private static final String TAG = "FinishAndReportProcess";

    @Override
    protected void process() {
        Logger.setDebugLog(TAG, "Process is starting ...");
        // The list must hold at least one entry, or get(0) throws; removing it marks that entry as
        // handled.
        String info = (String) rootControl.getInstallMIDlets().get(0);
        rootControl.getInstallMIDlets().remove(0);
        String suitName;
        int filesplit = info.lastIndexOf('/');
        // An entry containing '/', e.g. "dir/app.jad", takes its name from rootControl; an entry
        // without one, e.g. "Game", is used as the name itself.
        if(filesplit >= 0)
        {
            suitName = rootControl.getMIDletSuiteName();
        }        
        else 
        {
            suitName = info;
        }
        rootControl.triggerMainNext(2);

        // A duration of 0 is Toast.LENGTH_SHORT.
        Toast.makeText(rootControl.getRootView(), suitName + " finish", 0).show();

        if(!rootControl.getInstallMIDlets().isEmpty()) 
        {
            rootControl.triggerNext(3);
        } 
        else 
        {
            rootControl.getTotalDialog().hide(MessageDialog.Type.PROGRESS);
        }
        // For a single MIDlet the reset waits until a dialog button calls onClick, so the suite
        // name and storage name are still available there.
        if(rootControl.isInstallSingleMIDlet()) 
        {
            rootControl.getTotalDialog().displayConfirm(rootControl.getRootView(),
                    rootControl.getRootView().getString(R.string.title_start_midlet_dialog),
                     rootControl.getRootView().getString(R.string.message_start_midlet_dialog) +  " " + suitName,
                     rootControl.getRootView().getString(R.string.btn1_start_midlet_dialog), this,
                     rootControl.getRootView().getString(R.string.btn2_start_midlet_dialog), this);
            // if an install notify URL is set,
            // we will report the result back.
            String notifyURL = rootControl.getMIDletInstallNotify();
            Logger.setDebugLog(TAG, "Report install status, midletInstallNotify=" + notifyURL);
            if(notifyURL != null) 
            {
                // The report is posted right after the dialog is shown, without waiting for the
                // user's answer.
                rootControl.postMsgBackToProvider(R.string.MESSAGE_900_INFO_SUCCESS, notifyURL);
            }
        } 
        else 
        {
            rootControl.reset();
        }

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            rootControl.triggerMainNext(11);
            JAM.justInstallMIDletStorageName = rootControl.getMIDletStorageName();
        }
        rootControl.reset();
    }

}

/*
 * Install step whose process() does nothing; its onClick hides the error dialog and returns the
 * control to step 0, whichever button was pressed.
 */
package com.valvalio.auer.Monkey_zh.installer;

import android.content.DialogInterface;

import com.valvalio.auer.Monkey_zh.view.MessageDialog;

public class UpdateMIDletProcess extends AbstractInstallProcess
        implements DialogInterface.OnClickListener {

    @Override
    protected void process() {
       
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        rootControl.getTotalDialog().hide(MessageDialog.Type.ERROR);
        rootControl.triggerNext(0);
    }
}

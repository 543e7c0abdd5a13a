/*
 * Shows a WebView start page and captures any link that ends in ".jad" or ".jar", case ignored, as
 * a MIDlet to install. The link goes into the controller's install list, the view is switched
 * back, a cancellable progress dialog appears, and the controller moves on with code 3. Any other
 * link loads in the WebView as usual.
 */
package com.valvalio.auer.Monkey_zh.installer;

import android.content.DialogInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.auer.Monkey_zh.utility.Logger;
import com.valvalio.auer.Monkey_zh.view.MessageDialog;

public class MIDletFromOTASelector extends AbstractInstallProcess {

    /**
     * A URL must be longer than four characters before its last four are compared, so a bare
     * ".jad" does not match.
     */
    private WebViewClient client = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.length() > 4) {
                String subName = url.substring(url.length() - 4);
                if (subName.equalsIgnoreCase(".jad") || subName.equalsIgnoreCase(".jar")) {
                    Logger.setDebugLog("MIDletFromOTASelector", "Prepare download url:" + url);
                    // The URL is added to a list that process cleared, so a single page visit
                    // normally queues just this link.
                    rootControl.getInstallMIDlets().add(url);
                    rootControl.setBack(false);
                    rootControl.reverseView();
                    rootControl.getTotalDialog().displayProgress(R.string.title_install_progress, 
                            R.string.messagge_start_install_progress, 
                            R.string.btn_interrupt_install_progress, 
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Logger.setDebugLog("ProgressBar", "User cancel the installation.");
                            rootControl.setInterrupt(true);
                            rootControl.getTotalDialog().hide(MessageDialog.Type.PROGRESS);
                            // Cancelling sets the interrupt flag, hides the progress dialog and
                            // returns the controller to code 0.
                            rootControl.triggerNext(0);
                        }
                    });
                    rootControl.triggerNext(3);
                    // Returning true keeps the WebView from loading the JAD or JAR itself, and
                    // returning false below lets ordinary pages load.
                    return true;
                }

            }
            return false;
        }
    };

    /**
     * Clears the install list before browsing and enables back handling while the WebView is the
     * current view.
     */
    @Override
    protected void process() {
        Logger.setDebugLog("MIDletFromOTASelector", "Process is starting ...");
        WebView webView = new WebView(rootControl.getRootView());
        rootControl.getInstallMIDlets().clear();
        webView.loadUrl("http://www.midlets.example/");
        webView.setWebViewClient(client);
        rootControl.setBack(true);
        rootControl.setView(webView);
    }

}

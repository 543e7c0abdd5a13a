/*
 * Install step that checks a re-downloaded suite comes from the same host as the installed one.
 * For non-local installs without a trusted CA name, it takes the hosts of the previous and current
 * JAD URLs, or of the jar URLs when no previous JAD URL is stored, and compares them ignoring
 * case. A malformed URL or a host mismatch shows an alert and resets; otherwise, and always for
 * local installs, control moves on to step 5.
 */
package com.valvalio.auer.Monkey_zh.installer;

import android.content.DialogInterface;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.auer.Monkey_zh.utility.Logger;
import com.valvalio.auer.Monkey_zh.view.MessageDialog;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The Class VerifyInstallWebDomainProcess verifies the domain of jad file has
 * already been installed.
 */
public class VerifyInstallWebDomainProcess extends AbstractInstallProcess
		implements DialogInterface.OnClickListener {

	private static final String TAG = "VerifyInstallWebDomainProcess";

	/* (non-Javadoc)
	 * @see com.valvalio.auer.Monkey_zh.installer.AbstractInstallProcess#process()
	 */
	@Override
	protected void process() {
		Logger.setDebugLog(TAG, "Process is starting ...");
		String OldDomain = null;
		String CurrentDomain = null;
		String perviousURL = rootControl.getPreviousJadUrl();
		String CurrentURL;
		/* no previous jad url: compare jar urls instead */
		if (perviousURL == null) {
			perviousURL = rootControl.getPreviousJarUrl();
			CurrentURL = rootControl.getJarUrl();
		} else {
			CurrentURL = rootControl.getJadUrl();
		}
		
		/*check domain*/
		if (rootControl.getInstallFrom() != Control.InstallFrom.Local) {
			// With a trusted CA name or no previous URL, both hosts stay null, and the check below
			// lets the install proceed.
			if (rootControl.getTrustedCAName() == null && perviousURL != null) {
				/*We need check domain only for untrusted domain name.*/
				try {
					OldDomain = new URL(perviousURL).getHost();
					CurrentDomain = new URL(CurrentURL).getHost();
				} catch (MalformedURLException e) {
					Logger.setErrorLog(TAG,
							"It cannot get oldDomain and CurrentDomain");
					e.printStackTrace();
					rootControl.showAlertAndReset(R.string.title_error_install,
							R.string.
							MESSAGE_910_INFO_J2ME_AUTHORIZATION_ERROR, R.string.
							btn_error_install);
					return;
				}
			}
			
			// Hosts that differ only in letter case pass.
			if (CurrentDomain != null 
					&& OldDomain != null 
					&& !OldDomain.equalsIgnoreCase(CurrentDomain)) {
				Logger.setErrorLog(TAG, "It is invalid domain ");
				rootControl.showAlertAndReset(R.string.title_error_install,
						R.string.MESSAGE_906_INFO_INVALID_JAD,
						R.string.btn_error_install);
			} else {				
				rootControl.triggerNext(5);
			}
		} else {
			/* install local, skip this step.*/
			rootControl.triggerNext(5);
		}
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		rootControl.getTotalDialog().hide(MessageDialog.Type.ERROR);
		rootControl.triggerNext(0);
	}
}

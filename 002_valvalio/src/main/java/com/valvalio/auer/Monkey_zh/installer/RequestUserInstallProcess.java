/*
 * Builds the confirmation text that the installer shows before installing a MIDlet suite, and
 * routes the user's answer to the next install step. process() takes one of three paths. When the
 * root view reports that no more installs are allowed, it shows an error. For a new install, it
 * lists the suite's name, sizes, version, vendor, description, jar URL and a trust label. When a
 * previous version exists, it compares the versions and asks whether to install over it. Both
 * dialogs register this object as their button listener, so onClick decides whether the flow moves
 * on to step 7 (JAD) or step 8, or stops.
 */
package com.valvalio.auer.Monkey_zh.installer;

import android.content.DialogInterface;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.auer.Monkey_zh.jam.JAM;
import com.valvalio.auer.Monkey_zh.utility.Logger;
import com.valvalio.auer.Monkey_zh.view.MessageDialog;

/**
 * The Class RequestUserInstallProcess displays midlet detail information to 
 *   user. 
 */
public class RequestUserInstallProcess extends AbstractInstallProcess
		implements DialogInterface.OnClickListener {

	private static final String TAG = "RequestUserInstallProcess";

	/* (non-Javadoc)
	 * @see com.valvalio.auer.Monkey_zh.installer.AbstractInstallProcess#process()
	 */
	@Override
	protected void process() {
	    // Read once at the start, but it only matters on the new-install path, where false blocks
	    // the detail dialog.
	    boolean allowInstall =  ((JAM) rootControl.getRootView()).allowInstall();
		Logger.setDebugLog(TAG, "Process is starting ...");
		MessageDialog totalDialog = rootControl.getTotalDialog();
		StringBuilder sbuf = new StringBuilder();
		// isPrevious separates an update of an installed suite from a fresh install, and each
		// branch builds its own text in sbuf.
		if (!rootControl.isPrevious()) {
		    // New installation
            if(!allowInstall){
                // The control is moved to step 0 before the error dialog is queued on the UI
                // thread; the dialog's OK button only dismisses it and triggers no further step.
                rootControl.triggerNext(0);
                ((JAM)rootControl.getRootView()).runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        rootControl.getTotalDialog().displayErrorDialog(rootControl.getRootView(), 
                                "VM ERROR", "Exceed Midlet Limitation",
                                "OK", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }});
                    }});
            }else{
			sbuf.append(rootControl.getRootView().getString(R.string.
					title_field_midlet_suite_name)).append(": ");
			sbuf.append(rootControl.getMIDletSuiteName()).append("\n");

			sbuf.append(rootControl.getRootView().getString(R.string.
					title_field_midlet_suite_size)).append(": ");
			// The suite size is printed as returned, followed by "Kbytes" with no separating
			// space, unlike the data size line below.
			sbuf.append(rootControl.getMidletSuiteSize()).append("Kbytes").append("\n");
			
			sbuf.append(rootControl.getRootView().getString(R.string.
					title_field_midlet_suite_version)).append(": ");
			sbuf.append(rootControl.getMIDletVersion()).append("\n");

			sbuf.append(rootControl.getRootView().getString(R.string.
					title_field_midlet_suite_vendor)).append(": ");
			sbuf.append(rootControl.getMIDletVendor()).append("\n");

			String tempItem = rootControl.getMIDletDescription();
			sbuf.append(rootControl.getRootView().getString(R.string.
					title_field_midlet_suite_description)).append(": ");
			// A null or empty description is replaced by a localized placeholder: the
			// not-available text for local installs and the not-found text for any other source.
			if (tempItem == null || tempItem.length() == 0) {
				if (rootControl.getInstallFrom() == Control.InstallFrom.Local) {
					sbuf.append(rootControl.getRootView().getString(R.string.
							value_field_midlet_suite_description_na)).
							append("\n");
				} else {
					sbuf.append(rootControl.getRootView().getString(R.string.
							value_field_midlet_suite_description_not_found)).
							append("\n");
				}
			} else {
				sbuf.append(rootControl.getMIDletDescription()).append("\n");
			}

			sbuf.append(rootControl.getRootView().getString(R.string.
					title_field_data_size)).append(": ");
			// Integer division truncates, so a jar of 1536 bytes shows as 1 Kbytes and any jar
			// under 1024 bytes shows as 0.
			sbuf.append(
					rootControl.getJarSize() / 1024L).append(" Kbytes").append("\n");

			sbuf.append(rootControl.getRootView().getString(R.string.
					title_field_jar_url)).append(": ");
			sbuf.append(rootControl.getJarUrl()).append("\n");

			sbuf.append(rootControl.getRootView().getString(R.string.
					title_field_jar_security)).append(": ");
			// Only JAD installs can show the trusted label, and only when the jar RSA-SHA1
			// attribute is at least five characters long; a null or shorter value, or any non-JAD
			// install, shows the untrusted label.
			if (rootControl.getType() == Control.InstallType.JAD) {
				tempItem = rootControl.getJadProperty().getJarRSASHA1();
				if (tempItem != null && tempItem.length() >= 5) {
					sbuf.append(rootControl.getRootView().getString(R.string.
							value_field_ca_trust)).append("\n");
				} else {
					sbuf.append(rootControl.getRootView().getString(R.string.
							value_field_ca_untrust)).append("\n");
				}
			} else {
				sbuf.append(rootControl.getRootView().getString(R.string.
						value_field_ca_untrust)).append("\n");
			}

			String msg = sbuf.toString();
			// The builder is cleared after its text is copied into msg, so the buffer is left
			// empty.
			sbuf.setLength(0);

			totalDialog.displayMidletInfo(rootControl.getRootView(),
					rootControl.getRootView().getString(R.string.
							title_confirm_midlet_info),
					msg,
					rootControl.getRootView().getString(R.string.
							btn1_confirm_midlet_info),
					this,
					rootControl.getRootView().getString(R.string.
							btn2_confirm_midlet_info),
					this);
            }
		} else {
			// The source is set to Update before the dialog appears, so later steps see it
			// whichever button the user presses.
			rootControl.setInstallFrom(Control.InstallFrom.Update);
			// A negative result selects the new-version strings, zero the equal-version strings
			// and a positive result the old-version strings; each wraps the suite name between a
			// prefix and a footer.
			int compareValue = rootControl.getPreviousVersion().compare(
					rootControl.getMIDletVersion());
			if (compareValue < 0) {
                sbuf.append(rootControl.getRootView().getString(R.string.
				        value_field_prefix_new_version)).append(" ");
				sbuf.append(rootControl.getMIDletSuiteName());
				sbuf.append(" ").append(rootControl.getRootView().getString(R.string.
						value_field_footer_new_version));
			} else if (compareValue == 0) {
				sbuf.append(rootControl.getRootView().getString(R.string.
						value_field_prefix_equal_version)).append(" ");
				sbuf.append(rootControl.getMIDletSuiteName());
				sbuf.append(" ").append(rootControl.getRootView().getString(R.string.
						value_field_footer_equal_version));
			} else {
				sbuf.append(rootControl.getRootView().getString(R.string.
						value_field_prefix_old_version)).append(" ");
				sbuf.append(rootControl.getMIDletSuiteName());
				sbuf.append(" ").append(rootControl.getRootView().getString(R.string.
						value_field_footer_old_version));
			}
			sbuf.append(" ").append(rootControl.getRootView().getString(R.string.
					value_field_version_note)).append("\n\n");

			sbuf.append(rootControl.getRootView().getString(R.string.
					value_field_current_install_version)).append(": ");
			sbuf.append(rootControl.getPreviousVersion().toString()).append("\n");

			sbuf.append(rootControl.getRootView().getString(R.string.
					value_field_version_found)).append(": ");
			sbuf.append(rootControl.getMIDletVersion().toString()).append("\n");

			sbuf.append(rootControl.getRootView().getString(R.string.
					value_field_vendor_found)).append(": ");
			sbuf.append(rootControl.getMIDletVendor().toString()).append("\n");

			sbuf.append("\n").append(rootControl.getRootView().getString(R.string.
					messagge_ask_user_be_installed));

		    String msg = sbuf.toString();
            sbuf.setLength(0);

            // This path uses a confirm dialog instead of the detail dialog, but both of its
            // buttons still land in onClick below.
            totalDialog.displayConfirm(rootControl.getRootView(),
                    rootControl.getRootView().getString(R.string.
                    title_confirm_midlet_info),
                    msg,
                    rootControl.getRootView().getString(R.string.
                    btn1_confirm_midlet_info),
                    this,
                    rootControl.getRootView().getString(R.string.
                    btn2_confirm_midlet_info),
                    this);
		}
	}

	/**
	 * To next step. Check installation type to do next step.
	 * 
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

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// BUTTON1 is the first (positive) button, and it continues straight to step 7 for JAD
		// installs or step 8 otherwise. Any other button hides the progress and view dialogs and
		// triggers no step.
		if (which == DialogInterface.BUTTON1) {
			if (rootControl.getType() == Control.InstallType.JAD) {
				rootControl.triggerNext(7);
			} else {
				rootControl.triggerNext(8);
			}

		} else {
			MessageDialog mDialog = rootControl.getTotalDialog();
			mDialog.hide(MessageDialog.Type.PROGRESS);
			mDialog.hide(MessageDialog.Type.VIEW);
		}
	}
}

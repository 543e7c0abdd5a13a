/*
 * Wraps Android dialogs for an activity, keeping at most one live dialog per Type in its own field
 * so callers can later hide, re-show, update or close it by kind. Each display method first runs a
 * create helper that builds or rebuilds its dialog. It then fills in a title, text or an inflated
 * layout, wires the button callbacks and shows the dialog. show and hide act on whatever dialog
 * the last display call left behind, and do nothing for a kind never displayed. All but the
 * confirm dialog come from one shared builder tied to the parent activity, while the confirm
 * dialog is built against the JAM instance. Between displayProgress and close, the progress dialog
 * is driven step by step through updateProgress, changeProgress and regProgressCancelBtn.
 */
package com.valvalio.nemogo.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.nemogo.jam.JAM;

public class MessageDialog {
	/**
	 * Selects which held dialog show and hide act on; ERROR maps to the message dialog filled by
	 * displayErrorDialog.
	 */
	public enum Type {
		ERROR, CONFIRM, RENAME, VIEW, INFORMATION, PROGRESS;
	};

	private AlertDialog mConfirmDialog = null;
	private AlertDialog mMessageDialog = null;
	private AlertDialog mViewDialog = null;
	private AlertDialog mRenameDialog = null;
	private AlertDialog mInformationDialog = null;

	private ProgressDialog mProgressDialog = null;
	private Activity mParentActivity;
	/**
	 * Created lazily by the rename, information and view helpers; the display methods that inflate
	 * layouts rely on their own helper having set it first.
	 */
	private LayoutInflater factory = null;
	/**
	 * Layout inflated by the most recent renameMidletApplication call, kept so getEditView can
	 * hand it to the button callbacks to read what the user typed.
	 */
	private View currentView;
	/**
	 * One builder shared by every create helper except the confirm one; nothing is ever set on the
	 * builder itself, so each create() yields a new, independent, empty dialog.
	 */
	private AlertDialog.Builder builder = null;

	public MessageDialog(Activity parentActivity) {
		mParentActivity = parentActivity;
		builder = new AlertDialog.Builder(mParentActivity);

	}

	/**
	 * Dismisses every held dialog and clears its field, so the next display call builds a new one;
	 * hide, by contrast, keeps the dialog for a later show.
	 */
	public void close() {
		if (mConfirmDialog != null) {
			mConfirmDialog.dismiss();
			mConfirmDialog = null;
		}
		if (mMessageDialog != null) {
			mMessageDialog.dismiss();
			mMessageDialog = null;
		}
		if (mViewDialog != null) {
			mViewDialog.dismiss();
			mViewDialog = null;
		}
		if (mRenameDialog != null) {
			mRenameDialog.dismiss();
			mRenameDialog = null;
		}
		if (mInformationDialog != null) {
			mInformationDialog.dismiss();
			mInformationDialog = null;
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Re-shows a dialog kept from an earlier display call, with the content it had then; a kind
	 * that was never displayed or was cleared by close is skipped silently.
	 */
	public void show(Type type) {
		switch (type) {
		case CONFIRM:
			if (mConfirmDialog != null) {
				mConfirmDialog.show();
			}
			break;
		case ERROR:
			if (mMessageDialog != null) {
				mMessageDialog.show();
			}
			break;
		case VIEW:
			if (mViewDialog != null) {
				mViewDialog.show();
			}
			break;
		case RENAME:
			if (mRenameDialog != null) {
				mRenameDialog.show();
			}
			break;
		case INFORMATION:
			if (mInformationDialog != null) {
				mInformationDialog.show();
			}
			break;

		case PROGRESS:
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
			break;

		}
	}

	/**
	 * Hides without dismissing, so the same dialog object and its content stay available to
	 * show(type).
	 */
	public void hide(Type type) {
		switch (type) {
		case CONFIRM:
			if (mConfirmDialog != null) {
				mConfirmDialog.hide();
			}
			break;
		case ERROR:
			if (mMessageDialog != null) {
				mMessageDialog.hide();
			}
			break;
		case VIEW:
			if (mViewDialog != null) {
				mViewDialog.hide();
			}
			break;
		case RENAME:
			if (mRenameDialog != null) {
				mRenameDialog.hide();
			}
			break;
		case INFORMATION:
			if (mInformationDialog != null) {
				mInformationDialog.hide();
			}
			break;
		case PROGRESS:
			if (mProgressDialog != null) {
				mProgressDialog.hide();
			}
			break;
		}
	}

	private void createProgressDialog() {

		// Built once and reused; a max of 100 lets updateProgress pass percentages directly, e.g.
		// 40 fills forty hundredths of the bar.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mParentActivity);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setMax(100);
		}

	}

	private void createRenameDialog(int palyform) {

		if (factory == null) {
			factory = LayoutInflater.from(mParentActivity);
		}
		// Rebuilt on each call: the old dialog is dismissed first so no stale window stays on
		// screen, and the new one receives a freshly inflated view.
		if (mRenameDialog == null) {
			mRenameDialog = builder.create();
		} else {
			mRenameDialog.dismiss();
			mRenameDialog = builder.create();

		}

	}

	private void createInformationDialog() {

		if (factory == null) {
			factory = LayoutInflater.from(mParentActivity);
		}
		if (mInformationDialog == null) {
			mInformationDialog = builder.create();
		} else {
			mInformationDialog.dismiss();
			mInformationDialog = builder.create();
		}

	}

	private void createMessageDialog() {

		// Unlike the other helpers this reuses the existing dialog, so displayErrorDialog just
		// overwrites its title, text and button.
		if (mMessageDialog == null) {
			mMessageDialog = builder.create();
		}

	}

	private void createViewDialog() {

		if (factory == null) {
			factory = LayoutInflater.from(mParentActivity);
		}
		if (mViewDialog == null) {
			mViewDialog = builder.create();
		} else {
			mViewDialog.dismiss();
			mViewDialog = builder.create();
		}

	}

	private void createConfirmDialog() {
		// Built against the JAM instance rather than the parent activity; if that instance is null
		// no dialog is made, and displayConfirm then returns without showing anything.
		if (mConfirmDialog == null && JAM.getInstance() != null) {
			mConfirmDialog = new AlertDialog.Builder(JAM.getInstance()).create();
		}
	}

	/**
	 * getButton only returns a button once the dialog has been shown, so this expects
	 * displayProgress to have run first.
	 */
	public void changeProgress(boolean isEnable) {
		if (mProgressDialog != null) {
			mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(isEnable);
		}
	}

	public void changeProgress(int message) {
		if (mProgressDialog != null) {
			mProgressDialog.setMessage(mParentActivity.getString(message));
		}
	}

	public void changeProgress(String message) {
		if (mProgressDialog != null) {
			mProgressDialog.setMessage(message);
		}
	}

	public void setProgressStyle(int style) {
		mProgressDialog.setProgressStyle(style);
	}

	/**
	 * A value of 0 resets the bar and shows the dialog, any value above 100 dismisses it, and
	 * everything else, negatives included, only moves the bar. For example, the sequence 0, 50,
	 * 101 shows the dialog, fills it halfway, then removes it. The field stays set after
	 * dismissal, so a later 0 shows the same dialog again.
	 */
	public void updateProgress(int percent) {
		if (mProgressDialog != null) {
			if (percent == 0) {
				mProgressDialog.setProgress(percent);
				mProgressDialog.show();
			} else if (percent > 100) {
				mProgressDialog.dismiss();
			} else {
				mProgressDialog.setProgress(percent);
			}
		}
	}

	/**
	 * Replaces the cancel button's label and callback; a null callback leaves the current button
	 * as it is.
	 */
	public void regProgressCancelBtn(int btnText, DialogInterface.OnClickListener btnCallback) {
		if (mProgressDialog != null) {
			if (btnCallback != null) {
				mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mParentActivity.getString(btnText),
						btnCallback);
			}
		}
	}

	public void displayProgress(int title, int content, int btnText, DialogInterface.OnClickListener btnCallback) {
		createProgressDialog();
		mProgressDialog.setProgress(0);
		mProgressDialog.setTitle(title);
		mProgressDialog.setMessage(mParentActivity.getString(content));

		// getButton returns null until the dialog has been shown once. So the first display
		// installs the cancel button with its callback, and later displays only relabel the
		// existing button, which keeps the first callback.
		Button cancelBtn = mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		if (cancelBtn == null) {
			if (btnCallback != null) {
				mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mParentActivity.getString(btnText),
						btnCallback);
			} else {
				// Without a caller callback the button just hides the dialog, keeping it for
				// show(PROGRESS) or later updates.
				mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mParentActivity.getString(btnText),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								mProgressDialog.hide();
							}
						});
			}
		} else {
			mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(btnText);
		}

		mProgressDialog.show();
		mProgressDialog.show();

	}

	public void displayConfirm(Context context, String title, String content, String btn1Text,
			DialogInterface.OnClickListener btn1Callback, String btn2Text,
			DialogInterface.OnClickListener btn2Callback) {

		createConfirmDialog();
		if (mConfirmDialog == null) {
			return;
		}
		mConfirmDialog.setTitle(title);
		mConfirmDialog.setMessage(content);
		// A null label leaves that button as an earlier call set it, since the dialog object is
		// reused. Also setting the text on the live button covers a dialog whose buttons already
		// exist from an earlier show.
		if (null != btn1Text) {
			mConfirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, btn1Text, btn1Callback);
			Button btn1 = mConfirmDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			if (btn1 != null) {
				btn1.setText(btn1Text);
			}

		}
		if (null != btn2Text) {
			mConfirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, btn2Text, btn2Callback);
			Button btn2 = mConfirmDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			if (btn2 != null) {
				btn2.setText(btn2Text);
			}
		}

		// Checked again because the JAM instance may have become null since the dialog was
		// created; in that case the dialog is filled but not shown.
		if (null != JAM.getInstance()) {
			mConfirmDialog.show();
			mConfirmDialog.show();
		}
	}

	/**
	 * palyform is the layout resource inflated as the dialog body. The inflated view is stored in
	 * currentView, so the callbacks can fetch it with getEditView and read the entered text. The
	 * first button is the positive one and the second the negative one.
	 */
	public void renameMidletApplication(Context context, String title, int palyform, String btn1Text,
			DialogInterface.OnClickListener btn1Callback, String btn2Text,
			DialogInterface.OnClickListener btn2Callback) {

		createRenameDialog(palyform);
		// factory is non-null here because createRenameDialog sets it just before.
		View customView = factory.inflate(palyform, null);
		currentView = customView;
		mRenameDialog.setTitle(title);
		mRenameDialog.setView(customView);
		mRenameDialog.setButton(btn1Text, btn1Callback);
		mRenameDialog.setButton2(btn2Text, btn2Callback);

		mRenameDialog.show();
	}

	public void showMidletSuiteInformation(Context context, String title, String content, String btn1Text,
			DialogInterface.OnClickListener btn1Callback) {
		createInformationDialog();
		mInformationDialog.setTitle(title);

		// content holds eight fields joined by "__", in the order name, vendor, version,
		// description, MIDlet classes, authorized, size and URL. With fewer than eight fields,
		// setMidletSuiteInformation throws ArrayIndexOutOfBoundsException.
		String[] info = content.split("__");
		View suiteInfo = setMidletSuiteInformation(info, factory);

		mInformationDialog.setView(suiteInfo);
		mInformationDialog.setButton(btn1Text, btn1Callback);

		mInformationDialog.show();
	}

	public void displayMidletInfo(Context context, String title, String content, String btn1,
			DialogInterface.OnClickListener btn1Click, String btn2, DialogInterface.OnClickListener btn2Click) {
		createViewDialog();
		mViewDialog.setTitle(title);

		// Each of the first eight lines must contain ": "; setInstallMidletInfo splits every line
		// into a title and a value.
		String[] info = content.split("\n");
		View customView = setInstallMidletInfo(info, factory);
		mViewDialog.setView(customView);
		mViewDialog.setButton(btn1, btn1Click);
		mViewDialog.setButton2(btn2, btn2Click);
		mViewDialog.show();
	}

	/**
	 * Resolves the three string resources against the parent activity and delegates to the String
	 * overload.
	 */
	public void displayErrorDialog(int title, int message, int btn1, DialogInterface.OnClickListener btn1Click) {

		displayErrorDialog(mParentActivity, mParentActivity.getString(title), mParentActivity.getString(message),
				mParentActivity.getString(btn1), btn1Click);
	}

	public void displayErrorDialog(Context context, String title, String content, String btn1,
			DialogInterface.OnClickListener btn1Click) {
		createMessageDialog();
		mMessageDialog.setTitle(title);
		mMessageDialog.setMessage(content);
		mMessageDialog.setButton(btn1, btn1Click);
		// Same live-button relabel as in displayConfirm, since the message dialog is reused across
		// calls.
		Button btn = mMessageDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if (btn != null) {
			btn.setText(btn1);
		}
		mMessageDialog.show();
		mMessageDialog.show();
	}

	private View setMidletSuiteInformation(String[] info, LayoutInflater factory) {
		Resources resources = mParentActivity.getResources();
		View suitetInfo = factory.inflate(R.layout.suite_info, null);
		TextView SuiteName = (TextView) suitetInfo.findViewById(R.id.content_suite_info_midlet_name);
		TextView SuiteVendor = (TextView) suitetInfo.findViewById(R.id.content_suite_info_midlet_vendor);
		TextView SuiteVersion = (TextView) suitetInfo.findViewById(R.id.content_suite_info_midlet_version);
		TextView SuiteDescription = (TextView) suitetInfo.findViewById(R.id.content_suite_info_midlet_description);
		TextView SuiteMIDlets = (TextView) suitetInfo.findViewById(R.id.content_suite_info_midlet_class);
		TextView SuiteAuthorized = (TextView) suitetInfo.findViewById(R.id.content_suite_info_midlet_authorized);
		TextView SuiteSize = (TextView) suitetInfo.findViewById(R.id.content_suite_info_midlet_size);
		TextView SuiteURL = (TextView) suitetInfo.findViewById(R.id.content_suite_info_midlet_url);

		SuiteName.setText(info[0]);
		SuiteVendor.setText(info[1]);
		SuiteVersion.setText(info[2]);
		SuiteDescription.setText(info[3]);
		SuiteMIDlets.setText(info[4]);
		SuiteAuthorized.setText(info[5]);
		// The size field gets the kbyte suffix string appended, e.g. a field of "120" is shown as
		// 120 followed by that suffix.
		SuiteSize.setText(info[6] + resources.getString(R.string.suite_info_midlet_kbyte));
		SuiteURL.setText(info[7]);
		return suitetInfo;
	}

	private View setInstallMidletInfo(String[] info, LayoutInflater factory) {
		View midletInfo = factory.inflate(R.layout.midlet_info, null);
		TextView MidletSuiteNameTitle = (TextView) midletInfo.findViewById(R.id.suite_name_title);
		TextView MidletSuiteNameContent = (TextView) midletInfo.findViewById(R.id.suite_name_content);

		TextView MidletSuiteTotalSizeTitle = (TextView) midletInfo.findViewById(R.id.suite_total_size_title);
		TextView MidletSuiteTotalSizeContent = (TextView) midletInfo.findViewById(R.id.suite_total_size_content);

		TextView MidletSuiteVersionTitle = (TextView) midletInfo.findViewById(R.id.suite_version_title);
		TextView MidletSuiteVersionContent = (TextView) midletInfo.findViewById(R.id.suite_version_content);

		TextView MidletSuiteVendorTitle = (TextView) midletInfo.findViewById(R.id.suite_Vendor_title);
		TextView MidletSuiteVendorContent = (TextView) midletInfo.findViewById(R.id.suite_Vendor_content);

		TextView MidletSuiteDescriptionTitle = (TextView) midletInfo.findViewById(R.id.suite_Description_title);
		TextView MidletSuiteDescriptionContent = (TextView) midletInfo.findViewById(R.id.suite_Description_content);

		TextView MidletSuiteDataSizeTitle = (TextView) midletInfo.findViewById(R.id.suite_Data_Size_title);
		TextView MidletSuiteDataSizeContent = (TextView) midletInfo.findViewById(R.id.suite_Data_Size_content);

		TextView MidletSuiteJARURLTitle = (TextView) midletInfo.findViewById(R.id.suite_JAR_URL_title);
		TextView MidletSuiteJARURLContent = (TextView) midletInfo.findViewById(R.id.suite_JAR_URL_content);

		TextView MidletSuiteSecurityTitle = (TextView) midletInfo.findViewById(R.id.suite_JAR_Security_title);
		TextView MidletSuiteSecurityContent = (TextView) midletInfo.findViewById(R.id.suite_JAR_Security_content);

		// Each line is split at its first ": ". The text before it becomes the title, and the text
		// after the colon becomes the content with its leading space kept, so "Version: 1.0" shows
		// "Version" and " 1.0". A line without ": " makes indexOf return -1, and subSequence then
		// throws.
		MidletSuiteNameTitle.setText(info[0].subSequence(0, info[0].indexOf(": ")));
		MidletSuiteNameContent.setText(info[0].subSequence(info[0].indexOf(": ") + 1, info[0].length()));
		MidletSuiteTotalSizeTitle.setText(info[1].subSequence(0, info[1].indexOf(": ")));
		MidletSuiteTotalSizeContent.setText(info[1].subSequence(info[1].indexOf(": ") + 1, info[1].length()));
		MidletSuiteVersionTitle.setText(info[2].subSequence(0, info[2].indexOf(": ")));
		MidletSuiteVersionContent.setText(info[2].subSequence(info[2].indexOf(": ") + 1, info[2].length()));
		MidletSuiteVendorTitle.setText(info[3].subSequence(0, info[3].indexOf(": ")));
		MidletSuiteVendorContent.setText(info[3].subSequence(info[3].indexOf(": ") + 1, info[3].length()));
		MidletSuiteDescriptionTitle.setText(info[4].subSequence(0, info[4].indexOf(": ")));
		MidletSuiteDescriptionContent.setText(info[4].subSequence(info[4].indexOf(": ") + 1, info[4].length()));
		MidletSuiteDataSizeTitle.setText(info[5].subSequence(0, info[5].indexOf(": ")));
		MidletSuiteDataSizeContent.setText(info[5].subSequence(info[5].indexOf(": ") + 1, info[5].length()));
		MidletSuiteJARURLTitle.setText(info[6].subSequence(0, info[6].indexOf(": ")));
		MidletSuiteJARURLContent.setText(info[6].subSequence(info[6].indexOf(": ") + 1, info[6].length()));
		MidletSuiteSecurityTitle.setText(info[7].subSequence(0, info[7].indexOf(": ")));
		MidletSuiteSecurityContent.setText(info[7].subSequence(info[7].indexOf(": ") + 1, info[7].length()));

		return midletInfo;
	}

	/**
	 * Returns the body of the latest rename dialog, or null if none has been shown.
	 */
	public View getEditView() {
		return currentView;
	}
}

/*
 * Multi-line text field for a MIDP text input request, shown full-width in a modal dialog and
 * reporting its result to an IFramework. Callers construct it with the activity as context, then
 * call showView to post the dialog onto the UI thread. The text goes to editorFinish either from
 * the OK button or, through closeView, from the Back key.
 */
package com.valvalio.nemogo.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;

import com.valvalio.nemogo.framework.IFramework;
import com.valvalio.nemogo.midp.BaseMIDPActivity;
import com.valvalio.nemogo.utility.Logger;

public class TextEditor extends EditText {

	private String mTextToShow = null;
	private IFramework mFrame = null;
	private BaseMIDPActivity parentView = null;

	private AlertDialog boxFrame = null;;

	public TextEditor(Context context, int maxSize, int type, String str,
			IFramework frame) {
		super(context);
		Logger.setDebugLog("View_MmiEditor", "View_MmiEditor inputType="
				+ type + ", maxSize=" + maxSize);
		// Multi-line is added on top of the caller's type flags. The length filter caps the text
		// at maxSize characters, so with maxSize 10 anything past the tenth character is dropped.
		setInputType(type | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		InputFilter[] filter = new InputFilter[1];
		filter[0] = new InputFilter.LengthFilter(maxSize);
		setFilters(filter);
		setGravity(Gravity.TOP);
		mTextToShow = str;
		mFrame = frame;
		// The context must be a BaseMIDPActivity, otherwise this cast throws ClassCastException.
		parentView = (BaseMIDPActivity) context;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/*
	 * show this view when we want to input something
	 */
	public void showView() {
		parentView.runOnUiThread(new Runnable() {
			public void run() {
				showEditor();
			}
		});
	}

	private void showEditor() {
		Logger.setDebugLog("View_MmiEditor", "View_MmiEditor showEditor");
		AlertDialog.Builder box = new AlertDialog.Builder(parentView);
		final TextEditor editor = this;


		// Sized to the full screen width and half its height before being placed in the dialog.
		DisplayMetrics metrics = new DisplayMetrics();
		parentView.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		setWidth(metrics.widthPixels);
		setHeight(metrics.heightPixels/2);
        setText(mTextToShow);
        // Not cancelable, so the dialog closes only through OK or closeView.
        box.setView(this)
		   .setCancelable(false)
		   .setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
							public void onClick(DialogInterface dialog, int id)
							{
								String newStr = editor.getText().toString();
								// Same call as in closeView, so both ways out report the text
								// identically.
								mFrame.editorFinish(1, newStr.length(), newStr);
								dialog.dismiss();
							}
		   });
		boxFrame = box.create();
		boxFrame.show();
	}

	/*
	 * sends the entered text to the frame and dismisses the dialog
	 */
	public void closeView() {
		Logger.setDebugLog("View_MmiEditor", "View_MmiEditor closeView");
		// The text is reported on the caller's thread, while the dismissal is posted to the UI
		// thread; boxFrame is set only once showEditor has run there.
		String newStr = getText().toString();
		mFrame.editorFinish(1, newStr.length(), newStr);
		parentView.runOnUiThread(new Runnable() {
			public void run() {
				boxFrame.dismiss();
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Logger.setDebugLog("View_MmiEditor", "onWindowFocusChanged hasFocus=" + hasFocus);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Search is consumed so it does nothing while editing; Back reports the text and closes
		// the dialog, rather than leaving without a result.
		boolean flag = false;
		Logger.setDebugLog("View_MmiEditor", "onKeyDown keyCode=" + keyCode);
		switch(keyCode){
		case KeyEvent.KEYCODE_SEARCH:
			flag = true;
			break;
		case KeyEvent.KEYCODE_BACK:
			closeView();
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}

/*
 * Checks the screen's options menu and the callbacks the VM makes into the framework, called by
 * name through MidletScreen.vm. Each check follows one call and looks at the dialog it shows, the
 * activity it starts, the value it returns or the line it sends back to the VM. The yes helper
 * clicks the latest dialog's positive button and idles the main looper, so the work posted by the
 * click runs before the started activity is read.
 */
package com.valvalio.auer.Monkey_zh.midp;

import static com.valvalio.auer.Monkey_zh.midp.MidletScreen.calls;
import static com.valvalio.auer.Monkey_zh.midp.MidletScreen.vm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.EditText;

import com.valvalio.auer.Monkey_zh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The options menu, the text editor, and the error dialog, browser, dialer, vibrate and backlight requests. */
@RunWith(RobolectricTestRunner.class)
public class MenuEditorDialogsTest {
	/**
	 * Robolectric keeps only the most recently created dialog, so each check has to come right
	 * after the call that opened its dialog.
	 */
	private static AlertDialog latest() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Answers yes on the latest dialog; returns the activity this starts. */
	private static Intent yes(MidpActivity1 midp) {
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(midp).getNextStartedActivity();
	}

	@Test
	public void a5OptionsMenuShowsAboutAndSharesTheGame() throws Exception {
		MidpActivity1 midp = MidletScreen.open();
		shadowOf(midp).clickMenuItem(R.id.aboutValvaLio);
		String about = shadowOf(latest()).getMessage().toString();
		assertTrue(about, about.contains(midp.getString(R.string.version_name)) && about.contains(midp.getString(R.string.version_date)));
		shadowOf(midp).clickMenuItem(R.id.share_info);
		// The started intent wraps the send intent in EXTRA_INTENT, as a chooser does, so the send
		// intent is read from that extra.
		Intent share = shadowOf(midp).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + " text/plain", share.getAction() + " " + share.getType());
		String game = midp.getString(R.string.c_mid_name_1);
		// The text has to begin with share_content formatted with the game's name; anything after
		// that is not checked.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(midp.getString(R.string.share_content, game)));
	}

	@Test
	public void a18EditorReturnsTheTextWithinItsLimitToTheVm() throws Exception {
		MidpActivity1 midp = MidletScreen.open();
		// The editor gets the initial text "Name", a limit of 8 and a plain text input type.
		vm(midp, "launchMMIEditor", "Name", 8, InputType.TYPE_CLASS_TEXT);
		EditText editor = (EditText) shadowOf(latest()).getView();
		assertEquals("Name", editor.getText().toString());
		// The editor adds the multi-line flag to the input type the VM asked for.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, editor.getInputType());
		editor.setText("Monkey King");
		yes(midp);
		// The entered "Monkey King" is cut to the 8-character limit, so the VM receives "Monkey K"
		// after the leading 1 and the limit 8.
		assertEquals("notifyMMIEditorDone 1 8 Monkey K\n", calls());
	}

	@Test
	public void a19VmDialogsRequestsVibrateAndBacklight() throws Exception {
		MidpActivity1 midp = MidletScreen.open();
		// Error code 6001 shows the class-not-found abort message, and answering yes sends
		// notifyErrBoxDone to the VM.
		vm(midp, "displayErrDialog", 6001);
		assertEquals("VM Aborting Due To Class Not Found ERROR", shadowOf(latest()).getMessage().toString());
		yes(midp);
		assertEquals("notifyErrBoxDone\n", calls());

		vm(midp, "openBrowser", "http://example.com/game");
		Intent view = yes(midp);
		assertEquals(Intent.ACTION_VIEW + " http://example.com/game", view.getAction() + " " + view.getDataString());
		// The dialer callback returns 0 right away; the call intent is started only after the
		// dialog is answered.
		assertEquals(0, vm(midp, "openPhoneDialer", "10086"));
		Intent call = yes(midp);
		assertEquals(Intent.ACTION_CALL + " tel:10086", call.getAction() + " " + call.getDataString());
		// With no SIM the same callback returns -2 and shows the sim_is_absent message instead.
		shadowOf(midp.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertEquals(-2, vm(midp, "openPhoneDialer", "10086"));
		assertEquals(midp.getString(R.string.sim_is_absent), shadowOf(latest()).getMessage().toString());

		// vibrate takes its duration in milliseconds as a long and answers 1.
		assertEquals(1, vm(midp, "vibrate", 300L));
		assertEquals(300, shadowOf(midp.getSystemService(Vibrator.class)).getMilliseconds());
		// backLight with 0 sets the window brightness to 0.1 rather than zero and also keeps the
		// screen on.
		assertEquals(1, vm(midp, "backLight", 0));
		WindowManager.LayoutParams window = midp.getWindow().getAttributes();
		assertEquals(0.1f, window.screenBrightness, 0);
		assertTrue((window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}
}

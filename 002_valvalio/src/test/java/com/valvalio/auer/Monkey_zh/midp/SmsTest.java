/*
 * Sends SMS through the VM's wma callbacks and answers the sent PendingIntents as the telephony
 * stack would, then checks what wmaWaitingResponse reports. The open helper creates PushBroker
 * from the service JAM started before any message is sent. The sent helper idles the looper so
 * each report is handled before the next query. In the assertions, -2 means still waiting, 0 means
 * confirmed, and -1 means failed or already reported.
 */
package com.valvalio.auer.Monkey_zh.midp;

import static com.valvalio.auer.Monkey_zh.midp.MidletScreen.vm;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.os.Looper;
import android.telephony.SmsManager;

import com.valvalio.auer.Monkey_zh.jam.PushBroker;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/** Sending an SMS and confirming it to the VM, and how long messages are segmented. */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * ShadowSmsManager records the last sent message of each kind, and the tests read it back from
	 * there.
	 */
	private final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

	private MidpActivity1 open() throws Exception {
		MidpActivity1 midp = MidletScreen.open();
		Robolectric.buildService(PushBroker.class, shadowOf(app).getNextStartedService()).create();
		return midp;
	}

	/** The telephony stack reports one part sent (or failed). */
	private void sent(PendingIntent part, int result) throws Exception {
		part.send(app, result, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void a13SentSmsIsConfirmedToTheVmOnce() throws Exception {
		MidpActivity1 midp = open();
		// wmaSendTextMessage answers 0; the 5 is the length of "hello".
		assertEquals(0, vm(midp, "wmaSendTextMessage", "5551234", "hello", 5, 0));
		ShadowSmsManager.TextSmsParams text = sms.getLastSentTextMessageParams();
		assertEquals("5551234 hello", text.getDestinationAddress() + " " + text.getText());
		assertEquals(-2, vm(midp, "wmaWaitingResponse", 1, 0)); // not confirmed yet
		sent(text.getSentIntent(), Activity.RESULT_OK);
		assertEquals(0, vm(midp, "wmaWaitingResponse", 1, 0));
		assertEquals(-1, vm(midp, "wmaWaitingResponse", 1, 0)); // reported once
	}

	@Test
	public void longMessagesGoOutInSegmentsConfirmedWhenAllAre() throws Exception {
		MidpActivity1 midp = open();
		// 150 characters go out as a multipart message in 64-character parts: 0 to 64, 64 to 128
		// and 128 to 150.
		char[] chars = new char[150];
		Arrays.fill(chars, 'a');
		String text = new String(chars);
		vm(midp, "wmaSendTextMessage", "5551234", text, 150, 0);
		ShadowSmsManager.TextMultipartParams multi = sms.getLastSentMultipartTextMessageParams();
		assertEquals(Arrays.asList(text.substring(0, 64), text.substring(64, 128), text.substring(128)), multi.getParts());
		List<PendingIntent> parts = multi.getSentIntents();
		// Parts may report in any order; with two of the three parts OK the message is still
		// waiting.
		sent(parts.get(2), Activity.RESULT_OK);
		sent(parts.get(0), Activity.RESULT_OK);
		assertEquals(-2, vm(midp, "wmaWaitingResponse", 1, 0));
		sent(parts.get(1), SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals(-1, vm(midp, "wmaWaitingResponse", 1, 0)); // one failed part fails the message

		// binary: 128-byte segments, each sent on the port
		vm(midp, "wmaSendBinaryMessage", "5551234", new byte[300], 300, 5000);
		ShadowSmsManager.DataMessageParams last = sms.getLastSentDataMessageParams();
		assertEquals(44 + " " + 5000 + " " + 2, last.getData().length + " " + last.getDestinationPort() + " "
				+ shadowOf(last.getSentIntent()).getSavedIntent().getIntExtra("segment", -1));
		// wmaBinarySegments counts the same 3 segments for a 300-byte array.
		assertEquals(3, vm(midp, "wmaBinarySegments", new byte[300], 0, 0));
	}
}

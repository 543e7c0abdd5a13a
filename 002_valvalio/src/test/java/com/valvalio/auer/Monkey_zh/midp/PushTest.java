/*
 * Exercises push delivery to a MIDlet. VM alarm registrations become AlarmManager alarms whose
 * saved intents are replayed into JAM, and SMS broadcasts pass through PushBroker to JAM and on to
 * the VM's wma callbacks. While the MIDlet runs, JAM starts nothing and the VM reads the message;
 * once the MIDlet has ended, JAM starts the registered suite. startBroker must run after
 * MidletScreen.open, because it takes the service that JAM started, and it leaves push switched
 * off until a test enables it.
 */
package com.valvalio.auer.Monkey_zh.midp;

import static com.valvalio.auer.Monkey_zh.midp.MidletScreen.calls;
import static com.valvalio.auer.Monkey_zh.midp.MidletScreen.vm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.valvalio.auer.Monkey_zh.jam.JAM;
import com.valvalio.auer.Monkey_zh.jam.LauncherJobsTest;
import com.valvalio.auer.Monkey_zh.jam.PushBroker;
import com.valvalio.auer.Monkey_zh.utility.Config;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The push alarm and the incoming SMS push, the alarm registration and the push filter. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Returns the alarms still scheduled, so an unregistration shows up as a shorter list.
	 */
	private List<ScheduledAlarm> alarms() {
		return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
	}

	/** The JAM that an intent reaches (a fired alarm, a forwarded SMS), and what it starts. */
	private Intent jamStarts(Intent intent) {
		// Replaying the intent into a newly built JAM shows what JAM would start; null means it
		// started nothing.
		JAM jam = Robolectric.buildActivity(JAM.class, intent).setup().get();
		return shadowOf(jam).getNextStartedActivity();
	}

	/** An 8-bit SMS from 5551234 to port, from port 0 as Android sends it (the platform reads it as text), as the telephony stack broadcasts it. */
	private void receiveSms(int port, String text) {
		// getBytes uses the platform charset; the texts in these tests are ASCII, so each
		// character becomes one byte.
		byte[] data = text.getBytes();
		// The port goes in high byte first, so 5000 (0x1388) is written as 0x13 and then 0x88, and
		// the length byte grows with the text.
		byte[] head = { 0x00, 0x44, 0x07, (byte) 0x81, 0x55, 0x15, 0x32, (byte) 0xF4, 0x00, 0x04,
				0x62, 0x21, (byte) 0x81, 0x21, 0x30, 0x00, 0x00, (byte) (7 + data.length),
				0x06, 0x05, 0x04, (byte) (port >> 8), (byte) port, 0, 0 };
		// Header and text are joined into one PDU, which is passed as the only element of the pdus
		// extra.
		byte[] pdu = new byte[head.length + data.length];
		System.arraycopy(head, 0, pdu, 0, head.length);
		System.arraycopy(data, 0, pdu, head.length, data.length);
		// The URI carries the destination port as well, and idling the looper lets the receivers
		// run before the test checks what they started.
		app.sendBroadcast(new Intent(Config.ACTION_SMS_RECEIVE, Uri.parse("sms://localhost:" + port))
				.putExtra("pdus", new Object[] { pdu }).putExtra("format", "3gpp"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void startBroker(MidpActivity1 midp) throws Exception {
		// The broker is created from the intent JAM sent, then push is switched off in the VM and
		// the looper is idled, so the change is handled before any SMS arrives.
		Intent started = shadowOf(app).getNextStartedService(); // JAM starts the broker
		assertEquals(PushBroker.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(PushBroker.class, started).create();
		vm(midp, "setPushEnable", false);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void a11AlarmWakesTheRunningMidletOrHandsItsSuiteBackToJam() throws Exception {
		MidpActivity1 midp = MidletScreen.open();
		// alarmRegist answers with the handle it was given, 7.
		assertEquals(7, vm(midp, "alarmRegist", 7, "unnamed", "J0000001", 3, 5000L));
		// Firing the alarm is played by building JAM from the intent saved in the alarm's
		// PendingIntent.
		JAM alarmed = Robolectric.buildActivity(JAM.class, shadowOf(alarms().get(0).operation).getSavedIntent()).setup().get();
		Intent resume = shadowOf(alarmed).getNextStartedActivity();
		assertEquals(MidpActivity1.class.getName(), resume.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(MidpActivity1.class, resume).create().get().isFinishing()); // nothing blank on top
		// Firing the alarm also passed handle 7 to the VM.
		assertTrue(calls().contains("nativetriggerAlarmPush 7\n"));
		// When the woken screen returns canceled, the JAM built for the alarm finishes.
		shadowOf(alarmed).receiveResult(resume, Activity.RESULT_CANCELED, null);
		assertTrue(alarmed.isFinishing());
		LauncherJobsTest.leave(midp); // the game's own screen is still the VM's
		// Leaving the screen that the VM still owns sets result code 1.
		assertEquals(1, shadowOf(midp).getResultCode());

		// Once JAM entry 1 is destroyed, the same resume intent gives result code 2, with the
		// suite's storage name in the result intent.
		BaseMIDPActivity.destoryOneJAM(1); // the VM has exited meanwhile
		MidpActivity1 woken = Robolectric.buildActivity(MidpActivity1.class, resume).create().get();
		assertEquals(2, shadowOf(woken).getResultCode());
		assertEquals("J0000001", shadowOf(woken).getResultIntent().getStringExtra("storageName"));
	}

	@Test
	public void alarmRegistrationIsKeptPerTimerAndUnregisterCancelsIt() throws Exception {
		MidpActivity1 midp = MidletScreen.open();
		// The time is taken before registering, so the trigger must be at least now plus 9000 ms,
		// with 10 seconds of slack above that.
		long now = System.currentTimeMillis();
		vm(midp, "alarmRegist", 7, "unnamed", "J0000001", 3, 5000L);
		vm(midp, "alarmRegist", 7, "unnamed", "J0000001", 3, 9000L); // again: the new time replaces the old
		assertEquals(1, alarms().size());
		ScheduledAlarm alarm = alarms().get(0);
		// The alarm uses RTC_WAKEUP, wall-clock time that wakes the device.
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertTrue(alarm.triggerAtTime >= now + 9000 && alarm.triggerAtTime < now + 19000);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		// The saved intent carries the push type, the start agent, the MIDlet, the storage name,
		// the handle 7 and the timer id 3.
		assertEquals(Config.ACTION_J2ME_PUSH_ALARM + " alarm MidpActivity1 unnamed J0000001 7 3", fired.getAction() + " "
				+ fired.getStringExtra("pushRegistry") + " " + fired.getStringExtra("startAgent") + " "
				+ fired.getStringExtra("midlet") + " " + fired.getStringExtra("storageName") + " "
				+ fired.getIntExtra("handle", 0) + " " + fired.getIntExtra("timeID", 0));
		vm(midp, "alarmRegist", 8, "unnamed", "J0000001", 4, 5000L); // another timer has an alarm of its own
		assertEquals(2, alarms().size());
		vm(midp, "alarmUnregist", 9); // unknown timer: nothing happens
		vm(midp, "alarmUnregist", 8);
		// Unregistering 8 leaves only the alarm with handle 7.
		assertEquals(1, alarms().size());
		assertEquals(7, shadowOf(alarms().get(0).operation).getSavedIntent().getIntExtra("handle", 0));
		vm(midp, "alarmUnregist", 7);
		assertEquals(0, alarms().size());
	}

	@Test
	public void a12SmsOnARegisteredPortReachesTheVm() throws Exception {
		MidpActivity1 midp = MidletScreen.open();
		startBroker(midp);
		// wmaRegister answers 0 for port 5000, and the registration is written to the push
		// registry file checked at the end of the test.
		assertEquals(0, vm(midp, "wmaRegister", 5000, 1, "J0000001", 0));
		// Push is enabled, and the looper idled, before the SMS arrives, so the broker forwards
		// it.
		vm(midp, "setPushEnable", true);
		shadowOf(Looper.getMainLooper()).idle();
		receiveSms(5000, "hi!");
		assertNull(jamStarts(shadowOf(app).getNextStartedActivity())); // its MIDlet runs: not started again
		// The waiting message is read as its address and then its text of length 3; after that
		// read the check returns -2 because no message waits.
		assertEquals(0, vm(midp, "wmaCheckMessage", 5000)); // a text message waits
		assertEquals("5551234", vm(midp, "wmaGetAddress", 5000));
		assertEquals("hi!", vm(midp, "wmaReceiveTextMessage", 5000, 3));
		assertEquals(-2, vm(midp, "wmaCheckMessage", 5000));
		assertEquals(0, vm(midp, "wmaWaitingResponse", 4, 5000)); // registered
		// Registering and then unregistering 5002 leaves that port out of the file, while 5000
		// stays.
		vm(midp, "wmaRegister", 5002, 1, "J0000001", 0);
		vm(midp, "wmaUnregister", 5002, 1);
		String registrations = new String(Files.readAllBytes(Paths.get(Config.PUSH_REGISTRY_CONFIG_PATH)));
		assertTrue(registrations, registrations.contains("sms://:5000") && !registrations.contains("sms://:5002"));
	}

	@Test
	public void brokerForwardsOnlyWhenEnabledAndJamStartsOnlyARegisteredPortsSuite() throws Exception {
		MidpActivity1 midp = MidletScreen.open();
		startBroker(midp);
		vm(midp, "wmaRegister", 5002, 1, "J0000001", 0);
		receiveSms(5002, "x");
		assertNull(shadowOf(app).getNextStartedActivity()); // push disabled
		vm(midp, "setPushEnable", true);
		shadowOf(Looper.getMainLooper()).idle();
		receiveSms(5003, "x");
		assertNull(jamStarts(shadowOf(app).getNextStartedActivity())); // no registration: the suites show
		receiveSms(5002, "x");
		assertNull(jamStarts(shadowOf(app).getNextStartedActivity())); // its MIDlet runs and reads it
		// onAgentBack(1) tells JAM that the MIDlet has ended, so the next SMS on 5002 makes JAM
		// start its suite, whose startup array holds "unnamed" at index 6.
		MidletScreen.jam.onAgentBack(1); // the MIDlet has ended
		receiveSms(5002, "x");
		assertEquals("unnamed", jamStarts(shadowOf(app).getNextStartedActivity()).getStringArrayExtra("startup")[6]);
	}
}

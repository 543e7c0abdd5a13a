/*
 * Covers the launcher's life cycle from the app's launch intent. A first start installs the
 * bundled suite and starts it; the tests then open the MIDlet screen, feed it a fake 240x320
 * surface, and leave it through back and a confirmation. The outcomes checked are the startup
 * command, the VM log, result codes, the running-MIDlet state and the recommend view. launch,
 * openMidlet, leave and vmLog are static so that Start can run the same path. The log file named
 * by NEMO_VM_LOG is emptied in openMidlet, so later reads show only what this MIDlet start sent to
 * the VM.
 */
package com.valvalio.auer.Monkey_zh.jam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.GridView;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.auer.Monkey_zh.midp.BaseMIDPActivity;
import com.valvalio.auer.Monkey_zh.midp.MidpActivity1;
import com.valvalio.auer.Monkey_zh.recommend.RecommendView;
import com.valvalio.auer.Monkey_zh.utility.Config;
import com.valvalio.auer.Monkey_zh.view.FrameworkView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

/** First start, starting and leaving the MIDlet, and the recommend view, from the launcher intent, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LauncherJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts the app as a tap on its icon does. */
	static JAM launch() {
		Application app = RuntimeEnvironment.getApplication();
		// Config's folder is fixed by the first start in this JVM; before that, it is this test's.
		// Without a suite detail the start is a first start again: only the bundled suite is listed.
		File folder = JAM.getContext() == null ? app.getFilesDir() : new File(Config.MIDLET_Install_PATH);
		new File(folder, "suitesDetail.utf").delete();
		// The same intent a tap on the icon sends, so the launcher takes its normal start path.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return (JAM) Robolectric.buildActivity(JAMLauncher.class, intent).setup().get();
	}

	/** Opens the MIDlet screen that the launcher asked for, and lets its surface appear. */
	public static MidpActivity1 openMidlet(JAM jam) throws Exception {
		// Empties the VM log before the MIDlet starts, so assertions on it ignore earlier tests.
		Files.write(Paths.get(System.getenv("NEMO_VM_LOG")), new byte[0]);
		Intent started = shadowOf(jam).getNextStartedActivity();
		assertEquals(MidpActivity1.class.getName(), started.getComponent().getClassName());
		MidpActivity1 midp = Robolectric.buildActivity(MidpActivity1.class, started).setup().get();
		// Reports a 240x320 frame so the screen sizes itself as it would on a device.
		SurfaceHolder surface = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Rect getSurfaceFrame() {
				return new Rect(0, 0, 240, 320);
			}
		};
		ViewGroup main = midp.findViewById(R.id.main_layout);
		// Only FrameworkView children get surfaceCreated, which lets the VM side start drawing.
		for (int i = 0; i < main.getChildCount(); i++) {
			if (main.getChildAt(i) instanceof FrameworkView) {
				for (SurfaceHolder.Callback callback
						: shadowOf((SurfaceView) main.getChildAt(i)).getFakeSurfaceHolder().getCallbacks()) {
					callback.surfaceCreated(surface);
				}
			}
		}
		return midp;
	}

	/** Back, then yes on the confirmation; waits until the MIDlet screen has finished. */
	public static void leave(MidpActivity1 midp) throws InterruptedException {
		// Back first shows a confirmation; the latest dialog is assumed to be it, and its positive
		// button confirms leaving.
		midp.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits up to 150 rounds of 100 ms (15 s) while idling the looper, then returns without
		// failing; callers assert the outcome.
		for (int i = 0; i < 150 && !midp.isFinishing(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
	}

	static String vmLog() throws Exception {
		return new String(Files.readAllBytes(Paths.get(System.getenv("NEMO_VM_LOG"))));
	}

	@Test
	public void a1FirstStartInstallsTheBundledSuiteAndStartsIt() {
		// Empties the install folder (or the app files folder before any start), so launch
		// performs a full first start.
		File folder = JAM.getContext() == null ? app.getFilesDir() : new File(Config.MIDLET_Install_PATH);
		for (File file : folder.listFiles()) {
			file.delete();
		}
		JAM jam = launch();
		for (String name : new String[] { "J0000001.jar", "J0000001.jad", "J0000001.bin", "suitesDetail.utf",
				"security.policy", "jam.keystore" }) {
			// Each file must exist and be non-empty; length() returns 0 for a missing file, so one
			// check covers both.
			assertTrue(name, new File(Config.MIDLET_Install_PATH, name).length() > 0);
		}
		// show_type "0": the game starts at once
		assertEquals(MidpActivity1.class.getName(), shadowOf(jam).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void a2StartsTheMidletWithItsStartupCommandOnTheVm() throws Exception {
		MidpActivity1 midp = openMidlet(launch());
		// The install path minus its first character, plus "J0000001.ja". Adding "r" gives the jar
		// and adding "d" the jad, as the startup array expects.
		String base = Config.MIDLET_Install_PATH.substring(1) + "J0000001.ja";
		assertArrayEquals(new String[] { "-Xms2048k", "-Xmx8192k", "-classpath", base + "r",
				"javax.microedition.lcdui.MidletSuiteExecutionContext", base + "d", "unnamed" },
				midp.getIntent().getStringArrayExtra("startup"));
		// The VM log joins the startup arguments with commas, so the same classpath and jad must
		// appear there in order.
		assertTrue(vmLog(), vmLog().contains(",-classpath," + base + "r,javax.microedition.lcdui.MidletSuiteExecutionContext," + base + "d,"));
		assertTrue(BaseMIDPActivity.checkRunning(1));
	}

	@Test
	public void a6LeavingTheMidletReturnsResultOneAndShowsTheRecommendView() throws Exception {
		JAM jam = launch();
		MidpActivity1 midp = openMidlet(jam);
		leave(midp);
		// The VM must have received this exact line when the MIDlet was left.
		assertTrue(vmLog().contains("postInteger 30 0 0"));
		assertFalse(BaseMIDPActivity.checkRunning(1));
		assertEquals(1, shadowOf(midp).getResultCode());
		// 0 means no MIDlet is recorded as running after the exit.
		assertEquals(0, JAM.getMCtrl().getCurrentRunningMidlet());
		// recommend_open "true" and show_type "0": the recommend view follows, the launcher closes
		assertEquals(RecommendView.class.getName(), shadowOf(midp).getNextStartedActivity().getComponent().getClassName());
		assertTrue(jam.isFinishing());
	}

	@Test
	public void a22RecommendViewSendsTheTappedGameToItsUrl() throws Exception {
		MidpActivity1 midp = openMidlet(launch());
		leave(midp);
		RecommendView view = Robolectric.buildActivity(RecommendView.class, shadowOf(midp).getNextStartedActivity()).setup().get();
		GridView grid = view.findViewById(R.id.gridView1);
		// The recommend view lists six games; tapping position 1 and confirming is expected to
		// send a VIEW intent to url_2.
		assertEquals(6, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent sent = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		assertEquals(view.getString(R.string.url_2), sent.getDataString());
	}

	@Test
	public void resultCodesOneShowsTheSuitesAndTwoStartsThePushedSuite() {
		JAM jam = launch();
		Intent started = shadowOf(jam).getNextStartedActivity();
		// Result code 1 with EmulatorID 1 clears the running MIDlet and shows the grid, which
		// holds only the bundled suite.
		shadowOf(jam).receiveResult(started, 1, new Intent().putExtra("EmulatorID", 1));
		assertEquals(0, JAM.getMCtrl().getCurrentRunningMidlet());
		GridView grid = jam.findViewById(R.id.grid_view);
		assertEquals(1, grid.getAdapter().getCount());
		// Result code 2 names a suite by storage name and starts it. The launcher records emulator
		// 1 as running and sends startup arguments whose index 6 is the suite name "unnamed".
		shadowOf(jam).receiveResult(started, 2, new Intent().putExtra("storageName", "J0000001").putExtra("run", 2));
		assertEquals(1, JAM.getMCtrl().getCurrentRunningMidlet());
		assertEquals("unnamed", shadowOf(jam).getNextStartedActivity().getStringArrayExtra("startup")[6]);
	}
}

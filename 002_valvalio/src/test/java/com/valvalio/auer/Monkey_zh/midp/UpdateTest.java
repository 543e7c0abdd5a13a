/*
 * Runs an HTTP update service on a free local port before each test and points the app at it
 * through the nemofamily.host property, which the After method clears again. The newest helper
 * writes the package, version code, name and file that the service reports. The app checks in the
 * background, so await polls the main looper until the expected dialog shows. The tests cover a
 * build that downloads the APK and opens the installer, a build whose Update opens the store, the
 * up-to-date and failed-connection cases, and Updater's request and answer rules.
 */
package com.valvalio.auer.Monkey_zh.midp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;

import com.sun.net.httpserver.HttpServer;
import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.update.Updater;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;

import nemofamily.UpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The update check from the MIDlet screen's menu against the update service stand-in, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private File folder;
	private HttpServer service;
	private String host;

	@Before
	public void startService() throws IOException {
		// Port 0 lets the system pick a free port, which is read back to build host.
		folder = Files.createTempDirectory("update").toFile();
		service = UpdateService.start(0, new File(folder, "newest.txt"));
		host = "http://127.0.0.1:" + service.getAddress().getPort();
		System.setProperty("nemofamily.host", host);
	}

	@After
	public void stopService() {
		// Stopping with a delay of 0 ends the server at once, before the next test starts its own.
		service.stop(0);
		System.clearProperty("nemofamily.host");
	}

	/** Tells the service the newest build of this app. */
	private void newest(String pkg, int code, String name) throws IOException {
		// The file holds a single line, "package code name update.apk", separated by spaces.
		Files.write(new File(folder, "newest.txt").toPath(), (pkg + " " + code + " " + name + " update.apk").getBytes());
	}

	/** Waits for the background work until a dialog with this message shows. */
	private AlertDialog await(int message) throws InterruptedException {
		// Tries up to 150 rounds 100 ms apart, about 15 seconds in all; each round idles the main
		// looper so results posted from the background run, then compares the latest dialog's
		// message to the string resource.
		for (int i = 0; i < 150; i++) {
			ShadowLooper.idleMainLooper();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof AlertDialog && dialog.isShowing()
					&& app.getString(message).equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
				return (AlertDialog) dialog;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog " + app.getString(message));
	}

	@Test
	public void a21CheckUpdateFromTheMenuDownloadsTheNewApkAndOpensTheInstaller() throws Exception {
		newest(app.getPackageName(), 2, "4.0.1.14");
		// Seed 8 makes the 50000-byte APK the same on every run, so the downloaded cache file can
		// be compared byte for byte.
		byte[] apk = new byte[50000];
		new Random(8).nextBytes(apk);
		Files.write(new File(folder, "update.apk").toPath(), apk);
		MidpActivity1 midp = MidletScreen.open();
		// play the China build (version 1), whose Update downloads the APK itself
		Field resources = BaseMIDPActivity.class.getDeclaredField("mResources");
		resources.setAccessible(true);
		Resources res = midp.getResources();
		// Only R.integer.version is overridden; every other lookup falls through to the screen's
		// own resources.
		resources.set(midp, new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
			@Override
			public int getInteger(int id) {
				return id == R.integer.version ? 1 : super.getInteger(id);
			}
		});
		shadowOf(midp).clickMenuItem(R.id.check_update);
		AlertDialog offer = await(R.string.update_content);
		assertEquals(app.getString(R.string.update_title), shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The progress dialog's message becomes downloaded once the transfer completes, and its
		// progress is then 100.
		ProgressDialog download = (ProgressDialog) await(R.string.downloaded);
		assertEquals(100, download.getProgress());
		// The APK is saved in the external cache as cache_1, and the installer intent points at
		// that file with the package-archive type.
		File file = new File(midp.getExternalCacheDir(), "cache_1");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		download.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent install = shadowOf(midp).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void newestAndFailedConnectionSayLatestAndThisBuildsUpdateOpensTheStore() throws Exception {
		// Code 1 together with this build's own version name counts as up to date.
		newest(app.getPackageName(), 1, app.getString(R.string.version_name));
		MidpActivity1 midp = MidletScreen.open();
		shadowOf(midp).clickMenuItem(R.id.check_update);
		await(R.string.update_content_none).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Nothing listens on port 1, so the connection fails, and a failed check shows the same
		// up-to-date message.
		System.setProperty("nemofamily.host", "http://127.0.0.1:1");
		shadowOf(midp).clickMenuItem(R.id.check_update);
		await(R.string.update_content_none).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		System.setProperty("nemofamily.host", host);
		// Without the override the version resource is the app's own, and Update opens the store
		// page for this package.
		newest(app.getPackageName(), 2, "4.0.1.14");
		shadowOf(midp).clickMenuItem(R.id.check_update);
		await(R.string.update_content).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
				shadowOf(midp).getNextStartedActivity().getDataString());
	}

	@Test
	public void updaterSendsThisBuildsPackageCodeAndNameAndReadsTheAnswer() throws Exception {
		Resources res = app.getResources();
		Updater updater = new Updater();
		newest(app.getPackageName(), 2, app.getString(R.string.version_name));
		// checkUpdate returns true for a higher code even with the same version name, and the URL
		// sends the package name and the SDK level.
		assertTrue(updater.checkUpdate(res));
		assertEquals(host + "/NemoFamilyServer/api/getLastApk?pn=" + app.getPackageName() + "&os=" + Build.VERSION.SDK_INT,
				updater.getUpdateUrl());
		// An answer naming another package makes checkUpdate throw an IOException with the message
		// HTTP_NOT_FUOND.
		newest("other.package", 9, "9");
		try {
			updater.checkUpdate(res);
			fail();
		} catch (IOException e) {
			assertEquals("HTTP_NOT_FUOND", e.getMessage());
		}
	}
}

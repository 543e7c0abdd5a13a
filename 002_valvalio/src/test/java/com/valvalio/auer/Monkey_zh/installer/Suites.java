package com.valvalio.auer.Monkey_zh.installer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;
import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.auer.Monkey_zh.jam.JAM;
import com.valvalio.auer.Monkey_zh.jam.JAMExternalLauncher;
import com.valvalio.auer.Monkey_zh.jam.JAMLauncher;
import com.valvalio.auer.Monkey_zh.utility.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/** Builds the small suites that the installer tests install, serves them, and drives the launcher through an install. */
final class Suites {
	/** A local server on a free port of 127.0.0.1: serves the files put in served, keeps the bodies posted to it. */
	static final class Server {
		final Map<String, byte[]> served = new HashMap<String, byte[]>();
		final List<String> notices = new CopyOnWriteArrayList<String>();
		final HttpServer http;
		final String base;

		Server() throws Exception {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			http.createContext("/", exchange -> {
				byte[] body = served.get(exchange.getRequestURI().getPath());
				if ("POST".equals(exchange.getRequestMethod())) {
					notices.add(new String(exchange.getRequestBody().readAllBytes()));
					exchange.sendResponseHeaders(200, -1);
				} else if (body == null) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					exchange.sendResponseHeaders(200, body.length);
					exchange.getResponseBody().write(body);
				}
				exchange.close();
			});
			http.start();
			base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		}
	}

	/** A JAR whose manifest names the suite and one MIDlet per name (class t.name). */
	static byte[] jar(String name, String version, String... midlets) throws Exception {
		Manifest mf = new Manifest();
		Attributes a = mf.getMainAttributes();
		a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		a.putValue("MIDlet-Name", name);
		a.putValue("MIDlet-Vendor", "tester");
		a.putValue("MIDlet-Version", version);
		a.putValue("MicroEdition-Profile", "MIDP-2.0");
		a.putValue("MicroEdition-Configuration", "CLDC-1.1");
		for (int i = 0; i < midlets.length; i++) {
			a.putValue("MIDlet-" + (i + 1), midlets[i] + ", , t." + midlets[i]);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new JarOutputStream(out, mf).close();
		return out.toByteArray();
	}

	/** The JAD of a one-MIDlet suite; extra lines are appended as they are. */
	static String jad(String name, String version, String jarUrl, long jarSize, String... extra) {
		StringBuilder s = new StringBuilder("MIDlet-Name: " + name + "\nMIDlet-Vendor: tester\nMIDlet-Version: " + version
				+ "\nMIDlet-Jar-URL: " + jarUrl + "\nMIDlet-Jar-Size: " + jarSize + "\nMIDlet-1: " + name + ", , t." + name + "\n");
		for (String line : extra) {
			s.append(line).append('\n');
		}
		return s.toString();
	}

	/** Writes the file (and its folder) on the SD card; returns its path. */
	static String write(String name, byte[] content) throws Exception {
		File file = new File(Config.MIDLET_SDCARD_PATH + "games/" + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		return file.getPath();
	}

	/** Starts the launcher with room on the device; drops the bundled game's start. */
	static JAM launch(Intent intent) {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 10000, 10000, 10000);
		JAM jam = Robolectric.buildActivity(JAMLauncher.class, intent).setup().get();
		shadowOf(jam).getNextStartedActivity();
		return jam;
	}

	/** The suite list and its menu, reached as a user reaches them: after a VIEW install (of Sea, J0000002). */
	static JAM suiteList() throws Exception {
		String path = write("sea.jar", jar("Sea", "2.0", "Sea"));
		JAM jam = install("file://" + path);
		new File(path).delete();
		return jam;
	}

	/** The launcher that JAMExternalLauncher hands a VIEW intent of url to. */
	static JAM view(String url) {
		JAMExternalLauncher external = Robolectric.buildActivity(JAMExternalLauncher.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
		return launch(shadowOf(external).getNextStartedActivity());
	}

	/** Installs the suite at url from the VIEW intent: confirms its details, waits for the offer to start it. */
	static JAM install(String url) throws Exception {
		JAM jam = view(url);
		click(dialog(jam.getString(R.string.title_confirm_midlet_info)));
		dialog(jam.getString(R.string.title_start_midlet_dialog)).hide();
		return jam;
	}

	/** Runs the main looper while the installer's threads work, until done holds. */
	static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The latest showing dialog with this title. */
	static AlertDialog dialog(String title) throws InterruptedException {
		AlertDialog[] found = new AlertDialog[1];
		until(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs().toArray(new Dialog[0])) { // the installer thread may show one meanwhile
				if (d.isShowing() && d instanceof AlertDialog && title.contentEquals(shadowOf((AlertDialog) d).getTitle())) {
					found[0] = (AlertDialog) d;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** Its first button, then the looper: the dialog is gone and what the click started has run on the main thread. */
	static void click(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Back to the state before the first start (the next start installs the bundled suite alone), no MIDlet running, no suites on the SD card. */
	static void reset() {
		new File(RuntimeEnvironment.getApplication().getFilesDir(), "suitesDetail.utf").delete();
		if (JAM.getContext() != null) { // Config's paths were set by the first start in this JVM
			new File(Config.SUITEDETAIL_FILE).delete();
			JAM.getMCtrl().clearMidletInfoByMidletEmulatorID(1); // the MIDlet a test started has ended
			for (File suite : new File(Config.MIDLET_Install_PATH).listFiles((dir, name) -> name.matches("J000000[2-9].*"))) {
				suite.delete();
			}
			File[] games = new File(Config.MIDLET_SDCARD_PATH, "games").listFiles();
			for (int i = 0; games != null && i < games.length; i++) {
				games[i].delete();
			}
		}
	}
}

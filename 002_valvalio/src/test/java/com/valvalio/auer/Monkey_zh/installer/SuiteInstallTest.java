/*
 * Runs whole installs through the launcher activity JAM under Robolectric: a JAD picked from the
 * SD card, file and http URLs opened with a VIEW intent, and links clicked on the OTA web page,
 * then checks the files under the install path, the suite detail file, the push file and the
 * started activity. The static Suites helpers build JAD and JAR bytes, write files, launch JAM and
 * find and click its dialogs, while a Server serves bytes by path and records install notices.
 * stop runs before and after each test, so a server from any test is stopped and Suites is reset.
 */
package com.valvalio.auer.Monkey_zh.installer;

import static com.valvalio.auer.Monkey_zh.installer.Suites.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.auer.Monkey_zh.jam.JAM;
import com.valvalio.auer.Monkey_zh.jam.JAMExternalLauncher;
import com.valvalio.auer.Monkey_zh.utility.Config;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Installing a suite from the SD card, from a URL of the VIEW intent and from the OTA page. */
@RunWith(RobolectricTestRunner.class)
public class SuiteInstallTest {
	/**
	 * Set only by the tests that serve files over HTTP; null in the rest.
	 */
	private Server server;

	/**
	 * JUnit makes a new instance for every test, so server is still null when this runs before a
	 * test and the call only resets Suites.
	 */
	@Before
	@After
	public void stop() {
		if (server != null) {
			server.http.stop(0);
		}
		reset();
	}

	/**
	 * A suite counts as installed when its storage name's .jar exists in the install folder.
	 */
	private static boolean installed(String storageName) {
		return new File(Config.MIDLET_Install_PATH + storageName + ".jar").exists();
	}

	@Test
	public void a7InstallsAJadFromTheSdCardWithItsPushRegistrationAndStartsIt() throws Exception {
		JAM jam = suiteList();
		byte[] jar = jar("Sky", "1.0.0", "Sky");
		write("sky.jar", jar);
		write("sky.jad", jad("Sky", "1.0.0", "sky.jar", jar.length, "MIDlet-Push-1: sms://:5432, t.Sky, *").getBytes());
		shadowOf(jam).clickMenuItem(R.id.install_sd);
		AlertDialog pick = dialog(jam.getString(R.string.title_midlet_from_SD_selector));
		// The picker lists both files just written.
		assertEquals(2, pick.getListView().getCount());
		shadowOf(pick).clickOnItem(0); // sky.jad
		// Confirms the pick, then the suite details, then the start dialog.
		click(pick);
		AlertDialog details = dialog(jam.getString(R.string.title_confirm_midlet_info));
		click(details);
		click(dialog(jam.getString(R.string.title_start_midlet_dialog)));
		// Every installed suite gets these eight files under its storage name.
		for (String type : new String[] { ".jar", ".jad", ".mf", ".bin", ".duu", ".ruu", ".deu", ".dm" }) {
			assertTrue(type, new File(Config.MIDLET_Install_PATH + "J0000003" + type).exists());
		}
		assertEquals("J0000003\t\tsms://:5432\t\tSky\t\tt.Sky\t\t*",
				new String(Files.readAllBytes(Paths.get(Config.PUSH_REGISTRY_CONFIG_PATH))).trim());
		assertEquals("J0000003", jam.getPushRegistry().getIntentMIDletInfo("sms://:5432").StorageName);
		GridView grid = jam.findViewById(R.id.grid_view);
		// The new suite appears as the third grid item, index 2.
		assertEquals("Sky", ((Map<?, ?>) grid.getAdapter().getItem(2)).get("title"));
		// The started activity gets the MIDlet name at index 6 of the startup extra and the
		// installed JAR's path at index 3.
		String[] startup = shadowOf(jam).getNextStartedActivity().getStringArrayExtra("startup");
		assertEquals("Sky", startup[6]);
		assertTrue(startup[3].endsWith("files/J0000003.jar"));
	}

	@Test
	public void a7SignedJadIsTrustedThroughTheJamKeystore() throws Exception {
		launch(new Intent(Intent.ACTION_MAIN));
		byte[] jar = jar("Sky", "1.0.0", "Sky");
		String jarPath = write("sky.jar", jar);
		// The two returned JAD lines are passed to jad as extra attributes.
		String[] signature = sign(jar);
		String jadPath = write("sky.jad", jad("Sky", "1.0.0", "sky.jar", jar.length, signature).getBytes());
		install("file://" + jadPath);
		MIDletSuite suite = MIDletSuiteDetail.connect(Config.SUITEDETAIL_FILE, Config.SUITEDETAIL_BAK,
				Config.SUITEDETAIL_TEMP).getMIDletSuite("J0000002");
		assertTrue(suite.isTrusted());
		// The JAD's relative "sky.jar" is resolved against the JAD's own folder.
		assertEquals("file://" + jarPath, suite.getJarURL());
		// The .dm file holds the domain "operator" from the keystore entry that signed the JAR.
		assertEquals("operator", new String(Files.readAllBytes(Paths.get(Config.MIDLET_Install_PATH + "J0000002.dm"))).trim());
	}

	/** Signs jar with a key that keytool makes, and adds its certificate to jam.keystore in MIDPKeyStore's format. */
	private static String[] sign(byte[] jar) throws Exception {
		File p12 = new File(Config.MIDLET_TEMP_STORAGE, "test.p12");
		p12.getParentFile().mkdirs();
		// Deleted first so keytool builds a fresh store and doesn't find alias ca already there.
		p12.delete();
		// keytool must exit with 0, or the signing can't go on.
		assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "ca",
				"-keyalg", "RSA", "-dname", "CN=Test CA,O=Tester", "-storetype", "PKCS12", "-keystore", p12.getPath(),
				"-storepass", "secret").inheritIO().start().waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(p12), "secret".toCharArray());
		X509Certificate cert = (X509Certificate) keys.getCertificate("ca");
		// The whole JAR is signed with SHA1withRSA, the value of MIDlet-Jar-RSA-SHA1.
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign((PrivateKey) keys.getKey("ca", "secret".toCharArray()));
		signer.update(jar);
		RSAPublicKey key = (RSAPublicKey) cert.getPublicKey();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream entry = new DataOutputStream(bytes);
		// The new entry is appended after the keystore's existing bytes, which are written back
		// with it.
		entry.write(Files.readAllBytes(Paths.get(Config.KEYSTORE_FILEPATH)));
		byte[][] values = { "CN=Test CA,O=Tester".getBytes(), null, null, key.getModulus().toByteArray(),
				key.getPublicExponent().toByteArray(), "operator".getBytes() };
		// Each field is a tag byte, a type byte, then its value: tags 2 and 3 (the dates) have
		// type 3 and an 8-byte long, tags 1 and 6 type 2, tags 4 and 5 type 1, these last four as
		// a 2-byte length and the bytes.
		for (int tag = 1; tag <= 6; tag++) { // owner, not before, not after, modulus, exponent, domain
			entry.write(tag);
			entry.write(tag == 2 || tag == 3 ? 3 : tag == 1 || tag == 6 ? 2 : 1);
			if (values[tag - 1] == null) {
				// Not before is 0 and not after Long.MAX_VALUE, so the certificate is valid at any
				// time.
				entry.writeLong(tag == 2 ? 0 : Long.MAX_VALUE);
			} else {
				entry.writeShort(values[tag - 1].length);
				entry.write(values[tag - 1]);
			}
		}
		Files.write(Paths.get(Config.KEYSTORE_FILEPATH), bytes.toByteArray());
		return new String[] { "MIDlet-Jar-RSA-SHA1: " + Base64.getEncoder().encodeToString(signer.sign()),
				"MIDlet-Certificate-1-1: " + Base64.getEncoder().encodeToString(cert.getEncoded()) };
	}

	@Test
	public void a8InstallsAJadByUrlReportsToItsNotifyUrlAndAJarByFileUrl() throws Exception {
		server = new Server();
		String base = server.base;
		byte[] jar = jar("Sky", "1.0.0", "Sky");
		server.served.put("/sky.jar", jar);
		// Only this JAD names a notify URL, so the server's first notice comes from this install.
		server.served.put("/sky.jad", jad("Sky", "1.0.0", "sky.jar", jar.length, "MIDlet-Install-Notify: " + base + "notify").getBytes());
		JAM jam = install(base + "sky.jad");
		// JAMExternalLauncher takes VIEW intents both for an http .jad URL and for a file URL
		// typed application/java-archive.
		assertEquals(JAMExternalLauncher.class.getName(), jam.getPackageManager().resolveActivity(
				new Intent(Intent.ACTION_VIEW, Uri.parse(base + "sky.jad")), 0).activityInfo.name);
		assertEquals(JAMExternalLauncher.class.getName(), jam.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW)
				.setDataAndType(Uri.parse("file:///sdcard/sea.jar"), "application/java-archive"), 0).activityInfo.name);
		// The notice can arrive after install returns, so the test polls until it is there.
		until(() -> server.notices.size() == 1);
		assertEquals(jam.getString(R.string.MESSAGE_900_INFO_SUCCESS), server.notices.get(0));
		// The .ruu file holds the JAR URL resolved against the JAD's server address.
		assertEquals(base + "sky.jar", new String(Files.readAllBytes(Paths.get(Config.MIDLET_Install_PATH + "J0000002.ruu"))).trim());

		// A bare JAR installs as the next suite, J0000003, and no .jad is kept for it.
		install("file://" + write("sea.jar", jar("Sea", "2.0", "Sea")));
		assertTrue(installed("J0000003"));
		assertFalse(new File(Config.MIDLET_Install_PATH + "J0000003.jad").exists());
	}

	@Test
	public void a8OtaPageHandsAClickedJadLinkToTheInstaller() throws Exception {
		server = new Server();
		String base = server.base;
		byte[] jar = jar("Sky", "1.0.0", "Sky");
		server.served.put("/ota/sky.jar", jar);
		server.served.put("/ota/sky.jad", jad("Sky", "1.0.0", "sky.jar", jar.length).getBytes());
		JAM jam = suiteList();
		shadowOf(jam).clickMenuItem(R.id.install_ota);
		// The OTA menu puts a WebView into the content view, which may take a moment.
		until(() -> ((ViewGroup) jam.findViewById(android.R.id.content)).getChildAt(0) instanceof WebView);
		WebView page = (WebView) ((ViewGroup) jam.findViewById(android.R.id.content)).getChildAt(0);
		// An ordinary page loads in the WebView (false), while a .jad link is taken over (true)
		// and handed to the installer, with the suite grid still present.
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, base + "ota/index.html"));
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, base + "ota/sky.jad"));
		assertTrue(jam.findViewById(R.id.grid_view) != null);
		click(dialog(jam.getString(R.string.title_confirm_midlet_info)));
		// The start dialog is hidden rather than confirmed, so nothing starts.
		dialog(jam.getString(R.string.title_start_midlet_dialog)).hide();
		assertTrue(installed("J0000003"));

		byte[] sun = jar("Sun", "1.0.0", "Sun");
		server.served.put("/ota/sun.jar", sun);
		// A JAR URL starting with "/" is resolved against the server root, not the ota folder.
		server.served.put("/ota/sun.jad", jad("Sun", "1.0.0", "/ota/sun.jar", sun.length).getBytes()); // from the server's root
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, base + "ota/sun.jad"));
		click(dialog(jam.getString(R.string.title_confirm_midlet_info)));
		dialog(jam.getString(R.string.title_start_midlet_dialog));
		assertTrue(installed("J0000004"));
	}

	@Test
	public void a8ErrorsShowTheirMessageAndInstallNothing() throws Exception {
		server = new Server();
		String base = server.base;
		byte[] jar = jar("Sky", "1.0.0", "Sky");
		server.served.put("/sky.jar", jar);
		// big.jad declares one byte more than the JAR has, novendor.jad lacks its vendor line, and
		// nosuch is a scheme that can't be fetched.
		server.served.put("/big.jad", jad("Sky", "1.0.0", "sky.jar", jar.length + 1, "MIDlet-Install-Notify: " + base + "notify").getBytes());
		server.served.put("/novendor.jad", jad("Sky", "1.0.0", "sky.jar", jar.length).replace("MIDlet-Vendor: tester\n", "").getBytes());
		String[][] cases = { { base + "big.jad", "MESSAGE_904_INFO_JAR_SIZE_MISMATCH" },
				{ base + "novendor.jad", "MESSAGE_906_INFO_INVALID_JAD" },
				{ "nosuch://host/sky.jad", "message_error_install_invalid_url" } };
		for (String[] c : cases) {
			JAM jam = view(c[0]);
			// Only big.jad parses, so its details are confirmed before the download shows the size
			// error.
			if (c[0].contains("big")) {
				click(dialog(jam.getString(R.string.title_confirm_midlet_info)));
			}
			AlertDialog error = dialog(jam.getString(R.string.title_error_install));
			// Each expected message is looked up by its resource name.
			String expected = jam.getString(jam.getResources().getIdentifier(c[1], "string", jam.getPackageName()));
			assertEquals(expected, message(error));
			click(error);
		}
		// The size mismatch is reported to big.jad's notify URL.
		assertEquals("904 JAR size mismatch", server.notices.get(0));
		assertFalse(installed("J0000002"));
		// Only the suite present at launch is stored.
		assertEquals(1, MIDletSuiteDetail.connect(Config.SUITEDETAIL_FILE, Config.SUITEDETAIL_BAK,
				Config.SUITEDETAIL_TEMP).getMIDletSuiteCount());
	}

	@Test
	public void reinstallComparesTheVersionsAndReplacesTheSuiteInPlace() throws Exception {
		launch(new Intent(Intent.ACTION_MAIN));
		String path = write("sky.jar", jar("Sky", "1.0.0", "Sky"));
		install("file://" + path);
		// The same path now holds version 1.2.0, so viewing it again offers an update.
		write("sky.jar", jar("Sky", "1.2.0", "Sky"));
		JAM jam = view("file://" + path);
		AlertDialog confirm = dialog(jam.getString(R.string.title_confirm_midlet_info));
		assertTrue(message(confirm), message(confirm).startsWith("A newer version of Sky was found."));
		// The message must name both the installed and the new version.
		assertTrue(message(confirm).contains(": 1.0.0\n") && message(confirm).contains(": 1.2.0\n"));
		click(confirm);
		dialog(jam.getString(R.string.title_start_midlet_dialog));
		MIDletSuiteDetail detail = MIDletSuiteDetail.connect(Config.SUITEDETAIL_FILE, Config.SUITEDETAIL_BAK,
				Config.SUITEDETAIL_TEMP);
		// The suite was replaced in place: still two suites, and J0000002 now holds 1.2.0.
		assertEquals(2, detail.getMIDletSuiteCount());
		assertEquals("1.2.0", detail.getMIDletSuite("J0000002").getVersion().toString());
		// No J0000002tmp files may be left in the install folder after the update.
		assertArrayEquals(new String[0], new File(Config.MIDLET_Install_PATH).list((dir, name) -> name.startsWith("J0000002tmp")));
	}
}

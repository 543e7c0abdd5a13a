/*
 * Checks, under Robolectric, the rules the installer rests on: which error code InstallProperty
 * gives for each defect in a JAD, how ManifestVerifier matches a JAR manifest against the parsed
 * JAD, how suite versions compare, how SecurityPolicy and MIDletSuiteSettings give and keep
 * permission levels, and how MIDletSuiteDetail and PushRegistry keep suites and push lines in
 * their files. Tests that read the app's files first start the app with Suites.launch and a MAIN
 * intent. The suite detail test shows that after launch one suite named "unnamed" is already
 * stored, so the next storage name handed out is J0000002.
 */
package com.valvalio.auer.Monkey_zh.installer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.valvalio.auer.Monkey_zh.installer.securitypolicy.Level;
import com.valvalio.auer.Monkey_zh.installer.securitypolicy.MIDletSuiteSettings;
import com.valvalio.auer.Monkey_zh.installer.securitypolicy.SecurityPolicy;
import com.valvalio.auer.Monkey_zh.installer.securitypolicy.SecurityPolicyParseException;
import com.valvalio.auer.Monkey_zh.utility.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that installing rests on: descriptors, versions, the security policy, the suite detail file, push lines. */
@RunWith(RobolectricTestRunner.class)
public class InstallerRulesTest {
	/**
	 * JUnit runs this after every test, even a failed one, so state left by Suites never reaches
	 * the next test.
	 */
	@After
	public void clean() {
		Suites.reset();
	}

	/**
	 * Parses jad as a UTF-8 JAD and returns 0 when it is accepted, else the code of the
	 * InstallParseException; any other exception fails the test.
	 */
	private static int parseError(String jad) throws Exception {
		try {
			InstallProperty.parse(new ByteArrayInputStream(jad.getBytes()), InstallProperty.Type.JAD, "UTF-8");
			return 0;
		} catch (InstallParseException e) {
			return e.getErrorCode();
		}
	}

	@Test
	public void jadAndManifestAttributesAreCheckedAgainstEachOther() throws Exception {
		// The base descriptor holds the lines "MIDlet-Jar-Size: 99", "MIDlet-Jar-URL: sky.jar" and
		// "MIDlet-Vendor: tester", which the cases below remove or spoil one at a time.
		String jad = Suites.jad("Sky", "1.2", "sky.jar", 99);
		InstallProperty p = InstallProperty.parse(new ByteArrayInputStream((jad + "MIDlet-Push-1: sms://:5432, t.Sky, *\n"
				+ "MIDlet-2: Sea, , t.Sea\n").getBytes()), InstallProperty.Type.JAD, "UTF-8");
		// The JAD's "1.2" reads back as "1.2.0", and the MIDlet counter is 2 because MIDlet-2
		// follows the base descriptor's MIDlet-1.
		assertEquals("Sky tester 1.2.0 sky.jar 99 2", p.getName() + " " + p.getVendor() + " " + p.getVersion() + " "
				+ p.getJarURL() + " " + p.getJarSize() + " " + p.getMIDletCounter());
		// The push attribute comes back whole, as one raw string.
		assertArrayEquals(new String[] { "sms://:5432, t.Sky, *" }, p.getMIDletPushRegist());
		assertEquals(21, parseError(jad.replace("MIDlet-Jar-Size: 99\n", "")));
		assertEquals(18, parseError(jad.replace("MIDlet-Jar-URL: sky.jar\n", "")));
		assertEquals(14, parseError(jad.replace("MIDlet-Vendor: tester\n", "")));
		// replace changes every "1.2" in the text, so the version becomes "1.x" and parsing must
		// fail with 15.
		assertEquals(15, parseError(jad.replace("1.2", "1.x")));
		// A size that is not a number gives 29, the same code as a MIDlet line without all three
		// fields.
		assertEquals(29, parseError(jad.replace("99", "ninety")));
		assertEquals(28, parseError(jad + "MIDlet-3: Sea, , t.Sea\n")); // MIDlet-2 is missing
		assertEquals(29, parseError(jad + "MIDlet-2: Sea\n")); // name, icon and class

		// The JAR's manifest carries 1.2.0, which equals the JAD's 1.2 once padded; the three
		// checks are summed and the sum must be 0.
		Manifest mf = new JarInputStream(new ByteArrayInputStream(Suites.jar("Sky", "1.2.0", "Sky"))).getManifest();
		assertEquals(0, ManifestVerifier.verifyMandatoryAttributes(mf, p) + ManifestVerifier.verifyProfile(mf)
				+ ManifestVerifier.verifyConfiguration(mf));
		// Each row holds an attribute, a value that differs from the JAD and the code expected for
		// that mismatch.
		String[][] changes = { { "MIDlet-Version", "1.3", "26" }, { "MIDlet-Vendor", "other", "27" },
				{ "MIDlet-Name", "Sea", "25" } };
		for (String[] change : changes) {
			// The copy keeps each change to itself, so the rows don't add up on one manifest.
			Manifest other = new Manifest(mf);
			other.getMainAttributes().putValue(change[0], change[1]);
			assertEquals(change[0], Integer.parseInt(change[2]), ManifestVerifier.verifyMandatoryAttributes(other, p));
		}
		assertEquals(50, ManifestVerifier.verifyPermissionAttributes(mf, p)); // the JAR lists no permissions
		// This change comes after the mandatory attributes were checked, so it only affects the
		// profile check, which rejects MIDP-3.0 with 1003.
		mf.getMainAttributes().putValue("MicroEdition-Profile", "MIDP-3.0");
		assertEquals(1003, ManifestVerifier.verifyProfile(mf));
	}

	@Test
	public void versionsCompareNumberByNumber() {
		// Parts compare as numbers, so 10 beats 9 although "1.10" sorts lower as text; missing
		// parts count as 0, so "2.0" equals "2.0.0"; a part that is not a number gives null.
		assertEquals(1, MIDletSuite.parseVersion("1.10").compare(MIDletSuite.parseVersion("1.9.9")));
		assertEquals(-1, MIDletSuite.parseVersion("1.2.3").compare(MIDletSuite.parseVersion("1.2.4")));
		assertEquals(0, MIDletSuite.parseVersion("2.0").compare(MIDletSuite.parseVersion("2.0.0")));
		assertNull(MIDletSuite.parseVersion("2.a"));
	}

	@Test
	public void securityPolicyGivesEachDomainItsLevelsAndSettingsKeepThem() throws Exception {
		Suites.launch(new Intent(Intent.ACTION_MAIN));
		SecurityPolicy policy = new SecurityPolicy(Config.SECURITY_POLICY);
		// The configured policy has seven function groups; the one-group policy written at the end
		// is rejected.
		assertEquals(7, policy.getFunctionGroups().length);
		Level untrusted = policy.getDomain("untrusted").getFunctionGroupLevel("NetAccess");
		Level allowed = policy.getDomain("manufacturer").getFunctionGroupLevel("NetAccess");
		// In the untrusted domain NetAccess defaults to oneshot and may rise to session, while the
		// manufacturer domain allows it outright and so ranks above it.
		assertEquals("oneshot session", Level.getLevelNameByVlue(untrusted.getDefaultLevel()) + " "
				+ Level.getLevelNameByVlue(untrusted.getMaxLevel()));
		assertEquals(Level.PERMISSION_ALLOW, allowed.getDefaultLevel());
		assertEquals(1, allowed.compareTo(untrusted));
		assertEquals(-1, untrusted.compareTo(allowed));
		assertNull(policy.getDomain("nosuch"));

		// Settings marked trusted, with the untrusted NetAccess level on the first function group,
		// go through store and load to check that the flag and levels survive.
		MIDletSuiteSettings settings = new MIDletSuiteSettings();
		settings.setTrusted(true);
		settings.setFunctionGroupLevel(policy.getFunctionGroups()[0], untrusted);
		ByteArrayOutputStream bin = new ByteArrayOutputStream();
		settings.store(bin);
		MIDletSuiteSettings back = new MIDletSuiteSettings();
		back.load(new ByteArrayInputStream(bin.toByteArray()));
		assertTrue(back.getDoamin());
		// After the round trip a socket connection may rise to session, while an SMS connection is
		// never allowed.
		assertEquals(Level.PERMISSION_SESSION, back.getPermissionLevel("javax.microedition.io.Connector.socket").getMaxLevel());
		assertEquals(Level.PERMISSION_NEVER, back.getPermissionLevel("javax.microedition.io.Connector.sms").getMaxLevel());

		// The file has one alias and one domain; the empty catch is the passing path.
		File bad = new File(Config.MIDLET_TEMP_STORAGE, "bad.policy");
		bad.getParentFile().mkdirs();
		Files.write(bad.toPath(), "alias: NetAccess\njavax.microedition.io.Connector.http\n\ndomain: d\nallow: NetAccess\n".getBytes());
		try {
			new SecurityPolicy(bad.getPath());
			throw new AssertionError("a policy of fewer than seven function groups was read");
		} catch (SecurityPolicyParseException e) {
		}
	}

	@Test
	public void suiteDetailFileKeepsAnAddedSuiteUntilItIsRemoved() throws Exception {
		Suites.launch(new Intent(Intent.ACTION_MAIN));
		// Connect takes the detail file, its backup and a temp path; reconnecting after each
		// change reads back what was written.
		MIDletSuiteDetail detail = MIDletSuiteDetail.connect(Config.SUITEDETAIL_FILE, Config.SUITEDETAIL_BAK, Config.SUITEDETAIL_TEMP);
		MIDletSuite suite = new MIDletSuite();
		suite.setName("Sky");
		suite.setVendor("tester");
		suite.setRoot(detail.makeStorageName("tester", "Sky"));
		suite.setVersion(MIDletSuite.parseVersion("1.2.3"));
		suite.setJadURL("http://host/sky.jad");
		suite.setJarURL("http://host/sky.jar");
		suite.setMIDlets(new MIDletSuite.MIDletInfo[] { new MIDletSuite.MIDletInfo("Sky", null, "", "t.Sky"),
				new MIDletSuite.MIDletInfo("Sea", null, "", "t.Sea") });
		// An authorized value of 1 reads back as trusted.
		suite.setAuthorized(1);
		suite.setAuthorizedBy("Test CA");
		assertTrue(detail.addMIDletSuite(suite));
		detail = MIDletSuiteDetail.connect(Config.SUITEDETAIL_FILE, Config.SUITEDETAIL_BAK, Config.SUITEDETAIL_TEMP);
		MIDletSuite back = detail.getMIDletSuite("Sky", "tester");
		assertEquals("J0000002 1.2.3 http://host/sky.jad http://host/sky.jar Sea true Test CA", back.getRoot() + " "
				+ back.getVersion() + " " + back.getJadURL() + " " + back.getJarURL() + " " + back.getMIDlets()[1].getName()
				+ " " + back.isTrusted() + " " + back.getAuthorizedBy());
		// Asking again for a stored vendor and name returns the same storage name instead of a new
		// one.
		assertEquals("J0000002", detail.makeStorageName("tester", "Sky"));
		assertTrue(detail.removeMIDletSuite("tester", "Sky"));
		// After removal only the suite present at launch remains.
		detail = MIDletSuiteDetail.connect(Config.SUITEDETAIL_FILE, Config.SUITEDETAIL_BAK, Config.SUITEDETAIL_TEMP);
		assertEquals(1, detail.getMIDletSuiteCount());
		assertEquals("unnamed", detail.getMIDletSuiteByIndex(0).getName());
	}

	@Test
	public void pushRegistrationLinesAreStoredReadAndDeletedBySuite() throws Exception {
		Suites.launch(new Intent(Intent.ACTION_MAIN));
		PushRegistry registry = new PushRegistry();
		// A row holds the connection, the MIDlet class and the allowed sender filter.
		String[][] sms = { { "sms://:5432", "t.Sky", "*" } };
		// Entries checked for a local install are written under storage name J0000002 and suite
		// name Sky.
		assertTrue(registry.storePushRegistryConnConfig(registry.vaildMIDletPushRegistry(sms, Control.InstallFrom.Local),
				"J0000002", "Sky"));
		registry.refreashConnectionList();
		// Each stored line joins storage name, connection, suite name, class and filter with
		// double tabs and ends with a newline.
		assertEquals("J0000002\t\tsms://:5432\t\tSky\t\tt.Sky\t\t*\n",
				new String(Files.readAllBytes(Paths.get(Config.PUSH_REGISTRY_CONFIG_PATH))));
		assertEquals("t.Sky", registry.getIntentMIDletInfo("sms://:5432").mMIDletName);
		// Once the connection is registered, a local install of it is refused but an update gets
		// its one entry back; a local socket connection on port 80 is refused too.
		assertNull(registry.vaildMIDletPushRegistry(sms, Control.InstallFrom.Local)); // taken
		List<PushRegistry.RegistryMIDletEntry> update = registry.vaildMIDletPushRegistry(sms, Control.InstallFrom.Update);
		assertEquals(1, update.size());
		assertNull(registry.vaildMIDletPushRegistry(new String[][] { { "socket://:80", "t.Sky", "*" } }, Control.InstallFrom.Local));
		// Only StorageName is set, which is enough to delete every line of that suite; the file is
		// then empty.
		PushRegistry.RegistryMIDletEntry suite = new PushRegistry.RegistryMIDletEntry();
		suite.StorageName = "J0000002";
		assertTrue(registry.deletePushRegistry(suite, PushRegistry.DelPushRegistryType.DELETE_MIDLET_SUITE));
		assertEquals(0, new File(Config.PUSH_REGISTRY_CONFIG_PATH).length());
		Files.write(Paths.get(Config.PUSH_REGISTRY_CONFIG_PATH), ("J0000003\t\tmms://:com.x.Sea\t\tSea\t\tt.Sea\t\t*\n"
				+ "J0000002\t\tsms://:5432\t\tSky\t\tt.Sky\t\t*\n").getBytes());
		registry.refreashConnectionList(); // an mms line ending in an application id, then an sms line
		// Reading the mms line first still leaves the sms connection resolvable.
		assertEquals("t.Sky", registry.getIntentMIDletInfo("sms://:5432").mMIDletName);
	}
}

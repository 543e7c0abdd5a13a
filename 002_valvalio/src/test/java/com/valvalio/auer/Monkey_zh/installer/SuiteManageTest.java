/*
 * Drives the launcher in Robolectric through managing installed MIDlet suites. The helpers in
 * Suites install a suite, either from a local HTTP server or from a file on the SD card. Each test
 * then long-presses a cell of the launcher grid, picks an item of the operation dialog, and checks
 * the dialogs, the adapter rows and the files on disk. The server field is shared between a test
 * and clean, which runs before and after every test. Clean stops any server and removes installed
 * suites, so each test starts from a first start.
 */
package com.valvalio.auer.Monkey_zh.installer;

import static com.valvalio.auer.Monkey_zh.installer.Suites.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.auer.Monkey_zh.installer.securitypolicy.Level;
import com.valvalio.auer.Monkey_zh.installer.securitypolicy.MIDletSuiteSettings;
import com.valvalio.auer.Monkey_zh.jam.JAM;
import com.valvalio.auer.Monkey_zh.midp.MidpActivity1;
import com.valvalio.auer.Monkey_zh.utility.Config;
import com.valvalio.auer.Monkey_zh.view.View_MidletSuiteList;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Managing an installed suite from the launcher, and picking a MIDlet of a suite. */
@RunWith(RobolectricTestRunner.class)
public class SuiteManageTest {
	/**
	 * Only a9 assigns it; JUnit builds a new instance per test, so in other tests it stays null
	 * and clean skips it.
	 */
	private Server server;

	@Before
	@After
	public void clean() {
		if (server != null) {
			server.http.stop(0);
		}
		reset();
	}

	/** A long press on the suite at position of the launcher's grid, then the operation picked. */
	private static void operate(GridView grid, int position, int operation) {
		// Calls the listener directly with position as both position and id. clickOnItem then
		// picks by index in the operation list: a9 uses 0 for information, 1 for rename, 2 for
		// permissions and 3 for delete. Idling the main looper runs what that pick posted.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(operation);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Rows of the grid and settings adapters are Maps, so key names a column such as "title" or
	 * "settingstatus"; any other row type throws ClassCastException.
	 */
	private static Object cell(android.widget.Adapter adapter, int position, String key) {
		return ((Map<?, ?>) adapter.getItem(position)).get(key);
	}

	private static String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void a9InformationRenamePermissionsAndDeleteOfAnInstalledSuite() throws Exception {
		server = new Server();
		byte[] jar = jar("Sky", "1.0.0", "Sky");
		server.served.put("/sky.jar", jar);
		// MIDlet-Jar-Size is the real length of jar, so the installer's size check passes. The
		// server keeps the body of a POST to any path, so the delete notification sent to "gone"
		// lands in notices.
		server.served.put("/sky.jad", jad("Sky", "1.0.0", "sky.jar", jar.length, "MIDlet-Delete-Notify: " + server.base + "gone").getBytes());
		launch(new Intent(Intent.ACTION_MAIN));
		JAM jam = install(server.base + "sky.jad");
		operate(jam.findViewById(R.id.grid_view), 1, 0);
		AlertDialog info = dialog(jam.getString(R.string.title_show_midlet_suite_information));
		// Joining the four texts into one string lets a failure show all of name, vendor ("tester"
		// from the JAD), version and authorization at once.
		assertEquals("Sky tester 1.0.0 Untrusted", text(info, R.id.content_suite_info_midlet_name) + " "
				+ text(info, R.id.content_suite_info_midlet_vendor) + " " + text(info, R.id.content_suite_info_midlet_version)
				+ " " + text(info, R.id.content_suite_info_midlet_authorized));
		info.dismiss();

		for (String name : new String[] { "unnamed", "Cloud" }) { // the bundled suite's name is taken
			operate(jam.findViewById(R.id.grid_view), 1, 1);
			AlertDialog rename = dialog(jam.getString(R.string.title_rename_midlet_app));
			((EditText) rename.findViewById(R.id.rename_midlet_app_field)).setText(name);
			click(rename);
		}
		assertEquals(jam.getString(R.string.message_new_name_is_exist), message(dialog(jam.getString(R.string.title_user_operation_error))));
		GridView grid = jam.findViewById(R.id.grid_view);
		assertEquals("Cloud", cell(grid.getAdapter(), 1, "title"));

		operate(grid, 1, 2); // permissions: NetAccess of an untrusted suite, from oneshot to session
		ListView settings = jam.findViewById(R.id.ListView01);
		assertEquals("oneshot", cell(settings.getAdapter(), 0, "settingstatus"));
		// The row click opens a three-choice level dialog; index 0 is expected to move the row
		// from "oneshot" to "session".
		settings.performItemClick(null, 0, 0);
		AlertDialog levels = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, levels.getListView().getCount());
		shadowOf(levels).clickOnItem(0);
		assertEquals("session", cell(((ListView) jam.findViewById(R.id.ListView01)).getAdapter(), 0, "settingstatus"));
		MIDletSuiteSettings bin = new MIDletSuiteSettings();
		// Reads the suite's settings back from J0000002.bin, so the check covers what was saved,
		// not only what the list shows.
		bin.load(new FileInputStream(Config.MIDLET_Install_PATH + "J0000002.bin"));
		assertEquals(Level.PERMISSION_SESSION, bin.getPermissionLevel("javax.microedition.io.Connector.https").getDefaultLevel());
		jam.onBackPressed();
		// Looked up again after back rather than reusing grid, since the grid shown afterwards may
		// be a new view.
		grid = jam.findViewById(R.id.grid_view);

		// Position 0 is the bundled suite, whose deletion is refused with the pre-install message.
		operate(grid, 0, 3);
		assertEquals(jam.getString(R.string.message_delete_midlet_error_pre_install),
				message(dialog(jam.getString(R.string.title_delete_midlet_error))));
		operate(grid, 1, 3);
		click(dialog(jam.getString(R.string.title_delete_midlet_confirm)));
		assertFalse(new File(Config.MIDLET_Install_PATH + "J0000002.jar").exists());
		// The notification is posted off the main thread; until polls up to 400 times with 50 ms
		// sleeps before failing.
		until(() -> server.notices.contains(jam.getString(R.string.MESSAGE_912_INFO_DELETE_NOTIFICATION)));
		assertEquals(1, ((GridView) jam.findViewById(R.id.grid_view)).getAdapter().getCount());
		assertFalse(new String(Files.readAllBytes(Paths.get(Config.suitesList_utf))).contains("J0000002"));
		// A count of 1 means only the bundled suite remains, in the grid, the suites list and the
		// suite detail alike.
		assertEquals(1, MIDletSuiteDetail.connect(Config.SUITEDETAIL_FILE, Config.SUITEDETAIL_BAK,
				Config.SUITEDETAIL_TEMP).getMIDletSuiteCount());
	}

	@Test
	public void a10StartingASuiteOfTwoMidletsStartsThePickedOne() throws Exception {
		launch(new Intent(Intent.ACTION_MAIN));
		// One jar with two MIDlets, Sky and Sea, installed from a file URL rather than the server.
		JAM jam = install("file://" + write("duo.jar", jar("Duo", "1.0", "Sky", "Sea")));
		((GridView) jam.findViewById(R.id.grid_view)).performItemClick(null, 1, 1);
		View_MidletSuiteList list = Robolectric.buildActivity(View_MidletSuiteList.class,
				shadowOf(jam).getNextStartedActivity()).setup().get();
		assertEquals(2, list.getListAdapter().getCount());
		// Position 1 is the second MIDlet, Sea, so its name and the suite name Duo must appear at
		// startup indexes 7 and 8.
		list.getListView().performItemClick(null, 1, 1);
		Intent started = shadowOf(jam).getNextStartedActivity();
		String[] startup = started.getStringArrayExtra("startup");
		assertTrue(startup[6], startup[6].startsWith("-manifest:") && startup[6].endsWith("files/J0000002.mf"));
		assertEquals("-midletName:Sea Duo", startup[7] + " " + startup[8]);
		assertTrue(list.isFinishing());
		// Building MidpActivity1 from that intent must not throw.
		Robolectric.buildActivity(MidpActivity1.class, started).setup(); // the second suite's screen opens
	}
}

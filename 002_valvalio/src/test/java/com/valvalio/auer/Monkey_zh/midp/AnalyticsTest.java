/*
 * Starts the launcher from the app's launch intent, then builds the MIDlet screen from the
 * activity the launcher started and runs it through setup, pause, stop and destroy. The tracker's
 * shared HANDED list is read before and after, so that only the entries this lifecycle adds are
 * compared, in order.
 */
package com.valvalio.auer.Monkey_zh.midp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.analytics.tracking.android.EasyTracker;
import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.auer.Monkey_zh.jam.JAMLauncher;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The MIDlet screen's life is handed to analytics. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	@Test
	public void a23MidletScreenIsTrackedFromStartToDestroy() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		JAMLauncher jam = Robolectric.buildActivity(JAMLauncher.class, launch).setup().get();
		List<String> handed = EasyTracker.HANDED;
		// HANDED is static and can already hold entries from earlier screens, so the check covers
		// only the sub-list from this index on.
		int before = handed.size();
		Robolectric.buildActivity(MidpActivity1.class, shadowOf(jam).getNextStartedActivity()).setup().pause().stop()
				.destroy();
		assertEquals(Arrays.asList("start MidpActivity1", "view " + app.getString(R.string.app_name), "dispatch",
				"stop MidpActivity1"), handed.subList(before, handed.size()));
	}
}

/*
 * Runs the launcher-to-MIDlet-and-back path of LauncherJobsTest once and prints it as text. After
 * each screen comes up, print walks its view tree and writes every visible non-empty TextView. The
 * VM log is printed after the MIDlet opens, then emptied, so the second printout shows only what
 * the VM received while the MIDlet was left.
 */
package com.valvalio.auer.Monkey_zh.jam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvalio.auer.Monkey_zh.midp.MidpActivity1;
import com.valvalio.auer.Monkey_zh.recommend.RecommendView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Start command of part 002 (README): the launcher from its launcher intent, the pre-installed game's
 * MIDlet screen on the VM stand-in, then back and out again; prints each screen and what the VM received.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		MidpActivity1 midp = LauncherJobsTest.openMidlet(LauncherJobsTest.launch());
		print(midp, midp.getWindow().getDecorView());
		System.out.println("VM received:\n" + LauncherJobsTest.vmLog());
		// Empties the log so the final printout holds only messages sent while leaving.
		Files.write(Paths.get(System.getenv("NEMO_VM_LOG")), new byte[0]);
		LauncherJobsTest.leave(midp); // back, then yes on the confirmation
		// The latest dialog is the leave confirmation; its texts are printed after it was
		// answered.
		print(midp, ShadowDialog.getLatestDialog().getWindow().getDecorView());
		System.out.println(midp.getClass().getSimpleName() + " finished with result " + shadowOf(midp).getResultCode());
		RecommendView next = Robolectric.buildActivity(RecommendView.class, shadowOf(midp).getNextStartedActivity()).setup().get();
		print(next, next.getWindow().getDecorView());
		System.out.println("VM received:\n" + LauncherJobsTest.vmLog());
	}

	private static void print(Activity activity, View root) {
		System.out.println("== " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
		texts(root);
	}

	/**
	 * Returns at the first view that isn't VISIBLE, so hidden subtrees are skipped whole. TextView
	 * subclasses such as buttons print too, and the loop condition only descends into ViewGroups.
	 */
	private static void texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i));
		}
	}
}

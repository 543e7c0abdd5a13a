package com.valvalio.auer.Monkey_zh.midp;

import android.app.Application;
import android.content.Intent;

import com.valvalio.auer.Monkey_zh.framework.AbstractFramework;
import com.valvalio.auer.Monkey_zh.jam.JAM;
import com.valvalio.auer.Monkey_zh.jam.JAMLauncher;
import com.valvalio.auer.Monkey_zh.jam.LauncherJobsTest;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** For the tests: the MIDlet screen as the launcher starts it, and the VM's part played through its callbacks. */
final class MidletScreen {
	static JAM jam;

	/** Taps the app's icon and opens the MIDlet screen that the launcher starts, with a 240x320 surface. */
	static MidpActivity1 open() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		jam = Robolectric.buildActivity(JAMLauncher.class, launch).setup().get();
		MidpActivity1 midp = LauncherJobsTest.openMidlet(jam);
		Files.write(Paths.get(System.getenv("NEMO_VM_LOG")), new byte[0]);
		return midp;
	}

	/** The VM calls the framework's Java callback name; returns its answer. */
	static Object vm(BaseMIDPActivity midp, String name, Object... args) throws Exception {
		Field core = BaseMIDPActivity.class.getDeclaredField("mCoreService");
		core.setAccessible(true);
		for (Method m : AbstractFramework.class.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(core.get(midp), args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** The calls the VM stand-in received since the screen opened (or since the last read). */
	static String calls() throws Exception {
		String calls = new String(Files.readAllBytes(Paths.get(System.getenv("NEMO_VM_LOG"))));
		Files.write(Paths.get(System.getenv("NEMO_VM_LOG")), new byte[0]);
		return calls;
	}
}

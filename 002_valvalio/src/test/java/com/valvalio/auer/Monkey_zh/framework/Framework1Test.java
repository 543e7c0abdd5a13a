package com.valvalio.auer.Monkey_zh.framework;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.auer.Monkey_zh.jam.JAMLauncher;
import com.valvalio.auer.Monkey_zh.midp.MidpActivity1;
import com.valvalio.auer.Monkey_zh.view.FrameworkView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class Framework1Test {
    @Test
    public void loadsTheVmAndStartsIt() throws Exception {
        Path log = Paths.get(System.getenv("NEMO_VM_LOG"));
        Files.write(log, new byte[0]);
        JAMLauncher launcher = Robolectric.setupActivity(JAMLauncher.class);
        Intent intent = new Intent(launcher, MidpActivity1.class)
                .putExtra("startup", new String[] {"-suite", "J0000001", "Monkey"});
        MidpActivity1 midp = Robolectric.buildActivity(MidpActivity1.class, intent).setup().get();

        SurfaceHolder surface = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Rect getSurfaceFrame() {
                return new Rect(0, 0, 240, 320);
            }
        };
        ViewGroup main = midp.findViewById(R.id.main_layout);
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i) instanceof FrameworkView) {
                for (SurfaceHolder.Callback callback
                        : shadowOf((SurfaceView) main.getChildAt(i)).getFakeSurfaceHolder().getCallbacks()) {
                    callback.surfaceCreated(surface);
                }
            }
        }
        String calls = new String(Files.readAllBytes(log));
        assertTrue(calls, calls.contains("startFramework 240 320 ") && calls.contains("[-suite,J0000001,"));
    }
}

package com.valvalio.auer.Monkey_zh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void layoutInflatesAndStringFormats() {
        Context context = RuntimeEnvironment.getApplication();
        View layout = LayoutInflater.from(context).inflate(R.layout.midlet_layout, null);
        assertTrue(layout.findViewById(R.id.left_softkey) instanceof Button);
        assertEquals("Call 10086?", String.format(context.getString(R.string.open_phone_dialer), "10086"));
    }
}

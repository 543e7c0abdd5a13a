package com.valvalio.auer.Monkey_zh.midp;

import static org.junit.Assert.assertEquals;

import android.widget.RelativeLayout;

import com.google.ads.AdView;
import com.valvalio.auer.Monkey_zh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The MIDlet screen that the launcher starts shows its banner. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	@Test
	public void a20MidletScreenShowsTheMenuBannerBelowWhenTheMidletHasNoAdId() throws Exception {
		MidpActivity1 midp = MidletScreen.open();
		assertEquals(0, ((RelativeLayout) midp.findViewById(R.id.ad_layout_up)).getChildCount());
		RelativeLayout down = midp.findViewById(R.id.ad_layout_down);
		assertEquals(1, down.getChildCount());
		assertEquals(midp.findViewById(R.id.main_layout).getHeight(), down.getBottom()); // the soft-key bar is gone
		AdView banner = (AdView) down.getChildAt(0);
		// midlet1_AdMob_ID is empty: the launcher's unit is shown
		assertEquals("Ad " + midp.getString(R.string.JAM_menu_AdMob_ID), banner.getText().toString());
	}
}

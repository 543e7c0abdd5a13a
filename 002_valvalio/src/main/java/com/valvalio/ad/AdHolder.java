package com.valvalio.ad;

import android.widget.RelativeLayout;

/**
 * A screen that offers containers for banners: location 0 is the top one, 1 the bottom one.
 */
public interface AdHolder {
	RelativeLayout getAdLayout(int location);
}

// Stand-in for the legacy AdMob SDK (com.google.ads, not served): a plain banner of the ad size
// that shows its unit id. No ad network is reached.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Activity activity, AdSize size, String adUnitId) {
        super(activity);
        setText("Ad " + adUnitId);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(255, 224, 130));
        setTextColor(Color.BLACK);
        float density = activity.getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (size.getWidth() * density));
        setMinimumHeight((int) (size.getHeight() * density));
    }

    public void loadAd(AdRequest request) {
    }
}

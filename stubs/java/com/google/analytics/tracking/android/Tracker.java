// Stand-in for Google Analytics v2 (not served): keeps the views it is told about; sends nothing.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
    final List<String> pending = new ArrayList<String>();

    public void trackView(String appScreen) {
        pending.add(appScreen);
        EasyTracker.HANDED.add("view " + appScreen);
    }
}

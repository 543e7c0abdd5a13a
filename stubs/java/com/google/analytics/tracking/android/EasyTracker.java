// Stand-in for Google Analytics v2 (not served): hands out one Tracker; dispatch drops what was
// tracked, as no analytics server is reached. HANDED keeps, in
// order, what the app handed over ("start Name", "view Title", "dispatch", "stop Name").
package com.google.analytics.tracking.android;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class EasyTracker {
    private static final EasyTracker INSTANCE = new EasyTracker();
    private static final Tracker TRACKER = new Tracker();
    public static final List<String> HANDED = new ArrayList<String>();

    public static EasyTracker getInstance() {
        return INSTANCE;
    }

    public static Tracker getTracker() {
        return TRACKER;
    }

    public void activityStart(Activity activity) {
        HANDED.add("start " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        HANDED.add("stop " + activity.getClass().getSimpleName());
    }

    public void dispatch() {
        TRACKER.pending.clear();
        HANDED.add("dispatch");
    }
}

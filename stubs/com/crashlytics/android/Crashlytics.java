// Stand-in for the legacy Crashlytics SDK (served by no registry): keeps what the app logs, in memory and in logcat.
package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Crashlytics {
    private static final List<String> logged = new ArrayList<>();

    public static synchronized void log(String message) {
        if (logged.size() == 500) logged.remove(0);
        logged.add(message);
        Log.i("Crashlytics", message);
    }

    /** What was logged, oldest first (the last 500 messages). */
    public static synchronized List<String> getLogged() {
        return new ArrayList<>(logged);
    }
}

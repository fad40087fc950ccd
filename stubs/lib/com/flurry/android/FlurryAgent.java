package com.flurry.android;

import android.util.Log;

/**
 * Stand-in for the Flurry analytics service, which is not served here: each event is written to
 * the log instead of being sent.
 */
public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    public static void logEvent(String eventName) {
        Log.i(TAG, eventName);
    }
}

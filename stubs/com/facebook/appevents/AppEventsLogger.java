package com.facebook.appevents;

import android.content.Context;

/**
 * Stand-in for the Facebook core SDK: app-activation analytics, which records nothing here.
 */
public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
    }
}

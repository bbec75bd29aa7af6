package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook core SDK: initialisation for analytics, which does nothing here.
 */
public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}

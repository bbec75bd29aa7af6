package com.startapp.android.publish.adsCommon;

import android.content.Context;

/**
 * Stand-in for the StartApp SDK: initialisation only remembers the app id, which decides whether
 * the stand-in's later loads succeed (an id) or fail (none).
 */
public final class StartAppSDK {

    private static String appId;

    private StartAppSDK() {
    }

    /** The boolean is ignored by the stand-in. */
    public static void init(Context context, String appId, boolean returnAdsEnabled) {
        StartAppSDK.appId = appId;
    }

    /** The stand-in's own check (for its banner and ad): whether the last init had an app id. */
    public static boolean hasAppId() {
        return appId != null && appId.length() > 0;
    }
}

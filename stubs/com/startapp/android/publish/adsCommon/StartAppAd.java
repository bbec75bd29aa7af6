package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

/**
 * Stand-in for the StartApp SDK interstitial. A load succeeds when StartAppSDK.init was given an
 * app id and fails otherwise; showing shows nothing and reports displayed, then hidden. Nothing is
 * fetched.
 */
public class StartAppAd extends Ad {

    private boolean ready;

    public StartAppAd(Context context) {
    }

    /** The stand-in has no splash ad, so there is nothing to turn off. */
    public static void disableSplash() {
    }

    public void loadAd(final AdEventListener listener) {
        ready = false;
        final boolean success = StartAppSDK.hasAppId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = success;
                if (listener == null) {
                    return;
                }
                if (success) {
                    listener.onReceiveAd(StartAppAd.this);
                } else {
                    listener.onFailedToReceiveAd(StartAppAd.this);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Reports displayed at once and hidden (posted); the ad is used up. With no ad ready, reports
     * not displayed and returns false.
     */
    public boolean showAd(final AdDisplayListener listener) {
        if (!ready) {
            if (listener != null) {
                listener.adNotDisplayed(this);
            }
            return false;
        }
        ready = false;
        if (listener != null) {
            listener.adDisplayed(this);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.adHidden(StartAppAd.this);
                }
            });
        }
        return true;
    }
}

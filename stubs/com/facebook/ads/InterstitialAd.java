package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Audience Network SDK interstitial. A load reports success when a placement id
 * was given, an error otherwise; showing shows nothing and reports displayed, then dismissed.
 * Nothing is fetched.
 */
public class InterstitialAd implements Ad {

    private final String placementId;
    private InterstitialAdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        loaded = false;
        final boolean success = placementId != null && placementId.length() > 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = success;
                InterstitialAdListener current = adListener;
                if (current == null) {
                    return;
                }
                if (success) {
                    current.onAdLoaded(InterstitialAd.this);
                } else {
                    current.onError(InterstitialAd.this, new AdError("No placement id"));
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Reports displayed at once and dismissed (posted); the ad is used up. Returns false, with no
     * callback, when no ad is loaded.
     */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        if (adListener != null) {
            adListener.onInterstitialDisplayed(this);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                InterstitialAdListener current = adListener;
                if (current != null) {
                    current.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }
}

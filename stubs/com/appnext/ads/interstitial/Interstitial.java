package com.appnext.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;

/**
 * Stand-in for the Appnext SDK interstitial. A load reports loaded when a placement id was given,
 * an error otherwise; showing shows nothing and reports the ad closed. Nothing is fetched.
 */
public class Interstitial {

    private final String placementId;
    private OnAdError onAdError;
    private OnAdClosed onAdClosed;
    private OnAdLoaded onAdLoaded;
    private boolean loaded;

    public Interstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setOnAdErrorCallback(OnAdError callback) {
        this.onAdError = callback;
    }

    public void setOnAdClosedCallback(OnAdClosed callback) {
        this.onAdClosed = callback;
    }

    /** Not kept: nothing is shown, so nothing is ever clicked. */
    public void setOnAdClickedCallback(OnAdClicked callback) {
    }

    public void setOnAdLoadedCallback(OnAdLoaded callback) {
        this.onAdLoaded = callback;
    }

    public void loadAd() {
        loaded = false;
        final boolean success = placementId != null && placementId.length() > 0;
        // Posted, because the app sets its callbacks after calling loadAd.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = success;
                if (success) {
                    if (onAdLoaded != null) {
                        onAdLoaded.adLoaded(placementId);
                    }
                } else if (onAdError != null) {
                    onAdError.adError("No placement id");
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Shows the loaded ad: it is used up, and closed is reported (posted). */
    public void showAd() {
        if (!loaded) {
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onAdClosed != null) {
                    onAdClosed.onAdClosed();
                }
            }
        });
    }
}

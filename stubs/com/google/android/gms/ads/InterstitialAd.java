package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Mobile Ads SDK interstitial. A load reports success when an ad unit id
 * is set, failure otherwise; showing shows nothing and reports the ad closed. Nothing is fetched.
 */
public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = false;
        final boolean success = adUnitId != null && adUnitId.length() > 0;
        // Posted, because the app sets its listener after calling loadAd.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = success;
                AdListener current = adListener;
                if (current == null) {
                    return;
                }
                if (success) {
                    current.onAdLoaded();
                } else {
                    current.onAdFailedToLoad(AdRequest.ERROR_NO_AD_UNIT_ID);
                }
            }
        });
    }

    /** Whether an ad is loaded and not yet shown. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad: it is used up, and closed is reported (posted). */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener current = adListener;
                if (current != null) {
                    current.onAdClosed();
                }
            }
        });
    }
}

package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK: ad event callbacks, all no-ops by default.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }

    public void onAdLoaded() {
    }
}

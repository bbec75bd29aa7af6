package com.facebook.ads;

/**
 * Stand-in for the Audience Network SDK: interstitial callbacks, adding display and dismissal to
 * the ad callbacks.
 */
public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}

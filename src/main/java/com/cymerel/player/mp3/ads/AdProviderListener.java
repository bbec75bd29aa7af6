/*
 * Events reported by each provider; interstitial events carry the Interstitial item given to load
 * or show, so one listener can tell placements apart.
 */
package com.cymerel.player.mp3.ads;

import com.cymerel.player.mp3.model.Interstitial;

public interface AdProviderListener {
    void onInterstitialDisplayed(Interstitial placement);

    void onInterstitialLoaded(Interstitial placement);

    void onInterstitialFailed(Interstitial placement);

    void onInterstitialClosed(Interstitial placement);

    void onBannerFailed();

    void onInterstitialUnavailable(Interstitial placement);

    void onInterstitialClicked(Interstitial placement);
}

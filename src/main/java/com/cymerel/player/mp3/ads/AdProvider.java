/*
 * Common contract for each ad network: create banners, load an interstitial, then show it, with
 * results sent to listener.
 */
package com.cymerel.player.mp3.ads;

import android.app.Activity;
import android.view.View;

import com.cymerel.player.mp3.model.Interstitial;

public abstract class AdProvider {
    /**
     * Must be set before any request, because every provider callback calls it directly.
     */
    public AdProviderListener listener = null;

    public abstract View createBannerView(Activity activity, String placementId);

    public abstract void loadInterstitial(Activity activity, Interstitial placement);

    public abstract void showInterstitial(Interstitial placement);
}

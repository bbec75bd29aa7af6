/*
 * Adapts Google Mobile Ads to the AdProvider contract. It builds smart-size banner views, and it
 * loads and shows one interstitial at a time, turning each SDK callback into the matching
 * AdProviderListener call with the app's Interstitial item. loadInterstitial must run before
 * showInterstitial. Each load replaces the held ad, so a show always targets the most recent
 * request.
 */
package com.cymerel.player.mp3.ads;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cymerel.player.mp3.model.Interstitial;

public class AdMobProvider extends AdProvider {

    /**
     * Most recently requested interstitial; null until the first loadInterstitial call, and
     * showInterstitial treats that null as unavailable.
     */
    private InterstitialAd interstitial;

    @Override
    public View createBannerView(Activity activity, String placementId){
        AdView adView = new AdView(activity);
        // SMART_BANNER spans the screen width with a height picked from the screen size, so
        // layouts should not assume a fixed banner height.
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(placementId);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Load failures are the only banner event forwarded to the listener.
                listener.onBannerFailed();
            }
        });

        return adView;
    }

    @Override
    public void loadInterstitial(final Activity activity, final Interstitial item){
        interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId(item.getPlacementId());

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Every callback reports the item captured when loading started, not the one later
                // passed to showInterstitial.
                listener.onInterstitialFailed(item);
            }

            @Override
            public void onAdClosed() {
                listener.onInterstitialClosed(item);
            }

            @Override
            public void onAdClicked() {
                listener.onInterstitialClicked(item);
            }

            @Override
            public void onAdLoaded() {
                listener.onInterstitialLoaded(item);
            }
        });
    }

    @Override
    public void showInterstitial(final Interstitial item){
        // isLoaded is false while the request is still pending or after it failed, so an early
        // show reports unavailable instead of displaying.
        if (interstitial != null && interstitial.isLoaded()){
            interstitial.show();
            // Displayed is reported right after show() is called, not from an SDK callback.
            listener.onInterstitialDisplayed(item);
        }
        else{
            listener.onInterstitialUnavailable(item);
        }
    }
}

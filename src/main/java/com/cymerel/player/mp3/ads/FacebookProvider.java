/*
 * Adapts the Facebook Audience Network SDK to AdProvider, with 50dp-high banners and one
 * interstitial at a time. Unlike the AdMob and Appnext adapters, the displayed event comes from
 * the SDK's own callback rather than being sent when show is called. So showInterstitial reports
 * only the unavailable case itself.
 */
package com.cymerel.player.mp3.ads;

import android.app.Activity;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.cymerel.player.mp3.model.Interstitial;

public class FacebookProvider extends AdProvider {

    /**
     * Last interstitial built by loadInterstitial; null before the first load.
     */
    private InterstitialAd interstitialAd;

    @Override
    public View createBannerView(Activity activity, String placementId){
        AdView adView = new AdView(activity, placementId, AdSize.BANNER_HEIGHT_50);

        adView.loadAd();

        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Only banner errors are forwarded; load, click and impression events are ignored.
                listener.onBannerFailed();
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        return adView;
    }
    @Override
    public void loadInterstitial(Activity activity, final Interstitial item){
        interstitialAd = new InterstitialAd(activity, item.getPlacementId());

        // The listener is attached before loadAd below, so the load result always has a receiver.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Reports the item captured at load time, not the one passed to showInterstitial.
                listener.onInterstitialDisplayed(item);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                listener.onInterstitialClosed(item);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                listener.onInterstitialFailed(item);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                listener.onInterstitialLoaded(item);
            }

            @Override
            public void onAdClicked(Ad ad) {
                listener.onInterstitialClicked(item);
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        interstitialAd.loadAd();
    }
    @Override
    public void showInterstitial(Interstitial item){
        // A load that is pending, has failed or was never requested all end in
        // onInterstitialUnavailable.
        if (interstitialAd != null && interstitialAd.isAdLoaded()){
            interstitialAd.show();
        }
        else{
            listener.onInterstitialUnavailable(item);
        }
    }
}

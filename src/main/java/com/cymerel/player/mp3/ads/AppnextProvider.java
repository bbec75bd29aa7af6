/*
 * Adapts the Appnext SDK to AdProvider. Banners are created and start loading at once, while a
 * single interstitial is loaded and then shown on demand. SDK callbacks are mapped to
 * AdProviderListener calls that carry the app's Interstitial item. The SDK's Interstitial class
 * has the same simple name as the app's model, so the model type is written fully qualified.
 */
package com.cymerel.player.mp3.ads;

import android.app.Activity;
import android.view.View;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerSize;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextError;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;

public class AppnextProvider extends AdProvider {

    /**
     * SDK interstitial from the latest loadInterstitial call; replaced on each load, null before
     * the first.
     */
    private Interstitial interstitial;

    @Override
    public View createBannerView(Activity activity, String placementId){
        BannerView bannerView = new BannerView(activity);

        bannerView.setPlacementId(placementId);
        bannerView.setBannerSize(BannerSize.BANNER);
        bannerView.loadAd(new BannerAdRequest());

        // Only errors reach the app listener; the other overrides just defer to the base listener
        // behaviour.
        bannerView.setBannerListener(new BannerListener(){
            @Override
            public void onError(AppnextError error) {
                super.onError(error);
                listener.onBannerFailed();
            }

            @Override
            public void onAdLoaded(String bannerID) {
                super.onAdLoaded(bannerID);
            }

            @Override
            public void adImpression() {
                super.adImpression();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }
        });

        return bannerView;
    }

    @Override
    public void loadInterstitial(Activity activity, final com.cymerel.player.mp3.model.Interstitial item){
        // The model's placement id becomes the Appnext placement, and any previous interstitial
        // object is dropped.
        interstitial = new Interstitial(activity, item.getPlacementId());
        interstitial.loadAd();

        interstitial.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String s) {
                listener.onInterstitialFailed(item);
            }
        });

        interstitial.setOnAdClosedCallback(new OnAdClosed() {
            @Override
            public void onAdClosed() {
                listener.onInterstitialClosed(item);
            }
        });

        interstitial.setOnAdClickedCallback(new OnAdClicked() {
            @Override
            public void adClicked() {
                listener.onInterstitialClicked(item);
            }
        });

        interstitial.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded(String bannerID) {
                // The bannerID argument is ignored; the listener gets the item captured when
                // loading started.
                listener.onInterstitialLoaded(item);
            }
        });
    }

    @Override
    public void showInterstitial(final com.cymerel.player.mp3.model.Interstitial item){
        // isAdLoaded rules out both a pending load and a failed one, and either case reports
        // unavailable instead.
        if (interstitial != null && interstitial.isAdLoaded()){
            interstitial.showAd();
            // Displayed is sent immediately after showAd, not from an SDK callback.
            listener.onInterstitialDisplayed(item);
        }
        else{
            listener.onInterstitialUnavailable(item);
        }
    }


}

/*
 * Adapts the StartApp SDK to AdProvider. Each entry point first initialises the SDK with the id it
 * receives and disables the splash ad, then creates the banner or interstitial. Loading registers
 * only the load callbacks. Display, click, close and not-displayed events are wired up when
 * showInterstitial runs.
 */
package com.cymerel.player.mp3.ads;

import android.app.Activity;
import android.view.View;

import com.cymerel.player.mp3.model.Interstitial;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppProvider extends AdProvider {
    /**
     * Ad from the latest loadInterstitial call; null until then.
     */
    private StartAppAd startAppAd;

    @Override
    public View createBannerView(Activity activity, String appId) {
        // The id received as a placement is passed as the SDK app id, and init runs again on every
        // banner creation.
        StartAppSDK.init(activity, appId, true);
        StartAppAd.disableSplash();

        // No placement id is set on the banner itself; it depends on the SDK initialised just
        // above.
        Banner banner = new Banner(activity);

        banner.setBannerListener(new BannerListener() {
            @Override
            public void onReceiveAd(View view) {

            }

            @Override
            public void onFailedToReceiveAd(View view) {
                listener.onBannerFailed();
            }

            @Override
            public void onClick(View view) {

            }
        });

        return banner;
    }

    @Override
    public void loadInterstitial(Activity activity, final Interstitial item) {
        // The Interstitial's placement id is used as the StartApp app id here as well.
        StartAppSDK.init(activity, item.getPlacementId(), false);
        StartAppAd.disableSplash();

        startAppAd = new StartAppAd(activity);

        startAppAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                listener.onInterstitialLoaded(item);
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                listener.onInterstitialFailed(item);
            }
        });
    }

    @Override
    public void showInterstitial(Interstitial item) {
        // isReady rules out both a pending and a failed load, and either case reports unavailable.
        if (startAppAd != null && startAppAd.isReady()) {
            startAppAd.showAd(new AdDisplayListener() {
                @Override
                public void adHidden(Ad ad) {
                    listener.onInterstitialClosed(item);
                }

                @Override
                public void adDisplayed(Ad ad) {
                    listener.onInterstitialDisplayed(item);
                }

                @Override
                public void adClicked(Ad ad) {
                    listener.onInterstitialClicked(item);
                }

                @Override
                public void adNotDisplayed(Ad ad) {
                    // An ad that was ready but still fails to appear is reported as failed, not
                    // unavailable.
                    listener.onInterstitialFailed(item);
                }
            });
        } else {
            listener.onInterstitialUnavailable(item);
        }
    }
}

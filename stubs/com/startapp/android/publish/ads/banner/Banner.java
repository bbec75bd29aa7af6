package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.startapp.android.publish.adsCommon.StartAppSDK;

/**
 * Stand-in for the StartApp SDK banner: a plain placeholder 50 dp high, grey once loaded and empty
 * otherwise. It loads itself when created: success when StartAppSDK.init was given an app id,
 * failure otherwise; nothing is fetched.
 */
public class Banner extends View {

    private static final int HEIGHT_DP = 50;

    private BannerListener bannerListener;

    public Banner(Context context) {
        super(context);
        final boolean success = StartAppSDK.hasAppId();
        // Posted, because the app sets its listener after creating the banner.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BannerListener current = bannerListener;
                if (success) {
                    setBackgroundColor(Color.LTGRAY);
                    if (current != null) {
                        current.onReceiveAd(Banner.this);
                    }
                } else if (current != null) {
                    current.onFailedToReceiveAd(Banner.this);
                }
            }
        });
    }

    public void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(HEIGHT_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }
}

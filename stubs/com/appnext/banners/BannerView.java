package com.appnext.banners;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.appnext.core.AppnextError;

/**
 * Stand-in for the Appnext SDK banner: a plain placeholder as high as its banner size, grey once
 * loaded and empty otherwise. A load reports loaded when a placement id is set, an error
 * otherwise; nothing is fetched.
 */
public class BannerView extends View {

    private String placementId;
    private BannerSize bannerSize = BannerSize.BANNER;
    private BannerListener bannerListener;

    public BannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerSize(BannerSize bannerSize) {
        this.bannerSize = bannerSize;
        requestLayout();
    }

    public void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    public void loadAd(BannerAdRequest request) {
        final String id = placementId;
        final boolean success = id != null && id.length() > 0;
        // Posted, because the app sets its listener after calling loadAd.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BannerListener current = bannerListener;
                if (success) {
                    setBackgroundColor(Color.LTGRAY);
                    if (current != null) {
                        current.onAdLoaded(id);
                    }
                } else if (current != null) {
                    current.onError(new AppnextError("No placement id"));
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(bannerSize.heightDp * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }
}

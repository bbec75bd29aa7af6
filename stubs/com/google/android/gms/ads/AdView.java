package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the Google Mobile Ads SDK banner: a plain placeholder as high as its ad size, grey
 * once loaded and empty otherwise. A load reports success when an ad unit id is set, failure
 * otherwise; nothing is fetched.
 */
public class AdView extends View {

    private AdSize adSize = AdSize.SMART_BANNER;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final boolean success = adUnitId != null && adUnitId.length() > 0;
        // Posted, so a listener set after this call still gets the result.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener current = adListener;
                if (success) {
                    setBackgroundColor(Color.LTGRAY);
                    if (current != null) {
                        current.onAdLoaded();
                    }
                } else if (current != null) {
                    current.onAdFailedToLoad(AdRequest.ERROR_NO_AD_UNIT_ID);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(adSize.heightDp * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }
}

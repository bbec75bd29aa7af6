package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the Audience Network SDK banner: a plain placeholder as high as its ad size, grey
 * once loaded and empty otherwise. A load reports success when a placement id was given, an error
 * otherwise; nothing is fetched.
 */
public class AdView extends View implements Ad {

    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        final boolean success = placementId != null && placementId.length() > 0;
        // Posted, because the app sets its listener after calling loadAd.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener current = adListener;
                if (success) {
                    setBackgroundColor(Color.LTGRAY);
                    if (current != null) {
                        current.onAdLoaded(AdView.this);
                    }
                } else if (current != null) {
                    current.onError(AdView.this, new AdError("No placement id"));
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

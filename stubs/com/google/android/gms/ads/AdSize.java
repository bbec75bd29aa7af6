package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK: a banner size. Only the smart banner ({@link
 * #SMART_BANNER}) is used by the app: as wide as its parent and, as on a phone, 50 dp high.
 */
public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}

package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK: a banner size in dp. Only the standard 320x50 banner
 * ({@link #g}) is used by the app.
 */
public final class AdSize {

    /** The standard 320x50 dp banner. */
    public static final AdSize g = new AdSize(320, 50);

    final int widthDp;
    final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}

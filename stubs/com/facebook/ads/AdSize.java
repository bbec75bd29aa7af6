package com.facebook.ads;

/**
 * Stand-in for the Audience Network SDK: a banner height in dp. Only the 50 dp banner is used.
 */
public final class AdSize {

    /** Full-width banner, 50 dp high. */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}

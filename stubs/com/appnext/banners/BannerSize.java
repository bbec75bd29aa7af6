package com.appnext.banners;

/**
 * Stand-in for the Appnext SDK: banner sizes in dp. Only the 320x50 banner is used.
 */
public enum BannerSize {
    BANNER(50);

    final int heightDp;

    BannerSize(int heightDp) {
        this.heightDp = heightDp;
    }
}

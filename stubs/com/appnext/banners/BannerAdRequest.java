package com.appnext.banners;

/**
 * Stand-in for the Appnext SDK: a banner request. It carries nothing, since nothing is fetched.
 */
public class BannerAdRequest {

    public BannerAdRequest() {
    }
}

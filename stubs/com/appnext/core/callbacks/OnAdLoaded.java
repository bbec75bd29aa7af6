package com.appnext.core.callbacks;

/**
 * Stand-in for the Appnext SDK: callback called when an ad has loaded.
 */
public interface OnAdLoaded {

    void adLoaded(String bannerId);
}

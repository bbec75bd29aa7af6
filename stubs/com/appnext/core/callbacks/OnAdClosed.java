package com.appnext.core.callbacks;

/**
 * Stand-in for the Appnext SDK: callback called when a shown ad is closed.
 */
public interface OnAdClosed {

    void onAdClosed();
}

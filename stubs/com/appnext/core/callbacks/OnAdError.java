package com.appnext.core.callbacks;

/**
 * Stand-in for the Appnext SDK: callback called when an ad fails to load.
 */
public interface OnAdError {

    void adError(String error);
}

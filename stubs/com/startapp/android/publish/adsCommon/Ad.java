package com.startapp.android.publish.adsCommon;

/**
 * Stand-in for the StartApp SDK: the ad object passed back to listeners.
 */
public abstract class Ad {
}

package com.facebook.ads;

/**
 * Stand-in for the Audience Network SDK: the ad object passed back to listeners.
 */
public interface Ad {
}

package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK: an ad request. It carries nothing, since the stand-in
 * fetches nothing; test device ids are accepted and ignored.
 */
public final class AdRequest {

    /** Error code reported when a load has no ad unit id. */
    static final int ERROR_NO_AD_UNIT_ID = 1;

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

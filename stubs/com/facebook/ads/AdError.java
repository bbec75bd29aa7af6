package com.facebook.ads;

/**
 * Stand-in for the Audience Network SDK: why a load failed, as a message.
 */
public class AdError {

    private final String message;

    AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}

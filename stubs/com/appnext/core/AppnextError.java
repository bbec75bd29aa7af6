package com.appnext.core;

/**
 * Stand-in for the Appnext SDK: why a banner load failed, as a message.
 */
public class AppnextError {

    private final String message;

    public AppnextError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}

package com.cymerel.player.mp3.callbacks;

/**
 * Callback with start, success and error hooks, each given an untyped payload that the receiver
 * must cast.
 */
public interface EventCallback {
    void onStart(Object data);

    void onSuccess(Object data);

    void onError(Object data);
}

package com.cymerel.player.mp3.callbacks;

/**
 * Adds an onStart notification to the success and error pair.
 */
public interface EventCallback {
    void onStart2(Object data);

    void onSuccess(Object data);

    void onError2(Object data);
}

package com.cymerel.player.mp3.callbacks;

/**
 * Two-outcome callback, success or error, each with an untyped payload that the receiver must
 * cast.
 */
public interface ObjectCallback {

    public void onSuccess(Object data);

    public void onError(Object data);
}

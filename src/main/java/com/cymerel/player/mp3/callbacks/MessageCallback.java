package com.cymerel.player.mp3.callbacks;

/**
 * Callback receiving string messages plus a completion signal that carries no payload.
 */
public interface MessageCallback {
    void onMessage(String message);

    void onComplete();
}

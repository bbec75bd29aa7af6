/*
 * Declares a single no-argument callback, onBlogEntityDownloaded, for implementers to supply.
 */
package com.cymerel.player.mp3.model;

public interface BlogDownloadCallback {
    public void onBlogEntityDownloaded();
}

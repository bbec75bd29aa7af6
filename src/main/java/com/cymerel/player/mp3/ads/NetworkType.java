/*
 * Names the supported ad networks, each paired with a label string identical to its constant name.
 */
package com.cymerel.player.mp3.ads;

public enum NetworkType {
    ADMOB("ADMOB"),
    FACEBOOK("FACEBOOK"),
    STARTAPP("STARTAPP"),
    APPNEXT("APPNEXT"),
    DUMMY("DUMMY");

    private final String label;

    private NetworkType(String label){
        this.label = label;
    }
}

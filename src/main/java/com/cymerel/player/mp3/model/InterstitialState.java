/*
 * Lists the states an Interstitial can hold. Each constant carries a label string spelled the same
 * as its name.
 */
package com.cymerel.player.mp3.model;

public enum InterstitialState {
	INIT("INIT"),

	LOADED("LOADED"),

	FAILED("FAILED"),

	OPENED("OPENED"),

	CLOSED("CLOSED"),

	SHOWED("SHOWED");

	private final String insterstitialState;

	private InterstitialState(String insterstitialState) {
		this.insterstitialState = insterstitialState;
	}

	public String getInsterstitialState() {
		return insterstitialState;
	}
}

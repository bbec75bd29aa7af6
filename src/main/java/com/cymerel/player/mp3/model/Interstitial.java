/*
 * Holds one interstitial slot: a numeric id, a placement id, a network type string and an
 * InterstitialState. The no-argument constructor starts the slot in INIT, while the full
 * constructor takes whatever state it is given. Equality compares ids alone, and toString prints
 * every field on its own line.
 */
package com.cymerel.player.mp3.model;

/**
 * Interstitial Model.
 */
public class Interstitial {
	private int id;
	private String placementId;
	private String networkType;
	private InterstitialState state;

	/**
	 * Setting INIT here keeps state non-null for objects built this way, which toString depends on
	 * since it calls state.toString().
	 */
	public Interstitial() {
		state = InterstitialState.INIT;
	}

	public Interstitial(int id, String placementId, String networkType,
			InterstitialState state) {
		super();
		this.id = id;
		this.placementId = placementId;
		this.networkType = networkType;
		this.state = state;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPlacementId() {
		return placementId;
	}

	public void setPlacementId(String placementId) {
		this.placementId = placementId;
	}

	public String getNetworkType() {
		return networkType;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public InterstitialState getState() {
		return state;
	}

	public void setState(InterstitialState state) {
		this.state = state;
	}

	/**
	 * Only id is compared, so two slots with the same id but different placements or states count
	 * as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		Interstitial other = (Interstitial) obj;

		return id == other.getId();
	}

	@Override
	public String toString() {
		return "-------------------\n id: " + id + "\n placementId: "
				+ placementId + "\n networkType: " + networkType + "\n state: "
				+ state.toString() + "\n";
	}

}

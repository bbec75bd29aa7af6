/*
 * Holds the app's remote configuration: the music source code, two banner network and placement
 * pairs, cross-promotion data, the interstitial list and order, the stream client ids and the app
 * mode. The service builds one from a JSON preference with Gson and reads its values through these
 * accessors. Most getters return the stored value as is, but two normalise raw strings.
 * getMusicService maps a one-letter code to the MusicService enum, and getAppMode reduces the mode
 * to "P" or "D".
 */
package com.cymerel.player.mp3.model;

import java.util.List;

public class Blog {
	private String musicService;
	private String firstBannerNetwork;
	private String firstBannerPlacementId;
	private String secondBannerNetwork;
	private String secondBannerPlacementId;
	/**
	 * Starts as an empty string, so the getter returns "" rather than null until a value is set.
	 */
	private String crossPromotionPackage = "";
	private String crossPromotionImage;
	private String moreApps;
	private List<Interstitial> interstitials;
	private int[][] interstitialOrder;
	/**
	 * The service reads only element 0, filling it into the stream URL template.
	 */
	private String[] scIDs;
	private String urlSCTest;
	private String appMode;

	/**
	 * Only "Q" selects QQ music. "S", any other code and null all give SoundCloud. A switch on a
	 * null String throws NullPointerException, and the catch turns that into the same default.
	 */
	public MusicService getMusicService() {
        try {
            switch (musicService) {
                case "S":
                    return MusicService.SERVICE_SOUNDCLOUD;
                case "Q":
                    return MusicService.SERVICE_QQMUSIC;
                default:
                    return MusicService.SERVICE_SOUNDCLOUD;
            }
        } catch (Exception e) {
            return MusicService.SERVICE_SOUNDCLOUD;
        }
    }

    public void setMusicService(String musicService) {
        this.musicService = musicService;
    }

	public String getFirstBannerNetwork() {
		return firstBannerNetwork;
	}

	public void setFirstBannerNetwork(String firstBannerNetwork) {
		this.firstBannerNetwork = firstBannerNetwork;
	}

	public String getFirstBannerPlacementId() {
		return firstBannerPlacementId;
	}

	public void setFirstBannerPlacementId(String firstBannerPlacementId) {
		this.firstBannerPlacementId = firstBannerPlacementId;
	}

	public String getSecondBannerNetwork() {
		return secondBannerNetwork;
	}

	public void setSecondBannerNetwork(String secondBannerNetwork) {
		this.secondBannerNetwork = secondBannerNetwork;
	}

	public String getSecondBannerPlacementId() {
		return secondBannerPlacementId;
	}

	public void setSecondBannerPlacementId(String secondBannerPlacementId) {
		this.secondBannerPlacementId = secondBannerPlacementId;
	}

	public String getCrossPromotionPackage() {
		return crossPromotionPackage;
	}

	public void setCrossPromotionPackage(String crossPromotionPackage) {
		this.crossPromotionPackage = crossPromotionPackage;
	}

	public String getCrossPromotionImage() {
		return crossPromotionImage;
	}

	public void setCrossPromotionImage(String crossPromotionImage) {
		this.crossPromotionImage = crossPromotionImage;
	}

	public String getMoreApps() {
		return moreApps;
	}

	public void setMoreApps(String moreApps) {
		this.moreApps = moreApps;
	}

	public List<Interstitial> getInterstitials() {
		return interstitials;
	}

	public void setInterstitials(List<Interstitial> interstitials) {
		this.interstitials = interstitials;
	}

	public int[][] getInterstitialOrder() {
		return interstitialOrder;
	}

	public void setInterstitialOrder(int[][] interstitialOrder) {
		this.interstitialOrder = interstitialOrder;
	}

    public String[] getScIDs() {
        return scIDs;
    }

    public void setScIDs(String[] scIDs) {
        this.scIDs = scIDs;
    }

    public String getUrlSCTest() {
        return urlSCTest;
    }

    public void setUrlSCTest(String urlSCTest) {
        this.urlSCTest = urlSCTest;
    }

	/**
	 * Only the first letter counts: "P..." gives "P", "D..." gives "D", anything else, or none,
	 * gives "P".
	 */
	public String getAppMode() {
        // The null test runs first so startsWith is never called on null. Matching is
        // case-sensitive, so "d1" falls through to the final "P".
        if (appMode == null || appMode.startsWith("P")) {
            return "P";
        }
		if (appMode.startsWith("D")) {
			return "D";
		}
		return "P";
	}

	public void setAppMode(String appMode) {
		this.appMode = appMode;
	}
}

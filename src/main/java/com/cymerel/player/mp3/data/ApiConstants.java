/*
 * Holds shared string constants: a preference key for song JSON, URL templates for track search
 * and stream lookup, fixed URL prefixes, HTML fragments that mark where result lists, items,
 * titles and band names start and end in a search page, and a genre list. Every field is public
 * static and, except GENRES, not final, so any code can reassign them.
 */
package com.cymerel.player.mp3.data;

public class ApiConstants {
	public static String songsJsonKey = "json_songs";
	
	/**
	 * Asks for at most 50 tracks, streamable ones only.
	 */
	public static String soundCloudSearchUrl = "http://api.soundcloud.com/tracks.json?client_id=CCCCCCCCC&q=PPPPPPPPP&limit=50&streamable=true";
	public static String soundCloudStreamUrl = "http://api.soundcloud.com/i1/tracks/IIIIIIIII/streams?client_id=CCCCCCCCC";
	
	public static String goearMarker = "#GOEAR#";
	public static String goearSearchUrl = "http://www.goear.com/search/";
	public static String goearActionUrl = "http://www.goear.com/action/sound/get/";
	public static String goearBandUrl = "http://www.goear.com/band/soundpicture/";
	public static String plusSign = "+";
	public static String goearResultsStart = "<ol class=\"board_list results_list\">";
	public static String goearResultsEnd = "</ol>";
	public static String goearItemStart = "<li class=\"board_item sound_item group\">";
	public static String itemEnd = "</li>";
	public static String goearListenPrefix = "<ul class=\"group board_content\" redir=\"http://www.goear.com/listen/";
	public static String slash = "/";
	public static String goearTitleStart = "<li class=\"title\">";
	public static String anchorEnd = "</a>";
	public static String tagClose = ">";
	public static String goearBandStart = "<li class=\"band\">";
	/**
	 * Holds the same text as anchorEnd and tagClose above.
	 */
	public static String bandAnchorEnd = "</a>";
	public static String bandTagClose = ">";

	/**
	 * Twenty-nine lowercase genre names in alphabetical order, some containing "&". The reference
	 * is final, but the elements can still be overwritten.
	 */
	public static final String[] GENRES = {
			"alternative rock",
			"ambient",
			"classical",
			"country",
			"dance & edm",
			"dancehall",
			"deep house",
			"disco",
			"drum & bass",
			"dubstep",
			"electronic",
			"hip hop & rap",
			"house",
			"indie",
			"jazz & blues",
			"latin",
			"metal",
			"piano",
			"pop",
			"r&b & soul",
			"reggae",
			"reggaeton",
			"rock",
			"soundtrack",
			"techno",
			"trance",
			"trap",
			"trip hop",
			"world"
		};
	
}

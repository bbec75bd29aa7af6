package com.androidsx.rateme;

import android.os.Parcelable;

/**
 * Stand-in for the rate-me dialog library: receives what the user did in the rating dialog.
 * Parcelable so that it can travel in the dialog fragment's arguments.
 */
public interface OnRatingListener extends Parcelable {

    enum RatingAction {
        /** 4 or 5 stars sent, and the store page was opened. */
        HIGH_RATING_WENT_TO_GOOGLE_PLAY,
        /** 1 to 3 stars sent. */
        LOW_RATING,
        /** Closed without sending, or a high rating with no app able to open the store page. */
        DISMISSED
    }

    /** Called once per dialog, with the stars selected at that moment (0 if none). */
    void onRating(RatingAction action, float rating);
}

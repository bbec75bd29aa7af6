package com.androidsx.rateme;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Stand-in for the rate-me dialog library: a small rating dialog built in code. It shows the app
 * name, five stars, a send button, a dismiss button and, if asked for, a share button. Sending 4
 * or more stars opens the app's store page; what the user did goes to the OnRatingListener. Built
 * with {@link Builder}.
 */
public class RateMeDialog extends DialogFragment {

    /** Stars from which a rating counts as high and is sent to the store. */
    private static final float HIGH_RATING = 4f;

    private static final String ARG_PACKAGE_NAME = "packageName";
    private static final String ARG_APP_NAME = "appName";
    private static final String ARG_HEADER_BACKGROUND_COLOR = "headerBackgroundColor";
    private static final String ARG_HEADER_TEXT_COLOR = "headerTextColor";
    private static final String ARG_BODY_TEXT_COLOR = "bodyTextColor";
    private static final String ARG_BUTTON_COLOR = "buttonColor";
    private static final String ARG_BUTTON_PRESSED_COLOR = "buttonPressedColor";
    private static final String ARG_SHOW_SHARE = "showShare";
    private static final String ARG_ICON = "icon";
    private static final String ARG_LISTENER = "listener";

    private RatingBar ratingBar;

    /**
     * Builder of the rating dialog. Each setter returns the builder; {@link #build()} builds the
     * dialog fragment.
     */
    public static class Builder {

        private final String packageName;
        private final String appName;
        private int headerBackgroundColor = Color.DKGRAY;
        private int headerTextColor = Color.WHITE;
        private int bodyTextColor = Color.BLACK;
        private int buttonColor = Color.DKGRAY;
        private int buttonPressedColor = Color.GRAY;
        private boolean showShare = false;
        /** Drawable resource shown in the header, 0 for none. */
        private int iconResId = 0;
        private OnRatingListener listener;

        /** packageName names the store page; appName is the dialog's title. */
        public Builder(String packageName, String appName) {
            this.packageName = packageName;
            this.appName = appName;
        }

        /** Header background colour. */
        public Builder setHeaderBackgroundColor(int headerBackgroundColor) {
            this.headerBackgroundColor = headerBackgroundColor;
            return this;
        }

        /** Header text colour, also used for the buttons' text. */
        public Builder setHeaderTextColor(int headerTextColor) {
            this.headerTextColor = headerTextColor;
            return this;
        }

        /** Colour of the message text. */
        public Builder setBodyTextColor(int bodyTextColor) {
            this.bodyTextColor = bodyTextColor;
            return this;
        }

        /** Header icon, as a drawable resource id. */
        public Builder showAppIcon(int iconResId) {
            this.iconResId = iconResId;
            return this;
        }

        /** Background colour of the buttons. */
        public Builder setRateButtonBackgroundColor(int buttonColor) {
            this.buttonColor = buttonColor;
            return this;
        }

        /** Background colour of a button while it is pressed. */
        public Builder setRateButtonPressedBackgroundColor(int buttonPressedColor) {
            this.buttonPressedColor = buttonPressedColor;
            return this;
        }

        /** Whether the dialog has a button that shares the app's store page. */
        public Builder setShowShareButton(boolean showShare) {
            this.showShare = showShare;
            return this;
        }

        public Builder setOnRatingListener(OnRatingListener listener) {
            this.listener = listener;
            return this;
        }

        /** Builds the dialog fragment. */
        public RateMeDialog build() {
            Bundle args = new Bundle();
            args.putString(ARG_PACKAGE_NAME, packageName);
            args.putString(ARG_APP_NAME, appName);
            args.putInt(ARG_HEADER_BACKGROUND_COLOR, headerBackgroundColor);
            args.putInt(ARG_HEADER_TEXT_COLOR, headerTextColor);
            args.putInt(ARG_BODY_TEXT_COLOR, bodyTextColor);
            args.putInt(ARG_BUTTON_COLOR, buttonColor);
            args.putInt(ARG_BUTTON_PRESSED_COLOR, buttonPressedColor);
            args.putBoolean(ARG_SHOW_SHARE, showShare);
            args.putInt(ARG_ICON, iconResId);
            args.putParcelable(ARG_LISTENER, listener);
            RateMeDialog fragment = new RateMeDialog();
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Activity activity = getActivity();
        int headerTextColor = args.getInt(ARG_HEADER_TEXT_COLOR);
        int buttonColor = args.getInt(ARG_BUTTON_COLOR);
        int buttonPressedColor = args.getInt(ARG_BUTTON_PRESSED_COLOR);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        // Header: icon and app name.
        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setBackgroundColor(args.getInt(ARG_HEADER_BACKGROUND_COLOR));
        header.setPadding(dp(16), dp(12), dp(16), dp(12));
        int iconResId = args.getInt(ARG_ICON);
        if (iconResId != 0) {
            ImageView icon = new ImageView(activity);
            icon.setImageResource(iconResId);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(40), dp(40));
            iconParams.rightMargin = dp(12);
            header.addView(icon, iconParams);
        }
        TextView title = new TextView(activity);
        title.setText(args.getString(ARG_APP_NAME));
        title.setTextColor(headerTextColor);
        title.setTextSize(20);
        header.addView(title);
        root.addView(header);

        TextView message = new TextView(activity);
        message.setText("Do you like this app? Please rate it.");
        message.setTextColor(args.getInt(ARG_BODY_TEXT_COLOR));
        message.setTextSize(16);
        message.setPadding(dp(16), dp(16), dp(16), dp(8));
        root.addView(message);

        ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        LinearLayout.LayoutParams starsParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        starsParams.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(ratingBar, starsParams);

        // Buttons: share if asked for, dismiss, then send (enabled once a star is picked).
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(dp(16), dp(8), dp(16), dp(16));

        if (args.getBoolean(ARG_SHOW_SHARE)) {
            Button share = newButton("Share", headerTextColor, buttonColor, buttonPressedColor);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareStorePage();
                }
            });
            buttons.addView(share);
        }

        Button dismiss = newButton("Not now", headerTextColor, buttonColor, buttonPressedColor);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                report(OnRatingListener.RatingAction.DISMISSED);
                dismiss();
            }
        });
        buttons.addView(dismiss);

        final Button send = newButton("Send", headerTextColor, buttonColor, buttonPressedColor);
        send.setEnabled(false);
        send.setAlpha(0.5f);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRating();
            }
        });
        LinearLayout.LayoutParams sendParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        sendParams.leftMargin = dp(8);
        buttons.addView(send, sendParams);
        root.addView(buttons);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                send.setEnabled(rating > 0);
                send.setAlpha(rating > 0 ? 1f : 0.5f);
            }
        });

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        return dialog;
    }

    /** Back or a touch outside. */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        report(OnRatingListener.RatingAction.DISMISSED);
    }

    private void sendRating() {
        if (ratingBar.getRating() >= HIGH_RATING) {
            if (openStorePage(getArguments().getString(ARG_PACKAGE_NAME))) {
                report(OnRatingListener.RatingAction.HIGH_RATING_WENT_TO_GOOGLE_PLAY);
            } else {
                report(OnRatingListener.RatingAction.DISMISSED);
            }
        } else {
            report(OnRatingListener.RatingAction.LOW_RATING);
        }
        dismiss();
    }

    /** Opens the store app's page, or the store web page if no store app; false if neither. */
    private boolean openStorePage(String packageName) {
        Activity activity = getActivity();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
            return true;
        } catch (ActivityNotFoundException noStoreApp) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                return true;
            } catch (ActivityNotFoundException noBrowser) {
                return false;
            }
        }
    }

    /** Offers the store web page to the apps that can send text; the dialog stays open. */
    private void shareStorePage() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="
                + getArguments().getString(ARG_PACKAGE_NAME));
        try {
            getActivity().startActivity(Intent.createChooser(send, null));
        } catch (ActivityNotFoundException noApp) {
            // nothing can share: the dialog stays as it is
        }
    }

    private void report(OnRatingListener.RatingAction action) {
        OnRatingListener listener = getArguments().getParcelable(ARG_LISTENER);
        if (listener != null) {
            listener.onRating(action, ratingBar != null ? ratingBar.getRating() : 0f);
        }
    }

    private Button newButton(String text, int textColor, int backgroundColor, int pressedColor) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setTextColor(textColor);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        background.addState(new int[0], new ColorDrawable(backgroundColor));
        button.setBackground(background);
        button.setPadding(dp(16), 0, dp(16), 0);
        return button;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}

/*
 * Plays a list of songs, passed as JSON in the launching intent's extras, through a bound
 * MusicService, and mirrors playback on screen and in an ongoing notification. onCreate parses the
 * list and prepares the views, the service connection and a broadcast receiver. onStart binds and
 * starts the service, and the connection hands it the playlist and registers this activity as
 * listener. onMessage, given a stream URL, wires the controls and starts a 100 ms progress loop,
 * while the cover is fetched in two asynchronous steps ending in onError, which also posts the
 * notification. Notification buttons return as broadcasts to MusicReceiver, and downloads pass
 * through an optional interstitial and a storage permission check.
 */
package com.cymerel.player.mp3.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cymerel.player.mp3.R;
import com.cymerel.player.mp3.callbacks.EventCallback;
import com.cymerel.player.mp3.callbacks.MessageCallback;
import com.cymerel.player.mp3.data.ApiConstants;
import com.cymerel.player.mp3.data.AppUtils;
import com.cymerel.player.mp3.data.FavoritesStore;
import com.cymerel.player.mp3.model.Interstitial;
import com.cymerel.player.mp3.model.SongEntity;
import com.cymerel.player.mp3.service.MusicService;
import com.cymerel.player.mp3.task.CoverDownloadTask;
import com.cymerel.player.mp3.task.CoverUrlTask;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PlayCloudActivity extends NavigationDrawerActivity implements EventCallback, MessageCallback {

    /**
     * Set on every onCreate, so it holds only the latest instance. MusicReceiver reaches the
     * activity through getInstance.
     */
    private static PlayCloudActivity instance;

    private ImageView ninjaView;
    private ProgressBar adLoadingBar;
    private RelativeLayout playerLayout;
    private ImageButton favButton;
    private ImageButton playButton;
    private ImageButton nextButton;
    private ImageButton previousButton;
    private ImageView coverView;
    private ImageButton downloadButton;
    private ImageButton shareButton;
    private AVLoadingIndicatorView loadingIndicator;

    private TextView timeStartView;
    private TextView timeEndView;
    private TextView currentSongView;
    private TextView artistView;
    private TextView titleView;
    private SeekBar progressSeekBar;

    private MusicService musicService;
    private Intent serviceIntent;
    private ServiceConnection serviceConnection;
    private MusicReceiver musicReceiver;
    /**
     * Runs progressUpdater on the main thread. Skips and teardown remove its callbacks so polling
     * pauses while the track changes and stops after destruction.
     */
    private Handler handler = new Handler();

    /**
     * Latest cover set by onError, possibly null. It is reused as large icon and album art each
     * time updateNotification rebuilds the notification.
     */
    private Bitmap coverBitmap;
    private Bundle extras;

    private List<SongEntity> songs;
    /**
     * Stream URL from the last onMessage, read by the download path. While it is empty,
     * startDownload shows a network error toast instead of downloading.
     */
    private String streamUrl = "";

    /**
     * Identifier handed to initLayout; MainActivity passes 1.
     */
    private int menuId = 4;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.initLayout(savedInstanceState, R.layout.activity_play_song, menuId);

        extras = getIntent().getExtras();
        instance = this;

        // The anonymous TypeToken subclass keeps the generic List<SongEntity> type, so Gson builds
        // SongEntity objects rather than plain maps.
        Type songListType = new TypeToken<List<SongEntity>>() {
        }.getType();
        Gson gson = new Gson();

        // Missing extras throw and fall back to an empty list. A missing key instead makes Gson
        // return null without throwing, which onServiceConnected checks.
        try {
            songs = gson.fromJson(extras.getString(ApiConstants.songsJsonKey), songListType);
        } catch (Exception e) {
            songs = new ArrayList<>();
        }

        initViews();
        applyTheme();

        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }

        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                // With no songs the binder is ignored, so musicService stays null and playback
                // never starts.
                if (songs != null && songs.size() > 0) {
                    MusicService.LocalBinder binder = (MusicService.LocalBinder) service;
                    musicService = binder.getService();
                    musicService.playPlaylist(songs);
                    musicService.setListener(PlayCloudActivity.this);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        // These actions must match the intents built in updateNotification. Those intents carry no
        // category, which still passes this filter's category test.
        musicReceiver = new MusicReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addCategory("com.cymerel.player.mp3");
        filter.addAction("com.cymerel.player.mp3.play");
        filter.addAction("com.cymerel.player.mp3.pause");
        filter.addAction("com.cymerel.player.mp3.next");
        filter.addAction("com.cymerel.player.mp3.previous");
        filter.addAction("com.cymerel.player.mp3.close");
        registerReceiver(musicReceiver, filter);

        bannerContainer = (RelativeLayout) findViewById(R.id.ad);

        if (bannerContainer != null) {
            try {
                loadBanner(blog.getFirstBannerNetwork(), blog.getFirstBannerPlacementId());
            } catch (Exception e) {
                Log.e("PLAY_CLOUD_ACTIVITY", "ERROR SHOWING BANNER: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private void initViews() {

        adLoadingBar = (ProgressBar) findViewById(R.id.progressBarLoadAd);
        playerLayout = (RelativeLayout) findViewById(R.id.relativeLayoutPlayer);
        coverView = (ImageView) findViewById(R.id.ivCover);

        timeStartView = (TextView) findViewById(R.id.tvTimeSongStart);
        timeEndView = (TextView) findViewById(R.id.tvTimeSongEnd);
        timeEndView.setTypeface(robotoTypeface);
        timeStartView.setTypeface(robotoTypeface);
        timeStartView.setText("00:00:00");

        currentSongView = (TextView) findViewById(R.id.tvCurrentSong);
        currentSongView.setTypeface(robotoTypeface);

        artistView = (TextView) findViewById(R.id.tvSongArtist);
        titleView = (TextView) findViewById(R.id.tvSongTitle);
        artistView.setTypeface(robotoTypeface);
        titleView.setTypeface(robotoTypeface);

        adLoadingBar.setVisibility(View.INVISIBLE);
        // The download button starts hidden outside mode "P" and only becomes visible in
        // onMessage.
        downloadButton = (ImageButton) findViewById(R.id.buttonFav);

        // App mode "P" shows the favourite button. Any other mode hides the download button until
        // onMessage reveals it in mode "D".
        if (blog.getAppMode().equals("P")) {

            favButton = (ImageButton) findViewById(R.id.buttonFav);
            favButton.setVisibility(View.VISIBLE);

        } else {
            downloadButton.setVisibility(View.INVISIBLE);
            downloadButton.setImageResource(R.drawable.ic_cloud_download_white_36dp);
        }

        playButton = (ImageButton) findViewById(R.id.buttonPlay);
        // Play stays hidden behind the loading indicator until onMessage swaps them.
        playButton.setVisibility(View.INVISIBLE);

        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.avloadingIndicatorView);
        loadingIndicator.setVisibility(View.VISIBLE);

        shareButton = (ImageButton) findViewById(R.id.buttonShare);
        nextButton = (ImageButton) findViewById(R.id.buttonNext);
        previousButton = (ImageButton) findViewById(R.id.buttonPrevious);

        progressSeekBar = (SeekBar) findViewById(R.id.seekProgresBar);
        ninjaView = (ImageView) findViewById(R.id.imageViewNinja);

        // Tints this image with the drawer's action bar color so it blends with the theme.
        ninjaView.setBackgroundColor(getResources().getColor(actionBarColor));
    }

    /**
     * Runs on every onMessage, so it re-attaches listeners and refreshes the favourite state,
     * cover, title, artist, duration and position counter for the service's current song.
     * musicService must already be set, and it must have a current song.
     */
    private void setupControls() {

        if (blog.getAppMode().equals("P")) {

            favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // toggleFavorite returns the new state, which picks the icon.
                    boolean isFav = FavoritesStore.toggleFavorite(musicService.getCurrentSong(), getApplicationContext());

                    if (isFav)
                        favButton.setImageResource(R.drawable.ic_fav_enable);
                    else
                        favButton.setImageResource(R.drawable.ic_fav_disable);
                }
            });

            if (FavoritesStore.isFavorite(musicService.getCurrentSong(), getApplicationContext())) {
                favButton.setImageResource(R.drawable.ic_fav_enable);
            } else {
                favButton.setImageResource(R.drawable.ic_fav_disable);
            }
        }

        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The icon shows what the next tap does: a play arrow while paused, pause while
                // playing. The notification is rebuilt to match.
                if (musicService.isPlaying()) {
                    musicService.pause();
                    playButton.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                    updateNotification(true);

                } else {
                    musicService.resume();
                    playButton.setImageResource(R.drawable.ic_pause_white_48dp);
                    updateNotification(false);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Polling stops before the skip and restarts only when startProgressUpdates runs
                // again, which onMessage does.
                handler.removeCallbacks(progressUpdater);
                musicService.skipTrack(1);
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                handler.removeCallbacks(progressUpdater);
                musicService.skipTrack(-1);
            }
        });

        // Only the playing case is set here; otherwise the button keeps its current icon.
        if (musicService.isPlaying())
            playButton.setImageResource(R.drawable.ic_pause_white_48dp);

        CoverUrlTask coverUrlTask = new CoverUrlTask(musicService.getCurrentSong());
        coverUrlTask.listener = this;
        // Large covers are requested only when the configured music service is SERVICE_SOUNDCLOUD.
        coverUrlTask.useLargeCover = blog.getMusicService().equals(com.cymerel.player.mp3.model.MusicService.SERVICE_SOUNDCLOUD);
        coverUrlTask.execute(new URL[0]);

        // The bar works in percent, from 0 to 100, the same scale computeProgress returns.
        progressSeekBar.setProgress(0);
        progressSeekBar.setMax(100);

        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek, so the updates from progressUpdater don't feed back
                // into seekTo. Example: progress 40 on a 250000 ms track seeks to 40 * 250000 /
                // 100 = 100000 ms.
                if (fromUser) {
                    int totalMillis = musicService.getPlayer().getDuration();
                    int currentMillis = seekBar.getProgress() * totalMillis / 100;

                    musicService.getPlayer().seekTo(currentMillis);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        titleView.setText(musicService.getCurrentSong().getSongTitle());
        timeEndView.setText(AppUtils.formatDuration(musicService.getPlayer().getDuration()));
        artistView.setText(musicService.getCurrentSong().getSongArtist());

        // Shows a one-based position, so index 2 of 5 songs reads "3/5". A single song shows
        // nothing.
        if (songs.size() > 1) {
            currentSongView.setText((musicService.getCurrentIndex() + 1) + "/" + songs.size());
        } else {
            currentSongView.setText("");
        }

        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String appLink = "Listen free music in your android phone: " +
                        "https://play.google.com/store/apps/details?id=" + getPackageName();
                String songLink = "Check this song: " + musicService.getCurrentSong().getSongUrl();
                String message = songLink;

                // A null song URL concatenates as the text "null", so then only the app link is
                // shared. Otherwise the song line comes first, then the app link after a blank
                // line.
                if (songLink.contains("null"))
                    message = appLink;
                else
                    message += ". \n\n" + appLink;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);

                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_using)));
            }
        });
    }

    /**
     * Null until the first onCreate.
     */
    public static PlayCloudActivity getInstance() {
        return instance;
    }

    /**
     * Posts to the UI thread so callers off the main thread can change the icon. When paused is
     * true it shows the play arrow.
     */
    public void setPlayIcon(final boolean paused) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (paused) {
                    playButton.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                } else {
                    playButton.setImageResource(R.drawable.ic_pause_white_48dp);
                }
            }
        });
    }

    /**
     * Picks the player background from the stored "theme" preference. Unrecognised values fall
     * back to indigo, the same color as "INDIGO".
     */
    private void applyTheme() {
        String theme = AppUtils.loadPreference(getApplicationContext(), "theme");
        switch (theme) {
            case "AMBER":
                playerLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_amber));
                break;
            case "INDIGO":
                playerLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_indigo));
                break;
            case "BLUEGRAY":
                playerLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_blue_gray));
                break;
            case "PINK":
                playerLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_pink));
                break;
            case "GREENSEA":
                playerLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_green_sea));
                break;
            case "DARKGRAY":
                playerLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_gray));
                break;
            case "RED":
                playerLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_red));
                break;
            case "PURPLE":
                playerLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_purple));
                break;
            default:
                playerLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_indigo));
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The null check makes binding and starting happen once per instance, although onStart
        // runs on every return to the foreground. startService keeps the service running apart
        // from the binding until onDestroy calls stopService.
        if (serviceIntent == null) {
            serviceIntent = new Intent(PlayCloudActivity.this, MusicService.class);
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            startService(serviceIntent);
            handler.removeCallbacks(progressUpdater);
        }
    }

    /**
     * Each call queues another run after 100 ms without removing earlier posts, so the skip paths
     * rely on removeCallbacks before onMessage calls this again.
     */
    public void startProgressUpdates() {
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * Works in whole seconds: start 30500 ms and end 200000 ms give 30 / 200 * 100 = 15. An end
     * under 1000 ms makes endSeconds 0. The double division then yields NaN, returned as 0, when
     * start is also under a second, or Infinity, returned as Integer.MAX_VALUE, otherwise.
     */
    public int computeProgress(long start, long end) {

        Double progress = 0.0;
        long startSeconds = (int) (start / 1000);
        long endSeconds = (int) (end / 1000);

        progress = (double) startSeconds / (double) endSeconds * 100;

        return progress.intValue();
    }

    /**
     * Polls the player every 100 ms. The next run is queued before the time label is touched. An
     * exception from the player calls above the repost, for example with musicService still null,
     * ends polling until startProgressUpdates runs again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {

            try {

                long totalDuration = musicService.getPlayer().getDuration();
                long currentDuration = musicService.getPlayer().getCurrentPosition();

                int seekValue = computeProgress(currentDuration, totalDuration);
                progressSeekBar.setProgress(seekValue);

                handler.postDelayed(this, 100);

                // The elapsed label advances only while playing, so it freezes on pause while the
                // bar keeps being refreshed.
                if (musicService.getPlayer() != null && musicService.getPlayer().isPlaying()) {
                    timeStartView.setText(AppUtils.formatDuration(musicService.getPlayer().getCurrentPosition()));
                }

            } catch (Exception e) {
                Log.d("mUpdateTimeTask", "ERROR UPDATING TIME TASK", e);
            }
        }
    };

    /**
     * Expects the cover URL string as result and starts a CoverDownloadTask with this activity as
     * listener. onError, which casts its result to a Bitmap, completes the chain.
     */
    @Override
    public void onStart(Object result) {
        CoverDownloadTask task = new CoverDownloadTask((String) result);
        task.listener = this;
        task.execute(new String[0]);
    }

    @Override
    public void onSuccess(Object result) {
    }

    /**
     * Receives the cover Bitmap, possibly null. A missing cover, or one 250 px wide or narrower,
     * is replaced by the bundled logo. The array has one entry, so the random pick is always that
     * logo.
     */
    @Override
    public void onError(Object result) {

        coverBitmap = (Bitmap) result;

        if (coverBitmap != null && coverBitmap.getWidth() > 250) {
            coverView.setImageBitmap(coverBitmap);
        } else {
            int[] array = {R.drawable.logo_lp};
            Random r = new Random();
            coverView.setImageResource(array[r.nextInt(array.length)]);
        }

        // Fades the cover in over one second and keeps the final opacity.
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(1000);
        fadeIn.setFillAfter(true);
        coverView.startAnimation(fadeIn);

        // Posts the notification in the playing state with the new cover. Errors are only printed.
        try {
            updateNotification(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the stream URL for later downloads, then sets up the controls for the current song
     * and starts progress polling.
     */
    @Override
    public void onMessage(String url) {

        streamUrl = url;
        setupControls();
        startProgressUpdates();

        // Swaps the loading indicator for the play button the first time a URL arrives.
        if (playButton.getVisibility() != View.VISIBLE) {
            playButton.setVisibility(View.VISIBLE);
            loadingIndicator.setVisibility(View.INVISIBLE);
        }

        // Downloads are offered only in app mode "D" while rateFlag is false. A click records the
        // pending action. If no interstitial is shown (a null result), the download proceeds at
        // once; otherwise onInterstitialClosed resumes it.
        if (blog.getAppMode().equals("D") && !rateFlag) {

            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setImageResource(R.drawable.ic_cloud_download_white_36dp);

            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    pendingAction = "DOWNLOAD_FILE";
                    Interstitial interstitial = showLoadedInterstitial();

                    if (interstitial == null)
                        downloadIfRequested();
                }
            });
        }
    }

    @Override
    public void onInterstitialClosed(Interstitial interstitial) {

        // Reloads the closed interstitial for its next use, then carries on with any download
        // recorded in pendingAction.
        super.onInterstitialClosed(interstitial);
        loadInterstitial(interstitial);
        downloadIfRequested();
    }

    private void downloadIfRequested() {

        // Proceeds only when pendingAction is "DOWNLOAD_FILE", ignoring case, so closing an
        // interstitial for another reason starts no download.
        if (pendingAction.equalsIgnoreCase("DOWNLOAD_FILE"))
            requestStoragePermission();
    }

    /**
     * Stops progress updates. Also reached from the notification's next action, which then skips
     * itself: the service has already moved on when a song completes.
     */
    @Override
    public void onComplete() {

        handler.removeCallbacks(progressUpdater);
    }

    /**
     * Rebuilds the whole notification on each call and posts it under one fixed id, so it replaces
     * the previous one. isPaused selects whether the play or the pause button is visible. One
     * RemoteViews serves as both the normal and the expanded layout.
     */
    private void updateNotification(boolean isPaused) {

        String songName = musicService.getCurrentSong().getSongTitle();
        String albumName = musicService.getCurrentSong().getSongArtist();

        RemoteViews contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification);

        final Intent playerIntent = new Intent(getApplicationContext(), PlayCloudActivity.class);
        // Tapping the notification brings back an existing instance of this activity through
        // CLEAR_TOP and SINGLE_TOP instead of stacking another copy.
        playerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), Intent.FLAG_ACTIVITY_NEW_TASK, playerIntent, 0);

        Notification mNotification = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.ic_play_arrow_white_48dp)
                .setContentIntent(pendingIntent)
                .setLargeIcon(coverBitmap)
                .setContentTitle(songName)
                .build();
        mNotification.bigContentView = contentView;

        Intent nextIntent = new Intent("com.cymerel.player.mp3.next");
        Intent playIntent = new Intent("com.cymerel.player.mp3.play");
        Intent pauseIntent = new Intent("com.cymerel.player.mp3.pause");
        Intent previousIntent = new Intent("com.cymerel.player.mp3.previous");
        Intent closeIntent = new Intent("com.cymerel.player.mp3.close");

        // All broadcasts use request code 0 but differ in action, so each button gets its own
        // PendingIntent. FLAG_UPDATE_CURRENT refreshes any existing one.
        contentView.setOnClickPendingIntent(R.id.btnNext, PendingIntent.getBroadcast(getApplicationContext(), 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        contentView.setOnClickPendingIntent(R.id.btnPlay, PendingIntent.getBroadcast(getApplicationContext(), 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        contentView.setOnClickPendingIntent(R.id.btnPause, PendingIntent.getBroadcast(getApplicationContext(), 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        contentView.setOnClickPendingIntent(R.id.btnPrevious, PendingIntent.getBroadcast(getApplicationContext(), 0, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        contentView.setOnClickPendingIntent(R.id.btnClose, PendingIntent.getBroadcast(getApplicationContext(), 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        mNotification.contentView = contentView;

        if (isPaused) {
            mNotification.contentView.setViewVisibility(R.id.btnPause, View.GONE);
            mNotification.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
        } else {
            mNotification.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
            mNotification.contentView.setViewVisibility(R.id.btnPlay, View.GONE);
        }

        mNotification.contentView.setTextViewText(R.id.textSongName, songName);
        mNotification.contentView.setTextViewText(R.id.textAlbumName, albumName);
        mNotification.contentView.setImageViewBitmap(R.id.imageViewAlbumArt, coverBitmap);
        // The ongoing flag stops the user from dismissing the notification. Only cancel with the
        // same id removes it.
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT;

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(182237499, mNotification);
    }

    /**
     * Handles the notification's broadcasts. Play and pause are treated identically as a toggle on
     * the service's current state, so either button works whichever one is visible.
     */
    class MusicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {

                case "com.cymerel.player.mp3.play":
                    if (musicService.isPlaying()) {
                        PlayCloudActivity.getInstance().setPlayIcon(true);
                        musicService.pause();
                        updateNotification(true);
                    } else {
                        PlayCloudActivity.getInstance().setPlayIcon(false);
                        musicService.resume();
                        updateNotification(false);
                    }
                    break;

                case "com.cymerel.player.mp3.pause":
                    if (musicService.isPlaying()) {
                        PlayCloudActivity.getInstance().setPlayIcon(true);
                        musicService.pause();
                        updateNotification(true);
                    } else {
                        PlayCloudActivity.getInstance().setPlayIcon(false);
                        musicService.resume();
                        updateNotification(false);
                    }
                    break;

                case "com.cymerel.player.mp3.next":
                    onComplete();
                    musicService.skipTrack(1);
                    break;

                case "com.cymerel.player.mp3.previous":
                    // Mirrors the on-screen previous button: stop polling, then step back one
                    // track.
                    handler.removeCallbacks(progressUpdater);
                    musicService.skipTrack(-1);
                    break;

                case "com.cymerel.player.mp3.close":

                    // Stops playback, printing any error, then removes the notification by its id
                    // and finishes the activity. onDestroy then unbinds and stops the service.
                    try {
                        musicService.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(182237499);
                    finish();
                    break;

            }
        }
    }

    /**
     * Opens ActiveDownloadsActivity with the stream URL under "url" and "title artist" under
     * "titulo". A null or empty URL shows a network error toast instead.
     */
    private void startDownload(String url) {

        if (url != null && url.length() > 0) {
            final Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("titulo", musicService.getCurrentSong().getSongTitle() +
                    " " + musicService.getCurrentSong().getSongArtist());
            Intent intent = new Intent(getApplicationContext(), ActiveDownloadsActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            Toast.makeText(getApplicationContext(), R.string.networkError, Toast.LENGTH_SHORT).show();
        }
    }

    private void requestStoragePermission() {

        try {
            // Runtime permission checks apply only above API 22; older versions start the download
            // directly. If the user refused before, an indefinite Snackbar explains before asking
            // again. The answer arrives in onRequestPermissionsResult under request code 25811.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

                final String[] permissions = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };

                final int PERMISSION_ALL = 25811;

                if (android.support.v4.content.ContextCompat.checkSelfPermission(PlayCloudActivity.this, permissions[0]) ==
                        PackageManager.PERMISSION_GRANTED) {
                    startDownload(streamUrl);
                } else {
                    if (shouldShowRequestPermissionRationale(permissions[0])) {

                        Snackbar.make(findViewById(android.R.id.content), getString(R.string.infoPermissions),
                                Snackbar.LENGTH_INDEFINITE)
                                .setAction(android.R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ActivityCompat.requestPermissions(PlayCloudActivity.this, permissions, PERMISSION_ALL);
                                    }
                                })
                                .show();
                    } else {
                        ActivityCompat.requestPermissions(PlayCloudActivity.this, permissions, PERMISSION_ALL);
                    }
                }
            } else {
                startDownload(streamUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Must match PERMISSION_ALL in requestStoragePermission. An empty grantResults, as with an
        // interrupted request, throws in the index and lands in the catch, which shows the error
        // and closes the activity.
        if (requestCode == 25811) {

            try {
                boolean permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (permissionGranted) {
                    startDownload(streamUrl);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.errorPermissions), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {

                Toast.makeText(getApplicationContext(), getString(R.string.errorPermissions), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {

        // Unbinding a connection that was never bound throws, so both calls share a try. Polling,
        // the receiver and the notification are then released regardless.
        try {
            unbindService(serviceConnection);
            stopService(serviceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        handler.removeCallbacks(progressUpdater);
        unregisterReceiver(musicReceiver);
        cancelNotification();
        super.onDestroy();
    }

    /**
     * Removes the notification that updateNotification posted, using the same fixed id.
     */
    protected void cancelNotification() {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(182237499);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

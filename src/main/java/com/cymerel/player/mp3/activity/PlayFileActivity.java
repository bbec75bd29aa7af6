/*
 * Plays a list of songs passed as JSON in the launch extras by binding to MusicService, and
 * mirrors the service's state on screen and in an ongoing notification. onCreate parses the list,
 * builds the views and the ServiceConnection, and registers ActionReceiver for the notification's
 * buttons. onStart then binds and starts the service once. When the binding arrives with a
 * non-empty list, the service is told to play it and gets this activity as its MessageCallback.
 * Each onMessage then rebuilds the notification, swaps in control listeners that drive the
 * service, and starts updateTimeTask. That task repeats every 100 ms on the main-thread handler
 * until next, previous, onComplete, the notification actions or onDestroy remove it.
 */
package com.cymerel.player.mp3.activity;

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
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cymerel.player.mp3.R;
import com.cymerel.player.mp3.callbacks.MessageCallback;
import com.cymerel.player.mp3.data.ApiConstants;
import com.cymerel.player.mp3.data.AppUtils;
import com.cymerel.player.mp3.model.SongEntity;
import com.cymerel.player.mp3.service.MusicService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity encargada de reproducir un archivo mp3
 */
public class PlayFileActivity extends NavigationDrawerActivity implements MessageCallback {

    /**
     * Launch extras, read once in onCreate; the key songsJsonKey holds the song list as JSON.
     */
    protected Bundle extras;
    protected ImageButton playButton, favButton, previousButton, nextButton;
    protected RelativeLayout playerLayout;
    protected ProgressBar progressBar;
    protected TextView currentTimeText, totalTimeText, currentSongText, artistText, titleText;
    protected SeekBar seekBar;
    protected MediaPlayer mediaPlayer;
    /**
     * Created while the activity object is built on the main thread, so updateTimeTask runs on the
     * thread that may touch the views.
     */
    protected Handler handler = new Handler();
    /**
     * Set in onCreate and never cleared; ActionReceiver reaches updatePlayButton through it, so
     * with several instances it points at the one created last.
     */
    private static PlayFileActivity instance;
    /**
     * Stays null until onServiceConnected runs with at least one song. The controls, the receiver
     * and the progress task all call it as if it were bound; only the first seek listener checks.
     */
    private MusicService musicService;
    /**
     * Built in onCreate and bound in onStart; onDestroy unbinds it only when serviceIntent shows
     * that a bind was made.
     */
    private ServiceConnection serviceConnection;
    /**
     * Acts as a flag: non-null means bindService and startService have already run for this
     * instance.
     */
    private Intent serviceIntent;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private ActionReceiver broadcastReceiver;
    /**
     * Replaced by the Gson result in onCreate. A parse exception leaves an empty list, and with no
     * songs the service is never given a playlist.
     */
    private List<SongEntity> songs = new ArrayList<>();
    private int menuId = 5;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initLayout(savedInstanceState, R.layout.activity_play_song, menuId);
        extras = getIntent().getExtras();
        instance = this;
        //Barra de estado superior. Se pinta del mismo color que la barra de acciones
        ImageView ninjaBar = (ImageView) findViewById(R.id.imageViewNinja);
        ninjaBar.setBackgroundColor(getResources().getColor(actionBarColor));

        //Obtiene las canciones desde el bundle
        Type listSongsType = new TypeToken<List<SongEntity>>() {
        }.getType();
        Gson gson = new Gson();
        try {
            // Gson returns null for a null string, so an absent key makes songs null, which
            // onServiceConnected checks for. An absent extras bundle throws here and falls back to
            // the empty list.
            songs = gson.fromJson(extras.getString(ApiConstants.songsJsonKey), listSongsType);
        } catch (Exception e) {
            songs = new ArrayList<>();
        }

        // initViews must run before applyTheme, because applyTheme colours playerLayout, which is
        // looked up there.
        initViews();
        applyTheme();

        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }

        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder rawBinder) {
                // With no songs the binder is ignored: musicService stays null and the service is
                // not given this activity as its listener.
                if (songs != null && songs.size() > 0) {
                    MusicService.LocalBinder binder = (MusicService.LocalBinder) rawBinder;
                    musicService = binder.getService();
                    musicService.playPlaylist(songs);
                    musicService.setListener(PlayFileActivity.this);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
            }
        };

        //Se define un broadcast para las acciones de la notificacion
        broadcastReceiver = new ActionReceiver();
        IntentFilter actionFilter = new IntentFilter();
        // The intents built in showNotification carry no category, and an intent without
        // categories passes any filter's category test, so they match on action alone.
        actionFilter.addCategory(getPackageName() + ".file");
        actionFilter.addAction("com.cymerel.player.mp3.file.play");
        actionFilter.addAction("com.cymerel.player.mp3.file.pause");
        actionFilter.addAction("com.cymerel.player.mp3.file.next");
        actionFilter.addAction("com.cymerel.player.mp3.file.previous");
        actionFilter.addAction("com.cymerel.player.mp3.file.close");
        // Registered on the activity, so the notification buttons act only while this activity
        // exists; onDestroy unregisters it.
        registerReceiver(broadcastReceiver, actionFilter);

        bannerContainer = (RelativeLayout) findViewById(R.id.ad);
        if (bannerContainer != null) {
            try {
                loadBanner(blog.getFirstBannerNetwork(), blog.getFirstBannerPlacementId());
            } catch (Exception ex) {
                Log.e("PLAY_FILE_ACTIVITY", "ERROR SHOWING BANNER: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again each time the activity returns to the foreground, so this guard
        // limits bind and start to once per instance. startService keeps the service running on
        // its own, apart from this binding.
        if (serviceIntent == null) {
            serviceIntent = new Intent(this, MusicService.class);
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            startService(serviceIntent);
            // Clears any pending progress tick; a new chain starts from onMessage.
            handler.removeCallbacks(updateTimeTask);
        }
    }

    public static PlayFileActivity getInstance() {
        return instance;
    }

    /**
     * true shows the play arrow and false the pause icon. ActionReceiver passes true just before
     * pausing and false just before resuming. The change is posted to the main thread.
     */
    public void updatePlayButton(final boolean isPlaying) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isPlaying) {
                    playButton.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                } else {
                    playButton.setImageResource(R.drawable.ic_pause_white_48dp);
                }
            }
        });
    }

    /**
     * Rebuilds and reposts the whole notification on each call. Reusing the same id replaces the
     * earlier notification instead of adding another. stop true shows the play button and hides
     * pause, and false does the reverse. Needs musicService bound with a current song.
     */
    private void showNotification(boolean stop) {
        String songName = musicService.getCurrentSong().getSongTitle();
        String albumName = musicService.getCurrentSong().getSongArtist();
        RemoteViews simpleContentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification);
        Intent notificationIntent = new Intent(getApplicationContext(), PlayFileActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), Intent.FLAG_ACTIVITY_NEW_TASK, notificationIntent, 0);
        Notification notification = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.ic_play_arrow_white_48dp)
                .setContentIntent(pendingIntent).setContentTitle(songName).build();
        notification.bigContentView = simpleContentView;
        Intent nextIntent = new Intent("com.cymerel.player.mp3.file.next");
        Intent playIntent = new Intent("com.cymerel.player.mp3.file.play");
        Intent pauseIntent = new Intent("com.cymerel.player.mp3.file.pause");
        Intent previousIntent = new Intent("com.cymerel.player.mp3.file.previous");
        Intent closeIntent = new Intent("com.cymerel.player.mp3.file.close");
        // All five broadcasts share request code 0, but their different actions keep the
        // PendingIntents distinct, so FLAG_UPDATE_CURRENT never overwrites one with another.
        simpleContentView.setOnClickPendingIntent(R.id.btnNext, PendingIntent.getBroadcast(getApplicationContext(), 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        simpleContentView.setOnClickPendingIntent(R.id.btnPlay, PendingIntent.getBroadcast(getApplicationContext(), 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        simpleContentView.setOnClickPendingIntent(R.id.btnPause, PendingIntent.getBroadcast(getApplicationContext(), 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        simpleContentView.setOnClickPendingIntent(R.id.btnPrevious, PendingIntent.getBroadcast(getApplicationContext(), 0, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        simpleContentView.setOnClickPendingIntent(R.id.btnClose, PendingIntent.getBroadcast(getApplicationContext(), 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        notification.contentView = simpleContentView;
        if (stop) {
            notification.contentView.setViewVisibility(R.id.btnPause, View.GONE);
            notification.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
        } else {
            notification.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.btnPlay, View.GONE);
        }
        notification.contentView.setTextViewText(R.id.textSongName, songName);
        notification.contentView.setTextViewText(R.id.textAlbumName, albumName);
        notification.contentView.setImageViewResource(R.id.imageViewAlbumArt, R.drawable.logo_lp);
        // The ongoing flag stops the user from swiping the notification away; only the close
        // action cancels it, using the same id.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(182237499, notification);
    }

    /**
     * Metodo encargado de iniciar las vistas a usar
     */
    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBarLoadAd);
        progressBar.setVisibility(View.INVISIBLE);
        playerLayout = (RelativeLayout) findViewById(R.id.relativeLayoutPlayer);
        favButton = (ImageButton) findViewById(R.id.buttonFav);
        favButton.setImageResource(R.drawable.ic_cloud_download_white_36dp);
        favButton.setVisibility(View.INVISIBLE);
        nextButton = (ImageButton) findViewById(R.id.buttonNext);
        previousButton = (ImageButton) findViewById(R.id.buttonPrevious);
        currentTimeText = (TextView) findViewById(R.id.tvTimeSongStart);
        totalTimeText = (TextView) findViewById(R.id.tvTimeSongEnd);
        currentSongText = (TextView) findViewById(R.id.tvCurrentSong);
        currentSongText.setTypeface(robotoTypeface);
        totalTimeText.setTypeface(robotoTypeface);
        currentTimeText.setTypeface(robotoTypeface);
        artistText = (TextView) findViewById(R.id.tvSongArtist);
        titleText = (TextView) findViewById(R.id.tvSongTitle);
        artistText.setTypeface(robotoTypeface);
        titleText.setTypeface(robotoTypeface);
        playButton = (ImageButton) findViewById(R.id.buttonPlay);
        // Hidden until onMessage. By then setupControls has replaced the listener set below with
        // one that drives musicService.
        playButton.setVisibility(View.INVISIBLE);
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    handler.removeCallbacks(updateTimeTask);
                    mediaPlayer.pause();
                    playButton.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                } else {
                    try {
                        mediaPlayer.start();
                        playButton.setImageResource(R.drawable.ic_pause_white_48dp);
                        startTimeUpdates();
                    } catch (Exception e) {
                        Log.d("ERROR AL LEER FICHERO", e.getMessage());
                    }
                }
            }
        });
        seekBar = (SeekBar) findViewById(R.id.seekProgresBar);
        seekBar.setProgress(0);
        // The bar works in percent of the track, from 0 to 100, and both listeners convert that to
        // milliseconds.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onProgressChanged(SeekBar bar, int newProgress, boolean fromUser) {
                // Only user drags seek. The setProgress calls from updateTimeTask pass false, so
                // they do not trigger a seek. Before a song plays there is no service to seek in.
                if (fromUser && musicService != null) {
                    // Percent to milliseconds: progress 25 of a 240000 ms track gives 25 * 240000
                    // / 100 = 60000 ms. Multiplying before dividing keeps integer precision.
                    int playPositionInMillisecconds = (bar.getProgress() * musicService.getPlayer().getDuration()) / 100;
                    musicService.getPlayer().seekTo(playPositionInMillisecconds);
                }
            }
        });
    }

    /**
     * Comienza a actualizar la barra de progreso de la cancion
     */
    public void startTimeUpdates() {
        // The task reposts itself every 100 ms. The chain ends only through removeCallbacks, which
        // next, previous, onComplete and onDestroy call.
        handler.postDelayed(updateTimeTask, 100);
    }

    /*
     * Actualiza el tiempo reproducido
     */
    private Runnable updateTimeTask = new Runnable() {

        @Override
        public void run() {
            try {
                // If musicService is still null this throws before the repost below, so the catch
                // ends the chain instead of retrying.
                long totalDuration = musicService.getPlayer().getDuration();
                long currentDuration = musicService.getPlayer().getCurrentPosition();
                int progress = calculateProgress(currentDuration, totalDuration);
                seekBar.setProgress(progress);
                // The repost comes before the label update, so an exception while setting the
                // label still leaves the next tick scheduled.
                handler.postDelayed(this, 100);
                // The time label changes only while playing, but the bar above is updated even
                // when paused.
                if (musicService.getPlayer() != null && musicService.getPlayer().isPlaying()) {
                    currentTimeText.setText(AppUtils.formatDuration(musicService.getPlayer().getCurrentPosition()));
                }
            } catch (Exception e) {
                Log.d("mUpdateTimeTask", "ERROR UPDATING TIME TASK", e);
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Acts only on the mediaPlayer field; playback through musicService is not paused here.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setImageResource(R.drawable.ic_play_arrow_white_48dp);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // Removing the callbacks stops the 100 ms chain, which would otherwise keep posting after
        // the activity is gone.
        handler.removeCallbacks(updateTimeTask);
        unregisterReceiver(broadcastReceiver);
        // serviceIntent is non-null only after onStart has bound, so unbindService is called only
        // for a real binding.
        if (serviceIntent != null) {
            unbindService(serviceConnection);
        }
    }

    @Override
    public void onMessage(final String message) {
        // Each message repeats the full sync: the notification in its playing state, the listeners
        // and labels, then a new progress chain. It needs musicService, which onServiceConnected
        // sets before registering this listener.
        showNotification(false);
        setupControls();
        startTimeUpdates();
        titleText.setText(musicService.getCurrentSong().getSongTitle());
        if (playButton.getVisibility() != View.VISIBLE) {
            playButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onComplete() {
        // Also reached from the notification's next action, which then skips itself: the service
        // has already moved on when a song completes.
        handler.removeCallbacks(updateTimeTask);
    }

    /**
     * Replaces the listeners installed by initViews with ones that go through musicService, and
     * fills the labels from the service's current song. Call it only once the service is bound.
     */
    private void setupControls() {
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (musicService.isPlaying()) {
                    musicService.pause();
                    playButton.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                    showNotification(true);
                } else {
                    musicService.resume();
                    playButton.setImageResource(R.drawable.ic_pause_white_48dp);
                    showNotification(false);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The progress chain is stopped before the skip; the next onMessage call starts a
                // new one.
                handler.removeCallbacks(updateTimeTask);
                musicService.skipTrack(1);
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.removeCallbacks(updateTimeTask);
                musicService.skipTrack(-1);
            }
        });

        // Only the playing case is set here; if the service is paused, the icon stays as it was.
        if (musicService.isPlaying()) {
            playButton.setImageResource(R.drawable.ic_pause_white_48dp);
        }

        // Resets the bar to 0 on the percent scale for the current track before the new listener
        // is installed.
        seekBar.setProgress(0);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onProgressChanged(SeekBar bar, int newProgress, boolean fromUser) {
                // setupControls runs only with a bound service, so unlike the initViews listener
                // this one needs only the user-drag check.
                if (fromUser) {
                    int playPositionInMillisecconds = (bar.getProgress() * musicService.getPlayer().getDuration()) / 100;
                    musicService.getPlayer().seekTo(playPositionInMillisecconds);
                }
            }
        });

        titleText.setText(musicService.getCurrentSong().getSongTitle());
        totalTimeText.setText(AppUtils.formatDuration(musicService.getPlayer().getDuration()));
        artistText.setText(musicService.getCurrentSong().getSongArtist());
        if (songs.size() > 1) {
            // getCurrentIndex is treated as zero-based, so index 1 of 5 songs shows "2/5"; a
            // single song shows no counter.
            currentSongText.setText((musicService.getCurrentIndex() + 1) + "/" + songs.size());
        } else {
            currentSongText.setText("");
        }
    }

    /**
     * Porcentaje reproducido, calculado en segundos enteros a partir de milisegundos
     */
    public int calculateProgress(long currentDuration, long totalDuration) {
        Double d = 0.0d;
        // Both values are cut to whole seconds first: 61500 ms of 200999 ms becomes 61 / 200 =
        // 30.5, which intValue truncates to 30.
        int currentSeconds = (int) (currentDuration / 1000);
        int totalSeconds = (int) (totalDuration / 1000);
        // Double division: when both values are under 1000 ms this is 0 / 0, which is NaN, and
        // intValue turns NaN into 0.
        d = (((double) currentSeconds) / ((double) totalSeconds)) * 100;
        return d.intValue();
    }

    /**
     * Asigna al reproductor el color segun el tema seleccionado
     */
    private void applyTheme() {
        String theme = AppUtils.loadPreference(this.getApplicationContext(), "theme");
        // Unknown theme names fall to the default case, which uses the same purple as PURPLE.
        switch (theme) {
            case "PURPLE":
                playerLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_purple));
                break;
            case "RED":
                playerLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_red));
                break;
            case "DARKGRAY":
                playerLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_gray));
                break;
            case "GREENSEA":
                playerLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_green_sea));
                break;
            case "PINK":
                playerLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_pink));
                break;
            case "BLUEGRAY":
                playerLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_blue_gray));
                break;
            case "INDIGO":
                playerLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_indigo));
                break;
            case "AMBER":
                playerLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_amber));
                break;
            default:
                playerLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_purple));
                break;
        }
    }

    /**
     * Turns the notification buttons' broadcasts into the same service calls as the on-screen
     * controls. The play and pause actions are handled identically, as a toggle on
     * musicService.isPlaying, so whichever button is visible behaves the same.
     */
    class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.cymerel.player.mp3.file.play":
                    if (musicService.isPlaying()) {
                        PlayFileActivity.getInstance().updatePlayButton(true);
                        musicService.pause();
                        showNotification(true);
                    } else {
                        PlayFileActivity.getInstance().updatePlayButton(false);
                        musicService.resume();
                        showNotification(false);
                    }
                    break;
                case "com.cymerel.player.mp3.file.pause":
                    if (musicService.isPlaying()) {
                        PlayFileActivity.getInstance().updatePlayButton(true);
                        musicService.pause();
                        showNotification(true);
                    } else {
                        PlayFileActivity.getInstance().updatePlayButton(false);
                        musicService.resume();
                        showNotification(false);
                    }
                    break;
                case "com.cymerel.player.mp3.file.next":
                    // Here onComplete only removes the progress callbacks before the skip.
                    onComplete();
                    musicService.skipTrack(1);
                    break;
                case "com.cymerel.player.mp3.file.previous":
                    handler.removeCallbacks(updateTimeTask);
                    musicService.skipTrack(-1);
                    break;
                case "com.cymerel.player.mp3.file.close":
                    try {
                        // stop is wrapped so that a failing service call still lets the
                        // notification be cancelled and the activity finished.
                        musicService.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(182237499);
                    // finish leads to onDestroy, which unregisters this receiver and unbinds the
                    // service.
                    finish();
                    break;
            }
        }
    }
}

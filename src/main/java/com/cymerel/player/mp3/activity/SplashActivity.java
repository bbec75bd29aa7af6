/*
 * Shows a splash screen that downloads an app settings object from a server, saves it as JSON in
 * preferences, and then moves on to MainActivity, or to PlayFileActivity when the activity was
 * opened to view a file. onCreate starts BlogFetchTask, and its onPostExecute decides what comes
 * next. When a cross promotion package is set, it shows a promotion panel in place of ads.
 * Otherwise it loads interstitials from several ad networks through provider objects, and their
 * callbacks record each Interstitial's state in the shared interstitials list. When the music
 * service is SoundCloud, ids are tested one after another with SoundCloudStreamTask until one
 * works or all fail.
 */
package com.cymerel.player.mp3.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cymerel.player.mp3.R;
import com.cymerel.player.mp3.ads.AdMobProvider;
import com.cymerel.player.mp3.ads.AdProvider;
import com.cymerel.player.mp3.ads.AdProviderListener;
import com.cymerel.player.mp3.ads.AppnextProvider;
import com.cymerel.player.mp3.ads.FacebookProvider;
import com.cymerel.player.mp3.ads.NetworkType;
import com.cymerel.player.mp3.ads.StartAppProvider;
import com.cymerel.player.mp3.callbacks.ObjectCallback;
import com.cymerel.player.mp3.data.ApiConstants;
import com.cymerel.player.mp3.data.AppUtils;
import com.cymerel.player.mp3.model.Blog;
import com.cymerel.player.mp3.model.BlogDownloadCallback;
import com.cymerel.player.mp3.model.Interstitial;
import com.cymerel.player.mp3.model.InterstitialState;
import com.cymerel.player.mp3.model.MusicService;
import com.cymerel.player.mp3.model.SongEntity;
import com.cymerel.player.mp3.task.SoundCloudStreamTask;
import com.squareup.picasso.Picasso;

import org.jsoup.Jsoup;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Navigation to MainActivity waits on two flags: dataReady (the config and any SoundCloud check
 * are finished) and adDone (an interstitial closed, none could be shown, or a cross promotion
 * that replaced the ads was closed). Whichever is set last must be followed by a call to
 * goToMainIfReady().
 */
public class SplashActivity extends Activity implements AdProviderListener, BlogDownloadCallback {

    /**
     * Order index used at startup. loadInterstitials wraps any index past the end back to 0
     * anyway.
     */
    private final static Integer ZERO_INDEX = 0;
    /**
     * DelayedAdTask waits this many milliseconds before calling showInterstitial. It is used after
     * the first load and also when the interstitial settings can't be read.
     */
    private final static Integer SPLASH_DELAY_MS = 1500;

    /**
     * Set by fetchBlog on the background thread. loadInterstitials, onInterstitialClosed and the
     * cross promotion buttons read it later on the UI thread.
     */
    private Blog blog;
    /**
     * Ads for this launch in priority order. showInterstitial shows the first LOADED entry, so
     * list position decides which ad wins.
     */
    private List<Interstitial> interstitials;
    private Map<Integer, Interstitial> interstitialsById;
    /**
     * Same object onBlogFetched receives. The SoundCloud callbacks cut its scIDs down to one id
     * and save it again.
     */
    private Blog savedBlog;
    private String[] scIDs;
    private SoundCloudStreamTask scTask;
    /**
     * Index into scIDs of the id being tested. onError advances it.
     */
    private int scIndex = 0;
    /**
     * Holds one provider per network, created in loadInterstitial and reused by showInterstitial.
     * If two interstitials share a network, the field keeps the provider made for the later one.
     */
    private AdProvider appNextAd;
    private AdProvider facebookAd;
    private AdProvider admobAd;
    private AdProvider startAppAd;
    private RelativeLayout loadingLayout;

    private boolean dataReady;
    private boolean adDone;

    public AdProviderListener interstitialListener = null;
    public BlogDownloadCallback blogCallback = null;
    /**
     * Cleared by the first onInterstitialLoaded, or by onInterstitialFailed once all have failed.
     * Only one of the two can then start the path to showInterstitial.
     */
    private boolean waitingForFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The Facebook SDK is initialised before app activation is logged through it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        interstitialListener = this;
        blogCallback = this;
        loadingLayout = (RelativeLayout) findViewById(R.id.relativeLayoutLoading);
        try {
            // Without a network only a toast is shown and no task starts, so neither navigation
            // flag is set from here.
            if (AppUtils.isNetworkAvailable(this)) {
                BlogFetchTask fetchTask = new BlogFetchTask();
                fetchTask.callback = this;
                // The task calls back onBlogEntityDownloaded on this activity when no cross
                // promotion is configured.
                fetchTask.execute(new String[]{getString(R.string.server_url)});

            } else {
                Toast.makeText(this, getString(R.string.noInternetConnection), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // If starting the fetch throws, the splash skips straight to MainActivity.
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void openPlayFile() {
        Bundle bundle = new Bundle();
        // Requires an intent with data. It is only called when the action is ACTION_VIEW. The file
        // goes to the player as a one-song list, the form PlayFileActivity reads.
        SongEntity song = new SongEntity();
        // For example, a data path of /sdcard/Music/a.mp3 gives the title "a.mp3" and the URL
        // "/sdcard/Music/a.mp3".
        song.setSongTitle(getIntent().getData().getLastPathSegment());
        song.setSongUrl(getIntent().getData().getPath());
        bundle.putString(ApiConstants.songsJsonKey, new Gson().toJson(Collections.singletonList(song)));
        Intent intent = new Intent(getApplicationContext(), PlayFileActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    private void goToMainIfReady() {
        // A splash that is finishing has already handed on, e.g. an opened file to the player.
        if (dataReady && adDone && !isFinishing()) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Rebuilds the id map and the ordered list from the settings for the order at position. Each
     * order is an array of ids: order [[3,1]] with interstitials 1 and 3 gives the list [3, 1].
     */
    private void loadInterstitials(int position) {
        interstitialsById = new HashMap<Integer, Interstitial>();
        interstitials = new ArrayList<Interstitial>();

        try {
            for (Interstitial interstitial : blog.getInterstitials()) {
                interstitialsById.put(interstitial.getId(), interstitial);
            }
            // An out-of-range order index wraps to the first order. For example, with 2 orders,
            // position 5 uses order 0.
            if (position >= blog.getInterstitialOrder().length) {
                position = 0;
            }
            // An id with no matching interstitial is skipped.
            for (Integer id : blog.getInterstitialOrder()[position]) {
                if (interstitialsById.containsKey(id))
                    interstitials.add(interstitialsById.get(id));
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e("SPLASH_ACTIVITY", "Add at least one interstitialOrder");
            new DelayedAdTask().execute(new Integer[]{SPLASH_DELAY_MS});
        } catch (Exception e) {
            // No settings, or none for the interstitials: the splash goes on after the delay too.
            e.printStackTrace();
            new DelayedAdTask().execute(new Integer[]{SPLASH_DELAY_MS});
        }
    }

    /**
     * Creates a provider for the interstitial's network and starts its load. A network name not in
     * NetworkType maps to DUMMY, which matches no case, so no provider is created for it.
     */
    protected void loadInterstitial(Interstitial interstitial) {
        NetworkType networkType;
        try {
            networkType = NetworkType.valueOf(interstitial.getNetworkType());
        } catch (IllegalArgumentException e) {
            networkType = NetworkType.DUMMY;
        }
        Log.d("SPLASH_ACTIVITY", "Loading " + interstitial.getNetworkType() + " - " + interstitial.getState().getInsterstitialState());
        switch (networkType) {
            case ADMOB:
                // Each case makes a new provider with this activity as its listener, so its
                // callbacks update the state here.
                admobAd = new AdMobProvider();
                admobAd.listener = this;
                admobAd.loadInterstitial(this, interstitial);
                break;
            case STARTAPP:
                startAppAd = new StartAppProvider();
                startAppAd.listener = this;
                startAppAd.loadInterstitial(this, interstitial);
                break;
            case FACEBOOK:
                facebookAd = new FacebookProvider();
                facebookAd.listener = this;
                facebookAd.loadInterstitial(this, interstitial);
                break;
            case APPNEXT:
                appNextAd = new AppnextProvider();
                appNextAd.listener = this;
                appNextAd.loadInterstitial(this, interstitial);
                break;
        }
    }

    /**
     * Shows only the first LOADED entry in list order, through its network's provider field, and
     * then returns. In that case adDone is set later by onInterstitialClosed.
     */
    protected void showInterstitial() {
        Log.d("SPLASH_ACTIVITY", "Showing Interstitial! :)");
        for (Interstitial interstitial : interstitials) {
            if (interstitial.getState().equals(InterstitialState.LOADED)) {
                switch (NetworkType.valueOf(interstitial.getNetworkType())) {
                    case ADMOB:
                        admobAd.showInterstitial(interstitial);
                        break;
                    case STARTAPP:
                        startAppAd.showInterstitial(interstitial);
                        break;
                    case FACEBOOK:
                        facebookAd.showInterstitial(interstitial);
                        break;
                    case APPNEXT:
                        appNextAd.showInterstitial(interstitial);
                        break;
                }
                return;
            }
        }

        // Reached when the list is empty or no entry is LOADED, for example after every load
        // failed.
        Log.d("SPLASH_ACTIVITY", "There are not insterstitial loaded to show. Starting MainActivity... ");
        adDone = true;
        goToMainIfReady();
    }

    @Override
    public void onInterstitialDisplayed(Interstitial value) {
        // Each callback sets the new state and then writes the object back into the list with
        // replaceInterstitial.
        value.setState(InterstitialState.SHOWED);
        replaceInterstitial(value);
        Log.d("SPLASH_ACTIVITY", "On Interstitial Showed - INTERSTITIAL SHOWED " + value.getNetworkType() + " - " + value.getState().getInsterstitialState());
    }

    @Override
    public void onInterstitialLoaded(Interstitial value) {
        value.setState(InterstitialState.LOADED);
        replaceInterstitial(value);
        Log.d("SPLASH_ACTIVITY", "On Interstitial Loaded - INTERSTITIAL LOADED " + value.getNetworkType() + " - " + value.getState().getInsterstitialState());
        // Only the first loaded interstitial starts the countdown to show one
        if (waitingForFirstLoad) {
            waitingForFirstLoad = false;
            // The ad shown when the delay ends is the first LOADED one in list order. It can be a
            // higher-priority ad that loaded during the 1500 ms rather than the one that started
            // the countdown.
            new DelayedAdTask().execute(new Integer[]{SPLASH_DELAY_MS});
        }
    }

    @Override
    public void onInterstitialFailed(Interstitial value) {
        value.setState(InterstitialState.FAILED);
        replaceInterstitial(value);
        Log.d("SPLASH_ACTIVITY", "On Interstitial Failed - INTERSTITIAL FAILED " + value.getNetworkType() + " - " + value.getState().getInsterstitialState());
        // Once every interstitial has failed, none will load: the splash shows none and goes on.
        for (Interstitial interstitial : interstitials) {
            if (!interstitial.getState().equals(InterstitialState.FAILED)) {
                return;
            }
        }
        // This runs only if no load has started a countdown. Otherwise DelayedAdTask will call
        // showInterstitial itself.
        if (waitingForFirstLoad) {
            waitingForFirstLoad = false;
            showInterstitial();
        }
    }

    @Override
    public void onInterstitialClosed(Interstitial value) {
        value.setState(InterstitialState.CLOSED);
        replaceInterstitial(value);
        Log.d("SPLASH_ACTIVITY", "On Interstitial Closed - INTERSTITIAL CLOSED " + value.getNetworkType() + " - " + value.getState().getInsterstitialState());
        adDone = true;
        // When a cross promotion package is set, navigation is left to the promotion's close
        // button.
        if (blog.getCrossPromotionPackage() == null || blog.getCrossPromotionPackage().length() == 0){
            goToMainIfReady();
        }
    }

    @Override
    public void onInterstitialUnavailable(Interstitial value) {
        // INIT means the entry is neither LOADED nor FAILED, so showInterstitial skips it and the
        // all-failed check in onInterstitialFailed does not pass.
        value.setState(InterstitialState.INIT);
        replaceInterstitial(value);
        Log.d("SPLASH_ACTIVITY", "On Interstitial OutTime - INTERSTITIAL NOT LOADED IN TIME " + value.getNetworkType() + " - " + value.getState().getInsterstitialState());
    }

    @Override
    public void onInterstitialClicked(Interstitial value) {
        value.setState(InterstitialState.OPENED);
        replaceInterstitial(value);
        Log.d("SPLASH_ACTIVITY", "On Interstitial Clicked - INTERSTITIAL CLICKED " + value.getNetworkType() + " - " + value.getState().getInsterstitialState());
    }

    @Override
    public void onBannerFailed() {
    }

    /**
     * Finds the entry by equals and writes the given object at that position. If the object is not
     * in the list, indexOf gives -1 and set throws IndexOutOfBoundsException.
     */
    private void replaceInterstitial(Interstitial interstitial) {
        int index = interstitials.indexOf(interstitial);
        interstitials.set(index, interstitial);
    }

    /**
     * Runs on the UI thread from onBlogFetched. It builds the list for order 0 and starts one load
     * per entry, in list order.
     */
    @Override
    public void onBlogEntityDownloaded() {
        loadInterstitials(ZERO_INDEX);
        for (Interstitial interstitial : interstitials) {
            loadInterstitial(interstitial);
        }
    }

    /**
     * doInBackground only starts a separate thread and returns at once. That thread sleeps for the
     * delay and then posts showInterstitial to the UI thread.
     */
    class DelayedAdTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because every caller passes an Integer[] holding the delay.
            return waitThenShow((Integer[])params);
        }

        protected String waitThenShow(final Integer... params) {
            final int delay = params[0];
            Log.d("SPLASH_ACTIVITY", "Waiting for " + delay + " miliseconds");
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // An interrupted sleep is only logged, and the interstitial is still
                        // shown.
                        Thread.sleep(delay);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // showInterstitial changes the list and the flags, so it is posted to the UI
                    // thread. That keeps those changes with the ad callbacks, which also run
                    // there.
                    SplashActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showInterstitial();
                        }
                    });
                }
            }).start();
            return null;
        }
    }

    /**
     * Fetches the settings on a background thread and handles them in onPostExecute on the UI
     * thread. It also receives SoundCloudStreamTask results as their ObjectCallback.
     */
    public class BlogFetchTask extends AsyncTask implements ObjectCallback {

        private BlogDownloadCallback callback;

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchBlog((String[])params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // fetchBlog returns a Blog, or null on any failure.
            onBlogFetched((Blog) o);
        }

        protected Blog fetchBlog(String... params) {
            try {
                // Waits up to 10000 ms. text() returns the page's visible text without markup, so
                // the JSON must appear in that text.
                String result = Jsoup.connect(params[0]).userAgent("Google Chrome").ignoreContentType(true).timeout(10000).get().text();
                // The JSON payload follows the "#JSON#" marker in the page text
                String json = result.split("#JSON#")[1];
                Type blogType = new TypeToken<Blog>() {
                }.getType();
                Gson gson = new Gson();
                // Also stores the result in the activity's blog field, which the ad code and the
                // promotion buttons read later.
                blog = gson.fromJson(json, blogType);
                return blog;

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returned when the request, the "#JSON#" split or the JSON parse fails. A page
            // without the marker fails at index [1].
            return null;
        }

        protected void onBlogFetched(Blog blog) {
            super.onPostExecute(blog);
            savedBlog = blog;
            try {
                Gson gson = new Gson();
                // Saved even when blog is null, in which case Gson writes the text "null".
                AppUtils.savePreference(SplashActivity.this, "app_preferences", gson.toJson(blog));
            } catch (Exception e) {
                e.printStackTrace();
            }

            loadingLayout.setVisibility(View.VISIBLE);

            try {
                if (blog != null) {
                    if (savedBlog!=null && savedBlog.getMusicService().equals(MusicService.SERVICE_SOUNDCLOUD)){
                        scIDs = savedBlog.getScIDs();
                        scTask = new SoundCloudStreamTask(getApplicationContext());
                        scTask.listener = this;

                        try {
                            // Tests the first id (scIndex 0) by appending it to the test URL. The
                            // result arrives in onSuccess or onError.
                            scTask.execute(new String[]{savedBlog.getUrlSCTest() + scIDs[scIndex]});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        dataReady = true;
                        // openPlayFile finishes the splash, so a later goToMainIfReady does
                        // nothing.
                        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) openPlayFile();
                    }
                } else {
                    // Without settings the splash still goes on to MainActivity.
                    dataReady = true;
                }

                if (blog != null && blog.getCrossPromotionPackage()!=null && blog.getCrossPromotionPackage().length() > 0) {

                    // A cross promotion replaces the interstitials. adDone is set by its close
                    // button and no ads are loaded.
                    loadingLayout.setVisibility(View.GONE);

                    final LinearLayout layout = (LinearLayout) findViewById(R.id.frameClose);
                    final RelativeLayout crossFrame= (RelativeLayout) findViewById(R.id.frameCrossPromotion);
                    ImageView close = (ImageView) findViewById(R.id.closeCrossPromotion);
                    Button buttonCross = (Button) findViewById(R.id.buttonCross);
                    final ImageView crossImage = (ImageView) findViewById(R.id.imageCross);

                    // The promotion image is loaded from the URL in the settings.
                    Picasso.with(getApplicationContext()).load(blog.getCrossPromotionImage()).into(crossImage);

                    buttonCross.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The market: URI opens the store app. If no app handles it,
                            // startActivity throws, and the catch opens the web store page
                            // instead.
                            try {
                                Uri uri = Uri.parse("market://details?id=" + blog.getCrossPromotionPackage());
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(goToMarket);
                            } catch (Exception e) {
                                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + blog.getCrossPromotionPackage());
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(goToMarket);
                            }
                        }
                    });

                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            layout.setVisibility(View.GONE);
                            crossFrame.setVisibility(View.GONE);
                            // Puts the splash image back into the view the promotion used.
                            Picasso.with(getApplicationContext()).load(R.drawable.splash_screen).into(crossImage);
                            loadingLayout.setVisibility(View.VISIBLE);
                            // From here navigation only waits on dataReady.
                            adDone = true;
                            goToMainIfReady();
                        }
                    });
                    // The panel stays up, and ads are never loaded, until its close button is
                    // pressed.
                    layout.setVisibility(View.VISIBLE);
                    crossFrame.setVisibility(View.VISIBLE);
                } else {
                    // Without a cross promotion, control returns to the activity to load the
                    // interstitials.
                    callback.onBlogEntityDownloaded();
                }
            } catch (Exception e) {
                Log.e("SPLASH_ACTIVITY", "Error: " + e.getMessage());
            }
        }

        @Override
        public void onSuccess(Object result) {
            // Only the id that worked is kept and saved. For example, ids [a, b, c] where b
            // succeeds are saved as [b].
            savedBlog.setScIDs(new String[]{scIDs[scIndex]});
            Gson gson = new Gson();
            AppUtils.savePreference(SplashActivity.this, "app_preferences", gson.toJson(savedBlog));
            // Once the check finishes, the splash is ready to leave: by opening the file, or by
            // moving on if an ad is already done.
            dataReady = true;
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) openPlayFile();
            else goToMainIfReady();
        }

        @Override
        public void onError(Object error) {

            // Try the next SoundCloud id; fall back to the first one when all have failed
            scIndex++;
            // Example: with ids [a, b] both failing, scIndex reaches 2, which is not below 2. [a]
            // is then saved, a toast is shown and the splash goes on.
            if (scIndex >= scIDs.length) {
                dataReady = true;
                Toast.makeText( getApplicationContext(), getString(R.string.limitSoundCloud), Toast.LENGTH_LONG).show();
                savedBlog.setScIDs(new String[]{scIDs[0]});
                Gson gson = new Gson();
                AppUtils.savePreference(SplashActivity.this, "app_preferences", gson.toJson(savedBlog));
                if (Intent.ACTION_VIEW.equals(getIntent().getAction())) openPlayFile();
                else goToMainIfReady();
            } else {
                try {
                    // A new task is made for each id because an AsyncTask instance can be executed
                    // only once.
                    scTask = new SoundCloudStreamTask(getApplicationContext());
                    scTask.listener = this;
                    scTask.execute(new String[]{savedBlog.getUrlSCTest() + scIDs[scIndex]});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

package com.cymerel.player.mp3;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.cymerel.player.mp3.activity.ActiveDownloadsActivity;
import com.cymerel.player.mp3.data.AppUtils;
import com.cymerel.player.mp3.model.Blog;
import com.cymerel.player.mp3.service.MusicService;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The part of Android that Robolectric leaves undone for this app, and no more: the stand-in
 * server reached through Java's proxy settings, services created for the intents the app sends
 * (bound ones by Robolectric's real bound services, started ones here), a duration for each
 * MediaPlayer data source, external storage at /sdcard, and the activities the app starts
 * launched in turn. With screens on, each screen reached is printed and drawn to a PNG.
 */
public final class Host {

    /** The server's port; the settings page at server_url reaches it through the proxy too. */
    public static final int PORT = Integer.getInteger("standin.port", 8765);
    public static final int DURATION_MS = 200000;
    private static StandInServer server;

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<Activity> activities = new ArrayList<>();
    /** Activity intents the host can't launch, such as choosers. */
    public final List<Intent> otherIntents = new ArrayList<>();
    public final List<Service> services = new ArrayList<>();
    private final Map<Service, Integer> lastStartIds = new HashMap<>();
    private int startIds;
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private boolean screens;
    private int screenCount;

    public Host(String settings) {
        if (server == null) {
            server = StandInServer.start(PORT);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(PORT));
            System.setProperty("http.nonProxyHosts", "");
        }
        server.setSettings(settings);
        // Each test is a new process of the app: the static state of the last one is gone.
        ActiveDownloadsActivity.downloads.clear();
        System.setProperty("robolectric.bindRealServices", "true");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION_MS, 0));
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
    }

    public static StandInServer server() {
        return server;
    }

    /**
     * Saves a settings variant of the stand-in server as SplashActivity leaves it after its start:
     * under app_preferences, with only the SoundCloud client id that passed.
     */
    public Blog saveSettings(String variant) {
        try (InputStream in = Host.class.getResourceAsStream("/standin/settings-" + variant + ".json")) {
            Blog blog = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Blog.class);
            String[] ids = blog.getScIDs();
            blog.setScIDs(new String[]{ids[ids.length - 1]});
            AppUtils.savePreference(app, "app_preferences", new Gson().toJson(blog));
            return blog;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The settings as the app last saved them under app_preferences. */
    public Blog savedSettings() {
        return new Gson().fromJson(AppUtils.loadPreference(app, "app_preferences"), Blog.class);
    }

    public Host screens() {
        screens = true;
        return this;
    }

    public Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.add(controller);
            activities.add(controller.get());
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The launcher activity of the manifest. */
    public Activity launchApp() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return launch(intent);
    }

    /** The newest activity that is not finishing. */
    public Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        Activity top = top();
        return type.isInstance(top) ? (T) top : null;
    }

    /**
     * Runs the app, as the device would, until the condition holds or the time is up: the main
     * looper's clock moves with real time while background work runs on its own threads.
     */
    public boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void run(long ms) {
        runUntil(() -> false, ms);
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        for (Service service : services) {
            if (lastStartIds.containsKey(service) && shadowOf(service).getStopSelfId() == lastStartIds.get(service)) {
                lastStartIds.remove(service);
                service.onDestroy();
            }
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            startService(intent);
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = intent.getComponent();
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                for (ActivityController<? extends Activity> controller : controllers) {
                    if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                        controller.pause().stop().destroy();
                    }
                }
                Activity activity = launch(intent);
                shadowOf(Looper.getMainLooper()).idle();
                if (screens) {
                    show(activity);
                }
            } else {
                otherIntents.add(intent);
            }
        }
    }

    /**
     * Bound services are Robolectric's; a service that is only started is created and started. As
     * on Android, one still running gets the start; once it stops itself at the id of its latest
     * start, it is destroyed.
     */
    private void startService(Intent intent) {
        if (intent.getComponent() == null || intent.getComponent().getClassName().equals(MusicService.class.getName())) {
            return;
        }
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            int startId = ++startIds;
            for (Service service : services) {
                if (service.getClass() == type && lastStartIds.containsKey(service)) {
                    lastStartIds.put(service, startId);
                    service.onStartCommand(intent, 0, startId);
                    return;
                }
            }
            Service service = Robolectric.buildService(type, intent).create().startCommand(0, startId).get();
            services.add(service);
            lastStartIds.put(service, startId);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Prints the activity, its visible texts and list rows, and writes a PNG of it under target/. */
    public void show(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screens/" + (++screenCount) + "-" + activity.getClass().getSimpleName() + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.out.println("  (" + file + ")");
        }
    }

    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                texts(list.getChildAt(i), row);
                System.out.println(indent + "row " + (list.getFirstVisiblePosition() + i + 1) + ":" + row);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static void texts(View view, StringBuilder row) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            row.append(" | ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}

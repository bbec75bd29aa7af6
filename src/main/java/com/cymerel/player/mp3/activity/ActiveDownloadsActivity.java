/*
 * Shows a list of song downloads with progress bars and runs those downloads in a background
 * service nested in the same class. The activity adds an entry, built from the launching intent's
 * "url" and "titulo" extras, to the shared static downloads list, binds that list to an adapter,
 * and starts DownloadingService on a fresh creation. The service turns entries it has not seen yet
 * into DownloadTasks on a five-thread pool, each writing an .mp3 into the Music folder of external
 * storage. It broadcasts arrays of positions and percents through LocalBroadcastManager, and
 * progressReceiver feeds them into updateProgress, which updates entries and redraws rows on
 * screen; a finished row gets a play button.
 */
package com.cymerel.player.mp3.activity;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cymerel.player.mp3.R;
import com.cymerel.player.mp3.data.ApiConstants;
import com.cymerel.player.mp3.data.AppUtils;
import com.cymerel.player.mp3.data.DownloadProgress;
import com.cymerel.player.mp3.model.SongEntity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ActiveDownloadsActivity extends NavigationDrawerActivity {


    private LinearLayout tabLayout;
    /**
     * Backed directly by the static downloads list, so entries the service marks finished show
     * once the list is redrawn.
     */
    private ArrayAdapter<DownloadProgress> adapter;
    private ListView listView;
    /**
     * Play queue built from play clicks on finished rows; it lives as long as this activity
     * instance.
     */
    private List<SongEntity> songs;

    /**
     * Static, so the service walks the same list the activity appends to; synchronized, since the
     * two do so on different threads. nextId gives each entry an increasing id, which cancel
     * requests match against.
     */
    public static List<DownloadProgress> downloads = Collections.synchronizedList(new ArrayList<DownloadProgress>());
    public static long nextId = 0;
    private int menuId = 10;
    /**
     * Lets registration and unregistration be called in any order without touching the receiver
     * twice.
     */
    private boolean receiverRegistered;

    /**
     * super.onCreate is not called here directly; initLayout gets the saved state, the layout and
     * the menu id instead.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle state) {
        super.initLayout(state, R.layout.activity_my_music, menuId);

        tabLayout = (LinearLayout) findViewById(R.id.linearTabMusic);
        tabLayout.setBackgroundColor(getResources().getColor(actionBarColor));
        songs = new ArrayList<>();

        listView = (ListView) findViewById(R.id.listViewArchivos);

        // When the screen is opened without extras, getExtras returns null and getString throws; a
        // missing "titulo" throws too. The catch swallows both, so no entry is added. replaceAll
        // strips every literal "null" from the title, e.g. "null - Song" becomes " - Song".
        try {
            Bundle bundle = getIntent().getExtras();
            String url = bundle.getString("url");
            String title = bundle.getString("titulo").replaceAll("null", "");

            // The entry takes the current nextId and then increments it, so the first entry gets
            // id 0.
            if (url != null)
                downloads.add(new DownloadProgress(nextId++, url, title));
        } catch (Exception e) { e.printStackTrace(); }

        // ArrayAdapter inflates row_active_download and fills textViewDownload; updateRow then
        // sets the progress bar, title and button on top of that.
        adapter = new ArrayAdapter<DownloadProgress>(this, R.layout.row_active_download, R.id.textViewDownload, downloads) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                DownloadProgress item = getItem(position);
                updateRow(item, row);
                return row;
            }
        };

        listView.setAdapter(adapter);

        // Runs only on a fresh creation, not after recreation from saved state. If the service is
        // already running, the start queues another intent, and onStartCommand first republishes
        // all progress so this instance catches up.
        if (state == null) {
            Intent helperService = new Intent(this, DownloadingService.class);
            helperService.putParcelableArrayListExtra("files", new ArrayList<Parcelable>(downloads));
            startService(helperService);
        }

        registerProgressReceiver();

        bannerContainer = (RelativeLayout) findViewById(R.id.ad);
        if(bannerContainer != null) {
            try {
                loadBanner(blog.getFirstBannerNetwork(), blog.getFirstBannerPlacementId());
            } catch (Exception e) {
                Log.e("ACTIVE_DOWNS_ACTIVITY", "ERROR SHOWING BANNER: " + e.getMessage());
                e.printStackTrace();
            }
        }

        // A failure in the rate dialog is only logged, so it cannot stop the screen from opening.
        try { showRateDialog(); } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the receiver would keep receiving broadcasts and touching views of a
        // destroyed activity.
        unregisterProgressReceiver();
    }

    private void registerProgressReceiver() {
        // Unregistering first keeps a second call from registering the same receiver twice.
        unregisterProgressReceiver();
        IntentFilter progressFilter = new IntentFilter();
        progressFilter.addAction(DownloadingService.progressAction);

        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, progressFilter);
        receiverRegistered = true;
    }

    private void unregisterProgressReceiver() {
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Draws one entry into its row. At 100 or more it hides the spinner, clamps the stored value
     * to 100 and wires the play button to the file path the task recorded.
     */
    private void updateRow(final DownloadProgress item, View row) {
        ProgressBar progressHorizontal = (ProgressBar) row.findViewById(R.id.progressBarHorizontalDownload);
        progressHorizontal.setProgress(item.getProgress());
        ProgressBar progressCicle = (ProgressBar) row.findViewById(R.id.progressBarCicleDownloading);
        TextView fileTitle = (TextView) row.findViewById(R.id.textViewDownload);
        fileTitle.setText(item.getTitle());

        final ImageButton buttonCancelPlay = (ImageButton) row.findViewById(R.id.buttonCancelPlay);
        if(item.getProgress() >= 100) {
            progressCicle.setVisibility(View.GONE);
            // Keeping the value at exactly 100 lets updateProgress use != 100 to tell finished
            // entries apart.
            item.setProgress(100);
            buttonCancelPlay.setVisibility(View.VISIBLE);
            buttonCancelPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plays the file that this row's download task wrote.
                    try {
                        SongEntity songEntity = new SongEntity();
                        songEntity.setSongTitle(item.getTitle() + ".mp3");
                        songEntity.setSongUrl(item.getFilePath());
                        // songs is kept across clicks, so every click puts another entry in the
                        // queue, at its head, so that the tapped file plays first.
                        songs.add(0, songEntity);

                        Gson gson = new Gson();
                        String songsJson = gson.toJson(songs);

                        Bundle bundle = new Bundle();
                        bundle.putString(ApiConstants.songsJsonKey, songsJson);
                        Intent playIntent = new Intent(getApplicationContext(), PlayFileActivity.class);
                        playIntent.putExtras(bundle);
                        startActivity(playIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * item is a position in the list. Progress above 100 is clamped to 100; a smaller value is
     * stored only while the entry is not yet at 100, so a finished entry never moves back.
     */
    protected void updateProgress(int item, int progress) {

        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();

        if (progress > 100) {
            adapter.getItem(item).setProgress(100);
        } else {
            if(adapter.getItem(item).getProgress() != 100)
                adapter.getItem(item).setProgress(progress);
        }

        // Redraws the whole list only on multiples of 5: 35 triggers it, 37 does not.
        if (progress % 5 == 0) {
            adapter.notifyDataSetChanged();
        }

        // Only rows currently on screen are refreshed directly
        if (item < first || item > last) {
            return;
        }

        // getChildAt counts from the first visible row, so position 12 with first visible 10 is
        // child 2.
        int offset = item - first;
        View view = listView.getChildAt(offset);
        updateRow(adapter.getItem(item), view);
    }

    /**
     * positions and progress are parallel arrays; positions[i] pairs with progress[i], and both
     * must be equally long.
     */
    protected void updateProgressList(int[] positions, int[] progress) {
        for (int i = 0; i < positions.length; i++) {
            updateProgress(positions[i], progress[i]);
        }
    }

    /**
     * Service broadcasts are "oneshot" and carry arrays for every task; the single-value form uses
     * -1 defaults, and a position of -1 means the extra was missing and is ignored.
     */
    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(DownloadingService.progressAction)) {
                if (intent.getBooleanExtra("oneshot", false)) {
                    int[] progress = intent.getIntArrayExtra("progressFile");
                    int[] positions = intent.getIntArrayExtra("position");
                    updateProgressList(positions, progress);
                    return;
                }

                int progress = intent.getIntExtra("progressFile", -1);
                int position = intent.getIntExtra("position", -1);
                if (position == -1) {
                    return;
                }
                updateProgress(position, progress);
            }
        }
    };


    /**
     * IntentService handles one intent at a time on its worker thread; within one intent the
     * downloads run side by side on the pool.
     */
    public static class DownloadingService extends IntentService {

        /**
         * Public so the activity's IntentFilter uses the same string.
         */
        public static String progressAction = DownloadingService.class.getName() + ".progress_update";
        private static final String cancelAction = DownloadingService.class.getName() + "action_cancel_download";

        private ExecutorService executor;
        private CompletionService<DownloadResult> completionService;
        private LocalBroadcastManager broadcastManager;
        /**
         * Time of the last broadcast, used to throttle publishProgress.
         */
        private long lastPublish = 0;
        /**
         * Set by the first onHandleIntent; after that every new start republishes progress at
         * once.
         */
        private boolean started;
        private boolean cancelReceiverRegistered;

        public DownloadingService() {
            super("DownloadingService");
        }

        @Override
        public void onCreate() {
            super.onCreate();
            // At most five downloads transfer at the same time; later tasks wait in the pool's
            // queue.
            executor = Executors.newFixedThreadPool(5);
            // Hands back futures in the order tasks finish, so onHandleIntent can wait for exactly
            // as many as it submitted.
            completionService = new ExecutorCompletionService<>(executor);
            broadcastManager = LocalBroadcastManager.getInstance(this);

            registerCancelReceiver();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            unregisterCancelReceiver();
            // shutdown lets tasks already submitted finish but accepts no new ones.
            executor.shutdown();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // onStartCommand runs on the main thread before the intent is queued, so progress goes
            // out even while the worker is busy with an earlier batch.
            if (started) {
                publishProgress(true);
            }

            return super.onStartCommand(intent, flags, startId);
        }

        /**
         * Every task created so far. Each batch starts at tasks.size(), so task i always covers
         * downloads position i: with 3 tasks and 5 entries, the new tasks get indices 3 and 4.
         */
        private List<DownloadTask> tasks = new ArrayList<>();

        @Override
        protected void onHandleIntent(Intent intent) {
            // Each intent downloads the entries added to downloads since the last one, so a
            // download started during an earlier batch runs once that batch ends.
            started = true;

            Collection<DownloadTask> list = new ArrayList<>();

            int j = tasks.size();
            // Iterating a view of a synchronizedList needs this manual lock, or the activity could
            // add an entry mid-walk.
            synchronized (downloads) {
                for (DownloadProgress df : downloads.subList(j, downloads.size())) {
                    list.add(new DownloadTask(j++, df));
                }
            }
            tasks.addAll(list);

            for (DownloadTask task : list) {
                completionService.submit(task);
            }

            int size = list.size();

            // Wait for every download to finish
            for (int i = 0; i < size; i++) {
                Future<DownloadResult> future;

                try {
                    // take blocks until some task finishes; get rethrows a task's exception as
                    // ExecutionException, which is logged, so one failed download does not stop
                    // the wait for the others.
                    future = completionService.take();
                    future.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }

            // Forced, so the final states reach the activity even when the last throttled publish
            // was skipped.
            publishProgress(true);
        }

        // Sends progress of all tasks, at most every 800 ms unless forced
        private void publishProgress(boolean force) {
            // With a publish at 1000 ms, a request at 1500 ms is dropped and one at 1900 ms is
            // sent.
            if (force || (System.currentTimeMillis() - lastPublish) > 800) {

                lastPublish = System.currentTimeMillis();

                // Both arrays follow tasks in order, so position[i] is the downloads index of task
                // i.
                int[] position = new int[tasks.size()];
                int[] progress = new int[tasks.size()];

                for (int i = 0; i < tasks.size(); i++) {
                    DownloadTask task = tasks.get(i);

                    position[i] = task.index;
                    progress[i] = task.percent;
                }

                broadcastProgress(position, progress);
            }
        }

        private void requestPublish() {
            publishProgress(false);
        }

        /**
         * Synchronized on the service, since pool threads and the main thread can both reach it.
         */
        private synchronized void broadcastProgress(int[] positions, int[] progress) {
            final Intent progressIntent = new Intent();
            progressIntent.setAction(progressAction);
            progressIntent.putExtra("position", positions);
            progressIntent.putExtra("progressFile", progress);
            progressIntent.putExtra("oneshot", true);

            broadcastManager.sendBroadcast(progressIntent);
        }

        /**
         * cancelReceiverRegistered records whether cancelReceiver is registered. Per-task
         * cancellation is DownloadTask.cancelled.
         */
        private void registerCancelReceiver() {
            unregisterCancelReceiver();
            IntentFilter cancelFilter = new IntentFilter();
            cancelFilter.addAction(cancelAction);

            LocalBroadcastManager.getInstance(this).registerReceiver(cancelReceiver, cancelFilter);
            cancelReceiverRegistered = true;
        }

        private void unregisterCancelReceiver() {
            if (cancelReceiverRegistered) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelReceiver);
                cancelReceiverRegistered = false;
            }
        }

        /**
         * Cancels by DownloadProgress id, taken from nextId, not by position; -1 means the "id"
         * extra was missing. Only the first matching task is cancelled.
         */
        private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals(cancelAction)) {

                    long itemId = intent.getLongExtra("id", -1);
                    if (itemId == -1) {
                        return;
                    }

                    for (DownloadTask task : tasks) {
                        if (task.item.getId() == itemId) {
                            // cancel only sets a flag that download checks before each attempt, so
                            // a transfer already reading runs to the end of its read loop.
                            task.cancel();
                            break;
                        }
                    }
                }
            }
        };

        /**
         * Carries no data; onHandleIntent calls get only to wait for a task and surface its
         * exception.
         */
        class DownloadResult {
        }

        /**
         * One task per downloads entry. index is the entry's position, used in broadcasts and in
         * downloads.get; percent is read by publishProgress on another thread.
         */
        class DownloadTask implements Callable {

            private final DownloadProgress item;
            private int percent;
            private int index;
            private boolean cancelled;

            public DownloadTask(int index, DownloadProgress item) {
                this.index = index;
                this.item = item;
            }

            @Override
            public Object call() throws Exception {
                return download();
            }

            // Repeats until the item reports completion or the task is cancelled
            public DownloadResult download() throws Exception {

                // Each pass is one full attempt; a pass that does not reach 100 starts again from
                // the beginning.
                while (item.getProgress() < 100 && !cancelled) {
                    File root = Environment.getExternalStorageDirectory();
                    File dir = new File(root.getAbsolutePath() + "/Music");
                    if (!dir.exists())
                        dir.mkdirs();


                    URL url = new URL(item.getUrl());
                    URLConnection conexion = url.openConnection();
                    conexion.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
                    conexion.connect();
                    // getContentLength returns -1 when the server sends no length.
                    int lenghtOfFile = conexion.getContentLength();

                    // The bytes are read from a new connection opened by openStream; conexion only
                    // supplies the length.
                    InputStream input = new BufferedInputStream(url.openStream());
                    String fileName = item.getTitle() + ".mp3";
                    File target = new File(dir, fileName);
                    // Rejects titles that resolve outside Music: a title of "../x" lands in the
                    // storage root, throws IOException and ends the task.
                    if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                        input.close();
                        throw new IOException("Invalid file name: " + fileName);
                    }
                    // Each task keeps its own file, which the play button of its row opens.
                    String currentFilePath = Environment.getExternalStorageDirectory() + "/Music/" + fileName;
                    downloads.get(index).setFilePath(currentFilePath);

                    // A file already at that path counts as done and is not downloaded again.
                    if (!AppUtils.fileExists(currentFilePath)) {

                        OutputStream output = new FileOutputStream(currentFilePath);
                        byte data[] = new byte[1024];

                        long total = 0;
                        int count;
                        try {
                            while ((count = input.read(data)) != -1) {
                                total += count;
                                // The check sees the percent of the previous chunk; requestPublish
                                // drops calls inside 800 ms anyway.
                                if (percent % 5 == 0) {
                                    requestPublish();
                                }
                                // 512000 of 1024000 bytes gives 50. With a length of -1 the result
                                // is negative, which is why completion below also accepts
                                // lenghtOfFile < 0.
                                percent = (int) ((total * 100) / lenghtOfFile);
                                output.write(data, 0, count);
                            }

                            // Only exactly 100, or a stream of unknown length read to its end,
                            // marks the item done. Anything else lets the outer loop repeat.
                            if (percent == 100 || lenghtOfFile < 0) {
                                item.setProgress(100);
                                downloads.get(index).setProgress(100);
                            }

                            output.flush();
                        } finally {
                            output.close();
                            input.close();
                            // A partial file is removed, so that the next pass downloads it again
                            // rather than taking it for one already there.
                            if (item.getProgress() < 100) {
                                new File(currentFilePath).delete();
                            }
                        }
                    } else {
                        input.close();
                        item.setProgress(100);
                        downloads.get(index).setProgress(100);
                        // A pool thread has no Looper to make a Toast on: it is made on the main one.
                        new Handler(Looper.getMainLooper()).post(() ->
                                Toast.makeText(getApplicationContext(), getString(R.string.songAlreadyDownloaded), Toast.LENGTH_SHORT).show());
                    }

                    // Publishes after every attempt, finished or not.
                    requestPublish();
                }
                return new DownloadResult();
            }

            public void cancel() {
                this.cancelled = true;
            }
        }
    }
}

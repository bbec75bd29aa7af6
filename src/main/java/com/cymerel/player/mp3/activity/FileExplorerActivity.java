/*
 * Lists the .mp3 and .m4a files in /sdcard/Music and plays a tapped one in PlayFileActivity.
 * listDirectory fills the adapter's FileEntry rows and the songs play queue from the same scan.
 * playFile moves the chosen file to the head of that queue and passes the whole queue, as Gson
 * JSON, to the player. Rows whose data reads "folder" or "parent directory" open that path instead
 * of playing it.
 */
package com.cymerel.player.mp3.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.cymerel.player.mp3.R;
import com.cymerel.player.mp3.adapter.FileAdapter;
import com.cymerel.player.mp3.data.ApiConstants;
import com.cymerel.player.mp3.data.FileEntry;
import com.cymerel.player.mp3.model.SongEntity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileExplorerActivity extends NavigationDrawerActivity {

	private File currentDir;
	private FileAdapter adapter;
    private LinearLayout tabLayout;
    private ListView listView;
    /**
     * listDirectory appends without clearing, so this holds the files of every directory listed so
     * far.
     */
    private List<SongEntity> songs;
    private int menuId = 3;

	@SuppressLint("MissingSuperCall")
    @Override
	protected void onCreate(Bundle state) {
        super.initLayout(state, R.layout.activity_my_music, menuId);

        songs = new ArrayList<>();
        currentDir = new File("/sdcard/Music/");
		listDirectory(currentDir);

        bannerContainer = (RelativeLayout) findViewById(R.id.ad);
        if(bannerContainer != null) {
            try {
                loadBanner(blog.getFirstBannerNetwork(), blog.getFirstBannerPlacementId());
            } catch (Exception e) {
                Log.e("FILE_EXPLORER_ACTIVITY", "ERROR SHOWING BANNER: " + e.getMessage());
                e.printStackTrace();
            }
        }
	}

	private void listDirectory(File dir) {

        FilenameFilter filter = new Mp3Filter();
		// listFiles returns null when the directory is missing or unreadable; the loop below then
		// throws, the empty catch swallows it, and the list shows no entries.
		File[] files = dir.listFiles(filter);

        this.setTitle(getString(R.string.optionMyMusic));
        List<FileEntry> entries = new ArrayList<>();
        
        try {
            // The filter looks only at names, so a directory named "x.mp3" passes it; isFile keeps
            // it out.
            for(File file : files)
            	if(file.isFile()) {
                    entries.add(new FileEntry(file.getName(),
                            "File Size: " + file.length(), file.getAbsolutePath()));

                    SongEntity songEntity = new SongEntity();
                    songEntity.setSongTitle(file.getName());
                    songEntity.setSongUrl(file.getAbsolutePath());
                    songs.add(songEntity);
                }
        } catch (Exception e) { }

		// Sorting uses FileEntry's natural order, so it must be Comparable.
		Collections.sort(entries);
		adapter = new FileAdapter(this, R.layout.row_file_chooser, entries);

        listView = (ListView) findViewById(R.id.listViewArchivos);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                FileEntry item = adapter.getFile(position);
                if (item.getData().equalsIgnoreCase("folder")
                        || item.getData().equalsIgnoreCase("parent directory")) {
                    currentDir = new File(item.getPath());
                    listDirectory(currentDir);
                } else {
                    playFile(item);
                }
            }
        });

        tabLayout = (LinearLayout) findViewById(R.id.linearTabMusic);
        tabLayout.setBackgroundColor(getResources().getColor(actionBarColor));
	}

	private void playFile(FileEntry item) {
        try {

            SongEntity song = new SongEntity();
            song.setSongUrl(item.getPath());
            song.setSongTitle(item.getName());

            // Move the chosen file to the head of the play queue
            boolean fileInList = false;
            // Removes the first queue entry with the same path before putting the file at the
            // head: [a, b, c] with b tapped becomes [b, a, c].
            int i = 0;
            while (i < songs.size() && !fileInList) {
                SongEntity currentSong = songs.get(i);
                try {
                    if(currentSong.getSongUrl().equals(song.getSongUrl())) {
                        songs.remove(i);
                        fileInList = true;
                    }
                } catch (Exception e) {
                    // A song with a null URL throws in equals; it is logged and the search goes
                    // on.
                    Log.e("ONFILECLIC", e.getMessage());
                }
                i++;
            }

            songs.add(0, song);

            Gson gson = new Gson();
            String songsJson = gson.toJson(songs);

            Bundle bundle = new Bundle();
            bundle.putString(ApiConstants.songsJsonKey, songsJson);
            Intent playIntent = new Intent(getApplicationContext(), PlayFileActivity.class);
            playIntent.putExtras(bundle);
            startActivity(playIntent);
        } catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Accepts both extensions, so .m4a files are listed and queued too.
	 */
	class Mp3Filter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String name) {
            // The extension matches in any letter case, ".Mp3" too.
            return (name.toLowerCase().endsWith(".mp3") || name.toLowerCase().endsWith(".m4a"));
        }
    }
}

/*
 * Binds a list of FileEntry items to list rows, writing each entry's name and data text into the
 * row's two text views. getItem is routed through getFile, so callers get entries from the list
 * the constructor stored.
 */
package com.cymerel.player.mp3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cymerel.player.mp3.R;
import com.cymerel.player.mp3.data.FileEntry;

import java.util.List;

public class FileAdapter extends ArrayAdapter {

    private Context context;
    private int layoutResourceId;
    /**
     * The list given to the constructor; getView and getFile read positions straight from it.
     */
    private List<FileEntry> items;

    @Override
    public Object getItem(int position) {
        // Returns the FileEntry from the stored list rather than the base adapter's lookup; an
        // out-of-range position throws from List.get.
        return getFile(position);
    }

    public FileAdapter(Context context, int layoutResourceId, List objects) {
        super(context, layoutResourceId, objects);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.items = objects;
    }

    public FileEntry getFile(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only a new row is inflated, and it is inflated
        // without a parent.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(this.layoutResourceId, null);
        }
        FileEntry file = items.get(position);
        // A null entry leaves the row's texts unchanged, so a recycled row keeps the previous
        // item's name and data.
        if (file != null) {
            TextView tvFileName = (TextView) convertView.findViewById(R.id.tvFileName);
            TextView tvFileSize = (TextView) convertView.findViewById(R.id.tvFileSize);

            if (tvFileName != null)
                tvFileName.setText(file.getName());

            if (tvFileSize != null)
                tvFileSize.setText(file.getData());

        }
        return convertView;
    }
}

/*
 * Fills a grid with the newest videos in the device's media store, at most MAX_ITEMS of them, and
 * passes the tapped one to the listener as an ImageInfo. loadVideos rebuilds the shared items list
 * and tells the adapter, which draws each cell as a video thumbnail; it runs on construction and
 * again in onResume so new videos appear. updatePreviewHeight sizes the grid to its panel.
 */
package com.jalrolix.mocha.ui.chatviews;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.helper.image.ImageInfo;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.natcom.superapp.R;

import java.util.ArrayList;

/**
 * The gallery panel of the chat bar: the newest videos on the device. A tap sends one.
 */
public class MediaPreviewView {
    private static final int MAX_ITEMS = 30;

    public interface OnVideoSelectedListener {
        void onVideoPicked(ImageInfo imgInfo);
    }

    private final ChatActivity activity;
    private final OnVideoSelectedListener listener;
    private final View container;
    private final GridView gridView;
    private final ArrayList<ImageInfo> items = new ArrayList<>();
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused; the item layout's root must be an ImageView for this cast
            // to hold.
            ImageView view = (ImageView) convertView;
            if (view == null) {
                view = (ImageView) LayoutInflater.from(activity).inflate(R.layout.item_media_preview, parent, false);
            }
            ImageLoader.getInstance(activity).displayVideo(items.get(position).getVideoContentUri(), view);
            return view;
        }
    };

    public MediaPreviewView(ChatActivity activity, View container, OnVideoSelectedListener listener) {
        this.activity = activity;
        this.container = container;
        this.listener = listener;
        gridView = (GridView) container.findViewById(R.id.media_preview_grid);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnVideoSelectedListener l = MediaPreviewView.this.listener;
                if (l != null) {
                    l.onVideoPicked(items.get(position));
                }
            }
        });
        loadVideos();
    }

    private void loadVideos() {
        // Cleared first, so a failed query leaves an empty grid rather than the old entries.
        items.clear();
        // The columns are read by position below: 0 the id, 1 the file path, 2 the size in bytes,
        // 3 the duration in milliseconds.
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION};
        // DATE_ADDED descending puts the newest first, so the rows kept are the newest videos; a
        // null cursor is allowed by try-with-resources and skipped by the loop.
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            // The size check stops the loop once 30 items are collected.
            while (cursor != null && cursor.moveToNext() && items.size() < MAX_ITEMS) {
                ImageInfo info = new ImageInfo();
                int id = cursor.getInt(0);
                info.setMediaId(id);
                info.setImagePath(cursor.getString(1));
                info.setFileSize(cursor.getLong(2));
                // Milliseconds are cut down to whole seconds: 65,900 ms becomes 65.
                info.setDurationInSecond((int) (cursor.getLong(3) / 1000L));
                info.setVideo(true);
                // The content Uri is the video collection's Uri with the row id appended; the
                // adapter loads thumbnails from it.
                info.setVideoContentUri(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        String.valueOf(id)).toString());
                items.add(info);
            }
        } catch (SecurityException e) {
            // Without the storage permission the panel stays empty.
        }
        // Runs after a SecurityException too, so the grid redraws from the cleared list.
        adapter.notifyDataSetChanged();
    }

    /** The grid takes the panel's current height. */
    public void updatePreviewHeight() {
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // The container must be laid out first; before that getHeight() is 0 and the grid would
        // get no height.
        params.height = container.getHeight();
        gridView.setLayoutParams(params);
    }

    public void onResume() {
        loadVideos();
    }
}

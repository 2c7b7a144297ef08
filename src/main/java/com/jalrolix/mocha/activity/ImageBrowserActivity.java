/*
 * Builds a grid of gallery image paths and a selection around them. loadImages fills images from
 * MediaStore once in onCreate. ImageAdapter draws each path with a check mark taken from selected,
 * and onImageClicked either returns one path at once or toggles it in selected. selected is the
 * shared state: it survives recreation through onSaveInstanceState, sets the check marks and the
 * accept button's enabled state, and is the list the accept button hands back. The adapter is
 * created before loadImages runs, because loadImages ends by notifying it.
 */
package com.jalrolix.mocha.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.natcom.superapp.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks images from the device gallery. "param_action" is "action.SIMPLE_PICK" (one image,
 * returned at once) or "action.MULTIPLE_PICK" (up to "max_images", returned with the accept
 * button, whose text is "accept_text"; "list_image_selected" are preselected). The paths come back
 * as the string list "data".
 */
public class ImageBrowserActivity extends BaseSlidingFragmentActivity {
    public static final String ACTION_SIMPLE_PICK = "action.SIMPLE_PICK";
    public static final String ACTION_MULTIPLE_PICK = "action.MULTIPLE_PICK";

    /**
     * Paths of the gallery images in grid order; the adapter and the click listener index into it
     * by position.
     */
    private final ArrayList<String> images = new ArrayList<>();
    /**
     * Paths picked so far in multiple mode, in tap order. It is replaced by a copy of the restored
     * or preselected list, so it may hold paths that are not in images.
     */
    private ArrayList<String> selected = new ArrayList<>();
    private boolean multiple;
    private int maxImages;
    private Button acceptButton;
    private ImageAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browser);
        Intent intent = getIntent();
        // Any action other than the multiple one, including a missing extra, gives single pick.
        multiple = ACTION_MULTIPLE_PICK.equals(intent.getStringExtra("param_action"));
        // A missing limit defaults to 10 for multiple pick and 1 for single pick; zero or a
        // negative value is forced to 1.
        maxImages = intent.getIntExtra("max_images", multiple ? 10 : 1);
        if (maxImages <= 0) maxImages = 1;
        // After recreation the saved selection wins over the intent extra. If the saved bundle
        // lacks the key, the selection starts empty and does not fall back to the intent.
        ArrayList<String> preselected = savedInstanceState != null
                ? savedInstanceState.getStringArrayList("list_image_selected")
                : intent.getStringArrayListExtra("list_image_selected");
        if (preselected != null) selected = new ArrayList<>(preselected);

        acceptButton = findViewById(R.id.image_browser_accept);
        String acceptText = intent.getStringExtra("accept_text");
        if (!TextUtils.isEmpty(acceptText)) acceptButton.setText(acceptText);
        // Single pick returns on the first tap, so the button is hidden there.
        acceptButton.setVisibility(multiple ? View.VISIBLE : View.GONE);
        acceptButton.setOnClickListener(v -> returnSelection(selected));
        findViewById(R.id.image_browser_back).setOnClickListener(v -> onBackPressed());

        GridView grid = findViewById(R.id.image_browser_grid);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onImageClicked(images.get(position));
            }
        });
        loadImages();
        updateAcceptButton();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putStringArrayList("list_image_selected", selected);
        super.onSaveInstanceState(outState);
    }

    private void loadImages() {
        images.clear();
        String[] projection = {MediaStore.Images.Media.DATA};
        // Sorted newest first; try-with-resources closes the cursor even when reading throws.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor != null) {
                int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(column);
                    // Rows with an empty path, or whose file is no longer on disk, are skipped, so
                    // the grid holds only existing files.
                    if (!TextUtils.isEmpty(path) && new File(path).exists()) images.add(path);
                }
            }
        } catch (SecurityException e) {
            showToastRes(R.string.permission_denied);
        }
        adapter.notifyDataSetChanged();
    }

    private void onImageClicked(String path) {
        if (!multiple) {
            ArrayList<String> result = new ArrayList<>();
            result.add(path);
            returnSelection(result);
            return;
        }
        // Toggles by string equality: a picked path is removed, and a new one is added only while
        // below the limit. With max_images 3 and three picked, a fourth tap shows the limit toast
        // and changes nothing, while tapping a picked one frees a slot.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() < maxImages) {
            selected.add(path);
        } else {
            showToast(getString(R.string.image_browser_max, maxImages));
        }
        // Redraws the cells so the check marks follow selected.
        adapter.notifyDataSetChanged();
        updateAcceptButton();
    }

    private void updateAcceptButton() {
        acceptButton.setEnabled(!selected.isEmpty());
    }

    private void returnSelection(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra("data", paths);
        setResult(RESULT_OK, data);
        finish();
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.item_image_browser, parent, false);
            ImageView image = view.findViewById(R.id.image_browser_item);
            View check = view.findViewById(R.id.image_browser_check);
            String path = images.get(position);
            Glide.with(ImageBrowserActivity.this).load(new File(path)).centerCrop().into(image);
            // Cells are recycled, so visibility is set both ways each time; otherwise a reused
            // cell could keep an old check mark.
            check.setVisibility(selected.contains(path) ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}

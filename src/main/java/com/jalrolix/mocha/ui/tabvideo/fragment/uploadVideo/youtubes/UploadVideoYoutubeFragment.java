/*
 * Fragment for uploading a video by link. Its link field, category spinner, upload button,
 * checkbox and term text are bound through UploadVideoYoutubeFragment_ViewBinding, which routes
 * taps on btnUpload and tvTerm to onViewClicked. It also takes presenter callbacks through
 * UploadVideoYoutubeView and spinner selection events through AdapterView.OnItemSelectedListener.
 */
package com.jalrolix.mocha.ui.tabvideo.fragment.uploadVideo.youtubes;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.natcom.superapp.R;
import com.jalrolix.mocha.ui.tabvideo.BaseVideoFragment;

public class UploadVideoYoutubeFragment extends BaseVideoFragment implements UploadVideoYoutubeView, AdapterView.OnItemSelectedListener {

    /**
     * These fields are set by the binding class constructor and set back to null by its unbind().
     * They are only usable between those two calls.
     */
    @BindView(R.id.edLinkYouTube)
    EditText edLinkYouTube;

    @BindView(R.id.spCategory)
    Spinner spCategory;

    @BindView(R.id.btnUpload)
    Button btnUpload;

    @BindView(R.id.tvNotifyCategoryEmpty)
    TextView tvNotifyCategoryEmpty;

    @BindView(R.id.checkbox_upload_onmedia)
    CheckBox checkboxUploadOnmedia;

    @BindView(R.id.tvTerm)
    TextView tvTerm;

    @Override
    public void showLoading() {

    }

    @Override
    public void onUploadSuccess() {

    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @OnClick({R.id.btnUpload, R.id.tvTerm})
    public void onViewClicked(View view) {
    }
}

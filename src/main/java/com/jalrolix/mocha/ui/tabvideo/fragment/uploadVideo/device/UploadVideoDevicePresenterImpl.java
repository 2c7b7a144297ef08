package com.jalrolix.mocha.ui.tabvideo.fragment.uploadVideo.device;

import app.game.http.HttpRequest;
import app.game.http.ProgressCallback;
import app.tabvideo.bridge.VideoTabView;
import app.tabvideo.di.TabVideoView;
import app.video.service.VideoService2;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.model.tab_video.Category;
import com.jalrolix.mocha.model.tab_video.Video;

import java.util.ArrayList;

/**
 * Uploads a video file from the device to the user's channel, in one of the video categories,
 * and reports the progress to the screen.
 */
public class UploadVideoDevicePresenterImpl implements UploadVideoDevicePresenter {
    private final UploadVideoDeviceView view;
    private final VideoService2 videoService;
    private final VideoTabView settings;
    private ArrayList<Category> categories = new ArrayList<>();
    private HttpRequest uploadRequest;

    public UploadVideoDevicePresenterImpl(ApplicationController application, TabVideoView view) {
        this.view = (UploadVideoDeviceView) view;
        this.videoService = application.getAppComponent().client();
        this.settings = application.getAppComponent().settings();
    }

    @Override
    public void loadCategories() {
        categories = settings.getCategories();
        ArrayList<String> names = new ArrayList<>();
        for (Category category : categories) {
            names.add(category.getName());
        }
        view.showCategories(names);
    }

    @Override
    public void uploadVideo(String filePath, String title, String description, int categoryIndex) {
        Video video = new Video();
        video.setOriginalPath(filePath);
        video.setTitle(title);
        video.setDescription(description);
        if (categoryIndex >= 0 && categoryIndex < categories.size()) {
            video.setCategoryId(categories.get(categoryIndex).getId());
        }
        view.showLoading();
        view.setMaxProgress(100);
        uploadRequest = videoService.createVideoTask(video, "upload", new ProgressCallback() {
            @Override
            public void onProgress(int current, int total, int percent) {
                view.updateProgress(percent);
            }

            @Override
            public void onSuccess(String data) {
                view.hideLoading();
                view.onUploadFinished();
            }

            @Override
            public void onFailure(String error) {
                view.hideLoading();
                view.showError();
            }
        });
    }

    @Override
    public void cancelUpload() {
        if (uploadRequest != null) {
            uploadRequest.cancel();
            uploadRequest = null;
        }
    }
}

package com.jalrolix.mocha.ui.tabvideo.fragment.uploadVideo.device;

public interface UploadVideoDevicePresenter {

    void loadCategories();

    void uploadVideo(String filePath, String title, String description, int categoryIndex);

    void cancelUpload();
}

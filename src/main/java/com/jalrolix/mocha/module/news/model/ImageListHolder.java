package com.jalrolix.mocha.module.news.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The image links of an article, handed to the image viewer (SlideImageActivity, extra
 * "listImage").
 */
public class ImageListHolder implements Serializable {
    private final ArrayList<String> imageList;

    public ImageListHolder(List<String> imageList) {
        this.imageList = imageList == null ? new ArrayList<>() : new ArrayList<>(imageList);
    }

    public ArrayList<String> getImageList() {
        return imageList;
    }
}

package com.jalrolix.mocha.model.tab_video;

public class VideoBannerItem implements java.io.Serializable {
}

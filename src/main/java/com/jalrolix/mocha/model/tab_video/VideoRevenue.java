package com.jalrolix.mocha.model.tab_video;

public class VideoRevenue implements java.io.Serializable {
}

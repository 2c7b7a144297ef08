package com.jalrolix.mocha.ui.tabvideo.service;

import android.app.Service;

public class VideoService extends Service {
}

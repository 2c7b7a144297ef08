package com.jalrolix.mocha.ui.tabvideo.playVideo.dialog;

import android.app.Dialog;

public class ReportVideoDialog extends Dialog {
}

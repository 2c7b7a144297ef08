package com.evbenex.upload.view;

import android.view.View;

public class CircleProgress extends View {
}

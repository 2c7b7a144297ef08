package com.jalrolix.mocha.module.keeng.widget;

import androidx.recyclerview.widget.DefaultItemAnimator;

public class KeengItemAnimator extends DefaultItemAnimator {
}

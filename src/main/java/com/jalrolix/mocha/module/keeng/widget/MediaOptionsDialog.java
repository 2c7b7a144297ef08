package com.jalrolix.mocha.module.keeng.widget;



public class MediaOptionsDialog {
}

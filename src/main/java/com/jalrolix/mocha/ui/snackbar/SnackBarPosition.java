package com.jalrolix.mocha.ui.snackbar;

/** Where CustomSnackBar sits in its parent. */
public enum SnackBarPosition {
    TOP,
    CENTER,
    BOTTOM
}

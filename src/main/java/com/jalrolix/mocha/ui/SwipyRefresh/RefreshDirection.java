package com.jalrolix.mocha.ui.SwipyRefresh;

/** Where a list can be pulled to refresh: at its top, its bottom, or both. */
public enum RefreshDirection {
    TOP,
    BOTTOM,
    BOTH
}

package com.jalrolix.mocha.ui.easyvideoplayer;

/**
 * Empty marker interface.
 */
interface PlayerMarker {
}

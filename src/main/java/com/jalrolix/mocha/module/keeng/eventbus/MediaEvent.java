package com.jalrolix.mocha.module.keeng.eventbus;

/**
 * Posted on the EventBus when something the music player shows about its song changed (such as a
 * new comment), so the player screen reloads its counts.
 */
public class MediaEvent {
}

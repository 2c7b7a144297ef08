package com.jalrolix.mocha.helper.messaging;

/**
 * Actions of the music room that a notice records in its content.
 */
public enum MessageActionType {
    leaveMusic
}

/*
 * An empty Serializable type with no fields or methods.
 */
package com.jalrolix.mocha.model.tab_video;

public class ChannelStatistical implements java.io.Serializable {
}

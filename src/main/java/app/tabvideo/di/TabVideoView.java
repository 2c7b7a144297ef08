/*
 * Empty type that lets modules and presenters hold any tab-video screen.
 */
package app.tabvideo.di;

public interface TabVideoView {
}

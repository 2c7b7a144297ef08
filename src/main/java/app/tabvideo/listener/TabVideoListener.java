/*
 * Declares no methods; the hub dispatches to a listener by checking its subtype with instanceof.
 */
package app.tabvideo.listener;

public interface TabVideoListener {
}

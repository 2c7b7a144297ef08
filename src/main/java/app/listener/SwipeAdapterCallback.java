/*
 * Interface with no methods, implemented by SwipeAdapterController.
 */
package app.listener;

public interface SwipeAdapterCallback {
}

/*
 * Interface with no methods. SwipeAdapterController's constructor takes one and rejects null.
 */
package app.listener;

public interface EmptyObjectCallback {
}

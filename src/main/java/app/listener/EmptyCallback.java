package app.listener;

/**
 * Interface with no methods, so implementing it requires nothing.
 */
public interface EmptyCallback {
}

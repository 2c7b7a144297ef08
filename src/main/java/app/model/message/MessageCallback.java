/*
 * Declares no methods, so any class can implement it as a marker type.
 */
package app.model.message;

public interface MessageCallback {
}

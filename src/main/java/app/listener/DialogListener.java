/*
 * Dialog outcome callback with two string fields and a positive-choice flag, plus cancellation.
 */
package app.listener;

public interface DialogListener {
    void onDialogResult(String field1, String field2, boolean isPositive);

    void onCancelled();
}

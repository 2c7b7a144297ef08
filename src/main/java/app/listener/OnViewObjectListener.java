/*
 * Single callback that passes the View acted on, its untyped item and its position.
 */
package app.listener;

import android.view.View;

public interface OnViewObjectListener {

    void onViewItemAction(View v, Object item, int position);
}

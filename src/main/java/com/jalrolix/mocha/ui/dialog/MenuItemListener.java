/*
 * Receives the type and payload of the menu entry picked in BottomSheetMenuDialog.
 */
package com.jalrolix.mocha.ui.dialog;

public interface MenuItemListener {
    public void onItemSelected(int type, Object originalData);
}

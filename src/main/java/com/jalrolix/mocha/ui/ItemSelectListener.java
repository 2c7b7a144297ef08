/*
 * Callback that receives the Country a user picked.
 */
package com.jalrolix.mocha.ui;

import com.jalrolix.mocha.database.model.Country;

public interface ItemSelectListener {
    public void onItemSelected(Country item);
}

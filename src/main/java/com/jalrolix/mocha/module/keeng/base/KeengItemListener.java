/*
 * Item-click callback with two overloads: one receives the AllModel, the other only a position.
 */
package com.jalrolix.mocha.module.keeng.base;

import android.view.View;

import com.jalrolix.mocha.module.keeng.model.AllModel;

public interface KeengItemListener {

    void onItemClick(View v, AllModel allModel);

    void onItemClick(View view, int pos);
}

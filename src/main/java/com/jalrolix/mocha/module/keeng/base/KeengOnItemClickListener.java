/*
 * Same two onItemClick overloads as KeengItemListener: by AllModel or by position.
 */
package com.jalrolix.mocha.module.keeng.base;

import android.view.View;

import com.jalrolix.mocha.module.keeng.model.AllModel;

public interface KeengOnItemClickListener {
    void onItemClick(View v, AllModel data);

    void onItemClick(View view, int pos);
}

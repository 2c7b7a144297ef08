/*
 * Generic base class that exposes a final view-type lookup keyed by list position.
 */
package com.jalrolix.mocha.fragment.invite.history.customRecyclerView.g;

/**
 * 解析数据项的类型
 */
public abstract class ItemTypeResolver<T> {

    public final int getItemViewType(int position) {
        throw null;
    }

}

package com.jalrolix.mocha.module.shared.listener;

import com.jalrolix.mocha.module.shared.model.ContentItem;

/**
 * A category was picked or dropped in the category editor.
 */
public interface CategoryChangeListener {
    void onCategoryChanged(ContentItem item, int index);
}

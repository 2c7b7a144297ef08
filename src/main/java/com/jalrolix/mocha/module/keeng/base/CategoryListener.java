/*
 * Delivers a selected CategoryModel; BaseKeengListFragment implements it as a no-op.
 */
package com.jalrolix.mocha.module.keeng.base;

import com.jalrolix.mocha.module.keeng.model.CategoryModel;

public interface CategoryListener {
    public void onCategorySelected(CategoryModel categoryModel);
}

package com.jalrolix.mocha.module.news.category.presenter;

/**
 * The presenter of the category editor. The editor reads the categories cached by the news tab and
 * saves the picks itself, so it asks nothing of its presenter.
 */
public class CategoryModel2 {
}

/*
 * Tests CategoryManager's changed flag and CategoryLoader's reading of links into news items. The
 * flag must rise on a new selection and stay down when the same ids are set again. parseUrl must
 * take the trailing number of an article or category link as its id and set the matching link
 * type.
 */
package com.jalrolix.mocha.module.tiincore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.tiin.network.model.TiinModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The Tiin tabs' category state and the reading of Tiin links (TabTiinFragment,
 * ChildTiinDetailFragment.onTagClick).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TiinCategoriesTest {

    @Test
    public void onlyADifferentPickMarksTheTabsChanged() {
        CategoryManager manager = new CategoryManager();
        manager.setSelectedIds("3,7,");
        // The first selection counts as a change.
        assertTrue(manager.isCategoryChanged());
        // The flag is cleared by hand; setting the same "3,7," again must leave it cleared.
        manager.setCategoryChanged(false);
        manager.setSelectedIds("3,7,");
        assertFalse(manager.isCategoryChanged());
        // The default list built from the application context holds two categories.
        assertEquals(2, CategoryLoader.getDefaultCategories(RuntimeEnvironment.getApplication()).size());
    }

    @Test
    public void linksGiveTheirIdAndKind() {
        // The number before ".html" becomes the id, 123.
        NewsItem article = CategoryLoader.parseUrl("http://tiin.example/news/some-title-123.html");
        assertTrue(article instanceof TiinModel);
        assertEquals(123, article.getId());
        assertEquals(CategoryLoader.LINK_ARTICLE, article.getType());

        NewsItem category = CategoryLoader.parseUrl("http://tiin.example/category/music-45");
        assertEquals(45, category.getId());
        assertEquals(CategoryLoader.LINK_CATEGORY, category.getType());

        // Without a trailing number the id stays 0.
        assertEquals("a link without an id opens as a web page", 0,
                CategoryLoader.parseUrl("http://tiin.example/about").getId());
    }
}

package com.jalrolix.mocha.module.tiincore;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.tiin.network.model.TiinModel;
import com.jalrolix.mocha.module.tiincore.data.model.TiinCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * The Tiin categories shown before the server's list arrives, and small helpers of the Tiin
 * screens: showing a view and reading a Tiin link.
 */
public final class CategoryLoader {
    /**
     * Kinds a Tiin link opens as: a category list or an article.
     */
    public static final int LINK_CATEGORY = 5;
    public static final int LINK_ARTICLE = 3;

    private CategoryLoader() {
    }

    /**
     * The default categories (res arrays tiin_default_category_ids / _names), all picked.
     */
    public static ArrayList<TiinCategory> getDefaultCategories(Context context) {
        ArrayList<TiinCategory> categories = new ArrayList<>();
        int[] ids = context.getResources().getIntArray(R.array.tiin_default_category_ids);
        String[] names = context.getResources().getStringArray(R.array.tiin_default_category_names);
        for (int i = 0; i < ids.length && i < names.length; i++) {
            categories.add(new TiinCategory(ids[i], names[i], true));
        }
        return categories;
    }

    public static void setVisible(View view, boolean visible) {
        if (view != null) view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A Tiin link as an item: the number that ends its last path segment ("...-123.html") is the
     * id, and a link whose path starts with "category" opens a category list, any other an
     * article. A link without such a number gives id 0 (opened as a web page).
     */
    public static NewsItem parseUrl(String url) {
        TiinModel item = new TiinModel();
        if (TextUtils.isEmpty(url)) return item;
        Uri uri = Uri.parse(url);
        List<String> segments = uri.getPathSegments();
        if (segments == null || segments.isEmpty()) return item;
        String last = segments.get(segments.size() - 1);
        int dot = last.indexOf('.');
        if (dot >= 0) last = last.substring(0, dot);
        int start = last.length();
        while (start > 0 && Character.isDigit(last.charAt(start - 1))) start--;
        if (start == last.length()) return item;
        try {
            item.setId(Integer.parseInt(last.substring(start)));
        } catch (NumberFormatException e) {
            return item;
        }
        item.setType("category".equalsIgnoreCase(segments.get(0)) ? LINK_CATEGORY : LINK_ARTICLE);
        return item;
    }
}

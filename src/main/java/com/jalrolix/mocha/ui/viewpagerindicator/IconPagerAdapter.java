package com.jalrolix.mocha.ui.viewpagerindicator;

/** A pager adapter whose pages have tab icons for a TabPageIndicator. */
public interface IconPagerAdapter {
    EmoTabItem getTabItem(int position);

    int getCount();
}

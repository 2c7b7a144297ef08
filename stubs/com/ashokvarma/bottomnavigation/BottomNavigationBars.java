// Stand-in for the app's own build of bottom-navigation-bar, whose bar also handed out its tabs and
// items (BottomNavigationBar.getBottomNavigationTabs()/getBottomNavigationItems()); the served 2.2.0
// keeps them package-private, so they are read here.
package com.ashokvarma.bottomnavigation;

import java.util.ArrayList;

public final class BottomNavigationBars {
    private BottomNavigationBars() {
    }

    /** The bar's tab views, in order (filled by initialise()). */
    public static ArrayList<BottomNavigationTab> getBottomNavigationTabs(BottomNavigationBar bar) {
        return bar.mBottomNavigationTabs;
    }

    /** The items added to the bar, in order. */
    public static ArrayList<BottomNavigationItem> getBottomNavigationItems(BottomNavigationBar bar) {
        return bar.mBottomNavigationItems;
    }
}

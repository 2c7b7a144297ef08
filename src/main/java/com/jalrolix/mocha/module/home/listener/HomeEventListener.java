/*
 * Merges eight generic object listener interfaces into one type and adds callbacks specific to the
 * home screen. These callbacks cover clicks on menu items, threads, home rows, the profile, more
 * contacts and self-care, plus retry, refresh, scroll-to-top and load-complete notices. An
 * implementer has to supply every method of all nine contracts.
 */
package com.jalrolix.mocha.module.home.listener;

import app.listener.ObjectActionListener;
import app.listener.ObjectDropListener;
import app.listener.ObjectFocusListener;
import app.listener.ObjectIndexListener;
import app.listener.ObjectMoveListener;
import app.listener.ObjectNameListener;
import app.listener.ObjectPairListener;
import app.listener.ObjectPositionListener;
import app.common.core.home.menu.MenuItem;

import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.module.home.model.TabHomeModel;

//HomeEventListener.java
public interface HomeEventListener extends
        ObjectFocusListener,
        ObjectActionListener,
        ObjectMoveListener,
        ObjectPairListener,
        ObjectPositionListener,
        ObjectIndexListener,
        ObjectDropListener,
        ObjectNameListener {

    /**
     * The int modelType travels with the clicked item so that one handler can branch on the kind
     * of row. TabHomeModel subclasses here use type codes such as 32 and 33.
     */
    void onItemClicked(MenuItem item, int modelType);
    void onThreadClicked(ThreadModel thread);
    void onRetry();
    void onScrollToTop();
    void onLoadComplete();
    /**
     * Passes the whole TabHomeModel row, so the handler can read its payload through getObject or
     * getList.
     */
    void onHomeItemClicked(TabHomeModel home, int modelType);
    void onRefresh();
    void onProfileClicked();
    void onMoreContactsClicked();
    void onSelfCareClicked();
    void onSelfCareOpened();

}

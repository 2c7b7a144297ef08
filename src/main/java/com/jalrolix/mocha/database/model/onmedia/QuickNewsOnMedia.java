package com.jalrolix.mocha.database.model.onmedia;

import com.jalrolix.mocha.database.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A quick-news item shown at the top of the OnMedia feed.
 */
public class QuickNewsOnMedia implements Serializable {

}

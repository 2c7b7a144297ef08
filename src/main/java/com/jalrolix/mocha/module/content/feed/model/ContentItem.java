package com.jalrolix.mocha.module.content.feed.model;

import java.io.Serializable;

/**
 * A content of the content feed, as MoreOptionsDialogs.showContentOptions hands it back to its
 * listener with the chosen option. No caller reads its fields.
 */
public class ContentItem implements Serializable {
}

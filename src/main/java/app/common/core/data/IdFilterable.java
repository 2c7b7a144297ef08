package app.common.core.data;

/**
 * An item of a list that can be told apart by an id, so that lists can put the items already
 * seen after the others (RecentIdCache).
 */
public interface IdFilterable {
    String getIdFilter();
}

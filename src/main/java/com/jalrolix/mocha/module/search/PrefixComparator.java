/*
 * Orders items so that those whose title starts with a stored prefix come first. The mode picks
 * how a title is read from an item and whether it is normalized. Two items that both match, or
 * both do not match, compare equal. A stable sort therefore keeps their existing order within each
 * group.
 */
package com.jalrolix.mocha.module.search;

import java.util.Comparator;

/**
 * Puts items whose text starts with the prefix before items whose text does not.
 */
public class PrefixComparator<T> implements Comparator<T> {

    private String prefix;

    /**
     * Selects the branch in compare: 1 uses raw string titles, 2 uses normalized string titles, 3
     * uses normalized titles from getTitleOf.
     */
    private int mode;

    PrefixComparator(String prefix, int mode) {
        this.prefix = prefix;
        this.mode = mode;
    }

    @Override
    public int compare(T object1, T object2) {
        switch (mode) {
            case 2: {
                // The prefix itself is not normalized here, so it must already be in normalized
                // form to match. Example: with prefix "ab", titles "abc" and "xab" give -1.
                boolean isStartWithPrefixObj1 = SearchUtils.normalizeKeyword(SearchUtils.getTitleOfString(object1)).startsWith(prefix);
                boolean isStartWithPrefixObj2 = SearchUtils.normalizeKeyword(SearchUtils.getTitleOfString(object2)).startsWith(prefix);
                if (isStartWithPrefixObj1 && !isStartWithPrefixObj2) {
                    return -1;
                }
                if (isStartWithPrefixObj2 && !isStartWithPrefixObj1) {
                    return 1;
                }
                return 0;
            }
            case 3: {
                // Same ranking as mode 2, but the title comes from getTitleOf instead of
                // getTitleOfString.
                boolean isStartWithPrefixObj1 = SearchUtils.normalizeKeyword(SearchUtils.getTitleOf(object1)).startsWith(prefix);
                boolean isStartWithPrefixObj2 = SearchUtils.normalizeKeyword(SearchUtils.getTitleOf(object2)).startsWith(prefix);
                if (isStartWithPrefixObj1 && !isStartWithPrefixObj2) {
                    return -1;
                }
                if (isStartWithPrefixObj2 && !isStartWithPrefixObj1) {
                    return 1;
                }
                return 0;
            }
            case 1: {
                // No normalization, so startsWith is an exact, case-sensitive test of the raw
                // title.
                boolean isStartWithPrefixObj1 = SearchUtils.getTitleOfString(object1).startsWith(prefix);
                boolean isStartWithPrefixObj2 = SearchUtils.getTitleOfString(object2).startsWith(prefix);
                if (isStartWithPrefixObj1 && !isStartWithPrefixObj2) {
                    return -1;
                }
                if (isStartWithPrefixObj2 && !isStartWithPrefixObj1) {
                    return 1;
                }
                return 0;
            }
        }
        // Any mode other than 1, 2 or 3 treats every pair as equal, leaving the order unchanged.
        return 0;
    }
}

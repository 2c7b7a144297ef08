/*
 * Normalizes search text and orders SearchQuery results. sortSearchResults puts each result in the
 * first bucket it fits: exact name, name contains the key, exact normalized name, normalized name
 * contains the key, normalized search info contains the key, or other. Within every bucket except
 * the last, it removes duplicates that share a keyCoincide value and sorts by listen count,
 * highest first. It then refills the caller's list in bucket order.
 */
package com.jalrolix.mocha.helper;

import android.text.TextUtils;

import com.jalrolix.mocha.database.model.SearchQuery;

import c.g.b.menu.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchQueryHelper {
    private static final String TAG = SearchQueryHelper.class.getSimpleName();
    /**
     * compare(x, y) returns y minus x, so listen counts 10 and 3 give -7 and the larger count
     * sorts first.
     */
    private static Comparator<SearchQuery> listenNoComparator = new Comparator<SearchQuery>() {
        @Override
        public int compare(SearchQuery thread, SearchQuery t1) {
            //descending order: lon -> nho
            return (int) (t1.getListenNo() - thread.getListenNo());
        }
    };

    /*
     * chuan hoa keyword
     * */
    public static String normalizeQuery(String keySearch) {
        // Each character in the class becomes a space, and runs of whitespace are then collapsed
        // and trimmed. The "|" separators are themselves members of the class, so "|" is replaced
        // too. For example, "a-b!!c" becomes "a b  c" and then "a b c". Null or empty input gives
        // "".
        Logger.d(TAG, "convertQuery input: " + keySearch);
        String keyMatch = "";
        if (!TextUtils.isEmpty(keySearch)) {
            String regex = "[`||^|{|}|\\\\|\\/|~|!|@|#|$|%|&|*|(|)|\\-|_|=|+|\\[|\\]|;|:|'|\"|,|<|.|>|?]";
            keyMatch = keySearch.replaceAll(regex, " "); //replace ky tu dac biet -> khoang trang
            regex = "\\s{2,}";
            keyMatch = keyMatch.replaceAll(regex, " ").trim(); //replace 2 hoac hoac hon khoang trang -> 1 khoang trang
        }
        Logger.e(TAG, "convertQuery output: " + keyMatch);
        return keyMatch;
    }

    /*
     * chuan hoa keyword
     * */
    private static String normalizeText(String text) {
        // Runs TextHelper.toSearchText first. Characters in this shorter class become spaces, and
        // spaces are collapsed only when at least one such character was found; the result is
        // always trimmed.
        Logger.d(TAG, "convertText input: " + text);
        String result = "";
        if (!TextUtils.isEmpty(text)) {
            result = TextHelper.toSearchText(text);
            try {
                String regex = "[-|+|:|.|_|+|;|'|$|@||/]";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(result);
                if (matcher.find()) {
                    result = matcher.replaceAll(" ");
                    regex = "\\s{2,}";
                    result = result.replaceAll(regex, " ");
                }
            } catch (Exception e) {
                Logger.e(TAG, "Exception", e);
            }
        }
        Logger.e(TAG, "convertText output: " + result);
        return result.trim();
    }

    /**
     * A null list yields a new empty list. Otherwise keySearch and each entry's full name and
     * search info must be non-null, null entries are dropped, and the same list instance is
     * cleared, refilled and returned. For example, with key "son", "Son" goes to the exact bucket
     * and "Son Tung" to the contains bucket.
     */
    public static ArrayList<SearchQuery> sortSearchResults(String keySearch, ArrayList<SearchQuery> searchList) {
        if (searchList != null) {
            //sort in search
            ArrayList<SearchQuery> equalsList = new ArrayList<>();
            ArrayList<SearchQuery> equalsIgnoreCaseList = new ArrayList<>();
            ArrayList<SearchQuery> normalizedKeyList = new ArrayList<>();
            ArrayList<SearchQuery> otherNormalizedKeyList = new ArrayList<>();
            ArrayList<SearchQuery> searchInfoList = new ArrayList<>();
            ArrayList<SearchQuery> otherList = new ArrayList<>();
            keySearch = keySearch.toLowerCase(Locale.US);
            String normalizeKeyClone = SearchQueryHelper.normalizeText(keySearch);
            int size = searchList.size();
            for (int i = 0; i < size; i++) {
                SearchQuery searchQuery = searchList.get(i);
                if (searchQuery != null) {
                    String fullName = searchQuery.getFullName().toLowerCase(Locale.US);
                    String fullNameNorClone = SearchQueryHelper.normalizeText(fullName);
                    String searchInfor = searchQuery.getSearchInfo().toLowerCase(Locale.US);
                    String searchInforNorClone = SearchQueryHelper.normalizeText(searchInfor);
                    if (fullName.equalsIgnoreCase(keySearch)) {
                        equalsList.add(searchQuery);
                    } else if (fullName.contains(keySearch)) {
                        equalsIgnoreCaseList.add(searchQuery);
                    } else if (fullNameNorClone.equalsIgnoreCase(normalizeKeyClone)) {
                        normalizedKeyList.add(searchQuery);
                    } else if (fullNameNorClone.contains(normalizeKeyClone)) {
                        otherNormalizedKeyList.add(searchQuery);
                    } else if (searchInforNorClone.contains(normalizeKeyClone)) {
                        searchInfoList.add(searchQuery);
                    } else {
                        otherList.add(searchQuery);
                    }
                }
            }
            // Clearing is safe here because every entry is already held in one of the bucket
            // lists.
            searchList.clear();
            //sap xep theo so luot nghe
            equalsList = deduplicateByKey(equalsList);
            Collections.sort(equalsList, listenNoComparator);
            equalsIgnoreCaseList = deduplicateByKey(equalsIgnoreCaseList);
            Collections.sort(equalsIgnoreCaseList, listenNoComparator);
            normalizedKeyList = deduplicateByKey(normalizedKeyList);
            Collections.sort(normalizedKeyList, listenNoComparator);
            otherNormalizedKeyList = deduplicateByKey(otherNormalizedKeyList);
            Collections.sort(otherNormalizedKeyList, listenNoComparator);
            searchInfoList = deduplicateByKey(searchInfoList);
            Collections.sort(searchInfoList, listenNoComparator);
            searchList.addAll(equalsList);
            searchList.addAll(equalsIgnoreCaseList);
            searchList.addAll(normalizedKeyList);
            searchList.addAll(otherNormalizedKeyList);
            searchList.addAll(searchInfoList);
            searchList.addAll(otherList);
        } else {
            searchList = new ArrayList<>();
        }
        return searchList;
    }


    /**
     * Groups entries by keyCoincide in a HashMap, so the output order follows the map, which the
     * caller's sort then replaces. Where several entries share a key, only those with isSinger 1
     * are kept, or all of them when none has it. For example, three entries on key "k" with one
     * singer leave just that singer. Any exception is logged and the list is returned as it
     * stands.
     */
    private static ArrayList<SearchQuery> deduplicateByKey(ArrayList<SearchQuery> arrayList) {
        if (arrayList == null) {
            return new ArrayList<>();
        }
        int size = arrayList.size();
        try {
            Map<String, ArrayList<SearchQuery>> tempMap = new HashMap<>();
            for (int i = 0; i < size; i++) {
                SearchQuery searchQuery = arrayList.get(i);
                if (!tempMap.containsKey(searchQuery.getKeyCoincide())) {
                    ArrayList<SearchQuery> sameQueryList = new ArrayList<>();
                    sameQueryList.add(searchQuery);
                    tempMap.put(searchQuery.getKeyCoincide(), sameQueryList);
                } else {
                    tempMap.get(searchQuery.getKeyCoincide()).add(searchQuery);
                }
            }
            arrayList.clear();

            for (String key : tempMap.keySet()) {
                ArrayList<SearchQuery> sameQueryList = tempMap.get(key);
                if (sameQueryList.size() <= 1) { //neu ko chua dup
                    arrayList.addAll(sameQueryList);
                } else {
                    boolean hasSinger = false;
                    int size2 = sameQueryList.size();
                    for (int i = 0; i < size2; i++) {
                        if (sameQueryList.get(i).getIsSinger() == 1) {
                            arrayList.add(sameQueryList.get(i));
                            hasSinger = true;
                        }
                    }
                    if (!hasSinger) //ko co ca sy -> them ca
                        arrayList.addAll(sameQueryList);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        }
        return arrayList;
    }
}

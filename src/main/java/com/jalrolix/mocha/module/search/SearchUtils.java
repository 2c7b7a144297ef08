/*
 * Ranks search results and contacts against a typed query, and keeps a short search history. The
 * sort methods take a list owned by the caller and split its items into tiers by how the
 * lower-cased title, and the normalizeKeyword form of the title and description, match the key.
 * They order some tiers with a PrefixComparator and write the tiers back into the same list.
 * search picks a digit matcher or a text matcher from the shape of the key; each matcher filters
 * the entries, ranks them into tiers, sorts each tier with comparators supplied by the caller, and
 * returns a ContactSearchResult carrying the elapsed time. The history methods read and rewrite
 * one SearchHistoryItems value stored under a single AppPrefs key.
 */
package com.jalrolix.mocha.module.search;

import android.text.TextUtils;
import android.view.View;

import app.tabvideo.bridge.AppPrefs;
import app.movie.model.Movie;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.google.i18n.phonenumbers.Phonenumber;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.PhoneNumberHelper;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.module.keeng.model.SearchModel;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.search.model.ContactProvisional;
import com.jalrolix.mocha.module.search.model.ContactSearchResult;
import com.jalrolix.mocha.module.search.model.SearchHistory;
import com.jalrolix.mocha.module.search.model.SearchHistoryItems;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchUtils {
    /**
     * Horizontal gap used by the two item-width helpers. It is computed once, when the class
     * loads, from 10 dp.
     */
    private static final int padding = ListUtils.dpToPx(10.0F);
    /**
     * Orders SearchModels by listenNo, highest first. For example, with lhs 5 and rhs 9 the
     * difference is 4, so compare returns 1 and lhs is placed after rhs.
     */
    private static Comparator<SearchModel> listenNoComparator = new Comparator<SearchModel>() {
        @Override
        public int compare(SearchModel lhs, SearchModel rhs) {
            long listenNoDiff = rhs.listenNo - lhs.listenNo;
            // The long difference is reduced to -1, 0 or 1 rather than cast to int, because a
            // large difference could change sign when truncated.
            return listenNoDiff > 0 ? 1 : (listenNoDiff < 0) ? -1 : 0;
        }
    };

    /**
     * Disable a view temporarily, then re-enable it after 600ms.
     */
    public static void disableBriefly(View v) {
        // Each call schedules its own re-enable on the view's queue. If the method is called again
        // within the window, the first pending runnable still fires 600 ms after the first call,
        // so the view becomes enabled at that point.
        if (v != null) {
            v.setEnabled(false);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (v != null) v.setEnabled(true);
                }
            }, 600);
        }
    }

    /**
     * Reorders movies in place by match quality against keySearch. Items that are null or filtered
     * out are removed from the caller's list. keySearch, and each item's name and description,
     * must be non-null because they are lower-cased without a check. callFromSuggestion is not
     * read.
     */
    public static void sortSearchItems(String keySearch, List<Movie> movies, boolean callFromSuggestion) {

        if (movies == null || movies.isEmpty()) {
            return;
        }

        List<Movie> listItemCoincidence = new ArrayList<>();
        List<Movie> listItemSinger = new ArrayList<>();
        List<Movie> listItemContainsKeySearch = new ArrayList<>();
        List<Movie> listItemContainsKeySearchNormalize = new ArrayList<>();
        List<Movie> listItemContainsKeySearchWithSearchInfo = new ArrayList<>();
        List<Movie> others = new ArrayList<>();

        keySearch = keySearch.toLowerCase(Locale.US);
        String keySearchNormalize = normalizeKeyword(keySearch);

        // When the account shows all media, the score filter below is bypassed and low-scoring
        // movies are ranked too.
        boolean isShowMedia = ApplicationController.getInstance().getAccountManager().isShowAllMedia();

        for (Movie item : movies) {
            // A movie is kept if its score is at least 1.0 or isShowMedia is true. For example, a
            // score of 0.4 is dropped unless isShowMedia is set.
            if (item == null || !(item.getScore() >= 1.0 || isShowMedia)) continue;

            String itemTitle = item.getName().toLowerCase(Locale.US);
            String itemTitleNormalize = normalizeKeyword(itemTitle);
            String itemInfo = item.getDescription().toLowerCase(Locale.US);
            String itemInfoNormalize = normalizeKeyword(itemInfo);

            // Tiers are tested in order and the first match wins. With key "love": the title
            // "Love" goes to the exact tier, "My Love Song" to the contains tier, and a title
            // matching only after normalizeKeyword goes to the third or fourth tier. A description
            // match goes to the fifth tier, and anything else goes to others.
            if (itemTitle.equalsIgnoreCase(keySearch)) {//Đúng từ khóa search thì lên đầu
                listItemCoincidence.add(item);
            } else if (itemTitle.contains(keySearch)) {//Chứa từ khóa search thì sort
                listItemSinger.add(item);
            } else if (itemTitleNormalize.equalsIgnoreCase(keySearchNormalize)) {// Đúng từ khóa search thêm dấu space tìm kiếm
                listItemContainsKeySearch.add(item);
            } else if (itemTitleNormalize.contains(keySearchNormalize)) {//Chứa từ khóa search thì sort thêm dấu space tìm kiếm
                listItemContainsKeySearchNormalize.add(item);
            } else if (itemInfoNormalize.contains(keySearchNormalize)) {//Chứa searchInfo thì cho xuống dưới
                listItemContainsKeySearchWithSearchInfo.add(item);
            } else {
                others.add(item);
            }
        }
        // The caller's list is emptied here and refilled from the tiers below. This is why dropped
        // items disappear from the caller's list.
        movies.clear();

        List<Movie> listResult = new ArrayList<Movie>();
        listResult.addAll(listItemCoincidence);
        // Sorting is skipped for a single item. Tiers 1, 3 and the final others list keep their
        // input order.
        if (listItemSinger.size() > 1)
            Collections.sort(listItemSinger, new PrefixComparator(keySearch, 1));
        listResult.addAll(listItemSinger);

        listResult.addAll(listItemContainsKeySearch);
        if (listItemContainsKeySearchNormalize.size() > 1)
            Collections.sort(listItemContainsKeySearchNormalize, new PrefixComparator(keySearchNormalize, 2));
        listResult.addAll(listItemContainsKeySearchNormalize);
        if (listItemContainsKeySearchWithSearchInfo.size() > 1)
            Collections.sort(listItemContainsKeySearchWithSearchInfo, new PrefixComparator(keySearchNormalize, 3));
        listResult.addAll(listItemContainsKeySearchWithSearchInfo);
        listResult.addAll(others);

        // addAll copies references into the caller's list, so clearing the local lists afterwards
        // leaves the caller's result intact.
        movies.addAll(listResult);
        listItemCoincidence.clear();
        listItemSinger.clear();
        listItemContainsKeySearch.clear();
        listItemContainsKeySearchWithSearchInfo.clear();
        listItemContainsKeySearchNormalize.clear();
        others.clear();
        listResult.clear();
    }

    /**
     * Uses the same five tiers as sortSearchItems, but with NewsItem titles and descriptions and
     * with no score filter. Only null items are dropped. keySearch and every title and description
     * must be non-null. callFromSuggestion is not read.
     */
    public static void sortSongs(String keySearch, List<NewsItem> songs, boolean callFromSuggestion) {

        if (songs == null || songs.isEmpty()) {
            return;
        }

        List<NewsItem> listItemCoincidence = new ArrayList<>();
        List<NewsItem> listItemSinger = new ArrayList<>();
        List<NewsItem> listItemContainsKeySearch = new ArrayList<>();
        List<NewsItem> listItemContainsKeySearchNormalize = new ArrayList<>();
        List<NewsItem> listItemContainsKeySearchWithSearchInfo = new ArrayList<>();
        List<NewsItem> others = new ArrayList<>();

        keySearch = keySearch.toLowerCase(Locale.US);
        String keySearchNormalize = normalizeKeyword(keySearch);

        // The size is captured once. This is sound because the list is not changed until the loop
        // has finished.
        for (int i = 0, size = songs.size(); i < size; i++) {
            NewsItem item = songs.get(i);
            if (item == null) continue;

            String itemTitle = item.getTitle().toLowerCase(Locale.US);
            String itemTitleNormalize = normalizeKeyword(itemTitle);
            String itemInfo = item.getDescription().toLowerCase(Locale.US);
            String itemInfoNormalize = normalizeKeyword(itemInfo);

            if (itemTitle.equalsIgnoreCase(keySearch)) {//Đúng từ khóa search thì lên đầu
                listItemCoincidence.add(item);
            } else if (itemTitle.contains(keySearch)) {//Chứa từ khóa search thì sort
                listItemSinger.add(item);
            } else if (itemTitleNormalize.equalsIgnoreCase(keySearchNormalize)) {// Đúng từ khóa search thêm dấu space tìm kiếm
                listItemContainsKeySearch.add(item);
            } else if (itemTitleNormalize.contains(keySearchNormalize)) {//Chứa từ khóa search thì sort thêm dấu space tìm kiếm
                listItemContainsKeySearchNormalize.add(item);
            } else if (itemInfoNormalize.contains(keySearchNormalize)) {//Chứa searchInfo thì cho xuống dưới
                listItemContainsKeySearchWithSearchInfo.add(item);
            } else {
                others.add(item);
            }
        }
        // songs is cleared before it is refilled, so the reordering happens on the caller's own
        // list object.
        songs.clear();

        List<NewsItem> listResult = new ArrayList<NewsItem>();
        listResult.addAll(listItemCoincidence);
        if (listItemSinger.size() > 1)
            Collections.sort(listItemSinger, new PrefixComparator(keySearch, 1));
        listResult.addAll(listItemSinger);

        listResult.addAll(listItemContainsKeySearch);
        if (listItemContainsKeySearchNormalize.size() > 1)
            Collections.sort(listItemContainsKeySearchNormalize, new PrefixComparator(keySearchNormalize, 2));
        listResult.addAll(listItemContainsKeySearchNormalize);
        if (listItemContainsKeySearchWithSearchInfo.size() > 1)
            Collections.sort(listItemContainsKeySearchWithSearchInfo, new PrefixComparator(keySearchNormalize, 3));
        listResult.addAll(listItemContainsKeySearchWithSearchInfo);

        // Items that match neither the title nor the description still stay in the result, at the
        // end and in their original order.
        listResult.addAll(others);

        songs.addAll(listResult);
        listItemCoincidence.clear();
        listItemSinger.clear();
        listItemContainsKeySearch.clear();
        listItemContainsKeySearchWithSearchInfo.clear();
        listItemContainsKeySearchNormalize.clear();
        others.clear();
        listResult.clear();
    }


    /**
     * Sort search items specifically for category items
     */
    public static void sortCategories(String keySearch, List<NewsItem> categorys, boolean callFromSuggestion) {

        // Ranks category NewsItems with exactly the same tier rules as sortSongs. An empty or null
        // list returns at once without changes.
        if (categorys == null || categorys.isEmpty()) {
            return;
        }

        List<NewsItem> listItemCoincidence = new ArrayList<>();
        List<NewsItem> listItemSinger = new ArrayList<>();
        List<NewsItem> listItemContainsKeySearch = new ArrayList<>();
        List<NewsItem> listItemContainsKeySearchNormalize = new ArrayList<>();
        List<NewsItem> listItemContainsKeySearchWithSearchInfo = new ArrayList<>();
        List<NewsItem> others = new ArrayList<>();

        keySearch = keySearch.toLowerCase(Locale.US);
        String keySearchNormalize = normalizeKeyword(keySearch);

        for (int i = 0, size = categorys.size(); i < size; i++) {
            NewsItem item = categorys.get(i);
            if (item == null) continue;

            String itemTitle = item.getTitle().toLowerCase(Locale.US);
            String itemTitleNormalize = normalizeKeyword(itemTitle);
            String itemInfo = item.getDescription().toLowerCase(Locale.US);
            String itemInfoNormalize = normalizeKeyword(itemInfo);

            if (itemTitle.equalsIgnoreCase(keySearch)) {//Đúng từ khóa search thì lên đầu
                listItemCoincidence.add(item);
            } else if (itemTitle.contains(keySearch)) {//Chứa từ khóa search thì sort
                listItemSinger.add(item);
            } else if (itemTitleNormalize.equalsIgnoreCase(keySearchNormalize)) {// Đúng từ khóa search thêm dấu space tìm kiếm
                listItemContainsKeySearch.add(item);
            } else if (itemTitleNormalize.contains(keySearchNormalize)) {//Chứa từ khóa search thì sort thêm dấu space tìm kiếm
                listItemContainsKeySearchNormalize.add(item);
            } else if (itemInfoNormalize.contains(keySearchNormalize)) {//Chứa searchInfo thì cho xuống dưới
                listItemContainsKeySearchWithSearchInfo.add(item);
            } else {
                others.add(item);
            }
        }
        // From this point the caller's list is empty until the tiers are added back in order:
        // exact, contains (sorted), normalized-equal, normalized-contains (sorted), description
        // (sorted), then others.
        categorys.clear();

        List<NewsItem> listResult = new ArrayList<NewsItem>();
        listResult.addAll(listItemCoincidence);
        if (listItemSinger.size() > 1)
            Collections.sort(listItemSinger, new PrefixComparator(keySearch, 1));
        listResult.addAll(listItemSinger);

        listResult.addAll(listItemContainsKeySearch);
        if (listItemContainsKeySearchNormalize.size() > 1)
            Collections.sort(listItemContainsKeySearchNormalize, new PrefixComparator(keySearchNormalize, 2));
        listResult.addAll(listItemContainsKeySearchNormalize);
        if (listItemContainsKeySearchWithSearchInfo.size() > 1)
            Collections.sort(listItemContainsKeySearchWithSearchInfo, new PrefixComparator(keySearchNormalize, 3));
        listResult.addAll(listItemContainsKeySearchWithSearchInfo);

        listResult.addAll(others);

        categorys.addAll(listResult);
        listItemCoincidence.clear();
        listItemSinger.clear();
        listItemContainsKeySearch.clear();
        listItemContainsKeySearchWithSearchInfo.clear();
        listItemContainsKeySearchNormalize.clear();
        others.clear();
        listResult.clear();
    }

    /**
     * Sort search items specifically for video category
     */
    public static void sortVideos(final String keySearch, List<Video> videos, boolean callFromSuggestion) {
        // Same tiering as the other sort methods, applied to Video titles and descriptions. Null
        // videos are dropped and there is no score filter.
        if (videos == null || videos.isEmpty()) {
            return;
        }

        List<Video> listItemCoincidence = new ArrayList<>();
        List<Video> listItemSinger = new ArrayList<>();
        List<Video> listItemContainsKeySearch = new ArrayList<>();
        List<Video> listItemContainsKeySearchNormalize = new ArrayList<>();
        List<Video> listItemContainsKeySearchWithSearchInfo = new ArrayList<>();
        List<Video> others = new ArrayList<>();

        // keySearch is final, so the lower-cased copy is held in its own variable and used for the
        // raw-title tiers.
        String keySearchLower = keySearch.toLowerCase(Locale.US);
        String keySearchNormalize = normalizeKeyword(keySearchLower);

        for (Video item : videos) {
            if (item == null) continue;

            String titleLower = item.getTitle().toLowerCase(Locale.US);
            String titleNormalize = normalizeKeyword(titleLower);
            // Only the normalized description is needed, because descriptions are used for a
            // single tier: the fifth, contains-only tier.
            String descriptionLowerNormalize = normalizeKeyword(item.getDescription().toLowerCase(Locale.US));

            if (titleLower.equalsIgnoreCase(keySearchLower)) {
                listItemCoincidence.add(item);
            } else if (titleLower.contains(keySearchLower)) {
                listItemSinger.add(item);
            } else if (titleNormalize.equalsIgnoreCase(keySearchNormalize)) {
                listItemContainsKeySearch.add(item);
            } else if (titleNormalize.contains(keySearchNormalize)) {
                listItemContainsKeySearchNormalize.add(item);
            } else if (descriptionLowerNormalize.contains(keySearchNormalize)) {
                listItemContainsKeySearchWithSearchInfo.add(item);
            } else {
                others.add(item);
            }
        }

        // From here on, videos holds only the reordered, non-null items.
        videos.clear();

        List<Video> listResult = new ArrayList<>();
        listResult.addAll(listItemCoincidence);

        if (listItemSinger.size() > 1)
            Collections.sort(listItemSinger, new PrefixComparator(keySearchLower, 1));
        listResult.addAll(listItemSinger);

        listResult.addAll(listItemContainsKeySearch);

        if (listItemContainsKeySearchNormalize.size() > 1)
            Collections.sort(listItemContainsKeySearchNormalize, new PrefixComparator(keySearchNormalize, 2));
        listResult.addAll(listItemContainsKeySearchNormalize);

        if (listItemContainsKeySearchWithSearchInfo.size() > 1)
            Collections.sort(listItemContainsKeySearchWithSearchInfo, new PrefixComparator(keySearchNormalize, 3));
        listResult.addAll(listItemContainsKeySearchWithSearchInfo);

        listResult.addAll(others);

        videos.addAll(listResult);

        listItemCoincidence.clear();
        listItemSinger.clear();
        listItemContainsKeySearch.clear();
        listItemContainsKeySearchNormalize.clear();
        listItemContainsKeySearchWithSearchInfo.clear();
        others.clear();
        listResult.clear();
    }

    /**
     * Reads the value that saveSearchHistory and addSearchHistoryAtTop write under the same
     * preference key. clearSearchHistory removes that key.
     */
    public static SearchHistoryItems getSearchHistory() {
        return AppPrefs.getInstance().get("PREF_HISTORY_SEARCH_ALL_NEW", SearchHistoryItems.class);
    }

    /**
     * Fits about 4.8 items across the screen's short side after five paddings. For example, with a
     * short side of 1080 px and padding of 30 px: (1080 - 150) / 4.8 = 193.75, which truncates to
     * 193.
     */
    public static int getWideItemWidth() {
        double maxX = ApplicationController.getInstance().getScreenShortSide();
        return (int) ((maxX - padding * 5) / 4.8);
    }

    /**
     * Fits about 2.2 items across after two paddings. For example, with 1080 px and padding of 30
     * px: (1080 - 60) / 2.2 ≈ 463.6, which truncates to 463.
     */
    public static int getNarrowItemWidth() {
        double maxX = ApplicationController.getInstance().getScreenShortSide();
        return (int) ((maxX - padding * 2) / 2.2);
    }

    /**
     * An empty or null keyword yields "". Otherwise the TextHelper search-text form is taken,
     * every character in the regex class is turned into a space, and the result is trimmed.
     */
    public static String normalizeKeyword(String keyword) {
        String query = TextUtils.isEmpty(keyword) ? "" : TextHelper.toSearchText(keyword);
        try {
            //Xoa ky tu dac biet cua lucene
            String patternLucene = "[+|-|&|||!|(|)|{|}|[|]|^|~|*|?|:|\\|/]";
            // The pattern is a regex character class, so each single matching character becomes
            // one space. It is not a sequence match.
            Pattern pat = Pattern.compile(patternLucene);
            Matcher m = pat.matcher(query);
            // find() checks for at least one match first, so replaceAll runs only when there is
            // something to replace.
            if (m.find()) query = m.replaceAll(" ");
        } catch (Exception e) {
            // If compiling or matching throws, the error is logged and the unreplaced query is
            // still returned, trimmed.
            Logger.error("SearchUtils", e);
        }
        // Trimming removes spaces introduced at the ends. For example, a trailing special
        // character becomes a trailing space and is then dropped.
        return query.trim();
    }

    /**
     * Groups the models by getKeyCoincide and refills the same list. In a group of two or more,
     * only the entries with isSinger == 1 survive, unless none have it. Null input returns a new
     * empty list; otherwise the returned list is the input list itself.
     */
    private static List<SearchModel> removeDuplicateSearchModels(List<SearchModel> inputs) {
        if(inputs == null ) return new ArrayList<>();

        int size = inputs.size();
        if (size > 0) {
            try {
                // Maps each coincide key to every model carrying it. A null key is allowed as an
                // ordinary HashMap key.
                Map<String, ArrayList<SearchModel>> mapTitleRepresentor = new HashMap<>();
                for (int i = 0; i < size; i++) {
                    SearchModel item = inputs.get(i);
                    if (!mapTitleRepresentor.containsKey(item.getKeyCoincide())) {
                        ArrayList<SearchModel> list = new ArrayList<>();
                        list.add(item);
                        mapTitleRepresentor.put(item.getKeyCoincide(), list);
                    } else {
                        mapTitleRepresentor.get(item.getKeyCoincide()).add(item);
                    }
                }
                // After this clear, the output order follows the HashMap key iteration rather than
                // the input order. Callers that need an order sort afterwards.
                inputs.clear();

                for (String key : mapTitleRepresentor.keySet()) {
                    List<SearchModel> defectiveList = mapTitleRepresentor.get(key);
                    // A key with a single model is kept as is.
                    if (defectiveList.size() <= 1) {
                        inputs.addAll(defectiveList);
                        continue;
                    }
                    // Example: models A (key "x", singer 1), B (key "x", singer 0) and C (key
                    // "y"). Group "x" keeps only A, group "y" keeps C, and the result is A and C.
                    boolean hasSinger = false;
                    for (int j = 0, count = defectiveList.size(); j < count; j++) {
                        if (defectiveList.get(j).isSinger == 1) {
                            inputs.add(defectiveList.get(j));
                            hasSinger = true;
                        }
                    }

                    if (!hasSinger) {
                        inputs.addAll(defectiveList);
                    }
                }
                mapTitleRepresentor.clear();
            } catch (Exception e) {
                // An exception, such as a null model when its key is read, is logged. If it
                // happens after the clear, the list is returned holding only the groups copied so
                // far.
                Logger.error("SearchUtils", e);

            }
        }
        return inputs;
    }

    /**
     * Sort search items specifically for channel category
     */
    public static void sortChannels(final String keySearch, List<Channel> channels, boolean callFromSuggestion) {
        // Ranks channels by name only, in four tiers: exact, contains, normalized-equal and
        // normalized-contains. keySearch and every channel name must be non-null.
        if (channels == null || channels.isEmpty()) {
            return;
        }

        List<Channel> listItemCoincidence = new ArrayList<>();
        List<Channel> listItemSinger = new ArrayList<>();
        List<Channel> listItemContainsKeySearch = new ArrayList<>();
        List<Channel> listItemContainsKeySearchNormalize = new ArrayList<>();

        String keySearchParam = keySearch.toLowerCase(Locale.US);

        String keySearchNormalize = SearchUtils.normalizeKeyword(keySearchParam);
        for (Channel channel : channels) {
            if (channel == null) {
                continue;
            }
            String nameChannel = channel.getName().toLowerCase(Locale.US);
            String nameChannelNormalize = SearchUtils.normalizeKeyword(nameChannel);
            //Đúng từ khóa search thì lên đầu

            if (nameChannel.equalsIgnoreCase(keySearchParam)) {
                listItemCoincidence.add(channel);
            } else if (nameChannel.contains(keySearchParam)) {
                listItemSinger.add(channel);
            } else if (nameChannelNormalize.equalsIgnoreCase(keySearchNormalize)) {
                listItemContainsKeySearch.add(channel);
            } else {
                // A channel whose name matches the key in none of the four ways is not put in any
                // tier, so it is left out of the rebuilt list.
                if (nameChannelNormalize.contains(keySearchNormalize)) {
                    listItemContainsKeySearchNormalize.add(channel);
                }
            }


        }
        // Because only the four tiers are added back, the caller's list shrinks to the matching
        // channels.
        channels.clear();

        List<Channel> listResult = new ArrayList<>();
        listResult.addAll(listItemCoincidence);

        if (listItemSinger.size() > 1) {
            Collections.sort(listItemSinger, new PrefixComparator(keySearchParam, 1));
        }
        listResult.addAll(listItemSinger);

        listResult.addAll(listItemContainsKeySearch);

        if (listItemContainsKeySearchNormalize.size() > 1) {
            Collections.sort(listItemContainsKeySearchNormalize, new PrefixComparator(keySearchNormalize, 2));
        }
        listResult.addAll(listItemContainsKeySearchNormalize);

        channels.addAll(listResult);

        listItemCoincidence.clear();
        listItemSinger.clear();

        listItemContainsKeySearch.clear();
        listItemContainsKeySearchNormalize.clear();

        listResult.clear();
    }


    /**
     * Sorts strings in descending, case-insensitive order. For example, "an" and "anh" become
     * "anh", "an". search's callers can pass this to order the query words.
     */
    public static Comparator interactiveFMComparator() {
        return (Comparator<String>) (str1, str2) -> str2.compareToIgnoreCase(str1);
    }

    /**
     * Splits at lower-to-upper and upper-before-lower boundaries, then at non-alphanumerics. For
     * example, "helloWorld" gives ["hello", "world"] and "HTMLParser" gives ["html", "parser"]. An
     * empty input yields [""]. Being static synchronized, concurrent calls wait on the class lock.
     */
    public static synchronized ArrayList<String> splitCamelCaseWords(String s) {
        // The capture group is put back after a space, so each boundary letter starts a new word.
        // The later steps collapse repeated spaces and trim before splitting on single spaces.
        String[] words = s.replaceAll("((?<=[a-z])[A-Z]|[A-Z](?=[a-z]))", " $1")
                .replaceAll("[^\\dA-Za-z]", " ")
                .replaceAll("\\s{2,}", " ")
                .trim()
                .toLowerCase(Locale.US)
                .split(" ");
        return new ArrayList<>(Arrays.asList(words));
    }

    /**
     * Only whitespace runs are collapsed before the split, so adjacent non-alphanumerics leave
     * empty words. For example, "an--binh" gives ["an", "", "binh"], which is why the callers skip
     * words that fail ListUtils.hasText.
     */
    public static synchronized ArrayList<String> splitNonAlnumWords(String s) {
        String filter = s.replaceAll("\\s{2,}", " ")
                .trim()
                .toLowerCase(Locale.US);
        // String.split drops trailing empty strings, so a name ending in punctuation yields no
        // trailing empty word.
        return new ArrayList<>(Arrays.asList(filter.split("[^\\dA-Za-z]")));
    }

    /**
     * Picks the title getter by runtime type, and the first matching instanceof wins. Null, or any
     * other type, yields "".
     */
    public static String getTitleOf(Object obj) {
        String info = "";
        if (obj instanceof Video) {
            info = ((Video) obj).getTitle();
        } else if (obj instanceof NewsItem) {
            info = ((NewsItem) obj).getTitle();
        } else if (obj instanceof Movie) {
            info = ((Movie) obj).getName();
        } else if (obj instanceof SearchModel) {
            info = ((SearchModel) obj).getFullName();
        } else if (obj instanceof Channel) {
            info = ((Channel) obj).getName();
        } else if (obj instanceof ThreadModel) {
            info = ((ThreadModel) obj).getName();
        } else if (obj instanceof Contact) {
            info = ((Contact) obj).getName();
        } else if (obj instanceof NewsItem) {
            info = ((NewsItem) obj).getTitle();
        }
        // toLowerCase() here uses the device's default locale, while the sort methods use
        // Locale.US.
        return (info == null ? "" : info).trim().toLowerCase();
    }

    /**
     * The title PrefixComparator matches a prefix against: a String is its own title, anything
     * else gives getTitleOf's trimmed, lower-cased title.
     */
    public static String getTitleOfString(Object obj) {
        return obj instanceof String ? (String) obj : getTitleOf(obj);
    }

    /**
     * Compares threads, contacts and provisional contacts by trimmed, lower-cased name. Any other
     * type counts as "", so such objects sort before every non-empty name.
     */
    public static Comparator titleComparator() {
        return (Comparator<Object>) (o1, o2) -> {
            String nameLeft = "";
            String nameRight = "";

            if (o1 instanceof ThreadModel) {
                nameLeft = ((ThreadModel) o1).getName();
            } else if (o1 instanceof Contact) {
                nameLeft = ((Contact) o1).getName();
            } else if (o1 instanceof ContactProvisional) {
                nameLeft = ((ContactProvisional) o1).getDisplayName();
            }

            if (o2 instanceof ThreadModel) {
                nameRight = ((ThreadModel) o2).getName();
            } else if (o2 instanceof Contact) {
                nameRight = ((Contact) o2).getName();
            } else if (o2 instanceof ContactProvisional) {
                nameRight = ((ContactProvisional) o2).getDisplayName();
            }

            // A null name becomes "" before trimming, so a missing name never throws here.
            nameLeft = (nameLeft == null ? "" : nameLeft).trim().toLowerCase(Locale.US);
            nameRight = (nameRight == null ? "" : nameRight).trim().toLowerCase(Locale.US);
            return nameLeft.compareToIgnoreCase(nameRight);
        };
    }

    /**
     * Orders threads by getLatestTime, newest first. A ContactProvisional counts only when it
     * wraps a ThreadModel; everything else counts as 0 and therefore sorts after the dated
     * threads.
     */
    public static Comparator idComparator() {
        return (Comparator<Object>) (o1, o2) -> {
            try {
                Long id1 = 0L;
                Long id2 = 0L;
                if (o1 instanceof ThreadModel) {
                    id1 = ((ThreadModel) o1).getLatestTime();
                } else if (o1 instanceof ContactProvisional && ((ContactProvisional) o1).getContact() instanceof ThreadModel) {
                    id1 = ((ThreadModel) ((ContactProvisional) o1).getContact()).getLatestTime();
                }

                if (o2 instanceof ThreadModel) {
                    id2 = ((ThreadModel) o2).getLatestTime();
                } else if (o2 instanceof ContactProvisional && ((ContactProvisional) o2).getContact() instanceof ThreadModel) {
                    id2 = ((ThreadModel) ((ContactProvisional) o2).getContact()).getLatestTime();
                }
                // Comparing id2 to id1 gives descending order. For example, times 100 and 200
                // place the 200 item first.
                return id2.compareTo(id1);
            } catch (Exception e) {
                // Any failure, such as a null time being unboxed, treats the pair as equal rather
                // than stopping the sort.
                return 0;
            }

        };
    }

    /**
     * Same descending, case-insensitive order as interactiveFMComparator. search's callers can
     * pass it to order a name's split words before matching.
     */
    public static Comparator reverseStringComparator() {
        return (Comparator<String>) (str1, str2) -> str2.compareToIgnoreCase(str1);
    }

    /**
     * Same five tiers as sortSearchItems, using getFullName and getSearchInfo. Models scoring
     * below 1 are always dropped. With sortListenNo set, the first five tiers are also
     * deduplicated and ordered by listen count. callFromSuggestion is not read.
     */
    public static void sortSearchModels(String keySearch, ArrayList<SearchModel> items, boolean callFromSuggestion, boolean sortListenNo) {
        SearchModel item;
        if (items == null || items.isEmpty()) return;

        List<SearchModel> listItemCoincidence = new ArrayList<>();
        List<SearchModel> listItemSinger = new ArrayList<>();
        List<SearchModel> listItemContainsKeySearch = new ArrayList<>();
        List<SearchModel> listItemContainsKeySearchNormalize = new ArrayList<>();
        List<SearchModel> listItemContainsKeySearchWithSearchInfo = new ArrayList<>();
        List<SearchModel> others = new ArrayList<>();

        keySearch = keySearch.toLowerCase(Locale.US);
        String keySearchNormalize = normalizeKeyword(keySearch);

        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            // The negated >= check also drops a score that compares false, such as NaN.
            if (item == null || !(item.getScore() >= 1.f)) continue;

            String itemTitle = item.getFullName().toLowerCase(Locale.US);
            String itemTitleNormalize = normalizeKeyword(itemTitle);
            String itemInfo = item.getSearchInfo().toLowerCase(Locale.US);
            String itemInfoNormalize = normalizeKeyword(itemInfo);

            if (itemTitle.equalsIgnoreCase(keySearch)) {//Đúng từ khóa search thì lên đầu
                listItemCoincidence.add(item);
            } else if (itemTitle.contains(keySearch)) {//Chứa từ khóa search thì sort
                listItemSinger.add(item);
            } else if (itemTitleNormalize.equalsIgnoreCase(keySearchNormalize)) {// Đúng từ khóa search thêm dấu space tìm kiếm
                listItemContainsKeySearch.add(item);
            } else if (itemTitleNormalize.contains(keySearchNormalize)) {//Chứa từ khóa search thì sort thêm dấu space tìm kiếm
                listItemContainsKeySearchNormalize.add(item);
            } else if (itemInfoNormalize.contains(keySearchNormalize)) {//Chứa searchInfo thì cho xuống dưới
                listItemContainsKeySearchWithSearchInfo.add(item);
            } else {
                others.add(item);
            }
        }

        items.clear();

        // removeDuplicateSearchModels refills and returns the very list it receives, so sorting
        // its return value reorders the tier itself. others is neither deduplicated nor
        // listen-sorted.
        if (sortListenNo) {
            Collections.sort(removeDuplicateSearchModels(listItemCoincidence), listenNoComparator);
            Collections.sort(removeDuplicateSearchModels(listItemSinger), listenNoComparator);
            Collections.sort(removeDuplicateSearchModels(listItemContainsKeySearch), listenNoComparator);
            Collections.sort(removeDuplicateSearchModels(listItemContainsKeySearchNormalize), listenNoComparator);
            Collections.sort(removeDuplicateSearchModels(listItemContainsKeySearchWithSearchInfo), listenNoComparator);
        }

        List<SearchModel> listResult = new ArrayList<SearchModel>();
        listResult.addAll(listItemCoincidence);
        // Collections.sort is stable, so models the PrefixComparator ranks equal keep the
        // listen-count order set above.
        if (listItemSinger.size() > 1)
            Collections.sort(listItemSinger, new PrefixComparator(keySearch, 1));
        listResult.addAll(listItemSinger);

        listResult.addAll(listItemContainsKeySearch);
        if (listItemContainsKeySearchNormalize.size() > 1)
            Collections.sort(listItemContainsKeySearchNormalize, new PrefixComparator(keySearchNormalize, 2));
        listResult.addAll(listItemContainsKeySearchNormalize);
        if (listItemContainsKeySearchWithSearchInfo.size() > 1)
            Collections.sort(listItemContainsKeySearchWithSearchInfo, new PrefixComparator(keySearchNormalize, 3));
        listResult.addAll(listItemContainsKeySearchWithSearchInfo);

        listResult.addAll(others);

        items.addAll(listResult);
        listItemCoincidence.clear();
        listItemSinger.clear();
        listItemContainsKeySearch.clear();
        listItemContainsKeySearchWithSearchInfo.clear();
        listItemContainsKeySearchNormalize.clear();
        others.clear();
        listResult.clear();
    }


    /**
     * A blank or null string yields "". Otherwise the trimmed string is returned, with a leading
     * "00" turned into "+" only when the result parses and validates for the account's region.
     */
    public static String normalizePhoneNumber(String s) {
        if (ListUtils.hasText(s)) {
            // The labeled block lets either check exit early with break use, leaving s as the
            // trimmed input.
            use:{
                s = s.trim();

                if (!s.startsWith("00")) {
                    break use;
                }

                // Only the first "00" is replaced. For example, "0012025550100" becomes
                // "+12025550100".
                String sub = s.replaceFirst("00", "+");
                ApplicationController application = ApplicationController.getInstance();
                Phonenumber.PhoneNumber phoneNumber = PhoneNumberHelper.getInstance().parsePhoneNumber(application.getPhoneUtil(), sub, application.getAccountManager().getRegionCode());
                // A number that fails to parse or validate keeps its "00" form.
                if (phoneNumber == null || !PhoneNumberHelper.getInstance().isValidPhoneNumber(application.getPhoneUtil(), phoneNumber)) {
                    break use;
                }
                /**
                 * số có + và đúng định dạng thay thế 00 bằng +
                 */
                s = sub.trim();
            }
        } else {
            // The empty string keeps callers such as searchContactsByDigits from receiving null.
            s = "";
        }
        return s;
    }

    /**
     * Matches threads and contacts by name for a non-numeric key. It filters on whole-key or
     * all-word containment, then ranks items into exact, normalized-exact, prefix or word-prefix,
     * and partial groups. Each group is sorted with the given comparators and appended in that
     * order.
     */
    private static ContactSearchResult searchContactsWithText(String oldKeySearch, CopyOnWriteArrayList<Object> entries, Comparator<String> interactiveFMComparator, Comparator<String> reverseStringComparator, Comparator primaryComparator, Comparator secondaryComparator, long startTime) {
        ArrayList<Object> result = new ArrayList<>();

        // storeKeySearch keeps the key as search passed it (trimmed and lower-cased), for raw-name
        // comparisons. oldKeySearch is rewritten below into its search-text form for normalized
        // comparisons.
        String storeKeySearch = oldKeySearch;
        if (ListUtils.hasItems(entries)) {
            Logger.debug("SearchUtils", "searchContactsWithText: " + storeKeySearch);
            /**
             * danh sach ket qua
             */
            ArrayList<Object> exactResults = new ArrayList<>();
            ArrayList<Object> wholeWordStartingResults = new ArrayList<>();
            ArrayList<Object> anyWordStartingResults = new ArrayList<>();
            ArrayList<Object> partialResults = new ArrayList<>();

            // Names are converted with the same TextHelper call, so both sides of each normalized
            // comparison are in the same form.
            oldKeySearch = TextHelper.toSearchText(oldKeySearch);
            /**
             * Normalize
             */
            oldKeySearch = oldKeySearch.toLowerCase(Locale.US).trim();

            /**
             * danh sach tu nguon da xu ly
             */
            List<String> listKeySearch = new ArrayList<>(Arrays.asList(oldKeySearch.split("[^\\dA-Za-z]")));
            Logger.debug("SearchUtils", "listKeySearch: " + listKeySearch);

            // Descending order makes a longer word try before its own prefix in the greedy match
            // below. For key "an anh", unsorted "an" would take the word "anh" from the name "anh
            // an", leaving "anh" unmatched; sorted, "anh" takes "anh" and "an" takes "an".
            if (listKeySearch.size() > 1 && interactiveFMComparator != null) {
                Collections.sort(listKeySearch, interactiveFMComparator);
                Logger.debug("SearchUtils", "listKeySearch: " + listKeySearch);
            }

            /**
             * map du lieu trung nhau, chi co 1 ban ghi dc dua vao
             */
            Map<String, Integer> mapTitleRepresentor = new HashMap<>();

            /**
             * danh sach tam loc thread
             */
            ArrayList<Object> filterThreads = new ArrayList<>();
            /**
             * danh sach tam loc contact
             */
            ArrayList<Object> filterContacts = new ArrayList<>();

            /**
             * loc nhung ban ghi co ten khop dieu kien tim kiem
             */
            for (Object obj : entries) {
                // Iterating a CopyOnWriteArrayList walks a snapshot, so entries added or removed
                // elsewhere during the search do not throw here.
                if (obj instanceof ThreadModel) {
                    ThreadModel item = (ThreadModel) obj;
                    // Threads with notifications turned off are left out of text results entirely.
                    if (!item.isNotificationsEnabled()) {
                        continue;
                    }
                    String itemName = item.getName();
                    itemName = TextHelper.toSearchText(itemName);
                    itemName = itemName.toLowerCase(Locale.US).trim();

                    // A name containing the whole key passes at once. Otherwise every word of the
                    // key must appear somewhere in the name. For example, key "nguyen an" keeps
                    // "an nguyen van".
                    if (itemName.contains(oldKeySearch)) {
                        filterThreads.add(item);
                        continue;
                    }

                    /**
                     * kiem tra tu nhung tu khoa tim kiem
                     */
                    boolean isExist = true;
                    // Empty words from the split are always contained in the name, so they never
                    // reject an item.
                    for (String key : listKeySearch) {
                        if (key != null && !itemName.contains(key)) {
                            isExist = false;
                            break;
                        }
                    }
                    if (isExist) {
                        filterThreads.add(item);
                    }
                } else if (obj instanceof Contact) {
                    String itemNumber = ((Contact) obj).getNumber();
                    // Contacts are only considered when they have a number. Their names must be
                    // non-null for the search-text conversion.
                    if (!ListUtils.hasText(itemNumber)) {
                        continue;
                    }
                    String itemName = ((Contact) obj).getName();
                    itemName = TextHelper.toSearchText(itemName);
                    itemName = itemName.toLowerCase(Locale.US).trim();

                    if (itemName.contains(oldKeySearch)) {
                        filterContacts.add(obj);
                        continue;
                    }

                    /**
                     * kiem tra tu nhung tu khoa tim kiem
                     */
                    boolean isExist = true;
                    for (String key : listKeySearch) {
                        if (key != null && !itemName.contains(key)) {
                            isExist = false;
                            break;
                        }
                    }
                    if (isExist) {
                        filterContacts.add(obj);
                    }
                }
            }

            /**
             * Sap xep thread
             */
            for (Object obj : filterThreads) {
                ThreadModel item = (ThreadModel) obj;
                // The name was already converted in the filter pass, so it is non-null here. Names
                // that are blank after trimming are skipped.
                String tempItemName = item.getName().trim();

                String itemName = tempItemName.toLowerCase(Locale.US);

                if (!ListUtils.hasText(itemName)) {
                    continue;
                }

                String displayName = "";
                // Only one-to-one threads, type 0, carry a display name into mapTitleRepresentor.
                // Group threads leave displayName empty.
                if (item.getThreadType() == 0) {
                    // one-to-one thread
                    displayName = item.getDisplayName();
                    displayName = !ListUtils.hasText(displayName) ? "" : displayName;
                }
                // Threads go into tiers in this order: exact raw name, exact normalized name, raw
                // or normalized prefix (anyWordStartingResults), and finally the per-word prefix
                // test. A thread passing none of these drops out.
                String itemNameNormalize = TextHelper.toSearchText(tempItemName);
                String normalizeName = itemNameNormalize.toLowerCase(Locale.US);

                /**
                 * Neu phan tu tu khop toan bo tu khoa
                 * Neu phan tu tu bat dau bang toan bo tu khoa
                 * Neu size = 1(real) thi ko can chay vong for ben duoi nua
                 * Neu size = 1(fake) thi can so sanh chuoi
                 */
                if (itemName.equalsIgnoreCase(storeKeySearch)) {
                    exactResults.add(item);
                    if (ListUtils.hasText(displayName)) {
                        // Recording the display name lets the contact pass skip any contact whose
                        // number equals it, so the same person is not listed twice.
                        mapTitleRepresentor.put(displayName, 1);
                    }
                } else if (normalizeName.equalsIgnoreCase(oldKeySearch)) {
                    wholeWordStartingResults.add(item);
                    if (ListUtils.hasText(displayName)) {
                        mapTitleRepresentor.put(displayName, 1);
                    }
                } else if (itemName.startsWith(storeKeySearch)) {
                    anyWordStartingResults.add(item);
                    if (ListUtils.hasText(displayName)) {
                        mapTitleRepresentor.put(displayName, 1);
                    }
                } else if (normalizeName.startsWith(oldKeySearch)) {
                    anyWordStartingResults.add(item);
                    if (ListUtils.hasText(displayName)) {
                        mapTitleRepresentor.put(displayName, 1);
                    }
                } else {
                    // Tries word-by-word matching: every non-empty key word must start a different
                    // word of the name.
                    boolean isRepresent = false; //danh dau co su trung nhau
                    List<String> collect = splitNonAlnumWords(itemNameNormalize);

                    int collectSize = collect.size();
                    /**
                     * Tu ghep bang ky tu dac biet bat dau ban
                     * moi tu khoa phai khop dau mot tu khac nhau
                     * */
                    if (collectSize > 1 || (collectSize == 1 && !normalizeName.equalsIgnoreCase(collect.get(0)))) {
                        // A single word equal to the whole name was already covered by the prefix
                        // tests above. The word test runs only when splitting actually produced
                        // separate words.
                        if (reverseStringComparator != null && collectSize > 1) {
                            Collections.sort(collect, reverseStringComparator);
                        }

                        // isRepresent is reset for each key word. The loop stops at the first word
                        // with no match, so it ends true only if every non-empty key word consumed
                        // its own name word. If all key words are empty, it stays false.
                        for (String item2 : listKeySearch) {
                            /**
                             * dam bao tu khoa ko null
                             */
                            if (!ListUtils.hasText(item2)) {
                                continue;
                            }
                            isRepresent = false;
                            for (String item3 : collect) {
                                if (ListUtils.hasText(item3) && item3.startsWith(item2)) {
                                    // The word is removed so that two key words cannot both claim
                                    // it. The immediate break avoids continuing an iteration over
                                    // a list that has just been changed.
                                    collect.remove(item3);
                                    isRepresent = true;
                                    break;
                                }
                            }
                            if (!isRepresent) {
                                break;
                            }
                        }

                        if (isRepresent) {
                            anyWordStartingResults.add(item);
                            if (ListUtils.hasText(displayName)) {
                                mapTitleRepresentor.put(displayName, 1);
                            }
                        }
                    }
                    /**
                     * Neu khong phan tich duoc tu thi tach ky tu Upper bat dau ban
                     * */
                    if (!isRepresent) {
                        // Falls back to camel-case splitting for names that the non-alphanumeric
                        // split did not match. For example, "AnhBinh" splits into "anh" and
                        // "binh".
                        collect = splitCamelCaseWords(itemNameNormalize);
                        collectSize = collect.size();
                        if (collectSize > 1 || (collectSize == 1 && !normalizeName.equalsIgnoreCase(collect.get(0)))) {
                            if (reverseStringComparator != null && collectSize > 1) {
                                Collections.sort(collect, reverseStringComparator);
                            }
                            for (String item2 : listKeySearch) {
                                if (!ListUtils.hasText(item2)) {
                                    continue;
                                }
                                isRepresent = false;
                                for (String item3 : collect) {
                                    if (ListUtils.hasText(item3) && item3.startsWith(item2)) {
                                        collect.remove(item3);
                                        isRepresent = true;
                                        break;
                                    }
                                }
                                if (!isRepresent) {
                                    break;
                                }
                            }
                            if (isRepresent) {
                                anyWordStartingResults.add(item);
                                if (ListUtils.hasText(displayName)) {
                                    mapTitleRepresentor.put(displayName, 1);
                                }
                            }
                        }
                    }
                }
            }
            // filterThreads is no longer needed once each thread has been placed in a tier.
            filterThreads.clear();

            /**
             * Sap xep contact
             */
            for (Object obj : filterContacts) {
                // Skips a contact whose number matched the display name of a one-to-one thread
                // that has already been ranked.
                if (mapTitleRepresentor.containsKey(((Contact) obj).getNumber())) {
                    continue;
                }

                // Here normalizeName holds the raw lower-cased name and itemName holds the
                // search-text form, the reverse of the naming in the thread loop.
                String itemName = ((Contact) obj).getName().trim();
                String normalizeName = itemName.toLowerCase(Locale.US);
                String itemNameNormalize = TextHelper.toSearchText(itemName);

                itemName = itemNameNormalize.toLowerCase(Locale.US);
                /**
                 * Neu phan tu tu khop toan bo tu khoa
                 * Neu phan tu tu bat dau bang toan bo tu khoa
                 */
                if (normalizeName.equalsIgnoreCase(storeKeySearch)) {
                    exactResults.add(obj);
                } else if (itemName.equalsIgnoreCase(oldKeySearch)) {
                    wholeWordStartingResults.add(obj);
                } else if (normalizeName.startsWith(storeKeySearch)) {
                    // Contact prefix matches go to partialResults, not anyWordStartingResults, so
                    // they are sorted with the secondary comparator and listed after every thread
                    // tier.
                    partialResults.add(obj);
                } else if (itemName.startsWith(oldKeySearch)) {
                    partialResults.add(obj);
                } else {
                    boolean isRepresent = false;
                    /**
                     * Tu ghep bang ky tu dac biet bat dau ban
                     * moi tu khoa phai khop dau mot tu khac nhau
                     */
                    List<String> collect = splitNonAlnumWords(itemNameNormalize);
                    int collectSize = collect.size();
                    if (collectSize > 1 || (collectSize == 1 && !itemName.equalsIgnoreCase(collect.get(0)))) {
                        if (reverseStringComparator != null && collectSize > 1) {
                            Collections.sort(collect, reverseStringComparator);
                        }
                        for (String item2 : listKeySearch) {
                            if (!ListUtils.hasText(item2)) {
                                continue;
                            }
                            isRepresent = false;
                            for (String item3 : collect) {
                                if (item3.startsWith(item2)) {
                                    collect.remove(item3);
                                    isRepresent = true;
                                    break;
                                }
                            }
                            if (!isRepresent) {
                                break;
                            }
                        }
                        if (isRepresent) {
                            // A contact passes if every non-empty key word starts a distinct word
                            // of its name. It then joins the lowest group.
                            partialResults.add(obj);
                        }
                    }
                    /**
                     * Neu khong duoc tach tu bang ky tu dac biet bat dau ban thi tach ky tu Upper bat dau ban
                     */
                    if (!isRepresent) {
                        collect = splitCamelCaseWords(itemNameNormalize);
                        collectSize = collect.size();
                        if (collectSize > 1 || (collectSize == 1 && !itemName.equalsIgnoreCase(collect.get(0)))) {
                            if (reverseStringComparator != null && collectSize > 1) {
                                Collections.sort(collect, reverseStringComparator);
                            }
                            for (String item2 : listKeySearch) {
                                if (!ListUtils.hasText(item2)) {
                                    continue;
                                }
                                isRepresent = false;
                                for (String item3 : collect) {
                                    if (item3.startsWith(item2)) {
                                        collect.remove(item3);
                                        isRepresent = true;
                                        break;
                                    }
                                }
                                if (!isRepresent) {
                                    break;
                                }
                            }
                            if (isRepresent) {
                                partialResults.add(obj);
                            }
                        }
                    }
                }
            }
            filterContacts.clear();
            mapTitleRepresentor.clear();

            // Groups are appended exact first, then normalized-exact, then any-word prefix, each
            // ordered by primaryComparator when one is given.
            if (ListUtils.hasItems(exactResults)) {
                try {
                    if (primaryComparator != null) {
                        Collections.sort(exactResults, primaryComparator);
                    }
                } catch (Exception ex) {
                    // If a comparator throws, the stack trace is printed and the group is still
                    // appended in whatever order it holds.
                    ex.printStackTrace();
                }
                result.addAll(exactResults);
                exactResults.clear();
            }

            if (ListUtils.hasItems(wholeWordStartingResults)) {
                try {
                    if (primaryComparator != null) {
                        Collections.sort(wholeWordStartingResults, primaryComparator);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                result.addAll(wholeWordStartingResults);
                wholeWordStartingResults.clear();
            }

            if (ListUtils.hasItems(anyWordStartingResults)) {
                try {
                    if (primaryComparator != null) {
                        Collections.sort(anyWordStartingResults, primaryComparator);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                result.addAll(anyWordStartingResults);
                anyWordStartingResults.clear();
            }

            // Partial contact matches are ordered with secondaryComparator and come last.
            if (ListUtils.hasItems(partialResults)) {
                try {
                    if (secondaryComparator != null) {
                        Collections.sort(partialResults, secondaryComparator);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                result.addAll(partialResults);
                partialResults.clear();
            }
        }
        ContactSearchResult contactSearchResult = new ContactSearchResult();
        contactSearchResult.setResult(result);
        // The text path stores the untransformed key in both key fields. The search-text form is
        // not returned.
        contactSearchResult.setKeySearch(storeKeySearch);
        contactSearchResult.setOldKeySearch(storeKeySearch);
        contactSearchResult.setTimeSearch(System.currentTimeMillis() - startTime);
        return contactSearchResult;
    }

    /**
     * Matches a numeric key against names, display names, contact numbers and group member
     * numbers. The ranking tiers favour exact, then prefix, then contains matches.
     */
    private static ContactSearchResult searchContactsByDigits(ApplicationController application, String oldKeySearch, CopyOnWriteArrayList<Object> entries, Comparator primaryComparator, Comparator secondaryComparator, long startTime) {

        ArrayList<Object> result = new ArrayList<>();

        String storeKeySearch = oldKeySearch;
        if (ListUtils.hasItems(entries)) {
            // The key is first turned from "00" to "+" form when valid, then converted to E.164 by
            // PhoneNumberHelper. If the E.164 form comes back empty, the normalized form is used.
            String sub1 = normalizePhoneNumber(oldKeySearch);
            String sub2 = PhoneNumberHelper.getInstance().getE164Number(application, sub1);
            if (ListUtils.hasText(sub2)) {
                oldKeySearch = sub2;
            } else {
                oldKeySearch = sub1;
            }
            Logger.debug("SearchUtils", "searchContactsWithKeySearchIsDigits oldKeySearch: " + storeKeySearch + ", keySearch: " + oldKeySearch);

            // Five ranked tiers for names and numbers, plus a last group for group threads matched
            // through a member's number.
            ArrayList<Object> firstResults = new ArrayList<>();
            ArrayList<Object> secondResults = new ArrayList<>();
            ArrayList<Object> thirdResults = new ArrayList<>();
            ArrayList<Object> fourthResults = new ArrayList<>();
            ArrayList<Object> fifthResults = new ArrayList<>();
            /**
             * danh sach ket qua tim kiem them nhom
             */
            ArrayList<Object> exPhoneNumberResult = new ArrayList<>();
            /**
             * map du lieu trung nhau, chi co 1 ban ghi dc dua vao
             */
            Map<String, Integer> mapTitleRepresentor = new HashMap<>();


            ArrayList<Object> filterThreads = new ArrayList<>();
            ArrayList<Object> filterContacts = new ArrayList<>();

            // Walks a snapshot of entries, keeping only threads and contacts that could match the
            // numeric key.
            for (Object obj : entries) {
                String itemName = "";

                if (obj instanceof ThreadModel) {
                    ThreadModel item = (ThreadModel) obj;
                    if (!item.isNotificationsEnabled()) {
                        continue;
                    }
                    // A thread passes if its name or display name contains the key. Any group
                    // thread, type 1, passes regardless, so that its member numbers can be checked
                    // in the ranking pass.
                    itemName = item.getName();
                    itemName = itemName != null ? itemName.trim() : "";

                    String displayName = item.getDisplayName();
                    displayName = displayName != null ? displayName : "";
                    /**
                     * group
                     */
                    if (itemName.contains(oldKeySearch) || displayName.contains(oldKeySearch) || item.getThreadType() == 1) {
                        filterThreads.add(item);
                    }

                } else if (obj instanceof Contact) {
                    String itemName2 = ((Contact) obj).getName();
                    itemName = itemName2 != null ? itemName2.trim() : "";

                    // Contacts need a number, and their name or number must contain the key. The
                    // trimmed name is written back into the Contact object itself before it is
                    // kept.
                    String itemNumber2 = ((Contact) obj).getNumber();
                    String itemNumber = itemNumber2 != null ? itemNumber2 : "";

                    if (ListUtils.hasText(itemNumber) && (itemName.contains(oldKeySearch) || itemNumber.contains(oldKeySearch))) {
                        ((Contact) obj).setName(itemName);
                        filterContacts.add(obj);
                        continue;
                    }

                    // For an international key longer than three characters, a local number
                    // starting with "0" is rewritten with "+84". For example, "0900000000" becomes
                    // "+84900000000", which contains the key "+849".
                    if (oldKeySearch.startsWith("+") && oldKeySearch.length() > 3) {
                        String phoneNumberE164 = "";
                        // Numbers not starting with "0" use the contact's own stored E.164 value
                        // instead.
                        if (itemNumber.startsWith("0")) {
                            phoneNumberE164 = "+84" + itemNumber.substring(1);
                        } else {
                            phoneNumberE164 = ((Contact) obj).getNumberE164();
                        }
                        if (ListUtils.hasText(phoneNumberE164) && phoneNumberE164.contains(oldKeySearch)) {
                            ((Contact) obj).setName(itemName);
                            filterContacts.add(obj);
                        }
                    }
                }
            }

            /**
             * Sap xep thread
             */
            for (Object obj : filterThreads) {
                // Names and display names default to "" here, so the tier tests below never see
                // null.
                ThreadModel item = (ThreadModel) obj;
                String tempItemName = item.getName();
                tempItemName = tempItemName != null ? tempItemName.trim() : "";

                String itemName = tempItemName;
                String displayName = item.getDisplayName();
                displayName = displayName != null ? displayName : "";

                // Display-name tiers apply only to one-to-one threads, type 0, that are not
                // strangers. Group threads can only match through tiers 1 and 3 or through member
                // numbers.
                int threadType = item.getThreadType();

                // Tier 1 is a name equal to the key. A one-to-one thread with a display name also
                // records that name, so the contact with that number is skipped later.
                if (itemName.equals(oldKeySearch)) {
                    firstResults.add(item);
                    if (threadType == 0 && ListUtils.hasText(displayName)) {
                        mapTitleRepresentor.put(displayName, 1);
                        continue;
                    }
                } else if (threadType == 0 && !item.isStranger() && displayName.equals(oldKeySearch)) {
                    // Tier 2 is a display name equal to the key. Each display-name tier records
                    // the name so that duplicate contacts are suppressed.
                    secondResults.add(item);
                    mapTitleRepresentor.put(displayName, 1);
                    continue;
                } else if (itemName.startsWith(oldKeySearch)) {
                    thirdResults.add(item);
                    if (threadType == 0 && ListUtils.hasText(displayName)) {
                        mapTitleRepresentor.put(displayName, 1);
                    }
                } else if (threadType == 0 && !item.isStranger() && displayName.startsWith(oldKeySearch)) {
                    fourthResults.add(item);
                    mapTitleRepresentor.put(displayName, 1);
                } else if (threadType == 0 && !item.isStranger() && displayName.contains(oldKeySearch)) {
                    fifthResults.add(item);
                    mapTitleRepresentor.put(displayName, 1);
                } else if (threadType == 1) {
                    // A group thread that matched no earlier tier is kept if any member number
                    // contains the key. It is added at most once because of the break.
                    for (String number : item.getPhoneNumbers()) {
                        if (ListUtils.hasText(number) && number.contains(oldKeySearch)) {
                            exPhoneNumberResult.add(item);
                            break;
                        }
                    }
                }
            }
            filterThreads.clear();

            /**
             * Sap xep contact
             */
            for (Object obj : filterContacts) {
                // A contact is skipped when a one-to-one thread has already claimed its number as
                // a display name.
                String number = ((Contact) obj).getNumber();
                if (mapTitleRepresentor.containsKey(number)) {
                    continue;
                }

                String itemName = ((Contact) obj).getName();
                itemName = itemName != null ? itemName.trim() : "";
                // Contact tiers: name equal, then number equal, name prefix, number prefix, number
                // contains, and finally a match on the E.164 form. Each contact lands in at most
                // one tier.
                if (itemName.equals(oldKeySearch)) {
                    firstResults.add(obj);
                } else if (number.equals(oldKeySearch)) {
                    secondResults.add(obj);
                } else if (itemName.startsWith(oldKeySearch)) {
                    thirdResults.add(obj);
                } else if (number.startsWith(oldKeySearch)) {
                    fourthResults.add(obj);
                } else if (number.contains(oldKeySearch)) {
                    fifthResults.add(obj);
                } else if (oldKeySearch.startsWith("+") && oldKeySearch.length() > 3) {
                    // Same "+84" rewrite as in the filter pass, so contacts admitted through their
                    // E.164 form are ranked in tier 5.
                    String phoneNumberE164 = "";
                    if (number.startsWith("0")) {
                        phoneNumberE164 = "+84" + number.substring(1);
                    } else {
                        phoneNumberE164 = ((Contact) obj).getNumberE164();
                    }
                    if (ListUtils.hasText(phoneNumberE164) && phoneNumberE164.contains(oldKeySearch)) {
                        fifthResults.add(obj);
                    }
                }
            }
            filterContacts.clear();

            // Tier 1 uses primaryComparator. Tiers 2 to 5 below use secondaryComparator. Within
            // each tier, threads come before contacts until sorting reorders them.
            if (ListUtils.hasItems(firstResults)) {
                try {
                    if (primaryComparator != null) {
                        Collections.sort(firstResults, primaryComparator);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                result.addAll(firstResults);
                firstResults.clear();
            }

            // A failed sort is printed and the tier is still appended, as for every tier.
            if (ListUtils.hasItems(secondResults)) {
                try {
                    if (secondaryComparator != null) {
                        Collections.sort(secondResults, secondaryComparator);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                result.addAll(secondResults);
                secondResults.clear();
            }

            if (ListUtils.hasItems(thirdResults)) {
                try {
                    if (secondaryComparator != null) {
                        Collections.sort(thirdResults, secondaryComparator);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                result.addAll(thirdResults);
                thirdResults.clear();
            }

            if (ListUtils.hasItems(fourthResults)) {
                try {
                    if (secondaryComparator != null) {
                        Collections.sort(fourthResults, secondaryComparator);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                result.addAll(fourthResults);
                fourthResults.clear();
            }

            if (ListUtils.hasItems(fifthResults)) {
                try {
                    if (secondaryComparator != null) {
                        Collections.sort(fifthResults, secondaryComparator);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                result.addAll(fifthResults);
                fifthResults.clear();
            }

            /**
             * xep theo muc do uu tien
             * nhom chat
             */
            if (ListUtils.hasItems(exPhoneNumberResult)) {
                // Group threads matched only through member numbers come after all contact and
                // thread tiers, ordered by primaryComparator.
                try {
                    if (primaryComparator != null) {
                        Collections.sort(exPhoneNumberResult, primaryComparator);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                result.addAll(exPhoneNumberResult);
                exPhoneNumberResult.clear();
            }
            mapTitleRepresentor.clear();
        }
        ContactSearchResult contactSearchResult = new ContactSearchResult();
        contactSearchResult.setResult(result);
        // Unlike the text path, keySearch here holds the converted number and oldKeySearch holds
        // the key as it arrived.
        contactSearchResult.setKeySearch(oldKeySearch);
        contactSearchResult.setOldKeySearch(storeKeySearch);
        contactSearchResult.setTimeSearch(System.currentTimeMillis() - startTime);
        return contactSearchResult;
    }

    /**
     * Entry point for contact search. It times the work, normalizes the key, and sends numeric
     * keys to searchContactsByDigits and everything else to searchContactsWithText.
     */
    public static ContactSearchResult search(ApplicationController application, String keySearch, CopyOnWriteArrayList entries, Comparator interactiveFMComparator, Comparator reverseStringComparator, Comparator primaryComparator, Comparator secondaryComparator) {
        long startTime = System.currentTimeMillis();
        // A null key becomes "". Others are trimmed and lower-cased, so the helpers receive a
        // lower-case key.
        keySearch = keySearch == null ? "" : keySearch.trim().toLowerCase(Locale.US);
        Logger.debug("SearchUtils", "search keySearch: " + keySearch);
        if (!TextUtils.isEmpty(keySearch)) {
            // "+" followed only by digits counts as numeric. For example, "+84" takes the digit
            // path, while "+" alone or "+ab" takes the text path.
            if (keySearch.startsWith("+")) {
                String digits = keySearch.substring(1);
                if (!TextUtils.isEmpty(digits) && TextUtils.isDigitsOnly(digits)) {
                    return searchContactsByDigits(application, keySearch, entries, primaryComparator, secondaryComparator, startTime);
                } else {
                    return searchContactsWithText(keySearch, entries, interactiveFMComparator, reverseStringComparator, primaryComparator, secondaryComparator, startTime);
                }
            } else {
                // A bare digit string such as "0912" takes the digit path. A key like "an 12" goes
                // to text search.
                if (TextUtils.isDigitsOnly(keySearch)) {
                    return searchContactsByDigits(application, keySearch, entries, primaryComparator, secondaryComparator, startTime);
                } else {
                    return searchContactsWithText(keySearch, entries, interactiveFMComparator, reverseStringComparator, primaryComparator, secondaryComparator, startTime);
                }
            }
        } else {
            // With an empty key, every entry is returned, copied into a new list, in its stored
            // order.
            ContactSearchResult contactSearchResult = new ContactSearchResult();
            ArrayList<Object> result = new ArrayList<Object>(entries);
            contactSearchResult.setResult(result);
            contactSearchResult.setKeySearch(keySearch);
            contactSearchResult.setOldKeySearch(keySearch);
            contactSearchResult.setTimeSearch(System.currentTimeMillis() - startTime);
            return contactSearchResult;
        }
    }

    /**
     * Rewrites the stored history: entries from index 10 on are dropped, along with any entry
     * having the same key and type as model. model itself is not inserted. Returns true once
     * stored, and false for a null model, a key failing ListUtils.hasText, or any exception.
     */
    public static boolean saveSearchHistory(SearchHistory model) {
        if (model != null) {
            String key = model.getKeySearch();
            int type = model.getType();
            if (ListUtils.hasText(key)) {
                try {
                    SearchHistoryItems items = AppPrefs.getInstance().get("PREF_HISTORY_SEARCH_ALL_NEW", SearchHistoryItems.class);
                    if (items == null) {
                        items = new SearchHistoryItems();
                    }

                    if (items.getHistories() == null) {
                        items.setHistories(new ArrayList<>());
                    }

                    // Walking from the end means removing index i never shifts an index still to
                    // be visited. For example, with 12 entries, indices 11 and 10 go first, then
                    // duplicates among 9 to 0.
                    for (int i = items.getHistories().size() - 1; i >= 0; i--) {
                        if (i >= 10) {
                            items.getHistories().remove(i);
                        } else {
                            String oldKey = items.getHistories().get(i).getKeySearch();
                            int oldType = items.getHistories().get(i).getType();
                            if (key.equals(oldKey) && type == oldType) {
                                items.getHistories().remove(i);
                            }
                        }
                    }
                    // The pruned list replaces whatever was stored under the key.
                    AppPrefs.getInstance().put("PREF_HISTORY_SEARCH_ALL_NEW", items);
                    return true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Like saveSearchHistory, but model is then inserted at index 0, so the stored list holds at
     * most 11 entries. For example, 12 stored entries with one duplicate at index 3 become 10,
     * then 9, then 10 with the new entry first.
     */
    public static boolean addSearchHistoryAtTop(SearchHistory model) {
        if (model != null) {
            String key = model.getKeySearch();
            int type = model.getType();
            if (ListUtils.hasText(key)) {
                try {
                    SearchHistoryItems items = AppPrefs.getInstance().get("PREF_HISTORY_SEARCH_ALL_NEW", SearchHistoryItems.class);
                    if (items == null) {
                        items = new SearchHistoryItems();
                    }

                    if (items.getHistories() == null) {
                        items.setHistories(new ArrayList<>());
                    }

                    // Drop entries from index 10 on and any existing entry with the same key and type
                    for (int i = items.getHistories().size() - 1; i >= 0; i--) {
                        if (i >= 10) {
                            items.getHistories().remove(i);
                        } else {
                            String oldKey = items.getHistories().get(i).getKeySearch();
                            int oldType = items.getHistories().get(i).getType();
                            if (key.equals(oldKey) && type == oldType) {
                                items.getHistories().remove(i);
                            }
                        }
                    }

                    // Add new entry at the top (index 0)
                    items.getHistories().add(0, model);

                    // Returns true only after the updated list has been written back.
                    AppPrefs.getInstance().put("PREF_HISTORY_SEARCH_ALL_NEW", items);
                    return true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return false;
    }


    /**
     * Removes the key entirely, so getSearchHistory afterwards reads whatever AppPrefs gives for a
     * missing key.
     */
    public static void clearSearchHistory() {
        AppPrefs.getInstance().remove("PREF_HISTORY_SEARCH_ALL_NEW");
    }

    /**
     * Description counterpart of getTitleOf. SearchModel supplies getSearchInfo. ThreadModel,
     * Contact, null and other types all yield "".
     */
    public static String getDescriptionOf(Object obj) {
        String info = "";
        if (obj instanceof Video) {
            info = ((Video) obj).getDescription();
        } else if (obj instanceof NewsItem) {
            info = ((NewsItem) obj).getDescription();
        } else if (obj instanceof Movie) {
            info = ((Movie) obj).getDescription();
        } else if (obj instanceof SearchModel) {
            info = ((SearchModel) obj).getSearchInfo();
        } else if (obj instanceof Channel) {
            info = ((Channel) obj).getDescription();
        } else if (obj instanceof NewsItem) {
            info = ((NewsItem) obj).getDescription();
        }
        // Null becomes "" before it is trimmed and lower-cased with the default locale.
        return (info == null ? "" : info).trim().toLowerCase();
    }




}

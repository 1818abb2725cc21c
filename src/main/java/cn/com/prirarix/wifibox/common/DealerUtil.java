/*
 * Static helpers for the dealer screen: sort-type keys, load result codes and a search history.
 * The history is a string set stored under one key in a private SharedPreferences file. Reads go
 * through getSearchHistorySet and writes go through setSearchHistorySet, which clears the whole
 * file before writing, so the history key is the only entry that file keeps. Because the history
 * is a set, a repeated search is stored once, and the returned list order is not the order in
 * which searches were entered.
 */
package cn.com.prirarix.wifibox.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DealerUtil {
    private DealerUtil() {
    }

    public final static String SORT_TYPE_DEFAULT = "default";

    public final static String SORT_TYPE_DISTANCE = "distance";

    public static final int LOCATION_ERROR_MAX = 3;

    /**
     * These codes share values across groups: LOCALE_LOAD_SUCCESS and DEALERS_LOAD_ERROR are both
     * 2, and LOCALE_LOAD_ERROR and DEALERS_LOAD_SUCCESS are both 1.
     */
    public static final int LOCALE_LOAD_ERROR = 1;
    public static final int LOCALE_LOAD_SUCCESS = 2;

    public static final int DEALERS_LOAD_ERROR = 2;
    public static final int DEALERS_LOAD_SUCCESS = 1;

    public static final int DEALERS_RELOAD_ERROR = 4;
    public static final int DEALERS_RELOAD_SUCCESS = 3;

    private static final String DEALER_SEARCH_HISTORY = "dealerSearchHis";
    private static final String DEALER = "dealer";

    private static Set<String> getSearchHistorySet(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DEALER, Context.MODE_PRIVATE);
        // A new empty HashSet is the default when nothing is stored, so callers never get null.
        return sp.getStringSet(DEALER_SEARCH_HISTORY, new HashSet<>());
    }

    private static void setSearchHistorySet(Context context, Set<String> set) {
        SharedPreferences sp = context.getSharedPreferences(DEALER, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // clear() drops every entry in the "dealer" file, not only the history key. Passing a null
        // set, as clearSearchHistory does, removes the key, which leaves the file empty.
        edit.clear().putStringSet(DEALER_SEARCH_HISTORY, set);
        edit.apply();
    }

    public static List<String> getSearchHistoryList(Context context) {
        Set<String> searchHistorySet = getSearchHistorySet(context);
        List<String> list = new ArrayList<>();
        if (!searchHistorySet.isEmpty()) {
            list.addAll(searchHistorySet);
        }
        return list;
    }

    public static void addSearchHistory(Context context, String filter) {
        Set<String> searchHistorySet = getSearchHistorySet(context);
        // Adding a filter that is already present leaves the set unchanged.
        searchHistorySet.add(filter);
        setSearchHistorySet(context, searchHistorySet);
    }

    public static void clearSearchHistory(Context context) {
        setSearchHistorySet(context, null);
    }

}

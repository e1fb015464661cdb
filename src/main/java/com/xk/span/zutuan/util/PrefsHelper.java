/*
 * Wraps one named SharedPreferences file for typed reads and writes, and commits each write
 * synchronously as soon as it is made. It also keeps a search history list in the separate
 * "SearchDataList" file. That history is stored as a count under searchNums plus one string per
 * index under item_0, item_1 and so on. getSearchHistory rebuilds the list from those keys in
 * index order.
 */
package com.xk.span.zutuan.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;


public class PrefsHelper {
    private SharedPreferences prefs;
    private Context context;
    /**
     * A single editor, opened once in the constructor, is reused by every put method for the life
     * of this helper.
     */
    private SharedPreferences.Editor editor;
    private String prefsName = "";

    private int state = 0;

    public PrefsHelper(Context context, String prefsName) {
        this.context = context;
        this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        this.editor = prefs.edit();
        this.prefsName = prefsName;
        state = 0;
    }

    /**
     * commit writes synchronously and returns whether the change was saved; the same rule holds
     * for every put method below.
     */
    public boolean putString(String key, String value) {
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * The Long is unboxed for the editor, so a null value throws NullPointerException; putBoolean
     * behaves the same.
     */
    public boolean putLong(String key, Long value) {
        editor.putLong(key, value);
        return editor.commit();
    }

    public boolean putInt(String key, int value) {
        editor.putInt(key, value);
        return editor.commit();
    }

    public boolean putBoolean(String key, Boolean value) {
        this.editor.putBoolean(key, value);
        return this.editor.commit();
    }

    /**
     * Moves searchInfor to the front, adding it if it is new, changes the caller's list in place,
     * and then rewrites it all. For example, [b, a] with a becomes [a, b], and with c becomes [c,
     * b, a].
     */
    public void addSearchHistory(Context context, ArrayList arrayList, String searchInfor) {
        if (arrayList.size() == 0) {
            arrayList.add("" + searchInfor);
        } else if (!arrayList.contains(searchInfor)) {
            arrayList.add(0, ("" + searchInfor));
        } else {
            for (int i = 0; i < arrayList.size(); i++) {
                if (arrayList.get(i).equals(searchInfor)) {
                    arrayList.remove(i);
                    arrayList.add(0, ("" + searchInfor));
                }
            }
        }
        // The count and every item are written in one edit, and readers stop at searchNums, so the
        // stored order matches the list.
        SharedPreferences.Editor historyEditor = context.getSharedPreferences("SearchDataList", Context.MODE_PRIVATE).edit();
        historyEditor.putInt("searchNums", arrayList.size());
        for (int i = 0; i < arrayList.size(); i++) {
            historyEditor.putString("item_" + i, "" + arrayList.get(i));
        }
        historyEditor.commit();
    }

    public ArrayList<String> getSearchHistory(Context context) {
        SharedPreferences historyPrefs = context.getSharedPreferences("SearchDataList", Context.MODE_PRIVATE);
        ArrayList<String> arrayList = new ArrayList();
        int searchHistorySize = historyPrefs.getInt("searchNums", 0);
        for (int i = 0; i < searchHistorySize; i++) {
            // A missing item key is added as null, so the list length always equals the stored
            // count.
            arrayList.add(historyPrefs.getString("item_" + i, null));
        }
        return arrayList;
    }

    /**
     * Clears only the history file; the helper's own named file is untouched.
     */
    public void clearSearchHistory(Context context) {
        context.getSharedPreferences("SearchDataList", Context.MODE_PRIVATE).edit().clear().commit();
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0L);
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public Boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    /**
     * A missing key reads as the empty string, not null; getStringWithDefault lets the caller
     * choose the fallback.
     */
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public String getStringWithDefault(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

}

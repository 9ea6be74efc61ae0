package com.alibaba.openim.demo.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The ids of chats swiped away from the Today list, kept in the app's preferences until the chat
 * has something new.
 */
public class IMTodayUtils {

    private static final String PREFS = "im_today_done";
    private static final String KEY_IDS = "done_conversation_ids";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized Set<String> readAllData(Context context) {
        return new HashSet<>(prefs(context).getStringSet(KEY_IDS, new HashSet<String>()));
    }

    public static synchronized void saveData(Context context, String conversationId) {
        Set<String> ids = readAllData(context);
        ids.add(conversationId);
        prefs(context).edit().putStringSet(KEY_IDS, ids).apply();
    }

    public static synchronized void clearDatas(Context context, Collection<String> conversationIds) {
        Set<String> ids = readAllData(context);
        ids.removeAll(conversationIds);
        prefs(context).edit().putStringSet(KEY_IDS, ids).apply();
    }

    /** Nothing is held in memory here; the preferences are the only store. */
    public static void clearCache(Context context) {
    }
}

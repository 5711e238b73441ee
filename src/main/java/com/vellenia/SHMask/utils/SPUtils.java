package com.vellenia.SHMask.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.vellenia.SHMask.app.MvpApp;

/**
 * Shared preferences of the app; every value the app keeps is a text.
 */
public class SPUtils {
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, String value) {
        sp(MvpApp.mCtx).edit().putString(key, value).apply();
    }

    /** The text kept under key, typed as its default. */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T defaultValue) {
        return (T) sp(MvpApp.mCtx).getString(key, (String) defaultValue);
    }

    public static void clear(Context context) {
        sp(context).edit().clear().apply();
    }
}

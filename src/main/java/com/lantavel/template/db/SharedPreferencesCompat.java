package com.lantavel.template.db;

import android.content.SharedPreferences;

/**
 * Writes a preferences editor's changes without blocking the caller.
 */
public class SharedPreferencesCompat {

    /**
     * apply() updates the in-memory preferences at once and writes them to disk in the background,
     * so the caller never waits on storage.
     */
    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}

/*
 * Opens the app-private SharedPreferences named "4kwallpapers" when constructed and keeps it in
 * one field.
 */
package com.miteto.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

    private final SharedPreferences sharedPreferences;

    public SharedPref(Context context) {
        sharedPreferences = context.getSharedPreferences("4kwallpapers", Context.MODE_PRIVATE);
    }
}

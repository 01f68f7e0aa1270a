package com.miteto.utils;

import android.net.Uri;

import com.miteto.items.ItemWallpaperOld;

import java.io.File;
import java.util.ArrayList;

public class Constant {

    // The app's server: the stand-in in stubs/server runs on this machine.
    public static final String SERVER_URL = "http://localhost:8766/";
    public static final String URL_SEARCH = SERVER_URL + "search?tag=";
    public static final String URL_WALLPAPER = SERVER_URL + "wallpaper?id=";
    public static final String URL_WALLPAPER_DOWNLOAD = SERVER_URL + "download?id=";
    public static final String URL_GET_WALL_RATING_1 = SERVER_URL + "rating?id=";
    public static final String URL_RATING_1 = SERVER_URL + "rate?id=";

    public static ArrayList<ItemWallpaperOld> arrayList = new ArrayList<>();
    public static String search_item = "";
    public static File file;
    public static Uri uri_setwall;
    // Seconds between changes of the auto wallpaper changer; 900 is its default.
    public static long frequency = 900;
}

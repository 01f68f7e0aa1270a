/*
 * Keeps favourite wallpapers in one SQLite table keyed by wallpaper id, storing every field of an
 * ItemWallpaperOld as text. addtoFavorite writes or overwrites a row, removeFav and isFav work by
 * id, and updateView refreshes the counts and file details of a stored row. Each method opens the
 * database through SQLiteOpenHelper, which creates the table on first use.
 */
package com.miteto.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miteto.items.ItemWallpaperOld;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "wallpapers.db";
    private static final String TABLE_FAVOURITE = "favourite";

    public DBHelper(Context context) {
        // onCreate runs only when the database file does not exist yet, so a changed schema
        // reaches existing installs only through a higher version and onUpgrade.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because id is the primary key, each wallpaper has at most one row.
        db.execSQL("CREATE TABLE " + TABLE_FAVOURITE + " (id TEXT PRIMARY KEY, cid TEXT, cname TEXT, image TEXT,"
                + " image_thumb TEXT, image_thumb2 TEXT, total_views TEXT, total_rate TEXT, average_rate TEXT,"
                + " total_download TEXT, tags TEXT, type TEXT, featured TEXT, resolution TEXT, size TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addtoFavorite(ItemWallpaperOld item) {
        ContentValues values = new ContentValues();
        values.put("id", item.getId());
        values.put("cid", item.getCId());
        values.put("cname", item.getCName());
        values.put("image", item.getImage());
        values.put("image_thumb", item.getImageThumb());
        values.put("image_thumb2", item.getImageThumb2());
        values.put("total_views", item.getTotalViews());
        values.put("total_rate", item.getTotalRate());
        values.put("average_rate", item.getAverageRate());
        values.put("total_download", item.getTotalDownloads());
        values.put("tags", item.getTags());
        values.put("type", item.getType());
        values.put("featured", item.getFeatured());
        values.put("resolution", item.getResolution());
        values.put("size", item.getSize());
        // With CONFLICT_REPLACE, saving an id that is already stored replaces its whole row
        // instead of failing.
        getWritableDatabase().insertWithOnConflict(TABLE_FAVOURITE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeFav(String id) {
        // An id that isn't stored deletes nothing and raises no error.
        getWritableDatabase().delete(TABLE_FAVOURITE, "id = ?", new String[]{id});
    }

    public boolean isFav(String id) {
        // try-with-resources closes the cursor whether or not the count succeeds.
        try (Cursor cursor = getReadableDatabase().query(TABLE_FAVOURITE, new String[]{"id"}, "id = ?", new String[]{id}, null, null, null)) {
            return cursor.getCount() > 0;
        }
    }

    // Updates the stored row of that wallpaper; one that isn't stored is left alone.
    public void updateView(String id, String totalViews, String totalDownloads, String resolution, String size) {
        ContentValues values = new ContentValues();
        values.put("total_views", totalViews);
        values.put("total_download", totalDownloads);
        values.put("resolution", resolution);
        values.put("size", size);
        getWritableDatabase().update(TABLE_FAVOURITE, values, "id = ?", new String[]{id});
    }
}

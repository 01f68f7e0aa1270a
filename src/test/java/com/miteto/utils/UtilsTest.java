/*
 * Checks two helpers without any screen: Methods.format's compact counts at the thousand and
 * million thresholds, and DBHelper's favourite table for one id across update, repeated add and
 * removal.
 */
package com.miteto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.miteto.items.ItemWallpaperOld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void formatGivesCompactCountsAtEachThreshold() {
        // Methods needs a listener, so a no-op lambda is passed.
        Methods methods = new Methods(app, (position, type) -> {
        });
        // Values below 1000 stay plain (999 → "999"). 1500 / 1000 gives "1.5K", and whole results
        // drop the decimal, so 1000 gives "1K". Millions follow the same rule with "M", so 2300000
        // gives "2.3M".
        assertEquals("950", methods.format(950));
        assertEquals("999", methods.format(999));
        assertEquals("1K", methods.format(1000));
        assertEquals("1.5K", methods.format(1500));
        assertEquals("1M", methods.format(1000000));
        assertEquals("2.3M", methods.format(2300000));
    }

    @Test
    public void favouritesTableKeepsOneRowPerWallpaperUntilRemoved() {
        DBHelper db = new DBHelper(app);
        ItemWallpaperOld item = new ItemWallpaperOld("7", "1", "Nature", "i", "t", "t2", "5", "0", "0", "2", "sky", "portrait");
        // Updating the view counters of a wallpaper that is not a favourite does not make it one.
        db.updateView("7", "6", "3", "1x1", "1 KB");
        assertFalse(db.isFav("7"));
        db.addtoFavorite(item);
        // Adding the same item twice still leaves one favourite that a single removal clears.
        db.addtoFavorite(item);
        assertTrue(db.isFav("7"));
        // Only the id that was added counts as a favourite.
        assertFalse(db.isFav("8"));
        db.removeFav("7");
        assertFalse(db.isFav("7"));
    }
}

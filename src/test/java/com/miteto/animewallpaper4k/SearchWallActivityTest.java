/*
 * Runs the search screen against a local WallpaperServer on port 8766, which is started before
 * each test and stopped after it. Tapping the second row through the launcher helper must start
 * the details screen at that position, and must leave the shared Constant.arrayList filled with
 * all three wallpapers in order.
 */
package com.miteto.animewallpaper4k;

import static com.miteto.TestSupport.tapInLauncher;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.miteto.server.WallpaperServer;
import com.miteto.utils.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchWallActivityTest {

    WallpaperServer server;

    @Before
    public void setUp() throws Exception {
        // Each test binds its own server on this port, so tearDown must stop it before the next
        // test can bind again.
        server = new WallpaperServer(8766);
        // The search term is shared through Constant and another test sets it to a tag, so it is
        // cleared here to start from an empty term.
        Constant.search_item = "";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launcherListsAllWallpapersAndOpensTheTappedOne() {
        Intent next = tapInLauncher(1);
        assertEquals(WallPaperDetailsActivity.class.getName(), next.getComponent().getClassName());
        // Position 1 is the second row, and the matching list entry has id "2".
        assertEquals(1, next.getIntExtra("pos", -1));
        assertEquals(3, Constant.arrayList.size());
        assertEquals("2", Constant.arrayList.get(1).getId());
    }
}

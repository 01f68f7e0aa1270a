/*
 * Drives MyWallpaperService's engine through create, surface creation and a 90×160 surface change,
 * with two saved images: the banded one and sky.jpg copied from the server data. The
 * "4kwallpapers" preferences hold "lastfile", "lastChange" in epoch seconds and "frequency" in
 * seconds. drawn() identifies the image from one edge pixel. The tests check that the engine
 * starts on an image other than lastfile, records it, alternates on double tap, redraws once in
 * 900 idle seconds, and keeps an image until the frequency has passed.
 */
package com.miteto.utils;

import static com.miteto.TestSupport.saveBandedImage;
import static com.miteto.TestSupport.saveServerImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import com.miteto.WallpaperHost;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyWallpaperServiceTest {

    File banded, sky;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        banded = saveBandedImage();
        sky = saveServerImage("sky.jpg");
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("4kwallpapers", Context.MODE_PRIVATE);
    }

    /**
     * Calls onCreate, onSurfaceCreated and onSurfaceChanged in that order so the engine has a
     * sized surface to draw on.
     */
    WallpaperHost start() throws Exception {
        WallpaperService.Engine engine = Robolectric.setupService(MyWallpaperService.class).onCreateEngine();
        WallpaperHost host = new WallpaperHost(engine, 90, 160);
        engine.onCreate(host.holder);
        engine.onSurfaceCreated(host.holder);
        engine.onSurfaceChanged(host.holder, PixelFormat.RGBA_8888, 90, 160);
        return host;
    }

    /** The saved file whose pixels fill the screen's left edge: banded.png only when centre-cropped. */
    File drawn(WallpaperHost host) {
        int pixel = host.screen.getPixel(0, 80);
        // Green means banded, strongly blue with little red means sky, and any other colour gives
        // null.
        return pixel == Color.GREEN ? banded : Color.blue(pixel) > 200 && Color.red(pixel) < 100 ? sky : null;
    }

    @Test
    public void drawsAnotherSavedImageCentreCroppedAndChangesItOnDoubleTap() throws Exception {
        // Even with the last change stamped this second, the first draw uses the image that is not
        // lastfile and saves that image as the new lastfile.
        prefs.edit().putString("lastfile", sky.getAbsolutePath()).putLong("lastChange", System.currentTimeMillis() / 1000).commit();
        WallpaperHost host = start();
        assertEquals(banded, drawn(host));
        assertEquals(banded.getAbsolutePath(), prefs.getString("lastfile", null));
        host.doubleTap();
        assertEquals(sky, drawn(host));
        host.doubleTap();
        assertEquals(banded, drawn(host));
        // Frames are counted so that idling 900 seconds can be shown to add exactly one redraw.
        int frames = host.frames;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(900));
        assertEquals(frames + 1, host.frames);
    }

    /** Draws again, as the system does when the surface changes. */
    File redrawn(WallpaperHost host) {
        // Uses the same size as start(), so only the redraw is triggered.
        host.engine.onSurfaceChanged(host.holder, PixelFormat.RGBA_8888, 90, 160);
        return drawn(host);
    }

    @Test
    public void keepsTheImageUntilTheIntervalHasPassed() throws Exception {
        // With lastChange 901 seconds in the past, the image drawn at start must hold on an
        // immediate redraw.
        prefs.edit().putString("lastfile", sky.getAbsolutePath()).putLong("lastChange", System.currentTimeMillis() / 1000 - 901).commit();
        WallpaperHost host = start();
        assertEquals(drawn(host), redrawn(host));
        // The first engine is destroyed before a second is started so only one runs.
        host.engine.onDestroy();
        // A frequency of 2 seconds; the same image holds at once, but after two real seconds a
        // redraw changes it.
        prefs.edit().putLong("frequency", 2).commit();
        host = start();
        File first = drawn(host);
        assertEquals(first, redrawn(host));
        // lastChange is wall-clock seconds, so real time must pass; idling the looper would not
        // move it.
        Thread.sleep(2000);
        assertNotEquals(first, redrawn(host));
    }
}

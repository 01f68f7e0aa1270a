/*
 * Drives LiveWallpaperService's engine on a 90×160 WallpaperHost with native graphics, telling
 * what was drawn from the centre pixel. Settings come from the "AnimeLiveWall" preferences:
 * "transition", "timer" in milliseconds (stored as strings) and "clickToChange". The main looper
 * is advanced by hand, so timed changes happen only when the test idles it. The tests cover a
 * fade-in, changes on the timer, no changes while hidden, double tap gated by the preference, and
 * clearing the system wallpaper only when nothing can be shown.
 */
package com.miteto.livewallpaper;

import static com.miteto.TestSupport.saveBandedImage;
import static com.miteto.TestSupport.savedFolder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import com.miteto.WallpaperHost;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperServiceTest {

    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("AnimeLiveWall", Context.MODE_PRIVATE);
    }

    /**
     * Creates a service, takes its engine and calls onCreate with the host's holder. Each call
     * yields a new engine that draws onto host.screen.
     */
    WallpaperHost create() throws Exception {
        WallpaperService.Engine engine = Robolectric.setupService(LiveWallpaperService.class).onCreateEngine();
        WallpaperHost host = new WallpaperHost(engine, 90, 160);
        engine.onCreate(host.holder);
        return host;
    }

    int centre(WallpaperHost host) {
        // (45, 80) is the centre of the 90×160 screen, where the green band of the saved image
        // lies.
        return host.screen.getPixel(45, 80);
    }

    @Test
    public void fadesInASavedImageChangesItOnTimeAndPausesWhileHidden() throws Exception {
        saveBandedImage();
        // With transition "1", the first frame is still dark (green below 40). Idling after it
        // becomes visible lets the fade reach full green.
        prefs.edit().putString("transition", "1").putString("timer", "5000").commit();
        WallpaperHost host = create();
        assertTrue(Color.green(centre(host)) < 40);
        host.setVisible(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.GREEN, centre(host));

        // The screen is blacked out so that green after 5000 ms proves the timer drew again.
        host.screen.eraseColor(Color.BLACK);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(Color.GREEN, centre(host));

        // While hidden, even 20000 ms (four timer periods) must leave the black untouched.
        host.setVisible(false);
        host.screen.eraseColor(Color.BLACK);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20000));
        assertEquals(Color.BLACK, centre(host));
    }

    @Test
    public void doubleTapChangesTheImageOnlyWhenClickToChangeIsOn() throws Exception {
        saveBandedImage();
        WallpaperHost host = create();
        assertEquals(Color.GREEN, centre(host));
        host.screen.eraseColor(Color.BLACK);
        // Double tap does nothing by default. The preference is set after creation, so the engine
        // must read it at tap time.
        host.doubleTap();
        assertEquals(Color.BLACK, centre(host));
        prefs.edit().putBoolean("clickToChange", true).commit();
        host.doubleTap();
        assertEquals(Color.GREEN, centre(host));
    }

    @Test
    public void clearsTheWallpaperOnlyWhenNoSavedImageCanBeShown() throws Exception {
        // Records calls to the wallpaper service. With no saved image, creating the engine clears
        // the wallpaper.
        List<String> calls = WallpaperHost.recordWallpaperServiceCalls(app);
        create();
        assertTrue(calls.contains("clearWallpaper"));

        calls.clear();
        saveBandedImage();
        // Adds an unreadable PNG next to the good image. A 1000 ms timer over 20 seconds gives the
        // changer about twenty turns in which to meet it, yet the wallpaper is never cleared and
        // green stays on screen.
        Files.write(new File(savedFolder(), "broken.png").toPath(), new byte[]{1, 2, 3});
        prefs.edit().putString("timer", "1000").commit();
        WallpaperHost host = create();
        host.setVisible(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertFalse(calls.contains("clearWallpaper"));
        assertEquals(Color.GREEN, centre(host));
    }
}

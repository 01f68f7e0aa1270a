/*
 * Checks the live wallpaper settings screen, built fresh by open() for each step so that state
 * carries over only through preferences, Constant and saved files. Choosing the two-hour interval
 * must store seconds under "frequency" in the "4kwallpapers" preferences and in
 * Constant.frequency, and must show as checked on a newly built screen. The set button must refuse
 * with a toast and start nothing while there is no saved image. Once an image is saved, the same
 * button must start the system's live wallpaper preview for MyWallpaperService.
 */
package com.miteto.animewallpaper4k;

import static com.miteto.TestSupport.saveBandedImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RadioButton;

import com.miteto.utils.Constant;
import com.miteto.utils.MyWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveSettingsActivity2Test {

    Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the activity through create, start and resume so its views can be clicked. Each call
     * builds a new instance, which is how the first test shows that the choice survives into a new
     * screen.
     */
    LiveSettingsActivity2 open() {
        return Robolectric.buildActivity(LiveSettingsActivity2.class).setup().get();
    }

    @Test
    public void chosenIntervalIsSavedAndCheckedAgain() {
        ((RadioButton) open().findViewById(R.id.freq_2h)).performClick();
        SharedPreferences prefs = app.getSharedPreferences("4kwallpapers", Context.MODE_PRIVATE);
        // 7200 is two hours in seconds (2 × 3600), the unit both the preference and
        // Constant.frequency use.
        assertEquals(7200, prefs.getLong("frequency", 0));
        assertEquals(7200, Constant.frequency);
        assertTrue(((RadioButton) open().findViewById(R.id.freq_2h)).isChecked());
    }

    @Test
    public void setOpensThePreviewOfTheChangerOnlyWithSavedWallpapers() throws Exception {
        open().findViewById(R.id.lwp_set_awc).performClick();
        assertEquals("Please Download atleast 2 wallpapers First", ShadowToast.getTextOfLatestToast());
        // The refusal must also leave the queue of started activities empty.
        assertNull(shadowOf(app).getNextStartedActivity());

        // With one saved image in place, a freshly opened screen gets past the refusal.
        saveBandedImage();
        open().findViewById(R.id.lwp_set_awc).performClick();
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        assertEquals(new ComponentName(app, MyWallpaperService.class),
                preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }
}

package com.miteto;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miteto.animewallpaper4k.R;
import com.miteto.animewallpaper4k.SearchWallActivity;
import com.miteto.animewallpaper4k.WallPaperDetailsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** What the tests share: the launcher list, taps, and waiting for the app's background work. */
public class TestSupport {

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** The folder the app saves wallpapers in. */
    public static File savedFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "Wallpapers/MinimalWallpapers");
        folder.mkdirs();
        return folder;
    }

    /** Saves a 300x100 PNG of three bands, red, green and blue: centre-cropped, it shows green only. */
    public static File saveBandedImage() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 100; y++) {
                bitmap.setPixel(x, y, colours[x / 100]);
            }
        }
        File file = new File(savedFolder(), "banded.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Saves a copy of one of the server stand-in's images, as a download would. */
    public static File saveServerImage(String name) throws IOException {
        File file = new File(savedFolder(), name);
        Files.copy(new File("stubs/server/data", name).toPath(), file.toPath());
        return file;
    }

    /** Lays the list out and taps its item at index, as a finger would. */
    public static void tap(RecyclerView list, int index) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View child = list.getLayoutManager().findViewByPosition(index);
        float x = child.getX() + 5, y = child.getY() + 5;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Opens the launcher list, waits for it to load and taps the wallpaper at pos. */
    public static Intent tapInLauncher(int pos) {
        SearchWallActivity search = Robolectric.buildActivity(SearchWallActivity.class).setup().get();
        RecyclerView list = search.findViewById(R.id.rv_search);
        waitFor(() -> list.getAdapter().getItemCount() > pos);
        tap(list, pos);
        return shadowOf(search).getNextStartedActivity();
    }

    public static WallPaperDetailsActivity openDetails(int pos) {
        return Robolectric.buildActivity(WallPaperDetailsActivity.class, tapInLauncher(pos)).setup().get();
    }

    /** The text of the newest snackbar on the activity, or null when none shows. */
    public static String snackbar(Activity activity) {
        return lastText(activity.getWindow().getDecorView(), null);
    }

    private static String lastText(View view, String found) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            found = ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found = lastText(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}

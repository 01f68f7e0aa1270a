/*
 * Starts a WallpaperServer on port 8766, where Constant.SERVER_URL points, and finds the launcher
 * activity by resolving a MAIN/LAUNCHER intent for the app's own package. Robolectric's setup then
 * takes that activity through create, start and resume. TestSupport.waitFor is used twice, first
 * until the list has items and then until every thumbnail has a drawable, before the window is
 * laid out and drawn into a bitmap.
 */
package com.miteto;

import static com.miteto.TestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.miteto.animewallpaper4k.R;
import com.miteto.server.WallpaperServer;
import com.miteto.utils.Constant;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a launcher would, against the server stand-in on this machine, and writes its
 * first screen to target/screen.png once every thumbnail shows. Not a test: run it with
 * mvn test -Dtest=AppRunner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {

    @Test
    public void run() throws Exception {
        WallpaperServer server = new WallpaperServer(8766);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // No activity is named here, so whichever activity the manifest marks as the launcher is
        // the one that runs.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_search);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        System.out.println(launcher.activityInfo.name + " shows " + list.getAdapter().getItemCount() + " wallpapers from " + Constant.SERVER_URL);

        View screen = activity.getWindow().getDecorView();
        // 720x1280 pixels is 360x640 dp at the xhdpi factor of two, which is the size set in
        // @Config.
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                // Child i matches item i only while every item fits on screen. Each child is cast
                // to ImageView, so the item layout's root must be the image itself, and a missing
                // drawable means Glide hasn't delivered it yet.
                if (list.getChildAt(i) == null || ((ImageView) list.getChildAt(i)).getDrawable() == null) return false;
            }
            return true;
        });
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/screen.png");
        server.stop();
    }
}

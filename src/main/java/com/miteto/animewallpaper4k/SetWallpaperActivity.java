/*
 * Previews the image in Constant.file and, on a button tap, decodes it and makes it the system
 * wallpaper through WallpaperManager. Constant.file must point to a saved image before this
 * activity starts. On success it shows a toast and closes the screen, while an IOException leaves
 * it open with a retry toast.
 */
package com.miteto.animewallpaper4k;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.miteto.utils.Constant;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;

/**
 * Shows the downloaded Constant.file and sets it as the system wallpaper.
 */
public class SetWallpaperActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wallpaper);
        ImageView imageView = findViewById(R.id.iv_set_wallpaper);
        Glide.with(this).load(Constant.file).into(imageView);
        Button button = findViewById(R.id.button_set_wallpaper);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // decodeFile loads the whole image into memory at full size before it is
                    // handed over.
                    WallpaperManager.getInstance(SetWallpaperActivity.this).setBitmap(BitmapFactory.decodeFile(Constant.file.getAbsolutePath()));
                    Toast.makeText(SetWallpaperActivity.this, getString(R.string.wallpaper_set), Toast.LENGTH_SHORT).show();
                    // finish runs only after setBitmap has returned, so the screen stays open
                    // whenever setting fails.
                    finish();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(SetWallpaperActivity.this, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}

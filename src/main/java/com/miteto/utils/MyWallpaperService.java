/*
 * A live wallpaper engine that paints an image from a folder on external storage, scaled and
 * center-cropped to the surface, and then schedules its next draw after the change interval. On
 * creation, the engine restores the interval, the last file and the last change time from shared
 * preferences. getRandomFile keeps showing the last file until that interval has passed, unless a
 * double tap asks for a different one. Drawing starts when the surface changes, repeats through
 * the handler, and stops when the surface or the engine is destroyed.
 */
package com.miteto.utils;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.like.view.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Calendar;
import java.util.Random;

public class MyWallpaperService extends WallpaperService {

    SharedPreferences prefs;
    /**
     * Milliseconds; the engine constructor overwrites this 15-minute default with the "frequency"
     * preference, which is stored in seconds.
     */
    long changeInterval = 1000 * 60 * 15;
    private Paint paint = new Paint();
    private String mLastFile;
    /**
     * Seconds since the epoch, unlike changeInterval, which is why getRandomFile divides the
     * interval by 1000 before comparing.
     */
    private long mLastChanged;
    private boolean locationChanged = false;
    private boolean doubleTapChange = true;
    private boolean touchEnabled;
    private GestureDetector gestureDetector;
    private int maxNumber;
    File[] wallpaperFiles;

    File wallpaperDir;
    int drawCount = 0;
    /**
     * Because this starts true, the first draw after creation picks a file other than the
     * remembered one, provided a last file is stored and there are at least two files.
     */
    private boolean mDoubleTapped = true;

    @Override
    public Engine onCreateEngine() {
        prefs = getSharedPreferences("4kwallpapers", MODE_PRIVATE);
        return new MyWallpaperEngine();
    }


    private class MyWallpaperEngine extends Engine {


        /**
         * Shadows the service field of the same name; onDoubleTap reads this one.
         */
        private boolean doubleTapChange = true;

        private boolean mVisible = false;
        SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Runs on a change to any key and rewrites "frequency" from Constant.frequency;
                // changeInterval is read from that key only in the constructor.
                prefs.edit().putLong("frequency", Constant.frequency).apply();
            }
        };

        public MyWallpaperEngine() {
            super();
            prefs.registerOnSharedPreferenceChangeListener(prefsListener);
            setTouchEventsEnabled(true);
            changeInterval = prefs.getLong("frequency", 15 * 60) * 1000;
            mLastFile = prefs.getString("lastfile", null);
            // With no stored time, the default of now minus one interval makes the last change
            // count as already expired.
            mLastChanged = prefs.getLong("lastChange", Calendar.getInstance().getTime().getTime() / 1000 -
                    prefs.getLong("frequency", 15 * 60));
        }

        private int width;
        private boolean visible = true;
        private final Handler handler = new Handler();
        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };

        /**
         * For an empty array, nextInt(0) throws an IllegalArgumentException that is caught here,
         * and then files[0] at the end throws an ArrayIndexOutOfBoundsException that draw catches.
         * For a null array, the NullPointerException thrown at the final return also ends in
         * draw's catch.
         */
        private File getRandomFile(File[] files) {
            Random ran;
            int i = 0;


            try {
                if (files.length == 1) {
                    return files[0];
                }
                ran = new Random();
                i = ran.nextInt(files.length);
                long now = Calendar.getInstance().getTime().getTime() / 1000;

                if (mLastFile == null || locationChanged) {
                    return files[i];
                } else if (mDoubleTapped) {
                    mDoubleTapped = false;

                    // Loops until the pick differs from the last path, so with two or more
                    // distinct files the result is always a new image; a null entry also ends the
                    // loop.
                    while (true) {
                        ran = new Random();
                        i = ran.nextInt(files.length);
                        if (files[i] == null || !files[i].getAbsolutePath().equals(mLastFile)) break;
                    }
                    return files[i];
                } else {


                    File last = new File(mLastFile);
                    // Example: with frequency 900, the limit is 900 seconds, so a change made 300
                    // seconds ago keeps the last file, provided it still exists.
                    if (now - mLastChanged < changeInterval / 1000 && last.exists()) {
                        return last;

                    } else {
                        while (true) {
                            ran = new Random();
                            i = ran.nextInt(files.length);
                            if (files[i] == null || !files[i].getAbsolutePath().equals(mLastFile)) break;
                        }
                    }

                }

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }


            // Reached once the interval has run out, and also after a caught exception, when i may
            // still be 0.
            return files[i];
        }

        private GestureDetector gestureDetector = new GestureDetector(getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent ev) {
                Log.e("onDoubleTap", ev.toString());
                if (doubleTapChange) {
                    // A double tap draws another file at once, without waiting for the interval.
                    mDoubleTapped = true;
                    handler.post(drawRunner);
                }
                return true;
            }
        });

        private void draw() {

            wallpaperDir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/MinimalWallpapers");
            wallpaperDir.mkdirs();

            final SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            try {

                // If lockCanvas returns null, nothing is painted or saved, but the next draw is
                // still scheduled below.
                c = holder.lockCanvas();
                if (c != null) {
                    File file;
                    wallpaperFiles = wallpaperDir.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            return (filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".png"));
                        }
                    });


                    file = getRandomFile(wallpaperFiles);

                    Bitmap b = generateBitmap(file, c.getWidth(), c.getHeight());
                    c.drawBitmap(b, 0, 0, null);
                    b.recycle();

                    // Saved after every successful paint, even when the same file was kept, so the
                    // interval is measured from the latest draw.
                    mLastFile = file.getAbsolutePath();
                    prefs.edit().putString("lastfile", mLastFile).apply();
                    mLastChanged = Calendar.getInstance().getTime().getTime() / 1000;
                    prefs.edit().putLong("lastChange", mLastChanged).apply();
                }

            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                if (c != null)
                    holder.unlockCanvasAndPost(c);
            }

            // Each draw schedules the next, whether or not this one painted, in place of any that
            // is still pending.
            handler.removeCallbacks(drawRunner);
            handler.postDelayed(drawRunner, changeInterval);

        }

        /**
         * Scales to fill the canvas and then crops the centre. Example: a 1000x2000 source on a
         * 1080x1920 canvas gives newHeight 2160, which is at least 1920, so it scales to 1080x2160
         * and crops from y = 120. A 2000x1000 source gives newHeight 540, so it takes the else
         * branch, scales to 3840x1920 and crops from x = 1380.
         */
        private Bitmap generateBitmap(File imageFile, int width, int height) {
            int newWidth;
            int newHeight;
            Bitmap source = BitmapFactory.decodeFile(imageFile.getAbsolutePath());

            int sourceWidth = source.getWidth();
            int sourceHeight = source.getHeight();
            newHeight = (sourceHeight * width) / sourceWidth;

            if (newHeight >= height) {
                Bitmap resized = Bitmap.createScaledBitmap(source, width, newHeight, false);
                int y = (newHeight - height) / 2;
                return Bitmap.createBitmap(resized, 0, y, width, height);
            } else {
                newWidth = (sourceWidth * height) / sourceHeight;
                Bitmap resized = Bitmap.createScaledBitmap(source, newWidth, height, false);
                int x = (newWidth - width) / 2;
                return Bitmap.createBitmap(resized, x, 0, width, height);
            }
        }


        @Override
        public void onDestroy() {
            super.onDestroy();
            visible = false;
            handler.removeCallbacks(drawRunner);
            prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // Drawing here starts the self-rescheduling chain with the new surface size.
            draw();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // Drops any pending draw; the next one begins with onSurfaceChanged.
            handler.removeCallbacks(drawRunner);
            visible = true;

        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            visible = false;
            handler.removeCallbacks(drawRunner);

        }

        @Override
        public void onTouchEvent(MotionEvent me) {
            // Touch events were enabled in the constructor; the detector turns them into the
            // double tap that forces a new image.
            gestureDetector.onTouchEvent(me);
        }
    }
}

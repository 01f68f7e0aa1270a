/*
 * Runs a live wallpaper that shows images from a folder on external storage. When the service is
 * created, getSavedImages collects jpg, jpeg and png paths into the shared savedImages list. Each
 * GalleryEngine picks random entries from that list, decodes them, scales and crops them to the
 * canvas, draws them, and posts a Runnable on its Handler to change the image again after timer
 * milliseconds while it is visible. Preferences from "AnimeLiveWall" set the interval, the
 * transition (1 means a fade in alpha steps of 10) and double-tap changes. When the list is empty
 * or a draw fails, the system wallpaper is cleared through WallpaperManager.
 */
package com.miteto.livewallpaper;

import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.like.view.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.Random;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class LiveWallpaperService extends WallpaperService {

    /**
     * Shared by every engine of this service. It stays null if the scan in onCreate threw. Engines
     * remove entries from it when a file cannot be decoded, so the list shrinks for all of them.
     */
    ArrayList<String> savedImages;

    /**
     * Builds a fresh list rather than filling the field. The extension test uses contains and is
     * case-sensitive, so "a.png.bak" is accepted and "A.JPG" is not.
     */
    public ArrayList<String> getSavedImages() {
        ArrayList<String> savedImages = new ArrayList<>();
        File dir = new File(Environment.getExternalStorageDirectory()+"/"+getString(R.string.app_name)+"/MinimalWallpapers");
        // listFiles returns null when the folder is missing or not a directory; the method then
        // returns an empty list.
        File list[] = dir.listFiles();
        if (list!=null) {
            // Sorted newest first. The engines choose by random index, so this order only affects
            // the list order, not which image is shown.
            Arrays.sort(list, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

            for (int i = 0; i < list.length; i++) {
                if (list[i].getName().contains(".jpg") ||
                        list[i].getName().contains(".jpeg") ||
                        list[i].getName().contains(".png")) {
                    savedImages.add(list[i].getAbsolutePath());
                }
            }
        }
        return savedImages;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On failure savedImages stays null, which showNewImage treats like an empty list by
        // clearing the wallpaper.
        try {
            savedImages = getSavedImages();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public Engine onCreateEngine() {
        return new GalleryEngine();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class GalleryEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

        private static final String TAG = "GalleryEngine";
        private final Handler handler = new Handler();
        private final Random randGen = new Random(); // For image choosing
        /**
         * showNewImage reposts this Runnable after each change, which forms the periodic change
         * loop; removing the callback stops the loop.
         */
        private final Runnable animate = new Runnable() // For image changing
        {
            @Override
            public void run() {
                showNewImage();
            }
        };
        Rect surfaceFrame = getSurfaceHolder().getSurfaceFrame();
        private int screenWidth, screenHeight;

        private final BitmapFactory.Options options = new BitmapFactory.Options();
        private final BitmapFactory.Options optionsScale = new BitmapFactory.Options();
        private Bitmap currentBitmap = null;
        private File currentFile = null;
        /**
         * Interval between changes in milliseconds, replaced by the "timer" preference (default
         * "5000").
         */
        private long timer = 5000;
        /**
         * systemTime at which the current change was scheduled; onVisibilityChanged subtracts it
         * to find how much of the interval remains.
         */
        private long timeStarted = 0;
        private float xOffset;
        /**
         * Stored negated from the value the system passes in, and reset to 0 by drawBitmap when
         * scrolling is off.
         */
        private int xPixelOffset;
        private float xOffsetStep;
        private boolean isScrolling;
        private boolean isStretch;
        private boolean isTrim;
        private int desiredMinimumWidth;
        private boolean isRotate;
        /**
         * 1 selects the fade transition; any other value draws the new image at once.
         */
        private int transition;
        final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean imageIsSetup = false;        // For image specific preparation / changes
        /**
         * Each run reads the current alpha, so successive posts raise it by 10 until
         * fadeTransition stops posting at 255.
         */
        private final Runnable fadeAnimate = new Runnable() // For image fade transitions
        {
            @Override
            public void run() {
                fadeTransition(currentBitmap, currentAlpha);
            }
        };
        private boolean allowClickToChange = false;
        private int currentAlpha = 0;
        private final Paint imagePaint = new Paint();
        private final GestureDetector doubleTapDetector;

        GalleryEngine() {
            super();
            this.imagePaint.setAlpha(255);

            // One 16 KB decode buffer serves both option sets. optionsScale decodes at a quarter
            // of the width and height and is used only after an OutOfMemoryError.
            this.options.inTempStorage = new byte[16 * 1024];
            this.optionsScale.inTempStorage = this.options.inTempStorage;
            this.optionsScale.inSampleSize = 4;

            this.textPaint.setTextAlign(Paint.Align.CENTER);
            this.textPaint.setColor(Color.GRAY);
            this.textPaint.setTextSize(24);

            final SharedPreferences sp = getSharedPreferences("AnimeLiveWall", MODE_PRIVATE);
            sp.registerOnSharedPreferenceChangeListener(this);
            // A null key loads every preference once, before the engine draws anything; later
            // changes arrive through the registered listener.
            this.onSharedPreferenceChanged(sp, null);

            // Without this, onTouchEvent would not receive events and the double-tap detector
            // would never fire.
            setTouchEventsEnabled(true);
            doubleTapDetector = new GestureDetector(LiveWallpaperService.this.getApplicationContext(), new DoubleTapGestureListener(this));

            getScreenSize();
        }

        /**
         * A null bitmap clears the system wallpaper instead of drawing. Otherwise the image is
         * sized to the locked canvas; virtualWidth only decides whether to draw at all, and a
         * value of 0 skips drawing.
         */
        private void drawBitmap(final Bitmap b) {
            if (b == null) {
                Log.d(TAG, "b == null!");
                WallpaperManager manager = WallpaperManager.getInstance(getApplicationContext());
                try {
                    manager.clear();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return;
            }

            final SurfaceHolder holder = getSurfaceHolder();
            int virtualWidth = this.desiredMinimumWidth;
            if (this.surfaceFrame == null) {
                Log.d(TAG, "surfaceFrame == null!");
            }

            final Rect frame = this.surfaceFrame;
            if (!this.isScrolling) {
                virtualWidth = this.screenWidth;
                this.xPixelOffset = 0;
            }

            if (virtualWidth == 0) {
                Log.d(TAG, "virtualWidth == 0 !!");
                return;
            } else {
                Log.d(TAG, "width = " + virtualWidth + " height = " + screenHeight);
            }

            Canvas c = null;
            try {
                // lockCanvas can return null when the surface is not ready. The finally block
                // posts only a canvas that was actually locked, even if generateBitmap throws.
                c = holder.lockCanvas();
                if (c != null) {
                    if (b != null) {
                        final Bitmap toDraw = generateBitmap(b, c.getWidth(), c.getHeight());
                        c.drawColor(Color.BLACK);
                        // imagePaint carries the alpha that fadeTransition sets.
                        c.drawBitmap(toDraw, 0, 0, imagePaint);
                    }
                }
            } finally {
                if (c != null) {
                    holder.unlockCanvasAndPost(c);
                }
            }
        }

        /**
         * Example: showNewImage passes 0, so the alpha goes 10, 20, … 250, then 260 is clamped to
         * 255 on the 26th step. Each step is posted with no delay. If the wallpaper is hidden
         * mid-fade, the alpha stays where it stopped for later draws until the next fade or a
         * preference change resets it.
         */
        private void fadeTransition(final Bitmap b, int alpha) {
            this.currentAlpha = alpha;
            this.currentAlpha += 10;
            if (this.currentAlpha > 255) {
                this.currentAlpha = 255;
            }
            this.imagePaint.setAlpha(this.currentAlpha);
            drawBitmap(b);

            handler.removeCallbacks(this.fadeAnimate);
            if (isVisible()) {
                if (this.currentAlpha < 255) {
                    handler.post(this.fadeAnimate);
                }
            }
        }

        // Scales the bitmap to cover the given area and crops the centre
        private Bitmap generateBitmap(final Bitmap b, final int widthSpace, final int heightSpace) {
            // Example: a 1000×500 bitmap into 720×1280 gives newHeight 720*500/1000 = 360, which
            // is below 1280. So the height becomes 1280, the width 1000*1280/500 = 2560, and
            // startX = (2560-720)/2 = 920. A 500×1000 bitmap instead gives newHeight 1440 and
            // startY 80. All divisions are integer divisions.
            final int bmpWidth = b.getWidth();
            final int bmpHeight = b.getHeight();
            int newWidth, newHeight;
            int startX = 0, startY = 0;

            newHeight = (widthSpace * bmpHeight) / bmpWidth;
            if (newHeight >= heightSpace) {
                newWidth = widthSpace;
                startY = (newHeight - heightSpace) / 2;
            } else {
                newHeight = heightSpace;
                newWidth = (bmpWidth * heightSpace) / bmpHeight;
                startX = (newWidth - widthSpace) / 2;
            }
            Bitmap scaleBitmap = Bitmap.createScaledBitmap(b, newWidth, newHeight, false);
            return Bitmap.createBitmap(scaleBitmap, startX, startY, widthSpace, heightSpace);
        }


        private void getScreenSize() {

            // After this method, screenWidth and screenHeight hold the metrics' widthPixels and
            // heightPixels as reported. drawBitmap uses screenWidth when scrolling is off.
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display d = wm.getDefaultDisplay();
            d.getMetrics(metrics);

            int currentOrientation = getResources().getConfiguration().orientation;
            if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                screenWidth = metrics.heightPixels;
                screenHeight = metrics.widthPixels;
            }
            screenHeight = metrics.heightPixels;
            screenWidth = metrics.widthPixels;
        }

        private long systemTime() {
            // Milliseconds from the monotonic nanoTime clock, so only differences between two
            // calls are meaningful, and changes to the wall clock do not affect them.
            return System.nanoTime() / 1000000L;
        }

        /**
         * Picks a random saved image, recycles the previous bitmap, decodes the new one and draws
         * it, either directly or by fading. It then restarts the change timer, so a double tap
         * also restarts the full interval.
         */
        void showNewImage() {
            Log.d(TAG, "showNewImage");
            try {
                if (savedImages == null || savedImages.size() == 0) {

                    WallpaperManager manager = WallpaperManager.getInstance(getApplicationContext());
                    try {
                        manager.clear();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Pick a random image
                    String filename = savedImages.get(randGen.nextInt(savedImages.size()));
                    File selectedFile = new File(filename);

                    // The old bitmap is freed before decoding to leave room for the new one. A
                    // failed decode therefore leaves currentBitmap null rather than the previous
                    // image.
                    if (this.currentBitmap != null) {
                        this.currentBitmap.recycle();
                    }
                    this.currentBitmap = null;
                    System.gc();
                    try {
                        this.currentFile = selectedFile;
                        this.currentBitmap = BitmapFactory.decodeFile(selectedFile.getAbsolutePath(), this.options);
                        if (this.currentBitmap == null) {
                            // A file that is no image is dropped and another one is tried, so the
                            // wallpaper is cleared only when no saved image is left.
                            savedImages.remove(filename);
                            this.showNewImage();
                            return;
                        }
                        this.imageIsSetup = false;
                        if (this.transition != 1) {
                            this.drawBitmap(this.currentBitmap);
                        } else {
                            this.fadeTransition(this.currentBitmap, 0);
                        }
                    } catch (OutOfMemoryError e) {
                        // The quarter-size retry draws directly and skips the fade, using whatever
                        // alpha the paint currently holds.
                        try {
                            System.gc();
                            Log.i(TAG, "Image too big, attempting to scale.");
                            this.currentBitmap = BitmapFactory.decodeFile(selectedFile.getAbsolutePath(), this.optionsScale);
                            this.drawBitmap(this.currentBitmap);
                            Log.i(TAG, "Scale successful.");
                        } catch (OutOfMemoryError e2) {
                            Log.e(TAG, "Scale failed: " + selectedFile.getAbsolutePath());
                            // When even the quarter-size decode runs out of memory, the file is
                            // dropped and another random one is tried, until none is left.
                            savedImages.remove(filename);
                            this.showNewImage();
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                WallpaperManager manager = WallpaperManager.getInstance(getApplicationContext());
                try {
                    manager.clear();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            // The pending change is cancelled first so that manual and timed changes never stack.
            // Nothing is scheduled while hidden; onVisibilityChanged resumes the loop.
            handler.removeCallbacks(animate);
            if (isVisible()) {
                handler.postDelayed(animate, timer);
                timeStarted = systemTime();
            }
        }

        boolean isClickToChange() {
            return this.allowClickToChange;
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Read before the first image so that drawBitmap has a width to check when scrolling
            // is on; if it is 0, that first draw is skipped.
            this.desiredMinimumWidth = getDesiredMinimumWidth();
            this.showNewImage();
        }

        @Override
        public void onDesiredSizeChanged(final int desiredWidth, final int desiredHeight) {
            super.onDesiredSizeChanged(desiredWidth, desiredHeight);
            Log.v(TAG, "onDesiredSizeChanged");
            getScreenSize();
            this.desiredMinimumWidth = desiredWidth;
            this.drawBitmap(this.currentBitmap);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            handler.removeCallbacks(this.fadeAnimate);
            handler.removeCallbacks(this.animate);
        }

        @Override
        public void onOffsetsChanged(final float xOffset, final float yOffset, final float xOffsetStep, final float yOffsetStep, final int xPixelOffset, final int yPixelOffset) {
            // The incoming pixel offset is negated before comparing, to match how it is stored.
            // The redraw happens only when an offset actually changed, so repeated identical
            // callbacks cost nothing.
            if ((this.xPixelOffset != xPixelOffset * -1) || (this.xOffset != xOffset) || (this.xOffsetStep != xOffsetStep)) {
                this.xPixelOffset = xPixelOffset * -1;
                this.xOffset = xOffset;
                this.xOffsetStep = xOffsetStep;
                this.drawBitmap(this.currentBitmap);
            }
        }

        @Override
        public void onSharedPreferenceChanged(final SharedPreferences sp, final String key) {
            // Both numbers are stored as strings. Text that is not numeric throws
            // NumberFormatException, and a stored null fails requireNonNull; during the
            // constructor either error propagates out of it.
            this.timer = Integer.parseInt(Objects.requireNonNull(sp.getString("timer", "5000")));
            this.isRotate = sp.getBoolean("rotate", true);
            this.isScrolling = sp.getBoolean("scrolling", true);
            this.isStretch = sp.getBoolean("stretching", false);
            this.isTrim = sp.getBoolean("trim", true);
            this.allowClickToChange = sp.getBoolean("clickToChange", false);
            this.transition = Integer.parseInt(Objects.requireNonNull(sp.getString("transition", "0")));
            // Leaving fade mode restores full opacity, so an unfinished fade does not leave later
            // images dimmed.
            if (this.transition != 1) {
                this.imagePaint.setAlpha(255);
            }
        }
        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // With no surface there is nothing to draw on, so both the fade and the change loops
            // stop.
            handler.removeCallbacks(this.fadeAnimate);
            handler.removeCallbacks(this.animate);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            // The base call runs first; every event is then also passed to the detector, which
            // calls showNewImage on a double tap.
            this.doubleTapDetector.onTouchEvent(event);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            getScreenSize();
            if (visible) {

                // Example: with timer 5000, hidden after 2000 ms and shown again at 3000 ms, 3000
                // + 100 < 5000 holds, so the current image is redrawn and the next change is
                // posted in 2000 ms. Once less than 100 ms remain, a new image is shown instead.
                if (this.currentFile != null && (systemTime() - timeStarted) + 100 < timer) {
                    if (this.currentBitmap != null) {
                        if (this.currentBitmap.isRecycled()) {
                            // Re-decodes with default options, without the shared buffer or
                            // scaling, so a very large file can still throw OutOfMemoryError here.
                            this.currentBitmap = BitmapFactory.decodeFile(this.currentFile.getAbsolutePath());
                            this.imageIsSetup = false;
                        }
                        this.drawBitmap(this.currentBitmap);
                    }else {
                        // A file was chosen but its bitmap is null, so the wallpaper is cleared,
                        // matching how drawBitmap treats a null bitmap.
                        WallpaperManager manager = WallpaperManager.getInstance(getApplicationContext());
                        try {
                            manager.clear();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    handler.postDelayed(animate, timer - (systemTime() - timeStarted));
                } else {
                    showNewImage();
                }

            } else {
                // Hiding cancels both loops; the remaining interval is recovered from timeStarted
                // when the wallpaper becomes visible again.
                handler.removeCallbacks(this.fadeAnimate);
                handler.removeCallbacks(this.animate);
            }
        }
    }
}

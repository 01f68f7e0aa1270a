/*
 * Gives a WallpaperService.Engine, through reflection, what its host would give it: a
 * BaseSurfaceHolder whose canvases draw into one shared bitmap and count frames, and a wrapper
 * object carrying the requested width and height. Tests then read screen and frames to see what
 * the engine drew and drive it with doubleTap and setVisible. recordWallpaperServiceCalls can log
 * the calls that reach the wallpaper service.
 */
package com.miteto;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.service.wallpaper.WallpaperService;

import com.android.internal.view.BaseSurfaceHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a live wallpaper, which Robolectric doesn't play: the surface the system hands
 * an engine (here drawing into a bitmap), the requested size, and the visibility it reports.
 */
public class WallpaperHost {

    public final Bitmap screen;
    public final BaseSurfaceHolder holder;
    public final WallpaperService.Engine engine;
    /** How many frames the engine has drawn. */
    public int frames;

    public WallpaperHost(WallpaperService.Engine engine, int width, int height) throws Exception {
        this.engine = engine;
        screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Every lockCanvas returns a fresh Canvas over the same bitmap, so each frame draws over
        // the last, and unlockCanvasAndPost has nothing left to do.
        holder = new BaseSurfaceHolder() {
            @Override
            public void onUpdateSurface() {
            }

            @Override
            public void onRelayoutContainer() {
            }

            @Override
            public boolean onAllowLockCanvas() {
                return true;
            }

            @Override
            public boolean isCreating() {
                return false;
            }

            @Override
            public void setKeepScreenOn(boolean screenOn) {
            }

            @Override
            public Canvas lockCanvas() {
                frames++;
                return new Canvas(screen);
            }

            @Override
            public Canvas lockCanvas(Rect dirty) {
                return lockCanvas();
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
            }
        };
        // Setting mSurfaceHolder hands the engine this holder in place of its own.
        ReflectionHelpers.setField(engine, "mSurfaceHolder", holder);
        Class<?> wrapper = Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper");
        // allocateInstance builds the wrapper without running any constructor, so its only state
        // is the size fields set below.
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        Object host = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, wrapper);
        ReflectionHelpers.setField(host, "mReqWidth", width);
        ReflectionHelpers.setField(host, "mReqHeight", height);
        // Linking the wrapper as mIWallpaperEngine is how the engine gets the requested width and
        // height.
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", host);
    }

    /** Records the names of the calls that the app makes to the system's wallpaper service. */
    public static List<String> recordWallpaperServiceCalls(Context context) throws Exception {
        // getInstance is called first so that sGlobals and its mService exist before they are
        // read.
        WallpaperManager.getInstance(context);
        Object globals = ReflectionHelpers.getStaticField(WallpaperManager.class, "sGlobals");
        Object service = ReflectionHelpers.getField(globals, "mService");
        Class<?> type = Class.forName("android.app.IWallpaperManager");
        List<String> calls = new ArrayList<>();
        // Each call is recorded by method name and then forwarded to the real service, so the app
        // still gets the same results; the returned list fills as the app makes calls.
        ReflectionHelpers.setField(globals, "mService", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return method.invoke(service, args);
                }));
        return calls;
    }

    /** A double tap, handed to the engine only when it asked for touch events, as the system does. */
    public void doubleTap() {
        int flags = ReflectionHelpers.getField(engine, "mWindowFlags");
        // An engine that set FLAG_NOT_TOUCHABLE receives no events, so the tap does nothing.
        if ((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) return;
        long t = SystemClock.uptimeMillis();
        // Two down/up pairs at one point, each held 50 ms and starting 150 ms apart, fall well
        // inside the 300 ms double-tap timeout.
        engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        engine.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        engine.onTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 10, 10, 0));
        engine.onTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 10, 10, 0));
        // Idling the main looper runs anything the engine posted in response to the tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Reports the wallpaper shown or hidden, as the system does. */
    public void setVisible(boolean visible) {
        // mReportedVisible is set first so that the engine's own visibility state matches the
        // callback it receives.
        ReflectionHelpers.setField(engine, "mReportedVisible", visible);
        engine.onVisibilityChanged(visible);
    }
}

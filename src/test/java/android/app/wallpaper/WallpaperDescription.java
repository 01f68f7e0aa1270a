// Test-only: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its fields
// and methods, so on SDK 35 WallpaperManager can't load without it. Nothing uses it.
package android.app.wallpaper;

public final class WallpaperDescription {
}

/*
 * Turns double taps on the wallpaper into image changes, but only while the engine's
 * click-to-change preference is on.
 */
package com.miteto.livewallpaper;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {

  private final LiveWallpaperService.GalleryEngine engine;

  DoubleTapGestureListener(LiveWallpaperService.GalleryEngine engine) {
    this.engine = engine;
  }

  @Override
  public boolean onDoubleTap(MotionEvent event) {
    if (engine.isClickToChange()) {
      engine.showNewImage();
    }
    return true;
  }
}

/*
 * Gives a ProportionalLayout its shape from the first bitmap that loads, but only when no ratio
 * was set, so a preset ratio always wins.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.graphics.Bitmap;
import com.evrerel.view.ProportionalLayout;
import com.washingtonpost.android.volley.toolbox.NetworkAnimatedImageView;

/** When the media image's bitmap arrives, gives its container the bitmap's ratio if it has none. */
public class MediaBitmapLoadListener implements NetworkAnimatedImageView.BitmapLoadListener {
  private final ProportionalLayout container;

  public MediaBitmapLoadListener(ProportionalLayout container) {
    this.container = container;
  }

  @Override
  public void onBitmapLoaded(Bitmap bitmap) {
    // A zero-height bitmap is skipped so the division can't be by zero.
    if (container.getAspectRatio() == 0 && bitmap.getHeight() > 0) {
      // The float cast avoids integer division: a 1200 by 800 bitmap gives 1.5, not 1.
      container.setAspectRatio((float) bitmap.getWidth() / bitmap.getHeight());
    }
  }
}

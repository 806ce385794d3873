// Stand-in for the maker's image library (not served): an ImageView that tells a listener when
// a bitmap is set.
package com.washingtonpost.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NetworkAnimatedImageView extends ImageView {
  public interface BitmapLoadListener {
    void onBitmapLoaded(Bitmap bitmap);
  }

  private BitmapLoadListener bitmapLoadListener;

  public NetworkAnimatedImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setBitmapLoadListener(BitmapLoadListener listener) {
    this.bitmapLoadListener = listener;
  }

  @Override
  public void setImageBitmap(Bitmap bm) {
    super.setImageBitmap(bm);
    if (bitmapLoadListener != null && bm != null) {
      bitmapLoadListener.onBitmapLoaded(bm);
    }
  }
}

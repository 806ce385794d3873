/*
 * Forces its height from its width whenever a positive ratio is set and the width is constrained;
 * otherwise it measures like a plain FrameLayout. setAspectRatio requests a new layout, so a
 * change shows on the next pass.
 */
package com.evrerel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A FrameLayout whose height follows its width by an aspect ratio (width / height); 0 means none. */
public class ProportionalLayout extends FrameLayout {
  private float aspectRatio;

  public ProportionalLayout(Context context) {
    super(context);
  }

  public ProportionalLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public float getAspectRatio() {
    return aspectRatio;
  }

  public void setAspectRatio(float aspectRatio) {
    this.aspectRatio = aspectRatio;
    requestLayout();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // An UNSPECIFIED width carries no usable size, and a ratio of 0 or below means none, so both
    // measure normally.
    if (aspectRatio > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
      // Example: width 900 and ratio 1.5 give a height of 600, which is passed on as EXACTLY, so
      // the children must fit it.
      int height = Math.round(MeasureSpec.getSize(widthMeasureSpec) / aspectRatio);
      heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}

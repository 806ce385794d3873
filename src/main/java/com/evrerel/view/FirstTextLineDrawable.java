/*
 * Wraps a marker drawable and forwards size, alpha, colour filter and opacity to it. Only the
 * vertical position is computed, from the TextView's layout at draw time, so the marker follows
 * text size changes without new bounds.
 */
package com.evrerel.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.widget.TextView;

/**
 * Draws a marker at the left of its bounds, centred on the first text line of a TextView. Bounds
 * are in the view's coordinates; nothing is drawn before the view has laid out its text.
 */
public class FirstTextLineDrawable extends Drawable {

    public final Drawable marker;
    public final TextView view;

    public FirstTextLineDrawable(Drawable marker, TextView view) {
        this.marker = marker;
        this.view = view;
    }

    @Override
    public void draw(Canvas canvas) {
        Layout layout = view.getLayout();
        if (layout == null) {
            return;
        }
        // Top padding plus the midpoint of the first line; for example, padding 10 with line top 0
        // and line bottom 40 gives 30.
        int centerY = view.getTotalPaddingTop() + (layout.getLineTop(0) + layout.getLineBottom(0)) / 2;
        // Centres the marker on that line: a 20-pixel-high marker at centre 30 starts at 20.
        int top = centerY - marker.getIntrinsicHeight() / 2;
        // Only the left edge of this drawable's own bounds is used; the marker always keeps its
        // intrinsic size.
        int left = getBounds().left;
        // The marker's bounds are reset on every draw, because the text layout may have changed
        // since the last one.
        marker.setBounds(left, top, left + marker.getIntrinsicWidth(), top + marker.getIntrinsicHeight());
        marker.draw(canvas);
    }

    @Override
    public int getIntrinsicWidth() {
        return marker.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return marker.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        marker.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        marker.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return marker.getOpacity();
    }
}

/*
 * Checks that CellHeadlineView's firstLineDrawable, after drawing, puts its marker at the
 * drawable's left bound, at its natural height, and vertically centred on the first text line,
 * shifted down by the top padding. The marker image comes from the sectionHeadlineMarkerSrc
 * attribute.
 */
package com.evrerel.flagship.features.pagebuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.Layout;
import android.view.View;

import com.santarosapressdemocrat.android.prod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CellHeadlineViewTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void markerSitsOnFirstTextLine() {
        CellHeadlineView v = new CellHeadlineView(ctx, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.sectionHeadlineMarkerSrc, "@drawable/liveblog_arrow")
                .build());
        // Top padding of 10 moves the text, and so the marker centre, down by 10 pixels.
        v.setPadding(0, 10, 0, 0);
        v.setText("Council votes\nto reopen the bridge");
        // An exact width of 40 pixels makes the two-line text wrap into more lines, and the
        // unspecified height lets it grow to fit.
        v.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, 40, v.getMeasuredHeight());
        Layout layout = v.getLayout();
        assertTrue(layout.getLineCount() > 1);

        // The bounds start at x = 4, so a marker left edge of 4 shows the marker follows the left
        // bound.
        v.firstLineDrawable.setBounds(4, 0, 40, v.getHeight());
        v.firstLineDrawable.draw(new Canvas(Bitmap.createBitmap(40, v.getHeight(), Bitmap.Config.ARGB_8888)));
        Rect marker = v.firstLineDrawable.marker.getBounds();
        assertEquals(4, marker.left);
        assertEquals(ctx.getDrawable(R.drawable.liveblog_arrow).getIntrinsicHeight(), marker.height());
        assertEquals(10 + (layout.getLineTop(0) + layout.getLineBottom(0)) / 2, marker.centerY(), 1);
    }
}

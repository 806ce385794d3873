package com.evrerel.flagship.features.pagebuilder;

import static org.junit.Assert.*;

import android.content.Context;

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
    public void stylesFromAttributesAndDefaultMarker() {
        CellHeadlineView v = new CellHeadlineView(ctx, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.sectionHeadlineStyleThin, "@style/homepagestory_headline_style_highlight")
                .addAttribute(R.attr.sectionHeadlineMarkerPaddingLeading, "5px")
                .addAttribute(R.attr.sectionHeadlineMarkerSrc, "@drawable/liveblog_arrow")
                .build());
        assertEquals(R.style.homepagestory_headline_style_highlight, v.thinStyleRes);
        assertEquals(5, v.leadingPaddingPx);
        assertEquals(ctx.getDrawable(R.drawable.liveblog_arrow).getIntrinsicWidth(),
                v.firstLineDrawable.getIntrinsicWidth());

        CellHeadlineView plain = new CellHeadlineView(ctx, Robolectric.buildAttributeSet().build());
        assertEquals(R.style.homepagestory_headline_style_thin, plain.thinStyleRes);
        assertEquals(ctx.getResources().getDimensionPixelSize(R.dimen.circle_solid_size),
                plain.firstLineDrawable.getIntrinsicWidth());
    }
}

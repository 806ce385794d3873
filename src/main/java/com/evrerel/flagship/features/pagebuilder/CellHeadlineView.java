/*
 * Text view for a cell headline that reads three text style ids, two padding sizes and a marker
 * drawable from its styled attributes at construction. Each value falls back to a built-in style,
 * zero padding or a solid circle drawable. The marker is wrapped in a FirstTextLineDrawable bound
 * to this view, and the headline model field is exposed through getHeadline.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.santarosapressdemocrat.android.prod.R;
import com.evrerel.flagship.features.sections.model.Headline;
import com.evrerel.view.FirstTextLineDrawable;
import com.evrerel.view.FlowableTextView;

public class CellHeadlineView extends FlowableTextView {

    public final Context context;
    public final FirstTextLineDrawable firstLineDrawable;
    public final int highlightStyleRes;
    public final int normalStyleRes;
    public final int thinStyleRes;
    public final int leadingPaddingPx;
    public final int trailingPaddingPx;

    public Headline headline;

    public CellHeadlineView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;

        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs,
                com.washingtonpost.android.sections.R.styleable.CellHeadlineView, 0, 0);
        // The finally block recycles the TypedArray even if a lookup throws. Every read happens
        // before recycling, because getters on a recycled array are invalid.
        try {
            highlightStyleRes = styledAttributes.getResourceId(3, R.style.homepagestory_headline_style_highlight);
            normalStyleRes = styledAttributes.getResourceId(4, R.style.homepagestory_headline_style_normal);
            thinStyleRes = styledAttributes.getResourceId(5, R.style.homepagestory_headline_style_thin);
            Drawable markerDrawable = styledAttributes.getDrawable(2);
            leadingPaddingPx = styledAttributes.getDimensionPixelSize(0, 0);
            trailingPaddingPx = styledAttributes.getDimensionPixelSize(1, 0);
            // When the attribute supplies no drawable, circle_solid is used. firstLineDrawable is
            // null only if that lookup also returns null, so users of the field must allow for
            // null.
            if (markerDrawable == null) {
                markerDrawable = getContext().getDrawable(R.drawable.circle_solid);
            }
            if (markerDrawable != null) {
                firstLineDrawable = new FirstTextLineDrawable(markerDrawable, this);
            } else {
                firstLineDrawable = null;
            }
        } finally {
            styledAttributes.recycle();
        }
    }

    public Headline getHeadline() {
        return headline;
    }

}

/*
 * A TextView subclass with no added behaviour, exposing only the constructor that takes an
 * explicit default style.
 */
package com.evrerel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView that custom text cells extend. */
public class FlowableTextView extends TextView {

    public FlowableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

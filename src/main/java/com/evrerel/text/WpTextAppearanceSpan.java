/*
 * Lets callers set textColor after construction. getTextColor and updateDrawState both check it,
 * so the reported colour and the drawn colour agree.
 */
package com.evrerel.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;

/**
 * A text appearance span whose text colour can be overridden: textColor, when set, wins over the
 * style's colour.
 */
public class WpTextAppearanceSpan extends TextAppearanceSpan {

    public ColorStateList textColor;

    public WpTextAppearanceSpan(Context context, int appearance) {
        super(context, appearance);
    }

    @Override
    public ColorStateList getTextColor() {
        return textColor != null ? textColor : super.getTextColor();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super runs first, so the override replaces the style's colour rather than being
        // overwritten by it.
        super.updateDrawState(ds);
        if (textColor != null) {
            // The colour is picked for the paint's current drawable state; when the list has no
            // entry for that state, it falls back to 0, which is fully transparent.
            ds.setColor(textColor.getColorForState(ds.drawableState, 0));
        }
    }
}

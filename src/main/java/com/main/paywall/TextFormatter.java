/*
 * Builds styled text from a list of strings. parts(...) stores the strings, then format(...)
 * appends them in order to one SpannableStringBuilder and hands each part's character range to the
 * TextStyle at the same index. TextStyle turns its settings into color, bold, size, underline and
 * click spans over that range. Callers therefore set the parts before calling format and pass the
 * styles in part order.
 */
package com.main.paywall;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

/**
 * Joins text parts into one CharSequence, each part styled by the TextStyle at its position.
 */
public class TextFormatter {

    /**
     * Starts empty, so format called before parts returns an empty CharSequence instead of
     * failing.
     */
    private String[] parts = new String[0];

    public TextFormatter parts(String... parts) {
        this.parts = parts;
        return this;
    }

    /**
     * A part with no style at its position is left plain.
     */
    public CharSequence format(TextStyle... styles) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (int i = 0; i < parts.length; i++) {
            // Taken before the append, so start and the length after it bound exactly this part.
            // For parts "By " and "Terms", the second range is 3 to 8.
            int start = text.length();
            text.append(parts[i]);
            // Styles beyond the last part are ignored, and a null or missing style leaves its part
            // plain.
            if (i < styles.length && styles[i] != null) {
                styles[i].apply(text, start, text.length());
            }
        }
        return text;
    }

    public interface ClickableSpanCallback {
        void onClick(View view);
    }

    /**
     * A color of 0 keeps the text's own color; a size of 0 keeps its size, any other size scales it.
     */
    public static class TextStyle {
        private final int color;
        private final boolean bold;
        private final float size;
        private final boolean underline;
        private final ClickableSpanCallback callback;

        public TextStyle(int color, boolean bold, float size) {
            this(color, bold, size, false);
        }

        public TextStyle(int color, boolean bold, float size, boolean underline) {
            this(color, bold, size, underline, null);
        }

        public TextStyle(int color, boolean bold, float size, boolean underline, ClickableSpanCallback callback) {
            this.color = color;
            this.bold = bold;
            this.size = size;
            this.underline = underline;
            this.callback = callback;
        }

        void apply(SpannableStringBuilder text, int start, int end) {
            // Exclusive at both ends, so appending the next part does not stretch this part's
            // spans over it.
            int flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
            if (color != 0) text.setSpan(new ForegroundColorSpan(color), start, end, flags);
            if (bold) text.setSpan(new StyleSpan(Typeface.BOLD), start, end, flags);
            if (size != 0f) text.setSpan(new RelativeSizeSpan(size), start, end, flags);
            // A clickable part draws its underline through updateDrawState instead of an
            // UnderlineSpan. Because the override sets only the underline flag, the link color
            // that ClickableSpan paints by default is not applied.
            if (callback != null) {
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        callback.onClick(widget);
                    }

                    @Override
                    public void updateDrawState(TextPaint paint) {
                        paint.setUnderlineText(underline);
                    }
                }, start, end, flags);
            } else if (underline) {
                text.setSpan(new UnderlineSpan(), start, end, flags);
            }
        }
    }
}

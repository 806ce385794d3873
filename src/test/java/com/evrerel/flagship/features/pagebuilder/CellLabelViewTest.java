/*
 * Inflates CellLabelView from its layout and binds Label values to check the texts, span colours,
 * backgrounds, label-bar width and gravity, and whether the texts sit side by side or stack at
 * measure time. Every view() call binds with Gravity.END and false. bindLabel can run again on the
 * same view, and the tests check that later binds clear what earlier ones set. Saved state is sent
 * through a Parcel and restored into a view that was bound with null.
 */
package com.evrerel.flagship.features.pagebuilder;

import static android.view.View.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.*;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.*;

import com.evrerel.flagship.features.sections.model.Alignment;
import com.evrerel.flagship.features.sections.model.Label;
import com.evrerel.flagship.features.sections.model.LabelStyle;
import com.evrerel.text.WpTextAppearanceSpan;
import com.santarosapressdemocrat.android.prod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CellLabelViewTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final Resources res = ctx.getResources();

    private CellLabelView view(Label label) {
        CellLabelView v = (CellLabelView) LayoutInflater.from(ctx).inflate(R.layout.cell_label_view, null);
        v.bindLabel(label, Gravity.END, false);
        return v;
    }

    private static Label label(LabelStyle style, Alignment align, String second) {
        // Every label is "Politics" with colours "#FF0000" and "#00FF00". For the LABEL style
        // these show up as a red background and green text.
        return new Label("Politics", second, true, align, "u", style, "#FF0000", "#00FF00", null);
    }

    private static WpTextAppearanceSpan span(TextView t) {
        // Reads the span at offset 0, so the text must be spanned and non-empty.
        return ((Spanned) t.getText()).getSpans(0, 1, WpTextAppearanceSpan.class)[0];
    }

    private static int color(TextView t) {
        return span(t).getTextColor().getDefaultColor();
    }

    private static int bg(TextView t) {
        // Assumes the background is a GradientDrawable; a null or other background fails here.
        return ((GradientDrawable) t.getBackground()).getColor().getDefaultColor();
    }
    private static void measure(CellLabelView v, int width) {
        // A height spec of 0 is MeasureSpec.UNSPECIFIED with size 0.
        v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0);
    }

    private int px(int dimen) {
        return res.getDimensionPixelSize(dimen);
    }

    @Test
    public void bindsAndMeasuresLabel() {
        CellLabelView v = view(label(LabelStyle.LABEL, null, "Live"));
        // 2000 pixels is wide enough for both texts in one row.
        measure(v, 2000);
        assertEquals("Politics", v.primaryTextView.getText().toString());
        assertEquals("Live", v.secondaryTextView.getText().toString());
        // Index 2 of the relative compound drawables is the end drawable of the secondary text.
        assertNotNull(v.secondaryTextView.getCompoundDrawablesRelative()[2]);
        assertEquals(Color.GREEN, color(v.primaryTextView));
        assertEquals(Color.RED, bg(v.primaryTextView));
        // The bar width is set to the normal size even though LABEL leaves the bar hidden.
        assertEquals(px(R.dimen.cell_label_bar_normal), v.labelBar.getLayoutParams().width);
        assertEquals(GONE, v.labelBar.getVisibility());
        assertEquals(Gravity.END, v.gravity);
        assertEquals(LinearLayout.HORIZONTAL, v.textContainer.getOrientation());
    }

    @Test
    public void styleGroups() {
        CellLabelView list = view(label(LabelStyle.LIST_LABEL_LIGHT, null, null));
        // LIST_LABEL_LIGHT adds left padding and uses white text instead of the label's green.
        assertEquals(px(R.dimen.cell_padding_left), list.primaryTextView.getPaddingLeft());
        assertEquals(Color.WHITE, color(list.primaryTextView));

        // LINK drops the background, uses section_color, and sets the underline paint flag.
        CellLabelView link = view(label(LabelStyle.LINK, Alignment.LEFT, null));
        assertNull(link.primaryTextView.getBackground());
        assertEquals(ctx.getColor(R.color.section_color), color(link.primaryTextView));
        assertTrue((link.primaryTextView.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);

        // LABEL_BAR shows the bar, makes the primary text match_parent, and pads the text
        // container at the top.
        CellLabelView bar = view(label(LabelStyle.LABEL_BAR, null, null));
        assertEquals(VISIBLE, bar.labelBar.getVisibility());
        assertEquals(-1, bar.primaryTextView.getLayoutParams().width);
        assertEquals(px(R.dimen.label_text_top_margin), bar.textContainer.getPaddingTop());
        assertEquals(px(R.dimen.cell_label_bar_highlight),
                view(label(LabelStyle.LABEL_HIGHLIGHT, null, null)).labelBar.getLayoutParams().width);

        // KICKER_FIXED_BG gives a white background whatever the label's colour strings are, here
        // "x".
        Label fixed = new Label("A", null, false, null, null, LabelStyle.KICKER_FIXED_BG, "x", "x", null);
        assertEquals(Color.WHITE, bg(view(fixed).primaryTextView));

        TextView small = view(label(LabelStyle.LABEL_LIGHT_SMALL, null, null)).primaryTextView;
        // 12 sp turned into pixels with scaledDensity and rounded.
        assertEquals(Math.round(12 * res.getDisplayMetrics().scaledDensity), span(small).getTextSize());
    }

    @Test
    public void nullLabel() {
        CellLabelView v = view(label(LabelStyle.LABEL, null, "Live"));
        // Rebinding with null clears the text and tag and sets gravity to CENTER_HORIZONTAL even
        // though END is passed. The background stays non-null.
        v.bindLabel(null, Gravity.END, true);
        assertEquals("", v.primaryTextView.getText().toString());
        assertNull(v.getTag());
        assertEquals(Gravity.CENTER_HORIZONTAL, v.gravity);
        assertNotNull(v.primaryTextView.getBackground());
    }


    @Test
    public void centredKickerCentresItsBar() {
        FrameLayout.LayoutParams lp =
                (FrameLayout.LayoutParams) view(label(LabelStyle.KICKER, Alignment.CENTER, null)).labelBar.getLayoutParams();
        assertEquals(Gravity.CENTER_HORIZONTAL, lp.gravity);
        assertEquals(px(R.dimen.cell_label_bar_kicker), lp.width);
        lp = (FrameLayout.LayoutParams) view(label(LabelStyle.KICKER, Alignment.RIGHT, null)).labelBar.getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.START, lp.gravity);
    }

    @Test
    public void rebindingDropsUnderlineArrowAndCentredBar() {
        CellLabelView v = view(label(LabelStyle.LINK, null, null));
        // Each bind clears the underline, end drawable and bar gravity left by the earlier binds,
        // so only the last label's settings remain.
        v.bindLabel(label(LabelStyle.KICKER, Alignment.CENTER, "Live"), Gravity.END, false);
        v.bindLabel(new Label("A", "More", false, Alignment.RIGHT, null, LabelStyle.KICKER, null, null, null), Gravity.END, false);
        assertEquals(0, v.primaryTextView.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG);
        assertNull(v.secondaryTextView.getCompoundDrawablesRelative()[2]);
        assertEquals(Gravity.TOP | Gravity.START, ((FrameLayout.LayoutParams) v.labelBar.getLayoutParams()).gravity);
    }

    @Test
    public void stacksTextsThatDoNotFit() {
        CellLabelView v = view(label(LabelStyle.LABEL, null, "A much longer secondary text"));
        // At 60 pixels the texts do not fit side by side. The container switches to vertical and
        // the secondary text's left margin becomes 0.
        measure(v, 60);
        assertEquals(LinearLayout.VERTICAL, v.textContainer.getOrientation());
        assertEquals(0, ((LinearLayout.LayoutParams) v.secondaryTextView.getLayoutParams()).leftMargin);
    }

    @Test
    public void savesAndRestoresThroughParcel() {
        CellLabelView v = view(label(LabelStyle.LINK, Alignment.CENTER, "Live"));
        Parcel p = Parcel.obtain();
        // The state is written with writeParcelable, and the data position is rewound before it is
        // read back.
        p.writeParcelable(v.onSaveInstanceState(), 0);
        p.setDataPosition(0);
        // The view is bound with null first, so the texts and gravity can only come from the
        // restored state. CENTER alignment comes back as CENTER_HORIZONTAL.
        CellLabelView restored = view(null);
        restored.onRestoreInstanceState(p.readParcelable(CellLabelView.SavedState.class.getClassLoader()));
        assertEquals("Politics", restored.primaryTextView.getText().toString());
        assertEquals("Live", restored.secondaryTextView.getText().toString());
        assertEquals(Gravity.CENTER_HORIZONTAL, restored.gravity);
    }
}

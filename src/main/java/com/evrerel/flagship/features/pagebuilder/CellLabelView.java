/*
 * Renders a Label model as a styled primary text, an optional secondary text with an optional
 * arrow, and an accent bar. The constructor resolves text style and bar width resource ids from
 * styled attributes, and onFinishInflate finds the child views. bindLabel turns the label's style
 * into a LabelViewModel of background, padding, color and style ids, then applies it to those
 * children. onMeasure decides whether the two texts sit side by side or stack, and the label plus
 * its resolved gravity survive instance state save and restore.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.santarosapressdemocrat.android.prod.R;
import com.evrerel.flagship.features.sections.model.Alignment;
import com.evrerel.flagship.features.sections.model.Label;
import com.evrerel.flagship.features.sections.model.LabelStyle;
import com.evrerel.text.WpTextAppearanceSpan;

/**
 * A label view which binds to label models. Also includes an accent bar.
 */
public class CellLabelView extends FrameLayout {

    /**
     * Last bound label and the gravity resolved for it. Both are written by bindLabel, and this
     * pair is what onSaveInstanceState persists.
     */
    public Label label;
    public int gravity;

    /**
     * Night flag from the last bindLabel. It picks the arrow drawable and the bar color, and
     * restore reuses its current value because it is not saved.
     */
    public boolean nightMode;

    /**
     * Child views looked up in onFinishInflate. They are null until then, so bindLabel,
     * setLabelText and onMeasure need inflation to have completed.
     */
    public TextView primaryTextView;
    public TextView secondaryTextView;
    public View labelBar;
    public LinearLayout textContainer;

    /**
     * Text appearance style ids for the primary text. bindLabel picks one by LabelStyle and uses
     * labelStyleRes for any style without its own entry.
     */
    public final int labelStyleRes;
    public final int labelSmallStyleRes;
    public final int labelLightStyleRes;
    public final int labelLightSmallStyleRes;

    /**
     * Text appearance style ids for the secondary text, chosen by the label's secondary style,
     * with secondaryStyleRes for null or unlisted styles.
     */
    public final int secondaryStyleRes;
    public final int secondaryLightStyleRes;
    public final int secondarySmallStyleRes;
    public final int secondaryLightSmallStyleRes;

    /**
     * Dimension resource ids, not pixel values, for the accent bar width. They are resolved to
     * pixels only when bindLabel runs.
     */
    public final int barStandardRes;
    public final int barFallbackRes;
    public final int barKickerRes;
    public final int barHighlightRes;
    public final int barMarginRes;
    public final int barLineRes;
    public final int barDefaultRes;
    public final int barLabelRes;

    public CellLabelView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs,
                com.washingtonpost.android.sections.R.styleable.CellLabelView, 0, 0);
        // Each lookup falls back to a built-in resource when layout and theme give no value. The
        // finally block recycles the TypedArray even if a lookup throws.
        try {
            labelStyleRes = styledAttributes.getResourceId(14, R.style.homepagestory_label_style);
            labelSmallStyleRes = styledAttributes.getResourceId(15, R.style.homepagestory_label_style_small);
            labelLightStyleRes = styledAttributes.getResourceId(12, R.style.homepagestory_label_style_light);
            labelLightSmallStyleRes = styledAttributes.getResourceId(13, R.style.homepagestory_label_style_light_small);

            secondaryStyleRes = styledAttributes.getResourceId(10, R.style.homepagestory_label_secondary_style);
            secondaryLightStyleRes = styledAttributes.getResourceId(8, R.style.homepagestory_label_secondary_style_light);
            secondarySmallStyleRes = styledAttributes.getResourceId(11, R.style.homepagestory_label_secondary_style_small);
            secondaryLightSmallStyleRes = styledAttributes.getResourceId(9, R.style.homepagestory_label_secondary_style_light_small);

            barStandardRes = styledAttributes.getResourceId(1, R.dimen.cell_label_bar_normal);
            barFallbackRes = styledAttributes.getResourceId(0, R.dimen.cell_label_bar_normal);
            barKickerRes = styledAttributes.getResourceId(3, R.dimen.cell_label_bar_kicker);
            barHighlightRes = styledAttributes.getResourceId(2, R.dimen.cell_label_bar_highlight);
            barMarginRes = styledAttributes.getResourceId(4, R.dimen.cell_label_bar_normal);
            barLineRes = styledAttributes.getResourceId(5, R.dimen.cell_label_bar_normal);
            barDefaultRes = styledAttributes.getResourceId(6, R.dimen.cell_label_bar_normal);
            barLabelRes = styledAttributes.getResourceId(7, R.dimen.cell_label_bar_normal);
        } finally {
            styledAttributes.recycle();
        }
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        this.primaryTextView = findViewById(R.id.cell_label_textview);
        this.secondaryTextView = findViewById(R.id.cell_secondary_label_textview);
        this.labelBar = findViewById(R.id.label_bar);
        this.textContainer = findViewById(R.id.label_text_container);
    }

    /**
     * Builds both texts from the label field, not from the model, so bindLabel must assign label
     * first. Each text gets one span over its whole length. A null primary text becomes empty,
     * while a null secondary text hides the secondary view.
     */
    private void setLabelText(@NonNull LabelViewModel model) {
        String text = (label.getText() != null) ? label.getText() : "";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        WpTextAppearanceSpan labelSpan = new WpTextAppearanceSpan(getContext(), model.textStyleRes);
        // A null textColor keeps the color from the text appearance style; otherwise the explicit
        // color overrides it.
        if (model.textColor != null) {
            labelSpan.textColor = ColorStateList.valueOf(model.textColor);
        }
        spannableStringBuilder.setSpan(labelSpan, 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        primaryTextView.setText(spannableStringBuilder);

        if (label.getSecondaryText() == null) {
            secondaryTextView.setVisibility(GONE);
        } else {
            secondaryTextView.setVisibility(VISIBLE);
            spannableStringBuilder = new SpannableStringBuilder(label.getSecondaryText());
            WpTextAppearanceSpan secondaryLabelSpan = new WpTextAppearanceSpan(getContext(), model.secondaryTextStyleRes);
            spannableStringBuilder.setSpan(secondaryLabelSpan, 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            secondaryTextView.setText(spannableStringBuilder);

            // Clearing all four compound drawables when there is no arrow stops a reused view from
            // keeping an earlier label's arrow.
            if (label.isArrowVisible()) {
                int arrowImage = nightMode ? R.drawable.liveblog_arrow_white : R.drawable.liveblog_arrow;
                secondaryTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, arrowImage, 0);
            } else {
                secondaryTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * The gravity argument is used only when the label has no alignment of its own. A null label
     * forces center gravity, clears both texts and returns before styling, so the background,
     * padding and bar from the previous bind stay in place.
     */
    public final void bindLabel(Label label, int gravity, boolean nightMode) {
        this.label = label;
        this.nightMode = nightMode;

        if (label == null) {
            this.gravity = ModelHelper.alignmentToGravity(Alignment.CENTER);
        } else {
            if (label.getAlignment() != null) {
                this.gravity = ModelHelper.alignmentToGravity(label.getAlignment());
            } else {
                this.gravity = gravity;
            }
        }

        // The tag is replaced on every bind, so a null label also clears an earlier URL.
        setTag(label != null ? label.getUrl() : null);

        if (this.label == null) {
            primaryTextView.setText("");
            secondaryTextView.setText("");
            return;
        }

        LabelStyle labelStyle = this.label.getStyle();
        LabelViewModel labelModel = new LabelViewModel();
        labelModel.style = labelStyle;

        // Only LINK underlines; a reused view drops an earlier label's underline.
        primaryTextView.setPaintFlags(primaryTextView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        // This first pass sets background, bar visibility, padding and color. The second switch
        // then sets the text style id, replacing the one set here for LIST_LABEL_LIGHT with the
        // same labelStyleRes.
        switch (labelStyle) {
            case LIST_LABEL_LIGHT:
                labelModel.background = getResources().getDrawable(R.drawable.list_label_bg, null);
                labelModel.showBar = false;
                labelModel.textStyleRes = labelStyleRes;
                labelModel.horizontalPadding = getContext().getResources().getDimensionPixelSize(R.dimen.cell_padding_left);
                labelModel.verticalPadding = getContext().getResources().getDimensionPixelSize(R.dimen.homepagestory_label_vert_padding);
                labelModel.textColor = Color.WHITE;
                break;
            case LABEL:
            case KICKER_FIXED_BG:
                GradientDrawable kickerBackground = new GradientDrawable();
                kickerBackground.setShape(GradientDrawable.RECTANGLE);
                float mainLabelRadius = getContext().getResources().getDimensionPixelSize(R.dimen.homepagestory_label_corner_radius);
                // Eight values, as x/y radius pairs for four corners, all set to one radius.
                kickerBackground.setCornerRadii(new float[]{
                        mainLabelRadius, mainLabelRadius, mainLabelRadius, mainLabelRadius,
                        mainLabelRadius, mainLabelRadius, mainLabelRadius, mainLabelRadius});
                // Color.parseColor throws for malformed strings. Both a failure and an empty value
                // fall back to a white background.
                try {
                    String bgColor = this.label.getBackgroundColor();
                    if (!TextUtils.isEmpty(bgColor)) {
                        kickerBackground.setColor(Color.parseColor(bgColor));
                    } else {
                        kickerBackground.setColor(Color.WHITE);
                    }
                } catch (Exception e) {
                    kickerBackground.setColor(Color.WHITE);
                }
                // A missing or unparseable text color leaves this null, so setLabelText keeps the
                // style's own color.
                Integer labelStyleColor = null;
                try {
                    labelStyleColor = Color.parseColor(this.label.getTextColor());
                } catch (Exception e) {

                }

                labelModel.background = kickerBackground;
                labelModel.showBar = false;
                labelModel.textColor = labelStyleColor;
                labelModel.horizontalPadding = getContext().getResources().getDimensionPixelSize(R.dimen.homepagestory_label_hor_padding);
                labelModel.verticalPadding = getContext().getResources().getDimensionPixelSize(R.dimen.homepagestory_label_vert_padding);
                break;
            // LINK sets only color and underline. showBar stays false, background null and padding
            // zero, from a fresh model's field defaults.
            case LINK:
                Integer linkColor = getContext().getColor(R.color.section_color);
                labelModel.textColor = linkColor;
                primaryTextView.setPaintFlags(primaryTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                break;
            case LABEL_BAR:
            case KICKER:
            // Any style not named above, such as LABEL_LIGHT, LABEL_SMALL or LABEL_HIGHLIGHT,
            // shows the bar with no background, padding or explicit color.
            default:
                labelModel.showBar = true;
                labelModel.textColor = null;
                labelModel.background = null;
                labelModel.horizontalPadding = 0;
                labelModel.verticalPadding = 0;
                break;
        }

        switch (label.getStyle()) {
            case LABEL_LIGHT:
                labelModel.textStyleRes = labelLightStyleRes;
                break;
            case LABEL_LIGHT_SMALL:
                labelModel.textStyleRes = labelLightSmallStyleRes;
                break;
            case LABEL_SMALL:
                labelModel.textStyleRes = labelSmallStyleRes;
                break;
            default:
                labelModel.textStyleRes = labelStyleRes;
                break;
        }
        if (label.getSecondaryStyle() == null) {
            labelModel.secondaryTextStyleRes = secondaryStyleRes;
        } else {
            switch (label.getSecondaryStyle()) {
                case LABEL_LIGHT:
                    labelModel.secondaryTextStyleRes = secondaryLightStyleRes;
                    break;
                case LABEL_LIGHT_SMALL:
                    labelModel.secondaryTextStyleRes = secondaryLightSmallStyleRes;
                    break;
                case LABEL_SMALL:
                    labelModel.secondaryTextStyleRes = secondarySmallStyleRes;
                    break;
                default:
                    labelModel.secondaryTextStyleRes = secondaryStyleRes;
                    break;
            }
        }

        // The container's gravity positions the whole text block, and primaryTextView gets the
        // same gravity at the end for its own text.
        setLabelText(labelModel);
        textContainer.setGravity(this.gravity);
        primaryTextView.setBackground(labelModel.background);
        primaryTextView.setPadding(
                labelModel.horizontalPadding, labelModel.verticalPadding,
                labelModel.horizontalPadding, labelModel.verticalPadding);

        //bar width
        labelBar.setVisibility(labelModel.showBar ? VISIBLE : GONE);
        // The width depends only on the style, not on showBar. For example, LINK takes the default
        // branch and sizes a bar that stays hidden.
        int barWidthResId;
        switch (labelModel.style) {
            case KICKER:
                barWidthResId = barKickerRes;
                break;
            case KICKER_FIXED_BG:
                barWidthResId = barFallbackRes;
                break;
            case LABEL:
                barWidthResId = barStandardRes;
                break;
            case LABEL_LIGHT:
                barWidthResId = barMarginRes;
                break;
            case LABEL_LIGHT_SMALL:
                barWidthResId = barLineRes;
                break;
            case LABEL_HIGHLIGHT:
                barWidthResId = barHighlightRes;
                break;
            default:
                barWidthResId = barDefaultRes;
                break;
            case LABEL_SMALL:
                barWidthResId = barLabelRes;
                break;
        }

        int barWidth = getResources().getDimensionPixelSize(barWidthResId);

        LayoutParams lp = (LayoutParams) labelBar.getLayoutParams();
        lp.width = barWidth;
        // A zero-width bar leaves no gap above the text. Any nonzero width pushes the text down by
        // label_text_top_margin.
        if (barWidth == 0) {
            textContainer.setPadding(0, 0, 0, 0);
        } else {
            int topMargin = (int) getContext().getResources().getDimension(R.dimen.label_text_top_margin);
            textContainer.setPadding(0, topMargin, 0, 0);
        }
        // Only a centered KICKER moves its bar to the horizontal center; others keep the layout's
        // top|start.
        if (label.getStyle() == LabelStyle.KICKER && label.getAlignment() == Alignment.CENTER) {
            lp.gravity = Gravity.CENTER_HORIZONTAL;
        } else {
            lp.gravity = Gravity.TOP | Gravity.START;
        }
        // Setting the params again makes the width and gravity changes take effect in layout.
        labelBar.setLayoutParams(lp);
        labelBar.setBackgroundColor
                (getContext().getColor(nightMode ? R.color.cell_homepagestory_headline_night : android.R.color.black));

        // Bar styles stretch the primary text across the full width. All others wrap it, so the
        // background covers only the text.
        if ((label.getStyle() == LabelStyle.LABEL_BAR ||
                label.getStyle() == LabelStyle.LABEL_BAR_LINE)) {
            primaryTextView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            primaryTextView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // Reassigning the same params object requests layout after the in-place width change.
        primaryTextView.setLayoutParams(primaryTextView.getLayoutParams());
        primaryTextView.setGravity(this.gravity);
    }

    public Label getLabel() {
        return label;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Acts only when the secondary text is shown. Each text's measured width plus its padding
        // is summed and compared with this view's width minus padding. For a 300 px target, a 180
        // px primary and a 150 px secondary total 330 px, so the texts stack with no left margin.
        // A 180 px primary with a 100 px secondary totals 280 px, so they stay side by side,
        // separated by label_text_left_margin.
        if (secondaryTextView.getVisibility() == VISIBLE) {
            int targetWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            primaryTextView.measure(
                    MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            int primaryContentWidth = primaryTextView.getMeasuredWidth() + primaryTextView.getPaddingLeft() + primaryTextView.getPaddingRight();
            secondaryTextView.measure(
                    MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int secondaryContentWidth = secondaryTextView.getMeasuredWidth() + secondaryTextView.getPaddingLeft() + secondaryTextView.getPaddingRight();
            int fullContentWidth = primaryContentWidth + secondaryContentWidth;
            // Stack the texts vertically when they do not fit side by side.
            if (fullContentWidth > targetWidth) {
                textContainer.setOrientation(LinearLayout.VERTICAL);
                ((LinearLayout.LayoutParams) secondaryTextView.getLayoutParams()).leftMargin = 0;
            } else {
                textContainer.setOrientation(LinearLayout.HORIZONTAL);
                ((LinearLayout.LayoutParams) secondaryTextView.getLayoutParams()).leftMargin =
                        (int) getResources().getDimension(R.dimen.label_text_left_margin);
            }
        }
        // Runs after the orientation and margin change, so the container is measured in its final
        // arrangement.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        if (state instanceof SavedState) {
            SavedState ss = (SavedState) state;
            super.onRestoreInstanceState(ss.superState);
            // With no saved label nothing is rebound. Otherwise the saved gravity serves only as
            // the fallback, because bindLabel applies the label's own alignment first.
            if (ss.label != null) {
                bindLabel(ss.label, ss.alignment, nightMode);
            }
        }

    }

    @Override
    public final Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Saves the resolved gravity rather than the argument originally passed to bindLabel.
        return new SavedState(superState, label, gravity);
    }


    /**
     * Per-bind values filled by bindLabel and read by setLabelText and the layout steps. A fresh
     * instance per bind means unset fields start at null, zero or false.
     */
    public class LabelViewModel {
        public LabelStyle style;
        public Integer textColor;
        public Drawable background;
        public int textStyleRes;
        public int secondaryTextStyleRes;
        public boolean showBar;
        public int horizontalPadding, verticalPadding;
    }

    /**
     * Parcelable state holding the parent's state, the bound label and the resolved gravity, which
     * is stored as alignment.
     */
    public static class SavedState implements Parcelable {

        public final Parcelable superState;
        public final Label label;
        public final int alignment;

        /**
         * Reads in the order writeToParcel writes: parent state, label, then the int. The class's
         * own loader lets readParcelable find the Label type.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator() {
            @Override
            public CellLabelView.SavedState createFromParcel(Parcel in) {
                ClassLoader loader = CellLabelView.SavedState.class.getClassLoader();
                return new CellLabelView.SavedState(
                        (Parcelable) in.readParcelable(loader),
                        (Label) in.readParcelable(loader),
                        in.readInt());
            }

            @Override
            public CellLabelView.SavedState[] newArray(int size) {
                return new CellLabelView.SavedState[size];
            }
        };

        public SavedState(Parcelable superState, Label label, int alignment) {
            this.superState = superState;
            this.label = label;
            this.alignment = alignment;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // This write order must match the read order in createFromParcel.
            out.writeParcelable(superState, flags);
            out.writeParcelable(label, flags);
            out.writeInt(alignment);
        }
    }

}

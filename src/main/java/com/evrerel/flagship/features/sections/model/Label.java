/*
 * Immutable description of a section-front label that can travel in a Parcel. writeToParcel and
 * CREATOR must stay in lockstep: fields are written and read back in the same order, the flag as
 * an int and the enums as Serializable. Adding or moving a field means changing both, or values
 * shift into the wrong fields.
 */
package com.evrerel.flagship.features.sections.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A section-front label: primary and optional secondary text, style, colours and link. */
public class Label implements Parcelable {

    private final String text;
    private final String secondaryText;
    private final boolean arrowVisible;
    private final Alignment alignment;
    private final String url;
    private final LabelStyle style;
    /**
     * Both colours are kept as strings, so whoever draws the label has to parse them.
     */
    private final String backgroundColor;
    private final String textColor;
    private final LabelStyle secondaryStyle;

    public Label(String text, String secondaryText, boolean arrowVisible, Alignment alignment, String url,
                 LabelStyle style, String backgroundColor, String textColor, LabelStyle secondaryStyle) {
        this.text = text;
        this.secondaryText = secondaryText;
        this.arrowVisible = arrowVisible;
        this.alignment = alignment;
        this.url = url;
        this.style = style;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.secondaryStyle = secondaryStyle;
    }

    public String getText() { return text; }
    public String getSecondaryText() { return secondaryText; }
    public boolean isArrowVisible() { return arrowVisible; }
    public Alignment getAlignment() { return alignment; }
    public String getUrl() { return url; }
    public LabelStyle getStyle() { return style; }
    public String getBackgroundColor() { return backgroundColor; }
    public String getTextColor() { return textColor; }
    public LabelStyle getSecondaryStyle() { return secondaryStyle; }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(text);
        out.writeString(secondaryText);
        // The flag travels as an int, 1 for true and 0 for false, and reading treats any nonzero
        // value as true.
        out.writeInt(arrowVisible ? 1 : 0);
        // Enums are written as Serializable, which also carries null, so a null alignment or style
        // comes back null.
        out.writeSerializable(alignment);
        out.writeString(url);
        out.writeSerializable(style);
        out.writeString(backgroundColor);
        out.writeString(textColor);
        out.writeSerializable(secondaryStyle);
    }

    public static final Creator<Label> CREATOR = new Creator<Label>() {
        @Override
        public Label createFromParcel(Parcel in) {
            // Java evaluates arguments from left to right, so these reads follow the write order
            // exactly: text, secondaryText, flag, alignment, url, style, backgroundColor,
            // textColor, secondaryStyle.
            return new Label(in.readString(), in.readString(), in.readInt() != 0,
                    (Alignment) in.readSerializable(), in.readString(), (LabelStyle) in.readSerializable(),
                    in.readString(), in.readString(), (LabelStyle) in.readSerializable());
        }

        @Override
        public Label[] newArray(int size) {
            // Parcel uses this for typed arrays; the elements start null.
            return new Label[size];
        }
    };
}

/*
 * Eleven ways a label is drawn; Label stores one primary and one secondary style.
 */
package com.evrerel.flagship.features.sections.model;

/** How a section-front label is drawn. */
public enum LabelStyle {
    LABEL, LABEL_SMALL, LABEL_LIGHT, LABEL_LIGHT_SMALL, LABEL_HIGHLIGHT, LABEL_BAR, LABEL_BAR_LINE,
    LIST_LABEL_LIGHT, KICKER, KICKER_FIXED_BG, LINK
}

/*
 * Three horizontal alignments, which ModelHelper maps to Gravity values.
 */
package com.evrerel.flagship.features.sections.model;

/** Horizontal alignment of a section-front item. */
public enum Alignment {
    LEFT, CENTER, RIGHT
}

package com.evrerel.flagship.features.sections.model;

/** A section-front headline; CellHeadlineView only holds one. */
public class Headline {
}

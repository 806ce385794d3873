package com.evrerel.text;

/** Marks article text that the app-wide font size adjustment applies to. */
public class GlobalFontAdjustmentSpan {}

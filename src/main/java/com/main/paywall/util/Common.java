/*
 * Holds the email pattern the paywall screens share; the private constructor prevents instances.
 */
package com.main.paywall.util;

import android.util.Patterns;

import java.util.regex.Pattern;

public final class Common {

    /** What counts as an email address on the paywall screens. */
    public static final Pattern emailPattern = Patterns.EMAIL_ADDRESS;

    private Common() {
    }
}

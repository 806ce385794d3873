/*
 * Holds two helpers: one fails with ClassCastException when an object lacks an interface, the
 * other hides the soft keyboard.
 */
package com.tgam.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class Utils {

    private Utils() {
    }

    /**
     * Throws ClassCastException unless the object implements the given type.
     */
    public static void ensureImplements(Object object, Class<?> type) {
        if (!type.isInstance(object)) {
            // The message joins the object's toString with the type's simple name, for example
            // "... must implement Interaction".
            throw new ClassCastException(object + " must implement " + type.getSimpleName());
        }
    }

    /**
     * Hides the soft keyboard of the activity's focused view, if any.
     */
    public static void hideKeyboard(Activity activity) {
        // With no focused view there is no window token, so nothing is hidden.
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }
}

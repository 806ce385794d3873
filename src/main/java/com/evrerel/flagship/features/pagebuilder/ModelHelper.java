/*
 * Static helper only; the private constructor stops anyone from creating instances.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.view.Gravity;

import com.evrerel.flagship.features.sections.model.Alignment;

/** Maps section-front model values to view settings. */
public final class ModelHelper {

    private ModelHelper() {
    }

    public static int alignmentToGravity(Alignment alignment) {
        // START and END follow layout direction, so a right alignment lands on the left in
        // right-to-left layouts. A null alignment throws in the switch.
        switch (alignment) {
            case CENTER:
                return Gravity.CENTER_HORIZONTAL;
            case RIGHT:
                return Gravity.END;
            // LEFT has no case of its own and reaches START through default.
            default:
                return Gravity.START;
        }
    }
}

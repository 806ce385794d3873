/*
 * Callbacks an ad view uses to clear its spinner and, after a failed load, to be swapped for a
 * placeholder image.
 */
package com.evrerel.adsinf;

import android.view.View;
import android.widget.ImageView;

/** Ad load results that change what the ad container shows. */
public interface AdUiEventsListener {

    void replaceAdContent(View adView, ImageView placeholder);

    void removeProgressSpinner(View progressSpinnerSource);
}

/*
 * Builds an Ad Manager banner from public fields that the caller sets beforehand, and attaches a
 * listener that reports the load result to the UI listener. A successful load only removes the
 * spinner; a failed one removes it and then has the placeholder replace the ad. The fields are
 * read when getAdView runs, so later changes don't affect a banner that was already built.
 */
package com.evrerel.adsinf.google.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.evrerel.adsinf.AdRequestTargets;
import com.evrerel.adsinf.AdUiEventsListener;
import com.evrerel.adsinf.tracking.IAdTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdView;

/** Makes the Ad Manager banner view and reports its load result to the UI listener. */
public class GoogleBannerAds {

    /**
     * A 300 by 250 size that callers can assign to defaultAdSize; getAdView reads only the field,
     * never this constant.
     */
    public static final AdSize DEFAULT_AD_SIZE = new AdSize(300, 250);

    public Context context;
    public String adUnitPath;
    public AdSize defaultAdSize;
    public AdSize[] adSizes;
    public AdRequestTargets targets;
    public IAdTracker tracker;
    public ImageView placeholder;
    public AdUiEventsListener uiEventsListener;

    /**
     * True only for Ad Manager banner views, so a container can tell its ad children from other
     * views.
     */
    public static boolean isAdView(View view) {
        return view instanceof AdManagerAdView;
    }

    public AdManagerAdView getAdView() {
        // The final local lets the anonymous listener hand this exact view back to the UI
        // listener.
        final AdManagerAdView adView = new AdManagerAdView(context);
        adView.setAdUnitId(adUnitPath);
        // Explicit adSizes win; when they are null the banner offers the single size held in the
        // defaultAdSize field.
        adView.setAdSizes(adSizes != null ? adSizes : new AdSize[] {defaultAdSize});
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The UI listener is optional; when none is set, load results change nothing on
                // screen.
                if (uiEventsListener != null) {
                    uiEventsListener.removeProgressSpinner(adView);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (uiEventsListener != null) {
                    uiEventsListener.removeProgressSpinner(adView);
                    uiEventsListener.replaceAdContent(adView, placeholder);
                }
            }
        });
        return adView;
    }
}

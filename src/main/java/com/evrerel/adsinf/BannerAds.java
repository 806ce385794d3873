/*
 * Builds Google Ad Manager banner views and manages their placeholder and loading-spinner UI.
 * Builder.build copies its settings into a BannerAds, resolves the ad unit path from resources
 * when none was given, turns the dimensions into ad sizes, and sets up a GoogleBannerAds helper
 * with the sizes, targets, a placeholder and the shared UI listener. buildAdView then either wraps
 * the helper's ad view in a label layout, adds a spinner and requests an ad, or, with no network,
 * wraps a placeholder instead. The wrapper tags the wrapped view with its container, which
 * AdUiEventsImpl reads later to swap content or drop the spinner.
 */
package com.evrerel.adsinf;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.santarosapressdemocrat.android.prod.R;
import com.evrerel.adsinf.google.ads.GoogleBannerAds;
import com.evrerel.adsinf.tracking.IAdTracker;
import com.tgam.ReachabilityUtil;

import java.util.List;
import java.util.Map;

public class BannerAds {

    /**
     * Created in Builder.build and handed to googleAds as well; buildAdView adds a spinner only
     * while googleAds holds a non-null listener.
     */
    public AdUiEventsListener uiEventsListener;

    public String adUnitPath;

    /**
     * Zero or a negative value makes createPlaceholder fall back to its default drawable.
     */
    public int placeholderResId;

    public boolean showAdLabel;

    public Context context;

    public IAdTracker tracker;

    /**
     * Widths and heights in dp, used both for the requested ad sizes and for the container's
     * minimum size in wrapPithLabel.
     */
    public List<AdDimension> dimensions;

    /**
     * Set only by Builder.build, and buildAdView dereferences it, so instances are expected to
     * come from the builder.
     */
    public GoogleBannerAds googleAds;

    /**
     * Walks the hierarchy recursively, removing ad views and every ImageView (placeholders
     * included) and descending into other view groups.
     */
    public static void removeAdViews(ViewGroup viewGroup) {
        if (viewGroup != null && viewGroup.getChildCount() > 0) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child != null) {
                    // Checked first, so a view group that is itself an ad view is removed whole
                    // instead of searched.
                    if (GoogleBannerAds.isAdView(child)) {
                        viewGroup.removeView(child);
                        // Removing a child shifts later children down one index, so stepping back
                        // keeps the next one from being skipped: removing index 1 of 3 moves the
                        // old index 2 to index 1.
                        i--;
                    } else if (child instanceof ImageView) {
                        viewGroup.removeView(child);
                        i--;
                    } else if (child instanceof ViewGroup) {
                        removeAdViews((ViewGroup) child);
                    }
                }
            }
        }
    }

    /**
     * Fields are set directly by the caller before build, which only reads them.
     */
    public static class Builder {

        public String adUnitPath;
        public AdRequestTargets targets;
        public int placeholderResId;
        public boolean showAdLabel;
        public final Context context;
        public List<AdDimension> dimensions;
        public IAdTracker tracker;

        public Builder(Context context) {
            this.context = context;
        }

        public final BannerAds build() {
            BannerAds manager = new BannerAds();
            manager.uiEventsListener = new AdUiEventsImpl();
            manager.context = this.context;
            manager.dimensions = this.dimensions;
            manager.adUnitPath = this.adUnitPath;

            manager.placeholderResId = this.placeholderResId;
            manager.tracker = this.tracker;
            manager.showAdLabel = this.showAdLabel;

            // Path precedence: an explicit adUnitPath, then the ad_unit_id string, then a path
            // composed from the key resources.
            if (manager.adUnitPath == null) {
                String fallbackAdUnitPath = this.context.getString(R.string.ad_unit_id);
                if (TextUtils.isEmpty(fallbackAdUnitPath)) {
                    // Build the path as "/<publisher id>/<device root path><ad key>"
                    String adKey = this.context.getString(R.string.ad_key);
                    String rootPath;
                    if (this.context.getResources().getBoolean(R.bool.is_phone)) {
                        rootPath = this.context.getString(R.string.ad_key_mob_root_path);
                    } else {
                        rootPath = this.context.getString(R.string.ad_key_tab_root_path);
                    }
                    // replace swaps every occurrence, not just the prefix: a key "ipad2/home"
                    // becomes "androidtab/home".
                    if (adKey.startsWith("ipad2")) {
                        adKey = adKey.replace("ipad2", "androidtab");
                    }
                    // The startsWith check stops the root path from being prefixed twice; with a
                    // root "app/" the key above becomes "app/androidtab/home".
                    if (!TextUtils.isEmpty(rootPath) && !adKey.startsWith(rootPath)) {
                        adKey = rootPath + adKey;
                    }
                    // On phones every "androidtab" in the key, including any inside the root path,
                    // becomes "android", giving "app/android/home".
                    String deviceAdKey = this.context.getResources().getBoolean(R.bool.is_phone)
                            ? adKey.replace("androidtab", "android") : adKey;
                    fallbackAdUnitPath = "/" + this.context.getString(R.string.ad_publisher_id) + "/" + deviceAdKey;
                }
                manager.adUnitPath = fallbackAdUnitPath;
            }

            // Stays null when dimensions is null or empty, which selects the default size below.
            AdSize[] adSizes = null;
            if (dimensions != null) {
                int size = dimensions.size();
                if (size > 0) {
                    adSizes = new AdSize[size];
                    for (int i = 0; i < size; i++) {
                        AdDimension dimension = dimensions.get(i);
                        // A null dimension leaves a null slot, so each size keeps the index of its
                        // dimension.
                        adSizes[i] = dimension != null ? new AdSize(dimension.getW(), dimension.getH()) : null;
                    }
                }
            }

            GoogleBannerAds googleAds = new GoogleBannerAds();
            googleAds.context = manager.context;
            googleAds.adUnitPath = manager.adUnitPath;
            googleAds.adSizes = adSizes;
            googleAds.targets = this.targets;
            googleAds.tracker = manager.tracker;
            // A separate ImageView from the one buildAdView creates when offline; replaceAdContent
            // attaches it only while it has no parent.
            googleAds.placeholder = manager.createPlaceholder();
            googleAds.uiEventsListener = manager.uiEventsListener;
            if (adSizes == null) {
                googleAds.defaultAdSize = GoogleBannerAds.DEFAULT_AD_SIZE;
            }

            manager.googleAds = googleAds;
            return manager;
        }
    }

    public final ViewGroup buildAdView() {
        // Connectivity is checked on each call, so the same instance may give an ad one time and a
        // placeholder the next.
        boolean isConnected = ReachabilityUtil.isNetworkAvailable(this.context);

        ViewGroup adContainerView = null;

        if (isConnected) {
            AdManagerAdView adView = googleAds.getAdView();
            // Must run before the tag lookup below, because wrapWithLabel is what stores the
            // container under R.id.ad_container.
            adContainerView = wrapWithLabel(adView);
            if (googleAds.uiEventsListener != null) {
                // Show a spinner inside the ad container until the ad is loaded
                Object adContainer = adView.getTag(R.id.ad_container);
                if (adContainer instanceof ViewGroup) {
                    ViewGroup container = (ViewGroup) adContainer;
                    ProgressBar progressBar = new ProgressBar(container.getContext(), null, android.R.attr.progressBarStyleSmall);
                    progressBar.setIndeterminate(true);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    progressBar.setLayoutParams(params);
                    // Kept on the container so removeProgressSpinner can find it starting from the
                    // ad view's tag.
                    container.setTag(R.id.progress_spinner_bar, progressBar);
                    container.addView(progressBar);
                }
            }
            AdRequestTargets targets = googleAds.targets;
            AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
            if (targets != null) {
                Map<String, String> customTargeting = targets.customTargeting;
                if (customTargeting != null) {
                    for (Map.Entry<String, String> entry : customTargeting.entrySet()) {
                        builder.addCustomTargeting(entry.getKey(), entry.getValue());
                    }
                }
                for (String exclusion : targets.categoryExclusions) {
                    builder.addCategoryExclusion(exclusion);
                }
                // A content URL longer than 512 characters is left out entirely rather than
                // shortened.
                if (!TextUtils.isEmpty(targets.contentUrl) && targets.contentUrl.length() <= 512) {
                    builder.setContentUrl(targets.contentUrl);
                }
            }
            // The request is made only after the view sits in its container with the spinner in
            // place.
            adView.loadAd(builder.build());
        } else {
            // Offline, no request is made and no spinner is added.
            adContainerView = wrapWithLabel(createPlaceholder());
        }
        return adContainerView;
    }

    /**
     * Each call returns a new, unattached view, centered when placed in a FrameLayout.
     */
    public final ImageView createPlaceholder() {
        ImageView placeholder = new ImageView(context);
        int placeholderResId = this.placeholderResId;
        if (placeholderResId <= 0) {
            placeholderResId = R.drawable.bigbox_ad_background_bitmap;
        }
        placeholder.setImageResource(placeholderResId);
        placeholder.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        placeholder.setLayoutParams(params);
        return placeholder;
    }

    public final ViewGroup wrapWithLabel(View view) {
        // Inflated without a parent so the caller decides where the wrapper is attached.
        ViewGroup wrapperView = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.ad_label_wrapper, null, false);
        ViewGroup adContainer = wrapperView.findViewById(R.id.ad_container);
        adContainer.addView(view);
        // Links the view back to its container for the spinner and placeholder handling.
        view.setTag(R.id.ad_container, adContainer);
        if (!showAdLabel) {
            View adLabelView = wrapperView.findViewById(R.id.ad_label_view);
            if (adLabelView != null) {
                adLabelView.setVisibility(View.GONE);
            }
        }
        // Maximum width and height are taken independently: 320x50 and 300x250 give 320x250.
        AdDimension biggest = null;
        if (dimensions != null) {
            int maxW = Integer.MIN_VALUE;
            int maxH = Integer.MIN_VALUE;
            for (AdDimension dim : dimensions) {
                // A null dimension is skipped here, as it is when the ad sizes are built.
                if (dim == null) {
                    continue;
                }
                if (dim.getW() > maxW) {
                    maxW = dim.getW();
                }
                if (dim.getH() > maxH) {
                    maxH = dim.getH();
                }
            }
            biggest = new AdDimension(maxW, maxH);
        }
        if (biggest != null) {
            DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
            // dp are converted to pixels and truncated; at density 2.0 the 320x250 example gives
            // 640x500 px.
            int minWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, biggest.getW(), metrics);
            int minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, biggest.getH(), metrics);
            adContainer.setMinimumWidth(minWidth);
            adContainer.setMinimumHeight(minHeight);
        }
        return wrapperView;
    }

    /**
     * Holds no state; it finds everything through view tags set by wrapWithLabel and buildAdView.
     */
    public static class AdUiEventsImpl implements AdUiEventsListener {
        @Override
        public final void replaceAdContent(View adView, ImageView placeholder) {
            // The parent check keeps an already attached placeholder from being added a second
            // time.
            if (placeholder != null && placeholder.getParent() == null) {
                Object adContainer = adView.getTag(R.id.ad_container);
                if (adContainer instanceof ViewGroup) {
                    ViewGroup container = (ViewGroup) adContainer;
                    // Clears the ad view and any spinner before showing the placeholder.
                    container.removeAllViews();
                    container.addView(placeholder);
                }
            }
        }

        @Override
        public final void removeProgressSpinner(View progressSpinnerSource) {
            // Only works on a view wrapped by wrapWithLabel; for any other view the tag is missing
            // and nothing happens.
            Object adContainer = progressSpinnerSource.getTag(R.id.ad_container);
            if (adContainer instanceof ViewGroup) {
                ViewGroup container = (ViewGroup) adContainer;
                ProgressBar progressBar = (ProgressBar) container.getTag(R.id.progress_spinner_bar);
                if (progressBar != null) {
                    container.removeView(progressBar);
                }
            }
        }

    }

    public enum AdProvider {
        Google
    }

    public interface AdClientDataManager {
    }
}

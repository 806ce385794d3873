/*
 * Tests BannerAds under Robolectric. It covers how buildAdView fills the wrapper and container
 * online and offline, how the ad unit path and sizes are chosen, how request targeting is copied
 * under the 512-character contentUrl limit, and how removeAdViews strips views. Builder fields are
 * set directly, and each test reads the views and the AdManagerAdView request back.
 */
package com.evrerel.adsinf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrerel.adsinf.google.ads.GoogleBannerAds;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.santarosapressdemocrat.android.prod.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BannerAdsTest {

    private final Application ctx = RuntimeEnvironment.getApplication();

    private BannerAds.Builder builder(String path) {
        BannerAds.Builder b = new BannerAds.Builder(ctx);
        // A null path lets the builder pick its default path.
        b.adUnitPath = path;
        return b;
    }

    private static ViewGroup container(ViewGroup wrapper) {
        return wrapper.findViewById(R.id.ad_container);
    }

    @Test
    public void onlineBannerShowsLabelSpinnerThenPlaceholderOnNoFill() {
        BannerAds.Builder b = builder(null);
        b.showAdLabel = true;
        // The null entry still yields one of the three ad sizes. The container's minimum width and
        // height come from the largest width (320) and the largest height (250) among the
        // dimensions, scaled by density.
        b.dimensions = Arrays.asList(new AdDimension(300, 250), null, new AdDimension(320, 50));
        b.targets = new AdRequestTargets();
        b.targets.customTargeting = Collections.singletonMap("section", "news");
        b.targets.categoryExclusions.add("politics");
        b.targets.contentUrl = "https://example.com/a";
        ViewGroup wrapper = b.build().buildAdView();

        assertEquals(View.VISIBLE, wrapper.findViewById(R.id.ad_label_view).getVisibility());
        ViewGroup box = container(wrapper);
        float d = ctx.getResources().getDisplayMetrics().density;
        assertEquals((int) (320 * d), box.getMinimumWidth());
        assertEquals((int) (250 * d), box.getMinimumHeight());
        AdManagerAdView ad = (AdManagerAdView) box.getChildAt(0);
        // While loading, the ad view is the first child and a spinner the second.
        assertTrue(box.getChildAt(1) instanceof ProgressBar);
        assertEquals("/1000000/mob/news", ad.getAdUnitId());
        assertEquals(3, ad.getAdSizes().length);
        assertEquals(320, ad.getAdSizes()[2].getWidth());
        assertEquals("news", ad.getRequest().customTargeting.get("section"));
        assertTrue(ad.getRequest().categoryExclusions.contains("politics"));
        assertEquals("https://example.com/a", ad.getRequest().contentUrl);

        // Idling lets the load end with no fill here, which replaces both children with one
        // placeholder image about 300 dp wide, within 1 px.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, box.getChildCount());
        ImageView placeholder = (ImageView) box.getChildAt(0);
        assertNotNull(placeholder.getDrawable());
        assertEquals(300 * d, placeholder.getDrawable().getIntrinsicWidth(), 1);
    }

    @Test
    public void adUnitPathPrecedenceAndDefaultSize() {
        BannerAds explicit = builder("/9/explicit").build();
        // An explicit path is kept as given, and with no dimensions set the ad gets
        // DEFAULT_AD_SIZE.
        assertEquals("/9/explicit", explicit.adUnitPath);
        AdManagerAdView ad = explicit.googleAds.getAdView();
        assertEquals("/9/explicit", ad.getAdUnitId());
        assertSame(GoogleBannerAds.DEFAULT_AD_SIZE, ad.getAdSizes()[0]);

        // An empty dimension list also falls back to the default size, and the null path becomes
        // the mob path.
        BannerAds.Builder empty = builder(null);
        empty.dimensions = Collections.emptyList();
        BannerAds phone = empty.build();
        assertEquals("/1000000/mob/news", phone.adUnitPath);
        assertSame(GoogleBannerAds.DEFAULT_AD_SIZE, phone.googleAds.defaultAdSize);

        // With a smallest width of 600 dp the default path uses tab instead of mob.
        RuntimeEnvironment.setQualifiers("sw600dp");
        assertEquals("/1000000/tab/news", new BannerAds.Builder(RuntimeEnvironment.getApplication()).build().adUnitPath);
    }

    @Test
    public void offlineGivesPlaceholderWithoutRequestAndLabelHidden() {
        // With no active network, buildAdView shows only a placeholder and no ad view.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        BannerAds.Builder b = builder("/1/x");
        b.placeholderResId = android.R.drawable.ic_delete;
        ViewGroup wrapper = b.build().buildAdView();

        ViewGroup box = container(wrapper);
        assertEquals(1, box.getChildCount());
        ImageView placeholder = (ImageView) box.getChildAt(0);
        assertNotNull(placeholder.getDrawable());
        // The placeholder carries its container as a tag under the R.id.ad_container key.
        assertSame(box, placeholder.getTag(R.id.ad_container));
        assertEquals(View.GONE, wrapper.findViewById(R.id.ad_label_view).getVisibility());
        // Without dimensions, the container gets no minimum width.
        assertEquals(0, box.getMinimumWidth());
    }

    @Test
    public void contentUrlOver512CharsIsLeftOut() {
        // 513 characters is one over the limit and is dropped, 512 is kept whole, and an empty URL
        // is dropped as well.
        char[] url = new char[513];
        Arrays.fill(url, 'u');
        assertNull(requestUrl(new String(url)));
        assertEquals(512, requestUrl(new String(url, 0, 512)).length());
        assertNull(requestUrl(""));
    }

    private String requestUrl(String url) {
        BannerAds.Builder b = builder("/1/x");
        b.targets = new AdRequestTargets();
        b.targets.contentUrl = url;
        ViewGroup box = container(b.build().buildAdView());
        // The request is read from the first child, the ad view, right after building.
        return ((AdManagerAdView) box.getChildAt(0)).getRequest().contentUrl;
    }

    @Test
    public void removeAdViewsDropsAdsAndImagesAtAnyDepth() {
        BannerAds banner = builder("/1/x").build();
        FrameLayout root = new FrameLayout(ctx);
        LinearLayout nested = new LinearLayout(ctx);
        TextView text = new TextView(ctx);
        // Ad views and images sit both directly in root and inside a nested layout, mixed with a
        // TextView.
        root.addView(banner.googleAds.getAdView());
        root.addView(banner.createPlaceholder());
        root.addView(nested);
        nested.addView(new ImageView(ctx));
        nested.addView(banner.googleAds.getAdView());
        nested.addView(text);

        // Ad views and image views are removed at every depth, while layouts and other views stay
        // in their order.
        BannerAds.removeAdViews(root);
        assertEquals(1, root.getChildCount());
        assertSame(nested, root.getChildAt(0));
        assertEquals(1, nested.getChildCount());
        assertSame(text, nested.getChildAt(0));
    }
}

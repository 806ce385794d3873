// Stand-in for the ad SDK's Ad Manager request (the SDK is not served): what a builder collected.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AbstractAdRequestBuilder;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Snapshots the builder's targeting, exclusions and content URL, so later builder edits don't
 * change the request.
 */
public class AdManagerAdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    public final Map<String, String> customTargeting;
    public final Set<String> categoryExclusions;
    public final String contentUrl;

    public AdManagerAdRequest(AbstractAdRequestBuilder builder) {
        customTargeting = new LinkedHashMap<>(builder.customTargeting);
        categoryExclusions = new LinkedHashSet<>(builder.categoryExclusions);
        contentUrl = builder.contentUrl;
    }

    public static class Builder extends AbstractAdRequestBuilder {

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(this);
        }
    }
}

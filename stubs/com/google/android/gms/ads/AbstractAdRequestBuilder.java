// Stand-in for the ad SDK's request builder base (the SDK is not served): it collects the custom
// targeting, category exclusions and content URL that a request carries.
package com.google.android.gms.ads;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public abstract class AbstractAdRequestBuilder {

    public final Map<String, String> customTargeting = new LinkedHashMap<>();
    public final Set<String> categoryExclusions = new LinkedHashSet<>();
    public String contentUrl;

    public AbstractAdRequestBuilder addCustomTargeting(String key, String value) {
        customTargeting.put(key, value);
        return this;
    }

    public AbstractAdRequestBuilder addCategoryExclusion(String category) {
        categoryExclusions.add(category);
        return this;
    }

    /**
     * Stores any value; the SDK rejects a null, empty or over-long URL.
     */
    public AbstractAdRequestBuilder setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
        return this;
    }
}

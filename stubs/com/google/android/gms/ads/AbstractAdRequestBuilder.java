// Stand-in for the ad SDK's request builder base (the SDK is not served), with the members its
// callers use under their minified names: a(key, value) adds custom targeting, a.f holds the
// category exclusions, d(url) sets the content URL.
package com.google.android.gms.ads;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public abstract class AbstractAdRequestBuilder {

    public final Params a = new Params();

    public AbstractAdRequestBuilder a(String key, String value) {
        a.customTargeting.put(key, value);
        return this;
    }

    public AbstractAdRequestBuilder d(String contentUrl) {
        a.contentUrl = contentUrl;
        return this;
    }

    public static final class Params {
        public final Map<String, String> customTargeting = new LinkedHashMap<>();
        public final Set<String> f = new LinkedHashSet<>();
        public String contentUrl;
    }
}

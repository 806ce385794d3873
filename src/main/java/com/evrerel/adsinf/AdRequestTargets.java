/*
 * Mutable targeting holder with public fields. customTargeting and contentUrl start null, while
 * categoryExclusions starts as an empty list.
 */
package com.evrerel.adsinf;

import java.util.ArrayList;
import java.util.Map;

/** Targeting sent with an ad request. */
public class AdRequestTargets {

    public Map<String, String> customTargeting;

    public ArrayList<String> categoryExclusions = new ArrayList<>();

    public String contentUrl;
}

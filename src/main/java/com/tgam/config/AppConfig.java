/*
 * Parses the push topics from the app config JSON into SubscriptionTopicModel objects once, at
 * construction.
 */
package com.tgam.config;

import com.evrerel.flagship.content.notifications.SubscriptionTopicModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The config parts every app shares: the push alert topics.
 */
public class AppConfig {

    private final List<SubscriptionTopicModel> pushTopics = new ArrayList<>();

    public AppConfig(JSONObject json) throws JSONException {
        // A missing or non-array pushTopics key gives null here, which leaves the list empty
        // instead of failing.
        JSONArray topics = json.optJSONArray("pushTopics");
        for (int i = 0; topics != null && i < topics.length(); i++) {
            JSONObject topic = topics.getJSONObject(i);
            // getString throws JSONException when an entry lacks displayName or topicKey, so one
            // bad entry fails the whole config.
            pushTopics.add(new SubscriptionTopicModel(topic.getString("displayName"), topic.getString("topicKey")));
        }
    }

    public List<SubscriptionTopicModel> getPushTopics() {
        // Returns the list itself, not a copy.
        return pushTopics;
    }
}

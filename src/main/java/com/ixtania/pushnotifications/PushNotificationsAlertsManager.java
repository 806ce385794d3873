/*
 * Coordinates push alert topics. getAlertsTopics returns an Observable whose subscription does the
 * work in AlertsTopicsOnSubscribe, which calls back into the package-level helpers here. The
 * topics field caches the config topics for name lookups and is replaced only by refreshTopics,
 * which is also called lazily while the cache is null. Stored choices live in the
 * SharedPreferences file named by alertsPrefsName as boolean values keyed by topic key, and
 * setTopicSubscribed writes them.
 */
package com.ixtania.pushnotifications;

import android.content.Context;

import com.evrerel.flagship.content.notifications.SubscriptionTopicModel;
import com.evrerel.flagship.features.notification.AlertsSettings;
import com.tgam.config.DefaultConfigManager;

import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * Push alert topics: the config's topics joined with the reader's choices stored under alertsPrefsName.
 */
public class PushNotificationsAlertsManager {

    final Context context;
    final DefaultConfigManager configProvider;
    final String alertsPrefsName;
    /**
     * Cache read by getTopicDisplayName; null until the first refresh.
     */
    private List<SubscriptionTopicModel> topics;

    public PushNotificationsAlertsManager(Context context, DefaultConfigManager configProvider, String alertsPrefsName) {
        this.context = context;
        this.configProvider = configProvider;
        this.alertsPrefsName = alertsPrefsName;
    }

    /**
     * Emits the alert topics with their subscribed state, or an error while offline.
     */
    public Observable<List<AlertsSettings.AlertTopicInfo>> getAlertsTopics() {
        // Nothing runs until something subscribes, and each subscription repeats the network
        // check, the preference read and the write-back.
        return Observable.unsafeCreate(new AlertsTopicsOnSubscribe(this));
    }

    /**
     * Reloads the known topics from the config.
     */
    void refreshTopics() {
        topics = configProvider.getAppConfig().getPushTopics();
    }

    /**
     * The stored choice for the topic; false when none is stored.
     */
    static boolean isTopicSubscribed(PushNotificationsAlertsManager manager, List<Map.Entry<String, Boolean>> storedEntries, String key) {
        // A null list, from a failed read, counts as nothing stored; the first entry with a
        // matching key decides.
        if (storedEntries != null) {
            for (Map.Entry<String, Boolean> entry : storedEntries) {
                if (entry.getKey().equals(key)) {
                    return entry.getValue();
                }
            }
        }
        return false;
    }

    /**
     * The config's display name for the topic, or null when the config has no such topic.
     */
    static String getTopicDisplayName(PushNotificationsAlertsManager manager, String key) {
        // Loads lazily and keeps an existing cache even if the config has changed since.
        if (manager.topics == null) {
            manager.refreshTopics();
        }
        for (SubscriptionTopicModel topic : manager.topics) {
            // Keys are compared with equals, so case matters, and for duplicate keys the first
            // match's name is returned.
            if (topic.getTopicKey().equals(key)) {
                return topic.getDisplayName();
            }
        }
        return null;
    }

    /**
     * A linear scan by key that returns -1 when the key is absent, which AlertsTopicsOnSubscribe
     * treats as a signal to append.
     */
    static int indexOfTopic(PushNotificationsAlertsManager manager, List<AlertsSettings.AlertTopicInfo> topics, String key) {
        for (int i = 0; i < topics.size(); i++) {
            if (topics.get(i).topic.getTopicKey().equals(key)) {
                return i;
            }
        }
        return -1;
    }

    public void setTopicSubscribed(String key, boolean subscribed) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later read in the same process sees the new value.
        context.getSharedPreferences(alertsPrefsName, Context.MODE_PRIVATE).edit().putBoolean(key, subscribed).apply();
    }
}

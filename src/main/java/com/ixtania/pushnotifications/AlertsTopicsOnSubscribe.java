/*
 * Builds the list of push alert topics for one subscriber. It checks the network, copies the
 * config's topics as unsubscribed entries, reads the stored choices from the manager's preference
 * file, and then resolves each topic's name and subscribed state. When the config has topics, each
 * is resolved in place; when it has none, the notification service's auto-subscribe keys are used,
 * and only once setup is flagged. Every resolved state is written back, so a topic with no stored
 * choice gets an explicit false. All of this runs on the subscribing thread.
 */
package com.ixtania.pushnotifications;

import android.content.Context;
import android.util.Log;

import com.santarosapressdemocrat.android.prod.R;
import com.tgam.ReachabilityUtil;
import com.tgam.notifications.NotificationService;
import com.evrerel.flagship.content.notifications.SubscriptionTopicModel;
import com.evrerel.flagship.features.notification.AlertsSettings;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

/**
 * A new instance is made for each getAlertsTopics call; it holds only the manager, whose context,
 * config provider and preference name every step reads.
 */
class AlertsTopicsOnSubscribe implements Observable.OnSubscribe<List<AlertsSettings.AlertTopicInfo>> {
    public final PushNotificationsAlertsManager manager;

    public AlertsTopicsOnSubscribe(PushNotificationsAlertsManager manager) {
        this.manager = manager;
    }

    @Override
    public final void call(Subscriber<? super List<AlertsSettings.AlertTopicInfo>> subscriber) {
        PushNotificationsAlertsManager pushNotificationsAlertsManager = this.manager;
        // Fail fast while offline, before config or stored preferences are read, and report the
        // localized network-disabled message.
        if (!ReachabilityUtil.isNetworkAvailable(pushNotificationsAlertsManager.context)) {
            Context context = pushNotificationsAlertsManager.context;
            subscriber.onError(new Throwable(context.getString(R.string.network_is_disabled_message_live_blog)));
            return;
        }
        List<AlertsSettings.AlertTopicInfo> alertTopics = new ArrayList<>();
        // The config is read again on every subscription; a null topics list leaves alertTopics
        // empty, which selects the auto-subscribe branch.
        List<SubscriptionTopicModel> pushTopics = pushNotificationsAlertsManager.configProvider.getAppConfig().getPushTopics();
        if (pushTopics != null) {
            for (SubscriptionTopicModel subscriptionTopicModel : pushTopics) {
                // Each config topic is copied into a fresh model and starts unsubscribed until it
                // is matched against the stored preferences below.
                alertTopics.add(new AlertsSettings.AlertTopicInfo(new SubscriptionTopicModel(subscriptionTopicModel.getDisplayName(), subscriptionTopicModel.getTopicKey()), false));
            }
        }
        // This copy is what gets emitted. Entries are replaced in place by index so config order
        // is kept, while alertTopics stays unchanged for the index lookups.
        ArrayList<AlertsSettings.AlertTopicInfo> arrayList = new ArrayList<>(alertTopics);
        // A raw list, because raw SimpleImmutableEntry objects go into it, while isTopicSubscribed
        // reads them as String-to-Boolean entries.
        List localTopics = null;
        try {
            // Every stored value is cast to Boolean. A non-Boolean value throws here, and
            // localTopics is then null when passed to isTopicSubscribed.
            Map<String, ?> all = pushNotificationsAlertsManager.context.getSharedPreferences(pushNotificationsAlertsManager.alertsPrefsName, Context.MODE_PRIVATE).getAll();
            // A fresh list is filled here, and the catch resets it to null, so a read that fails
            // halfway never leaves a partial list.
            localTopics = new ArrayList<>();
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                localTopics.add(new AbstractMap.SimpleImmutableEntry(entry.getKey(), (Boolean) entry.getValue()));
            }
        } catch (Exception e) {
            // A failed read is only logged; the topics then fall back to unsubscribed instead of
            // failing the subscription.
            Log.e("getPushTopicsException", "Error: ", e);
            localTopics = null;
        }
        // With no config topics, the auto-subscribe topics are used instead, and only once the
        // PREF_ALERT_TOPICS_CONFIGURED flag in GlobalAppSettings is true.
        if (alertTopics.isEmpty()) {
            try {
                // Loads the config topics into the manager's cache; getTopicDisplayName looks up
                // names only in that cache, never in the service.
                pushNotificationsAlertsManager.refreshTopics();
                // The service supplies only topic keys; each key still needs a config name to be
                // kept.
                List<String> autoSubscribeTopics = NotificationService.getInstance(pushNotificationsAlertsManager.context).getAutoSubscribeTopics();
                // A null key list or an unset flag skips the loop, and the empty copy is emitted.
                if (autoSubscribeTopics != null && pushNotificationsAlertsManager.context.getSharedPreferences("GlobalAppSettings", Context.MODE_PRIVATE).getBoolean("PREF_ALERT_TOPICS_CONFIGURED", false)) {
                    for (String topicKey : autoSubscribeTopics) {
                        // When localTopics is null, every key resolves to unsubscribed.
                        boolean subscribed = PushNotificationsAlertsManager.isTopicSubscribed(pushNotificationsAlertsManager, localTopics, topicKey);
                        String displayName = PushNotificationsAlertsManager.getTopicDisplayName(pushNotificationsAlertsManager, topicKey);
                        // A topic with no display name is left out of the replacement and is not
                        // persisted.
                        if (displayName != null) {
                            AlertsSettings.AlertTopicInfo alertTopicInfo = new AlertsSettings.AlertTopicInfo(new SubscriptionTopicModel(displayName, topicKey), subscribed);
                            // alertTopics is always empty in this branch, so every named topic is
                            // appended in the service's key order.
                            int index = PushNotificationsAlertsManager.indexOfTopic(pushNotificationsAlertsManager, alertTopics, topicKey);
                            // The resolved state is written back before the list entry is swapped,
                            // or appended when the topic is not in the list yet.
                            pushNotificationsAlertsManager.setTopicSubscribed(topicKey, subscribed);
                            if (index < 0) {
                                arrayList.add(alertTopicInfo);
                                continue;
                            }
                            arrayList.remove(index);
                            arrayList.add(index, alertTopicInfo);
                        }
                    }
                }
                // Sent even when nothing was added, so the subscriber gets an empty list rather
                // than an error.
                subscriber.onNext(arrayList);
                return;
            } catch (Exception e2) {
                Log.e("getAlertsTopicsException", "Error: ", e2);
                // Any failure in this branch reaches the subscriber only as a generic message;
                // details go to the log.
                subscriber.onError(new Throwable("Something went wrong, please try again later!"));
                return;
            }
        } else {
            try {
                // Iterates alertTopics rather than arrayList, so swapping entries in arrayList
                // can't disturb the iteration.
                Iterator it = alertTopics.iterator();
                while (it.hasNext()) {
                    AlertsSettings.AlertTopicInfo configTopic = (AlertsSettings.AlertTopicInfo) it.next();
                    // When localTopics is null, every topic resolves to unsubscribed and false is
                    // written back below.
                    boolean subscribed = PushNotificationsAlertsManager.isTopicSubscribed(pushNotificationsAlertsManager, localTopics, configTopic.topic.getTopicKey());
                    // Names come from the manager's cached list, which is reloaded only while it
                    // is null, so on a later subscription it can differ from the pushTopics read
                    // above.
                    String displayName = PushNotificationsAlertsManager.getTopicDisplayName(pushNotificationsAlertsManager, configTopic.topic.getTopicKey());
                    // A topic with no display name keeps its unsubscribed config entry and is not
                    // persisted.
                    if (displayName != null) {
                        AlertsSettings.AlertTopicInfo alertTopicInfo = new AlertsSettings.AlertTopicInfo(new SubscriptionTopicModel(displayName, configTopic.topic.getTopicKey()), subscribed);
                        // alertTopics and arrayList share their length and order, so this index
                        // also points into arrayList. With duplicate keys the first match is
                        // replaced each time and later copies keep their unsubscribed entry.
                        int index = PushNotificationsAlertsManager.indexOfTopic(pushNotificationsAlertsManager, alertTopics, configTopic.topic.getTopicKey());
                        // A stored true stays true, and a topic with no stored choice is saved as
                        // an explicit false.
                        pushNotificationsAlertsManager.setTopicSubscribed(configTopic.topic.getTopicKey(), subscribed);
                        // Example: for config topics A, B and C with only B stored as true, each
                        // slot is removed and refilled, giving A false, B true and C false in
                        // config order.
                        arrayList.remove(index);
                        arrayList.add(index, alertTopicInfo);
                    }
                }
                // Exactly one onNext or onError is emitted per subscription, and this path never
                // calls onCompleted.
                subscriber.onNext(arrayList);
            } catch (Exception e3) {
                Log.e("getAlertsTopicsException", "Error: ", e3);
                subscriber.onError(new Throwable("Something went wrong, please try again later!"));
            }
        }
    }
}

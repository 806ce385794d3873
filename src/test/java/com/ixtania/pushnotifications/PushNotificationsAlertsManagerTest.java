/*
 * Tests getAlertsTopics, which emits one list of AlertTopicInfo. It joins the configured alert
 * topics with boolean choices stored in the "alerts" preferences and writes back a value for every
 * topic it emits. Anonymous DefaultConfigManager subclasses change what getAppConfig returns,
 * including on different reads. With no network, the observable fails with the disabled-network
 * message instead.
 */
package com.ixtania.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.evrerel.flagship.features.notification.AlertsSettings.AlertTopicInfo;
import com.santarosapressdemocrat.android.prod.R;
import com.tgam.MainApp;
import com.tgam.config.AppConfig;
import com.tgam.config.DefaultConfigManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import rx.observers.TestSubscriber;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsAlertsManagerTest {

    private final MainApp app = (MainApp) RuntimeEnvironment.getApplication();
    /**
     * The same file name is passed to the manager, so the tests seed and inspect exactly what it
     * reads and writes.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("alerts", Context.MODE_PRIVATE);

    private TestSubscriber<List<AlertTopicInfo>> subscribe(DefaultConfigManager config) {
        TestSubscriber<List<AlertTopicInfo>> subscriber = new TestSubscriber<>();
        // The assertions run right after subscribe, so they depend on the observable finishing on
        // the subscribing thread.
        new PushNotificationsAlertsManager(app, config, "alerts").getAlertsTopics().subscribe(subscriber);
        return subscriber;
    }

    private List<AlertTopicInfo> emitted(DefaultConfigManager config) {
        TestSubscriber<List<AlertTopicInfo>> subscriber = subscribe(config);
        subscriber.assertNoErrors();
        subscriber.assertValueCount(1);
        return subscriber.getOnNextEvents().get(0);
    }

    @Test
    public void joinsConfigTopicsWithStoredChoices() {
        // Only "local" is stored; "breaking" has no stored choice yet.
        prefs.edit().putBoolean("local", true).commit();

        List<AlertTopicInfo> topics = emitted(app.getConfigManager());

        // Topics come out in config order, breaking then local.
        assertEquals(2, topics.size());
        assertEquals("Breaking News", topics.get(0).topic.getDisplayName());
        assertEquals("breaking", topics.get(0).topic.getTopicKey());
        assertFalse(topics.get(0).subscribed);
        assertEquals("Local News", topics.get(1).topic.getDisplayName());
        assertTrue(topics.get(1).subscribed);
        // A topic with no stored choice comes out unsubscribed and is written back as false.
        assertFalse(prefs.getBoolean("breaking", true));
        assertTrue(prefs.getBoolean("local", false));
    }

    @Test
    public void nonBooleanNoConfigTopicsAndOfflinePaths() throws Exception {
        // A non-Boolean stored value drops every stored choice: all topics come out and are stored unsubscribed.
        prefs.edit().putBoolean("local", true).putString("other", "x").commit();
        List<AlertTopicInfo> topics = emitted(app.getConfigManager());
        assertEquals(2, topics.size());
        assertFalse(topics.get(0).subscribed || topics.get(1).subscribed);
        assertFalse(prefs.getBoolean("local", true));
        assertFalse(prefs.getBoolean("breaking", true));

        // No config topics: the auto-subscribe topics have no display name, so an empty list and nothing stored.
        prefs.edit().clear().commit();
        // The global configured flag is set before the no-topics cases so they run with it on.
        app.getSharedPreferences("GlobalAppSettings", Context.MODE_PRIVATE).edit()
                .putBoolean("PREF_ALERT_TOPICS_CONFIGURED", true).commit();
        // An empty JSON object gives a config with no topics.
        final AppConfig empty = new AppConfig(new JSONObject("{}"));
        DefaultConfigManager noTopics = new DefaultConfigManager(app) {
            @Override
            public AppConfig getAppConfig() {
                return empty;
            }
        };
        assertTrue(emitted(noTopics).isEmpty());
        assertTrue(prefs.getAll().isEmpty());

        // Config topics that arrive after the first read name the auto-subscribe topic, which is appended.
        DefaultConfigManager loadedLater = new DefaultConfigManager(app) {
            // Counts reads: the first returns the empty config and every later read returns the
            // app's real config.
            int reads;
            @Override
            public AppConfig getAppConfig() {
                return reads++ == 0 ? empty : app.getConfigManager().getAppConfig();
            }
        };
        List<AlertTopicInfo> auto = emitted(loadedLater);
        assertEquals(1, auto.size());
        assertEquals("Breaking News", auto.get(0).topic.getDisplayName());
        assertFalse(prefs.getBoolean("breaking", true));
        // Cleared so the offline case can show that nothing was written.
        prefs.edit().clear().commit();

        // Offline: the disabled-network message, read before config or stored choices.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TestSubscriber<List<AlertTopicInfo>> offline = subscribe(app.getConfigManager());
        // Offline gives no list, only an error whose message is the string resource.
        offline.assertNoValues();
        assertEquals(app.getString(R.string.network_is_disabled_message_live_blog),
                offline.getOnErrorEvents().get(0).getMessage());
        assertTrue(prefs.getAll().isEmpty());
    }
}

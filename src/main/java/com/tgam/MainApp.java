/*
 * Creates the config manager and the paywall settings once in onCreate and serves them to screens
 * through IMainApp. As a Configuration.Provider it also supplies WorkManager's settings when
 * WorkManager first initialises.
 */
package com.tgam;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.main.paywall.PaywallComponent;
import com.tgam.config.DefaultConfigManager;

/**
 * The app's Application. WorkManager is configured on demand through Configuration.Provider.
 */
public class MainApp extends Application implements IMainApp, Configuration.Provider {

    private PaywallComponent paywallComponent;
    private DefaultConfigManager configManager;

    @Override
    public void onCreate() {
        super.onCreate();
        configManager = new DefaultConfigManager(this);
        // Both getters return null until this has run, so nothing may read them earlier in the
        // process start.
        paywallComponent = new PaywallComponent(this);
    }

    @Override
    public PaywallComponent getPaywallComponent() {
        return paywallComponent;
    }

    @Override
    public DefaultConfigManager getConfigManager() {
        return configManager;
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // A default configuration with no custom executor or worker factory.
        return new Configuration.Builder().build();
    }
}

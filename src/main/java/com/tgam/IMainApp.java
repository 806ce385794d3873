/*
 * Lets screens reach the app-wide paywall settings and config manager by casting getApplication()
 * to this interface.
 */
package com.tgam;

import com.main.paywall.PaywallComponent;
import com.tgam.config.DefaultConfigManager;

/**
 * What the app's Application offers the screens that cast it.
 */
public interface IMainApp {
    PaywallComponent getPaywallComponent();

    DefaultConfigManager getConfigManager();
}

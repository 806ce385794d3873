/*
 * Holds one account setting, whether SWG login is enabled, fixed when the object is built.
 */
package com.config;

public class AccountConfig {

    private final boolean swgLoginEnabled;

    public AccountConfig(boolean swgLoginEnabled) {
        this.swgLoginEnabled = swgLoginEnabled;
    }

    public boolean isSwgLoginEnabled() {
        return swgLoginEnabled;
    }
}

/*
 * Extends the shared config with the account block. The superclass reads the JSON first, then an
 * AccountConfig is built from the optional account object.
 */
package com.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This app's config: the shared parts and the account settings.
 */
public class AppConfig extends com.tgam.config.AppConfig {

    private final AccountConfig accountConfig;

    public AppConfig(JSONObject json) throws JSONException {
        super(json);
        JSONObject account = json.optJSONObject("account");
        // With no account object the getter returns null; with one, a missing swgLoginEnabled
        // reads as false through optBoolean.
        accountConfig = account == null ? null : new AccountConfig(account.optBoolean("swgLoginEnabled"));
    }

    public AccountConfig getAccountConfig() {
        return accountConfig;
    }
}

/*
 * Reads the raw JSON resource on the first getAppConfig call, parses it and keeps the result, so
 * later calls return the same object without touching resources again.
 */
package com.tgam.config;

import android.content.Context;

import com.santarosapressdemocrat.android.prod.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Loads the app config from res/raw/app_config.json on first use.
 */
public class DefaultConfigManager {

    private final Context context;
    private AppConfig appConfig;

    public DefaultConfigManager(Context context) {
        // Keeps the application context, so the manager, which lives as long as the Application,
        // never holds an activity.
        this.context = context.getApplicationContext();
    }

    public AppConfig getAppConfig() {
        if (appConfig == null) {
            try (InputStream in = context.getResources().openRawResource(R.raw.app_config)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at end of stream, which ends the loop. The whole file is
                // buffered before decoding, so a multi-byte UTF-8 character split across two reads
                // still decodes correctly.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                appConfig = new com.config.AppConfig(new JSONObject(bytes.toString(StandardCharsets.UTF_8.name())));
            } catch (IOException | org.json.JSONException e) {
                // IO and JSON errors become one unchecked exception. appConfig stays null, so the
                // next call reads the resource again.
                throw new IllegalStateException("Unreadable app config", e);
            }
        }
        return appConfig;
    }
}

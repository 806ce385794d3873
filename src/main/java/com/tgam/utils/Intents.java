/*
 * Starts an ACTION_VIEW intent for a URL string; startActivity throws ActivityNotFoundException
 * when no app can handle it.
 */
package com.tgam.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class Intents {

    private Intents() {
    }

    /**
     * Opens the URL in whatever app views it, a browser as a rule.
     */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}

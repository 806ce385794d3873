/*
 * Supplies the medium widget's building blocks: tap targets for the root and for each article,
 * reading the feed text, cutting the JSON out of it, parsing the articles and downloading images.
 * The two network calls switch to the IO dispatcher, so a caller can use them from any coroutine.
 * Nothing is cached; each call stands alone.
 */
package com.dorbeza.widgets

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.RemoteViews
import com.santarosapressdemocrat.android.prod.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.IOException
import java.net.URL

/** Feed, image and click plumbing of the medium widget. */
object MediumWidgetHelper {

    /** One story of the feed. */
    data class Article(val headline: String, val imageUrl: String, val link: String)

    /**
     * FLAG_IMMUTABLE keeps each intent fixed once it is handed to the launcher;
     * FLAG_UPDATE_CURRENT makes a later call with the same request code replace the extras of the
     * existing PendingIntent.
     */
    private const val PENDING_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

    /** A tap on [viewId] opens the app. */
    fun setRootClick(ctx: Context, views: RemoteViews, viewId: Int) {
        val launch = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)
        // The view id doubles as the request code, so each clickable view gets its own
        // PendingIntent instead of overwriting another view's.
        views.setOnClickPendingIntent(viewId, PendingIntent.getActivity(ctx, viewId, launch, PENDING_FLAGS))
    }

    /** A tap on [viewId] opens the article's link. */
    fun setArticleClick(ctx: Context, views: RemoteViews, article: Article, viewId: Int) {
        // NEW_TASK is needed because the activity is started from outside any activity; any app
        // that handles ACTION_VIEW for the link's URI can open it.
        val open = Intent(Intent.ACTION_VIEW, Uri.parse(article.link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        views.setOnClickPendingIntent(viewId, PendingIntent.getActivity(ctx, viewId, open, PENDING_FLAGS))
    }

    /** The raw body of the feed URL setting. */
    suspend fun fetchFeed(ctx: Context): String = withContext(Dispatchers.IO) {
        // readText loads the whole body into one string, decoded as UTF-8 by default; network
        // failures reach the caller as exceptions.
        URL(ctx.getString(R.string.widget_feed_url)).readText()
    }

    /** The first JSON object or array inside [raw] (which may wrap it), or null when there is none. */
    fun extractJson(raw: String): String? {
        // Scanning starts at the first opening brace or bracket, so any text before the JSON is
        // skipped.
        val start = raw.indexOfFirst { it == '{' || it == '[' }
        if (start < 0) return null
        var depth = 0
        var inString = false
        var escaped = false
        // Depth counts both braces and brackets. Example: for cb({"a":"}"}) the scan starts at the
        // brace, ignores the quoted brace and returns {"a":"}"} when the depth falls back to zero.
        for (i in start until raw.length) {
            val c = raw[i]
            // The escaped flag is checked first, so the character after a backslash inside a
            // string, such as an escaped quote, never ends the string.
            when {
                escaped -> escaped = false
                inString -> if (c == '\\') escaped = true else if (c == '"') inString = false
                c == '"' -> inString = true
                c == '{' || c == '[' -> depth++
                c == '}' || c == ']' -> if (--depth == 0) return raw.substring(start, i + 1)
            }
        }
        // Reached when the brackets never balance, for example in a truncated body.
        return null
    }

    /** The articles of a feed object: {"articles": [{"headline", "imageUrl", "link"}, ...]}. */
    fun parseArticles(json: String): List<Article> {
        // getJSONArray and getString throw JSONException when a key is missing, so one malformed
        // article fails the whole parse instead of being skipped.
        val items = JSONObject(json).getJSONArray("articles")
        return (0 until items.length()).map { i ->
            val item = items.getJSONObject(i)
            Article(item.getString("headline"), item.getString("imageUrl"), item.getString("link"))
        }
    }

    /** The decoded image at [url], or null when it can't be had. */
    suspend fun loadBitmap(url: String): Bitmap? = withContext(Dispatchers.IO) {
        try {
            // use closes the stream even when decoding throws; decodeStream returns null for data
            // it can't decode, which also reaches the caller as null.
            URL(url).openStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            null
        }
    }
}

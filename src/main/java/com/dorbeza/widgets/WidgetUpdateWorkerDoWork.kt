package com.dorbeza.widgets

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.RemoteViews
import androidx.work.ListenableWorker
import com.santarosapressdemocrat.android.prod.R
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.coroutines.cancellation.CancellationException

/**
 * Every path pushes a widget state before returning, unless the worker is cancelled. No connection
 * or an unreadable feed returns retry(), an exception returns failure(), and an empty article list
 * still returns success() while showing the no-internet state.
 */
internal suspend fun WidgetUpdateWorker.doWorkInternal(): ListenableWorker.Result {
    val ctx = applicationContext
    val views = RemoteViews(ctx.packageName, R.layout.medium_app_widget)
    
    // Attach the click handlers of both root containers
    MediumWidgetHelper.setRootClick(ctx, views, R.id.contentRootWidget)
    MediumWidgetHelper.setRootClick(ctx, views, R.id.noInternetRootWidget)

    return try {
        // Connectivity Pre-Check
        val connectivityManager = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork
        val capabilities = activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }
        // A missing active network or missing capabilities both count as offline.
        val isConnected = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false

        if (!isConnected) {
            setWidgetState(views, WidgetState.ERROR_NO_INTERNET)
            pushViews(views)
            return ListenableWorker.Result.retry()
        }

        setWidgetState(views, WidgetState.LOADING)
        // LOADING is pushed before the network calls so the widget shows progress while the fetch
        // and image load run.
        pushViews(views)

        val rawResponse = MediumWidgetHelper.fetchFeed(ctx)
        val cleanedJson = MediumWidgetHelper.extractJson(rawResponse)

        if (cleanedJson == null) {
            setWidgetState(views, WidgetState.ERROR_NO_INTERNET)
            pushViews(views)
            return ListenableWorker.Result.retry()
        }

        val articles = MediumWidgetHelper.parseArticles(cleanedJson)

        if (articles.isNotEmpty()) {
            val primary = articles[0]
            val secondary = articles.getOrNull(1)

            val bmp = MediumWidgetHelper.loadBitmap(primary.imageUrl)

            // Bind headlines
            views.setTextViewText(R.id.textViewMainHeadline, primary.headline)
            // An empty string replaces any earlier secondary headline when the feed holds only one
            // article.
            views.setTextViewText(R.id.textViewSecondaryHeadline, secondary?.headline ?: "")

            // Bind the main image, or hide it when none could be loaded
            if (bmp != null) {
                views.setImageViewBitmap(R.id.imageViewMainStory, bmp)
                views.setViewVisibility(R.id.imageViewMainStory, View.VISIBLE)
            } else {
                views.setViewVisibility(R.id.imageViewMainStory, View.GONE)
            }

            // Bind click intents of the article views
            MediumWidgetHelper.setArticleClick(ctx, views, articles[0], R.id.mainStoryContainer)
            if (articles.size > 1) {
                MediumWidgetHelper.setArticleClick(ctx, views, articles[1], R.id.textViewSecondaryHeadline)
            }

            // Footer Date Localization
            val currentLocale = ctx.resources.configuration.locales[0]
            // Day and month names follow the first configured locale, not the JVM default.
            val dateFormatter = SimpleDateFormat("EEE, MMM d, yyyy", currentLocale)
            views.setTextViewText(R.id.textViewDate, dateFormatter.format(Date()))

            setWidgetState(views, WidgetState.LOADED)
        } else {
            setWidgetState(views, WidgetState.ERROR_NO_INTERNET)
        }
        pushViews(views)
        ListenableWorker.Result.success()
    } catch (e: CancellationException) {
        // A stopped or cancelled worker ends here and pushes nothing.
        throw e
    } catch (e: Exception) {
        setWidgetState(views, WidgetState.ERROR_NO_INTERNET)
        pushViews(views)
        // failure() ends this run without the backoff rescheduling that retry() requests.
        ListenableWorker.Result.failure()
    }
}

/*
 * Background job behind the medium widget. doWork delegates to doWorkInternal, and setWidgetState
 * and pushViews serve that flow: one switches which of the three roots is visible, the other sends
 * a finished RemoteViews to every placed widget. WORK_NAME ties this job to the enqueue call in
 * MediumAppWidget.
 */
package com.dorbeza.widgets

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.view.View
import android.widget.RemoteViews
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.santarosapressdemocrat.android.prod.R

/** Refreshes every medium widget from the feed; the steps are in WidgetUpdateWorkerDoWork.kt. */
class WidgetUpdateWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = doWorkInternal()

    /** Shows the root that belongs to [state] and hides the others. */
    fun setWidgetState(views: RemoteViews, state: WidgetState) {
        // Each state makes exactly one root VISIBLE. The others are GONE rather than INVISIBLE, so
        // they take no space.
        views.setViewVisibility(R.id.contentRootWidget, visibleWhen(state == WidgetState.LOADED))
        views.setViewVisibility(R.id.loadingRootWidget, visibleWhen(state == WidgetState.LOADING))
        views.setViewVisibility(R.id.noInternetRootWidget, visibleWhen(state == WidgetState.ERROR_NO_INTERNET))
    }

    /** Sends [views] to every placed widget of [MediumAppWidget]. */
    fun pushViews(views: RemoteViews) {
        val manager = AppWidgetManager.getInstance(applicationContext)
        // The ids are read when the job runs, so widgets placed after the update was enqueued are
        // refreshed too.
        val ids = manager.getAppWidgetIds(ComponentName(applicationContext, MediumAppWidget::class.java))
        // The same views object goes to every id, so all instances show identical content.
        manager.updateAppWidget(ids, views)
    }

    private fun visibleWhen(shown: Boolean) = if (shown) View.VISIBLE else View.GONE

    companion object {
        /**
         * Shared with MediumAppWidget as the unique work name; REPLACE only cancels earlier work
         * that was queued under this exact string.
         */
        const val WORK_NAME = "medium_widget_update"
    }
}

/*
 * Turns every widget update broadcast into one unique background job. The given ids are not used,
 * because the worker looks up and refreshes all placed widgets itself.
 */
package com.dorbeza.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

/** The headline widget: each update hands the refresh to [WidgetUpdateWorker]. */
class MediumAppWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // REPLACE cancels any queued or running job under the same name, so a burst of updates
        // leaves only the newest refresh.
        WorkManager.getInstance(context).enqueueUniqueWork(
            WidgetUpdateWorker.WORK_NAME,
            ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequest.from(WidgetUpdateWorker::class.java)
        )
    }
}

/*
 * Keeps the mail list widget in step with its data. A refresh action asks the mail list data
 * provider to reload, and an update action tells every placed instance that its list data changed,
 * so each remote adapter asks MailListRemoteViewsService for rows again. onUpdate builds each
 * instance's views and then starts one reload. Any broadcast other than the two companion actions
 * goes to the platform's own dispatch, which is what calls onUpdate.
 */
package com.alibaba.alimei.ui.library.appwidget.provider

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import app.log4.Logger2
import com.alibaba.alimei.ui.library.appwidget.data.DataProviderType
import com.alibaba.alimei.ui.library.appwidget.service.MailListRemoteViewsService
import com.alibaba.cloudmail.R
import com.alibaba.doraemon.utils.PendingIntentUtils
import provider.DataProviderRegistry

/**
 * The mail list home-screen widget. A refresh broadcast (MailWidgetUpdater) reloads the inbox through
 * the MailList data provider; the provider's update broadcast redraws the list, whose rows come from
 * MailListRemoteViewsService. A row opens the app's launcher activity with the row's extras.
 */
class MailListWidgetProvider : AppWidgetProvider() {

    /**
     * The two custom actions are matched on the action string alone and are handled before the
     * base class, which knows only the standard widget broadcasts.
     */
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            ACTION_REFRESH -> refresh()
            ACTION_UPDATE_UI -> notifyListChanged(context)
            else -> super.onReceive(context, intent)
        }
    }

    /**
     * Views for every id are pushed first, so each instance has its adapter and click template
     * before the reload runs; the reload runs once per call, not once per id.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, buildViews(context, appWidgetId))
        }
        refresh()
    }

    private fun refresh() {
        DataProviderRegistry.getProvider(DataProviderType.MailList).refresh()
    }

    private fun notifyListChanged(context: Context) {
        // A null manager means there is no widget service, so there is nothing to notify.
        val appWidgetManager = AppWidgetManager.getInstance(context) ?: return
        // Looks up every instance of this provider, not only the ids named in some broadcast.
        val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, MailListWidgetProvider::class.java))
        Logger2.warn(TAG, "update widget list, widgets: ${appWidgetIds?.size ?: 0}")
        // With no instances placed, whether the ids are null or empty, nothing is notified and the
        // log reports 0.
        if (appWidgetIds != null && appWidgetIds.isNotEmpty()) {
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_mail_list)
        }
    }

    private fun buildViews(context: Context, appWidgetId: Int): RemoteViews {
        val views = RemoteViews(context.packageName, R.layout.alm_mail_list_widget)
        val serviceIntent = Intent(context, MailListRemoteViewsService::class.java)
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        // Turning the intent into its own data URI makes the intents for different widget ids
        // unequal, because intent comparison ignores extras. Each instance therefore gets its own
        // remote adapter instead of sharing one.
        serviceIntent.data = Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME))
        views.setRemoteAdapter(R.id.widget_mail_list, serviceIntent)
        views.setEmptyView(R.id.widget_mail_list, R.id.widget_mail_empty)
        // With no launcher activity there is no click handling, so the rows and the title stay
        // inert.
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        if (launchIntent != null) {
            // Mutable, so that each row's fill-in intent adds its action and extras.
            launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            // The widget id is the request code, so each instance keeps its own PendingIntent;
            // FLAG_UPDATE_CURRENT refreshes an earlier one with the same id.
            val template = PendingIntent.getActivity(context, appWidgetId, launchIntent,
                PendingIntentUtils.addMutableFlags(PendingIntent.FLAG_UPDATE_CURRENT, true))
            views.setPendingIntentTemplate(R.id.widget_mail_list, template)
            // The title uses the same template with no fill-in, so a tap there just opens the
            // launcher activity.
            views.setOnClickPendingIntent(R.id.widget_mail_title, template)
        }
        return views
    }

    companion object {
        private const val TAG = "MailListWidgetProvider"
        /**
         * These exact strings are what onReceive matches, so every sender must use them.
         */
        const val ACTION_REFRESH = "ALIMAIL_MAIL_LIST_WIDGET_REFRESH"
        const val ACTION_UPDATE_UI = "ALIMAIL_UPDATE_MAIL_LIST_WIDGET_UI"
    }
}

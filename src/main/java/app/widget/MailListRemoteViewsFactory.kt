/*
 * Supplies the rows of a home-screen mail list widget as RemoteViews. onDataSetChanged rebuilds
 * the shared item list from the registered mail list data provider and records the provider's
 * account name. getCount and getViewAt then read that list, building a mail row for each
 * MailSnippetModel and a "More" row for anything else. Each row carries a fill-in intent with the
 * account name and a target page, so a click opens either a mail's detail or the full mail list.
 */
package app.widget

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import app.log4.Logger2
import app.util2.TimeUtils
import app.util6.MailUtils
import app.widget2.AvatarLoader
import com.alibaba.alimei.sdk.model.MailSnippetModel
import com.alibaba.alimei.ui.library.ResourceIds
import com.alibaba.alimei.ui.library.UiResourceIds
import com.alibaba.alimei.ui.library.appwidget.data.DataProviderType
import veldaza.MailListWidgetDataProvider
import provider.DataProviderRegistry

class MailListRemoteViewsFactory(private val context: Context, private val intent: Intent?) : RemoteViewsService.RemoteViewsFactory {
    /**
     * Holds MailSnippetModel entries plus at most one trailing "More" string, which is why the
     * element type is Any?; only onDataSetChanged refills it.
     */
    private val items: MutableList<Any?>
    private var accountName: String? = null
    override fun onCreate() {
        Logger2.warn(TAG, "onCreate")
    }

    override fun onDataSetChanged() {
        Logger2.warn(TAG, "onDataSetChanged")
        items.clear()
        val widgetProvider = DataProviderRegistry.getProvider(DataProviderType.MailList) as MailListWidgetDataProvider
        items.addAll(widgetProvider.getSnippets())
        // The "More" row is appended only when there is at least one mail, so an empty provider
        // gives a count of 0; with 3 snippets the count is 4 and position 3 builds the More view.
        if (items.isNotEmpty()) {
            items.add("More")
        }
        accountName = widgetProvider.accountName
    }

    override fun onDestroy() {
        Logger2.warn(TAG, "onDestroy")
    }

    override fun getCount(): Int {
        Logger2.warn(TAG, "getCount: " + items.size)
        return items.size
    }

    override fun getViewAt(position: Int): RemoteViews? {
        Logger2.warn(TAG, "getViewAt postion: $position, size: ${items.size}")
        // A position outside the current list returns null instead of indexing past its end.
        return if (position < 0 || position >= items.size) {
            null
        } else if (items[position] is MailSnippetModel) {
            buildMailItemView(position)
        } else {
            buildMoreView(position)
        }
    }

    override fun getLoadingView(): RemoteViews? {
        return null
    }

    override fun getViewTypeCount(): Int {
        // One type for each layout this factory inflates: widget_mail_item and widget_more_item.
        return 2
    }

    override fun getItemId(postion: Int): Long {
        return postion.toLong()
    }

    /**
     * Ids are plain positions, which refer to different mails once the list is refilled.
     */
    override fun hasStableIds(): Boolean {
        return false
    }

    private fun buildMailItemView(position: Int): RemoteViews {
        val item = items[position]
        val model = item as MailSnippetModel
        // A widget row is a RemoteViews: its layout holds only views a RemoteViews inflates (the
        // search list's mail_item and more_item hold AvatarImageView and TagView, which it refuses).
        val remoteView = RemoteViews(context.packageName, com.alibaba.cloudmail.R.layout.widget_mail_item)
        remoteView.setViewVisibility(ResourceIds.unreadIndicator, if (model.isRead) View.GONE else View.VISIBLE)
        val from = model.from
        model.from = from
        // If MailUtils yields no display name, the row shows the no-sender string; a null sender
        // passes nulls for both address and alias.
        val fromText = MailUtils.getDisplayName(if (from == null) null else from.address, if (from == null) null else from.alias)
                ?: context.resources.getString(UiResourceIds.noSender)
        remoteView.setTextViewText(ResourceIds.senderName, fromText)
        remoteView.setImageViewBitmap(ResourceIds.senderAvatar, AvatarLoader.getAvatarBitmap(accountName, if (from == null) null else from.address, if (from == null) null else from.alias))
        val time = model.timeStamp
        // Formatting uses the application context rather than the context this factory was built
        // with.
        remoteView.setTextViewText(ResourceIds.mailTime, TimeUtils.formatSmartTime(context.applicationContext, time))
        val subject = model.subject
        val subjectText = subject ?: context.resources.getString(UiResourceIds.noSubject)
        remoteView.setTextViewText(ResourceIds.mailSubject, subjectText)
        // The widget host merges this fill-in intent into the collection's pending intent
        // template; its extras ask for the detail page of the mail with this server id under the
        // recorded account.
        val fillInIntent = Intent(Intent.ACTION_VIEW)
        fillInIntent.putExtra("to_page", "to_mail_detail")
        fillInIntent.putExtra("account_name", accountName)
        fillInIntent.putExtra("mail_server_id", model.serverId)
        fillInIntent.setPackage(context.packageName)
        remoteView.setOnClickFillInIntent(ResourceIds.mailItemContainer, fillInIntent)
        return remoteView
    }

    private fun buildMoreView(position: Int): RemoteViews {
        val remoteViews = RemoteViews(context.packageName, com.alibaba.cloudmail.R.layout.widget_more_item)
        // The More row opens the mail list for the same account, with no mail id.
        remoteViews.setOnClickFillInIntent(ResourceIds.moreContainer, Intent().apply {
            putExtra("account_name", accountName)
            putExtra("to_page", "to_mail_list")
            setPackage(context.packageName)
        })
        return remoteViews
    }

    companion object {
        private const val TAG = "MailListRemoteViewsFactory"
    }

    init {
        items = ArrayList<Any?>()
    }
}

/*
 * Feeds a mail-list widget. refresh resolves the logged-in account, fetches its inbox folder
 * asynchronously, then attaches a tiled mail displayer. The displayer's load and change events
 * send a local broadcast that the registered widget provider receives, and getSnippets hands it up
 * to 20 snippets from that displayer. Each refresh bumps generation, and async callbacks go on
 * only while isCurrent finds their generation and account still match, so results from older
 * refreshes are dropped. accountName, folder and displayer are shared state, reset when the
 * account changes.
 */
package veldaza

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.account.api.Callback2
import app.display2.MailDisplayerManager
import com.alibaba.alimei.framework.displayer.DisplayerObserver
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import com.alibaba.alimei.sdk.displayer.AbsTiledMailDisplayer
import com.alibaba.alimei.sdk.model.FolderModel
import com.alibaba.alimei.sdk.model.MailSnippetModel
import com.alibaba.alimei.ui.library.AliMailSDK
import com.alibaba.alimei.ui.library.appwidget.provider.MailListWidgetProvider
import app.log4.Logger2
import app.account4.AlimeiSdkProxy
import com.alibaba.alimei.ui.library.appwidget.data.DataProvider

/**
 * Mail List 微件的数据提供者。
 */
class MailListWidgetDataProvider : DataProvider {

    /**
     * Registered once as the local receiver for the widget update action.
     */
    private val widgetProvider = MailListWidgetProvider()

    private var folder: FolderModel? = null
    private var displayer: AbsTiledMailDisplayer? = null
    /**
     * Written only in refresh, read by isCurrent from callbacks; the setter stays private.
     */
    @Volatile
    var accountName: String? = null
        private set
    /**
     * Incremented once per refresh; a callback from refresh 3 that arrives after refresh 4 has run
     * fails isCurrent and is ignored.
     */
    @Volatile
    var generation: Long = 0L
        private set
    private var registered = false

    /**
     * Every event except load start pushes a widget update, load errors included, so the widget
     * redraws from whatever getSnippets returns then.
     */
    private val observer = object : DisplayerObserver {
        override fun onLoadStarted() {
        }

        override fun onLoadSuccess() {
            sendWidgetUpdate()
        }

        override fun onLoadError(e: AlimeiSdkException?) {
            sendWidgetUpdate()
        }

        override fun onPreloadSuccess() {
            sendWidgetUpdate()
        }

        override fun onDataChanged() {
            sendWidgetUpdate()
        }
    }

    override fun refresh() {
        val context = AliMailSDK.getContext()?.applicationContext
        if (context == null) {
            Logger2.warn("MailListWidgetDataProvider", "skip refresh because AliMailSDK has not been initialized")
            return
        }
        ensureReceiverRegistered(context)
        val accountName = resolveAccountName()
        // Taken before any async work, so callbacks started by this call can be told apart from
        // later refreshes.
        val generation = ++this.generation
        Logger2.warn("MailListWidgetDataProvider", "begin refresh accoutName: $accountName, mAccountName: ${this.accountName}")
        // Resets when either account is empty or the names differ ignoring case; a refresh for the
        // same account keeps the displayer and folder and only reloads.
        if (TextUtils.isEmpty(this.accountName) || TextUtils.isEmpty(accountName) || !accountName.equals(this.accountName, ignoreCase = true)) {
            if (!TextUtils.isEmpty(this.accountName)) {
                this.displayer?.unregisterObserver(observer)
            }
            // The old displayer is released only when no account is logged in now; on a switch to
            // another account it is just dropped.
            if (TextUtils.isEmpty(accountName)) {
                this.displayer?.release()
            }
            this.displayer = null
            this.folder = null
            this.accountName = accountName
        }
        Logger2.warn("MailListWidgetDataProvider", "end refresh accoutName: $accountName, mAccountName: ${this.accountName}")
        // With no logged-in account the displayer was cleared above, so the widget redraws at once
        // and getSnippets yields an empty list.
        if (accountName != null) {
            loadInboxFolder(accountName, generation)
        } else {
            sendWidgetUpdate()
        }
    }

    /**
     * Copies non-null entries and stops once 20 entries have been examined, so nulls count toward
     * the limit; on an exception, logs it and returns what was gathered so far.
     */
    fun getSnippets(): List<MailSnippetModel> {
        val models = ArrayList<MailSnippetModel>()
        try {
            var i = 0
            displayer?.allDatas?.forEach { model ->
                if (model != null) {
                    models.add(model)
                }
                i++
                if (i >= 20) {
                    return models
                }
            }
        } catch (e: Throwable) {
            Logger2.errorWithThrowable("MailListWidgetDataProvider", e)
        }
        return models
    }

    /**
     * Returns the current account only if the account API reports it logged in; otherwise null,
     * which refresh treats as no account.
     */
    private fun resolveAccountName(): String? {
        val accountName = AlimeiSdkProxy.getAccountApi()?.currentAccountName
        return accountName?.takeIf { AlimeiSdkProxy.getAccountApi().hasLogin(it) }
    }

    private fun loadInboxFolder(accountName: String, generation: Long) {
        Logger2.warn("MailListWidgetDataProvider", "loadInboxFolder accountName: $accountName")
        // If the folder API is null, no callback runs and this refresh sends no widget update.
        AlimeiSdkProxy.getFolderApi(accountName)?.queryInboxFolder(object : Callback2<FolderModel> {
            override fun onSuccess(folderModel: FolderModel?) {
                if (!isCurrent(accountName, generation)) {
                    Logger2.warn("MailListWidgetDataProvider", "ignore stale inbox callback accountName: $accountName, generation: $generation")
                    return
                }
                Logger2.warn("MailListWidgetDataProvider", "loadInboxFolder success accountName: $accountName")
                folder = folderModel
                loadMailData(accountName, folderModel, generation)
            }

            override fun onException(exception: AlimeiSdkException?) {
                if (!isCurrent(accountName, generation)) {
                    return
                }
                Logger2.error("MailListWidgetDataProvider", "loadInboxFolder fail for load folder exception", exception)
                sendWidgetUpdate()
            }
        })
    }

    private fun loadMailData(accountName: String, folder: FolderModel?, generation: Long) {
        Logger2.warn("MailListWidgetDataProvider", "loadMailData accountName: $accountName, folder: ${folder?.name}")
        if (!isCurrent(accountName, generation)) {
            return
        }
        // A null inbox folder only triggers a redraw, with no displayer attached.
        if (folder == null) {
            sendWidgetUpdate()
            return
        }
        val mailDisplayer = MailDisplayerManager.getDisplayer(accountName)
        this.displayer = mailDisplayer
        // The observer is registered before the folder switch so that load events from the switch
        // reach sendWidgetUpdate.
        mailDisplayer?.registerObserver(observer)
        mailDisplayer?.switchToFolder(folder, true)
    }

    /**
     * Does nothing until the SDK context exists; otherwise sends the update action locally,
     * addressed to the widget provider class.
     */
    private fun sendWidgetUpdate() {
        val applicationContext = AliMailSDK.getContext()?.applicationContext
        if (applicationContext == null) {
            Logger2.warn("MailListWidgetDataProvider", "skip updating widget UI because AliMailSDK has not been initialized")
            return
        }
        val intent = Intent("ALIMAIL_UPDATE_MAIL_LIST_WIDGET_UI").apply {
            component = ComponentName(applicationContext, MailListWidgetProvider::class.java)
        }
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    /**
     * The unlocked test skips the lock after the first registration; the locked test stops two
     * concurrent first callers from both registering.
     */
    private fun ensureReceiverRegistered(context: Context) {
        if (registered) {
            return
        }
        synchronized(this) {
            if (registered) {
                return
            }
            LocalBroadcastManager.getInstance(context).registerReceiver(
                widgetProvider,
                IntentFilter("ALIMAIL_UPDATE_MAIL_LIST_WIDGET_UI")
            )
            registered = true
        }
    }

    /**
     * True only for the latest generation and a non-empty account equal to the stored one ignoring
     * case; for example, generation 5 with "A" matches a stored 5 and "a".
     */
    fun isCurrent(accountName: String?, generation: Long): Boolean {
        return generation == this.generation &&
            !TextUtils.isEmpty(accountName) &&
            accountName.equals(this.accountName, ignoreCase = true)
    }
}

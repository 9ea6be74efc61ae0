/*
 * A translation toolbar for a mail view that shows either a "translated" label or the name of the
 * target language. Tapping the bar clears the translation when the service reports a supported
 * language, and otherwise asks the service to translate using the resolved targetLanguage. The
 * arrow opens the service's popup, whose callback can attach the context, open settings or hide
 * the bar. Storage events for the target-language and hint changes are registered in applyAccount,
 * relayed through LiveData to observers on the hosting lifecycle, and unregistered on detach. The
 * label methods read the service and account given through setTranslateImpl and setAccountName.
 */
package com.alibaba.alimei.ui.library.widget.translate

import app.account.util.AccountNameUtils
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.alibaba.alimei.ui.library.ColorRes2
import com.alibaba.alimei.ui.library.LayoutIds2
import com.alibaba.alimei.ui.library.MailPageRouter
import com.alibaba.alimei.ui.library.ResourceDrawables
import com.alibaba.alimei.ui.library.ResourceIds
import com.alibaba.alimei.ui.library.UiResourceIds
import com.alibaba.mail.base.ThrottledClickListener
import com.alibaba.mail.base.widget.IconFontTextView
import app.dialog.BaseDialog2
import app.event.EventListener
import app.log4.Logger2
import app.account4.MailFacade
import app.translate.TranslateService
import app.util4.MainHandler

class TranslateToolView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    companion object

    private var iconView: IconFontTextView? = null
    private var languageView: TextView? = null
    private var arrowView: IconFontTextView? = null
    private var translateService: TranslateService? = null
    private var accountName: String? = null
    /**
     * Set only by showLanguageLabel when a supported language matches. The tap handler passes it
     * to setSourceLanguage, so it is null until such a match has happened.
     */
    private var targetLanguage: String? = null

    /**
     * Storage listeners post here from any thread, and the observers then run on the main thread.
     * A repeated post of true still reaches the observers.
     */
    private val languageChanged = MutableLiveData<Boolean>()
    private val hintDisabled = MutableLiveData<Boolean>()

    private val languageListener = EventListener {
        languageChanged.postValue(true)
    }

    private val hintListener = EventListener {
        hintDisabled.postValue(true)
    }

    /**
     * Views must be inflated before the observers can run refreshState against them.
     */
    init {
        initViews()
        observeLiveData()
    }

    private fun initViews() {
        // With attachToRoot set to true, the inflated children become direct children of this
        // LinearLayout, so the findViewById calls below search this view.
        LayoutInflater.from(context).inflate(LayoutIds2.translateToolView, this, true)
        setBackgroundResource(ResourceDrawables.translateToolBackground)
        iconView = findViewById(ResourceIds.translateIcon)
        languageView = findViewById(ResourceIds.translateLanguage)
        setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View?) {
                // The same check as refreshState: with a supported language the bar shows
                // "translated", so a tap undoes the translation; otherwise it starts one.
                if (isTranslateSupported()) {
                    translateService?.clearTranslation()
                } else {
                    translateService?.setSourceLanguage(targetLanguage)
                }
            }
        })
        arrowView = findViewById(ResourceIds.translateArrow)
        arrowView?.setOnClickListener {
            showTranslatePopupWindow()
        }
    }

    private fun observeLiveData() {
        // When the context is not a LifecycleOwner, nothing observes the LiveData, so storage
        // events change nothing on screen.
        if (context is LifecycleOwner) {
            languageChanged.observe(context as LifecycleOwner) { refreshState() }
            hintDisabled.observe(context as LifecycleOwner) {
                // Re-reads the stored flag for the current account instead of trusting the event
                // alone; the bar hides only if the flag is set.
                if (AccountNameUtils.isTranslateHintDisabled(accountName)) {
                    setVisibility(View.GONE)
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        MailFacade.getStorage().unregisterEventListener(languageListener)
        MailFacade.getStorage().unregisterEventListener(hintListener)
        super.onDetachedFromWindow()
    }

    fun setAccountName(name: String?) {
        this.accountName = name
        // A null name is stored but registers no listeners.
        name?.let { acctName ->
            applyAccount(acctName, false)
        }
    }

    private fun applyAccount(acctName: String, showDialog: Boolean) {
        // Listeners are keyed by these event names and removed only in onDetachedFromWindow.
        MailFacade.getStorage().registerEventListener(languageListener, "default_target_language_changed")
        MailFacade.getStorage().registerEventListener(hintListener, "hint_disable_changed")
        // Only openSettingsFor passes true, so setAccountName never opens the settings page.
        if (showDialog) {
            MailPageRouter.openTranslateSettings(context, acctName)
        }
    }

    fun showTranslateLabels() {
        // Posted to the main handler so that callers on any thread can update the views.
        MainHandler.getInstance().post {
            setVisibility(View.VISIBLE)
            iconView?.setText(context.getString(UiResourceIds.iconTranslate))
            languageView?.setText(context.getString(UiResourceIds.translatedLabel))
        }
    }

    fun setTranslateImpl(translateImpl: TranslateService) {
        this.translateService = translateImpl
    }

    fun showLanguageLabel() {
        MainHandler.getInstance().post {
            var targetLang = translateService?.getCurrentLanguage()
            val defaultLanguage = AccountNameUtils.getDefaultTargetLanguage(accountName)
            // For example, with no current language and no account default, the bar is hidden and
            // targetLanguage keeps its previous value.
            if (defaultLanguage.isNullOrEmpty() && targetLang.isNullOrEmpty()) {
                setVisibility(View.GONE)
                return@post
            }
            // Fall back to the account's default target language
            if (targetLang.isNullOrEmpty()) {
                targetLang = defaultLanguage
            }

            var displayName: String? = null
            // Matches on the exact language code; when nothing matches, displayName stays null and
            // the bar is hidden below.
            translateService?.getSupportedLanguages()?.find { rec ->
                rec.language == targetLang
            }?.let {
                targetLanguage = it.language
                displayName = it.name
            }

            if (displayName.isNullOrEmpty()) {
                setVisibility(GONE)
                return@post
            }

            setVisibility(VISIBLE)
            languageView?.setText(displayName)
            iconView?.setText(context.getString(UiResourceIds.iconTranslate))
        }
    }

    private fun showTranslatePopupWindow() {
        Logger2.warn("TranslateToolView", "showTranslatePopupWindow")
        // Each popup gets a fresh callback that routes back into this view. onLanguageSelected
        // keeps its empty default.
        val callback = object : TranslateToolCallback {
            override fun onAttach() {
                attachTranslateService()
            }

            override fun onOpenSettings(acctName: String) {
                openSettingsFor(acctName)
            }

            override fun onDisable(acctName: String) {
                showHintIfValid(acctName)
            }
        }
        // Nothing is shown when no service has been set.
        translateService?.showToolView(context, this, callback)
    }

    private fun attachTranslateService() {
        translateService?.attachContext(context)
    }

    private fun openSettingsFor(acctName: String) {
        applyAccount(acctName, true)
    }

    private fun showHintIfValid(acctName: String) {
        // If the account needs confirmation, the dialog decides; otherwise the bar hides at once.
        if (AccountNameUtils.shouldConfirmHide(acctName)) {
            showHintDialog(acctName)
        } else {
            setVisibility(View.GONE)
        }
    }

    /**
     * A missing service counts as unsupported, which leads refreshState to the language-label
     * path.
     */
    private fun isTranslateSupported(): Boolean {
        return translateService?.isSupportedLanguageAvailable() ?: false
    }

    private fun refreshState() {
        if (isTranslateSupported()) {
            showTranslateLabels()
        } else {
            showLanguageLabel()
        }
    }

    private fun showHintDialog(acctName: String) {
        // Local flags captured by the button and toggle lambdas and read once in the dismiss
        // listener.
        var isNeverAsk = false
        var shouldHide = false
        val dialog = BaseDialog2.create2(context)
        // Cancel resets both flags, so dismissing through it only closes the dialog.
        dialog.addPositiveButton(context.resources.getString(UiResourceIds.hintDialogCancel)) {
            isNeverAsk = false
            shouldHide = false
            dialog.dismiss()
        }
        // Hides the bar directly, and shouldHide makes the dismiss listener hide it again.
        dialog.addNeutralButton(context.resources.getString(UiResourceIds.hintDialogHide)) {
            shouldHide = true
            dialog.dismiss()
            setVisibility(View.GONE)
        }
        val view = LayoutInflater.from(context).inflate(LayoutIds2.translateHintDialog, null)
        val dontRemindLayout = view.findViewById<View>(ResourceIds.neverAskLayout)
        val dontRemindIcon = view.findViewById<IconFontTextView>(ResourceIds.neverAskIcon)
        // Toggles the "never ask again" check mark
        val clickListener = View.OnClickListener {
            if (isNeverAsk) {
                dontRemindIcon?.setText(UiResourceIds.iconUnchecked)
                dontRemindIcon?.setTextColor(context.resources.getColor(ColorRes2.uncheckedColor))
                isNeverAsk = false
            } else {
                dontRemindIcon?.setText(UiResourceIds.iconChecked)
                dontRemindIcon?.setTextColor(context.resources.getColor(ColorRes2.checkedColor))
                isNeverAsk = true
            }
        }
        dontRemindLayout?.setOnClickListener(clickListener)
        dontRemindIcon?.setOnClickListener(clickListener)
        dialog.setCancelable(true)
        // Runs after either button or a back-press cancel. If never-ask is ticked, the account
        // name goes to AccountNameUtils.removeAccount whether or not the bar was hidden.
        dialog.setOnDismissListener {
            if (isNeverAsk) {
                AccountNameUtils.removeAccount(acctName)
            }
            if (shouldHide) {
                setVisibility(View.GONE)
            }
        }
        dialog.setCustomView(view)
        dialog.show()
    }

    /**
     * Implemented inline in showTranslatePopupWindow. onLanguageSelected has a default empty body,
     * so implementers may skip it.
     */
    interface TranslateToolCallback {
        fun onAttach()
        fun onOpenSettings(acctName: String)
        fun onDisable(acctName: String)
        fun onLanguageSelected(targetLanguage: String) {
        }
    }
}

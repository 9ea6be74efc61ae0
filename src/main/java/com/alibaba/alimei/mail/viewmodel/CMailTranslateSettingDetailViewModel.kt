/*
 * Backs a translation settings screen by holding two values, the default target language's display
 * name and whether the translate hint is disabled, and exposing them as LiveData. init must run
 * first: it reads the account name, posts the locally stored values, registers on a translate
 * displayer whose language list is needed to turn a language code into a name, and then asks the
 * server for settings that override those values. Picking a language from a bottom popup or
 * toggling the hint switch sends an update to the server. On success an event is posted for that
 * account; a failed switch update puts the old value back.
 */
package com.alibaba.alimei.mail.viewmodel

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.account.api.Callback2
import app.account.util.AccountNameUtils
import app.account4.AlimeiSdkProxy
import app.account4.MailFacade
import app.event.EventMessage
import app.log4.Logger2
import app.menu.MenuItem2
import com.alibaba.alimei.framework.displayer.SimpleDisplayerObserver
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import com.alibaba.alimei.restfulapi.response.data.gateway.UserMailSettingsModel
import com.alibaba.alimei.restfulapi.service.RpcCallback
import com.alibaba.alimei.sdk.api.MailAdditionalApi
import com.alibaba.alimei.sdk.displayer.AbsSupportTranslateDisplayer
import com.alibaba.alimei.sdk.model.SupportLanguageModel
import com.alibaba.alimei.ui.library.UiResourceIds
import com.alibaba.mail.base.popup.SlideFromBottomPopupWindow
import kotlin.math.max

class CMailTranslateSettingDetailViewModel : ViewModel() {

    private var accountName: String? = null

    private var translateDisplayer: AbsSupportTranslateDisplayer? = null

    private val hintDisabledLiveData = MutableLiveData<Boolean>()

    // The value a failed update put back on the switch; the toggle reports it here once more.
    private var revertedHintDisabled: Boolean? = null

    private val defaultLanguageLiveData = MutableLiveData<String>()

    /**
     * Copy of the displayer's supported languages; while it is empty, no language name can be
     * posted.
     */
    private val languages = ArrayList<SupportLanguageModel>()

    /**
     * The account name is read on first access, so this must not be touched before init has loaded
     * it; init loads the name before fetching settings.
     */
    private val mailApiLazy = lazy {
        AlimeiSdkProxy.getMailAdditionalApi(accountName)
    }

    private val mailApi: MailAdditionalApi
        get() = mailApiLazy.value

    private val displayerObserver = object : SimpleDisplayerObserver() {

        override fun onDataChanged() {
            refreshLanguages()
        }

        override fun onLoadSuccess() {
            refreshLanguages()
        }

        // Replaces the list and then re-posts the name from the stored default, because a lookup
        // made before the list arrived posts nothing.
        private fun refreshLanguages() {
            translateDisplayer?.allDatas?.let {
                languages.clear()
                languages.addAll(it)
                updateDefaultLanguageName(null)
            }
        }
    }

    /**
     * The order matters: the name lookups and the server calls all depend on the account name set
     * by the first step.
     */
    fun init(bundle: Bundle?) {
        loadAccountName(bundle)
        updateHintDisabled(null)
        updateDefaultLanguageName(null)
        bindDisplayer()
        loadUserSettingsFromServer()
    }

    override fun onCleared() {
        translateDisplayer?.unregisterObserver(displayerObserver)
        languages.clear()
        super.onCleared()
    }

    private fun loadAccountName(bundle: Bundle?) {
        if (bundle == null) {
            return
        }
        // With no bundle, the account name stays null and every lookup and API call receives null.
        accountName = bundle.getString("account_name")
    }

    private fun bindDisplayer() {
        translateDisplayer = AlimeiSdkProxy.getSupportTranslateDisplayer(accountName)
            .also {
                it?.registerObserver(displayerObserver)
                // The reload reports back through onLoadSuccess, which fills the list.
                it?.forceReload()
            }
    }

    private fun updateDefaultLanguageName(language: String?) {
        val lang = language ?: AccountNameUtils.getDefaultTargetLanguage(accountName)
        // An unknown code, or one checked while the list is still empty, posts nothing. postValue
        // is used because the SDK callbacks may run off the main thread.
        val languageModel = languages.firstOrNull { it.language == lang } ?: return
        defaultLanguageLiveData.postValue(languageModel.name)
    }

    private fun updateHintDisabled(hintDisabled: Boolean?) {
        val isDisabled = hintDisabled ?: AccountNameUtils.isTranslateHintDisabled(accountName)
        hintDisabledLiveData.postValue(isDisabled)
    }

    fun onDefaultLanguageClick(activity: Activity?) {
        if (activity == null) {
            return
        }
        if (languages.isEmpty()) {
            Logger2.verbose(TAG, "[handleDefaultLanguageClick] fail for languages is empty")
            return
        }

        // Each item carries its language code as a tag, and handleLanguageSelected reads that tag
        // back.
        val menuItemList = languages.map {
            MenuItem2.ofTitle(it._id.toInt(), it.name).apply {
                setTag(it.language)
            }
        }

        val popupWindow = SlideFromBottomPopupWindow(activity, ViewGroup.LayoutParams.MATCH_PARENT)
        // Caps the popup at four fifths of the screen height; for example, 2400 px gives 1920 px.
        val maxHeight = (activity.resources.displayMetrics.heightPixels * 4.0F / 5.0F).toInt()
        val defaultLanguage = AccountNameUtils.getDefaultTargetLanguage(accountName)
        var selectedItem = languages
            .indexOfFirst { it.language == defaultLanguage }
        // indexOfFirst returns -1 when the stored default is not in the list, so the first item is
        // preselected instead.
        selectedItem = max(selectedItem, 0)

        popupWindow.apply {
            showTitle(UiResourceIds.defaultLanguageTitle)
            setMaxHeight(maxHeight)
            setItemList(menuItemList)
            selectItem(selectedItem)
            setOnMenuItemClickListener { item, window ->
                handleLanguageSelected(item, window)
            }
            configure()
        }
    }

    fun onTranslateHintSwitchChanged(disabled: Boolean) {
        // After a failure, the switch is set back to !disabled and reports that value here. It
        // matches revertedHintDisabled, so no second update is sent. For example, turning the hint
        // off (true) fails, the stored value becomes false, and the next call with false returns
        // early. The flag is cleared on every call.
        val reverted = revertedHintDisabled == disabled
        revertedHintDisabled = null
        if (reverted) {
            return
        }
        val userMailSettingsModel = UserMailSettingsModel().apply {
            translatorHintDisabled = disabled
        }
        mailApi.updateUserSettings(userMailSettingsModel, object : Callback2<RpcCallback.Void> {
            override fun onSuccess(v: RpcCallback.Void?) {
                // The event's data carries the new disabled value to listeners.
                MailFacade.getStorage().postEvent(
                    EventMessage(HINT_DISABLE_CHANGED, accountName, 1)
                        .apply {
                            data = disabled
                        }
                )
            }

            override fun onException(e: AlimeiSdkException?) {
                Logger2.verbose(
                    TAG,
                    "[handleTranslateHintSwitchChanged] update user setting failed"
                )
                revertedHintDisabled = !disabled
                updateHintDisabled(!disabled)
            }
        })
    }

    private fun handleLanguageSelected(item: MenuItem2, window: SlideFromBottomPopupWindow) {
        // A menu item without a tag sends nothing. The popup window is not used here.
        item.tag?.toString()?.let {
            val userMailSettingsModel = UserMailSettingsModel().apply {
                translatorDefaultTargetLang = it
            }
            mailApi.updateUserSettings(
                userMailSettingsModel,
                DefaultLanguageCallback(this, it)
            )
        }
    }

    private fun loadUserSettingsFromServer() {
        // Only these two fields are requested. A field that comes back null leaves the value
        // already posted.
        mailApi.getUserSettings(
            "translatorDefaultTargetLang,translatorHintDisabled",
            object : Callback2<UserMailSettingsModel> {
                override fun onSuccess(data: UserMailSettingsModel) {
                    data.translatorDefaultTargetLang?.let {
                        updateDefaultLanguageName(it)
                    }
                    data.translatorHintDisabled?.let {
                        updateHintDisabled(it)
                    }
                }

                override fun onException(e: AlimeiSdkException?) {
                    Logger2.verbose(
                        TAG,
                        "[loadUserSettingsFromServer] failed"
                    )
                }
            })
    }

    fun getDefaultLanguageLiveData(): MutableLiveData<String> {
        return defaultLanguageLiveData
    }

    fun getHintDisabledLiveData(): MutableLiveData<Boolean> {
        return hintDisabledLiveData
    }

    /**
     * Applies a language change after the server accepts it: it sends an event and then shows the
     * new name. On failure it only logs, so the displayed name stays the same.
     */
    class DefaultLanguageCallback(
        private val viewModel: CMailTranslateSettingDetailViewModel,
        private val language: String
    ) : Callback2<RpcCallback.Void> {

        override fun onSuccess(v: RpcCallback.Void?) {
            // The account name is read when the callback runs, not when the callback was created.
            MailFacade.getStorage().sendEvent(DEFAULT_TARGET_LANGUAGE_CHANGED, viewModel.accountName, 0)
            viewModel.updateDefaultLanguageName(language)
        }

        override fun onException(e: AlimeiSdkException?) {
            Logger2.verbose(
                TAG,
                "[handleDefaultLanguageClick] update user setting failed"
            )
        }
    }

    companion object {
        private const val TAG = "CMailTranslateSettingDetailViewModel"
        private const val HINT_DISABLE_CHANGED = "hint_disable_changed"
        private const val DEFAULT_TARGET_LANGUAGE_CHANGED = "default_target_language_changed"
    }
}

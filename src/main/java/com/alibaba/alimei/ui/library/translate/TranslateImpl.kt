/*
 * Lets a web page of mail content be translated, with requests and replies passed as JSON inside
 * javascript: scripts and real translation and language detection done through the mail SDK.
 * onCreate attaches an observer to the support-translate displayer that refills the supported
 * language list and tells jsBridge when it is ready; destroy detaches it. Outgoing page requests
 * get a fresh callback id in pendingCallbackIds, and setDisplayLanguage accepts only replies
 * carrying such an id, updating status and caching translated content per target language.
 * Page-initiated requests enter through onLanguageSelected, go to the SDK, and are answered with
 * the page's own callbackId. The status field moves from NO_TRANSLATE to TRANSLATING to
 * TRANSLATE_SUCCESS or TRANSLATE_FAIL, and release and clearTranslation set it back.
 */
package com.alibaba.alimei.ui.library.translate

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.appcompat.widget.ListPopupWindow
import app.context2.ArtifactRegistry
import app.translate2.DetectLanguageCallback
import app.account.api.Callback2
import com.alibaba.alimei.framework.displayer.SimpleDisplayerObserver
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import com.alibaba.alimei.sdk.displayer.AbsSupportTranslateDisplayer
import com.alibaba.alimei.sdk.model.DetectLanguageModel
import com.alibaba.alimei.sdk.model.SupportLanguageModel
import com.alibaba.alimei.sdk.model.TranslateResultModel
import com.alibaba.alimei.ui.library.UiResourceIds
import com.alibaba.alimei.ui.library.widget.translate.CMailTranslateToolWindow
import com.alibaba.alimei.ui.library.widget.translate.TranslateToolView
import com.alibaba.mail.base.popup.SlideFromBottomPopupWindow
import app.util4.CollectionUtils2
import app.util4.GsonProvider
import app.util4.SecurityKeyProvider
import app.log4.Logger2
import app.menu.MenuItem2
import org.json.JSONObject
import app.account4.AlimeiSdkProxy
import app.task.TaskRunnerFactory
import app.translate.TranslateService
import app.util2.JsonUtils
import app.util2.ToastUtils2

/**
 * accountName selects the SDK account for every displayer and API lookup; every call on jsBridge
 * is null-safe, so with a null bridge nothing reaches the page.
 */
class TranslateImpl(
    private val accountName: String?,
    private val jsBridge: DetectLanguageCallback?
) : TranslateService {

    /**
     * isSupportedLanguageAvailable treats TRANSLATING and TRANSLATE_SUCCESS alike, and
     * attachContext checks the current language only in those two states.
     */
    enum class TranslateStatus {
        NO_TRANSLATE,
        TRANSLATING,
        TRANSLATE_SUCCESS,
        TRANSLATE_FAIL
    }

    // Calls a function of the web page from native code
    private val nativeCallTemplate =
        "javascript:if(typeof window.NativeCallJSFunction != \"undefined\"){window.NativeCallJSFunction(%s)}"
    // Answers a request the web page made to native code
    private val callbackTemplate = "javascript:if(typeof window.CallbackToJS != \"undefined\"){window.CallbackToJS(%s)}"

    private var translateToolPopup: ListPopupWindow? = null
    /**
     * Starts as "AUTO" and is replaced only by a detection result in setTargetLanguage, which can
     * make it null; it is the first argument of every jsBridge.onResult call.
     */
    private var sourceLanguage: String? = "AUTO"
    /**
     * Written by the language popup, the tool window wrapper and setSourceLanguage, and read to
     * preselect a language in both pickers.
     */
    private var currentLanguage: String? = null
    /**
     * Maps a target language code to translated content; filled only from successful page replies.
     */
    private val translationCache = HashMap<String, String>()
    /**
     * The same list object is returned by getSupportedLanguages and handed to the tool window, so
     * a reload changes what those holders see.
     */
    private val supportLanguages = mutableListOf<SupportLanguageModel>()
    private var displayer: AbsSupportTranslateDisplayer? = null
    private var status: TranslateImpl.TranslateStatus = TranslateImpl.TranslateStatus.NO_TRANSLATE
    // Ids of requests sent to the web page that still await an answer
    private val pendingCallbackIds = mutableListOf<String>()

    /**
     * Both load events lead to the same rebuild of supportLanguages.
     */
    private val displayerObserver = object : SimpleDisplayerObserver() {
        override fun onDataChanged() {
            reloadData()
        }

        override fun onLoadSuccess() {
            reloadData()
        }

        // Clearing first keeps repeated loads from duplicating entries; when allDatas is null the
        // list stays empty and onComplete is not called.
        private fun reloadData() {
            supportLanguages.clear()
            displayer?.allDatas?.let {
                supportLanguages.addAll(it)

                this@TranslateImpl.jsBridge?.onComplete()
            }
        }
    }

    /**
     * Keeps onLanguageSelected for itself, storing the language and reporting it to jsBridge, so
     * the wrapped callback never receives it; the other three calls are forwarded.
     */
    private class TranslateToolCallbackWrapper(
        private val callback: TranslateToolView.TranslateToolCallback,
        private val translateImpl: TranslateImpl,
    ) : TranslateToolView.TranslateToolCallback {
        override fun onLanguageSelected(targetLanguage: String) {
            translateImpl.currentLanguage = targetLanguage
            translateImpl.jsBridge?.onResult(translateImpl.sourceLanguage, targetLanguage)
        }

        override fun onAttach() {
            callback.onAttach()
        }

        override fun onOpenSettings(accountName: String) {
            callback.onOpenSettings(accountName)
        }

        override fun onDisable(accountName: String) {
            callback.onDisable(accountName)
        }
    }

    /**
     * Must run before the pickers are useful: until forceReload makes the observer fill
     * supportLanguages, attachContext returns early and the tool window gets an empty list.
     */
    override fun onCreate() {
        this.displayer = AlimeiSdkProxy.getSupportTranslateDisplayer(accountName)
        this.displayer?.registerObserver(displayerObserver)
        this.displayer?.forceReload()
    }

    /**
     * Resets status and the translation cache only. The observer stays registered until destroy
     * and the loaded languages are kept.
     */
    override fun release() {
        status = TranslateStatus.NO_TRANSLATE
        translationCache.clear()
    }

    /**
     * Only detaches the observer; status, cache and loaded languages stay as they are.
     */
    override fun destroy() {
        this.displayer?.unregisterObserver(displayerObserver)
    }

    override fun isSupportedLanguageAvailable(): Boolean =
        status == TranslateStatus.TRANSLATING || status == TranslateStatus.TRANSLATE_SUCCESS

    override fun getSupportedLanguages(): List<SupportLanguageModel> = supportLanguages

    override fun getCurrentLanguage(): String? = currentLanguage

    /**
     * Opens a bottom popup listing the supported languages; it needs an Activity and a loaded
     * list, and otherwise only logs and returns.
     */
    override fun attachContext(context: Context) {
        if (context !is Activity) {
            Logger2.verbose("TranslateImpl", "[showTranslateDialog] fail context not activity")
            return
        }

        if (CollectionUtils2.isCollectionEmpty(supportLanguages)) {
            Logger2.verbose("TranslateImpl", "[showTranslateDialog] fail for support languages is empty")
            return
        }

        val context = context as Activity
        // The popup is capped at four fifths of the screen height, for example 2000 px gives 1600.
        val popupWindowHeight = (context.resources.displayMetrics.heightPixels * 4.0f / 5).toInt()
        // Each item's id comes from _id, its title from name and its tag from the language code,
        // which the click handler reads back.
        val menus = supportLanguages.map {
            MenuItem2.ofTitle(it._id.toInt(), it.name).apply {
                this.tag = it.language
            }
        }

        // First index whose language equals currentLanguage while a translation is running or
        // succeeded, else -1; with languages [en, fr], currentLanguage fr and status
        // TRANSLATE_SUCCESS this gives 1, and with TRANSLATE_FAIL it gives -1.
        val checkItemIndex = run {
            for (index in supportLanguages.indices) {
                if (supportLanguages[index].language == currentLanguage && isSupportedLanguageAvailable()) {
                    return@run index
                }
            }
            return@run -1
        }

        SlideFromBottomPopupWindow(context, -1).apply {
            setMaxHeight(popupWindowHeight)
            showTitle(UiResourceIds.translateLanguageTitle)
            setMaxHeight(popupWindowHeight)
            setItemList(menus)
            selectItem(checkItemIndex)
            setOnMenuItemClickListener { menuItem, window ->
                onLanguageItemClick(menuItem, window)
            }
        }.configure()
    }

    /**
     * A null tag makes currentLanguage null and sends null as the target to jsBridge.onResult.
     */
    private fun onLanguageItemClick(menuItem: MenuItem2, window: SlideFromBottomPopupWindow) {
        this.currentLanguage = menuItem.tag?.toString()
        jsBridge?.onResult(this.sourceLanguage, menuItem.tag?.toString())
    }

    /**
     * The popup is kept so hideToolView can dismiss it; a null accountName is passed as an empty
     * string.
     */
    override fun showToolView(context: Context, anchor: View, callback: TranslateToolView.TranslateToolCallback) {
        this.translateToolPopup = CMailTranslateToolWindow.createTranslateToolWindow(
            context,
            this@TranslateImpl.supportLanguages,
            this@TranslateImpl.currentLanguage,
            this@TranslateImpl.accountName ?: "",
            anchor,
            TranslateToolCallbackWrapper(callback, this@TranslateImpl)
        )
    }

    /**
     * Any throwable from dismiss is logged and swallowed, and the popup reference is kept.
     */
    override fun hideToolView() {
        try {
            this.translateToolPopup?.dismiss()
        } catch (e: Throwable) {
            Logger2.error("TranslateImpl", "[dismissTranslateToolPopupWindow] fail", e)
        }
    }

    /**
     * Returns the displayer's isSupportTranslate value, and false when there is no displayer.
     */
    override fun isToolViewShowing(): Boolean = displayer?.isSupportTranslate() ?: false

    /**
     * Null or empty content is ignored; otherwise a getSampleText request with the content and its
     * isHtml flag is sent to the page from a background task.
     */
    override fun setAutoTranslate(content: String?, isHtml: Boolean) {
        if (content == null || content.isEmpty()) {
            return
        }

        TaskRunnerFactory.createDefault().executeNamed("TranslateImpl") {
            try {
                val params = JSONObject()
                // The id is recorded before the script is sent so that the answer can be matched
                // in setDisplayLanguage.
                val callbackId = SecurityKeyProvider.createCallbackId()
                pendingCallbackIds += callbackId

                params.put("JSFunctionName", "getSampleText")
                params.put("callbackId", callbackId)

                val bizUserInfo = JSONObject()
                bizUserInfo.put("content", content)
                bizUserInfo.put("isHtml", isHtml)
                params.put("bizUserInfo", bizUserInfo)

                // JSONObject.quote turns the params JSON into a quoted JavaScript string that
                // replaces %s, so {"a":1} becomes "{\"a\":1}" and the page function receives a
                // string.
                val bridgeFormat = String.format(
                    nativeCallTemplate,
                    JSONObject.quote(params.toString())
                )
                // The script built from the template is passed to jsBridge.onError. The page's
                // answer comes back through setDisplayLanguage, matched by callbackId.
                jsBridge?.onError(bridgeFormat)
            } catch (e: Throwable) {
                Logger2.error("TranslateImpl", "doDetect fail", e)
            }
        }
    }

    /**
     * Handles a translate request from the page; a null argument is ignored, and parsing runs in
     * the background so errors are only logged.
     */
    override fun onLanguageSelected(json: String?) {
        if (json == null) {
            return
        }

        TaskRunnerFactory.createDefault().executeNamed("TranslateImpl") {
            try {
                val jsonObject = JSONObject(json)

                // optString yields an empty string when callbackId is missing, and that empty id
                // is echoed back in the reply.
                val callbackId = jsonObject.optString("callbackId")
                // getJSONObject throws when bizUserInfo is absent, which ends the request in the
                // catch block with no reply.
                val bizUserInfo = jsonObject.getJSONObject("bizUserInfo")
                val texts = bizUserInfo.optJSONObject("texts")
                val sourceLanguage = bizUserInfo.optString("sourceLanguage")
                val targetLanguage = bizUserInfo.optString("targetLanguage")
                val content = JsonUtils.toMap<String?>(texts)
                requestTranslate(true, sourceLanguage, targetLanguage, content, callbackId)
            } catch (e: Throwable) {
                Logger2.error("TranslateImpl", "translate fail", e)

            }
        }
    }

    /**
     * Status becomes TRANSLATING before the SDK call, and the callback sets the final status
     * before the reply is posted.
     */
    private fun requestTranslate(
        isHtml: Boolean,
        sourceLang: String,
        targetLang: String,
        map: Map<String, String?>,
        callbackId: String?
    ) {
        status = TranslateStatus.TRANSLATING

        AlimeiSdkProxy.getMailAdditionalApi(accountName).translate(isHtml, sourceLang, targetLang, map,
            object : Callback2<TranslateResultModel?> {

                override fun onSuccess(model: TranslateResultModel?) {
                    status = TranslateStatus.TRANSLATE_SUCCESS
                    handleResult(model)
                }

                override fun onException(e: AlimeiSdkException?) {
                    status = TranslateStatus.TRANSLATE_FAIL
                    Logger2.error("TranslateImpl", "[translate] exception", e)
                    handleResult(null)
                }

                // isSuccess reflects only whether a model arrived, so onSuccess with a null model
                // replies false while status is TRANSLATE_SUCCESS. The model is serialised with
                // Gson and reparsed so it nests as a JSON object rather than a string.
                private fun handleResult(model: TranslateResultModel?) {
                    TaskRunnerFactory.createDefault().executeNamed("TranslateImpl") {
                        val bizUserInfo = JSONObject()
                        bizUserInfo.put("isSuccess", model != null)
                        if (model != null) {
                            val data = GsonProvider.getGson().toJson(model)
                            bizUserInfo.put("data", JSONObject(data))
                        }

                        val obj = JSONObject()
                        obj.put("callbackId", callbackId)
                        obj.put("bizUserInfo", bizUserInfo)

                        val format = String.format(
                            callbackTemplate,
                            JSONObject.quote(obj.toString())
                        )

                        jsBridge?.onError(format)
                    }
                }
            })
    }

    /**
     * Stores the given language as currentLanguage and reports it alongside the detected
     * sourceLanguage, which this call leaves unchanged.
     */
    override fun setSourceLanguage(language: String?) {
        this.currentLanguage = language

        jsBridge?.onResult(sourceLanguage, language)
    }

    /**
     * A cached translation for the target language is returned at once, with no toast and no
     * script. The cache is filled only by setDisplayLanguage and is emptied only by release.
     */
    override fun setLanguagePair(text: String?, language: String) {
        if (text == null) {
            return
        }

        // A cache hit also sets status to TRANSLATE_SUCCESS, so the language popup can mark this
        // language as checked.
        if (translationCache[language] != null) {
            status = TranslateStatus.TRANSLATE_SUCCESS

            jsBridge?.onSourceText(translationCache[language])
            return
        }

        // The toast appears on the calling thread before the background task starts.
        ToastUtils2.showShortToast(
            ArtifactRegistry.getContext(),
            UiResourceIds.translatingTip
        )

        TaskRunnerFactory.createDefault().executeNamed("TranslateImpl") {
            try {
                val params = JSONObject()
                val callbackId = SecurityKeyProvider.createCallbackId()
                pendingCallbackIds += callbackId

                params.put("JSFunctionName", "translate")
                params.put("callbackId", callbackId)

                val bizUserInfo = JSONObject()
                bizUserInfo.put("isHtml", true)
                bizUserInfo.put("content", text)
                // These requests always ask the page for HTML content with automatic source
                // detection.
                bizUserInfo.put("sourceLanguage", "auto")
                bizUserInfo.put("targetLanguage", language)

                params.put("bizUserInfo", bizUserInfo)

                val bridgeFormat = String.format(
                    nativeCallTemplate,
                    JSONObject.quote(params.toString())
                )
                jsBridge?.onError(bridgeFormat)
            } catch (e: Throwable) {
                Logger2.error("TranslateImpl", "translate fail", e)
            }
        }
    }

    /**
     * Translates text directly through the SDK under the key "subject" with isHtml false and reads
     * the result from the same key; failure or a missing entry gives onTranslated(null). Status
     * and cache are untouched.
     */
    override fun saveTranslation(text: String?, targetLan: String) {
        if (text == null) {
            return
        }

        AlimeiSdkProxy.getMailAdditionalApi(accountName).translate(
            false,
            "auto",
            targetLan,
            linkedMapOf(
                "subject" to text
            ),
            object : Callback2<TranslateResultModel?> {
                override fun onSuccess(model: TranslateResultModel?) {
                    handleResult(model)
                }

                override fun onException(e: AlimeiSdkException?) {
                    Logger2.error("TranslateImpl", "[translate] exception", e)
                    handleResult(null)
                }

                private fun handleResult(model: TranslateResultModel?) {
                    this@TranslateImpl.jsBridge?.onTranslated(model?.translated?.get("subject")?.translated)
                }
            }
        )
    }

    /**
     * Takes a page reply, pulls data.content and asks the SDK to detect its language; a parse
     * failure is logged and leaves content empty, so nothing is detected.
     */
    override fun setTargetLanguage(json: String?) {
        var content = ""
        if (json == null || json.isEmpty()) {
            return
        }
        try {
            val jsonObject = JSONObject(json)
            val bizUserInfo = jsonObject.optJSONObject("bizUserInfo")
            content = bizUserInfo?.optJSONObject("data")?.optString("content") ?: ""
        } catch (e: Throwable) {
            Logger2.error("TranslateImpl", "detectLanguage fail", e)
        }

        if (content.isEmpty()) {
            return
        }

        AlimeiSdkProxy.getMailAdditionalApi(accountName)?.detectLanguage(content, object : Callback2<DetectLanguageModel?> {
            override fun onSuccess(model: DetectLanguageModel?) {
                // A null model or language sets sourceLanguage to null, which later onResult calls
                // carry.
                sourceLanguage = model?.language

                this@TranslateImpl.jsBridge?.onDetectResult(model, null)
            }

            override fun onException(e: AlimeiSdkException?) {
                Logger2.error("TranslateImpl", "[detectLanguage] fail", e)

                this@TranslateImpl.jsBridge?.onDetectResult(null, e)
            }
        })
    }

    /**
     * Handles page replies to requests from setAutoTranslate and setLanguagePair. Unknown ids are
     * ignored and a matched id is removed, so with pending [a, b] a reply for a leaves [b] and a
     * second reply for a is dropped.
     */
    override fun setDisplayLanguage(json: String?) {
        try {
            val jsonObject = JSONObject(json)
            val callbackId = jsonObject.optString("callbackId")
            if (!pendingCallbackIds.contains(callbackId)) {
                return
            }
            pendingCallbackIds -= callbackId

            val bizUserInfo = jsonObject.optJSONObject("bizUserInfo")
            // A missing bizUserInfo throws here and is logged by the catch block, after the id has
            // already been removed.
            val isSuccess = bizUserInfo!!.optBoolean("isSuccess", false)
            status = if (isSuccess) {
                TranslateImpl.TranslateStatus.TRANSLATE_SUCCESS
            } else {
                TranslateImpl.TranslateStatus.TRANSLATE_FAIL
            }

            // On failure only a toast is shown; nothing is sent back to jsBridge.
            if (!isSuccess) {
                Logger2.verbose("TranslateImpl", "translateFail")
                ToastUtils2.showShortToast(
                    ArtifactRegistry.getContext(),
                    UiResourceIds.translateFailTip
                )
                return
            }

            val data = bizUserInfo.optJSONObject("data")
            if (data != null) {
                val translated = data.optString("content")
                val targetLanguage = data.optString("targetLanguage")
                // Content is cached only when the reply names a target language, but it is
                // forwarded either way; a reply with content "Hola" and targetLanguage "es" makes
                // a later setLanguagePair for "es" return "Hola" at once.
                if (targetLanguage?.isNotBlank() == true) {
                    translationCache[targetLanguage] = translated
                }
                this@TranslateImpl.jsBridge?.onSourceText(translated)
            }

        } catch (e: Throwable) {
            Logger2.error("TranslateImpl", "parse json fail", e)
        }
    }

    /**
     * Resets status and tells jsBridge to cancel; the translation cache is kept until release.
     */
    override fun clearTranslation() {
        status = TranslateStatus.NO_TRANSLATE

        jsBridge?.onCancel()
    }
}

/*
 * Contract for a translation feature: showing and hiding a translate tool view, choosing source,
 * target and display languages, saving or clearing per-asset translations and auto-translate
 * flags, and release and destroy calls. TranslateServiceFactory supplies TranslateImpl as the
 * implementation.
 */
package app.translate

import android.content.Context
import android.view.View
import com.alibaba.alimei.sdk.model.SupportLanguageModel
import com.alibaba.alimei.ui.library.widget.translate.TranslateToolView

interface TranslateService {
    fun onCreate()
    fun showToolView(activity: Context, contentView: View, callback: TranslateToolView.TranslateToolCallback)
    fun attachContext(activity: Context)
    fun setTargetLanguage(lang: String?)
    fun setSourceLanguage(sourceLanguage: String?)
    /**
     * The source language may be null, while the target is required.
     */
    fun setLanguagePair(sourceLanguage: String?, targetLanguage: String)
    fun onLanguageSelected(lang: String?)
    fun saveTranslation(assetName: String?, text: String)
    fun setAutoTranslate(assetName: String?, autoTranslate: Boolean)
    fun getSupportedLanguages(): List<SupportLanguageModel>
    fun getCurrentLanguage(): String?
    fun setDisplayLanguage(lang: String?)
    fun clearTranslation()
    fun hideToolView()
    fun isToolViewShowing(): Boolean
    fun isSupportedLanguageAvailable(): Boolean
    fun release()
    fun destroy()
}

/*
 * Declares the callbacks of a language detection and translation run: source text, translated
 * text, a detection model or SDK exception, the language pair, error, cancel and completion.
 */
package app.translate2

import com.alibaba.alimei.framework.exception.AlimeiSdkException
import com.alibaba.alimei.sdk.model.DetectLanguageModel

interface DetectLanguageCallback {
    
    fun onSourceText(sourceText: String?)
    
    fun onTranslated(resultText: String?)
    
    fun onDetectResult(detectLanguageModel: DetectLanguageModel?, exception: AlimeiSdkException?)
    
    fun onResult(sourceLanguage: String?, targetLanguage: String?)
    
    fun onError(message: String?)
    
    fun onCancel()
    
    fun onComplete()
}

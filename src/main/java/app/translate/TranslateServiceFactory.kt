/*
 * Builds each TranslateService as a new TranslateImpl, passing the account and detection callback
 * through unchanged.
 */
package app.translate

import app.translate2.DetectLanguageCallback
import com.alibaba.alimei.ui.library.translate.TranslateImpl

object TranslateServiceFactory {
    @JvmStatic
    fun createTranslator(account: String?, detectLanguageCallback: DetectLanguageCallback?): TranslateService {
        return TranslateImpl(account, detectLanguageCallback)
    }
}

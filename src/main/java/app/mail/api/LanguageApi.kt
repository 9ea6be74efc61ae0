package app.mail.api

import com.alibaba.alimei.sdk.model.SupportLanguageModel

/**
 * 支持语言接口
 */
interface LanguageApi {
    
    /**
     * 获取支持语言列表
     * 
     * @param accountName 账号名
     * @return 支持语言列表，可能为null
     */
    fun getSupportedLanguages(accountName: String?): MutableList<SupportLanguageModel>?
    
    /**
     * 保存支持语言列表
     * 
     * @param accountName 账号名
     * @param languages 支持语言列表
     */
    fun saveSupportedLanguages(accountName: String?, languages: MutableList<SupportLanguageModel>?)
}

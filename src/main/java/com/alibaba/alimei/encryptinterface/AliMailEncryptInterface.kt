/*
 * Defines the end-to-end encryption extension point as a base class whose methods are default
 * no-ops. Decrypt and encrypt calls never invoke their callbacks here, the pre-send check always
 * reports true, and no account counts as end-to-end. getInstance obtains the implementation to use
 * from InterfaceFactory by passing this class, so subclasses override only the operations they
 * support.
 */
package com.alibaba.alimei.encryptinterface

import android.app.Application
import android.content.Context
import app.account.api.Callback2
import com.alibaba.alimei.base.interfaces.BaseInterface
import com.alibaba.alimei.base.interfaces.InterfaceFactory
import com.alibaba.alimei.sdk.model.NewMailModel
import crypto.AttachData
import crypto.CryptoOptions
import crypto.EncryptMail

/**
* 端到端加密
*/
open class AliMailEncryptInterface : BaseInterface {

    constructor(enabled: Boolean) : super(enabled)

    /**
     * The no-argument form passes true, so a default instance is created enabled.
     */
    constructor() : this(true)
    
    open fun decryptMail(accountName: String, options: CryptoOptions?,
            mail: EncryptMail?, callback: Callback2<EncryptMail?>?) {
    }
    
    open fun decryptAttach(context: Context?, accountName: String, options: CryptoOptions?,
            entry: AttachData?, callback: Callback2<AttachData?>?) {
    }
    
    open fun encryptMail(accountName: String, mail: EncryptMail?, pkList: List<String?>?,
            options: CryptoOptions?, callback: Callback2<EncryptMail?>?) {
    }
    
    /**发送前检查
     */
    open fun checkBeforeSendMail(context: Context?, accountName: String, newMailModel: NewMailModel,
            callback: Callback2<Boolean?>?) {
        // A null callback simply drops the result; otherwise sending is always allowed by default.
        if (callback != null) {
            callback.onSuccess(true)
        }
    }
    
    
    open fun accountLogin(accountName: String) {
    }

    open fun isEnd2EndAccount(accountName: String): Boolean {
        return false
    }
    
    companion object {
        /**
         * Each call asks the factory again; whether the same object comes back depends on
         * InterfaceFactory.
         */
        fun getInstance(): AliMailEncryptInterface {
            var instance: AliMailEncryptInterface = InterfaceFactory.getInstance()
                    .createImpl(AliMailEncryptInterface::class.java)
            return instance
        }
    }

    override fun init(application: Application?) {
    }
}

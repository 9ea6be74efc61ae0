/*
 * Implements DataProvider as a singleton that forwards mail encryption, mail decryption and
 * attachment decryption to the shared AliMailEncryptInterface instance from getInstance2, with
 * arguments unchanged. Results arrive only through the given Callback2, never as return values.
 * Each method first offers the call to the instant runtime by its id and, if taken, does not
 * forward it.
 */
package app.crypto

import android.content.Context
import com.alibaba.alimei.encryptinterface.AliMailEncryptInterface
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange
import app.account.api.Callback2
import crypto.AttachData
import crypto.CryptoOptions
import crypto.DataProvider
import crypto.EncryptMail

object MailEncryptImpl : DataProvider {

    override fun encryptMail(accountName: String, encryptMail: EncryptMail?, current: List<String>?, cryptoOptions: CryptoOptions?, callback: Callback2<EncryptMail>?) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "2134461442")) {
            // The dispatched array starts with the singleton itself, followed by every parameter
            // in declared order.
            ipChange!!.`ipc$dispatch`("2134461442", arrayOf<Any?>(this, accountName, encryptMail, current, cryptoOptions, callback))
            return
        }
        AliMailEncryptInterface.getInstance2().encryptMail(accountName, encryptMail, current, cryptoOptions, callback)
    }

    /**
     * decryptMail2 forwards to decryptMail, keeping cryptoOptions before encryptMail as the target
     * expects.
     */
    override fun decryptMail2(accountName: String, cryptoOptions: CryptoOptions?, encryptMail: EncryptMail?, callback: Callback2<EncryptMail>?) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "-1633014739")) {
            ipChange!!.`ipc$dispatch`("-1633014739", arrayOf<Any?>(this, accountName, cryptoOptions, encryptMail, callback))
            return
        }
        AliMailEncryptInterface.getInstance2().decryptMail(accountName, cryptoOptions, encryptMail, callback)
    }

    /**
     * Forwards an attachment the same way, passing the Context through as given, even when null;
     * an if/else stands in for the early return used above.
     */
    override fun decryptAttach2(context: Context?, accountName: String, cryptoOptions: CryptoOptions?, encryptMail: AttachData?, callback: Callback2<AttachData>?) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "1802327593")) {
            ipChange!!.`ipc$dispatch`("1802327593", arrayOf<Any?>(this, context, accountName, cryptoOptions, encryptMail, callback))
        } else AliMailEncryptInterface.getInstance2()
            .decryptAttach(context, accountName, cryptoOptions, encryptMail, callback)
    }

    /**
     * Shared by all three methods; each reads it once into a local before its support check.
     */
    @Transient
    private var `$ipChange`: IpChange? = null
}

/*
 * Connects a SignatureView to the shared signature displayer and saves edited signatures per key.
 * attach fetches the displayer from MailSignatureDisplayerHolder, registers the observer and
 * forces a reload, and each load success or data change then pushes the displayer's signature map
 * to the view. detach reverses this and clears the view, so later callbacks reach nothing.
 * saveSignatures works apart from the displayer and writes each map entry through the mail API
 * found for its key.
 */
package app.feature

import com.alibaba.alimei.biz.base.ui.library.displayer.MailSignatureDisplayer
import com.alibaba.alimei.framework.displayer.SimpleDisplayerObserver
import com.alibaba.alimei.sdk.model.MailSignatureModel
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange
import app.account4.AlimeiSdkProxy
import app.webview.MailSignatureDisplayerHolder

class MailSignaturePresenter(view: SignatureView) : BaseSignaturePresenter() {
    private var displayer: MailSignatureDisplayer? = null

    private var view: SignatureView?

    private val observer = object : SimpleDisplayerObserver() {
        private fun refreshSignature() {
            // Reads the field on every refresh, so once detach has set it to null the refresh is
            // skipped.
            val currentView = this@MailSignaturePresenter.view
            if (currentView != null) {
                currentView.showSignatures(displayer?.getSignatureMap())
            }
        }

        public override fun onDataChanged() {
            refreshSignature()
        }

        public override fun onLoadSuccess() {
            refreshSignature()
        }
    }

    override fun detach() {
        val change = `$ipChange`
        if (AndroidInstantRuntime.support(change, "-807763444")) {
            change!!.`ipc$dispatch`("-807763444", arrayOf<Any>(this))
            return
        }
        super.detach()
        displayer?.unregisterObserver(observer)
        displayer?.release()
        view = null
    }

    override fun attach() {
        val change = `$ipChange`
        if (AndroidInstantRuntime.support(change, "1494981850")) {
            change!!.`ipc$dispatch`("1494981850", arrayOf<Any>(this))
            return
        }
        super.attach()
        displayer = MailSignatureDisplayerHolder.getMailSignatureDisplayer()
        displayer?.registerObserver(observer)
        displayer?.forceReload()
    }

    override fun saveSignatures(signatures: Map<String, MailSignatureModel>?) {
        val change = `$ipChange`
        if (AndroidInstantRuntime.support(change, "-1757848006")) {
            change!!.`ipc$dispatch`("-1757848006", arrayOf<Any?>(this, signatures))
            return
        }
        if (signatures != null) {
            // A null map is a no-op, an entry whose key yields no API is skipped, and null is
            // passed as the save callback.
            for (entry in signatures.entries) {
                val api = AlimeiSdkProxy.getMailApi(entry.key)
                api?.saveMailSignature(entry.value, null)
            }
        }
    }

    companion object {
        @Transient
        private var `$ipChange`: IpChange? = null
    }

    init {
        this.view = view
    }
}

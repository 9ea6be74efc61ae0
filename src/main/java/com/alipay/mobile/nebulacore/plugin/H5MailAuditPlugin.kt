/*
 * Opens an audit mail for viewing at a page's request: it exports the audited message as an EML
 * file for the given account, then opens the mail detail page on that file. handleEvent routes the
 * audit-detail action to handleAuditDetail. That method checks the parameters, fetches the
 * account's additional mail API and reports back through sendResult once the export callback
 * fires. Each path shown, failures included, ends with exactly one result sent to the page.
 */
package com.alipay.mobile.nebulacore.plugin

import android.text.TextUtils

import com.alibaba.alimei.framework.exception.AlimeiSdkException
import com.alibaba.alimei.mailinterface.library.AliMailInterface
import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Event
import com.alipay.mobile.h5container.api.H5EventFilter
import com.alipay.mobile.h5container.api.H5Plugin
import com.alipay.mobile.h5container.api.H5SimplePlugin
import com.alipay.mobile.nebula.util.H5Log

import app.account.api.Callback2

import app.account4.MailFacade

class H5MailAuditPlugin : H5SimplePlugin() {

    companion object {
        const val TAG = "H5MailAuditPlugin"
    }

    /**
     * 处理审阅邮件详情
     */
    private fun handleAuditDetail(event: H5Event?, bridgeContext: H5BridgeContext?) {
        val params = event?.param
        val auditId = params?.getString("auditId")
        val accountEmail = params?.getString("accountEmail")

        // Both values are required, and an empty or missing one fails the call at once without
        // touching the mail API.
        if (TextUtils.isEmpty(auditId) || TextUtils.isEmpty(accountEmail)) {
            H5Log.e(TAG, "handleAuditDetail invalid param, auditId=$auditId, accountEmail=$accountEmail")
            sendResult(bridgeContext, false)
            return
        }

        val mailAdditionalApi = MailFacade.getMailAdditionalApi(accountEmail)
        // A null API ends the call with a failure result, and no export is attempted.
        if (mailAdditionalApi == null) {
            H5Log.e(TAG, "handleAuditDetail mailAdditionalApi is null for $accountEmail")
            sendResult(bridgeContext, false)
            return
        }

        mailAdditionalApi.exportAuditEml(auditId, object : Callback2<String> {
            override fun onSuccess(emlPath: String?) {
                // An export that reports success but yields no path is still answered as a
                // failure.
                if (TextUtils.isEmpty(emlPath)) {
                    H5Log.e(TAG, "exportAuditEml success but emlPath is empty")
                    sendResult(bridgeContext, false)
                } else {
                    // Navigation comes before the success reply. If the event has no activity,
                    // navigation is skipped silently and the page still gets isSuccess true.
                    navMailDetail(event, emlPath)
                    sendResult(bridgeContext, true)
                }
            }

            override fun onException(exception: AlimeiSdkException?) {
                H5Log.e(TAG, "exportAuditEml fail-->", exception)
                sendResult(bridgeContext, false)
            }
        })
    }

    private fun navMailDetail(event: H5Event?, emlPath: String?) {
        val activity = event?.activity ?: return
        AliMailInterface.getInterfaceImpl().nav2EmlMailDetailPage(activity, emlPath)
    }

    private fun sendResult(bridgeContext: H5BridgeContext?, isSuccess: Boolean) {
        val response = JSONObject().apply {
            put("isSuccess", isSuccess)
            // Only success carries an empty data object, while failures send isSuccess false
            // alone.
            if (isSuccess) {
                put("data", JSONObject())
            }
        }
        bridgeContext?.sendBridgeResult(response)
    }

    override fun handleEvent(event: H5Event?, bridgeContext: H5BridgeContext?): Boolean {
        if (event?.action == H5Plugin.MailEvents.H5_AUDIT_DETAIL) {
            handleAuditDetail(event, bridgeContext)
            return true
        }
        return super.handleEvent(event, bridgeContext)
    }

    override fun onPrepare(filter: H5EventFilter?) {
        filter?.addAction(H5Plugin.MailEvents.H5_AUDIT_DETAIL)
    }

    override fun onRelease() {
        super.onRelease()
    }
}

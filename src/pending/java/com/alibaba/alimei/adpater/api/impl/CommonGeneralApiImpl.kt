/*
 * Implements GeneralApi checks that decide whether mail addresses or links belong to the account's
 * own domain, delivering each result through the callback before the method returns. Domains are
 * compared ignoring case and must match exactly, so a subdomain does not count. The sync and font
 * methods do nothing here.
 */
package com.alibaba.alimei.adpater.api.impl

import android.net.Uri
import logging.Logger2
import com.alibaba.alimei.framework.ResultCallback
import com.alibaba.alimei.framework.api.AbsApiImpl
import com.alibaba.alimei.sdk.api.GeneralApi
import com.alibaba.alimei.sdk.model.AddressModel
import mailutil.EmailUtils
import collection.CollectionUtils

private const val TAG = "ComonGeneralApiImpl"

public class CommonGeneralApiImpl(accountName: String?) : AbsApiImpl(accountName), GeneralApi {
    override fun syncFeatures() {
    }

    override fun checkAndDownloadFont() {
    }

    override fun isFromInAllowList(
        list: List<AddressModel>?,
        callback: ResultCallback<Boolean>?,
    ) {
        // A null or empty list counts as allowed and reports true.
        if (CollectionUtils.isEmpty(list)) {
            callback?.onSuccess(true)
            return
        } else {
            // Result stays true only if every address has the account's domain; for example,
            // account domain a.com with addresses at A.com and b.com gives false.
            var result = true
            val accountName = EmailUtils.getDomain(accountName)
            list?.let {
                for (address in it) {
                    if (!accountName.equals(EmailUtils.getDomain(address.address), true)) {
                        result = false;
                    }
                }
            }
            callback?.onSuccess(result)
        }
    }

    override fun isLinkInAllowList(url: String?, callback: ResultCallback<Boolean>?) {
        // A null url, or a url without a host such as the relative foo/bar, reports false.
        if (url == null) {
            Logger2.log(TAG, "[isLinkInAllowList] fail for url empty")
            callback?.onSuccess(false)
            return
        }
        val host = Uri.parse(url).host
        if (host == null) {
            Logger2.log(TAG, "[isLinkInAllowList] fail for host empty")
            callback?.onSuccess(false)
            return
        }
        val accountName = EmailUtils.getDomain(accountName)
        // Exact match ignoring case: host MAIL.A.com against domain a.com gives false, while A.com
        // gives true.
        callback?.onSuccess(host.equals(accountName, true))
    }

    override fun syncServerGrayKeys() {
    }

}

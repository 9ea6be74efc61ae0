/*
 * Declares callback-only calls for visit reporting, URL validation, switch scope, invisible
 * watermark, audit export and access checks. None of these returns a ticket, so results reach the
 * caller only through the optional callback.
 */
package com.alibaba.alimei.restfulapi.service

import com.alibaba.alimei.restfulapi.response.data.FileDownloadResult
import com.alibaba.alimei.restfulapi.response.data.InvisibleWaterMarkResponse
import com.alibaba.alimei.restfulapi.response.data.SafeUrlValidateResult
import com.alibaba.alimei.restfulapi.response.data.SwitchScopeResult
import com.alibaba.alimei.restfulapi.response.data.gateway.DecisionResult

interface RpcGeneralService {

    fun reportVisit(source: String, params: Map<String, String>?, callback: RpcCallback<Void>?)

    fun reportVisitUrl(
        message: String, eventid: String, from: String,
        referer: String, url: String, callback: RpcCallback<Void>?
    )

    /**
     * The parameter name is backquoted because when is a Kotlin keyword.
     */
    fun validateUrl(
        url: String, template: String, server: String,
        `when`: String, callback: RpcCallback<SafeUrlValidateResult>?
    )

    fun getSwitchScope(template: String, callback: RpcCallback<SwitchScopeResult>?)
    fun getInvisibleWaterMark(callback: RpcCallback<InvisibleWaterMarkResponse>?)

    /**
     * 对邮件进行审计使用
     */
    fun exportAuditEml(
        source: String, callback: RpcCallback<FileDownloadResult>?
    )

    /**
     * 检查当前登录用户是否有权限访问
     */
    fun checkAccess(callback: RpcCallback<DecisionResult>?)
}

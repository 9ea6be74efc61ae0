/*
 * Sends account-scoped gateway calls for a scope lookup, a watermark lookup, audit mail export, an
 * access check, visit reporting and URL validation. Each method gets the account's token through
 * getAccessTokenAndCheckValid. It wraps the token with a query map (GET) or a JSON body (POST) via
 * GatewayRequestBuilder. It then hands the request to a new ServiceClientProxy built from
 * accountName, the inherited isAsynchronousService flag and one OpenApiMethods constant. Nothing
 * is kept between calls or returned, and the possibly null callback goes straight to the proxy.
 */
package com.alibaba.alimei.restfulapi.service.impl

import com.alibaba.alimei.restfulapi.auth.AuthProvider
import com.alibaba.alimei.restfulapi.parser.space.SpaceDownloadResponseParser
import com.alibaba.alimei.restfulapi.request.GatewayRequestBuilder
import com.alibaba.alimei.restfulapi.response.data.FileDownloadResult
import com.alibaba.alimei.restfulapi.response.data.InvisibleWaterMarkResponse
import com.alibaba.alimei.restfulapi.response.data.SafeUrlValidateResult
import com.alibaba.alimei.restfulapi.response.data.SwitchScopeResult
import com.alibaba.alimei.restfulapi.response.data.gateway.DecisionResult
import com.alibaba.alimei.restfulapi.service.RpcCallback
import com.alibaba.alimei.restfulapi.service.RpcGeneralService
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods
import com.alibaba.alimei.restfulapi.spi.http.ServiceClientProxy
import app.util4.GsonProvider
import com.alibaba.alimei.restfulapi.utils.RandomUtils

/**
 * The constructor arguments are only forwarded to BaseService, and the methods read accountName
 * and isAsynchronousService back from it.
 */
class GeneralServiceImpl(
    provider: AuthProvider,
    isAsynchronous: Boolean,
    accountName: String
) : BaseService(provider, isAsynchronous, accountName), RpcGeneralService {

    override fun getSwitchScope(key: String, callback: RpcCallback<SwitchScopeResult>?) {
        // This GET carries no query parameters, so key reaches the proxy only through the method
        // that copyOnFormatMethod builds below.
        val request = GatewayRequestBuilder.buildGeneralGetRequest(
            getAccessTokenAndCheckValid(this.accountName),
            null
        )
        ServiceClientProxy(
            accountName,
            isAsynchronousService,
            OpenApiMethods.METHOD_SWITCH_SCOPE.copyOnFormatMethod(key),
            false
        ).doGatewayGet(request, callback)
    }

    override fun getInvisibleWaterMark(callback: RpcCallback<InvisibleWaterMarkResponse>?) {
        val request = GatewayRequestBuilder.buildGeneralGetRequest(
            getAccessTokenAndCheckValid(this.accountName),
            null
        )
        ServiceClientProxy(
            accountName,
            isAsynchronousService,
            OpenApiMethods.METHOD_INVISIBLE_WATER_MARK,
            false
        ).doGatewayGet(request, callback)
    }

    override fun exportAuditEml(
        auditId: String,
        callback: RpcCallback<FileDownloadResult>?
    ) {
        val request = GatewayRequestBuilder.buildGeneralGetRequest(
            getAccessTokenAndCheckValid(this.accountName),
            null
        )
        // auditId is used only to format the method, and the request itself carries no parameters.
        val clientProxy = ServiceClientProxy(
            accountName,
            isAsynchronousService,
            OpenApiMethods.METHOD_EXPORT_AUDIT_EML.copyOnFormatMethod(auditId),
            false
        )
        // This must be set before doGatewayGet so that the download response goes through
        // SpaceDownloadResponseParser, and no other method in this class sets a parser.
        clientProxy.setHttpResponseParser(SpaceDownloadResponseParser.parser)
        clientProxy.doGatewayGet(request, callback)
    }

    override fun checkAccess(callback: RpcCallback<DecisionResult>?) {
        // The body is "{}" because Gson serializes the empty map as an empty JSON object, so the
        // POST carries the token but no fields.
        val request = GatewayRequestBuilder.buildGeneralRequest(
            getAccessTokenAndCheckValid(this.accountName),
            GsonProvider.getGson().toJson(emptyMap<Any, Any>())
        )
        ServiceClientProxy(
            accountName,
            isAsynchronousService,
            OpenApiMethods.METHOD_CHECK_ACCESS,
            false
        ).doGatewayPost(request, callback)
    }

    override fun reportVisit(activity: String, properties: Map<String, String>?, callback: RpcCallback<Void>?) {
        // A LinkedHashMap keeps insertion order, so Gson writes the keys as activity, properties,
        // fingerprint, ret.
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["activity"] = activity
        // A null properties map leaves the key out instead of sending null. For example, activity
        // "open" with null properties gives {"activity":"open","fingerprint":"…","ret":"0"}.
        properties?.let {
            map["properties"] = properties
        }
        // A value is generated on each call and sent only as fingerprint, and it is neither kept
        // nor returned.
        val fingerprint: String = RandomUtils.generateRpcUUid()
        map["fingerprint"] = fingerprint
        // ret is always the string "0" and never a number.
        map["ret"] = "0"

        val request = GatewayRequestBuilder.buildGeneralRequest(
            getAccessTokenAndCheckValid(this.accountName),
            GsonProvider.getGson().toJson(map)
        )
        ServiceClientProxy(
            accountName,
            isAsynchronousService,
            OpenApiMethods.METHOD_REPORT_VISIT,
            false
        ).doGatewayPost(request, callback)
    }

    override fun validateUrl(email: String, url: String, itemType: String, itemId: String, callback: RpcCallback<SafeUrlValidateResult>?) {
        // All four values are non-null Strings, so the body always has exactly these keys in this
        // order.
        val map = LinkedHashMap<String, String>().apply {
            this["email"] = email
            this["url"] = url
            this["itemType"] = itemType
            this["itemId"] = itemId
        }

        val request = GatewayRequestBuilder.buildGeneralRequest(
            getAccessTokenAndCheckValid(this.accountName),
            GsonProvider.getGson().toJson(map)
        )

        ServiceClientProxy(
            accountName,
            isAsynchronousService,
            OpenApiMethods.METHOD_SAFE_URL_VALIDATE,
            false
        ).doGatewayPost(request, callback)
    }

    override fun reportVisitUrl(email: String, url: String, itemType: String, itemId: String, action: String, callback: RpcCallback<Void>?) {
        // This is the same body as validateUrl, with action added as a fifth key.
        val map = LinkedHashMap<String, String>().apply {
            this["email"] = email
            this["url"] = url
            this["itemType"] = itemType
            this["itemId"] = itemId
            this["action"] = action
        }

        val request = GatewayRequestBuilder.buildGeneralRequest(
            getAccessTokenAndCheckValid(this.accountName),
            GsonProvider.getGson().toJson(map)
        )

        ServiceClientProxy(
            accountName,
            isAsynchronousService,
            OpenApiMethods.METHOD_REPORT_VISIT_URL,
            false
        ).doGatewayPost(request, callback)
    }
}

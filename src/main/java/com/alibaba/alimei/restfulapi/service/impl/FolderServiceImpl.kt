/*
 * Builds a folder subscription and do-not-disturb settings body from the given values, serializes
 * it to JSON, and posts it through a ServiceClientProxy. The proxy's reply is parsed into a
 * Boolean for the callback.
 */
package com.alibaba.alimei.restfulapi.service.impl

import com.alibaba.alimei.restfulapi.auth.AuthProvider
import com.alibaba.alimei.restfulapi.data.SubscribeFolder
import com.alibaba.alimei.restfulapi.parser.BooleanParser
import com.alibaba.alimei.restfulapi.request.ServiceRequestsBuilder
import com.alibaba.alimei.restfulapi.request.data.SubscribeSettingReqData
import com.alibaba.alimei.restfulapi.service.RpcCallback
import com.alibaba.alimei.restfulapi.service.RpcFolderService
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods
import com.alibaba.alimei.restfulapi.spi.http.ServiceClientProxy

class FolderServiceImpl(authProvider: AuthProvider, async: Boolean, accountName: String) :
    BaseService(authProvider, false, accountName), RpcFolderService {
    override fun subscrubleSetting(
        dndStartTime: Int, dndDuration: Int, enablePush: Boolean,
        enablePushDnd: Boolean, userFolderSet: List<SubscribeFolder>?,
        deviceid: String?, callback: RpcCallback<Boolean>?
    ): RpcServiceTicket? {
        // The start time and duration are sent as strings, so a start time of 480 becomes "480".
        val deviceSet = SubscribeSettingReqData.DeviceSet.Builder()
            .setDndDuration(dndDuration.toString())
            .setDndStartTime(dndStartTime.toString())
            .setEnablePush(enablePush)
            .setEnablePushDnd(enablePushDnd)
            .build()
        // The folder list and device id are passed on as given, including null.
        val requestData = SubscribeSettingReqData.Builder()
            .setDeviceSet(deviceSet)
            .setDeviceid(deviceid)
            .setUserFolderSet(userFolderSet)
            .build()
        val request = ServiceRequestsBuilder.buildGeneralDataServiceRequest(
            accessTokenAndCheckValid, requestData.toJson()
        )
        val proxy = ServiceClientProxy(
            this.accountName, isAsynchronousService,
            OpenApiMethods.METHOD_SUBSCRIBLE_SETTING, true
        )
        // Without this parser, the callback's Boolean result could not be produced from the HTTP
        // reply.
        proxy.setHttpResponseParser(BooleanParser.parser)
        // The ticket returned is the one the proxy gives for this post.
        return proxy.doPost(request, callback)
    }
}

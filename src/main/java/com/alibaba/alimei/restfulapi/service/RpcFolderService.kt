package com.alibaba.alimei.restfulapi.service

import com.alibaba.alimei.restfulapi.data.SubscribeFolder

/**
 * Folder subscription and do-not-disturb settings. The implementation sends start time and
 * duration to the server as strings.
 */
interface RpcFolderService {
    /**
     * 邮箱文件夹订阅&免打扰设置接口
     *
     * @param dndStartTime
     * @param dndDuration
     * @param enablePush
     * @param enablePushDnd
     * @param userFolderSet
     * @param deviceid  手机标记
     * @param callback
     */
    fun subscrubleSetting(
        dndStartTime: Int, dndDuration: Int, enablePush: Boolean,
        enablePushDnd: Boolean, userFolderSet: List<SubscribeFolder>?,
        deviceid: String?, callback: RpcCallback<Boolean>?
    ): RpcServiceTicket?
}

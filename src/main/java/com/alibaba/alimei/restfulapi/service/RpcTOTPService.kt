/*
 * Declares one call that fetches a secret key for an email address.
 */
package com.alibaba.alimei.restfulapi.service

import com.alibaba.alimei.restfulapi.response.data.gateway.GetSecretKeyResult

interface RpcTOTPService {
    fun getSecretKey(email: String, callback: RpcCallback<GetSecretKeyResult>): RpcServiceTicket
}

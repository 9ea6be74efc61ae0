/*
 * Holds the tokens and device details carried by a logout request.
 */
package com.alibaba.alimei.restfulapi.request.data

class LogoutRequestData(
    val refreshToken: String?,
    val accessToken: String?,
    val os: String?,
    val deviceModel: String?,
    val deviceCode: String?
) : RestfulBaseRequestData() {

}

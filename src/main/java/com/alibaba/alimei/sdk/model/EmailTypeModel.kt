/*
 * Mirrors the gateway EmailType constants; toString yields each constant's own name, such as USER.
 */
package com.alibaba.alimei.sdk.model

import com.alibaba.alimei.restfulapi.response.data.gateway.EmailType

enum class EmailTypeModel(name: String) {
    USER(EmailType.USER.name),
    GROUP(EmailType.GROUP.name),
    UNKNOWN(EmailType.UNKNOWN.name),
    NOT_FOUND(EmailType.NOT_FOUND.name)
}

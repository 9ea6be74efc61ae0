/*
 * Mutable holder for a file's path, names and MIME type; every field starts null until set.
 */
package com.alibaba.alimei.restfulapi.request.data.gateway

data class HttpFileInfo(
    var filePath: String? = null,
    var name: String? = null,
    var fileName: String? = null,
    var mimeType: String? = null
)

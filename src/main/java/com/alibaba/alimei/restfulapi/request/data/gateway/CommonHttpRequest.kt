/*
 * Describes a generic HTTP call by path and method, defaulting to GET, with optional data and
 * multipart files.
 */
package com.alibaba.alimei.restfulapi.request.data.gateway

data class CommonHttpRequest(val path: String,
                             val method: String = "GET",
                             val data: Map<String, Any?>?,
                             val multipart: List<HttpFileInfo>?)

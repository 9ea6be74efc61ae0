package com.alibaba.alimei.sdk.api.impl

import java.util.concurrent.ConcurrentHashMap

private const val INVISIBLE_WATERMARK_REQUEST_TIME_KEY = "invisible_watermark_request_time_"
private const val TAG = "GeneralApiImpl"
/**
 * Backed by ConcurrentHashMap, so concurrent adds and checks need no extra locking.
 */
internal val sSwitchScopeFallbackTriggered: MutableSet<String> = ConcurrentHashMap.newKeySet()

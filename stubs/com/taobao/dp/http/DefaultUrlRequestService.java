/*
 * Stand-in for the device security guard's request service (com.taobao.dp, a vendor SDK with no
 * public artifact): the channel the SDK would use to reach its token server. Nothing is sent here.
 */
package com.taobao.dp.http;

public class DefaultUrlRequestService {
}

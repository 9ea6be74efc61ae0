/*
 * Empty marker type used as the post-message response payload.
 */
package com.alibaba.alimei.lanucher.vip;

import request.ResponseDataMarker;

public class PostMsgResponseData implements ResponseDataMarker {}

/*
 * Response wrapper for the post-message call, narrowing getData to PostMsgResponseData, which is
 * filled through setData.
 */
package com.alibaba.alimei.lanucher.vip;

import mtopsdk.mtop.domain.BaseOutDo;

public class PostMsgResponse extends BaseOutDo {
    private PostMsgResponseData data;
    @Override
    public PostMsgResponseData getData() {
        return this.data;
    }
    public void setData(PostMsgResponseData data) {
        this.data = data;
    }
}

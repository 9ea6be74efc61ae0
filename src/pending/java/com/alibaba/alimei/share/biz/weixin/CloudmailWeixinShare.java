/*
 * Supplies a fixed Weixin app id to the share code through the IWeixinShare interface.
 */
package com.alibaba.alimei.share.biz.weixin;

import com.alibaba.alimei.share.weinxin.IWeixinShare;

public class CloudmailWeixinShare implements IWeixinShare {
    private static final String CLOUDMAIL_WEIXIN_APPID = "YOUR_WEIXIN_APP_ID";

    @Override
    public String getAppId() {
        return CLOUDMAIL_WEIXIN_APPID;
    }
}

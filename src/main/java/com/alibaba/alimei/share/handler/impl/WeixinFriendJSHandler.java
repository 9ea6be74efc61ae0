/*
 * Weixin handler that shares a webpage card built from title and link only, with share type 1.
 */
package com.alibaba.alimei.share.handler.impl;

import android.graphics.Bitmap;

import com.alibaba.alimei.restfulapi.support.GsonTools;
import com.alibaba.alimei.share.handler.WeixinAbsJSHandler;
import com.alibaba.alimei.share.weinxin.WeixinFriendShareObject;
import com.alibaba.alimei.share.weinxin.WeixinShareManager;
import com.alibaba.cloudmail.R;
import com.google.gson.Gson;

public class WeixinFriendJSHandler extends WeixinAbsJSHandler<WeixinFriendShareObject>{
    @Override
    protected WeixinFriendShareObject fromJson(String json) {
        Gson gson = GsonTools.getGsonInstance();
        return gson.fromJson(json,WeixinFriendShareObject.class);
    }

    @Override
    protected String getPicUrl(WeixinFriendShareObject shareObject) {
        return shareObject.imgUrl;
    }

    @Override
    protected WeixinShareManager.ShareContent createShareContent(WeixinFriendShareObject shareObject, Bitmap bitmap) {
        WeixinShareManager.ShareContent content;
        // Uses the downloaded picture as the thumbnail when there is one; otherwise the app logo
        // resource id is passed instead.
        if (bitmap != null) {
            // The description argument is null here, while WeixinJSHandler passes desc.
            content = new WeixinShareManager.ShareContentWebpage(shareObject.title,null,shareObject.link,bitmap);
        } else {
            content = new WeixinShareManager.ShareContentWebpage(shareObject.title,null,shareObject.link, R.drawable.alimei_logo);
        }
        return content;
    }

    @Override
    protected int getShareType() {
        // Goes unchanged to shareByWeixin and tells this variant apart from WeixinJSHandler, which
        // returns 0.
        return 1;
    }
}

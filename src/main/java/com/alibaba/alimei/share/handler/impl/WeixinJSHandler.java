/*
 * Weixin handler that parses JSON into a share object and sends a webpage card with title,
 * description and link, using share type 0.
 */
package com.alibaba.alimei.share.handler.impl;

import android.graphics.Bitmap;

import com.alibaba.alimei.restfulapi.support.GsonTools;
import com.alibaba.alimei.share.handler.WeixinAbsJSHandler;
import com.alibaba.alimei.share.weinxin.WeixinShareManager;
import com.alibaba.alimei.share.weinxin.WeixinShareObject;
import com.alibaba.cloudmail.R;
import com.google.gson.Gson;

public class WeixinJSHandler extends WeixinAbsJSHandler<WeixinShareObject> {
    @Override
    protected WeixinShareObject fromJson(String json) {
        Gson gson = GsonTools.getGsonInstance();
        return gson.fromJson(json,WeixinShareObject.class);
    }

    @Override
    protected String getPicUrl(WeixinShareObject shareObject) {
        // A null or empty imgUrl makes the base class skip the download, so createShareContent
        // then gets a null bitmap.
        return shareObject.imgUrl;
    }

    @Override
    protected WeixinShareManager.ShareContent createShareContent(WeixinShareObject shareObject, Bitmap bitmap) {
        WeixinShareManager.ShareContent content;
        // A non-null bitmap becomes the card image; a null one selects the constructor that takes
        // the logo drawable id.
        if (bitmap != null) {
            content = new WeixinShareManager.ShareContentWebpage(shareObject.title,shareObject.desc,shareObject.link,bitmap);
        } else {
            content = new WeixinShareManager.ShareContentWebpage(shareObject.title,shareObject.desc,shareObject.link, R.drawable.alimei_logo);
        }
        return content;
    }

    @Override
    protected int getShareType() {
        // Passed unchanged to shareByWeixin, distinguishing this handler from the friend variant's
        // type 1.
        return 0;
    }
}

// Stand-in for the app's WeChat share layer over the WeChat open SDK (no registry serves that SDK).
// It hands the shared page to the installed WeChat app (package com.tencent.mm) as a plain-text
// ACTION_SEND (title, description and link); share type 0 is a chat, 1 the timeline. Without WeChat
// installed it says so in a toast.
package com.alibaba.alimei.share.weinxin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

public class WeixinShareManager {

    public static final int WEIXIN_SHARE_TYPE_TALK = 0;
    public static final int WEIXIN_SHARE_TYPE_FRIENDS = 1;

    private static WeixinShareManager instance;

    private final Context context;

    private WeixinShareManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized WeixinShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new WeixinShareManager(context);
        }
        return instance;
    }

    public void shareByWeixin(ShareContent content, int shareType) {
        if (!WeixinShareUtil.isWeixinInstalled(context)) {
            Toast.makeText(context, "WeChat is not installed", Toast.LENGTH_SHORT).show();
            return;
        }
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{content.title, content.content, content.url}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(WeixinShareUtil.WEIXIN_PACKAGE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, content.title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        intent.putExtra("weixin_share_type", shareType == WEIXIN_SHARE_TYPE_FRIENDS ? "timeline" : "chat");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** What one share carries. */
    public abstract static class ShareContent {
        final String title;
        final String content;
        final String url;

        ShareContent(String title, String content, String url) {
            this.title = title;
            this.content = content;
            this.url = url;
        }
    }

    /** A web page: its title, description, link and a thumbnail (a picture or a drawable id). */
    public static class ShareContentWebpage extends ShareContent {
        final Bitmap picture;
        final int pictureResource;

        public ShareContentWebpage(String title, String content, String url, Bitmap picture) {
            super(title, content, url);
            this.picture = picture;
            this.pictureResource = 0;
        }

        public ShareContentWebpage(String title, String content, String url, int pictureResource) {
            super(title, content, url);
            this.picture = null;
            this.pictureResource = pictureResource;
        }
    }
}

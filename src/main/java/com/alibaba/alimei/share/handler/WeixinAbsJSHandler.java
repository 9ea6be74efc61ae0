/*
 * Shares a JSON-described item to Weixin in three stages. The subclass parses the JSON and names a
 * picture URL on the calling thread. The picture is then downloaded on a NORMAL-priority pool
 * thread, and the share content is built and sent on the main looper. Subclasses supply parsing,
 * the picture URL, the content and the share type; a separate helper writes a bitmap to a JPEG
 * file.
 */
package com.alibaba.alimei.share.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.alimei.sdk.threadpool.ThreadPoolManager;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.alibaba.alimei.share.weinxin.WeixinShareManager;
import com.alibaba.alimei.util.AppState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class WeixinAbsJSHandler<T> extends AbsJSShareHandler {
    @Override
    public String parseShare(final Context context, String json) {
        // Parsing and getPicUrl run on the caller's thread before any background work starts.
        final T shareObject = fromJson(json);
        final String picUrl = getPicUrl(shareObject);

        Runnable task = new Runnable() {
            @Override
            public void run() {
                final Bitmap pic = downlaodPic(picUrl);

                // Posting to the main looper keeps content creation and the share call on the UI
                // thread; pic is null when the URL was empty.
                Handler mainHandler = new Handler(context.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WeixinShareManager.ShareContent content = createShareContent(shareObject, pic);
                        WeixinShareManager.getInstance(context).shareByWeixin(content, getShareType());
                    }
                });
            }
        };
        ThreadPoolManager.getInstance(ThreadPriority.NORMAL).execute(task);
        // Returns null at once, while the share finishes later on other threads.
        return null;
    }

    private Bitmap downlaodPic(String picUrl) {
        // A null or empty URL skips the download, so createShareContent receives a null bitmap and
        // subclasses fall back to a logo.
        if (TextUtils.isEmpty(picUrl)) {
            return null;
        }
        return AppState.downloadBitmap(picUrl);
    }

    public void saveMyBitmap(String bitName, Bitmap mBitmap) throws IOException {

        // Writes to a fixed path built as /sdcard/ plus bitName plus .jpg at JPEG quality 100;
        // FileOutputStream truncates any existing file.
        File f = new File("/sdcard/" + bitName + ".jpg");

        f.createNewFile();
        FileOutputStream fOut = null;

        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        try {
            fOut.flush();

        } catch (IOException e) {
            e.printStackTrace();
            fOut.close();
            throw e;
        }
        try {

            fOut.close();
        } catch (IOException e) {

            e.printStackTrace();
            throw e;

        }

    }

    protected abstract WeixinShareManager.ShareContent createShareContent(T shareObject, Bitmap bitmap);

    protected abstract String getPicUrl(T shareObject);

    protected abstract T fromJson(String json);

    /**
     * Passed unchanged to shareByWeixin; the two subclasses return 0 and 1.
     */
    protected abstract int getShareType();
}

/*
 * Turns image sources found by MailHtml into Drawables whose width is capped at maxImageWidth. An
 * http source is served from a cache file named after the source's hashCode. When that file is
 * missing and the source has not failed before, a pool thread downloads it and then re-parses
 * srcText into the TextView on the handler's thread. That second parse calls getDrawable again and
 * now finds either the cached file or a recorded failure. A file: source is decoded through
 * MediaStore when the default account's mail API knows the attachment, and every other source gets
 * a 30dp placeholder.
 */
package com.alibaba.alimei.widget.mail.richtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.TextView;

import com.alibaba.alimei.base.utils.DimensionUtils;
import com.alibaba.alimei.framework.path.PathManager;
import com.alibaba.alimei.ui.library.R;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.threadpool.ThreadPoolManager;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;

public class NetworkImageGetter implements MailHtml.ImageGetter {

    Context mContext;
    TextView mTextView;
    String srcText;
    /**
     * Pool threads write this set while getDrawable reads it through isFailed, so every access is
     * synchronized on this object.
     */
    HashSet<String> mFailedSet = new HashSet<String>();
    Handler mHandler;
    int maxImageWidth;

    public NetworkImageGetter(Context context, TextView textView, String text, int maxImageWidth) {
        mContext = context;
        mTextView = textView;
        srcText = text;
        this.maxImageWidth = maxImageWidth;
        // new Handler() binds to the Looper of the constructing thread, and the re-render is
        // posted there, so construct this on the thread that owns mTextView.
        mHandler = new Handler();
    }

    /**
     * Runs on a pool thread and posts a re-render whether the download succeeded or failed. On
     * failure the next pass finds the source in mFailedSet and shows the placeholder instead of
     * starting another download, which ends the cycle.
     */
    final class LoadNetPicThread implements Runnable {

        String url;

        public LoadNetPicThread(String src) {
            url = src;
        }

        @Override
        public void run() {
            loadNetPic(url);
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mTextView.setText(MailHtml.fromHtml(srcText, NetworkImageGetter.this, null, maxImageWidth));
                    }
                });
            }
        }
    };

    @Override
    public Drawable getDrawable(String source) {

        // A null source becomes "" and falls through to the final placeholder branch.
        if (source == null)
            source = "";

        Drawable drawable = null;
        String picPath = PathManager.getCachePath();
        // This is the same path that loadNetPic writes, so a file saved by the download is found
        // here on the next parse.
        File picFile = new File(picPath + "/" + source.hashCode());

        // 网络图片
        if (source.startsWith("http")) {

            if (picFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(picFile.getAbsolutePath());
                drawable = new BitmapDrawable(bitmap);
                if (mContext == null || bitmap == null || drawable == null) {
                    drawable = getDefaultDrawable();
                } else {
                    // The bitmap's pixel size is treated as dp and scaled by screen density, then
                    // the aspect ratio is kept while the width is clamped. For example, with
                    // w=1200, h=800 and maxImageWidth=600, h becomes 800*0.5=400 and w becomes
                    // 600.
                    int w = DimensionUtils.dpToPx(mContext, bitmap.getWidth());
                    int h = DimensionUtils.dpToPx(mContext, bitmap.getHeight());
                    if (w > maxImageWidth) {
                        h = (int) (h * (maxImageWidth * 1.f / w));
                        w = maxImageWidth;
                    }
                    drawable.setBounds(0, 0, w, h);
                }
            } else if (isFailed(source)) {
                drawable = getDefaultDrawable();
            } else {
                // Returning null shows nothing for now; LoadNetPicThread's posted setText fills
                // the image in later.
                ThreadPoolManager.getInstance(ThreadPriority.NORMAL).execute(new LoadNetPicThread(source));
                return null;
            }

        }
        // 内部图片
        else if (source.startsWith("file:")) {
            // Only the default account is checked, and if its mail API is null the method returns
            // null rather than the placeholder.
            MailApi mailApi = AlimeiSdk.getMailApi(AlimeiSdk.getAccountApi().getDefaultAccountName());
            if (mailApi == null) {
                return null;
            }
            if (mailApi.queryAttachmentByContentUri(source) != null) {
                Bitmap bitmap = null;
                // Catching Throwable also covers errors such as OutOfMemoryError while decoding a
                // large image; any failure ends with the placeholder below.
                try {
                    bitmap = getBitmapFromUri(AlimeiSdk.getContext(), source);
                    drawable = new BitmapDrawable(bitmap);
                } catch (Throwable e) {
                    drawable = null;
                }
                if (mContext == null || drawable == null || bitmap == null) {
                    drawable = getDefaultDrawable();
                } else {
                    int w = DimensionUtils.dpToPx(mContext, bitmap.getWidth());
                    int h = DimensionUtils.dpToPx(mContext, bitmap.getHeight());
                    if (w > maxImageWidth) {
                        h = (int) (h * (maxImageWidth * 1.f / w));
                        w = maxImageWidth;
                    }
                    drawable.setBounds(0, 0, w, h);
                }
            } else {
                drawable = getDefaultDrawable();
            }
        } else if (source.startsWith("cid:")) {
            drawable = getDefaultDrawable();
        } else {
            drawable = getDefaultDrawable();
        }

        return drawable;
    }

    /**
     * Returns true when the set is null as well as when it contains the source, so either case
     * falls back to the placeholder.
     */
    private synchronized boolean isFailed(String source) {
        return mFailedSet == null || mFailedSet.contains(source);
    }

    /**
     * Returns null when the SDK context is null. Otherwise it returns the no-image drawable as a
     * 30dp square, using the SDK context for resources and mContext for the dp conversion.
     */
    private Drawable getDefaultDrawable() {
        Drawable drawable = null;
        if (AlimeiSdk.getContext() == null) {
            drawable = null;
        } else {
            drawable = AlimeiSdk.getContext().getResources().getDrawable(R.drawable.ic_no_img);
            drawable.setBounds(0, 0, DimensionUtils.dpToPx(mContext,30), DimensionUtils.dpToPx(mContext,30));
        }
        return drawable;
    }

    /**
     * Any exception from parsing or decoding is logged, and the method returns null.
     */
    private Bitmap getBitmapFromUri(Context context, String uri) {
        Bitmap bitmap = null;
        try {
            Uri bmpUri = Uri.parse(uri);
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), bmpUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 加载图片
     */
    private void loadNetPic(String urlString) {
        InputStream is = null;
        FileOutputStream fos = null;
        String picPath = PathManager.getCachePath();
        File picFile = new File(picPath + "/" + urlString.hashCode());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
            // A connect or read taking over 5 seconds throws, which sends control to the catch
            // block and marks the URL as failed.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("GET");
            // Any response other than 200, including a redirect, is recorded as a failure without
            // a file being created.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = connection.getInputStream();
                fos = new FileOutputStream(picFile);

                // Copies the body to the cache file in 1 KB chunks until read returns -1.
                int len = 0;
                byte[] buffer = new byte[1024];
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }

                // A successful download clears an earlier failure, so getDrawable stops forcing
                // the placeholder for this URL.
                synchronized (this) {
                    if (mFailedSet != null && mFailedSet.contains(urlString)) {// 从failedSet移除已经下载好的图片
                        mFailedSet.remove(urlString);
                    }
                }
            } else {
                synchronized (this) {
                    if (mFailedSet != null && !mFailedSet.contains(urlString)) {// 记录新得下载失败的图片
                        mFailedSet.add(urlString);
                    }
                }
            }
        } catch (Exception e) {
            // fos is non-null only if the file was opened, so a partially written file is deleted
            // and not decoded later as a cache hit.
            if (fos != null) {
                picFile.delete();
            }
            synchronized (this) {
                if (mFailedSet != null && !mFailedSet.contains(urlString)) {// 记录新得下载失败的图片
                    mFailedSet.add(urlString);
                }
            }
        } finally {
            // Both streams are closed here on every path, and errors while closing are only
            // logged.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

/*
 * Glide-backed AttachmentImageLoader shared as one lazily created instance. It picks a URL, either
 * the attachment's content URI or, for non-calendar attachments, a generated mail image URL built
 * from the token and mail id. It then starts a center-cropped, size-overridden Glide request into
 * the ImageView and reports the outcome through ImageLoadCallback. It returns true only when a
 * request was started, not when the image has arrived.
 */
package com.alibaba.alimei.biz.base.ui.library.attachment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.alibaba.alimei.restfulapi.service.ServiceUrlHelper;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import media.drawable.DrawableRequestOptions;

import com.bumptech.glide.request.target.Target;

public class GlideAttachmentImageLoader implements AttachmentImageLoader {

    private static transient IpChange $ipChange;

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile GlideAttachmentImageLoader instance;

    public static AttachmentImageLoader getInstance() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1864941836")) {
            return (AttachmentImageLoader) change.ipc$dispatch("1864941836", new Object[0]);
        }

        if (null == instance) {
            synchronized (GlideAttachmentImageLoader.class) {
                if (null == instance) {
                    instance = new GlideAttachmentImageLoader();
                }
            }
        }

        return instance;
    }

    @Override
    public boolean loadImage(Context context, String accountName, String token, String mailId,
                             int width, int height, ImageView imageView,
                             AttachmentModel attachment, final ImageLoadCallback callback) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "2045656436")) {
            return (Boolean) change.ipc$dispatch("2045656436",
                    new Object[]{this, context, accountName, token, mailId, width, height, imageView, attachment, callback});
        }

        String url = null;
        // A non-empty content URI wins; if there is none, a calendar attachment gets no URL and
        // the method returns false.
        if (!TextUtils.isEmpty(attachment.contentUri)) {
            url = attachment.contentUri;
        } else if (!attachment.isFromCalendar()) {
            // Built from the caller's token and mail id together with the attachment's id and
            // name.
            url = ServiceUrlHelper.generateMailImageUrl(token, mailId,
                    attachment.attachmentId, attachment.name, "jpg", 256, 256, 90);
        }

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // Both dimensions must be positive: a size of 0 by 200, for example, returns false without
        // loading anything or calling the callback.
        if (width > 0 && height > 0) {
            // Crops to fill exactly width by height, gives up after 30000 ms, and caches only the
            // transformed result on disk, so a request at another size is fetched and decoded
            // again.
            RequestOptions options = new RequestOptions().centerCrop().override(width, height).timeout(30000)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

            Glide.with(context).load(url).apply(options)
                    .transition(DrawableRequestOptions.defaultOptions())
                    .listener(new RequestListener<Drawable>() {
                        private static transient IpChange $ipChange;

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            IpChange change = $ipChange;
                            if (AndroidInstantRuntime.support(change, "-1567988393")) {
                                return (Boolean) change.ipc$dispatch("-1567988393", new Object[]{this, e, model, target, isFirstResource});
                            }

                            // Returning true stops Glide from passing the failure on to the
                            // target, so no error drawable is set; the callback is how the caller
                            // learns of it.
                            if (callback != null) {
                                callback.onLoadFailed();
                            }
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            IpChange change = $ipChange;
                            if (AndroidInstantRuntime.support(change, "1085929525")) {
                                return (Boolean) change.ipc$dispatch("1085929525",
                                        new Object[]{this, resource, model, target, dataSource, isFirstResource});
                            }

                            // Because true is returned, Glide does not update the target itself,
                            // so the drawable is set here by hand with no transition before
                            // success is reported.
                            target.onResourceReady(resource, null);
                            if (callback != null) {
                                callback.onLoadSuccess();
                            }
                            return true;
                        }
                    })
                    .into(imageView);
            // True means only that the request was queued; its outcome comes later through the
            // callback.
            return true;
        }

        return false;
    }
}

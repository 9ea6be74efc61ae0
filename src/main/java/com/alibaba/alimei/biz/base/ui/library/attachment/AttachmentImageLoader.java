/*
 * Contract for drawing an attachment thumbnail into an ImageView at a given size; the Glide
 * implementation returns true only when it starts a request.
 */
package com.alibaba.alimei.biz.base.ui.library.attachment;

import android.content.Context;
import android.widget.ImageView;

import com.alibaba.alimei.sdk.model.AttachmentModel;

public interface AttachmentImageLoader {
    boolean loadImage(Context context, String accountName, String token, String mailId,
                      int width, int height, ImageView imageView,
                      AttachmentModel attachment, ImageLoadCallback callback);
}

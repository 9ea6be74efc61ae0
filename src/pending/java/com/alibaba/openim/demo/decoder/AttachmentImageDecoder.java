/*
 * Decodes attachment images through a CommonDecoder sized from the attachment width and height
 * dimension resources.
 */
package com.alibaba.openim.demo.decoder;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.alibaba.doraemon.image.ImageInputStream;
import com.alibaba.laiwang.photokit.graphics.decoder.CommonDecoder;
import com.alibaba.laiwang.photokit.utils.ImageSizeUtils;
import com.alibaba.openim.demo.IM;
import com.alibaba.openim.demo.R;

public class AttachmentImageDecoder {

    CommonDecoder mCommonDecoder;

    public AttachmentImageDecoder() {
        final Context context = IM.getContext();
        int decodeWidth = context.getResources().getDimensionPixelSize(R.dimen.alm_mail_attachment_width);
        // The height uses getDimensionPixelOffset, which truncates, while the width uses
        // getDimensionPixelSize, which rounds.
        int decodeHeight = context.getResources().getDimensionPixelOffset(R.dimen.alm_mail_attachment_height);
        ImageSizeUtils.Size size = new ImageSizeUtils.Size(decodeWidth,decodeHeight);
        ImageSizeUtils.Size quardSize = new ImageSizeUtils.Size(decodeHeight,decodeWidth);
        // The request size from width-by-height becomes CommonDecoder's third argument and the one
        // from the swapped height-by-width size becomes its second; keep that order when editing.
        ImageSizeUtils.RequestSize reqQuardSize = ImageSizeUtils.getRequestSize(context,size);
        ImageSizeUtils.RequestSize reqSize = ImageSizeUtils.getRequestSize(context, quardSize);
        mCommonDecoder = new CommonDecoder(IM.getContext(),reqSize,reqQuardSize);
    }

    public BitmapDrawable decode(ImageInputStream inputStream, String cmd) {
        return mCommonDecoder.decode(inputStream, cmd);
    }
}

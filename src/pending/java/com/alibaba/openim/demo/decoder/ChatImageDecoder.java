/*
 * Decodes a chat image at screen-based request sizes, then clips it to the shape of a nine-patch
 * that each subclass names through getMarkRes. The nine-patch is stretched over a transparent
 * bitmap the size of the decoded image, and the image is drawn on top with SRC_IN, so only pixels
 * where the nine-patch is non-transparent remain.
 */
package com.alibaba.openim.demo.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;

import com.alibaba.doraemon.image.ImageInputStream;
import com.alibaba.laiwang.photokit.graphics.decoder.CommonDecoder;
import com.alibaba.laiwang.photokit.utils.ImageSizeUtils;
import com.alibaba.openim.demo.IM;

public abstract class ChatImageDecoder {

    CommonDecoder mCommonDecoder;

    protected ChatImageDecoder() {
        final Context context = IM.getContext();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        ImageSizeUtils.Size size = new ImageSizeUtils.Size(screenWidth,screenHeight);
        ImageSizeUtils.Size quardSize = new ImageSizeUtils.Size(screenHeight,screenWidth);
        // As in AttachmentImageDecoder, the width-by-height request goes third and the swapped one
        // second; here both come from the screen size at construction time.
        ImageSizeUtils.RequestSize reqQuardSize = ImageSizeUtils.getRequestSize(context,size);
        ImageSizeUtils.RequestSize reqSize = ImageSizeUtils.getRequestSize(context, quardSize);
        mCommonDecoder = new CommonDecoder(IM.getContext(),reqSize,reqQuardSize);


    }
    protected abstract int getMarkRes();

    public BitmapDrawable decode(ImageInputStream inputStream, String cmd) {
        final Context context = IM.getContext();
        BitmapDrawable decode = mCommonDecoder.decode(inputStream, cmd);
        if(decode != null){
            Bitmap bitmap = decode.getBitmap();
            // ARGB_4444 keeps an alpha channel for the clipped edges, at 4 bits per channel.
            Bitmap roundBitmap = Bitmap.createBitmap(decode.getIntrinsicWidth(),decode.getIntrinsicHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = getCanvas(roundBitmap);
            int roundDrawableId = getMarkRes();
            Rect rect = new Rect(0,0,decode.getIntrinsicWidth(),decode.getIntrinsicHeight());
            // The resource must be a nine-patch, otherwise this cast throws ClassCastException.
            NinePatchDrawable drawable = (NinePatchDrawable)context.getResources().getDrawable(roundDrawableId);
            if(drawable != null){
                drawable.setBounds(rect);
                drawable.draw(canvas);
            }
            Paint paint = getPaint();
            // SRC_IN keeps the bitmap's pixels only where the mask already drawn has alpha, scaled
            // by that alpha.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap,rect,rect,paint);
            BitmapDrawable roundDecode = new BitmapDrawable(roundBitmap);
            decode = roundDecode;
        }
        return decode;
    }

    private static Canvas getCanvas(Bitmap sbmp) {
        Bitmap bmp = sbmp;
        Canvas canvas = new Canvas(bmp);
        canvas.drawARGB(0, 0, 0, 0);
        return canvas;
    }

    private static Paint getPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // An opaque paint colour keeps the drawn bitmap at full opacity, because the paint's alpha
        // multiplies bitmap drawing.
        paint.setColor(0xff000000);
        return paint;
    }
}

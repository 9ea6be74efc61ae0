/*
 * Chat-image decoder: it decodes through mCommonDecoder, then clips the result to the outline of a
 * nine-patch bubble background chosen by model. The constructor sets up that decoder once with the
 * screen dimensions in both orientations. decode returns null unchanged when nothing was decoded.
 */
package com.alibaba.openim.demo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;

import com.alibaba.doraemon.image.ImageDecoder;
import com.alibaba.doraemon.image.ImageInputStream;
import com.alibaba.laiwang.photokit.b.a;
import com.alibaba.laiwang.photokit.graphics.a.c;

public class MyImageDecoder implements ImageDecoder {
	private static final String TAG = MyImageDecoder.class.getSimpleName();
	c mCommonDecoder;
	
	public static final int CHAT_SEND_MODEL = 0x01;
	public static final int CHAT_RECEIVE_MODEL = 0x02;
	

    public MyImageDecoder() {
        int w =IM.getContext().getResources().getDisplayMetrics().widthPixels;
        int h =IM.getContext().getResources().getDisplayMetrics().heightPixels;
        // Portrait takes the dimensions in display-metrics order and landscape the same pair
        // swapped, so 1080 by 1920 also yields 1920 by 1080.
        a.a_2 sizePortrait = new a.a_2(w, h);
        a.a_2 sizeLandscape = new a.a_2(h, w);
        a.b configPortrait = a.a(IM.getContext(), sizePortrait);
        a.b configLandscape = a.a(IM.getContext(), sizeLandscape);
        // The landscape configuration is passed before the portrait one.
        mCommonDecoder = new c(IM.getContext(), configLandscape, configPortrait);
    }

    @Override
    public BitmapDrawable decode(ImageInputStream imageInputStream, String uri, int  model) {
        final Context context = IM.getContext();
        BitmapDrawable result = mCommonDecoder.a(imageInputStream, uri);
        if (result != null) {
            final Bitmap maskBitmap = result.getBitmap();
            // The target has the decoded image's intrinsic size, so bubble and image cover the
            // same area; ARGB_4444 keeps the alpha channel the clipping relies on.
            final Bitmap bitmap = Bitmap.createBitmap(result.getIntrinsicWidth(),
                    result.getIntrinsicHeight(), Bitmap.Config.ARGB_4444);
            final Canvas canvas = getCanvas(bitmap);
            int maskRes;
            // Only CHAT_RECEIVE_MODEL picks the receive bubble; CHAT_SEND_MODEL and any other
            // value use the send bubble.
            if (CHAT_RECEIVE_MODEL == model) {
            	maskRes = R.drawable.chat_img_receive_bg_normal;
            } else {
            	maskRes = R.drawable.chat_img_send_bg_normal;
            }

            final Rect area = new Rect(0, 0, result.getIntrinsicWidth(), result.getIntrinsicHeight());

            // The resource must be a nine-patch or the cast throws; if no bubble is drawn, the
            // SRC_IN pass below finds no destination alpha and the result stays fully transparent.
            NinePatchDrawable chatBg = (NinePatchDrawable) context.getResources().getDrawable(maskRes);
            if(chatBg != null) {
            	chatBg.setBounds(area);
            	chatBg.draw(canvas);
            }

            Paint paint = getPaint();
            // SRC_IN keeps the image only where the bubble painted non-transparent pixels, so the
            // photo takes the bubble's outline and replaces its colours.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(maskBitmap, area, area, paint);
            result = new BitmapDrawable(bitmap);
        }
        return result;
    }

    private static Canvas getCanvas(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        // Fills with fully transparent pixels so everything outside the bubble stays clear.
        canvas.drawARGB(0, 0, 0, 0);
        return canvas;
    }

    private static Paint getPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        return paint;
    }
}

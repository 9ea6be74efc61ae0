package com.alibaba.mail.base.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Prepares a picked or captured photo for an avatar view.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Crops the photo to its centred square, the shape an avatar shows; null stays null.
     */
    public static Bitmap processBitmap(Bitmap photo) {
        if (photo == null) {
            return null;
        }
        int side = Math.min(photo.getWidth(), photo.getHeight());
        return Bitmap.createBitmap(photo, (photo.getWidth() - side) / 2, (photo.getHeight() - side) / 2, side, side);
    }

    /**
     * The bitmap's centred square drawn inside a circle (transparent corners); null stays null.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        Bitmap square = processBitmap(bitmap);
        if (square == null) {
            return null;
        }
        int side = square.getWidth();
        Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(square, 0, 0, paint);
        return output;
    }
}

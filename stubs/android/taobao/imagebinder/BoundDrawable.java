/*
 * Stand-in for the Taobao Android SDK's BoundDrawable (android.taobao.imagebinder, a vendor SDK with no
 * public artifact): the picture an ImageBinder has bound to one view. It draws the wrapped drawable
 * until released; release hands the drawable back to its binder to be recycled.
 */
package android.taobao.imagebinder;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

public class BoundDrawable extends Drawable {

    private final Drawable drawable;
    private final String url;
    private final ImageBinder binder;
    private View target;
    private boolean recycled;

    private BoundDrawable(Drawable drawable, String url, ImageBinder binder) {
        this.drawable = drawable;
        this.url = url;
        this.binder = binder;
    }

    public static BoundDrawable create(Drawable drawable, String url, ImageBinder binder) {
        return new BoundDrawable(drawable, url, binder);
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public String getUrl() {
        return url;
    }

    public View getTarget() {
        return target;
    }

    public void attachTo(View view) {
        target = view;
    }

    public boolean isRecycled() {
        return recycled;
    }

    public void release() {
        if (!recycled) {
            recycled = true;
            target = null;
            binder.recycleDrawable(drawable);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (!recycled) {
            drawable.draw(canvas);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        drawable.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

package transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import load.LoadOptions;

/**
 * An {@link Transcoder} that converts a {@link Drawable} into a byte
 * array.
 *
 * <p> {@link BitmapDrawable}s are handed to the bitmap transcoder and {@link GifDrawable}s to the
 * gif transcoder; any other {@link Drawable} type yields null. </p>
 */
public final class DrawableTranscoder implements Transcoder<Drawable, byte[]> {
    private final BitmapPool bitmapPool;
    private final Transcoder<Bitmap, byte[]> bitmapTranscoder;
    private final Transcoder<GifDrawable, byte[]> gifTranscoder;

    public DrawableTranscoder(
            @NonNull BitmapPool bitmapPool,
            @NonNull Transcoder<Bitmap, byte[]> bitmapTranscoder,
            @NonNull Transcoder<GifDrawable, byte[]> gifTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapTranscoder;
        this.gifTranscoder = gifTranscoder;
    }

    /**
     * BitmapDrawables go to the bitmap transcoder and GifDrawables to the gif transcoder. Any
     * other drawable returns null, which callers must handle.
     */
    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<Drawable> toTranscode,
            @NonNull LoadOptions options) {
        Drawable drawable = toTranscode.get();
        if (drawable instanceof BitmapDrawable) {
            // The drawable's bitmap is wrapped in a new pooled resource. The bitmap transcoder may
            // recycle that wrapper, not the original drawable resource.
            return bitmapTranscoder.transcode(
                    BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(), bitmapPool),
                    options);
        } else if (drawable instanceof GifDrawable) {
            // The original resource object is passed through, so the gif transcoder decides what
            // happens to it.
            return gifTranscoder.transcode(asGifResource(toTranscode), options);
        } else {
            return null;
        }
    }

    /**
     * The cast is unchecked and only valid because transcode calls this after its instanceof
     * GifDrawable check.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @NonNull
    private static Resource<GifDrawable> asGifResource(
            @NonNull Resource<Drawable> toTranscode) {
        // We know that this is only ever called in the case that Drawable is a GifDrawable
        return (Resource<GifDrawable>) (Resource) toTranscode;
    }
}

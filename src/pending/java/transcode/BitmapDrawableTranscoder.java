/*
 * Wraps a decoded bitmap resource as a BitmapDrawable resource bound to the Resources given at
 * construction.
 */
package transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;

import load.LoadOptions;
import util.Preconditions;

/**
 * An {@link Transcoder} that converts {@link Bitmap}s into {@link
 * BitmapDrawable}s.
 */
public class BitmapDrawableTranscoder implements Transcoder<Bitmap, BitmapDrawable> {

    private final Resources resources;

    public BitmapDrawableTranscoder(@NonNull Resources resources) {
        this.resources = Preconditions.checkNotNull(resources);
    }

    @Nullable
    @Override
    public Resource<BitmapDrawable> transcode(
            @NonNull Resource<Bitmap> toTranscode, @NonNull LoadOptions options) {
        // Glide's lazy resource holds the bitmap resource and builds the BitmapDrawable only when
        // get is called, so no drawable is created if the result is never read.
        return LazyBitmapDrawableResource.obtain(resources, toTranscode);
    }
}

package transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;

import load.LoadOptions;

/**
 * A class for converting one type of resource to another.
 *
 * <p>For example, a transcoder can convert a {@link
 * android.graphics.Bitmap} to a {@link android.graphics.drawable.BitmapDrawable}.
 *
 * @param <Z> The type of resource that will be transcoded from.
 * @param <R> The type of resource that will be transcoded to.
 */
public interface Transcoder<Z, R> {

    /**
     * Transcode the given resource, or return null if the resource could not be transcoded.
     *
     * @param toTranscode The resource to transcode.
     * @param options The in-use options for this load.
     */
    @Nullable
    Resource<R> transcode(@NonNull Resource<Z> toTranscode, @NonNull LoadOptions options);
}

package transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;

import load.LoadOptions;

/**
 * A transcoder that does nothing.
 *
 * <p>Useful when a {@link Transcoder} must be provided/ returned,
 * but no transcoding operation is necessary.
 *
 * @param <Z> Any {@link Class}.
 */
public class UnitTranscoder<Z> implements Transcoder<Z, Z> {
    /**
     * One shared instance serves every type, since it keeps no state.
     */
    private static final UnitTranscoder<?> INSTANCE = new UnitTranscoder<>();

    @SuppressWarnings("unchecked")
    public static <Z> Transcoder<Z, Z> get() {
        return (Transcoder<Z, Z>) INSTANCE;

    }

    @Nullable
    @Override
    public Resource<Z> transcode(@NonNull Resource<Z> toTranscode,
                                 @NonNull LoadOptions options) {
        // The same resource is returned unchanged; nothing is copied or recycled, and the caller
        // keeps ownership.
        return toTranscode;
    }
}

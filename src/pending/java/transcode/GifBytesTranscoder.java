/*
 * Turns a GIF drawable resource into a byte array resource by copying out the encoded data buffer
 * held by the drawable.
 */
package transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.nio.ByteBuffer;

import load.LoadOptions;
import resource.ByteArrayResource;
import util.ByteBufferUtils;

/**
 * An {@link Transcoder} that converts {@link GifDrawable}s into byte arrays.
 */
public class GifBytesTranscoder implements Transcoder<GifDrawable, byte[]> {

    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<GifDrawable> toTranscode,
            @NonNull LoadOptions options) {
        GifDrawable gifData = toTranscode.get();
        ByteBuffer byteBuffer = gifData.getBuffer();
        // Unlike the bitmap-to-bytes transcoder, this one leaves the source resource unrecycled,
        // so the GifDrawable stays usable after its bytes are taken.
        return new ByteArrayResource(ByteBufferUtils.toBytes(byteBuffer));
    }
}

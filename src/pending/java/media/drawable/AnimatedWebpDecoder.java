/*
 * Decodes animated WebP images into AnimatedImageDrawable resources with the platform
 * ImageDecoder, which is why the class needs API 28. The two factories wrap one private core in
 * either a ByteBuffer decoder or an InputStream decoder. Each decoder's handles asks the core to
 * detect the image type with the header parsers, and its decode turns the input into an
 * ImageDecoder.Source for the core to decode. A result that is not an animated drawable fails with
 * an IOException. Good results are wrapped in a Resource that estimates its size and stops the
 * animation on recycle.
 */
package media.drawable;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import decode.Options;
import decode.ResourceDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import resource.HeaderDecodedListener;

import util.ByteBufferUtils;
import util.Util;

@RequiresApi(28)
public final class AnimatedWebpDecoder {
   /**
    * Header parsers tried when detecting the image type. bitmapPool is passed only to stream
    * detection; the buffer check does not use it.
    */
   private final List<ImageHeaderParser> parsers;
   private final ArrayPool bitmapPool;

   private AnimatedWebpDecoder(List<ImageHeaderParser> parsers, ArrayPool bitmapPool) {
      this.parsers = parsers;
      this.bitmapPool = bitmapPool;
   }

   /**
    * The listener receives the requested width, height and options when the header is decoded. A
    * still image that decodes to a plain drawable is rejected here rather than returned.
    */
   Resource<Drawable> decodeAnimated(@NonNull ImageDecoder.Source source, int width, int height, @NonNull Options options) throws IOException {
      Drawable drawable = ImageDecoder.decodeDrawable(source, new HeaderDecodedListener(width, height, options));
      if (!(drawable instanceof AnimatedImageDrawable)) {
         throw new IOException("Received unexpected drawable type for animated webp, failing: " + drawable);
      } else {
         return new AnimatedWebpDecoder.AnimatedDrawableResource((AnimatedImageDrawable)drawable);
      }
   }

   public static ResourceDecoder<ByteBuffer, Drawable> byteBufferDecoder(List<ImageHeaderParser> parsers, ArrayPool pool) {
      return new AnimatedWebpDecoder.ByteBufferDecoder(new AnimatedWebpDecoder(parsers, pool));
   }

   private boolean isAnimatedWebpType(ImageHeaderParser.ImageType type) {
      return type == ImageHeaderParser.ImageType.ANIMATED_WEBP;
   }

   public static ResourceDecoder<InputStream, Drawable> streamDecoder(List<ImageHeaderParser> parsers, ArrayPool pool) {
      return new AnimatedWebpDecoder.StreamDecoder(new AnimatedWebpDecoder(parsers, pool));
   }

   boolean isStreamAnimatedWebp(InputStream stream) throws IOException {
      return this.isAnimatedWebpType(ImageHeaderParserUtils.getType(this.parsers, stream, this.bitmapPool));
   }

   boolean isBufferAnimatedWebp(ByteBuffer buffer) throws IOException {
      return this.isAnimatedWebpType(ImageHeaderParserUtils.getType(this.parsers, buffer));
   }

   private static final class ByteBufferDecoder implements ResourceDecoder<ByteBuffer, Drawable> {
      private final AnimatedWebpDecoder decoder;

      ByteBufferDecoder(AnimatedWebpDecoder decoder) {
         this.decoder = decoder;
      }

      @Override
      public Resource<Drawable> decode(@NonNull ByteBuffer buffer, int width, int height, @NonNull Options options) throws IOException {
         ImageDecoder.Source source = ImageDecoder.createSource(buffer);
         return this.decoder.decodeAnimated(source, width, height, options);
      }

      @Override
      public boolean handles(@NonNull ByteBuffer buffer, @NonNull Options options) throws IOException {
         return this.decoder.isBufferAnimatedWebp(buffer);
      }
   }

   private static final class AnimatedDrawableResource implements Resource<Drawable> {
      private final AnimatedImageDrawable drawable;

      AnimatedDrawableResource(AnimatedImageDrawable drawable) {
         this.drawable = drawable;
      }

      @Override
      @NonNull
      public Class<Drawable> getResourceClass() {
         return Drawable.class;
      }

      // Estimated as two ARGB_8888 frames of the intrinsic size
      @Override
      public int getSize() {
         // A 100 by 50 drawable gives 5,000 pixels times the ARGB_8888 bytes per pixel, then
         // doubled. The estimate uses the intrinsic size, not the size requested at decode.
         return this.drawable.getIntrinsicWidth() * this.drawable.getIntrinsicHeight() * Util.getBytesPerPixel(Bitmap.Config.ARGB_8888) * 2;
      }

      @Override
      public void recycle() {
         // Stops playback and removes any registered animation start and end callbacks; nothing
         // else is released.
         this.drawable.stop();
         this.drawable.clearAnimationCallbacks();
      }

      @Override
      @NonNull
      public AnimatedImageDrawable get() {
         // Returns the same drawable instance on every call, unlike DrawableResource.get, which
         // may hand out a new one.
         return this.drawable;
      }
   }

   private static final class StreamDecoder implements ResourceDecoder<InputStream, Drawable> {
      private final AnimatedWebpDecoder decoder;

      StreamDecoder(AnimatedWebpDecoder decoder) {
         this.decoder = decoder;
      }

      @Override
      public Resource<Drawable> decode(@NonNull InputStream stream, int width, int height, @NonNull Options options) throws IOException {
         // The whole stream is read into a ByteBuffer first, because the source is built from a
         // buffer rather than from the stream itself.
         ImageDecoder.Source source = ImageDecoder.createSource(ByteBufferUtils.fromStream(stream));
         return this.decoder.decodeAnimated(source, width, height, options);
      }

      @Override
      public boolean handles(@NonNull InputStream stream, @NonNull Options options) throws IOException {
         return this.decoder.isStreamAnimatedWebp(stream);
      }
   }
}

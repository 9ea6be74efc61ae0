/*
 * Passes an already-decoded Drawable through as a Resource and accepts every source.
 */
package media.drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;

import decode.Options;
import decode.ResourceDecoder;

public class DrawableDecoder implements ResourceDecoder<Drawable, Drawable> {
   @Override
   @Nullable
   public Resource<Drawable> decode(@NonNull Drawable source, int width, int height, @NonNull Options options) {
      // Width, height and options are ignored and the drawable is wrapped as it is. Only a null
      // source yields a null result.
      return SimpleDrawableResource.wrap(source);
   }

   @Override
   public boolean handles(@NonNull Drawable source, @NonNull Options options) {
      return true;
   }
}

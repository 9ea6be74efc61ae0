/*
 * Minimal DrawableResource for arbitrary drawables; the private constructor means instances are
 * made only through wrap.
 */
package media.drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;

final class SimpleDrawableResource extends DrawableResource<Drawable> {
   private SimpleDrawableResource(Drawable drawable) {
      super(drawable);
   }

   @Nullable
   static Resource<Drawable> wrap(@Nullable Drawable drawable) {
      Resource<Drawable> resource;
      if (drawable != null) {
         resource = new SimpleDrawableResource(drawable);
      } else {
         resource = null;
      }

      return resource;
   }

   @Override
   @NonNull
   public Class<Drawable> getResourceClass() {
      // Reports the drawable's runtime class, such as BitmapDrawable, rather than Drawable itself.
      return (Class<Drawable>)this.drawable.getClass();
   }

   @Override
   public int getSize() {
      // Assumes four bytes per intrinsic pixel, with a floor of 1. A drawable reporting width -1
      // and height 20 gives -80, so 1 is returned.
      return Math.max(1, this.drawable.getIntrinsicWidth() * this.drawable.getIntrinsicHeight() * 4);
   }

   /**
    * Nothing is freed here; the drawable stays usable after recycle.
    */
   @Override
   public void recycle() {
   }
}

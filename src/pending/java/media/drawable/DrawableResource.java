/*
 * Base Resource for drawables. It holds one drawable, checked through Preconditions.checkNotNull,
 * and warms its pixels when initialized.
 */
package media.drawable;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import util.Preconditions;

public abstract class DrawableResource<T extends Drawable> implements Resource<T>, Initializable {
   protected final T drawable;

   public DrawableResource(T drawable) {
      this.drawable = (T)Preconditions.checkNotNull(drawable);
   }

   // Hands out a new instance when the drawable has a constant state to share
   @Override
   @NonNull
   public final T get() {
      Drawable.ConstantState state = this.drawable.getConstantState();
      T result;
      // Without a constant state, every caller receives the stored drawable itself, so all callers
      // share its bounds and other mutable state.
      if (state == null) {
         result = this.drawable;
      } else {
         result = (T)state.newDrawable();
      }

      return result;
   }

   @Override
   public void initialize() {
      // Calls prepareToDraw on the bitmap of a BitmapDrawable or on the first frame of a
      // GifDrawable. Any other drawable type is left untouched.
      Drawable current = this.drawable;
      boolean isBitmap = current instanceof BitmapDrawable;
      if (isBitmap) {
         ((BitmapDrawable)current).getBitmap().prepareToDraw();
      } else if (current instanceof GifDrawable) {
         ((GifDrawable)current).getFirstFrame().prepareToDraw();
      }

   }
}

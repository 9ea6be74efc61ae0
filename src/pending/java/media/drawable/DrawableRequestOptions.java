package media.drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.TransitionOptions;

import transition.TransitionFactory;

/**
 * Transition options for Drawable loads.
 */
public final class DrawableRequestOptions extends TransitionOptions<DrawableRequestOptions, Drawable> {
   @NonNull
   public static DrawableRequestOptions defaultOptions() {
      // Default options cross-fade, using the TransitionBuilder's default settings.
      return (new DrawableRequestOptions()).withCrossFade();
   }

   @NonNull
   public DrawableRequestOptions withCrossFade() {
      return this.withTransition(new TransitionFactory.TransitionBuilder());
   }

   @Override
   public boolean equals(Object other) {
      boolean result;
      // Equality needs this type plus equal base options. hashCode delegates to the base, so equal
      // objects hash alike.
      if (other instanceof DrawableRequestOptions && super.equals(other)) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   @NonNull
   public DrawableRequestOptions withTransition(@NonNull TransitionFactory.TransitionBuilder builder) {
      return this.withTransitionFactory(builder.build());
   }

   @NonNull
   public DrawableRequestOptions withTransitionFactory(@NonNull TransitionFactory factory) {
      return this.transition(factory);
   }

   @Override
   public int hashCode() {
      return super.hashCode();
   }
}

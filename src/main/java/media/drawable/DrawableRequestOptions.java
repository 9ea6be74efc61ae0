/*
 * Glide transition options for Drawable loads. Its builder-style setters all funnel into
 * TransitionOptions.transition and return the same options type for chaining. defaultOptions hands
 * back a fresh instance already set to cross-fade.
 */
package media.drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.TransitionOptions;

import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.request.transition.TransitionFactory;

public final class DrawableRequestOptions extends TransitionOptions<DrawableRequestOptions, Drawable> {
   @NonNull
   public static DrawableRequestOptions defaultOptions() {
      // Default options cross-fade, with the cross-fade factory's default settings.
      return (new DrawableRequestOptions()).withCrossFade();
   }

   @NonNull
   public DrawableRequestOptions withCrossFade() {
      return this.withTransition(new DrawableCrossFadeFactory.Builder());
   }

   /**
    * Equal only to another DrawableRequestOptions whose inherited transition state is equal.
    * hashCode below delegates to the parent so that equal objects hash alike.
    */
   @Override
   public boolean equals(Object other) {
      boolean result;
      if (other instanceof DrawableRequestOptions && super.equals(other)) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   @NonNull
   public DrawableRequestOptions withTransition(@NonNull DrawableCrossFadeFactory.Builder builder) {
      // The builder is used right away: build() creates the factory, which withTransitionFactory
      // then stores.
      return this.withTransitionFactory(builder.build());
   }

   @NonNull
   public DrawableRequestOptions withTransitionFactory(@NonNull TransitionFactory<? super Drawable> factory) {
      return this.transition(factory);
   }

   @Override
   public int hashCode() {
      return super.hashCode();
   }
}

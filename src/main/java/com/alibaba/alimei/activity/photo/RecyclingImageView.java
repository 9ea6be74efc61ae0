/*
 * ImageView that tells any RecyclingDrawable it holds whether it is being displayed, and gives
 * press feedback by scaling. Each setImageDrawable call marks the new drawable as displayed and
 * the previous one as not, looking inside layer drawables. Detaching from the window clears the
 * image, so the last drawable is marked as no longer displayed too. A press shrinks the view to
 * 95% around its centre and release grows it back, with isScaled making sure each animation starts
 * at most once per press.
 */
package com.alibaba.alimei.activity.photo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.alibaba.alimei.graphics.RecyclingDrawable;

public class RecyclingImageView extends ImageView {

  private static final String TAG = RecyclingImageView.class.getSimpleName();

  /**
   * Length of each scale animation in milliseconds.
   */
  private int duration = 200;

  private ScaleAnimation shrinkAnimation;
  private ScaleAnimation growAnimation;

  /**
   * True while the view is held in its shrunken state.
   */
  private boolean isScaled = false;

  public RecyclingImageView(Context paramContext) {
    super(paramContext);
    init(paramContext);
  }

  public RecyclingImageView(Context paramContext, AttributeSet paramAttributeSet) {
    super(paramContext, paramAttributeSet);
    init(paramContext);
  }

  @Override
  protected void onDetachedFromWindow() {
    setImageDrawable(null);
    super.onDetachedFromWindow();
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    // Read before super replaces it, since getDrawable returns the new drawable afterwards.
    Drawable localDrawable = getDrawable();
    super.setImageDrawable(drawable);
    setDrawablesScaled(drawable, true);
    setDrawablesScaled(localDrawable, false);
  }

  // Passes the flag to recycling drawables, descending into layer drawables.
  private static void setDrawablesScaled(Drawable drawable, boolean scaled) {
    // Null and other drawable types fail both instanceof checks and are left alone.
    if ((drawable instanceof RecyclingDrawable)) {
      ((RecyclingDrawable) drawable).setDisplayed(scaled);
    } else if ((drawable instanceof LayerDrawable)) {
      LayerDrawable localLayerDrawable = (LayerDrawable) drawable;
      int numberOfLayers = localLayerDrawable.getNumberOfLayers();
      for (int i = 0; i < numberOfLayers; i++) {
        setDrawablesScaled(localLayerDrawable.getDrawable(i), scaled);
      }
    }
  }

  private void init(Context paramContext) {
    initAnimations(paramContext);
  }

  private void initAnimations(Context paramContext) {
    float f1 = 1.0F;
    float f2 = 0.95F;
    shrinkAnimation = new ScaleAnimation(f1, f2, f1, f2, Animation.RELATIVE_TO_SELF, 0.5F,
        Animation.RELATIVE_TO_SELF, 0.5F);
    growAnimation = new ScaleAnimation(f2, f1, f2, f1, Animation.RELATIVE_TO_SELF, 0.5F,
        Animation.RELATIVE_TO_SELF, 0.5F);
    shrinkAnimation.setDuration(duration);
    growAnimation.setDuration(duration);
    // Fill-after keeps each animation's end scale once it stops, so the view stays shrunk for as
    // long as it is pressed.
    shrinkAnimation.setFillAfter(true);
    growAnimation.setFillAfter(true);
  }

  @Override
  protected void dispatchSetPressed(boolean pressed) {
    super.dispatchSetPressed(pressed);
    Log.d(TAG, "pressed = " + pressed + ", isScale = " + isScaled);
    if (pressed) {
      if (!isScaled) {
        isScaled = true;
        Log.d(TAG, "start shrinkAnimation");
        startAnimation(shrinkAnimation);
      }
    } else if (isScaled) {
      isScaled = false;
      Log.d(TAG, "start growAnimation");
      shrinkAnimation.cancel();
      startAnimation(growAnimation);
    }
  }
}

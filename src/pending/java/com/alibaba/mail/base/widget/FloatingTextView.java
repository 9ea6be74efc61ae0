/*
 * A label beside a FloatingActionButton. setFab copies the button's shadow settings, and onMeasure
 * enlarges the label to make room for that shadow. While the button is enabled and has a click
 * listener, the label's touches press its own background and call the button's down and up
 * handlers, so pressing the label acts like pressing the button. setShowShadow can later override
 * the copied shadow flag.
 */
package com.alibaba.mail.base.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class FloatingTextView extends AppCompatTextView {

  @NonNull private static final Xfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

  private boolean showShadow;
  private int shadowRadius;
  private int shadowXOffset;
  private int shadowYOffset;
  private int shadowColor;
  private int measuredWidth;
  private int measuredHeight;
  private int shadowWidth;
  private int shadowHeight;
  private int cornerRadius;

  private Animation showAnimation;
  private Animation hideAnimation;

  @Nullable private Drawable backgroundDrawable;
  private FloatingActionButton fab;

  public FloatingTextView(@NonNull Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FloatingTextView(@NonNull Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @TargetApi(21)
  private void setBackgroundCompat(Drawable drawable) {
    setBackground(drawable);
  }

  /**
   * A RippleDrawable gets its hotspot at the view centre (integer division, so a 101 by 40 view
   * gives 50, 20) and is made visible with restart so the ripple plays; a StateListDrawable only
   * gets the pressed state.
   */
  @TargetApi(21)
  void applyPressedState() {
    backgroundDrawable = getBackground();
    if (backgroundDrawable instanceof StateListDrawable) {
      StateListDrawable stateListDrawable = (StateListDrawable) backgroundDrawable;
      stateListDrawable.setState(new int[] { android.R.attr.state_pressed });
    } else if (backgroundDrawable instanceof RippleDrawable) {
      RippleDrawable rippleDrawable = (RippleDrawable) backgroundDrawable;
      rippleDrawable.setState(new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed });
      rippleDrawable.setHotspot(getMeasuredWidth() / 2, getMeasuredHeight() / 2);
      rippleDrawable.setVisible(true, true);
    }
  }

  /**
   * An empty state array returns either kind of background to its default look; the ripple hotspot
   * is set again at the centre.
   */
  @TargetApi(21)
  void clearPressedState() {
    backgroundDrawable = getBackground();
    if (backgroundDrawable instanceof StateListDrawable) {
      StateListDrawable stateListDrawable = (StateListDrawable) backgroundDrawable;
      stateListDrawable.setState(new int[0]);
    } else if (backgroundDrawable instanceof RippleDrawable) {
      RippleDrawable rippleDrawable = (RippleDrawable) backgroundDrawable;
      rippleDrawable.setState(new int[0]);
      rippleDrawable.setHotspot(getMeasuredWidth() / 2, getMeasuredHeight() / 2);
      rippleDrawable.setVisible(true, true);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    measuredWidth = getMeasuredWidth();
    measuredHeight = getMeasuredHeight();
    // Reserve extra room around the text for the shadow
    shadowWidth = showShadow ? (shadowRadius + Math.abs(shadowXOffset)) : 0;
    shadowHeight = showShadow ? (shadowRadius + Math.abs(shadowYOffset)) : 0;
    // Example: radius 4 with x offset -3 adds 7, so a text measured 100 wide reports 107; with the
    // shadow off both extras are 0.
    setMeasuredDimension(measuredWidth + shadowWidth, measuredHeight + shadowHeight);
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(@Nullable MotionEvent event) {
    // Without an attached, enabled button that has a click listener, touches are handled as on a
    // plain text view.
    if (event == null || fab == null || fab.getOnClickListener() == null || !fab.isEnabled()) {
      return super.onTouchEvent(event);
    }

    // Mirror the press state onto the attached button
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        applyPressedState();
        fab.onActionDown();
        break;

      case MotionEvent.ACTION_UP:
      // Pointer-up and cancel end the press too, so the button is not left pressed when the
      // gesture ends or is taken away.
      case MotionEvent.ACTION_POINTER_UP:
      case MotionEvent.ACTION_CANCEL:
        clearPressedState();
        fab.onActionUp();
        break;

      default:
        break;
    }

    // The label's own touch handling still runs in every case, and its result is what this
    // returns.
    return super.onTouchEvent(event);
  }

  void setFab(@Nullable FloatingActionButton fab) {
    // A null button is ignored, leaving any earlier button and its copied shadow values in place.
    if (fab == null) {
      return;
    }
    this.fab = fab;
    shadowColor = fab.getShadowColor();
    shadowRadius = fab.getShadowRadius();
    shadowXOffset = fab.getShadowXOffset();
    shadowYOffset = fab.getShadowYOffset();
    showShadow = fab.hasShadow();
  }

  /**
   * Overrides the flag copied by setFab; it takes effect only at the next measure, since onMeasure
   * reads it there.
   */
  void setShowShadow(boolean showShadow) {
    this.showShadow = showShadow;
  }

  void setCornerRadius(int cornerRadius) {
    this.cornerRadius = cornerRadius;
  }

  public int getShadowWidth() {
    return shadowWidth;
  }

  public int getShadowHeight() {
    return shadowHeight;
  }

  void setShowAnimation(Animation showAnimation) {
    this.showAnimation = showAnimation;
  }

  void setHideAnimation(Animation hideAnimation) {
    this.hideAnimation = hideAnimation;
  }
}

/*
 * Draws one dialog tile: a centered TextView whose icons, text, color and icon padding come from
 * styled attributes. The tile sits in a layout with a minimum square size, which defaults to a
 * shared value scaled once by screen density. Pressing turns the label gray, and releasing
 * restores the attribute color.
 */
package com.alibaba.cloudmail.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.cloudmail.ActionStyles;

public class ActionItemIconView  extends RelativeLayout {

  /**
   * Static, so defaultSize is scaled by the first context's density only once per process, and
   * later instances reuse the scaled value.
   */
  private static boolean sizeInitialized;
  private static int defaultSize = 80;
  
  private int size;
  private TextView label;
  private Paint paint;
  private int textColor;
  
  
  public ActionItemIconView(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    TypedArray typedArray  = context.obtainStyledAttributes(attrs, ActionStyles.Styleables.ActionItemIcon);
    size = typedArray.getDimensionPixelSize(8, 0);

    if (!sizeInitialized) {
      DisplayMetrics dm = context.getResources().getDisplayMetrics();
      if (dm.density != 1) {
        // At density 2.0, 80 becomes 160 pixels; the compound assignment truncates the result to
        // int.
        defaultSize *= dm.density;
      }
      sizeInitialized = true;
    }
    
    // A missing or zero size attribute falls back to the scaled default.
    if (size <= 0) {
      size = defaultSize;
    }

    setMinimumHeight(size);
    setMinimumWidth(size);

    LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // -1 is RelativeLayout.TRUE, which turns the centering rule on.
    lp.addRule(CENTER_IN_PARENT, -1);

    label = new TextView(getContext());
    addView(label, lp);

    paint = new Paint();
    paint.setColor(Color.WHITE);
    paint.setAntiAlias(true);
    paint.setStrokeWidth(1);

    Drawable drawableLeft = typedArray.getDrawable(1);
    Drawable drawableTop = typedArray.getDrawable(0);
    Drawable drawableRight = typedArray.getDrawable(3);
    Drawable drawableBottom = typedArray.getDrawable(2);
    int drawablePadding = typedArray.getDimensionPixelSize(4, 0);
    
    textColor = typedArray.getColor(7, Color.BLACK);
    String text = typedArray.getString(6);
    typedArray.recycle();

    label.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, drawableTop, drawableRight, drawableBottom);
    label.setText(text);
    label.setTextColor(textColor);
    label.setTextSize(12);
    label.setCompoundDrawablePadding(drawablePadding);
    label.setGravity(Gravity.CENTER_HORIZONTAL);

    setClickable(true);
    
  }
  
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
  }
  
  public final void setLabel(CharSequence lable) {
    this.label.setText(lable);
  }
  
  public final void setTopIcon(int resId) {
    // Replaces all four compound drawables, so any left, right or bottom icon from the attributes
    // is removed; 0 means no drawable.
    label.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
  }
  
  @Override
  protected void dispatchSetPressed(boolean pressed) {
    super.dispatchSetPressed(pressed);
    // Forces a redraw so that dispatchDraw can switch the label color when the press state
    // changes.
    invalidate();
  }
  
  protected void dispatchDraw(Canvas canvas) {
    boolean isPressed = isPressed();
    super.dispatchDraw(canvas);
    // The color is chosen after the children are drawn, so this pass still shows the previous
    // color and the change appears on the next draw.
    if (isPressed) {
      label.setTextColor(Color.GRAY);
    } else {
      label.setTextColor(textColor);
    }
  }  
}

/*
 * Draws a tile with a title above a subtitle, both centered, with text and colors read from styled
 * attributes. The minimum square size is first set from a shared default scaled once by density.
 * It is then set again from the size attribute, which falls back to that default. Pressing turns
 * both lines gray.
 */
package com.alibaba.cloudmail.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.cloudmail.ActionStyles;

public class ActionItemTextView extends RelativeLayout {

  private static boolean sizeInitialized;
  /**
   * Shared by all instances and scaled by the first density seen; for example, 80 at density 1.5
   * becomes 120.
   */
  private static int defaultSize = 80;

  private int size;

  private TextView titleView;
  private TextView subtitleView;
  private LinearLayout container;
  
  public ActionItemTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    TypedArray typedArray  = context.obtainStyledAttributes(attrs, ActionStyles.Styleables.ActionItemText);
     
    if (!sizeInitialized) {
      DisplayMetrics dm = context.getResources().getDisplayMetrics();
      if (dm.density != 1) {
        defaultSize *= dm.density;
      }
      sizeInitialized = true;
    }
    
    // size is still zero at this point in every construction, so this always applies the default.
    if (size <= 0) {
      size = defaultSize;
    }
    
    setMinimumHeight(size);
    setMinimumWidth(size);
    
    container = new LinearLayout(context);
    container.setOrientation(LinearLayout.VERTICAL);
    container.setGravity(Gravity.CENTER_HORIZONTAL);
    
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    
    titleView = new TextView(context);
    subtitleView = new TextView(context);
    
    container.addView(titleView, lp);
    container.addView(subtitleView, lp);
    
    LayoutParams containerLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // -1 is RelativeLayout.TRUE, which turns the centering rule on.
    containerLp.addRule(CENTER_IN_PARENT, -1);
    addView(container, containerLp);
    
    // Read after the default minimum size has been applied, so the minimum is set again here.
    size = typedArray.getDimensionPixelSize(6, defaultSize);
    setMinimumHeight(size);
    setMinimumWidth(size);
    String title = typedArray.getString(2);
    String subtitle = typedArray.getString(3);
    int titleColor = typedArray.getColor(4, Color.BLACK);
    int subTitleColor = typedArray.getColor(5, Color.BLACK);
    // Every attribute value is copied out before the array is recycled.
    typedArray.recycle();
    
    titleView.setTextColor(titleColor);
    titleView.setText(title);
    titleView.setTextSize(12);
    
    subtitleView.setTextColor(subTitleColor);
    subtitleView.setText(subtitle);
    subtitleView.setTextSize(12);
  }

  protected void dispatchDraw(Canvas canvas) {
    boolean isPressed = isPressed();
    // The colors are set before the children draw, so the press color shows in this same pass.
    // When not pressed, both lines are set to black, which replaces the attribute colors from the
    // first draw on.
    if (isPressed) {
      titleView.setTextColor(Color.GRAY);
      subtitleView.setTextColor(Color.GRAY);
    } else {
      titleView.setTextColor(Color.BLACK);
      subtitleView.setTextColor(Color.BLACK);
    }
    super.dispatchDraw(canvas);
  }  
}

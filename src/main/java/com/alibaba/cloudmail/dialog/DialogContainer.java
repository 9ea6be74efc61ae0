/*
 * Arranges its children in an equal-cell grid of three columns, centers each child in its cell,
 * and draws divider lines between cells. onMeasure takes its own size from the parent's spec and
 * measures each child exactly to one cell. onLayout then places the visible children row by row,
 * and dispatchDraw paints the dividers over them.
 */
package com.alibaba.cloudmail.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.cloudmail.R;

public class DialogContainer  extends ViewGroup {

  private Paint dividerPaint;
  private int columns;

  public DialogContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
    dividerPaint = new Paint();
    dividerPaint.setColor(getContext().getResources().getColor(R.color.action_dialog_divider));
    dividerPaint.setStyle(Paint.Style.STROKE);
    dividerPaint.setStrokeWidth(1);
    dividerPaint.setAntiAlias(true);
  }
  
  // The column count is always three, whatever is passed.
  final void setColumns(int n) {
    this.columns = 3;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    
    int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
    int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);

    switch (widthMode)
    {
    case View.MeasureSpec.AT_MOST:
    case View.MeasureSpec.EXACTLY:
        break;
    case View.MeasureSpec.UNSPECIFIED: {
      // Without a bound from the parent, the grid reports zero width, so every cell is zero wide.
      widthSize = 0;
      break;
    }
    default: {
      widthSize = 0;
      break;
    }
    }
    
    int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

    switch (heightMode) {
    case View.MeasureSpec.AT_MOST:
    case View.MeasureSpec.EXACTLY:
        break;
    default: {
      heightSize = 0;
    }
    }
    
    setMeasuredDimension(widthSize, heightSize);
    
    final int count = getChildCount();
    final int width = getMeasuredWidth();
    final int height = getMeasuredHeight();
    // With no children this is still one row, because in Java integer division (0 - 1) / 3 + 1 is
    // 0 + 1.
    final int rows = (count - 1) / columns + 1;
    // Example: at 600 by 400 with 5 children there are 2 rows, so each cell is 200 by 200.
    final int singleWidth = width / columns;
    final int singleHeight = height / rows;
    View child;
    for (int i = 0; i < count; i++)
    {
      child = getChildAt(i);
      child.measure(
        View.MeasureSpec.makeMeasureSpec(singleWidth, View.MeasureSpec.EXACTLY), 
        View.MeasureSpec.makeMeasureSpec(singleHeight, View.MeasureSpec.EXACTLY));
    }
  }
  
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    final int count = getChildCount();
    if (count <= 0) {
      return;
    }
    
    int paddingLeft = getPaddingLeft();
    int paddingRight = getPaddingRight();
    int paddingTop = getPaddingTop();
    int paddingBottom = getPaddingBottom(); 
    
    final int width = getMeasuredWidth();
    final int height = getMeasuredHeight();
    final int rows = (count - 1) / columns + 1;
    final int singleWidth = (width - paddingLeft - paddingRight) / columns;
    // Half the spare height of a row, based on the first child's height; onMeasure gave every
    // child the same height. It pushes each row down so the children sit vertically centered.
    final int offset = ((height - paddingTop - paddingBottom) / rows - getChildAt(0).getMeasuredHeight()) >> 1;
        
    int index = 0;
    int posX = paddingLeft;
    int posY = paddingTop + offset;
    View child;
    
    // Centers each visible child inside its grid cell, row by row.
    for (int i = 0; i < count; i++)  {
      child = getChildAt(i);
      if (child == null || child.getVisibility() == View.GONE) {
        continue;
      }
      
      // Half the spare cell width goes on each side, so after the child and its second half posX
      // lands on the next cell's left edge.
      int offsetX = (singleWidth - child.getMeasuredWidth()) >> 1;
      posX += offsetX;
      child.layout(posX, posY, posX + child.getMeasuredWidth(), posY + child.getMeasuredHeight());
      // Only visible children are counted, so a GONE child leaves no gap and the next child takes
      // its cell.
      index++;
      posX += child.getMeasuredWidth() + offsetX;
      // After each full row, posX returns to the left padding and posY moves down by the child
      // height plus twice the offset.
      if (index % columns == 0) {
        posX = paddingLeft;
        posY += offset * 2 + child.getMeasuredHeight();
      }
    }
  }
  
  protected void dispatchDraw(Canvas canvas)  {
    super.dispatchDraw(canvas);
    final int width = getWidth();
    final int height = getHeight();
    
    // Draws columns - 1 vertical lines at the cell edges; at width 600 that is x = 200 and x =
    // 400.
    final int singleWidth = width / columns;
    int startX = singleWidth;
    for (int i = 0; i < columns - 1; i++) {
     canvas.drawLine(startX, 0, startX, height, dividerPaint);
     startX += singleWidth;
    }
    
    // Unlike onLayout, this row count includes GONE children.
    final int rows = (getChildCount() - 1) / columns + 1;
    final int singleHeight = height / rows;
    int startY = singleHeight;
    for (int i = 0; i < rows - 1; i++) {
     canvas.drawLine(0, startY, width, startY, dividerPaint);
     startY += singleHeight;
    }
  }

}

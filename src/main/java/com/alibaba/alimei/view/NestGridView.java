/*
 * A GridView that always measures its height to fit all its rows instead of a fixed height, while
 * the width spec passes through unchanged.
 */
package com.alibaba.alimei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class NestGridView extends GridView {
  public NestGridView(Context paramContext, AttributeSet paramAttributeSet) {
    super(paramContext, paramAttributeSet);
  }

  public NestGridView(Context paramContext) {
    super(paramContext);
  }

  public NestGridView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
    super(paramContext, paramAttributeSet, paramInt);
  }

  @Override
  public void onMeasure(int paramInt1, int paramInt2) {
    // 0x80000000 is MeasureSpec.AT_MOST, and 536870911 is 2^29 - 1, so the grid may take as much
    // height as its rows need.
    super.onMeasure(paramInt1, View.MeasureSpec.makeMeasureSpec(536870911, 0x80000000));
  }
}

/*
 * Custom view that plots a DataSet as a polyline with X and Y axes, a zero and a maximum label on
 * Y, and sparse X labels. setDataSet or notifyDataSetChanged caches the index of the largest Y
 * value and requests a redraw. onDraw uses that index both to size the Y label column and to scale
 * the Y axis, so the view must be notified again after the data changes. X positions are scaled
 * between the first and last X values, so points may be spaced unevenly.
 */
package com.taobao.barrier.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 简单的曲线图表
 *
 * <p>支持X轴数据点不均匀（即X轴上的两个相邻数据点的X-VALUE之差不固定不相等）
 */
public class LineChart extends View {
  private static final int INVALID_INDEX = -1;

  /**
   * Index 0 is read as the first point and size()-1 as the latest; the first and last X values set
   * the horizontal range, so X values are expected in order.
   */
  public interface DataSet {
    double getXValue(int index);
    /** 返回是否在index对应的数据点处绘制X轴数据 */
    boolean shouldDrawXLabel(int index);
    String getXLabel(int index);
    double getYValue(int index);
    String getYLabel(int index);
    int size();
  }

  private int mColor;
  private float mAxisThickness;
  private float mDataLineThickness;
  private float mDataPointRadius;
  private float mDataPaddingRight;
  private float mDataPaddingTop;
  private float mLabelTextSize;
  private float mLabelPadding;
  /** 每隔{@code mXLabelIncrement}个点绘制一个X轴坐标标签，避免X坐标标签太多了显示不下 */
  private int mXLabelIncrement;

  private Paint mLinePaint;
  private Paint mCirclePaint;
  private TextPaint mTextPaint;

  private DataSet mDataSet;
  private int mMaxYValueIndex = INVALID_INDEX;

  public LineChart(Context context) {
    super(context);
    init();
  }

  public LineChart(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    // ARGB with alpha 0x7F, a half-transparent black shared by lines, points and text; the sizes
    // below are raw pixels.
    mColor = 0x7F000000;
    mAxisThickness = 4;
    mDataLineThickness = 2;
    mDataPointRadius = 4;
    mDataPaddingRight = 40;
    mDataPaddingTop = 40;
    mLabelTextSize = 24;
    mLabelPadding = 16;
    mXLabelIncrement = 5;

    mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mLinePaint.setColor(mColor);
    mLinePaint.setStyle(Paint.Style.STROKE);

    mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mCirclePaint.setColor(mColor);

    mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    mTextPaint.setColor(mColor);
    mTextPaint.density = getResources().getDisplayMetrics().density;
    mTextPaint.setTextSize(mLabelTextSize);
  }

  public void setColor(int color) {
    if (mColor != color) {
      mColor = color;

      mLinePaint.setColor(mColor);
      mCirclePaint.setColor(mColor);
      mTextPaint.setColor(mColor);

      invalidate();
    }
  }

  public void setDataSet(DataSet dataSet) {
    if (mDataSet != dataSet) {
      mDataSet = dataSet;
      notifyDataSetChanged();
    }
  }

  /**
   * Must be called after the data set's values change, and a data set must already be set. Keeps
   * the first index holding the largest Y, since ties do not move it; an empty set leaves
   * INVALID_INDEX, so onDraw draws only the axes.
   */
  public void notifyDataSetChanged() {
    mMaxYValueIndex = INVALID_INDEX;
    if (mDataSet.size() > 0) {
      mMaxYValueIndex = 0;
      double maxYValue = mDataSet.getYValue(mMaxYValueIndex);
      for (int i = 0; i < mDataSet.size(); ++i) {
        double v = mDataSet.getYValue(i);
        if (v > maxYValue) {
          maxYValue = v;
          mMaxYValueIndex = i;
        }
      }
    }

    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    final int save = canvas.save();
    canvas.translate(getPaddingLeft(), getPaddingTop());

    final int totalWidth = getWidth() - getPaddingLeft() - getPaddingRight();
    final int totalHeight = getHeight() - getPaddingTop() - getPaddingBottom();
    final float textHeight = mTextPaint.getTextSize();
    // The maximum's Y label is taken as the widest one, and it fixes how far right the Y axis
    // sits.
    final float yLabelWidth =
        mMaxYValueIndex == INVALID_INDEX ? 0 : mTextPaint.measureText(mDataSet.getYLabel(mMaxYValueIndex));
    final float originX = yLabelWidth + mLabelPadding;
    // Reserves one text line plus padding at the bottom for the X labels, which are drawn on the
    // baseline totalHeight.
    final float originY = totalHeight - textHeight - mLabelPadding;

    // 绘制数据系原点（X轴和Y轴）
    mLinePaint.setStrokeWidth(mAxisThickness);
    canvas.drawLine(originX, originY, totalWidth, originY, mLinePaint);
    canvas.drawLine(originX, originY, originX, 0, mLinePaint);
    canvas.drawCircle(originX, originY, mDataPointRadius, mCirclePaint);

    if (mMaxYValueIndex != INVALID_INDEX) {
      // 开始坐标
      final double startX = mDataSet.getXValue(0);
      // The X scale maps startX..endX onto originX..totalWidth-mDataPaddingRight; width 500,
      // originX 60, padding 40 and X from 0 to 100 give 4 px per unit. Equal ends give scale 0 and
      // stack all points on the Y axis.
      final double endX = mDataSet.getXValue(mDataSet.size() - 1);

      // 计算X坐标和Y坐标的scale
      final float xScaleFactor =
          endX == startX ? 0 : (totalWidth - originX - mDataPaddingRight) / (float) (endX - startX);
      // Y is scaled from 0, not from the minimum, so the maximum lands mDataPaddingTop below the
      // top; a zero maximum gives scale 0 and a flat line on the X axis.
      final float yScaleFactor = (float) mDataSet.getYValue(mMaxYValueIndex) == 0
          ? 0 : (originY - mDataPaddingTop) / (float) mDataSet.getYValue(mMaxYValueIndex);

      // 绘制X轴坐标
      mTextPaint.setTextAlign(Paint.Align.LEFT);
      for (int i = 0; i < mDataSet.size(); ++i) {
        if (mDataSet.shouldDrawXLabel(i)) {
          canvas.drawText(mDataSet.getXLabel(i),
              (float) (mDataSet.getXValue(i) - startX) * xScaleFactor + originX,
              totalHeight,
              mTextPaint);
        }
      }

      // 绘制Y轴最小值
      mTextPaint.setTextAlign(Paint.Align.RIGHT);
      // Right-aligned at yLabelWidth, so the label ends just before the padding that precedes the
      // Y axis.
      canvas.drawText("0", yLabelWidth, originY, mTextPaint);

      // 绘制Y轴最大值
      final float yMaxLabelY = originY - (float) mDataSet.getYValue(mMaxYValueIndex) * yScaleFactor;
      canvas.drawText(mDataSet.getYLabel(mMaxYValueIndex), yLabelWidth, yMaxLabelY, mTextPaint);

      float prevX = originX;
      // The first point sits at originX because its X value is startX.
      float prevY = originY - (float) mDataSet.getYValue(0) * yScaleFactor;

      // 绘制数据点
      mLinePaint.setStrokeWidth(mDataLineThickness);
      for (int i = 1; i < mDataSet.size(); ++i) {
        final float x = originX + (float) (mDataSet.getXValue(i) - startX) * xScaleFactor;
        final float y = originY - (float) mDataSet.getYValue(i) * yScaleFactor;

        canvas.drawLine(prevX, prevY, x, y, mLinePaint);
        // Each pass draws the circle for the previous point and the call after the loop covers the
        // last one, so every point gets one circle drawn over the line ends.
        canvas.drawCircle(prevX, prevY, mDataPointRadius, mCirclePaint);

        prevX = x;
        prevY = y;
      }
      canvas.drawCircle(prevX, prevY, mDataPointRadius, mCirclePaint);

      // 绘制最新的数据点的Y值
      if (mDataSet.size() > 1) {
        // Only when there are at least two points is the latest value's label centred just above
        // it.
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(mDataSet.getYLabel(mDataSet.size() - 1),
            prevX,
            prevY - mLabelPadding,
            mTextPaint);
      }
    }

    // Undoes the padding translation so that later drawing by the view is not offset.
    canvas.restoreToCount(save);
  }
}

/*
 * Keeps the latest XY points in a circular array for LineChart to draw. Once capacity is reached,
 * each enqueue overwrites the oldest point and moves the head forward. Logical indices 0..size-1
 * run from oldest to newest and are mapped onto array slots starting at the head. A Data object is
 * created once per slot and then reused.
 */
package com.taobao.barrier.ui;

import android.util.Log;

/**
 * Fixed-size FIFO queue with XY-data.
 */
public class FixedSizeDataQueue implements LineChart.DataSet {
  private int mSize = 0;
  private int mHead = 0;
  private int mCapacity;
  private int mXLabelIncrement;

  private Data[] mDataArray;

  /**
   * Creates a new queue.
   *
   * @param capacity number of items can be stored
   * @param xLabelIncrement every {@code xLabelIncrement}s item should draw its xLabel
   */
  public FixedSizeDataQueue(int capacity, int xLabelIncrement) {
    mCapacity = capacity;
    mXLabelIncrement = xLabelIncrement;
    mDataArray = new Data[mCapacity];
  }

  /**
   * Maps a logical index to its array slot; with capacity 5 and head 3, index 2 lands in slot 0.
   */
  private int getDataIndex(int index) {
    return (mHead + index) % mCapacity;
  }

  private Data getData(int index) {
    return mDataArray[getDataIndex(index)];
  }

  public void enqueue(double xValue, String xLabel, double yValue, String yLabel) {
    Log.wtf("FSDQ", String.format("xValue: %f, xLabel: %s", xValue, xLabel));
    // When full, mSize equals capacity, so this resolves to the head slot holding the oldest
    // point, which is overwritten in place.
    Data data = getData(mSize);
    if (data == null) {
      data = new Data();
      mDataArray[getDataIndex(mSize)] = data;
    }
    data.mXValue = xValue;
    data.mXLabel = xLabel;
    data.mYValue = yValue;
    data.mYLabel = yLabel;
    if (mSize < mCapacity) {
      ++mSize;
    } else {
      mHead = (mHead + 1) % mCapacity;
    }
  }

  @Override
  public double getXValue(int index) {
    return getData(index).mXValue;
  }

  @Override
  public boolean shouldDrawXLabel(int index) {
    // Tests the physical slot, not the logical index, so a label stays with its slot as the queue
    // wraps; with increment 5, slots 0, 5 and 10 are labelled.
    return (getDataIndex(index) % mXLabelIncrement) == 0;
  }

  @Override
  public String getXLabel(int index) {
    return getData(index).mXLabel;
  }

  @Override
  public double getYValue(int index) {
    return getData(index).mYValue;
  }

  @Override
  public String getYLabel(int index) {
    return getData(index).mYLabel;
  }

  @Override
  public int size() {
    return mSize;
  }

  private static class Data {
    public double mXValue;
    public String mXLabel;
    public double mYValue;
    public String mYLabel;
  }
}

/*
 * A measure restriction that bounds a measure to a value range when StatisticsPool registers it.
 */
package com.taobao.barrier.util.report;

import com.alibaba.mtl.appmonitor.model.Measure;

public class MeasureValueRangeRestriction extends AbsMeasureValueRestriction {

    private double max;
    private double min;

    /**
     * Takes max before min, while onApplyRestriction passes them to setRange as min, then max.
     */
    public MeasureValueRangeRestriction(String measureName, double max, double min) {
        super(measureName);
        this.max = max;
        this.min = min;
    }

    @Override
    public void onApplyRestriction(Measure measure) {
        measure.setRange(min, max);
    }
}

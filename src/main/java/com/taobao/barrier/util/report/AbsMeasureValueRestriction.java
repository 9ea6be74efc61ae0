package com.taobao.barrier.util.report;

import com.alibaba.mtl.appmonitor.model.Measure;

/**
 * A restriction on one reported measure (e.g. its value range), applied to the Measure when the
 * statistics bean is registered.
 */
public abstract class AbsMeasureValueRestriction {

    protected final String measureName;

    public AbsMeasureValueRestriction(String measureName) {
        this.measureName = measureName;
    }

    public abstract void onApplyRestriction(Measure measure);
}

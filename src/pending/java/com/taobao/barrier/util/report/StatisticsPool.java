/*
 * Registers statistics beans with AppMonitor under the "system" module and commits their values.
 * report registers a bean's class the first time one of its beans is reported, using that bean's
 * dimension keys and measure restrictions, and then commits its current dimension and measure
 * values. Beans can also be cached and later reported together by reportCached, which wraps each
 * report in onBeforeReport and onAfterReport. updateAndRemoveCached merges a new bean into the
 * matching cached beans and then drops those from the cache.
 */
package com.taobao.barrier.util.report;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.Measure;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class StatisticsPool {

    private static final String REPORT_MODULE = "system";

    /**
     * Registration is tracked per bean class, so every instance of a class is registered under the
     * keys, restrictions and monitor point of the first instance reported.
     */
    private Set<Class> mRegisteredBeans = new CopyOnWriteArraySet<>();
    /**
     * Being copy-on-write, the set hands its iterators a snapshot, so beans cached while
     * reportCached runs wait for the next pass. Duplicates are decided by the beans' equals.
     */
    private CopyOnWriteArraySet<ICachedStatisticsBean> mCachedBeans = new CopyOnWriteArraySet<>();

    /**
     * Reported beans stay in the cache; only updateAndRemoveCached takes them out.
     */
    public void reportCached() {
        Iterator<ICachedStatisticsBean> cachedIterator = mCachedBeans.iterator();
        while (cachedIterator.hasNext()) {
            ICachedStatisticsBean cachedStatisticsBean = cachedIterator.next();
            cachedStatisticsBean.onBeforeReport();
            report(cachedStatisticsBean);
            cachedStatisticsBean.onAfterReport();
        }
    }

    public void cache(ICachedStatisticsBean bean) {
        mCachedBeans.add(bean);
    }

    public void updateAndRemoveCached(ICachedStatisticsBean bean) {

        List<ICachedStatisticsBean> removeBeans = new ArrayList<>();
        Iterator<ICachedStatisticsBean> cachedIterator = mCachedBeans.iterator();
        while (cachedIterator.hasNext()) {
            ICachedStatisticsBean cachedBean = cachedIterator.next();
            // The incoming bean's isCachedEqual decides which cached beans match. Its values are
            // passed into each match through onAggregateValue.
            if (bean.isCachedEqual(cachedBean)) {
                cachedBean.onAggregateValue(bean);
                removeBeans.add(cachedBean);
            }
        }
        Iterator<ICachedStatisticsBean> removeIterator = removeBeans.iterator();
        while (removeIterator.hasNext()) {
            ICachedStatisticsBean cachedBean = removeIterator.next();
            mCachedBeans.remove(cachedBean);
        }
    }

    public void report(IStatisticsBean bean) {

        Class<? extends IStatisticsBean> clazz = bean.getClass();
        if (!mRegisteredBeans.contains(clazz)) {

            DimensionSet dimensions = DimensionSet.create();
            String[] dimensionKeys = bean.getRegistrationDimensionKeys();
            for (String key : dimensionKeys) {
                dimensions.addDimension(key);
            }

            MeasureSet measures = MeasureSet.create();
            Map<String, AbsMeasureValueRestriction> restrictions = bean.getRegistrationMeasureRestrictions();
            Iterator<Entry<String, AbsMeasureValueRestriction>> iterator = restrictions.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, AbsMeasureValueRestriction> entry = iterator.next();
                String key = entry.getKey();
                AbsMeasureValueRestriction restriction = entry.getValue();
                Measure measure = new Measure(key);
                // A null restriction leaves the measure without limits. A
                // MeasureValueRangeRestriction, for example, sets its min and max on the measure
                // here.
                if (restriction != null) {
                    restriction.onApplyRestriction(measure);
                }
                measures.addMeasure(measure);
            }
            AppMonitor.register(REPORT_MODULE, bean.getMonitorPoint().name(), measures, dimensions);
            // The class is added only after register returns, so a registration that throws is
            // tried again on the next report.
            mRegisteredBeans.add(clazz);
        }

        DimensionValueSet dimensionValues = DimensionValueSet.create();
        dimensionValues.setMap(bean.getReportDimensions());
        MeasureValueSet measureValues = MeasureValueSet.create();
        Iterator<Entry<String, Double>> iterator = bean.getReportMeasures().entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, Double> entry = iterator.next();
            // Each boxed Double is unboxed to a double before setValue.
            measureValues.setValue(entry.getKey(), entry.getValue().doubleValue());
        }
        AppMonitor.Stat.commit(REPORT_MODULE, bean.getMonitorPoint().name(), dimensionValues, measureValues);
    }

}

/*
 * Packages one table's eight SQLite call counts, with activity, process and table dimensions, for
 * the report layer's IStatisticsBean interface. The registration methods declare the dimension
 * keys and one range restriction per measure, while getReportDimensions and getReportMeasures
 * supply values under those same keys. getMonitorPoint ties the bean to io_sql. Values are fixed
 * at construction; the report maps are built lazily and reused.
 */
package com.taobao.barrier.biz.io;

import com.taobao.barrier.util.report.AbsMeasureValueRestriction;
import com.taobao.barrier.util.report.IStatisticsBean;
import com.taobao.barrier.util.report.MeasureValueRangeRestriction;
import com.taobao.barrier.util.report.MonitorPoint;

import java.util.HashMap;
import java.util.Map;

public class SqliteIOStatisticsBean implements IStatisticsBean {

    /**
     * Every dimension key returned at registration is filled by getReportDimensions, so the two
     * must stay in step.
     */
    private static final String DIMEN_ACTIVITY = "activity";
    private static final String DIMEN_PROC = "proc";
    private static final String DIMEN_TABLE = "table";

    /**
     * Each measure key gets a restriction at registration and a value in getReportMeasures; adding
     * a measure means adding it in both places.
     */
    private static final String MEASURE_Q = "q";
    private static final String MEASURE_QU = "qu";

    private static final String MEASURE_U = "u";
    private static final String MEASURE_UU = "uu";

    private static final String MEASURE_I = "i";
    private static final String MEASURE_IU = "iu";

    private static final String MEASURE_D = "d";
    private static final String MEASURE_DU = "du";

    private String mActivity;
    private String mProc;
    private String mTable;

    private long mQ;
    private long mQU;
    private long mD;
    private long mDU;
    private long mI;
    private long mIU;
    private long mU;
    private long mUU;

    private Map<String, String> mReportDimensions;
    private Map<String, Double> mReportMeasures;

    /**
     * Arguments come in the order q, qu, d, du, i, iu, u, uu, which differs from the order the
     * measures are reported in, so callers must match positions with care.
     */
    public SqliteIOStatisticsBean(String activity, String proc, String table, long q, long qu, long d, long du, long i,
                                  long iu, long u, long uu) {
        this.mActivity = activity;
        this.mProc = proc;
        this.mTable = table;
        this.mQ = q;
        this.mQU = qu;
        this.mD = d;
        this.mDU = du;
        this.mI = i;
        this.mIU = iu;
        this.mU = u;
        this.mUU = uu;
    }

    @Override
    public String[] getRegistrationDimensionKeys() {
        return new String[]{
                DIMEN_ACTIVITY,
                DIMEN_PROC,
                DIMEN_TABLE
        };
    }

    @Override
    public Map<String, AbsMeasureValueRestriction> getRegistrationMeasureRestrictions() {
        // Capacity 8 fits the eight entries; each restriction is built with the measure's own key,
        // Double.MAX_VALUE and 0.
        Map<String, AbsMeasureValueRestriction> map = new HashMap<>(8);
        map.put(MEASURE_D, new MeasureValueRangeRestriction(MEASURE_D, Double.MAX_VALUE, 0));
        map.put(MEASURE_DU, new MeasureValueRangeRestriction(MEASURE_DU, Double.MAX_VALUE, 0));
        map.put(MEASURE_I, new MeasureValueRangeRestriction(MEASURE_I, Double.MAX_VALUE, 0));
        map.put(MEASURE_IU, new MeasureValueRangeRestriction(MEASURE_IU, Double.MAX_VALUE, 0));
        map.put(MEASURE_Q, new MeasureValueRangeRestriction(MEASURE_Q, Double.MAX_VALUE, 0));
        map.put(MEASURE_QU, new MeasureValueRangeRestriction(MEASURE_QU, Double.MAX_VALUE, 0));
        map.put(MEASURE_U, new MeasureValueRangeRestriction(MEASURE_U, Double.MAX_VALUE, 0));
        map.put(MEASURE_UU, new MeasureValueRangeRestriction(MEASURE_UU, Double.MAX_VALUE, 0));
        return map;
    }

    @Override
    public Map<String, String> getReportDimensions() {
        // The map is created on the first call and refilled on each call, so every call returns
        // the same instance; a caller keeping it sees later refills, and a null field is stored as
        // a null value.
        if (mReportDimensions == null) {
            mReportDimensions = new HashMap<>(3);
        }
        mReportDimensions.put(DIMEN_ACTIVITY, mActivity);
        mReportDimensions.put(DIMEN_PROC, mProc);
        mReportDimensions.put(DIMEN_TABLE, mTable);
        return mReportDimensions;
    }

    @Override
    public Map<String, Double> getReportMeasures() {
        if (mReportMeasures == null) {
            mReportMeasures = new HashMap<>(8);
        }
        // Each long is widened to double; counts up to 2^53 convert exactly, larger ones may
        // round.
        mReportMeasures.put(MEASURE_Q, (double) mQ);
        mReportMeasures.put(MEASURE_QU, (double) mQU);
        mReportMeasures.put(MEASURE_U, (double) mU);
        mReportMeasures.put(MEASURE_UU, (double) mUU);
        mReportMeasures.put(MEASURE_I, (double) mI);
        mReportMeasures.put(MEASURE_IU, (double) mIU);
        mReportMeasures.put(MEASURE_D, (double) mD);
        mReportMeasures.put(MEASURE_DU, (double) mDU);
        return mReportMeasures;
    }

    @Override
    public MonitorPoint getMonitorPoint() {
        return MonitorPoint.io_sql;
    }
}

/*
 * Holds one report row of file I/O statistics for the reporting layer: three dimensions (activity,
 * process, file) and eight measures for read and write counts and bytes, each with a Ui
 * counterpart. Callers fill it with setData. The reporter then reads the registration keys and
 * restrictions and the current dimension and measure maps. The report maps are created once and
 * refilled on every call. A single bean can serve successive rows, but a map returned earlier
 * changes after the next setData and get call.
 */
package com.taobao.barrier.biz.io;

import com.taobao.barrier.util.report.AbsMeasureValueRestriction;
import com.taobao.barrier.util.report.IStatisticsBean;
import com.taobao.barrier.util.report.MeasureValueRangeRestriction;
import com.taobao.barrier.util.report.MonitorPoint;

import java.util.HashMap;
import java.util.Map;

/**
 * 语义：instance表示所在Activity，在这个activity期间，这名称进程读写这个文件的次数。
 */
class FileIOStatisticsBean implements IStatisticsBean {

    /**
     * Dimension values for the current row, set only by setData.
     */
    private String mActivity;
    private String mProc;
    private String mFile;

    /**
     * Keys used both at registration and in every report, so the two must stay in step.
     */
    private static final String DIMEN_ACTIVITY = "activity";
    private static final String DIMEN_PROC = "proc";
    private static final String DIMEN_FILE = "file";
    private Map<String, String> mReportDimensions;

    /**
     * Measure values, published as doubles by getReportMeasures.
     */
    private long mR;
    private long mRU;
    private long mW;
    private long mWU;
    private long mBytesR;
    private long mBytesRU;
    private long mBytesW;
    private long mBytesWU;

    /**
     * Measure keys shared by registration and reporting.
     */
    private static final String MEASURE_R = "r";
    private static final String MEASURE_R_UI = "ru";
    private static final String MEASURE_W = "w";
    private static final String MEASURE_W_UI = "wu";
    private static final String MEASURE_BYTES_R = "bytes_r";
    private static final String MEASURE_BYTES_R_U = "bytes_ru";
    private static final String MEASURE_BYTES_W = "bytes_w";
    private static final String MEASURE_BYTES_W_U = "bytes_wu";

    private Map<String, Double> mReportMeasures;

    public FileIOStatisticsBean() {
    }

    /**
     * Overwrites every field at once and accumulates nothing, so callers pass final totals.
     */
    public void setData(String activity,
                        String proc,
                        String fileName,
                        long readCount,
                        long readCountUi,
                        long writeCount,
                        long writeCountUi,
                        long bytesRead,
                        long bytesReadUi,
                        long bytesWritten,
                        long bytesWrittenUi) {
        mActivity = activity;
        mProc = proc;
        mFile = fileName;

        mR = readCount;
        mRU = readCountUi;
        mW = writeCount;
        mWU = writeCountUi;
        mBytesR = bytesRead;
        mBytesRU = bytesReadUi;
        mBytesW = bytesWritten;
        mBytesWU = bytesWrittenUi;
    }

    @Override
    public String[] getRegistrationDimensionKeys() {
        // Same three keys that getReportDimensions fills.
        return new String[]{DIMEN_ACTIVITY, DIMEN_PROC, DIMEN_FILE};
    }

    @Override
    public Map<String, AbsMeasureValueRestriction> getRegistrationMeasureRestrictions() {
        Map<String, AbsMeasureValueRestriction> measureMap = new HashMap<>(4);

        // One range restriction instance is shared by all eight measure keys, so changing it
        // affects every measure.
        MeasureValueRangeRestriction measureR = new MeasureValueRangeRestriction(MEASURE_W_UI, Double.MAX_VALUE, 0.0);

        measureMap.put(MEASURE_R, measureR);
        measureMap.put(MEASURE_R_UI, measureR);
        measureMap.put(MEASURE_W, measureR);
        measureMap.put(MEASURE_W_UI, measureR);
        measureMap.put(MEASURE_BYTES_R, measureR);
        measureMap.put(MEASURE_BYTES_R_U, measureR);
        measureMap.put(MEASURE_BYTES_W, measureR);
        measureMap.put(MEASURE_BYTES_W_U, measureR);
        return measureMap;
    }

    @Override
    public Map<String, String> getReportDimensions() {
        // Created once and reused; each call overwrites the same three keys, so a map returned
        // earlier also shows the new values.
        if (mReportDimensions == null) {
            mReportDimensions = new HashMap<>(2);
        }
        mReportDimensions.put(DIMEN_ACTIVITY, mActivity);
        mReportDimensions.put(DIMEN_PROC, mProc);
        mReportDimensions.put(DIMEN_FILE, mFile);

        return mReportDimensions;
    }

    @Override
    public Map<String, Double> getReportMeasures() {
        // Reused like the dimensions map; long values widen to double, which is exact up to 2^53.
        if (mReportMeasures == null) {
            mReportMeasures = new HashMap<>(4);
        }
        mReportMeasures.put(MEASURE_R, (double) mR);
        mReportMeasures.put(MEASURE_R_UI, (double) mRU);
        mReportMeasures.put(MEASURE_W, (double) mW);
        mReportMeasures.put(MEASURE_W_UI, (double) mWU);
        mReportMeasures.put(MEASURE_BYTES_R, (double) mBytesR);
        mReportMeasures.put(MEASURE_BYTES_R_U, (double) mBytesRU);
        mReportMeasures.put(MEASURE_BYTES_W, (double) mBytesW);
        mReportMeasures.put(MEASURE_BYTES_W_U, (double) mBytesWU);

        return mReportMeasures;
    }

    @Override
    public MonitorPoint getMonitorPoint() {
        // Sends these rows to the io_file monitor point.
        return MonitorPoint.io_file;
    }
}

/*
 * Holds the fields that describe an ANR error and turns them into a BizErrorReport.
 * buildBizErrorModule copies exceptionId, exceptionCode and exceptionDetail, and sets a fixed
 * business type, content aggregation and a fixed version string. It also puts isSilent and
 * isBackground into exceptionArgs and attaches the main thread.
 */
package com.alibaba.alimei.lanucher.landanor.model;

import android.os.Looper;

import androidx.annotation.Keep;

import com.alibaba.ha.bizerrorreporter.module.AggregationType;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import bizerror.BizErrorReport;

import java.util.HashMap;

public class LandaNorBizErrorModel {
    private static transient IpChange $ipChange;
    private static final String BUSINESS_TYPE = "ANR_CANARY";

    @Keep
    public String exceptionId;

    @Keep
    public String exceptionCode;

    @Keep
    public String exceptionDetail;

    @Keep
    public boolean isSilent;

    @Keep
    public boolean isBackground;


    public BizErrorReport buildBizErrorModule() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1750867335")) {
            return (BizErrorReport) change.ipc$dispatch("-1750867335", new Object[]{this});
        }
        BizErrorReport bizModel = new BizErrorReport();
        bizModel.businessType = "HA_ANR_INFO";
        bizModel.aggregationType = AggregationType.CONTENT;
        bizModel.exceptionId = exceptionId;
        bizModel.exceptionCode = exceptionCode;
        bizModel.exceptionVersion = "20230720";
        bizModel.exceptionDetail = exceptionDetail;
        bizModel.exceptionArgs = new HashMap<>();
        bizModel.exceptionArgs.put("isSilent", String.valueOf(isSilent));
        bizModel.exceptionArgs.put("isBackground", isBackground);
        // The report's thread is always the main thread, taken from the main Looper, whichever
        // thread calls this method.
        bizModel.thread = Looper.getMainLooper().getThread();
        return bizModel;
    }
}

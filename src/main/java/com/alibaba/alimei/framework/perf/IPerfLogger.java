package com.alibaba.alimei.framework.perf;

public interface IPerfLogger {
    void startPhase(PerfLevel level, String tag, String action);
    void startPhaseDetail(PerfLevel level, String tag, String action,String detail);

    void endPhase(PerfLevel level, String tag, String action);
    void endPhaseDetail(PerfLevel level, String tag, String action,String detail);

    void recordEvent(PerfLevel level, String tag, String action);
}

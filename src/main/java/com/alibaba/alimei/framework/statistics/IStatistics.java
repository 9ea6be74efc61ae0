package com.alibaba.alimei.framework.statistics;

public interface  IStatistics {
    void logEvent(String category, String action, String label);
}

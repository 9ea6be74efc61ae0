package com.alibaba.alimei.motu.trackers;

/**
 * 页面加载时间接口
 */
public interface IPageLoadTimeTracker {

}

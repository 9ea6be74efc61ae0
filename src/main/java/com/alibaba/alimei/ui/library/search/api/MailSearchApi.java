/*
 * Declares asynchronous search-history operations for one account: read all entries, save a
 * keyword under a numeric type, and clear all entries or one type, each answered through a
 * Callback2.
 */
package com.alibaba.alimei.ui.library.search.api;

import com.alibaba.alimei.ui.library.search.mode.MailSearchHistoryModel;

import app.account.api.Callback2;

import java.util.List;

/**
 * 搜索历史记录的接口
 */
public interface MailSearchApi {

    /**
     * 清除历史记录
     */
    void clearHistory(Callback2<Boolean> callBackHandler);

    /**
     * 获取所有搜索历史
     */
    void queryAllSearchHistory(Callback2<List<MailSearchHistoryModel>> callback);

    /**
     * Saves a keyword with no extension value.
     */
    void saveHistory(int type, String searchKey, Callback2<Boolean> callBackHandler);

    /**
     * 保存搜索历史
     * @param type 类型
     * @param searchKey 搜索关键字
     * @param extend 扩展字段
     */
    void saveHistory(int type, String searchKey, String extend, Callback2<Boolean> callBackHandler);

    /**
     * 清除历史记录
     */
    void clearHistory(int type, Callback2<Boolean> callBackHandler);
}

package com.alibaba.alimei.sdk.api;

import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.ResultCallback.ApiVoidResult;
import com.alibaba.alimei.sdk.model.LabelModel;

import java.util.List;

/**
 * Label (tag) operations for the current account. Most methods deliver their result through a
 * ResultCallback. The two-argument hasMoreHistoryMail returns its answer directly.
 */
public interface LabelApi {

    /**
     * 查询所有的标签
     * @param resultCallback
     */
    void queryAllLabels(ResultCallback<List<LabelModel>> resultCallback);

    /**
     * 是否有更多历史邮件
     * @param accountId
     * @param labelId
     */
    boolean hasMoreHistoryMail(long accountId, String labelId);

    /**
     * 是否有更多历史邮件
     * @param accountId
     * @param labelId
     * @param resultCallback
     */
    void hasMoreHistoryMail(long accountId, String labelId, ResultCallback<Boolean> resultCallback);

    /**
     * 开始请求拉取beebox
     * @param forceTask
     */
    void startSyncBeeboxes(boolean forceTask);

    /**
     * 更新历史标识
     * @param fid
     * @param topBound
     * @param hasMore
     */
    void updateHistoryStatus(String fid, long topBound, boolean hasMore, ResultCallback<Integer> resultCallback);

    /**
     * 更新文件夹最后的访问时间
     * @param fid
     * @param resultCallback
     */
    void updateLastVisitTime(String fid, ResultCallback<ApiVoidResult> resultCallback);

    /**
     * 根据id拿tag新邮件数量
     * @param tagId
     * @param resultCallback
     */
    void queryTagNewMailCounts(String tagId, boolean isConversation, ResultCallback<Integer> resultCallback);

    /**
     * 根据id 拿tag对象
     * @param tagId
     * @param resultCallback
     */
    void queryTagModel(String tagId, ResultCallback<LabelModel> resultCallback);

    /**
     * 设置最新的邮件同步时间
     * @param fid
     * @param resultCallback
     */
    void updateLastestSyncTime(String fid, ResultCallback<ApiVoidResult> resultCallback);
}

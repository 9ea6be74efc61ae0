package com.alibaba.alimei.sdk.datasource;

import com.alibaba.alimei.restfulapi.response.data.beebox.AddTagResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncBeeboxResult;
import com.alibaba.alimei.sdk.model.LabelModel;

import java.util.List;

/**
 * 标签数据操作接口
 */
public interface LabelDatasource {

    /**
     * 保存标签
     * @param labelModel 标签对象
     * @return 标签ID
     */
    long saveLabel(LabelModel labelModel);

    /**
     * labelName and displayName are both Strings, and the compiler does not catch them swapped.
     */
    LabelModel saveLabelFromTagResult(long accountId, String labelName, String displayName, AddTagResult addTagResult);

    /**
     * 获取标签详情
     * @param accountId 邮箱账号
     * @param remoteId 标签远程服务端id
     * @return 标签详情
     */
    LabelModel getLabel(long accountId, String remoteId);

    /**
     * 查询标签model列表
     * @param accountId 邮箱账号
     * @return 标签列表
     */
    List<LabelModel> listLabels(long accountId);

    /**
     * 查询标签model列表
     * @param accountId 邮箱账号
     * @param uid 用户uid,用于过滤
     * @param labelId 标签id
     * @return 标签列表
     */
    List<LabelModel> listLabelsByName(long accountId, String uid, String labelId);

    /**
     * 查询主标签列表
     * @param eas 邮箱账号
     * @return 主标签列表
     */
    List<String> listLabelNames(String eas);

    /**
     * 应用标签同步数据
     * @param accountId 邮箱账号ID
     * @param eas 邮箱账号
     * @param beeboxResult 标签同步数据
     */
    void applyLabelSync(long accountId, String eas, SyncBeeboxResult beeboxResult);
    /**
     * clearFlag is a boolean here, while updateMessageState takes a long clearFlag.
     */
    int updateLabelState(long accountId, String uid, String displayName, long serverId, boolean clearFlag);
    int deleteLabel(LabelModel labelModel);
    /**
     * Takes a single String despite the plural name labelKeys.
     */
    boolean hasLabel(long accountId, String labelKeys);

}

package com.alibaba.alimei.sdk.datasource;

import android.net.Uri;

import com.alibaba.alimei.restfulapi.data.Attach;
import com.alibaba.alimei.sdk.db.mail.entry.Attachment;
import com.alibaba.alimei.sdk.model.AttachmentModel;

import java.util.List;

/**
 * 附件数据操作接口
 */
public interface AttachmentDatasource {

    /**
     * 查询附件model列表
     * @param accountId 邮箱账号ID
     * @param mailId 邮件ID
     * @param downloadFlag 下载标记
     * @return 附件model列表
     */
    List<AttachmentModel> listAttachmentModels(long accountId, long mailId, int downloadFlag);

    /**
     * 查询邮件的附件列表
     * @param accountId 邮箱账号ID
     * @param mailId 邮件Id
     */
    List<Attachment> listAttachments(long accountId, long mailId);

    /**
     * 获取附件详细信息
     * @param accountId 邮箱账号ID
     * @param mailId 邮件ID
     * @param localId 附件ID
     * @return 附件详情
     */
    AttachmentModel findAttachmentById(long accountId, long mailId, long localId);

    /**
     * 根据附件名获取附件详细信息
     * @param accountId 邮箱账号ID
     * @param mailId 邮件ID
     * @param filename 附件名
     * @return 附件model
     */
    AttachmentModel findAttachmentByName(long accountId, long mailId, String filename);

    /**
     * 根据附件Token获取附件详细信息
     * @param accountId 邮箱账号ID
     * @param downToken 附件Token
     * @return 附件详情
     */
    AttachmentModel findAttachmentByToken(long accountId, String downToken);

    /**
     * 保存附件文件列表
     * @param accountId 邮箱账号ID
     * @param mailId 邮件ID
     * @param attachmentList 附件列表
     * @param downloadFlag 下载标记
     */
    void saveAttachments(long accountId, long mailId, List<Attach> attachmentList, int downloadFlag);

    /**
     * 保存附件文件列表
     * @param accountId 邮箱账号ID
     * @param mailId 邮件ID
     * @param attachmentFileList 附件文件列表
     * @param localFileList 本地文件列表
     */
    void saveAttachmentFiles(long accountId, long mailId, List<AttachmentModel> attachmentFileList, List<Uri> localFileList);

    /**
     * 更新附件的下载标记
     * @param accountId 邮箱账号ID
     * @param mailId 邮件ID
     * @param downloadFlag 下载标记
     */
    int updateDownloadState(long accountId, long mailId, boolean downloadFlag);

    /**
     * 获取附件文件路径
     * @param accountId 邮箱账号ID
     * @param mailId 邮件ID
     * @param localId 附件ID
     * @return 附件路径
     */
    String getAttachmentPath(long accountId, long mailId, long localId);

    /**
     * 查询所有附件
     * @return 附件列表
     */
    List<Attachment> listAllAttachments();

    /**
     * 查询附件实体列表
     * @param accountId 邮箱账号ID
     * @param mailId 邮件ID
     * @param downloadFlag 下载标记
     * @return 附件model列表
     */
    List<AttachmentModel> loadAttachmentModels(long accountId, long mailId, int downloadFlag);

    /**
     * 删除附件
     * @param accountId 邮箱账号ID
     * @param mailId 邮件ID
     */
    void deleteAttachments(long accountId,long mailId);
}

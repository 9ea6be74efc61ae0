package com.alibaba.alimei.sdk.datasource;

import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncFolderResult;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.model.FolderGroupModel;
import com.alibaba.alimei.sdk.model.FolderModel;

import java.util.List;

/**
 * 邮箱夹数据操作接口
 */
public interface MailboxDatasource {

    /**
     * 保存邮箱文件夹
     * @param accountId 邮箱账号
     * @param mailboxData 邮箱文件夹
     */
    int saveFolders(long accountId, String eas, List<FolderModel> mailboxData);
    void setFolderFlag(long accountId, String uid, boolean clearNotInfolder);
    /**
     * 获取邮箱文件夹详情
     * @param accountId 邮箱账号
     * @param folderId 查询条件ID
     * @return 邮箱文件夹实体
     */
    FolderModel getFolderById(long accountId, long folderId);
    FolderModel getFolderByPath(long accountId, String path);
    FolderModel getFolderByParent(long accountId, long parentId);
    /**
     * eas is a long here, while the other methods of these interfaces take eas as a String.
     */
    FolderModel getFolderByType(long eas, int isimportant);
    /**
     * The parameter types are the same as getFolderByPath, so only the method name selects which
     * lookup runs.
     */
    FolderModel getFolderByName(long accountId, String path);
    FolderModel getTrashFolder(long accountId);

    /**
     * 查询邮箱文件夹列表
     * @param accountId 邮箱账号
     * @param withAllFolder 是否加载
     * @return 邮箱文件夹列表
     */
    List<FolderModel> listFolders(long accountId, boolean withAllFolder);
    /**
     * When no folderNames are given, the varargs array is empty rather than null. An explicit null
     * argument makes it null.
     */
    List<FolderModel> listFoldersByName(long accountId, String uid, String... folderNames);

    /**
     * 查询邮箱文件夹列表
     * @param accountId 邮箱账号
     * @param withAllFolder 是否加载
     * @param ignoreTrash 是否过滤已删除文件夹
     * @param folderNames 文件夹名
     * @return 邮箱文件夹列表
     */
    List<FolderModel> listVisibleFolders(long accountId, boolean withAllFolder, boolean ignoreTrash, String... folderNames);


    /**
     * 查询系统文件夹列表
     * @param accountId 邮箱账号
     * @return 系统文件夹列表
     */
    List<FolderModel> listSystemFolders(long accountId);

    /**
     * 查询自定义文件夹列表
     * @param accountId 邮箱账号
     * @return 自定义文件夹列表
     */
    List<FolderModel> listCustomFolders(long accountId);
    List<FolderModel> listArchiveFolders(long accountId);

    /**
     * 查询草稿箱列表
     * @param accountId 邮箱账号
     * @return 草稿箱列表
     */
    List<FolderModel> listDraftFolders(long accountId);
    List<FolderModel> listSpamFolders(long accountId);
    List<FolderModel> listSyncFolders(long accountId);
    /**
     * The same varargs rule applies to folderIds: the array is empty when none are passed and null
     * only when null is passed.
     */
    List<FolderModel> listFoldersOf(long accountId, String... folderIds);
    List<FolderModel> listFoldersFiltered(long accountId, boolean deleted, boolean filtered,
            String... files);

    /**
     * 获取邮箱文件夹
     * @param accountId 邮箱账号
     * @param mailboxType 邮箱类型
     * @return 邮箱
     */
    Mailbox getMailbox(long accountId, int mailboxType);
    Mailbox getSentMailbox(long accountId);

    /**
     * 获取默认邮箱文件夹
     * @param accountId 邮箱账号
     * @param mailboxType 邮箱类型
     * @return 邮箱文件夹
     */
    Mailbox getDefaultMailbox(long accountId, int mailboxType);
    Mailbox getInbox(long accountId);

    /**
     * 查询邮箱文件夹
     * @param uid 邮箱账号
     * @return 邮箱
     */
    Mailbox findMailbox(long uid, int defaultId, String accountId, String displayKey);

    Mailbox findMailboxByName(long uid, String uniqueId);
    /**
     * accountId is a String here. All three parameters are Strings, so the compiler does not check
     * their order.
     */
    Mailbox findMailboxByKey(String accountId, String displayName, String mailboxId);

    List<Mailbox> listMailboxes(String accountName);

    /**
     * 查询邮箱文件夹
     * @param accountId 邮箱账号
     * @return 邮箱文件夹
     */
    List<Mailbox> listAllMailboxes(long accountId);
    boolean hasMailbox(long uid);

    /**
     * 应用邮箱同步数据
     * @param accountId 邮箱账号
     * @param partStat 类型
     * @param syncFolderResult 同步数据
     */
    FolderGroupModel applyFolderSync(long accountId, String partStat, SyncFolderResult syncFolderResult, boolean isFull);
    /**
     * deleteFolders is a long, not a boolean or a list.
     */
    int updateMailboxState(long accountId, long folderId, String uid, long deleteFolders);

    /**
     * Both lookups take a long emailId, not an account id.
     */
    String getMailboxKey(long emailId);
    String getFolderPath(long emailId);
}

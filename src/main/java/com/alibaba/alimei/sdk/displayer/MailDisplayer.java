/*
 * Keeps an in-memory, sortable view of one folder's mails for a list screen, either as flat rows
 * or grouped into conversations, and optionally with one time-divider row per day. switchToFolder
 * resets the caches, picks a comparator and calls executeLoad, which queries local mails and feeds
 * them through addedMails. Later change batches go through handleMailGroup, which applies added,
 * changed and deleted mails in that order and notifies once. User actions first turn serverIds
 * into targets with getTargetServerIds, update the cached models and rows, notify, then forward
 * the request through MailFacade. Shared state: an id map paired with a serverId-to-id map, a
 * conversation map, an unread map, and a divider key set that mirrors the divider rows.
 */
package com.alibaba.alimei.sdk.displayer;

import android.text.TextUtils;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.displayer.comparator.MailComparator;
import com.alibaba.alimei.sdk.displayer.comparator.RecentlyMailComparator;
import com.alibaba.alimei.sdk.displayer.filter.ISessionFilter;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailCalendarModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.MailGroupModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;

import app.account.api.Callback2;
import app.account.api.FrameworkFacade;

import app.account4.MailFacade;

import app.event.EventListener;
import app.event.EventMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.log3.AlimeilLogger;

import app.util6.DayUtils;

/**
 * The caches here are plain HashMaps and lists with no locking of their own, and many entry points
 * are synchronized on the displayer. mListDatas, mDisplayerType, mComparator, mCurrentFolder and
 * mContentObserver are not declared in this class, so they come from AbsMailDisplayer.
 * isUnreadMailListChanged is a dirty flag: the add, change and delete paths set it, and only
 * notifyDataChanged clears it after rebuilding mUnreadMailList. Every mail id in mAllMailMap
 * should also appear as a value in mAllMailIdServerIdMap, because the action methods receive
 * serverIds only.
 */
public class MailDisplayer extends AbsMailDisplayer {

    //是否开启会话模式
    private boolean isConversationMode = false;
    //未读邮件发生了变化
    private boolean isUnreadMailListChanged = false;
    //当前文件夹本地数据的监听器
    private Callback2<List<MailSnippetModel>> mLocalDataListener = null;
    //当前文件夹服务端数据的监听器
    private Callback2<List<MailSnippetModel>> mServerListener = null;
    //当前容器的所有邮件数据,key是邮件的id
    private final Map<Long, MailSnippetModel> mAllMailMap = new HashMap<Long, MailSnippetModel>();
    //key:serverId   value:mailId,这个字段成对出现.由于删除的是serverId, 邮件操作api全部返回的是serverId, 故缓存此数据
    private final Map<String, Long> mAllMailIdServerIdMap = new HashMap<String, Long>();
    //会话的map
    private final Map<String, MailConversationObject> mConversationMap = new HashMap<String, MailConversationObject>();
    //当前容器的未读邮件
    private final Map<Long, MailSnippetModel> mUnreadMailMap = new HashMap<Long, MailSnippetModel>();
    //未读邮件数据列表
    private final List<MailSnippetModel> mUnreadMailList = new ArrayList<MailSnippetModel>();
    //已生成的日期分割的key(按天计算),便于快速查询
    private final HashSet<Long> mDividerKeySet = new HashSet<Long>();
    //是否查询标签下的邮件
    private boolean mIsLoadTagMails;


    /**
     * 构造方法
     *
     * @param accountName 账户名
     */
    MailDisplayer(String accountName) {
        // The constructor is package-private, so only code in this package can create a displayer.
        super(accountName);
    }

    /**
     * 将会话邮件加入会话邮件列表
     * @param mail 将要加入会话邮件列表的邮件
     * */
    private void addConversationMail(MailSnippetModel mail) {
        // Conversations are keyed by getConversationId, so a mail with a blank conversationId
        // forms its own conversation under its serverId. Only a new conversation adds a list row,
        // firstMail. A later mail joins the existing object and adds no row. firstMail is read
        // after addConversationItem, so if the added mail changes which mail leads, the divider
        // check covers the new leader's day.
        String conversationId = getConversationId(mail);
        MailConversationObject object = mConversationMap.get(conversationId);
        if (object == null) {
            object = new MailConversationObject(conversationId, mail);
            mConversationMap.put(conversationId, object);
            //检测是否需要生成时间分割线
            checkAddDivider(object.firstMail);
            mListDatas.add(object.firstMail);
        } else {
            object.addConversationItem(mail);
            //检测是否需要生成时间分割线
            checkAddDivider(object.firstMail);
        }
    }

    /**
     * 添加某些邮件
     *
     * @param newMails 邮件数据
     * @param isNewMail 为true时添加前先移除该邮件所在日期的分割
     *
     * @return 是否真正执行了添加
     * */
    private boolean addedMails(List<MailSnippetModel> newMails, boolean isNewMail) {
        // A mail whose id is already cached is logged and skipped, so repeated deliveries add no
        // duplicate rows. If every mail is a duplicate, the method returns false and the caller
        // skips the notification. When isNewMail is true, the day's divider is dropped first and
        // then rebuilt by checkAddDivider from this mail's timeStamp and lastReadTimeStamp, so the
        // divider reflects the newest arrival.
        boolean done = false;
        if (newMails != null && newMails.size() > 0) {
            for (MailSnippetModel mail : newMails) {
                Long mailId = mail.getId();
                if (mAllMailMap.containsKey(mailId)) {
                    AlimeilLogger.logInfo("add exist mail--->> " + mailId);
                    continue;
                } else {
                    done = true;
                    mAllMailMap.put(mailId, mail);
                    // The serverId pairing is stored at the same moment as the id entry, because
                    // delete, move and flag actions look mails up by serverId.
                    mAllMailIdServerIdMap.put(mail.serverId, mailId);
                    // The return value is not needed here. The call marks isUnreadMailListChanged
                    // whenever the mail enters the unread map.
                    handleUnreadMailList(mailId, mail);
                    //会话邮件处理的逻辑
                    if (isConversationMode()) {
                        if (isNewMail) {
                            checkRemoveDivider(mail);
                        }
                        addConversationMail(mail);
                    } else {//非会话邮件模式处理的逻辑
                        if (isNewMail) {
                            checkRemoveDivider(mail);
                        }
                        checkAddDivider(mail);
                        // The row is appended at the end of the list. notifyDataChanged passes
                        // mListDatas to handleDataSorting before notifying.
                        mListDatas.add(mail);

                    }
                }
            }

        }

        return done;
    }

    /**
     * 创建时间分割
     * @param datas 邮件列表数据
     *
     * @return 插入了时间分割的邮件列表
     * */
    private List<MailSnippetModel> buildTimeDivierList(final List<MailSnippetModel> datas) {
        // Builds a new list and leaves the input untouched, so each call gives the caller a fresh
        // copy. lastTimeStamp starts at 0, so the first mail gets a divider unless DayUtils counts
        // its timestamp as the same day as 0.
        final List<MailSnippetModel> result = new ArrayList<>();
        long lastTimeStamp = 0;
        try {
            if (datas != null) {
                for (int index = 0; index < datas.size(); index++) {
                    // A divider goes in each time the day changes from the previous divider's day.
                    // Example: mails on days A, A, B give divider A, mail1, mail2, divider B,
                    // mail3. This only groups correctly when the input is already ordered by time.
                    if (!DayUtils.isSameDay(lastTimeStamp, datas.get(index).timeStamp)) {
                        result.add(MailSnippetModel.createTimeDivider(datas.get(index).timeStamp,
                                datas.get(index).lastReadTimeStamp));
                        lastTimeStamp = datas.get(index).timeStamp;
                    }
                    result.add(datas.get(index));
                }
            }
        } catch (Exception ignore) {
        }
        // If anything throws partway through, the exception is swallowed and the rows built so far
        // are returned.
        return result;
    }

    /**
     * 修改某些邮件
     * @param mails     邮件列表数据
     *
     * @return 缓存数据是否发生了变化
     * */
    private boolean changedMails(List<MailSnippetModel> mails) {
        // Only mails already in mAllMailMap replace their cached entries. The unread bookkeeping
        // at the end runs for every mail in the list, cached or not. The method returns true when
        // either map changed, and that decides whether callers notify.
        boolean done = false;
        if (mails != null && mails.size() > 0) {
            boolean allMapChanged = false;
            boolean unreadMapChanged = false;
            for (MailSnippetModel mail : mails) {
                Long mailId = mail.getId();
                if (mAllMailMap.containsKey(mailId)) {
                    MailSnippetModel old = mAllMailMap.get(mailId);
                    mAllMailMap.put(mailId, mail);
                    //先将原来的数据删除,再添加现在的数据
                    if (old != null) {
                        // The old serverId key is removed before the new one is added. Example:
                        // old "a"→5 and new "b" leave only "b"→5, so a changed serverId leaves no
                        // stale key pointing at the mail.
                        mAllMailIdServerIdMap.remove(old.serverId);
                    }
                    mAllMailIdServerIdMap.put(mail.serverId, mailId);
                    allMapChanged = true;
                }
            }
            //更新会话邮件列表
            updateConversationMailItems(mails);
            // The second pass re-places each cached mail through updateConversationMailSingle,
            // which in flat mode removes every row with that id and appends the new object once.
            for (MailSnippetModel mail : mails) {
                Long mailId = mail.getId();
                if (mAllMailMap.containsKey(mailId)) {
                    mAllMailMap.put(mailId, mail);
                    mAllMailIdServerIdMap.put(mail.serverId, mailId);
                    updateConversationMailSingle(mail);
                    allMapChanged = true;
                }
                // This toggles unread membership the same way handleUnreadMailList does. Marking a
                // mail read removes it from the map; marking it unread adds it. Either change sets
                // the dirty flag for notifyDataChanged.
                if (mail.isRead) {
                    if (mUnreadMailMap.containsKey(mailId)) {
                        isUnreadMailListChanged = true;
                        unreadMapChanged = true;
                        mUnreadMailMap.remove(mailId);
                    }
                } else {
                    if (!mUnreadMailMap.containsKey(mailId)) {
                        isUnreadMailListChanged = true;
                        unreadMapChanged = true;
                        mUnreadMailMap.put(mailId, mail);
                    }
                }
            }
            done = allMapChanged || unreadMapChanged;
        }
        return done;
    }

    /**
     * 添加日期分割
     * @param addedMail 刚添加的邮件
     * */
    private void checkAddDivider(MailSnippetModel addedMail) {
        // This runs only for the divider display type. There is at most one divider per day
        // number, tracked in mDividerKeySet. Example: a second mail on an already-marked day finds
        // the key and adds nothing. New dividers are appended at the end and are put in place by
        // the later sort.
        if (MailDisplayerType.DividerType == mDisplayerType && addedMail != null) {//日期分割类型列表
            Long timeKey = DayUtils.dayNumber(addedMail.timeStamp);
            if (!mDividerKeySet.contains(timeKey)) {
                mListDatas.add(MailSnippetModel.createTimeDivider(addedMail.timeStamp, addedMail.lastReadTimeStamp));
                mDividerKeySet.add(timeKey);
            }
        }
    }

    /**
     * 删除某封邮件后进行日期分割检测
     * @param removedMail 刚删除的邮件
     * */
    private void checkDividerAfterRemoveMail(MailSnippetModel removedMail) {
        // Scans the remaining non-divider rows for another mail on the removed mail's day. Only if
        // none remains is the day's divider removed. Callers run this after taking the mail's row
        // out; otherwise the scan would find the mail itself. removedMail must be non-null because
        // its timeStamp is read.
        if (MailDisplayerType.DividerType == mDisplayerType && mListDatas != null) {//是否还有分割
            boolean haveDivider = false;
            for (int index = 0; index < mListDatas.size(); index++) {// 搜索是否还存在同一天的邮件,如果不存在,就删除对应的时间分割
                MailSnippetModel model = mListDatas.get(index);
                if (model.isTimeDivider) {
                    continue;
                }

                if (DayUtils.isSameDay(model.timeStamp, removedMail.timeStamp)) {
                    haveDivider = true;
                    break;
                }
            }

            if (!haveDivider) {
                checkRemoveDivider(removedMail);
            }
        }
    }

    /**
     * 删除日期分割
     * @param removedMail 刚删除的邮件
     * */
    private void checkRemoveDivider(MailSnippetModel removedMail) {
        // Removes only the first divider row for that day, and only if the day key was recorded.
        // It does not check whether other mails of that day remain. checkDividerAfterRemoveMail
        // does that check, and the add and update paths call checkAddDivider right after this.
        if (MailDisplayerType.DividerType == mDisplayerType) {//是否还有分割
            Long timeKey = DayUtils.dayNumber(removedMail.timeStamp);
            if (mDividerKeySet.contains(timeKey)) {//拿到分割时间
                mDividerKeySet.remove(timeKey);
                //寻找相同的分割进行删除
                long removedTime = removedMail.timeStamp;
                if (mListDatas != null) {
                    // -1 means no divider row for the day was found, so the list is left as it is.
                    int removeIndex = -1;
                    for (int index = 0; index < mListDatas.size(); index++) {
                        MailSnippetModel model = mListDatas.get(index);
                        if (model.isTimeDivider && DayUtils.isSameDay(model.timeStamp, removedTime)) {
                            removeIndex = index;
                            break;
                        }
                    }

                    if (removeIndex != -1) {
                        mListDatas.remove(removeIndex);
                    }

                }
            }
        }
    }

    /**
     * 清空本地所有放入内存的数据
     *
     * @param isNeedNotify 是否发送通知
     * */
    private void clearAllMailDatas(boolean isNeedNotify) {
        // Resets every cache and the divider keys. It leaves isConversationMode, mCurrentFolder
        // and mIsLoadTagMails alone; switchToFolder and onRelease handle those.
        mListDatas.clear();
        mDividerKeySet.clear();
        mAllMailMap.clear();
        mAllMailIdServerIdMap.clear();
        mUnreadMailMap.clear();
        mUnreadMailList.clear();
        mDividerKeySet.clear();
        mConversationMap.clear();
        if (isNeedNotify) {
            notifyDataChanged();
        }
    }

    /**
     * 清空列表邮件数据和对应的日期分割
     * */
    private void clearMailDatas(boolean isNeedNotify) {
        // Clears only the rows and divider keys and keeps every map. loadMailsWithTag relies on
        // this to rebuild the list from mAllMailMap.
        mListDatas.clear();
        mDividerKeySet.clear();
        if (isNeedNotify) {
            notifyDataChanged();
        }
    }

    /**
     * 将邮件从对应的会话邮件列表中删除
     * @param removedMail 需要删除的邮件
     * */
    private void deleteFromConversationMailSingle(MailSnippetModel removedMail) {
        // In flat mode, the first row with the same id is removed. In conversation mode, the mail
        // leaves its conversation object; divider checks run for the current leader and for the
        // removed mail, and the leader's day is re-marked. An emptied conversation loses its map
        // entry and its list row.
        if (removedMail == null) {
            return;
        }

        if (!isConversationMode()) {
            long removedId = removedMail.getId();
            Iterator<MailSnippetModel> it = mListDatas.iterator();
            while (it.hasNext()) {
                MailSnippetModel item = it.next();
                // getId() is compared as a primitive long here, so ids are compared by value, not
                // by Long identity.
                if (removedId == item.getId()) {
                    it.remove();
                    //进行日期分割检测
                    checkDividerAfterRemoveMail(item);
                    break;
                }
            }
        } else {
            String conversationId = getConversationId(removedMail);
            MailConversationObject object = mConversationMap.get(conversationId);
            if (object != null) {
                object.deleteConversationItem(removedMail);
                //删除会话的时候进行分割检测
                checkDividerAfterRemoveMail(object.firstMail);
                checkDividerAfterRemoveMail(removedMail);

                //又新生成了新的分割，需要添加
                checkAddDivider(object.firstMail);
                // When itemCounts reaches zero the conversation is empty and must leave both the
                // map and the list.
                boolean mustDeleteList = object.itemCounts() <= 0;
                if (mustDeleteList) {
                    mConversationMap.remove(conversationId);
                    //移除首封邮件的id
                    removeBySingleId(mListDatas, object.firstMail.getId(), false);
                    //进行日期分割检测
                    checkDividerAfterRemoveMail(object.firstMail);
                    object.clearAllConversationItems();
                }
            }
        }
    }

    /**
     * 某些邮件被删除
     * @param mails 需要删除的邮件
     * @return 是否执行了删除操作
     * */
    private boolean deletedMails(List<MailSnippetModel> mails) {
        // The cache removal and the unread removal are independent, so a mail that exists only in
        // the unread map still counts as a deletion and marks the unread list dirty.
        boolean done = false;
        if (mails != null && mails.size() > 0) {

            for (MailSnippetModel mail : mails) {
                Long mailId = mail.getId();

                if (mAllMailMap.containsKey(mailId)) {
                    //从所有邮件实体缓存中删除
                    done = true;
                    mAllMailMap.remove(mailId);
                    mAllMailIdServerIdMap.remove(mail.serverId);
                    //从列表或会话中删除该邮件
                    deleteFromConversationMailSingle(mail);

                }

                if (mUnreadMailMap.containsKey(mailId)) {
                    done = true;
                    isUnreadMailListChanged = true;
                    mUnreadMailMap.remove(mailId);
                }
            }

        }

        return done;
    }

    /**
     * Falls back to the serverId when conversationId is null or only whitespace. Example:
     * conversationId "  " with serverId "s7" gives "s7".
     */
    private String getConversationId(MailSnippetModel mail) {
        String conversationId;
        if (mail.conversationId == null || mail.conversationId.trim().length() == 0) {
            conversationId = mail.serverId;
        } else {
            conversationId = mail.conversationId;
        }
        return conversationId;
    }

    /**
     * 获取有效的邮件id
     * @param serverIds 邮件serverIds
     * @param addedSession 为true时，若某个serverId是会话首封邮件，则替换为该会话内所有邮件的serverId
     *
     * @return 目标邮件的serverId
     * */
    private String[] getTargetServerIds(boolean addedSession, String... serverIds) {
        // A null or empty array is returned unchanged. With addedSession, a serverId that leads
        // its conversation is replaced by all of that conversation's item serverIds, and any other
        // id is kept. Example: "s1" leading a conversation of s1, s2 and s3 expands to those three
        // ids. The lookup uses mail.conversationId directly, so mails without one are never
        // expanded. Duplicate ids are not removed.
        if (serverIds == null || serverIds.length == 0) {
            return serverIds;
        }

        if (addedSession) {
            List<String> serverIdList = new ArrayList<String>();
            for (String serverId : serverIds) {
                //找到邮件实体
                Long mailId = mAllMailIdServerIdMap.get(serverId);
                MailSnippetModel mail = mAllMailMap.get(mailId);
                if (mail != null && mail.conversationId != null) {
                    MailConversationObject object = mConversationMap.get(mail.conversationId);
                    if (object != null && serverId.equals(object.firstMail.serverId)) {
                        serverIdList.addAll(object.getConversationItemServerIds());
                    } else {
                        serverIdList.add(serverId);
                    }
                } else {
                    serverIdList.add(serverId);
                }
            }
            return serverIdList.toArray(new String[serverIdList.size()]);
        }

        return serverIds;
    }

    /**
     * 需要删除的邮件处理
     * @param serverIds 标记被删除的邮件
     * */
    private void handleDeleteFromCache(String[] serverIds) {
        // serverIds with no cached mail are skipped, so only known mails leave the cache. The
        // array must be non-null, because its length sizes the list.
        final ArrayList<MailSnippetModel> mailList = new ArrayList<MailSnippetModel>(
                serverIds.length);
        //将serverId 转成邮件实体
        for (String serverId : serverIds) {
            Long mailId = mAllMailIdServerIdMap.get(serverId);
            if (mailId != null) {
                MailSnippetModel mail = mAllMailMap.get(mailId);
                if (mail != null) {
                    mailList.add(mail);
                }
            }
        }
        if (deletedMails(mailList)) {
            notifyDataChanged();
        }
    }

    /**
     * 处理未读邮件列表(仅是统一的对mUnreadMailMap进行操作)
     * @param mailId 邮件id
     * @param mail 邮件实体
     *
     * @return 未读列表是否发生了变化
     * */
    private boolean handleUnreadMailList(Long mailId, MailSnippetModel mail) {
        // Keeps mUnreadMailMap in step with mail.isRead and sets the dirty flag on any change. It
        // returns false when membership is already correct, for example an unread mail that is
        // already present.
        boolean done;
        if (mail.isRead) {
            if (mUnreadMailMap.containsKey(mailId)) {
                done = true;
                isUnreadMailListChanged = true;
                mUnreadMailMap.remove(mailId);
            } else {
                done = false;
            }
        } else {
            if (!mUnreadMailMap.containsKey(mailId)) {
                done = true;
                isUnreadMailListChanged = true;
                mUnreadMailMap.put(mailId, mail);
            } else {
                done = false;
            }
        }

        return done;
    }

    /**
     * 远程初始化文件夹数据
     * */
    private void initDataFromServer() {
        // Starts a full sync of the current folder, passing true as the third argument, and
        // reports load success right away without waiting for the sync.
        MailFacade.getMailApi(mAccountName).startSyncMails(mCurrentFolder.getId(), mCurrentFolder.type, true);
        notifyLoadSuccess();
    }

    /**
     * 同步最新的邮件到本地数据库
     * */
    private void syncNewMailsFromServer() {
        // Returns quietly when no folder is selected, because the load callback can run after
        // onRelease has cleared mCurrentFolder.
        if (mCurrentFolder == null) {
            return;
        }
        MailFacade.getMailApi(mAccountName)
                .startSyncNewMails(mCurrentFolder.getId(), mCurrentFolder.type);
    }

    /**
     * 将更新的邮件加入到会话邮件列表中
     * @param mail 需要加入的邮件
     * */
    private void updateConversationMail(MailSnippetModel mail) {
        // Does nothing when the mail's conversation is not in the map.
        String conversationId = getConversationId(mail);
        MailConversationObject object = mConversationMap.get(conversationId);
        if (object != null) {
            object.updateConversationItem(mail);
        }
    }

    /**
     * 更新邮件列表里的邮件
     * @param mails 待更新的邮件列表
     * */
    private void updateConversationMailItems(List<MailSnippetModel> mails) {
        // In conversation mode, mails are grouped by their raw conversationId. A HashMap accepts a
        // null key, so mails without one share a group, and updateConversationMails resolves each
        // group's key through getConversationId of its first mail. In flat mode, each mail
        // replaces the first row with its id, and its day divider is rebuilt. Mails with no row
        // are ignored.
        if (isConversationMode()) {
            HashMap<String, ArrayList<MailSnippetModel>> idsListMap = new HashMap<String, ArrayList<MailSnippetModel>>();
            for (MailSnippetModel item : mails) {
                ArrayList<MailSnippetModel> mailList = idsListMap.get(item.conversationId);
                if (mailList == null) {
                    mailList = new ArrayList<MailSnippetModel>();
                    idsListMap.put(item.conversationId, mailList);
                }
                mailList.add(item);
            }
            for (String conversationId : idsListMap.keySet()) {
                updateConversationMails(idsListMap.get(conversationId));
            }
        } else {
            for (MailSnippetModel mail : mails) {
                long mailId = mail.getId();
                boolean done = false;
                Iterator<MailSnippetModel> it = mListDatas.iterator();
                while (it.hasNext()) {
                    MailSnippetModel item = it.next();
                    if (mailId == item.getId()) {
                        it.remove();
                        done = true;
                        break;
                    }
                }
                if (done) {
                    checkRemoveDivider(mail);
                    checkAddDivider(mail);
                    mListDatas.add(mail);
                }
            }
        }
    }

    /**
     * 将单封邮件更新到列表中
     * @param mail 邮件实体类
     * */
    private void updateConversationMailSingle(MailSnippetModel mail) {
        if (mail == null) {
            return;
        }

        if (isConversationMode()) {
            updateConversationMail(mail);
        } else {
            boolean done = false;
            Long mailId = mail.getId();
            Iterator<MailSnippetModel> it = mListDatas.iterator();
            while (it.hasNext()) {
                Long itemId = it.next().getId();
                if (mailId.equals(itemId)) {
                    it.remove();
                    done = true;
                }
            }
            if (done) {
                checkAddDivider(mail);
                mListDatas.add(mail);
            }
        }
    }

    /**
     * 将邮件追加到会话容器中
     * @param newConversationMails 更新的会话邮件列表
     * */
    private void updateConversationMails(ArrayList<MailSnippetModel> newConversationMails) {
        // For a known conversation, updateConversationItems reports whether the leading mail
        // changed. If it did, rows that share an updated mail's messageId but carry a different
        // serverId are dropped, so the old leader's row goes away. For an unknown conversation,
        // each mail is moved inside whichever conversation already contains it, and replaces its
        // matching row.
        if (newConversationMails != null && newConversationMails.size() != 0) {
            String conversationId = getConversationId(newConversationMails.get(0));
            MailConversationObject object = mConversationMap.get(conversationId);
            if (object != null) {
                boolean firstConversationMailChanged = object.updateConversationItems(newConversationMails);
                if (firstConversationMailChanged) {
                    for (MailSnippetModel item : newConversationMails) {
                        for (MailSnippetModel mail : mListDatas) {
                            if (mail == null) {
                                continue;
                            }

                            if (mail.serverId != null && !mail.serverId.equals(item.serverId)) {
                                if (mail.messageId != null && mail.messageId.equals(item.messageId)) {
                                    // The break right after remove stops the enhanced for loop
                                    // from moving on over the list it just modified.
                                    mListDatas.remove(mail);
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                for (MailSnippetModel item : newConversationMails) {
                    Set<String> keySet = mConversationMap.keySet();
                    for (String key : keySet) {
                        MailConversationObject tmp = mConversationMap.get(key);
                        if (tmp != null && tmp.contain(item)) {
                            tmp.deleteConversationItem(item);
                            tmp.addConversationItem(item);
                            break;
                        }
                    }

                    for (MailSnippetModel mail : mListDatas) {
                        if (mail == null) {
                            continue;
                        }
                        // A row matches when its serverId equals the item's, or otherwise when its
                        // messageId equals the item's. Any other row is skipped.
                        if (mail.serverId == null || !mail.serverId.equals(item.serverId)) {
                            if (mail.messageId == null || !mail.messageId.equals(item.messageId)) {
                                continue;
                            }
                        }
                        // The replacement goes at the end of the list and is put in order by the
                        // sort in notifyDataChanged.
                        mListDatas.remove(mail);
                        mListDatas.add(item);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 为邮件添加标签
     * @param removeConversation 如果选择的邮件是会话首封邮件，是否以会话内的所有邮件进行处理
     * @param tag 标签名
     * @param callback 回调方法，可以空
     * @param serverIds 需要添加标签的邮件的serverId
     * */
    @Override
    public void addMailTag(boolean removeConversation, String tag, Callback2<Callback2.Singleton> callback, String... serverIds) {
        // Tags are not applied to the cached models. The request goes out with a null callback,
        // and callback succeeds right after it is issued, not when the server answers. An empty
        // target set succeeds at once with no request.
        String[] tmpIds = getTargetServerIds(removeConversation, serverIds);
        if (tmpIds == null || tmpIds.length == 0) {
            if (callback != null) {
                callback.onSuccess(Callback2.Singleton.getInstance());
            }
            return;
        }
        // The target array is copied into an ArrayList because addMailTags takes a list.
        ArrayList<String> strs = new ArrayList<String>(tmpIds.length);
        for (String item : tmpIds) {
            strs.add(item);
        }
        MailFacade.getMailAdditionalApi(mAccountName).addMailTags(strs, tag, null);
        if (callback != null) {
            callback.onSuccess(Callback2.Singleton.getInstance());
        }
    }

    /**
     * 修改日历状态
     * @param serverId 邮件的serverId
     * @param localEventId 日历本地id
     * @param status 需要改变的状态
     * @param listener 如果存在需要提示,则该字段不空
     * */
    @Override
    public synchronized void changeCalendarStatus(final String serverId, final String localEventId, final int status, final Callback2<Callback2.Singleton> listener) {
        // Waits for a "basic_UpdateCalendarEvent" event on storage. The listener unregisters
        // itself on status 1 or 2; any other status leaves it registered for the next event. On
        // success, the cached mail's calendar eventStatus is set to status and the rows are
        // refreshed.
        MailFacade.getStorage().registerEventListener(new EventListener() {

            @Override
            public void onEvent(EventMessage message) {
                final int eventStatus = message.status;
                // 2: 失败
                if (2 == eventStatus) {
                    if (listener != null) {
                        listener.onException(null);
                    }
                    MailFacade.getStorage().unregisterEventListener(this);
                    return;
                }

                // 1: 成功
                if (1 == eventStatus) {
                    MailFacade.getStorage().unregisterEventListener(this);
                    // With false, getTargetServerIds returns the one-element array unchanged, so
                    // only this mail is updated.
                    String[] targetIds = getTargetServerIds(false, serverId);
                    if (targetIds == null || targetIds.length == 0) {
                        if (listener != null) {
                            listener.onSuccess(Callback2.Singleton.getInstance());
                        }
                        return;
                    }
                    List<MailSnippetModel> changedMails = new ArrayList<MailSnippetModel>(targetIds.length);
                    for (String serverId : targetIds) {
                        Long mailId = mAllMailIdServerIdMap.get(serverId);
                        if (mailId != null) {
                            MailSnippetModel mail = mAllMailMap.get(mailId);
                            if (mail != null) {
                                changedMails.add(mail);
                                MailCalendarModel calendar = mail.calendar;
                                if (calendar != null) {
                                    // The cached model's calendar is changed in place, and
                                    // changedMails then re-places its row so the list shows the
                                    // new status.
                                    calendar.eventStatus = status;
                                }
                            }
                        }
                    }
                    if (changedMails.size() > 0) {
                        if (changedMails(changedMails)) {
                            notifyDataChanged();
                        }
                    }
                    if (listener != null) {
                        listener.onSuccess(Callback2.Singleton.getInstance());
                    }
                }
            }
        }, "basic_UpdateCalendarEvent");
    }

    /**
     * 修改邮件的收藏状态
     * @param removeConversation 如果选择的邮件是会话首封邮件，是否以会话内的所有邮件进行处理
     * @param isFavorite 是否收藏
     * @param listener 需要提示时该字段不能为空
     * @param serverIds 需要给予修改的邮件的serverId
     * */
    @Override
    public synchronized void changeMailFavorite(boolean removeConversation, boolean isFavorite, Callback2<Callback2.Singleton> listener, String... serverIds) {
        // The cached models change first so the list updates before the server replies. Because
        // these mails are already in mAllMailMap, changedMails returns true and the list is
        // notified. The remote call gets a null callback, and listener succeeds as soon as the
        // call is issued.
        String[] tmpIds = getTargetServerIds(removeConversation, serverIds);
        if (tmpIds == null || tmpIds.length == 0) {
            if (listener != null) {
                listener.onSuccess(Callback2.Singleton.getInstance());
            }
            return;
        }
        List<MailSnippetModel> changedMails = new ArrayList<MailSnippetModel>(tmpIds.length);
        for (String serverId : tmpIds) {
            Long mailId = mAllMailIdServerIdMap.get(serverId);
            if (mailId != null) {
                MailSnippetModel mail = mAllMailMap.get(mailId);
                if (mail != null) {
                    changedMails.add(mail);
                    mail.isFavorite = isFavorite;
                }
            }
        }
        if (changedMails.size() > 0) {
            if (changedMails(changedMails)) {
                notifyDataChanged();
            }
        }
        MailFacade.getMailApi(mAccountName).changeMailFavorite(isFavorite, null, tmpIds);
        if (listener != null) {
            listener.onSuccess(Callback2.Singleton.getInstance());
        }
    }

    /**
     * 修改邮件阅读状态
     * @param removeConversation 如果选择的邮件是会话首封邮件，是否以会话内的所有邮件进行处理
     * @param isRead 是否已读
     * @param listener 需要提示时该字段不能为空
     * @param serverIds 需要给予修改的邮件的serverId
     * */
    @Override
    public synchronized void changeMailReadStatus(boolean removeConversation, boolean isRead,
                                                  Callback2<Callback2.Singleton> listener, String... serverIds) {
        // Setting isRead before changedMails lets the unread bookkeeping see the new value.
        // Example: marking an unread mail read removes it from mUnreadMailMap and sets the dirty
        // flag, so the following notifyDataChanged rebuilds mUnreadMailList without it.
        String[] tmpIds = getTargetServerIds(removeConversation, serverIds);
        if (tmpIds == null || tmpIds.length == 0) {
            if (listener != null) {
                listener.onSuccess(Callback2.Singleton.getInstance());
            }
            return;
        }
        List<MailSnippetModel> changedMails = new ArrayList<MailSnippetModel>(tmpIds.length);
        for (String serverId : tmpIds) {
            Long mailId = mAllMailIdServerIdMap.get(serverId);
            if (mailId != null) {

                MailSnippetModel mail = mAllMailMap.get(mailId);

                if (mail != null) {
                    changedMails.add(mail);
                    mail.isRead = isRead;
                }
            }
        }
        if (changedMails.size() > 0) {
            if (changedMails(changedMails)) {
                notifyDataChanged();
            }
        }
        MailFacade.getMailApi(mAccountName).changeMailReadStatus(isRead, null, tmpIds);
        if (listener != null) {
            listener.onSuccess(Callback2.Singleton.getInstance());
        }
    }

    /**
     * 修改邮件提醒
     * @param removeConversation 如果选择的邮件是会话首封邮件，是否以会话内的所有邮件进行处理
     * @param isReminder 是否具备提醒功能
     * @param listener 需要提示时该字段不能为空
     * @param serverIds 需要给予修改的邮件的serverId
     * */
    @Override
    public synchronized void changeMailReminder(boolean removeConversation, boolean isReminder,
                                                Callback2<Callback2.Singleton> listener, String... serverIds) {
        // Unlike the favorite and read methods, this one hands listener to the remote call, so the
        // API reports the outcome. On a non-empty target set, this method never calls listener
        // itself.
        String[] tmpIds = getTargetServerIds(removeConversation, serverIds);
        if (tmpIds == null || tmpIds.length == 0) {
            if (listener != null) {
                listener.onSuccess(Callback2.Singleton.getInstance());
            }

            return;
        }
        List<MailSnippetModel> changedMails = new ArrayList<MailSnippetModel>(tmpIds.length);
        for (String serverId : tmpIds) {
            Long mailId = mAllMailIdServerIdMap.get(serverId);
            if (mailId != null) {
                MailSnippetModel mail = mAllMailMap.get(mailId);
                if (mail != null) {
                    changedMails.add(mail);
                    mail.isReminder = isReminder;
                }
            }
        }
        if (changedMails.size() > 0) {
            if (changedMails(changedMails)) {
                notifyDataChanged();
            }
        }
        MailFacade.getMailApi(mAccountName).changeMailReminder(isReminder, listener, tmpIds);
    }

    /**
     * 根据serverId删除邮件
     * @param deleteConversation 如果选择的邮件是会话首封邮件，是否以会话内的所有邮件进行处理
     * @param listener 可以为空
     * @param serverIds 需要删除的邮件的serverId
     * */
    @Override
    public synchronized void deleteMailByServerId(boolean deleteConversation, Callback2<Callback2.Singleton> listener, String... serverIds) {
        // Mails leave the local cache before the remote delete is sent, so they disappear from the
        // list at once. listener succeeds as soon as the request is issued.
        String[] targetIds = getTargetServerIds(deleteConversation, serverIds);
        if (targetIds != null && targetIds.length >= 0) {
            handleDeleteFromCache(targetIds);
            MailFacade.getMailApi(mAccountName).deleteMailByServerId(null, targetIds);
        }
        if (listener != null) {
            listener.onSuccess(Callback2.Singleton.getInstance());
        }
    }

    /**
     * 数据加载执行者
     * */
    @Override
    public synchronized void executeLoad() {
        // The account lookup and observer registration happen at most once, because both are kept
        // in fields. With no folder, the load reports success without querying. mLocalDataListener
        // is also created once and reads mCurrentFolder when it is called back, so it serves
        // whichever folder is current at that moment.
        if (mUserAccount == null) {
            mUserAccount = FrameworkFacade.getDataStore().getAccountByName(mAccountName);
        }
        if (mContentObserver == null) {
            mContentObserver = getObserver();
            MailFacade.registerDataGroup(MailGroupModel.class, mContentObserver);
        }
        notifyLoadStarted();
        if (mCurrentFolder == null) {
            notifyLoadSuccess();
            return;
        }

        if (mLocalDataListener == null) {
            mLocalDataListener = new Callback2<List<MailSnippetModel>>() {

                @Override
                public void onSuccess(List<MailSnippetModel> result) {
                    // A non-empty local result is added as old mail (no divider removal), shown,
                    // and then followed by an incremental server sync. An empty result starts a
                    // full sync only for syncable folders; otherwise the load simply succeeds with
                    // an empty list.
                    if (result != null && result.size() > 0) {
                        if (addedMails(result, false)) {
                            notifyDataChanged();
                        }
                        notifyLoadSuccess();
                        syncNewMailsFromServer();
                    } else {
                        if (mCurrentFolder != null && mCurrentFolder.canSyncable()) {
                            //本地没有数据, 从服务端初始化数据
                            initDataFromServer();
                        } else {
                            notifyLoadSuccess();
                        }
                    }

                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    notifyLoadError(exception);
                }
            };
        }

        if (mCurrentFolder.isRecentReadFolder()) {
            //查询最近阅读
            MailFacade.getMailApi(mAccountName).queryAllLocalRecentReadMails(mLocalDataListener);
        } else if (mCurrentFolder.isAllFavoriteFolder()) {
            //收藏夹模式
            MailFacade.getMailApi(mAccountName).queryAllLocalFavoriteMails(mLocalDataListener);
        } else {
            //普通文件夹
            MailFacade.getMailApi(mAccountName).queryAllLocalMails(mCurrentFolder.getId(), mLocalDataListener);

        }
    }

    /**
     * 清空数据后强制重新加载
     * */
    @Override
    public synchronized void forceReload() {
        // Needs a selected folder. It clears every cache and notifies with an empty list before
        // the base class reloads.
        if (mCurrentFolder == null) {
            throw new IllegalStateException(getClass().getName() + "  forceReload cannot execute without a null folder");
        }
        clearAllMailDatas(true);
        super.forceReload();
    }

    /**
     * 获取所有邮件
     */
    @Override
    public List<MailSnippetModel> getAllDatas() {
        // Delegates to the base class with no extra handling.
        return super.getAllDatas();
    }

    /**
     * 获取会话对象根据会话id
     *
     * @param conversationId 会话id
     * @return 会话对象
     */
    @Override
    public MailConversationObject getConversation(String conversationId) {
        // Returns null when the id has no conversation in memory.
        return mConversationMap.get(conversationId);
    }

    /**
     * 根据会话id从内存中获取会话邮件列表
     * @param conversationId 会话id
     * @return 会话邮件列表，会话不存在时返回null
     */
    @Override
    public List<MailSnippetModel> getConversationMailList(String conversationId) {

        // An empty or null id gives a new empty list, while an unknown non-empty id gives null.
        // Callers must handle both cases.
        if (TextUtils.isEmpty(conversationId)) {
            return new ArrayList<MailSnippetModel>(0);
        }
        List<MailSnippetModel> result = null;
        MailConversationObject object = mConversationMap.get(conversationId);
        if (object != null) {
            // The current comparator, MailComparator or RecentlyMailComparator depending on the
            // folder, is passed in to order the items.
            result = object.getConversationItems(mComparator);
        }

        return result;
    }

    /**
     * 获取mail
     *
     * @param mailId 邮件id
     * @param checkConversation 为true时，若该邮件是会话首封邮件，则返回会话对象中的首封邮件
     *
     * @return mail 邮件数据
     */
    public MailSnippetModel getMailSnippetModel(final long mailId, boolean checkConversation) {
        // With checkConversation, a mail that leads its conversation is returned as the
        // conversation object's firstMail, which can be a different instance from the map entry.
        // An unknown id returns null.
        MailSnippetModel mail = mAllMailMap.get(mailId);
        if (checkConversation && mail != null) {
            String conversationId = getConversationId(mail);
            MailConversationObject object = mConversationMap.get(conversationId);
            if (object != null && object.firstMail.getId() == mailId) {
                mail = object.firstMail;
            }
        }

        return mail;
    }

    /**
     * 获取下一封邮件.
     * @param mail 当前邮件实体
     *
     * @return 下一封邮件数据，如果id为-1，或者移动到最下方，返回空
     */
    @Override
    public MailSnippetModel getNextMail(MailSnippetModel mail) {
        // A non-conversation mail inside a known, non-empty conversation moves through the
        // conversation first. Example: with items m1, m2 and m3, m2 gives m3, while m3 falls
        // through to the list row after the conversation's leader. Other mails use the row after
        // their own. In divider mode the result can be a time-divider row, because mListDatas
        // holds those too.
        MailSnippetModel nextModel = null;
        if (mail != null && mail.getId() != -1) {
            String conversationId = getConversationId(mail);
            MailConversationObject object = mConversationMap.get(conversationId);
            if (!mail.isConversation && object != null && object.itemCounts() > 0) { //会话邮件的查找方法
                List<MailSnippetModel> models = getConversationMailList(conversationId);
                //从会话邮件内查找下一封邮件
                int mailCounts = models != null ? models.size() : 0;
                int localIndex = find(models, mail.getId()) + 1;
                if (localIndex < mailCounts) {
                    nextModel = models.get(localIndex);
                } else {     //无法从会话邮件内查找到下一封，则从邮件列表查找会话邮件首封下一封邮件
                    int index = find(mListDatas, object.firstMail.getId()) + 1;
                    if (index < getCount()) {
                        nextModel = mListDatas.get(index);
                    }
                }
            } else {    //普通邮件的查找方法
                int index = find(mListDatas, mail.getId()) + 1;
                if (index < getCount()) {
                    nextModel = mListDatas.get(index);
                }
            }
        }
        return nextModel;
    }

    /**
     * 获取上一封邮件.
     * @param mail 当前邮件实体
     *
     * @return 上一封邮件数据，如果id为-1，或者移动到最上方，返回空
     *
     */
    @Override
    public MailSnippetModel getPreviousMail(MailSnippetModel mail) {
        // Mirrors getNextMail. Example: with items m1, m2 and m3, m2 gives m1, while m1 falls back
        // to the list row before the conversation's leader. That row can be a time divider in
        // divider mode.
        MailSnippetModel preModel = null;
        if (mail != null && mail.getId() != -1) {
            String conversationId = getConversationId(mail);
            MailConversationObject object = mConversationMap.get(conversationId);
            if (!mail.isConversation && object != null && object.itemCounts() > 0) { //会话邮件的查找方法
                List<MailSnippetModel> models = getConversationMailList(conversationId);
                int localIndex = find(models, mail.getId());
                //从所在会话邮件内提取上一封邮件
                if (localIndex > 0) {
                    preModel = models.get(localIndex - 1);
                } else {    //从所在会话邮件的首封查找上一封邮件
                    int index = find(mListDatas, object.firstMail.getId());
                    if (index > 0) {
                        preModel = mListDatas.get(index - 1);
                    }
                }
            } else {
                int index = find(mListDatas, mail.getId());
                if (index > 0) {
                    preModel = mListDatas.get(index - 1);
                }
            }
        }
        return preModel;
    }

    /**
     * 处理邮件数据变化的通知：依次处理当前文件夹下新增、修改、删除的邮件，
     * 有变化时刷新列表，并下载新增邮件的内容
     *
     * @param mailGroup mail group change info
     */
    @Override
    protected synchronized void handleMailGroup(MailGroupModel mailGroup) {
        // Add, change and delete are applied in that order, each filtered to the current folder,
        // and the list is notified once if any of them changed the cache. Content download is
        // requested for the group's added mails whether or not they were new to the cache.
        if (mailGroup == null) {
            return;
        }

        long folderId = mCurrentFolder.getId();
        // true marks these as fresh arrivals, so each mail's day divider is rebuilt from the
        // newest mail.
        boolean newMail = addedMails(mailGroup.getAddedMails(folderId), true);
        boolean unreadMail = changedMails(mailGroup.getChangedMails(folderId));
        boolean deleteMail = deletedMails(mailGroup.getDeletedMails(folderId));
        if (newMail || unreadMail || deleteMail) {
            notifyDataChanged();
        }
        downloadMailContent(mailGroup.getAddedMails(folderId));
    }

    /**
     * 根据标签名加载邮件列表
     * @param tag 标签名
     * */
    @Override
    public List<MailSnippetModel> loadMailsWithTag(String tag) {
        // Rebuilds the rows from every cached mail carrying the tag, always as flat rows with day
        // dividers. The unread map and conversation map are left as they are. mIsLoadTagMails
        // makes a later switchToFolder to the same folder reload instead of returning early. The
        // returned list is mListDatas itself, not a copy.
        if (TextUtils.isEmpty(tag)) {
            throw new IllegalStateException("指定的tag不能为空");
        }
        mIsLoadTagMails = true;
        clearMailDatas(false);
        Iterator<Map.Entry<Long, MailSnippetModel>> it = mAllMailMap.entrySet().iterator();
        if (it != null) {
            while (it.hasNext()) {
                MailSnippetModel model = it.next().getValue();
                List<String> tags = model.tags;
                if (tags != null && tags.contains(tag)) {
                    checkAddDivider(model);
                    mListDatas.add(model);
                }
            }
        }
        handleDataSorting(mListDatas);
        notifyLoadSuccess();
        return mListDatas;
    }

    /**
     * load more history
     * @param listener 监听器，回调
     *
     **/
    @Override
    public void loadMoreHistoryMail(final Callback2<Callback2.Singleton> listener) {
        // For a folder that cannot sync, this succeeds at once. listener must be non-null, because
        // it is called without a check.
        if (!mCurrentFolder.canSyncable()) {
            listener.onSuccess(Callback2.Singleton.getInstance());
            return;
        }
        Callback2<Boolean> syncListener = new Callback2<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                listener.onSuccess(Callback2.Singleton.getInstance());
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                listener.onException(exception);
            }

        };
    }

    /**
     * 移动邮件到一个新的文件夹
     * @param removeConversation 如果选择的邮件是会话首封邮件，是否以会话内的所有邮件进行处理
     * @param newFolder 邮件将要移动到哪个新文件夹
     * @param listener 如果存在需要提示,则该字段不为空
     * @param serverIds 需要给予修改的邮件的serverId
     * */
    @Override
    public synchronized void moveMailToNewFolder(boolean removeConversation, FolderModel newFolder,
                                                 Callback2<Callback2.Singleton> listener, String... serverIds) {
        // Nothing moves when either folder is null or both are the same folder, but listener still
        // succeeds. Moved mails are removed from the cache first, so they leave the current view
        // before the remote move is issued.
        FolderModel oldFolder = mCurrentFolder;
        if (newFolder != null && oldFolder != null && oldFolder.getId() != newFolder.getId()) {
            String[] serverIdArray = getTargetServerIds(removeConversation, serverIds);
            if (serverIdArray != null && serverIdArray.length > 0) {
                handleDeleteFromCache(serverIdArray);
                //执行远程移动
                MailFacade.getMailApi(mAccountName)
                        .moveMailToNewFolder(newFolder.getId(), null, serverIdArray);
            }
        }

        if (listener != null) {
            listener.onSuccess(Callback2.Singleton.getInstance());
        }
    }

    /**
     * 手动通知数据改变
     * */
    @Override
    public synchronized void notifyDataChanged() {
        // mUnreadMailList is rebuilt and sorted only when the dirty flag is set, while the main
        // rows are sorted on every call. The flag is cleared after the rebuild.
        if (isUnreadMailListChanged) {
            mUnreadMailList.clear();
            if (mUnreadMailMap.size() > 0) {
                mUnreadMailList.addAll(mUnreadMailMap.values());
                handleDataSorting(mUnreadMailList);
            }
            isUnreadMailListChanged = false;
        }
        handleDataSorting(mListDatas);
        super.notifyDataChanged();
    }

    /**
     * 资源回收方法
     * */
    @Override
    protected void onRelease() {
        // Unregisters the observer and drops the folder and listeners before clearing. Afterwards
        // executeLoad finds no folder and only reports success, so a new switchToFolder is needed
        // to load again.
        if (mContentObserver != null) {
            MailFacade.unregisterDataGroup(MailGroupModel.class, mContentObserver);
            mContentObserver = null;
        }
        if (mCurrentFolder != null) {
            mCurrentFolder = null;
        }
        if (mServerListener != null) {
            mServerListener = null;
        }
        if (mLocalDataListener != null) {
            mLocalDataListener = null;
        }
        //清空集合数据
        clearAllMailDatas(true);
    }

    /**
     * 刷新邮件列表
     * */
    @Override
    public void refreshMail() {

        //如果当前数据源不具备数据同步入口，则直接跳出处理方法
        if (!mCurrentFolder.canSyncable()) {
            // A folder must be selected, because canSyncable is called on mCurrentFolder without a
            // null check.
            return;
        }

        //数据同步
        MailFacade.getMailApi(mAccountName)
                .startSyncNewMails(mCurrentFolder.getId(), mCurrentFolder.type);
    }

    /**
     * 删除邮件标签
     * @param removeConversation 如果选择的邮件是会话首封邮件，是否以会话内的所有邮件进行处理
     * @param tag 标签名
     * @param callback 回调方法，可以空
     * @param serverIds 需要删除标签的邮件的serverId
     * */
    @Override
    public void removeMailTag(boolean removeConversation, String tag, Callback2<Callback2.Singleton> callback, String... serverIds) {
        // Mirrors addMailTag. The cached models keep their tags, and callback succeeds as soon as
        // the request is issued.
        String[] tmpIds = getTargetServerIds(removeConversation, serverIds);
        if (tmpIds == null || tmpIds.length == 0) {
            if (callback != null) {
                callback.onSuccess(Callback2.Singleton.getInstance());
            }
            return;
        }
        ArrayList<String> strs = new ArrayList<String>(tmpIds.length);
        for (String item : tmpIds) {
            strs.add(item);
        }
        MailFacade.getMailAdditionalApi(mAccountName).removeMailTags(strs, tag, null);
        if (callback != null) {
            callback.onSuccess(Callback2.Singleton.getInstance());
        }
    }

    /**
     * switchToFolder, load data for folder
     *
     * @param model  文件夹
     * @param isConversationMode 是否是会话模式
     * */
    @Override
    public synchronized void switchToFolder(FolderModel model, boolean isConversationMode) {
        // Selecting the same folder in the same mode returns early, unless a tag list is showing,
        // in which case it reloads. Example: going from folder 3 in conversation mode to folder 3
        // in flat mode clears and reloads. The first switch skips the clear because no folder was
        // set. A folder type of -2 selects RecentlyMailComparator; every other type selects
        // MailComparator.
        if (model == null) {
            throw new IllegalArgumentException("Invalid folder!!");
        }

        if (mCurrentFolder != null) {
            if (mCurrentFolder.getId() == model.getId() && this.isConversationMode == isConversationMode) {
                if (!mIsLoadTagMails) {
                    return;
                }
            }
            mIsLoadTagMails = false;
            clearAllMailDatas(true);
        }
        //设置新的文件夹
        mCurrentFolder = model;
        this.isConversationMode = isConversationMode;
        //设置排序规则
        if (model.type == -2) {
            mComparator = RecentlyMailComparator.instance;
        } else {
            mComparator = MailComparator.instance;
        }
        //执行加载方法
        executeLoad();
    }

    /**
     * 获取未读邮件列表
     * @return 未读邮件列表
     */
    @Override
    public List<MailSnippetModel> getUnreadMailList() {
        // Builds a fresh list with dividers on every call. The underlying mUnreadMailList is
        // brought up to date only inside notifyDataChanged.
        return buildTimeDivierList(mUnreadMailList);
    }

    /**
     * 设置过滤器，当前不做处理
     * @param filter 过滤器
     */
    @Override
    public void setSessionFilter(ISessionFilter filter) {
        // ignore
    }

    /**
     * 是否处于会话模式
     * @return 是否是会话模式
     */
    public boolean isConversationMode() {
        return isConversationMode;
    }

    /**
     * 禁用旧的数据加载方法
     * */
    @Override
    public synchronized void load() {
        // Always throws: loading goes through switchToFolder, which sets the folder and mode
        // before calling executeLoad.
        throw new UnsupportedOperationException(
                getClass().getName() + " do not support current method, pleas invoke switchToFolder for load data");
    }

    /**
     * 仅查询本地的邮件数据
     * @param limit 查询数量
     * @param callback 回调函数
     * */
    @Override
    public void queryLocalMail(int limit, final Callback2<List<MailDetailModel>> callback) {
        // Passes limit and callback straight to the mail API. Neither the caches nor the current
        // folder are used or changed.
        MailFacade.getMailApi(mAccountName).queryLocalMails(limit, callback);
    }

}

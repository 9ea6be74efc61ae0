package com.alibaba.alimei.sdk.displayer;

import android.text.TextUtils;

import c2.Logger2;

import com.alibaba.alimei.framework.displayer.Displayer;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.restfulapi.data.Mail;
import com.alibaba.alimei.restfulapi.response.data.SearchMailResult;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.displayer.comparator.MailComparator;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.model.MailSyncConfig;
import com.alibaba.alimei.sdk.model.MailTagModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.account.api.Callback2;
import app.account4.MailFacade;
import app.account4.SdkConfig;
import app.util6.DayUtils;



/**
 * 蜂邮箱显示器
 */
public class BeeboxMailDisplayer extends Displayer<MailSnippetModel> {

    /**
     * 默认展示的标签邮件数量
     */
    public static int DEFAULT_TAG_MAIL_SIZE = 20;

    private static final String TAG = "MailTagMailDisplayer";

    /**
     * 是否有更多历史邮件
     */
    private boolean hasMoreTagHistoryMails = true;

    private MailTagModel mCurrentTag;
    private boolean isFirstLoadMoreMails = true;
    private boolean mHasLoadFinishedFirst = false;

    protected final DefaultMailLoader mDefaultMailLoader;
    protected HashMap<String, HashMap<Long, MailSnippetModel>> mTagMailMap;
    private HashMap<Long, MailSnippetModel> mMailIdMap;
    private boolean mShowDivider;

    DefaultMailLoader.LoaderQuery mLoaderQuery = new DefaultMailLoader.LoaderQuery() {

        @Override
        public MailSnippetModel queryLastUIModel() {
            return null;
        }

        @Override
        public MailSnippetModel queryFirstUIModel() {
            return null;
        }
    };

    private DefaultMailLoader.LoaderCallback mLoaderCallback = new DefaultMailLoader.LoaderCallback() {

        @Override
        public void onDataChanged(List<MailSnippetModel> addMails,
                                  List<MailSnippetModel> updateMails,
                                  List<MailSnippetModel> removeMails) {
            boolean hasChanged = handleMailGroup(addMails, updateMails, removeMails);
            if (hasChanged) {
                notifyDataChanged();
            }
        }

        @Override
        public void onLoadFinished() {
            Map<Long, MailSnippetModel> mailMap = mDefaultMailLoader.mAllMailMap;
            if (mailMap != null && mailMap.size() > 0) {
                synchronized (mDefaultMailLoader) {
                    for (MailSnippetModel mail : mailMap.values()) {
                        addMail(mail);
                    }
                }
                fillTagMails();
                notifyLoadSuccess();
            } else {
                notifyLoadSuccess();
            }

            if (mListDatas.size() < DEFAULT_TAG_MAIL_SIZE) {
                refreshMail();
                // refreshMail asks only for mails newer than the newest listed; a short list also loads the older ones
                loadMoreHistoryMail(null);
            }
            isFirstLoadMoreMails = false;
        }

        @Override
        public void onPreloadFinished(List<MailSnippetModel> preloadList) {
            Map<Long, MailSnippetModel> mailMap = mDefaultMailLoader.mAllMailMap;
            if (mailMap != null && mailMap.size() > 0) {
                synchronized (mDefaultMailLoader) {
                    for (MailSnippetModel mail : mailMap.values()) {
                        addMail(mail);
                    }
                }
                fillTagMails();
                notifyPreLoadSuccess();
            } else {
                notifyPreLoadSuccess();
            }
        }

        public void onRefreshPreloadFinished() {
            Map<Long, MailSnippetModel> mailMap = mDefaultMailLoader.mAllMailMap;
            if (mailMap != null && mailMap.size() > 0) {
                synchronized (mDefaultMailLoader) {
                    for (MailSnippetModel mail : mailMap.values()) {
                        addMail(mail);
                    }
                }
                fillTagMails();
                notifyPreLoadSuccess();
            } else {
                notifyPreLoadSuccess();
            }
        }
    };

    public BeeboxMailDisplayer(DefaultMailLoader loader) {
        super(loader.mAccountName);
        mDefaultMailLoader = loader;
        mTagMailMap = new HashMap<String, HashMap<Long, MailSnippetModel>>();
        mMailIdMap = new HashMap<Long, MailSnippetModel>();
        mComparator = MailComparator.instance;

        SdkConfig setting = MailFacade.getSession();
        if (setting != null) {
            mShowDivider = setting.isAutoSyncOnStart();
        }
    }

    /**
     * 对标签进行Key添加，当标签本身为空的时候则不添加
     *
     * @param mailDo
     * @return
     */
    private synchronized boolean addMail(MailSnippetModel mailDo) {
        boolean hasChanged = false;
        try {
            if (isUnreadTag(mailDo)) {
                // 添加这个未读标签
                HashMap<Long, MailSnippetModel> mailMap = mTagMailMap.get("unread");
                if (mailMap == null) {
                    mailMap = new HashMap<Long, MailSnippetModel>();
                    mTagMailMap.put("unread", mailMap);
                }
                mailMap.remove(mailDo.getId());
                mailMap.put(mailDo.getId(), mailDo);

                Long id = mailDo.getId();
                mMailIdMap.put(id, mailDo);
                hasChanged = true;
            } else {
                hasChanged = false;
            }
            if (containsTag(mailDo)) {
                for (String tag : mailDo.tags) {
                    HashMap<Long, MailSnippetModel> mailMap = mTagMailMap.get(tag);
                    if (mailMap == null) {
                        mailMap = new HashMap<Long, MailSnippetModel>();
                        mTagMailMap.put(tag, mailMap);
                    }
                    mailMap.remove(mailDo.getId());
                    // a mail put into the tag's list changes it, a new one too
                    mailMap.put(mailDo.getId(), mailDo);
                    hasChanged = true;
                }
                Long id = mailDo.getId();
                mMailIdMap.put(id, mailDo);
            }
        } catch (Exception error) {
            Logger2.e(TAG, "addMail error", error);
        } catch (OutOfMemoryError error) {
            Logger2.e(TAG, "addMail error", error);
        }
        return hasChanged;
    }

    /**
     * 对邮件进行更新操作
     *
     * @param mailDo
     * @return
     */
    private synchronized boolean changeMail(MailSnippetModel mailDo) {
        Long id = mailDo.getId();
        MailSnippetModel mailModel = mMailIdMap.remove(id);
        boolean hasChanged = false;
        if (mailModel != null) {
            for (Map.Entry<String, HashMap<Long, MailSnippetModel>> entry : mTagMailMap.entrySet()) {
                if (entry == null) {
                    continue;
                }
                Map<Long, MailSnippetModel> mailMap = entry.getValue();
                if (mailMap != null) {
                    hasChanged |= (mailMap.remove(mailModel.getId()) != null);
                }
            }
            Map<Long, MailSnippetModel> mailMap = mTagMailMap.get("unread");
            if (mailMap != null) {
                hasChanged |= mailMap.remove(id) != null;
            }
        }
        if (containsTag(mailDo)) {
            for (String tag : mailDo.tags) {
                HashMap<Long, MailSnippetModel> mailMap = mTagMailMap.get(tag);
                if (mailMap != null) {
                    hasChanged |= mailMap.remove(mailDo.getId()) != null;
                    mailMap.put(mailDo.getId(), mailDo);
                } else {
                    mailMap = new HashMap<Long, MailSnippetModel>();
                    mailMap.put(mailDo.getId(), mailDo);
                    mTagMailMap.put(tag, mailMap);
                    hasChanged = true;
                }
            }
            mMailIdMap.put(id, mailDo);
        }
        if (isUnreadTag(mailDo)) {
            HashMap<Long, MailSnippetModel> mailMap = mTagMailMap.get("unread");
            if (mailMap != null) {
                hasChanged |= mailMap.remove(mailDo.getId()) != null;
                mailMap.put(mailDo.getId(), mailDo);
            } else {
                mailMap = new HashMap<Long, MailSnippetModel>();
                mailMap.put(mailDo.getId(), mailDo);
                mTagMailMap.put("unread", mailMap);
                hasChanged = true;
            }
            mMailIdMap.put(id, mailDo);
        }
        return hasChanged;
    }

    /**
     * 对邮件进行删除操作
     *
     * @param mailDo
     * @return
     */
    private synchronized boolean deleteMail(MailSnippetModel mailDo) {
        boolean hasChanged = false;
        if (containsTag(mailDo)) {
            for (String tag : mailDo.tags) {
                HashMap<Long, MailSnippetModel> mailMap = mTagMailMap.get(tag);
                if (mailMap != null) {
                    hasChanged |= mailMap.remove(mailDo.getId()) != null;
                }
            }
        }
        Long id = mailDo.getId();
        mMailIdMap.remove(id);
        HashMap<Long, MailSnippetModel> mailMap = mTagMailMap.get("unread");
        if (mailMap != null) {
            hasChanged |= mailMap.remove(mailDo.getId()) != null;
        }
        return hasChanged;
    }

    private void handleLoadHistoryStatus(final String tagId, long oldestTime,
                                         boolean hasMoreHistoryMail) {
        MailFacade.getTagApi(getAccountName()).updateHistoryStatus(tagId, oldestTime,
                hasMoreHistoryMail, null);
    }

    private synchronized boolean handleMailGroup(List<MailSnippetModel> addMails,
                                                 List<MailSnippetModel> updateMails,
                                                 List<MailSnippetModel> removeMails) {

        boolean hasDataChanged = false;

        if (removeMails != null) {
            // 首先进行邮件删除
            for (MailSnippetModel mailDo : removeMails) {
                if (deleteMail(mailDo) || hasDataChanged) {
                    hasDataChanged = true;
                }
            }
        }

        if (addMails != null) {
            for (MailSnippetModel mailDo : addMails) {
                if (addMail(mailDo) || hasDataChanged) {
                    hasDataChanged = true;
                }
            }
        }

        if (updateMails != null) {
            for (MailSnippetModel mailDo : updateMails) {
                if (changeMail(mailDo) || hasDataChanged) {
                    hasDataChanged = true;
                }
            }
        }

        if (hasDataChanged) {
            fillTagMails();
        }

        return hasDataChanged;
    }

    /**
     * 当前是否是一个未读标签
     *
     * @param mailDo
     * @return
     */
    private boolean isUnreadTag(MailSnippetModel mailDo) {
        if (mailDo == null) {
            return false;
        }
        int folderType = mailDo.folderType;
        return !FolderModel.isJunkFolder(folderType) && !FolderModel.isTrashFolder(folderType)
                && (!mailDo.isRead);
    }

    /**
     * 按当前标签修改邮件的已读状态
     *
     * @param isRead
     * @param operationCallback
     */
    public void changeReadStatus(boolean isRead,
                                 Callback2<Callback2.Singleton> operationCallback) {
        if (TextUtils.isEmpty(mAccountName)) {
            Logger2.w(TAG, "changeReadStatus fail for accountName: " + mAccountName);

            if (operationCallback != null) {
                operationCallback.onSuccess(Callback2.Singleton.getInstance());
            }
            return;
        }

        MailApi mailApi = MailFacade.getMailApi(mAccountName);
        if (mailApi != null) {
            mailApi.changeMailReadStatusByTag(mCurrentTag.mTagId, isRead, operationCallback);
        } else {
            Logger2.w(TAG, "changeReadStatus fail for mailApi is null");

            if (operationCallback != null) {
                operationCallback.onSuccess(Callback2.Singleton.getInstance());
            }
        }
    }

    /**
     * 运行加载任务
     */
    @Override
    public void executeLoad() {
        notifyLoadStarted();
        mDefaultMailLoader.executeLoading(mLoaderCallback, mLoaderQuery);
    }

    /**
     * 当更换tag后将邮件数据重新填充到tag对象中去
     */
    protected synchronized void fillTagMails() {
        HashMap<Long, MailSnippetModel> mailMap = mTagMailMap.get(mCurrentTag.mTagId);

        if (mailMap == null || mailMap.isEmpty()) {
            mListDatas.clear();
            return;
        }

        List<MailSnippetModel> newTagMails = new ArrayList<MailSnippetModel>();
        Iterator<MailSnippetModel> iterator = mailMap.values().iterator();
        int mailShownType = MailFacade.getSession().mailShownType;
        // 显示方式为0时按会话展示
        if (mCurrentTag.isUnreadTag() || mailShownType != 0) {
            while (iterator.hasNext()) {
                MailSnippetModel mail = iterator.next();
                if (mail == null) {
                    continue;
                }
                newTagMails.add(mail);
            }
        } else {
            Map<String, Boolean> conversationHasLoadedMap = new HashMap<String, Boolean>();
            while (iterator.hasNext()) {
                MailSnippetModel mail = iterator.next();
                if (mail == null) {
                    continue;
                }
                String conversationId = DefaultMailLoader.getConversationId(mail);
                if (conversationHasLoadedMap.containsKey(conversationId)) {
                    continue;
                }

                MailConversationObject conversation = mDefaultMailLoader.mConversationMap
                        .get(conversationId);
                if (conversation == null || !conversation.hasTag(mCurrentTag.mTagId)) {
                    continue;
                }

                conversationHasLoadedMap.put(conversationId, true);
                newTagMails.add(conversation.firstMail);
            }
        }

        // 对邮件进行排序后加入显示的集合中
        Collections.sort(newTagMails, MailComparator.instance);

        mListDatas.clear();

        if (mShowDivider) {
            if (newTagMails.size() > 0) {
                MailSnippetModel preMail = null;
                for (MailSnippetModel mail : newTagMails) {
                    Long mailTimes = DayUtils.dayNumber(mail.timeStamp);
                    boolean isDiffDay = true;
                    if (preMail != null) {
                        Long preTimes = DayUtils.dayNumber(preMail.timeStamp);
                        isDiffDay = (preTimes.longValue() != mailTimes.longValue());
                    }

                    if (mail.isConversation || containsTag(mail)) {
                        if (isDiffDay) {
                            MailSnippetModel divider = MailSnippetModel.createTimeDivider(
                                    mail.timeStamp, mail.lastReadTimeStamp);
                            mListDatas.add(divider);
                        }
                        mListDatas.add(mail);
                        preMail = mail;
                    }
                }
            }
        } else {
            mListDatas.addAll(newTagMails);
        }
    }

    /**
     * 得到当前tag下带附件的邮件
     *
     * @return
     */
    public List<MailSnippetModel> getAttachmentList() {
        if (mCurrentTag == null) {
            return new ArrayList<MailSnippetModel>(0);
        }

        String currentTagId = mCurrentTag.mTagId;

        Map<Long, MailSnippetModel> mailMap = mTagMailMap.get(currentTagId);

        if (mailMap == null) {
            return new ArrayList<MailSnippetModel>(0);
        }

        ArrayList<MailSnippetModel> newMails = new ArrayList<MailSnippetModel>();
        Iterator<MailSnippetModel> iterator = mailMap.values().iterator();
        try {
            while (iterator.hasNext()) {
                MailSnippetModel mail = iterator.next();
                if (mail == null || !mail.hasAttachment) {
                    continue;
                }
                newMails.add(mail);
            }
        } catch (Throwable error) {
            error.fillInStackTrace();
            Logger2.e(TAG, "getAttachmentList error", error);
        }

        if (newMails.size() > 0) {
            Collections.sort(newMails, MailComparator.instance);
        }

        return newMails;
    }

    @Override
    public synchronized void load() {
        executeLoad();
    }

    /**
     * 从服务器加载当前标签更早的历史邮件
     *
     * @param loadHistoryCallback
     */
    public void loadMoreHistoryMail(
            final Callback2<Callback2.Singleton> loadHistoryCallback) {
        if (mCurrentTag == null) {
            Logger2.w(TAG, "loadMoreHistoryMail fail for currentTag is null");
            return;
        }

        // 以列表最后一封邮件（会话模式下为该会话中最早的邮件）的时间作为查询起点，为-1时不限定
        long queryDate = -1;
        int count = mListDatas.size();
        if (count >= 1) {
            MailSnippetModel lastMail = mListDatas.get(count - 1);
            if (lastMail != null) {
                // 未读标签和非会话模式直接进行查询
                if (mCurrentTag == null || mCurrentTag.isUnreadTag()) {
                    queryDate = lastMail.timeStamp - 1000;
                } else {
                    // 会话模式通过会话的最早的一封邮件的查询时间进行查询
                    MailConversationObject conversation = mDefaultMailLoader
                            .getConversation(lastMail.conversationId);
                    if (conversation != null) {
                        List<MailSnippetModel> conversationMails = conversation
                                .getConversationItems(MailComparator.instance);
                        if (conversationMails != null && (!conversationMails.isEmpty())) {
                            MailSnippetModel oldestMail = conversationMails.get(conversationMails
                                    .size() - 1);
                            queryDate = oldestMail.timeStamp - 1000;
                        }
                    }
                }
            }
        }

        /**
         * 对结果进行后续的处理
         */
        Callback2<SearchMailResult> resultCallback = new Callback2<SearchMailResult>() {
            @Override
            public void onException(AlimeiSdkException error) {
                Logger2.e(TAG, "loadMoreHistoryMail fail", error);
                if (loadHistoryCallback != null) {
                    loadHistoryCallback.onException(error);
                }
            }

            @Override
            public void onSuccess(SearchMailResult result) {
                if (result != null) {
                    // 如果当前tag已经不存在了，就不进行后续的处理
                    if (mCurrentTag == null) {
                        Logger2.w(TAG,
                                "loadMoreMailHistory result do not handle, for currentTag is null");
                        return;
                    }

                    int resultSize = (result.getMailList() == null) ? 0 : result.getMailList()
                            .size();
                    boolean hasData = resultSize >= MailSyncConfig.DefaultConfig.getWindowSize(); // 判断是否还有更多的历史邮件
                    boolean hasDataChanged = mCurrentTag.mHasMoreMail != hasData;
                    long oldestCursor = mCurrentTag.mOldestTimeStamp;
                    if (resultSize >= 1) {
                        Mail oldMail = result.getMailList().get(resultSize - 1);
                        oldestCursor = oldMail.getDate() - 1000;
                        hasDataChanged |= (mCurrentTag.mOldestTimeStamp != oldestCursor);
                        mCurrentTag.mOldestTimeStamp = oldestCursor;
                    }

                    if (hasDataChanged) {
                        handleLoadHistoryStatus(mCurrentTag.mTagId, oldestCursor, hasData);
                    }

                    if (loadHistoryCallback != null) {
                        loadHistoryCallback.onSuccess(hasData ? Callback2.Singleton.getInstance() : null);
                    }
                    Logger2.w(TAG, "loadMoreMailHistory has handle, isChanged=" + hasDataChanged
                            + ", hasMoreHistoryMails=" + hasData);
                } else {
                    Logger2.w(TAG, "loadMoreMailHistory result data is empty");
                }
            }
        };

        MailApi mailApi = MailFacade.getMailApi(mAccountName);
        if (mailApi != null) {
            mailApi.queryMailByTagFromServer(mCurrentTag.mTagId, -1, queryDate, resultCallback);
        } else {
            Logger2.w(TAG, "loadMoreHistoryMail fail for mailApi is null");
        }
    }

    /**
     * 进行tag切换
     *
     * @param tagModel
     */
    public void switchToTag(MailTagModel tagModel) {
        if (tagModel == null) {
            Logger2.w(TAG, "switchToTag fail for tagModel is null");
            return;
        }

        // 如果tagModel是同一个标签则不进行再次加载，默认已经加载过了
        if (mCurrentTag != null && (mCurrentTag.getId() == tagModel.getId())) {
            refreshMail();
            notifyLoadSuccess();
            return;
        }

        mCurrentTag = tagModel;
        executeLoad();
    }

    @Override
    protected void onRelease() {
        mCurrentTag = null;
        mListDatas.clear();
        mDefaultMailLoader.releaseCallback(mLoaderCallback);
        mDefaultMailLoader.releaseLoader();
    }

    protected boolean containsTag(MailSnippetModel mail) {
        if (mail == null) {
            return false;
        }

        List<String> tags = mail.tags;
        return !(tags == null || tags.isEmpty());
    }

    public List<MailSnippetModel> getTagList(String tagId) {
        if (mCurrentTag == null) {
            return new ArrayList<MailSnippetModel>(0);
        }

        String currentTagId = mCurrentTag.mTagId;

        Map<Long, MailSnippetModel> mailMap = mTagMailMap.get(currentTagId);

        if (mailMap == null) {
            return new ArrayList<MailSnippetModel>(0);
        }

        ArrayList<MailSnippetModel> newMails = new ArrayList<MailSnippetModel>();
        Iterator<MailSnippetModel> iterator = mailMap.values().iterator();
        try {
            while (iterator.hasNext()) {
                MailSnippetModel mail = iterator.next();
                if (mail == null) {
                    continue;
                }

                List<String> tags = mail.tags;
                if (tags == null || !tags.contains(tagId)) {
                    continue;
                }
                newMails.add(mail);
            }
        } catch (Throwable error) {
            error.fillInStackTrace();
            Logger2.e(TAG, "getTagList error", error);
        }

        if (newMails.size() > 0) {
            Collections.sort(newMails, MailComparator.instance);
        }

        return newMails;
    }

    public List<MailSnippetModel> getUnreadList() {
        if (mCurrentTag == null) {
            return new ArrayList<MailSnippetModel>(0);
        }

        String currentTagId = mCurrentTag.mTagId;

        Map<Long, MailSnippetModel> mailMap = mTagMailMap.get(currentTagId);

        if (mailMap == null) {
            return new ArrayList<MailSnippetModel>(0);
        }

        ArrayList<MailSnippetModel> newMails = new ArrayList<MailSnippetModel>();

        Iterator<MailSnippetModel> iterator = mailMap.values().iterator();
        try {
            while (iterator.hasNext()) {
                MailSnippetModel mail = iterator.next();
                if (mail == null) {
                    continue;
                }
                if (!mail.isRead) {
                    // 只挑选未读邮件
                    newMails.add(mail);
                }
            }
        } catch (Throwable error) {
            error.fillInStackTrace();
            Logger2.e(TAG, "getUnreadList error", error);
        }

        if (newMails.size() > 0) {
            Collections.sort(newMails, MailComparator.instance);
        }

        return newMails;
    }

    public boolean hasMoreHistoryMail() {
        if (mListDatas.size() <= 0) {
            return false;
        }
        return hasMoreTagHistoryMails;
    }

    /**
     * 显示方式变化后重新填充当前标签的邮件
     */
    public void onShownTypeChanged() {
        try {
            fillTagMails();
        } catch (Exception e) {
            Logger2.w(TAG, " onShownTypeChanged " + e.getMessage());
        }
    }

    public void refreshMail() {
        Logger2.i(TAG, "refresh mail start");
        if (mCurrentTag == null) {
            Logger2.w(TAG, "refresh mail fail for current tag is null");
            return;
        }

        long queryDate = -1;
        int listCount = mListDatas.size();

        if (listCount > 0) {
            MailSnippetModel lastMail = mListDatas.get(0);

            // 如果第一封邮件为分割线则获得下一封邮件信息
            if (lastMail != null && lastMail.isTimeDivider) {
                if (listCount >= 2) {
                    lastMail = mListDatas.get(1);
                }
            }

            // 以列表中第一封邮件的时间作为同步起点
            if (lastMail != null) {
                queryDate = lastMail.timeStamp;
            }
        }

        if (TextUtils.isEmpty(mAccountName)) {
            Logger2.w(TAG, "refresh mail fail for accountName is null");
            return;
        }

        if (MailFacade.getMailApi(mAccountName) != null) {
            MailFacade.getMailApi(mAccountName).startSyncMailByTagFromServer(mCurrentTag.mTagId, queryDate, -1);
        } else {
            Logger2.w(TAG, "refresh mail fail for mailApi is null");
        }
    }

    private String obtainOldestSerId() {
        if (mCurrentTag == null) {
            Logger2.w(TAG, "obtainOldestSerId fail for current tag is null");
            return null;
        }

        HashMap<Long, MailSnippetModel> hashMap = mTagMailMap.get(mCurrentTag.mTagId);

        if (hashMap == null || hashMap.isEmpty()) {
            Logger2.w(TAG, "obtainOldestSerId fail for tag mail map is null or empty");
            return null;
        }

        long minLocalId = Long.MAX_VALUE;
        String retVal = null;
        for (Map.Entry<Long, MailSnippetModel> mailEntry : hashMap.entrySet()) {
            MailSnippetModel mail = mailEntry.getValue();
            if (minLocalId > mail.timeStamp) {
                minLocalId = mail.timeStamp;
                retVal = mail.serverId;
            }
        }

        return retVal;
    }

    public List<MailSnippetModel> getConversationMailList(String conversationId) {
        return mDefaultMailLoader.getConversationMailList(conversationId);
    }
}

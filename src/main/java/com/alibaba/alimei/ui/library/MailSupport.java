/*
 * Static helpers that read a mail snippet's state (tags, read flag, calendar) and change tags
 * through the account's SDK proxies. Every tag check goes through hasTag. It prefers the tags of
 * the conversation found by a loader built for the account, and falls back to the snippet's own
 * tag list. Tag changes go through handleMailTagAction, which validates its input and builds add
 * and remove lists that keep tags "1" and "2" exclusive. It reports the outcome to an optional
 * callback. Display names are read from resource ids in UiResourceIds.
 */
package com.alibaba.alimei.ui.library;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.api.MailAdditionalApi;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.displayer.AbsTagDisplayer;
import com.alibaba.alimei.sdk.displayer.DefaultMailLoader;
import com.alibaba.alimei.sdk.displayer.MailConversationObject;
import com.alibaba.alimei.sdk.model.MailSnippetModel;

import app.account.api.Callback2;
import app.log4.Logger2;
import app.account4.AlimeiSdkProxy;
import app.util4.CollectionUtils2;
import app.util4.SimpleCallback;

import java.util.ArrayList;
import java.util.List;

public class MailSupport {
    
    /**
     * Maps tag ids 1 to 5 to their name string resources; the static block fills it once when the
     * class loads.
     */
    private static SparseIntArray tagResIds = new SparseIntArray();
    
    /**
     * Used as the loader key in place of a name hash when the account name is null or empty.
     */
    final static long emptyAccountHash = UiResourceIds.emptyAccountLoaderId;
    
    static {
        tagResIds.put(1, UiResourceIds.tagName1);
        tagResIds.put(2, UiResourceIds.tagName2);
        tagResIds.put(3, UiResourceIds.tagName3);
        tagResIds.put(4, UiResourceIds.tagName4);
        tagResIds.put(5, UiResourceIds.tagName5);
    }
    
    /**
     * Fetches both mail APIs for the account and has DefaultMailLoader build a loader keyed by the
     * account hash; hasTag calls this for every conversation snippet it checks.
     */
    public static final DefaultMailLoader getMailLoader(String accountName) {
        MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
        MailAdditionalApi mailAdditionalApi = AlimeiSdkProxy.getMailAdditionalApi(accountName);
        // TextUtils.isEmpty treats null as empty, so hashCode is never called on a null name; for
        // example, both null and "" give emptyAccountHash.
        long accountHashCode = TextUtils.isEmpty(accountName) ? emptyAccountHash : accountName.hashCode();
        return DefaultMailLoader.buildMailLoaderInstance(accountName, accountHashCode, mailApi, mailAdditionalApi);
    }
    
    public static String getTagName(final Context context, final int tagId) {
        // SparseIntArray returns 0 for an unmapped id, so an id such as 7 reaches the default-name
        // branch below.
        Integer tagResId = tagResIds.get(tagId);
        if (tagResId == null) {
            tagResId = 0;
        }
        
        if (tagResId <= 0) {
            return context.getString(UiResourceIds.tagNameDefault);
        } else {
            return context.getString(tagResId);
        }
    }
    
    /**
     * Returns null when there is no context or for id 0. Ids 2, 6 and 10 have their own names, and
     * any other id gets the generic name.
     */
    public static final String getSystemFolderName(int systemFolderId) {
        Context context = AliMailSDK.getContext();
        if (context == null) {
            return null;
        }
        
        Resources resources = context.getResources();
        switch (systemFolderId) {
            case 0:
                return null;
            case 2:
                return resources.getString(UiResourceIds.systemFolderName2);
            case 6:
                return resources.getString(UiResourceIds.systemFolderName6);
            case 10:
                return resources.getString(UiResourceIds.systemFolderName10);
        }
        
        return resources.getString(UiResourceIds.systemFolderNameOther);
    }
    
    /**
     * Returns null rather than an empty list when the snippet, account or tags are missing, or
     * when the account has no tag displayer.
     */
    public static List<Integer> getTagColors(String accountName, MailSnippetModel mailSm) {
        if (mailSm == null || TextUtils.isEmpty(accountName) || mailSm.tags == null || mailSm.tags
            .isEmpty()) {
            return null;
        }
        
        AbsTagDisplayer tagDisplayer = AlimeiSdkProxy.getTagDisplayer(accountName);
        if (tagDisplayer == null) {
            return null;
        }
        
        return tagDisplayer.getTagColors(mailSm.tags);
    }
    
    /**
     * Stops at the first flagged snippet and skips null entries; each check may build a mail
     * loader when the snippet is a conversation.
     */
    public static boolean hasAnyFlagged(String accountName, List<MailSnippetModel> dataList) {
        if (CollectionUtils2.isCollectionEmpty(dataList)) {
            return false;
        }
        
        for (MailSnippetModel mailSm : dataList) {
            if (mailSm == null) {
                continue;
            }
            if (isFlagged(accountName, mailSm)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Same scan as hasAnyFlagged, but tests tag "11" through isMarkedTag11.
     */
    public static boolean hasAnyTag11(String accountName, List<MailSnippetModel> dataList) {
        if (CollectionUtils2.isCollectionEmpty(dataList)) {
            return false;
        }
        
        for (MailSnippetModel mailSm : dataList) {
            if (mailSm == null) {
                continue;
            }
            if (isMarkedTag11(accountName, mailSm)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Reads only the snippet's local isRead flag, so unlike the tag scans it needs no account.
     */
    public static boolean hasUnreadMail(List<MailSnippetModel> dataList) {
        if (CollectionUtils2.isCollectionEmpty(dataList)) {
            return false;
        }
        
        for (MailSnippetModel mailSm : dataList) {
            if (mailSm == null) {
                continue;
            }
            
            if (!mailSm.isRead) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Returns false for a null snippet, an empty account or an empty tag id, before any loader is
     * built.
     */
    public static boolean hasTag(String accountName, MailSnippetModel mailSm, String tagId) {
        if (mailSm == null || TextUtils.isEmpty(accountName)) {
            return false;
        }
        
        if (TextUtils.isEmpty(tagId)) {
            return false;
        }
        
        // For a conversation, the conversation's tags decide the answer when the loader finds it
        // by conversationId; otherwise the snippet's own list is used.
        if (mailSm.isConversation) {
            DefaultMailLoader mailLoader = getMailLoader(accountName);
            MailConversationObject conversationObject = mailLoader == null ? null : mailLoader.getConversation(
                mailSm.conversationId);
            if (conversationObject != null) {
                return conversationObject.hasTag(tagId);
            }
        }
        // Falls back to the mail's own tags when no conversation is found
        return mailSm.tags != null && mailSm.tags.contains(tagId);
    }
    
    /**
     * Each validation failure only logs and returns, and the callback is never invoked in that
     * case.
     */
    public static void handleMailTagAction(String accountName, List<String> mailServerIds,
                                           String tagId, boolean add, final SimpleCallback<Boolean> callback) {
        if (CollectionUtils2.isCollectionEmpty(mailServerIds)) {
            Logger2.verbose("MailSupport", "handleMailTagAction fail for mailServerIds is empty");
            return;
        }
        
        if (TextUtils.isEmpty(tagId)) {
            Logger2.verbose("MailSupport", "handleMailTagAction fail for tagId is empty");
            return;
        }
        
        if (TextUtils.isEmpty(accountName)) {
            Logger2.verbose("MailSupport", "handleMailTagAction fail for accountName is empty");
            return;
        }
        
        // SDK failures reach the caller as onSuccess(false) rather than as an exception, and both
        // branches tolerate a null callback.
        Callback2<Callback2.Singleton> tagCallback = new Callback2<Callback2.Singleton>() {
            @Override
            public void onSuccess(Callback2.Singleton data) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }
            
            @Override
            public void onException(AlimeiSdkException exception) {
                if (callback != null) {
                    callback.onSuccess(false);
                }
                Logger2.error("MailSupport", "handleMailTagAction", exception);
            }
        };
        
        // Tags "1" and "2" exclude each other
        List<String> removeTags = new ArrayList<String>(2);
        List<String> addTags = new ArrayList<String>(1);
        // Worked cases: adding "1" gives add [1] and remove [2]; removing "2" gives remove [2, 1];
        // adding "11" gives add [11] and an empty remove list.
        if (add) {
            addTags.add(tagId);
            if (TextUtils.equals(tagId, "1")) {
                removeTags.add("2");
            } else if (TextUtils.equals(tagId, "2")) {
                removeTags.add("1");
            }
        } else {
            removeTags.add(tagId);
            if (TextUtils.equals(tagId, "1")) {
                removeTags.add("2");
            } else if (TextUtils.equals(tagId, "2")) {
                removeTags.add("1");
            }
        }
        
        final MailAdditionalApi mailAdditionalApi = AlimeiSdkProxy.getMailAdditionalApi(accountName);
        // If the account has no additional API, nothing is sent and the callback never runs.
        if (mailAdditionalApi != null) {
            mailAdditionalApi.addAndRemoveMailTags(mailServerIds, addTags, removeTags, tagCallback);
        }
    }
    
    public static boolean hasCalendarEvent(MailSnippetModel mailSm) {
        if (mailSm == null) {
            return false;
        }
        return mailSm.calendar != null;
    }
    
    /**
     * Fire-and-forget variant; the outcome is only logged on failure.
     */
    public static void updateMailTags(String accountName, List<String> mailServerIds, String tagId, boolean add) {
        handleMailTagAction(accountName, mailServerIds, tagId, add, null);
    }
    
    /**
     * Checks tag "2" through hasTag, so a conversation's tags count too.
     */
    public static boolean isMarkedImportant(String accountName, MailSnippetModel mailSm) {
        return hasTag(accountName, mailSm, "2");
    }
    
    public static boolean isFlagged(String accountName, MailSnippetModel mailSm) {
        return hasTag(accountName, mailSm, "1");
    }
    
    public static boolean isMarkedTag11(String accountName, MailSnippetModel mailSm) {
        return hasTag(accountName, mailSm, "11");
    }
    
    /**
     * Looks only at the snippet's own tag list, with no conversation lookup, unlike hasTag.
     */
    public static boolean hasTags(MailSnippetModel mailSm) {
        if (mailSm == null) {
            return false;
        }
        
        return mailSm.tags != null && !mailSm.tags.isEmpty();
    }
    
}

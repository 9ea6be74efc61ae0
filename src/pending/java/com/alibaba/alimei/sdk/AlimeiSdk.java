/*
 * Static entry point that apps call for SDK services: it holds the active SDKConfig, and otherwise
 * forwards to AlimeiFramework for context, handler, event center, observers and per-account API
 * objects, to PushDispatcher for push payloads, to AttachmentDownloadIntentHandler for attachment
 * downloads, and to DisplayerFactory for per-account displayers. Most methods keep no state of
 * their own; the config pair is the only shared state here, and getMailDisplayer reads it on every
 * call, so a config change affects displayers obtained afterwards.
 */
package com.alibaba.alimei.sdk;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.alimei.framework.AlimeiContentObserver;
import com.alibaba.alimei.framework.AlimeiFramework;
import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.auth.AlimeiAuthStore;
import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.framework.eventcenter.EventCenter;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.api.CalendarApi;
import com.alibaba.alimei.contact.api.ContactApi;
import com.alibaba.alimei.sdk.api.FolderApi;
import com.alibaba.alimei.sdk.api.LabelApi;
import com.alibaba.alimei.sdk.api.MailAdditionalApi;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.api.TagApi;
import com.alibaba.alimei.sdk.api.VoipApi;
import com.alibaba.alimei.sdk.api.impl.CalendarApiImpl;
import com.alibaba.alimei.contact.api.impl.ContactApiImpl;
import com.alibaba.alimei.sdk.api.impl.FolderApiImpl;
import com.alibaba.alimei.sdk.api.impl.LabelApiImpl;
import com.alibaba.alimei.sdk.api.impl.MailAdditionalApiImpl;
import com.alibaba.alimei.sdk.api.impl.MailApiImpl;
import com.alibaba.alimei.sdk.api.impl.TagApiImpl;
import com.alibaba.alimei.sdk.api.impl.VoipApiImpl;
import com.alibaba.alimei.sdk.attachment.AttachmentDownloadIntentHandler;
import com.alibaba.alimei.sdk.attachment.DownloadingInfo;
import com.alibaba.alimei.sdk.displayer.AbsMailDisplayer;
import com.alibaba.alimei.sdk.displayer.DisplayerFactory;
import com.alibaba.alimei.sdk.displayer.FolderDisplayer;
import com.alibaba.alimei.sdk.displayer.MailDisplayer;
import com.alibaba.alimei.sdk.displayer.MailSessionDisplayer;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.push.handler.PushDispatcher;
import com.alibaba.alimei.sdk.task.cmmd.ReleaseMailSpaceCommand;

import java.io.File;

public class AlimeiSdk {

    /**
     * Caller-supplied config; null until setSDKConfig is called, and setting it back to null
     * restores the default.
     */
    private static SDKConfig sSDKConfig;

    /**
     * Fallback config built once in the static block and never replaced.
     */
    private static SDKConfig sDefaultSDKConfig;

    static {
        sDefaultSDKConfig = new SDKConfig();
        // 默认不启用联系人,日历
        sDefaultSDKConfig.setEnnableContact(false);
        // Of these three calls only the calendar one changes anything, since SDKConfig already
        // defaults contacts and sent-box saving to false.
        sDefaultSDKConfig.setEnnableCalendar(false);
        sDefaultSDKConfig.setAutoSaveIntoSentbox(false);
    }

    public static final Handler getUIHandler() {
        return AlimeiFramework.getUIHandler();
    }

    public static final Context getAppContext() {
        return AlimeiFramework.getAppContext();
    }

    /**
     * Same value as getAppContext.
     */
    public static final Context getContext() {
        return AlimeiFramework.getAppContext();
    }

    public static void setSDKConfig(SDKConfig sdkConfig) {
        AlimeiSdk.sSDKConfig = sdkConfig;
    }

    public static SDKConfig getSDKConfig() {
        // Returns the shared default instance itself, so a caller that mutates it changes what
        // every later caller sees until a custom config is set.
        if (sSDKConfig == null) {
            return sDefaultSDKConfig;
        } else {
            return sSDKConfig;
        }
    }

    public static EventCenter getEventCenter() {
        return AlimeiFramework.getEventCenter();
    }

    public static void registerContentObserver(Class<? extends DataGroupModel> group, AlimeiContentObserver alimeiContentObserver) {
        AlimeiFramework.registerContentObserver(group, alimeiContentObserver);
    }

    public static void unregisterContentObserver(Class<? extends DataGroupModel> group, AlimeiContentObserver alimeiContentObserver) {
        AlimeiFramework.unregisterContentObserver(group, alimeiContentObserver);
    }

    /**
     * Passes the account name through with the payload; the overload below passes only the
     * payload.
     */
    public static void onPushMessageArrived(String accountName, String json) {
        PushDispatcher.dispatcher(AlimeiFramework.getAppContext(), accountName, json);
    }

    public static void onPushMessageArrived(String json) {
        PushDispatcher.dispatcher(AlimeiFramework.getAppContext(), json);
    }

    public static FolderDisplayer getFolderDisplayer(String accountName) {
        return DisplayerFactory.getInstance(accountName, FolderDisplayer.class);
    }

    /**
     * Uses DividerType as the display type when the caller names none.
     */
    public static AbsMailDisplayer getMailDisplayer(String accountName) {
        return getMailDisplayer(accountName, AbsMailDisplayer.MailDisplayerType.DividerType);
    }

    public static AbsMailDisplayer getMailDisplayer(String accountName, AbsMailDisplayer.MailDisplayerType type) {
        Class<? extends AbsMailDisplayer> displayClass;
        // The class depends only on the configured Displayer value; the type argument is applied
        // afterwards and plays no part in the choice except in the error message.
        switch (getSDKConfig().getDisplayer()) {
            case Normal:
                displayClass = MailDisplayer.class;
                break;

            case Session:
                displayClass = MailSessionDisplayer.class;
                break;

            default:
                throw new IllegalStateException("未找到type=" + type + "对应displayer类型");
        }

        AbsMailDisplayer displayer = DisplayerFactory.getInstance(accountName, displayClass);
        // Applied on every call, after the factory has returned the instance for this account and
        // class.
        displayer.setMailDisplayerType(type);
        return displayer;
    }

    /**
     * Start and stop share one handler call, told apart by the boolean: false starts a download,
     * true stops it.
     */
    public static void startDownloadAttachment(String accountName, AttachmentModel attachmentModel) {
        AttachmentDownloadIntentHandler.handlerAttachmentDownload(getAppContext(), false, accountName, attachmentModel);
    }

    public static void stopDownloadAttachment(String accountName, AttachmentModel attachmentModel) {
        AttachmentDownloadIntentHandler.handlerAttachmentDownload(getAppContext(), true, accountName, attachmentModel);
    }

    public static DownloadingInfo getAttachmentDownloadingInfo(String accountName, AttachmentModel attachmentModel) {
        return AttachmentDownloadIntentHandler.getAttachmentDownloadingInfo(getAppContext(), accountName, attachmentModel);
    }

    public static File getDownloadAttachmentFile(String accountName, AttachmentModel attachmentModel) {
        return AttachmentDownloadIntentHandler.getDownloadAttachmentFile(getAppContext(), attachmentModel);
    }

    public static AccountApi getAccountApi() {
        return AlimeiFramework.getAccountApi();
    }

    public static FolderApi getFolderApi(String accountName) {
        // Each per-account API getter asks the framework's API factory for an instance keyed by
        // the account name and the implementation class, and returns it typed as the interface.
        return AlimeiFramework.getApiFactory().getApiInstance(accountName, FolderApiImpl.class);
    }

    /**
     * 释放邮箱空间.
     */
    public static void releaseMailSpace(String accountName) {
        // Empty or null names are ignored, and so are a missing auth store and an account the
        // store cannot load; in each case nothing is reported to the caller.
        if (TextUtils.isEmpty(accountName)) {
            return;
        }
        AlimeiAuthStore authStore = AlimeiFramework.getAuthStore();
        if (authStore != null) {
            UserAccountModel accountModel = authStore.loadUserAccount(accountName);
            if (accountModel != null) {
                // The command takes the stored account's own name and id, not the string passed
                // in.
                ReleaseMailSpaceCommand releaseMailSpaceCommand = new ReleaseMailSpaceCommand(accountModel.accountName, accountModel.getId());
                // Nothing is returned, so the caller gets no result of the release from this
                // method.
                releaseMailSpaceCommand.executeCommand();
            }
        }
    }

    public static MailApi getMailApi(String accountName) {
        return AlimeiFramework.getApiFactory().getApiInstance(accountName, MailApiImpl.class);
    }

    public static MailAdditionalApi getMailAdditionalApi(String accountName) {
        return AlimeiFramework.getApiFactory().getApiInstance(accountName, MailAdditionalApiImpl.class);
    }

    public static LabelApi getLabelApi(String accountName) {
        return AlimeiFramework.getApiFactory().getApiInstance(accountName, LabelApiImpl.class);
    }

    public static TagApi getTagApi(String accountName) {
        return AlimeiFramework.getApiFactory().getApiInstance(accountName, TagApiImpl.class);
    }

    public static ContactApi getContactApi(String accountName) {
        return AlimeiFramework.getApiFactory().getApiInstance(accountName, ContactApiImpl.class);
    }

    public static VoipApi getVoipApi(String accountName) {
        return AlimeiFramework.getApiFactory().getApiInstance(accountName, VoipApiImpl.class);
    }

    public static CalendarApi getCalendarApi(String accountName) {
        return AlimeiFramework.getApiFactory().getApiInstance(accountName, CalendarApiImpl.class);
    }
}

/*
 * Static entry point that hands out per-account SDK API objects and displayers, keyed by account
 * name, from FrameworkFacade's API factory and from DisplayerFactory. It also passes logout,
 * attachment download and push dispatch on to the SDK handlers, supplying the framework context
 * itself. It holds process-wide static state: a DataProvider, an UploadLauncher and an SdkConfig
 * session. getSession falls back to a default config when no session has been set. getMailApi
 * reads that session on every call, so the session must be set before requesting a mail API for it
 * to take effect.
 */
package app.account4;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.framework.displayer.DisplayerFactory;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.api.AccountAdditionalApi;
import com.alibaba.alimei.sdk.api.CalendarApi;
import com.alibaba.alimei.sdk.api.FolderApi;
import com.alibaba.alimei.sdk.api.GeneralApi;
import com.alibaba.alimei.sdk.api.MailAdditionalApi;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.api.SettingApi;
import com.alibaba.alimei.sdk.api.H5Api;
import com.alibaba.alimei.sdk.api.TagApi;
import com.alibaba.alimei.sdk.api.impl.AccountAdditionalApiImpl;
import com.alibaba.alimei.sdk.api.impl.CalendarApiImpl;
import com.alibaba.alimei.sdk.api.impl.EptMailApiImpl;
import com.alibaba.alimei.sdk.api.impl.FolderApiImpl;
import com.alibaba.alimei.sdk.api.impl.GeneralApiImpl;
import com.alibaba.alimei.sdk.api.impl.H5ApiImpl;
import com.alibaba.alimei.sdk.api.impl.MailAdditionalApiImpl;
import com.alibaba.alimei.sdk.api.impl.MailApiImpl;
import com.alibaba.alimei.sdk.api.impl.SettingApiImpl;
import com.alibaba.alimei.sdk.api.impl.TagApiImpl;
import com.alibaba.alimei.sdk.attachment.AttachmentDownloadHandler;
import com.alibaba.alimei.sdk.attachment.DownloadingInfo;
import com.alibaba.alimei.sdk.displayer.AbsInvisibleWaterMarkDisplayer;
import com.alibaba.alimei.sdk.displayer.AbsMailDisplayer;
import com.alibaba.alimei.sdk.displayer.AbsMailProxyDisplayer;
import com.alibaba.alimei.sdk.displayer.AbsPermissionDisplayer;
import com.alibaba.alimei.sdk.displayer.AbsSmimeDisplayer;
import com.alibaba.alimei.sdk.displayer.AbsSupportTranslateDisplayer;
import com.alibaba.alimei.sdk.displayer.AbsTagDisplayer;
import com.alibaba.alimei.sdk.displayer.AbsWaterMarkDisplayer;
import com.alibaba.alimei.sdk.displayer.FolderDisplayer;
import com.alibaba.alimei.sdk.displayer.InvisibleWaterMarkDisplayer;
import com.alibaba.alimei.sdk.displayer.MailDisplayer;
import com.alibaba.alimei.sdk.displayer.MailProxyDisplayer;
import com.alibaba.alimei.sdk.displayer.PermissionDisplayer;
import com.alibaba.alimei.sdk.displayer.SmimeDisplayer;
import com.alibaba.alimei.sdk.displayer.SupportTranslateDisplayer;
import com.alibaba.alimei.sdk.displayer.TagDisplayer;
import com.alibaba.alimei.sdk.displayer.WaterMarkDisplayper;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.CalendarAttachmentModel;
import com.alibaba.alimei.sdk.push.handler.PushDispatcher;
import com.alibaba.alimei.sdk.task.cmmd.LogoutCommand;

import java.io.File;

import calendar.CalendarAttachmentDownloadHandler;
import crypto.DataProvider;
import app.account.api.AccountChangeListener;
import app.account.api.FrameworkFacade;
import app.event.EventBus;
import app.attachment.upload.UploadLauncher;

public class MailFacade {
    public MailFacade() {
    }

    /**
     * Null until setDataProvider is called; getDataProvider returns whatever was last stored, null
     * included.
     */
    private static DataProvider dataProvider;
    /**
     * Fallback config that getSession returns whenever currentSession is null. getSession hands
     * out this same object, so a caller that mutates it changes the fallback for every later
     * caller.
     */
    private static SdkConfig defaultSession = new SdkConfig();
    /**
     * Caller-supplied session; it stays null until setSession, and setting it back to null
     * restores the default.
     */
    private static SdkConfig currentSession;
    /**
     * Null until setCacheHolder stores a launcher; getCacheHolder does not create one.
     */
    private static UploadLauncher cacheHolder;
    static {
        // Runs once at class load, before any getSession call can see defaultSession, so the
        // fallback starts with auto-save into the sent box turned off.
        defaultSession.setAutoSaveIntoSentbox(false);
    }

    /**
     * A null account is ignored without error; otherwise the logout command is built and executed
     * synchronously on the calling thread.
     */
    public static void logoutUser(UserAccountModel account) {
        if(account == null) {
            return;
        }
        new LogoutCommand(account).executeCommand();
    }

    /**
     * Same null guard as the single-argument form; the force flag is passed straight to
     * LogoutCommand.
     */
    public static void logoutUser(UserAccountModel account, boolean force) {
        if(account == null) {
            return;
        }
        new LogoutCommand(account, force).executeCommand();
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so neither reaches LogoutCommand.
     */
    public static void logoutAccount(String accountName) {
        if(TextUtils.isEmpty(accountName)) {
            return;
        }
        new LogoutCommand(accountName).executeCommand();
    }

    public static void logoutAccount(String accountName, boolean force) {
        if(TextUtils.isEmpty(accountName)) {
            return;
        }
        new LogoutCommand(accountName, force).executeCommand();
    }

    /**
     * The type is set on whatever instance the factory returns, so each call overwrites the type
     * on that instance before handing it back.
     */
    public static AbsMailDisplayer getMailDisplayer(String accountName, AbsMailDisplayer.MailDisplayerType type) {
        AbsMailDisplayer mailDisplayer = DisplayerFactory.getInstance(accountName, MailDisplayer.class);
        mailDisplayer.setMailDisplayerType(type);
        return mailDisplayer;
    }

    public static AbsTagDisplayer getTagDisplayer(String accountName) {
        return DisplayerFactory.getInstance(accountName, TagDisplayer.class);
    }

    public static final Context getContext() {
        return FrameworkFacade.getContext();
    }

    public static final Handler getHandler() {
        return FrameworkFacade.getHandler();
    }

    /**
     * Returns the framework's sync policy object, typed here as an EventBus.
     */
    public static EventBus getStorage() {
        return FrameworkFacade.getSyncPolicy();
    }

    public static AccountApi getAccountApi() {
        return FrameworkFacade.getAccountApi();
    }

    public static AccountAdditionalApi getAccountAdditionalApi() {
        // Passes a null account name, so this API is requested without tying it to any account.
        return FrameworkFacade.getApiFactory().getApiInstance(null, AccountAdditionalApiImpl.class);
    }

    // Uses the Ept mail implementation when the current session asks for it
    public static MailApi getMailApi(String accountName) {
        // The check runs on every call against getSession(), so changing the session affects only
        // later calls; API objects already handed out keep their implementation.
        if (!getSession().isEncryptEnabled()) {
            return FrameworkFacade.getApiFactory().getApiInstance(accountName, MailApiImpl.class);
        } else {
            return FrameworkFacade.getApiFactory().getApiInstance(accountName, EptMailApiImpl.class);
        }
    }

    public static FolderApi getFolderApi(String accountName) {
        return FrameworkFacade.getApiFactory().getApiInstance(accountName, FolderApiImpl.class);
    }

    public static CalendarApi getCalendarApi(String accountName) {
        return FrameworkFacade.getApiFactory().getApiInstance(accountName, CalendarApiImpl.class);
    }

    public static MailAdditionalApi getMailAdditionalApi(String accountName) {
        return FrameworkFacade.getApiFactory().getApiInstance(accountName,MailAdditionalApiImpl.class);
    }

    public static TagApi getTagApi(String accountName) {
        return FrameworkFacade.getApiFactory().getApiInstance(accountName, TagApiImpl.class);
    }

    public static H5Api getH5Api(String accountName) {
        return FrameworkFacade.getApiFactory().getApiInstance(accountName, H5ApiImpl.class);
    }

    public static GeneralApi getGeneralApi(String accountName) {
        return FrameworkFacade.getApiFactory().getApiInstance(accountName,GeneralApiImpl.class);
    }

    /**
     * Delegates with a null account name, the same key the account-less overloads use.
     */
    public static SettingApi getSettingApi() {
        return getSettingApi(null);
    }

    public static SettingApi getSettingApi(String accountName) {
        return FrameworkFacade.getApiFactory().getApiInstance(accountName, SettingApiImpl.class);
    }

    public static FolderDisplayer getFolderDisplayer(String accountName) {
        return DisplayerFactory.getInstance(accountName, FolderDisplayer.class);
    }

    public static AbsWaterMarkDisplayer getWaterMarkDisplayer(String accountName) {
        return DisplayerFactory.getInstance(accountName, WaterMarkDisplayper.class);
    }

    public static AbsInvisibleWaterMarkDisplayer getInvisibleWaterMarkDisplayer(String accountName) {
        return DisplayerFactory.getInstance(accountName, InvisibleWaterMarkDisplayer.class);
    }

    public static AbsPermissionDisplayer getPermissionDisplayer(String accountName) {
        return DisplayerFactory.getInstance(accountName, PermissionDisplayer.class);
    }

    public static AbsSmimeDisplayer getSmimeDisplayer(String accountName) {
        return DisplayerFactory.getInstance(accountName, SmimeDisplayer.class);
    }

    public static AbsSupportTranslateDisplayer getSupportTranslateDisplayer(String accountName) {
        return DisplayerFactory.getInstance(accountName, SupportTranslateDisplayer.class);
    }

    public static DownloadingInfo getCalendarDownloadingInfo(String accountName, CalendarAttachmentModel attachment) {
        // Download state for a calendar attachment comes from the calendar-specific handler, not
        // from AttachmentDownloadHandler.
        return CalendarAttachmentDownloadHandler.getDownloadingInfo(FrameworkFacade.getContext(), accountName, attachment);
    }

    public static DownloadingInfo getDownloadingInfo(String accountName, AttachmentModel attachment) {
        return AttachmentDownloadHandler.getDownloadingInfo(FrameworkFacade.getContext(), accountName, attachment);
    }

    public static File getAttachmentFile(String accountName, AttachmentModel attachmentModel) {
        // The downloaded file is looked up from the attachment model using the framework context.
        return AttachmentDownloadHandler.getDownloadedFile(FrameworkFacade.getContext(), attachmentModel);
    }

    public static void downloadCalendarAttachment(String accountName, CalendarAttachmentModel attachment) {
        // Starts the calendar attachment download through the calendar handler, passing the
        // framework context and a fixed false flag.
        CalendarAttachmentDownloadHandler.dispatchDownload(FrameworkFacade.getContext(), false, accountName, attachment);
    }

    public static void downloadAttachment(String accountName, AttachmentModel attachment) {
        // Uses a null folder server id, so the download intent carries no folder.
        downloadAttachment(accountName, null, attachment);
    }

    public static void downloadAttachment(String accountName, String folderServerId, AttachmentModel attachment) {
        // The download is started by sending an intent through the framework context rather than
        // being performed on this thread.
        AttachmentDownloadHandler.sendDownloadIntent(FrameworkFacade.getContext(), false, accountName, folderServerId, attachment);
    }

    public static void dispatchPush(String pushMessage) {
        // Dispatches the raw push message without an account name.
        PushDispatcher.dispatcher(FrameworkFacade.getContext(), pushMessage);
    }

    public static void dispatchPush(String pushMessage, String accountName) {
        // PushDispatcher takes the account name before the message, the reverse of this method's
        // parameter order, so keep the swap when editing.
        PushDispatcher.dispatcher(FrameworkFacade.getContext(), accountName, pushMessage);
    }

    public static void unregisterDataGroup(Class<? extends DataGroupModel> dataGroupClass, AccountChangeListener onAccountChangeListener) {
        // Must be called with the same class and listener that were passed to registerDataGroup
        // for the observer to be removed.
        FrameworkFacade.removeContentObserver(dataGroupClass, onAccountChangeListener);
    }

    public static void registerDataGroup(Class<? extends DataGroupModel> dataGroupClass, AccountChangeListener onAccountChangeListener) {
        // Adds the listener as a content observer for the given data group class; pair it with
        // unregisterDataGroup.
        FrameworkFacade.addContentObserver(dataGroupClass, onAccountChangeListener);
    }

    public static AbsMailProxyDisplayer getMailProxyDisplayer(String accountName) {
        return DisplayerFactory.getInstance(accountName, MailProxyDisplayer.class);
    }

    public static AbsMailDisplayer getMailDisplayer(String accountName) {
        // Defaults the displayer type to DividerType.
        return getMailDisplayer(accountName, AbsMailDisplayer.MailDisplayerType.DividerType);
    }

    public static UploadLauncher getCacheHolder() {
        return cacheHolder;
    }

    public static DataProvider getDataProvider() {
        return dataProvider;
    }

    public static void setDataProvider(DataProvider dataProvider) {
        MailFacade.dataProvider = dataProvider;
    }

    public static void setCacheHolder(UploadLauncher carrier) {
        MailFacade.cacheHolder = carrier;
    }

    /**
     * Reads currentSession once into a local so that the null check and the return use the same
     * value. For example, with no setSession call yet this returns defaultSession.
     */
    public static SdkConfig getSession() {
        SdkConfig sdkConfig = MailFacade.currentSession;
        if (sdkConfig == null) {
            sdkConfig = MailFacade.defaultSession;
        }
        return sdkConfig;
    }

    /**
     * Passing null makes getSession fall back to defaultSession again.
     */
    public static void setSession(SdkConfig session) {
        MailFacade.currentSession = session;
    }
}

/*
 * Hands out per-account mail, folder, tag and contact APIs and the displayers that present them,
 * as a set of static lookups. API getters ask FrameworkFacade's API factory for an instance of an
 * EAS implementation class for the account, while most displayer getters ask DisplayerFactory for
 * an instance of a concrete displayer class keyed by account. The default and tiled mail
 * displayers are instead constructed from a caller-supplied loader on each call, and
 * processAttachment forwards a download to the account's AttachmentDownloadManager. Each method
 * first defers to the patch dispatch when AndroidInstantRuntime supports its id.
 */
package mail.provider;

import com.alibaba.alimei.contact.api.ContactApi;
import com.alibaba.alimei.contact.displayer.AbsContactCategoryDisplayer;
import com.alibaba.alimei.contact.displayer.AbsContactDisplayer;
import com.alibaba.alimei.framework.displayer.DisplayerFactory;
import com.alibaba.alimei.sdk.api.FolderApi;
import com.alibaba.alimei.sdk.api.MailAdditionalApi;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.api.TagApi;
import com.alibaba.alimei.sdk.displayer.AbsDefaultMailDisplayer;
import com.alibaba.alimei.sdk.displayer.AbsFolderDisplayer;
import com.alibaba.alimei.sdk.displayer.AbsInvisibleWaterMarkDisplayer;
import com.alibaba.alimei.sdk.displayer.AbsMailProxyDisplayer;
import com.alibaba.alimei.sdk.displayer.AbsPermissionDisplayer;
import com.alibaba.alimei.sdk.displayer.AbsSmimeDisplayer;
import com.alibaba.alimei.sdk.displayer.AbsSupportTranslateDisplayer;
import com.alibaba.alimei.sdk.displayer.AbsTagDisplayer;
import com.alibaba.alimei.sdk.displayer.AbsTiledMailDisplayer;
import com.alibaba.alimei.sdk.displayer.AbsWaterMarkDisplayer;
import com.alibaba.alimei.sdk.displayer.DefaultMailLoader;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.account.api.FrameworkFacade;
import app.display.DefaultMailDisplayer;
import app.display.FolderDisplayer2;
import app.display.InvisibleWaterMarkDisplayer2;
import app.display.MailProxyDisplayer2;
import app.display.PermissionDisplayer2;
import app.display.SmimeDisplayer2;
import app.display.SupportTranslateDisplayer2;
import app.display.TagDisplayer2;
import app.display.TiledMailDisplayer2;
import app.display.WaterMarkDisplayer;
import attachment.download.AttachmentDownloadManager;
import contact.CommonContactDisplayer2;
import contact.ContactCategoryDisplayer;
import eas.api.EasContactApiImpl;
import eas.api.EasFolderApiImpl;
import eas.api.EasMailAdditionApiImpl;
import eas.api.EasMailApiImpl;
import eas.api.EasTagApiImpl;

public class ComponentProvider {

    /**
     * Patch hook checked by every method; the dispatched call receives the same arguments, with no
     * receiver since all methods here are static.
     */
    private static transient IpChange $ipChange;

    /**
     * Contact API for the account, backed by EasContactApiImpl from the framework's API factory.
     */
    public static ContactApi getContactApi(String accountId){
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-945593726")) {
            return (ContactApi) ipChange.ipc$dispatch("-945593726", new Object[]{accountId});
        }

        // The account id selects which instance the factory returns; the class argument fixes the
        // concrete EAS implementation.
        return FrameworkFacade.getApiFactory().getApiInstance(accountId,EasContactApiImpl.class);
    }

    /**
     * Contact category displayer for the account, resolved from DisplayerFactory by the
     * ContactCategoryDisplayer class.
     */
    public static AbsContactCategoryDisplayer getContactCategoryDisplayer(String accountId){
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "123489465")) {
            return (AbsContactCategoryDisplayer) ipChange.ipc$dispatch("123489465", new Object[]{accountId});
        }

        // DisplayerFactory receives the concrete class, so the declared abstract return type is
        // met by that subclass.
        return DisplayerFactory.getInstance(accountId, ContactCategoryDisplayer.class);
    }

    /**
     * Contact displayer for the account, of class CommonContactDisplayer2 via DisplayerFactory.
     */
    public static AbsContactDisplayer getContactDisplayer(String accountId){
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1067158023")) {
            return (AbsContactDisplayer) ipChange.ipc$dispatch("-1067158023", new Object[]{accountId});
        }

        return DisplayerFactory.getInstance(accountId, CommonContactDisplayer2.class);
    }

    /**
     * Not keyed by account: unless patched, a new DefaultMailDisplayer wraps the given loader on
     * every call, so two calls never return the same object.
     */
    public static AbsDefaultMailDisplayer getDefaultMailDisplayer(DefaultMailLoader defaultMailLoader) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "281448213")) {
            return (AbsDefaultMailDisplayer) ipChange.ipc$dispatch("281448213", new Object[]{defaultMailLoader});
        }

        return new DefaultMailDisplayer(defaultMailLoader);
    }

    /**
     * Folder API for the account, backed by EasFolderApiImpl.
     */
    public static FolderApi getFolderApi(String accountId){
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1104517488")) {
            return (FolderApi) ipChange.ipc$dispatch("1104517488", new Object[]{accountId});
        }

        return FrameworkFacade.getApiFactory().getApiInstance(accountId,EasFolderApiImpl.class);
    }

    /**
     * Folder displayer of class FolderDisplayer2 for the account, from DisplayerFactory.
     */
    public static AbsFolderDisplayer getFolderDisplayer(String accountId){
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "763866315")) {
            return (AbsFolderDisplayer) ipChange.ipc$dispatch("763866315", new Object[]{accountId});
        }

        return DisplayerFactory.getInstance(accountId, FolderDisplayer2.class);
    }

    /**
     * Invisible watermark displayer of class InvisibleWaterMarkDisplayer2, looked up per account.
     */
    public static AbsInvisibleWaterMarkDisplayer getInvisibleWaterMarkDisplayer(String accountId) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1866791837")) {
            return (AbsInvisibleWaterMarkDisplayer) ipChange.ipc$dispatch("1866791837", new Object[]{accountId});
        }

        return DisplayerFactory.getInstance(accountId, InvisibleWaterMarkDisplayer2.class);
    }

    /**
     * Additional mail API for the account; the implementation class is EasMailAdditionApiImpl.
     */
    public static MailAdditionalApi getMailAdditionalApi(String accountId){
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1841630576")) {
            return (MailAdditionalApi) ipChange.ipc$dispatch("1841630576", new Object[]{accountId});
        }

        return FrameworkFacade.getApiFactory().getApiInstance(accountId,EasMailAdditionApiImpl.class);
    }

    /**
     * Core mail API for the account, backed by EasMailApiImpl.
     */
    public static MailApi getMailApi(String accountId){
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "492590288")) {
            return (MailApi) ipChange.ipc$dispatch("492590288", new Object[]{accountId});
        }

        return FrameworkFacade.getApiFactory().getApiInstance(accountId,EasMailApiImpl.class);
    }

    /**
     * Mail proxy displayer of class MailProxyDisplayer2, looked up per account.
     */
    public static AbsMailProxyDisplayer getMailProxyDisplayer(String accountId) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-344356161")) {
            return (AbsMailProxyDisplayer) ipChange.ipc$dispatch("-344356161", new Object[]{accountId});
        }

        return DisplayerFactory.getInstance(accountId, MailProxyDisplayer2.class);
    }

    /**
     * Permission displayer of class PermissionDisplayer2, looked up per account.
     */
    public static AbsPermissionDisplayer getPermissionDisplayer(String accountId) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "530460045")) {
            return (AbsPermissionDisplayer) ipChange.ipc$dispatch("530460045", new Object[]{accountId});
        }

        return DisplayerFactory.getInstance(accountId, PermissionDisplayer2.class);
    }

    /**
     * Smime displayer of class SmimeDisplayer2, looked up per account.
     */
    public static AbsSmimeDisplayer getSmimeDisplayer(String accountId) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "572192831")) {
            return (AbsSmimeDisplayer) ipChange.ipc$dispatch("572192831", new Object[]{accountId});
        }

        return DisplayerFactory.getInstance(accountId, SmimeDisplayer2.class);
    }

    /**
     * Translation-support displayer of class SupportTranslateDisplayer2, looked up per account.
     */
    public static AbsSupportTranslateDisplayer getSupportTranslateDisplayer(String accountId) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1038595245")) {
            return (AbsSupportTranslateDisplayer) ipChange.ipc$dispatch("1038595245", new Object[]{accountId});
        }

        return DisplayerFactory.getInstance(accountId, SupportTranslateDisplayer2.class);
    }

    /**
     * Tag API for the account, backed by EasTagApiImpl.
     */
    public static TagApi getTagApi(String accountId){
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-221643120")) {
            return (TagApi) ipChange.ipc$dispatch("-221643120", new Object[]{accountId});
        }

        return FrameworkFacade.getApiFactory().getApiInstance(accountId,EasTagApiImpl.class);
    }

    /**
     * Tag displayer of class TagDisplayer2, looked up per account.
     */
    public static AbsTagDisplayer getTagDisplayer(String accountId) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1307850207")) {
            return (AbsTagDisplayer) ipChange.ipc$dispatch("1307850207", new Object[]{accountId});
        }

        return DisplayerFactory.getInstance(accountId, TagDisplayer2.class);
    }

    /**
     * Like getDefaultMailDisplayer, builds a new TiledMailDisplayer2 around the given loader on
     * each unpatched call.
     */
    public static AbsTiledMailDisplayer getTiledMailDisplayer(DefaultMailLoader defaultMailLoader) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1712753611")) {
            return (AbsTiledMailDisplayer) ipChange.ipc$dispatch("-1712753611", new Object[]{defaultMailLoader});
        }

        return new TiledMailDisplayer2(defaultMailLoader);
    }

    /**
     * Watermark displayer of class WaterMarkDisplayer, looked up per account.
     */
    public static AbsWaterMarkDisplayer getWaterMarkDisplayer(String accountId) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-828927841")) {
            return (AbsWaterMarkDisplayer) ipChange.ipc$dispatch("-828927841", new Object[]{accountId});
        }

        return DisplayerFactory.getInstance(accountId, WaterMarkDisplayer.class);
    }

    /**
     * Does no downloading itself; the account id is used twice, first to pick that account's
     * download manager and then as an argument to its download call along with the attachment.
     */
    public static void processAttachment(String accountId, AttachmentModel attachmentModel) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1814737268")) {
            ipChange.ipc$dispatch("-1814737268", new Object[]{accountId, attachmentModel});
            // The explicit return keeps a patched call from also running the local download, since
            // this void method has no value to return early with.
            return;
        }

        AttachmentDownloadManager.getInstance(accountId).download(accountId, attachmentModel);
    }
}

/*
 * Hands out API objects and displayers for a common mail account type, and forwards pushes, body
 * fetches and attachment downloads to shared singletons. API objects come from the framework's API
 * factory and most displayers from DisplayerFactory, both keyed by account name. The two create
 * methods instead build a new displayer around the caller's loader. Each public method first asks
 * the instant patch runtime whether a replacement is registered under its string id; if one is,
 * the arguments go to that replacement and the body below it does not run. The patch hook field is
 * the class's only state.
 */
package app.account3;

import android.text.TextUtils;

import com.alibaba.alimei.adpater.CommonAccountApi;
import com.alibaba.alimei.adpater.api.impl.CommonAccountApiImpl;
import com.alibaba.alimei.adpater.api.impl.CommonFolderApiImpl;
import com.alibaba.alimei.adpater.api.impl.CommonMailAdditionApiImpl;
import com.alibaba.alimei.adpater.api.impl.CommonMailApiImpl;
import com.alibaba.alimei.adpater.api.impl.CommonTagApiImpl;
import com.alibaba.alimei.adpater.api.impl.contact.CommonContactApiImpl;
import com.alibaba.alimei.adpater.display.CommonDefaultMailDisplayer;
import com.alibaba.alimei.adpater.display.CommonFolderDisplayer;
import com.alibaba.alimei.adpater.display.CommonInvisibleWaterMarkDisplayer;
import com.alibaba.alimei.adpater.display.CommonMailProxyDisplayer;
import com.alibaba.alimei.adpater.display.CommonPermissionDisplayer;
import com.alibaba.alimei.adpater.display.CommonSmimeDisplayer;
import com.alibaba.alimei.adpater.display.CommonSupportTranslateDisplayer;
import com.alibaba.alimei.adpater.display.CommonTagDisplayer;
import com.alibaba.alimei.adpater.display.CommonTiledMailDisplayer;
import com.alibaba.alimei.adpater.display.CommonWaterMarkDisplayer;
import com.alibaba.alimei.adpater.display.contact.CommonContactCategoryDisplayer;
import com.alibaba.alimei.adpater.display.contact.CommonContactDisplayer;
import com.alibaba.alimei.contact.api.ContactApi;
import com.alibaba.alimei.contact.displayer.AbsContactCategoryDisplayer;
import com.alibaba.alimei.contact.displayer.AbsContactDisplayer;
import com.alibaba.alimei.framework.displayer.DisplayerFactory;
import com.alibaba.alimei.sdk.api.FolderApi;
import com.alibaba.alimei.sdk.api.MailAdditionalApi;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.api.TagApi;
import com.alibaba.alimei.sdk.displayer.AbsDefaultMailDisplayer;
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
import com.google.gson.JsonObject;

import app.log3.CMailLogger;
import app.log3.Base64Encoder;
import app.log3.StringConcat;

import app.mail.sync.FetchRequest;
import app.mail.sync.MailBodyFetchController;

import app.account.api.FrameworkFacade;

import push.CommonAccountPushDispatcher;
import download.AttachmentDownloader;

/**
 * All members are static and the only field is the patch hook, so the methods share no other state
 * and can be called in any order.
 */
public class CommonAdapterFacade {

    public static void sendTrackEvent(String page, long arg1, long arg2, long arg3) {
        // Reads the hook once into a local so that the support check and the dispatch both use the
        // same instance.
        IpChange change = $ipChange;
        // When a patch is registered for this id, the arguments are boxed into an Object array in
        // declaration order, and the method returns without building the request.
        if (AndroidInstantRuntime.support(change, "-67568986")) {
            change.ipc$dispatch("-67568986", new Object[]{page, arg1, arg2, arg3});
            return;
        }
        // Packs the account name, uid (arg2), account id (arg1) and folder id into one FetchRequest
        // for the shared fetch controller; nothing is returned to the caller.
        FetchRequest request = new FetchRequest(page, arg2, arg1, arg3);
        // Every caller goes through the same controller instance, so requests from all callers of
        // this method meet in one place.
        MailBodyFetchController.getInstance().fetch(request);
    }

    public static void pushAccountMessage(String accountName, JsonObject msg) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "409687527")) {
            change.ipc$dispatch("409687527", new Object[]{accountName, msg});
            return;
        }
        // The tag and message are built only when no patch is active, so the push is logged before
        // it is dispatched.
        String _tag = "AlimeiAdapterSDK";
        // TextUtils.isEmpty is true for both null and the empty string, so either case logs the
        // literal "null". Any other name goes through Base64Encoder first and is logged only in
        // that encoded form.
        String _msg = StringConcat.concat("push --> common account ", !TextUtils.isEmpty(accountName) ? Base64Encoder.encodeString(accountName) : "null");
        CMailLogger.logInfoTagged(_tag, _msg);
        // Dispatch comes after the log line and passes the application context from
        // FrameworkFacade along with the name and JSON payload as received. A null or empty name
        // is passed through unchanged.
        CommonAccountPushDispatcher.getInstance().dispatchPush(FrameworkFacade.getContext(), accountName, msg);
    }

    public static CommonAccountApi getAccountApi() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "567629114")) {
            // The patched result is cast to the declared return type; a replacement that returns
            // another type fails here with ClassCastException.
            return (CommonAccountApi)change.ipc$dispatch("567629114", new Object[0]);
        }
        // Uses the same factory call, key and class as getDefaultAccountApi, so both methods
        // resolve the same way; the key is the empty string, not an account name.
        return FrameworkFacade.getApiFactory().getApiInstance("", CommonAccountApiImpl.class);
    }

    public static CommonAccountApi getDefaultAccountApi() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1181771023")) {
            return (CommonAccountApi)change.ipc$dispatch("1181771023", new Object[0]);
        }
        // The body is identical to getAccountApi.
        return FrameworkFacade.getApiFactory().getApiInstance("", CommonAccountApiImpl.class);
    }

    public static ContactApi getContactApi(String accountName) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "196903091")) {
            return (ContactApi)change.ipc$dispatch("196903091", new Object[]{accountName});
        }
        // The account name is the factory key, paired with the concrete implementation class, and
        // the result is returned through the ContactApi interface.
        return FrameworkFacade.getApiFactory().getApiInstance(accountName, CommonContactApiImpl.class);
    }

    public static AbsContactCategoryDisplayer getContactCategoryDisplayer(String accountName) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-569513688")) {
            return (AbsContactCategoryDisplayer)change.ipc$dispatch("-569513688", new Object[]{accountName});
        }
        // Displayers come from DisplayerFactory, keyed by account name and class, not from the
        // framework's API factory used by the API getters.
        return DisplayerFactory.getInstance(accountName, CommonContactCategoryDisplayer.class);
    }

    public static AbsContactDisplayer getContactDisplayer(String accountName) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1587359640")) {
            return (AbsContactDisplayer)change.ipc$dispatch("-1587359640", new Object[]{accountName});
        }
        // Follows the same pattern as the category displayer: the same account name and a
        // different displayer class give a separate lookup.
        return DisplayerFactory.getInstance(accountName, CommonContactDisplayer.class);
    }

    public static AbsDefaultMailDisplayer createDefaultMailDisplayer(DefaultMailLoader loader) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1046700476")) {
            return (AbsDefaultMailDisplayer)change.ipc$dispatch("-1046700476", new Object[]{loader});
        }
        // Builds a new displayer on every call instead of going through DisplayerFactory, so each
        // caller gets its own instance wrapping the loader it passed.
        return new CommonDefaultMailDisplayer(loader);
    }

    public static FolderApi getFolderApi(String accountName) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-571903903")) {
            return (FolderApi)change.ipc$dispatch("-571903903", new Object[]{accountName});
        }
        // Folder operations for the named account, resolved by the same factory pattern as
        // getMailApi and getTagApi.
        return FrameworkFacade.getApiFactory().getApiInstance(accountName, CommonFolderApiImpl.class);
    }

    public static CommonFolderDisplayer getFolderDisplayer(String accountName) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1100552241")) {
            return (CommonFolderDisplayer)change.ipc$dispatch("1100552241", new Object[]{accountName});
        }
        // Returns the concrete CommonFolderDisplayer rather than an abstract base, so callers can
        // reach members that only that class has.
        return DisplayerFactory.getInstance(accountName, CommonFolderDisplayer.class);
    }

    public static AbsInvisibleWaterMarkDisplayer getInvisibleWaterMarkDisplayer(String accountName) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1610692684")) {
            return (AbsInvisibleWaterMarkDisplayer)change.ipc$dispatch("1610692684", new Object[]{accountName});
        }
        // Only the declared abstract type is exposed to callers, so they see the
        // invisible-watermark displayer through AbsInvisibleWaterMarkDisplayer alone.
        return DisplayerFactory.getInstance(accountName, CommonInvisibleWaterMarkDisplayer.class);
    }

    public static MailAdditionalApi getMailAdditionalApi(String accountName) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1935073889")) {
            return (MailAdditionalApi)change.ipc$dispatch("1935073889", new Object[]{accountName});
        }
        // Returns the additional-mail API for this account from the same API factory as the other
        // per-account getters.
        return FrameworkFacade.getApiFactory().getApiInstance(accountName, CommonMailAdditionApiImpl.class);
    }

    public static MailApi getMailApi(String accountName) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-510964671")) {
            return (MailApi)change.ipc$dispatch("-510964671", new Object[]{accountName});
        }
        // The returned object is typed as MailApi, so callers are not bound to CommonMailApiImpl.
        return FrameworkFacade.getApiFactory().getApiInstance(accountName, CommonMailApiImpl.class);
    }

    public static AbsMailProxyDisplayer getMailProxyDisplayer(String accountName) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-864557778")) {
            return (AbsMailProxyDisplayer)change.ipc$dispatch("-864557778", new Object[]{accountName});
        }
        // Proxy displayer, looked up per account name through DisplayerFactory.
        return DisplayerFactory.getInstance(accountName, CommonMailProxyDisplayer.class);
    }

    public static AbsPermissionDisplayer getPermissionDisplayer(String accountName) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1167087556")) {
            return (AbsPermissionDisplayer)change.ipc$dispatch("-1167087556", new Object[]{accountName});
        }
        // Permission displayer for the account, taken from DisplayerFactory by account name and
        // class.
        return DisplayerFactory.getInstance(accountName, CommonPermissionDisplayer.class);
    }

    public static AbsSmimeDisplayer getSmimeDisplayer(String accountName) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1203122606")) {
            return (AbsSmimeDisplayer)change.ipc$dispatch("1203122606", new Object[]{accountName});
        }
        // Uses the same DisplayerFactory lookup for the S/MIME displayer, keyed by account name.
        return DisplayerFactory.getInstance(accountName, CommonSmimeDisplayer.class);
    }

    public static AbsSupportTranslateDisplayer getSupportTranslateDisplayer(String accountName) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1545363236")) {
            return (AbsSupportTranslateDisplayer)change.ipc$dispatch("-1545363236", new Object[]{accountName});
        }
        // Translation-support displayer, resolved the same way as the other per-account
        // displayers.
        return DisplayerFactory.getInstance(accountName, CommonSupportTranslateDisplayer.class);
    }

    public static TagApi getTagApi(String accountName) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1149378113")) {
            return (TagApi)change.ipc$dispatch("1149378113", new Object[]{accountName});
        }
        // Tag API for the account from the framework's API factory, with the result typed as
        // TagApi.
        return FrameworkFacade.getApiFactory().getApiInstance(accountName, CommonTagApiImpl.class);
    }

    public static AbsTagDisplayer getTagDisplayer(String accountName) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-213156146")) {
            return (AbsTagDisplayer)change.ipc$dispatch("-213156146", new Object[]{accountName});
        }
        // The tag displayer comes from DisplayerFactory for this account name, separate from the
        // tag API object above.
        return DisplayerFactory.getInstance(accountName, CommonTagDisplayer.class);
    }

    public static AbsTiledMailDisplayer createTiledMailDisplayer(DefaultMailLoader loader) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-2033421596")) {
            return (AbsTiledMailDisplayer)change.ipc$dispatch("-2033421596", new Object[]{loader});
        }
        // Like createDefaultMailDisplayer, a fresh tiled displayer is built around the given
        // loader on each call, with no factory caching.
        return new CommonTiledMailDisplayer(loader);
    }

    public static AbsWaterMarkDisplayer getWaterMarkDisplayer(String accountName) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1349129458")) {
            return (AbsWaterMarkDisplayer)change.ipc$dispatch("-1349129458", new Object[]{accountName});
        }
        // The visible watermark displayer is looked up by account name, as its invisible
        // counterpart is.
        return DisplayerFactory.getInstance(accountName, CommonWaterMarkDisplayer.class);
    }

    public static void handleAttachment(String mailId, AttachmentModel model) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "564216573")) {
            change.ipc$dispatch("564216573", new Object[]{mailId, model});
            return;
        }
        // The mail id is used twice: once to pick the downloader through getInstance, and again as
        // the first argument to startDownload together with the attachment model.
        AttachmentDownloader.getInstance(mailId).startDownload(mailId, model);
    }

    // Set by the instant patch runtime through reflection.
    private static transient IpChange $ipChange;
}

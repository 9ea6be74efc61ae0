/*
 * Handles mail data around encryption before it is stored. The two parse methods turn ext data,
 * given as an ExtData object or as a string, into CryptoOptions holding the body and attachment
 * encryption data. isEptMail uses the string form to decide whether a message uses a non-plain
 * algorithm. handleMailBodyBeforeSave combines these to find one mail's options and asks the
 * DataProvider to decrypt its summary and bodies into the same Mail. The search and sync handlers
 * instead blank the plain and HTML bodies of the mails in a result.
 */
package app.mail.ept;

import android.text.TextUtils;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.restfulapi.data.ExtData;
import com.alibaba.alimei.restfulapi.data.Mail;
import com.alibaba.alimei.restfulapi.data.encrypt.EncryptAlgType;
import com.alibaba.alimei.restfulapi.response.data.SearchMailResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncMailResult;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.model.MailExtDataModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.account.api.Callback2;
import app.account.api.FrameworkFacade;
import app.account4.MailFacade;
import app.log3.CMailLogger;
import app.mail.api.DatasourceManager;
import crypto.CryptoOptions;
import crypto.DataProvider;
import crypto.EncryptMail;
import app.util4.StringUtils2;
import app.util6.EmailDataFormat;

import java.util.List;

public class EptMailUtils {
    private static transient IpChange $ipChange;

    private static final String TAG = "EptMailUtils";

    /**
     * Returns null for a null argument, when EmailDataFormat yields no model, and when any
     * Throwable is thrown, which is logged rather than rethrown; otherwise the options carry the
     * model's bodyEptData and attachEptData.
     */
    public static CryptoOptions parseExtData(ExtData extData) {
        // If AndroidInstantRuntime reports a replacement for this method's id, the call and its
        // result go through ipc$dispatch and the body below never runs; every method in this class
        // starts the same way.
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "368994056")) {
            return (CryptoOptions) change.ipc$dispatch("368994056", new Object[]{extData});
        }
        if (extData == null) {
            return null;
        }
        try {
            MailExtDataModel extDataModel = EmailDataFormat.toExtDataModel(extData);
            if (extDataModel != null) {
                return new CryptoOptions.Builder().setBodyEptData(extDataModel.bodyEptData).setAttachEptData(extDataModel.attachEptData).build();
            }
        } catch (Throwable t) {
            CMailLogger.logErrorThrowable(TAG, t);
        }
        return null;
    }

    /**
     * Same result as parseExtData, but starting from the string form kept in Message.mExtData;
     * null and empty strings return null before any parsing.
     */
    public static CryptoOptions parseExtString(String extString) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "107313452")) {
            return (CryptoOptions) change.ipc$dispatch("107313452", new Object[]{extString});
        }
        if (TextUtils.isEmpty(extString)) {
            return null;
        }

        try {
            MailExtDataModel extDataModel = EmailDataFormat.parseMailExtData(extString);
            if (extDataModel != null) {
                return new CryptoOptions.Builder().setBodyEptData(extDataModel.bodyEptData).setAttachEptData(extDataModel.attachEptData).build();
            }
        } catch (Throwable t) {
            CMailLogger.logErrorThrowable(TAG, t);
        }
        return null;
    }

    /**
     * Decrypts one mail's summary, HTML body and plain body before saving and writes the results
     * back into mail. Nothing changes when mail is null, when the stored message is not found,
     * when no options can be parsed, or when there is no DataProvider.
     */
    public static void handleMailBodyBeforeSave(final long accountId, String serverId, final Mail mail) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1254315258")) {
            change.ipc$dispatch("1254315258", new Object[]{Long.valueOf(accountId), serverId, mail});
        } else {
            if (mail == null) {
                return;
            }
            // Read once here and handed to the decryptor; the decrypted value replaces it later
            // through setSummary.
            String summary = mail.summary;
            // 如果mail.extendHeaders==null，则从数据库获取mExtData
            boolean isEptMail = false;
            Message msg = null;
            // msg stays null on the other branch, so the stored-string fallback below is only
            // possible when the message was loaded here.
            if (mail.extendHeaders == null) {
                msg = DatasourceManager.getConversationDatasource().queryMessageByServerId(accountId, serverId);
                if (msg == null) {
                    CMailLogger.logErrorTagged("EptMailUtils", StringUtils2.concatStrings("handleMailBodyBeforeSave fail for serverId: ", serverId, ", msg null"));
                    return;
                }
                isEptMail = isEptMail(msg.mExtData);
            } else {
                isEptMail = mail.isEptMail();
            }

            if (isEptMail) {
                // Options come first from the mail's own extData. Example: with extendHeaders set,
                // isEptMail() true and extData null, parseExtData gives null and msg is null, so
                // the method logs and returns without decrypting.
                CryptoOptions options = parseExtData(mail.extData);
                if (options == null && msg != null && msg.mExtData != null) {
                    options = parseExtString(msg.mExtData);
                }
                if (options == null) {
                    CMailLogger.logErrorTagged(TAG, "decryptMail fail for eptKey is null");
                    return;
                }
                DataProvider dataProvider =  MailFacade.getDataProvider();
                if (dataProvider != null) {
                    EncryptMail msgSubject = new EncryptMail.Builder().setSummary(summary).setBodyHtml(mail.bodyHTML).setBodyPlain(mail.bodyPlain).setServerId(serverId).build();
                    // The account looked up by accountId is dereferenced directly, so it must
                    // exist in the data store.
                    String accountName = FrameworkFacade.getDataStore().getAccountById(accountId).accountName;
                    // On success the decrypted summary and bodies overwrite the mail's fields; a
                    // null result leaves the mail unchanged.
                    dataProvider.decryptMail2(accountName, options, msgSubject, new Callback2<EncryptMail>() {
                        private static transient IpChange $ipChange;

                        @Override
                        public void onSuccess(EncryptMail t) {
                            IpChange change = $ipChange;
                            if (AndroidInstantRuntime.support(change, "-748881569")) {
                                change.ipc$dispatch("-748881569", new Object[]{this, t});
                            } else if (t != null) {
                                mail.setSummary(t.getSummary());
                                mail.setBodyHTML(t.getBodyHtml());
                                mail.setBodyPlain(t.getBodyPlain());
                            }
                        }

                        @Override
                        public void onException(AlimeiSdkException e) {
                            IpChange change = $ipChange;
                            if (AndroidInstantRuntime.support(change, "-1067270717")) {
                                change.ipc$dispatch("-1067270717", new Object[]{this, e});
                                return;
                            }
                            // The failure is logged and then rethrown as IllegalStateException,
                            // which propagates out of the callback to whatever invoked
                            // onException.
                            CMailLogger.logErrorThrowable(EptMailUtils.TAG, e);
                            throw new IllegalStateException("handleMailBodyBeforeSave fail", e);
                        }
                    });
                }
            }
        }
    }

    /**
     * Sets the plain and HTML bodies of each non-null mail to null; a null or empty list does
     * nothing.
     */
    private static void clearMailBodies(long accountId, String accountName, List<? extends Mail> mails) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "616105981")) {
            change.ipc$dispatch("616105981", new Object[]{Long.valueOf(accountId), accountName, mails});
        } else if (mails != null && !mails.isEmpty()) {
            for (Mail mail : mails) {
                if (mail == null) {
                    continue;
                }
                mail.setBodyPlain(null);
                mail.setBodyHTML(null);
            }
        }
    }

    /**
     * An empty accountName ends the call with a logged error and the mails keep their bodies; a
     * null result is ignored without logging.
     */
    public static void handleMailSearchResult(long accountId, String accountName, SearchMailResult mailSearchResult) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-981948819")) {
            change.ipc$dispatch("-981948819", new Object[]{Long.valueOf(accountId), accountName, mailSearchResult});
        } else if (TextUtils.isEmpty(accountName)) {
            CMailLogger.logErrorTagged("EptMailUtils", "handleMailSearchResultBefore fail for illegal argument, accountName: " + accountName);
        } else if (mailSearchResult != null) {
            clearMailBodies(accountId, accountName, mailSearchResult.getMailList());
        }
    }

    /**
     * Only the result's added mails are cleared; the accountName and null checks match the search
     * handler.
     */
    public static void handleMailSyncResult(long accountId, String accountName, SyncMailResult result) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1197172967")) {
            change.ipc$dispatch("-1197172967", new Object[]{Long.valueOf(accountId), accountName, result});
        } else if (TextUtils.isEmpty(accountName)) {
            CMailLogger.logErrorTagged("EptMailUtils", "handleMailSyncResultBefore fail for illegal argument, accountName: " + accountName);
        } else if (result != null) {
            clearMailBodies(accountId, accountName, result.getAddedMails());
        }
    }

    /**
     * Passes each element to handleMailSyncResult, which deals with null elements and an empty
     * accountName; a null or empty array does nothing.
     */
    public static void handleMailSyncResults(long accountId, String accountName, SyncMailResult[] results) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-640836032")) {
            change.ipc$dispatch("-640836032", new Object[]{Long.valueOf(accountId), accountName, results});
        } else {
            if (results != null && results.length > 0) {
                for (SyncMailResult result : results) {
                    handleMailSyncResult(accountId, accountName, result);
                }
            }
        }
    }

    /**
     * True only when the string parses to options whose encrypt info exists and whose algorithm is
     * not EncryptAlgType.PLAIN; empty input, unparsable input and plain-algorithm data all give
     * false.
     */
    public static boolean isEptMail(String extData) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1708360581")) {
            return (Boolean) change.ipc$dispatch("1708360581", new Object[]{extData});
        }
        if (TextUtils.isEmpty(extData)) {
            return false;
        }
        CryptoOptions options = parseExtString(extData);
        return options != null && options.getEncryptInfo() != null && EncryptAlgType.PLAIN != options.getEncryptInfo().getAlgorithm();
    }

}

/*
 * Defines a callback for mail work in four groups: server checks (including sending), folder
 * listing, synchronization, and per-message operations such as fetch, flag change, append, delete,
 * move and search. Every method follows one pattern. It reads the shared static $ipChange hook,
 * and if AndroidInstantRuntime.support reports that the method's key string is handled, it passes
 * this plus all arguments, with primitives boxed, to ipc$dispatch. Otherwise the body does
 * nothing, and the one method that returns a value returns null. Because the class is public and
 * not final, a subclass can override only the events it wants and leave the rest empty. Most
 * operations report through a Started, Finished or Failed trio, and some add a Progress step in
 * between.
 */
package app.mail.callback;

import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.emailcommon.mail.Folder;
import com.alibaba.alimei.emailcommon.mail.Message;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.List;

import mail.folder.MailFolderNames;

/**
 * 邮件相关的操作回调
 * <p>
 * 1）测试server是否正常
 * 2）mail folder操作
 * 3）mail 同步
 * 4）mail 操作
 */
public class MailOperationCallback {
    /**
     * Single hook shared by every instance and method. Because it is static, installing it
     * redirects all objects of this class at once, and because it is transient, serialization
     * skips it. While it is null or does not support a key, the matching method falls through to
     * its empty default.
     */
    private static transient IpChange $ipChange;

    //第一部分：测试 server正常包括发送邮件
    public void checkAccount(Account account) {
        // Reading the field once into a local makes the support test and the dispatch below use
        // the same hook reference, even if the static field is replaced between them. The dispatch
        // array always starts with this, so the handler knows which instance fired the event.
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1112241211")) {
            ipChange.ipc$dispatch("1112241211", new Object[]{this, account});
        }
    }

    /**
     * Failure counterpart of checkAccount. Only the exception is forwarded, not the account, so
     * the arguments alone do not show which account failed.
     */
    public void checkAccountFailed(Exception exception) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-186746419")) {
            ipChange.ipc$dispatch("-186746419", new Object[]{this, exception});
        }
    }

    /**
     * Like checkAccount but also forwards the int i, which is autoboxed to Integer inside the
     * dispatch array.
     */
    public void checkSmtp(Account account, int i) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "624658285")) {
            ipChange.ipc$dispatch("624658285", new Object[]{this, account, i});
        }
    }

    /**
     * Failure of checkSmtp; as with checkAccountFailed, neither the account nor the int is passed
     * along.
     */
    public void checkSmtpFailed(Exception exception) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "172353490")) {
            ipChange.ipc$dispatch("172353490", new Object[]{this, exception});
        }
    }

    /**
     * Takes no arguments, so the dispatch array holds only this.
     */
    public void addCertificateSuccess() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-543491358")) {
            ipChange.ipc$dispatch("-543491358", new Object[]{this});
        }
    }

    /**
     * Failure pair of addCertificateSuccess, forwarding the exception as the single extra element.
     */
    public void addCertificateFail(Exception exception) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-279467617")) {
            ipChange.ipc$dispatch("-279467617", new Object[]{this, exception});
        }
    }

    /**
     * Opens the send sequence. sendMailProgress, sendMailFinish and sendMailFailed take the same
     * Account and Message as their first two parameters, which lets a handler key its state on
     * that pair.
     */
    public void sendMailStarted(Account account, Message message) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1712477853")) {
            ipChange.ipc$dispatch("1712477853", new Object[]{this, account, message});
        }
    }

    public void sendMailFinish(Account account, Message message) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "597396481")) {
            ipChange.ipc$dispatch("597396481", new Object[]{this, account, message});
        }
    }

    /**
     * Failure end of the send sequence; the exception is appended after account and message,
     * giving a four-element dispatch array.
     */
    public void sendMailFailed(Account account, Message message, Exception exception) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-751873605")) {
            ipChange.ipc$dispatch("-751873605", new Object[]{this, account, message, exception});
        }
    }

    /**
     * The long j is boxed to Long; for example, 2048 arrives at index 3 of the array as
     * Long.valueOf(2048).
     */
    public void sendMailProgress(Account account, Message message, long j) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1773057847")) {
            ipChange.ipc$dispatch("-1773057847", new Object[]{this, account, message, j});
        }
    }

    //第二部分：
    //folder相关操作
    public void listFoldersFailed(Account account) {
        // Failure side of folder listing; only the account is forwarded, with no exception or
        // reason string.
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-879406672")) {
            ipChange.ipc$dispatch("-879406672", new Object[]{this, account});
        }
    }

    /**
     * The wildcard List<? extends Folder> accepts a list of any Folder subtype, and that list
     * reference goes into the dispatch array as one element, next to the MailFolderNames value.
     */
    public void listRemoteFolders(Account account, List<? extends Folder> list, MailFolderNames mailFolderNames) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1406336733")) {
            ipChange.ipc$dispatch("1406336733", new Object[]{this, account, list, mailFolderNames});
        }
    }

    //消息相关操作
    public void listRemoteUidsFailed(Account account) {
        // Failure side of listing remote UIDs, carrying only the account.
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-770871556")) {
            ipChange.ipc$dispatch("-770871556", new Object[]{this, account});
        }
    }

    /**
     * The Message array is placed in the Object array as a single element rather than spread out,
     * so the handler receives it whole at index 2.
     */
    public void listRemoteUids(Account account, Message[] messages) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1025266067")) {
            ipChange.ipc$dispatch("1025266067", new Object[]{this, account, messages});
        }
    }

    /**
     * The only callback here that returns a value: the dispatch result is cast to a raw List. When
     * no hook handles the key, the method returns null, so a caller must check for null before
     * iterating. The two longs are boxed to Long at indices 3 and 4.
     */
    public List<Message> synchronizeMailFlagQueryUnSyncedMail(Account account, String str, long j, long j2, Message[] messageArr) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1503889470")) {
            return (List) ipChange.ipc$dispatch("-1503889470", new Object[]{this, account, str, j, j2, messageArr});
        }
        return null;
    }

    /**
     * Start of the flag-sync sequence; it takes the same account, string and two longs as
     * synchronizeMailFlagFinished, which adds the Message array at the end.
     */
    public void synchronizeMailFlagStarted(Account account, String str, long j, long j2) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "855954204")) {
            ipChange.ipc$dispatch("855954204", new Object[]{this, account, str, j, j2});
        }
    }

    /**
     * Takes exactly the arguments of synchronizeMailFlagQueryUnSyncedMail but returns nothing, so
     * whatever ipc$dispatch returns is discarded.
     */
    public void synchronizeMailFlagFinished(Account account, String str, long j, long j2, Message[] messageArr) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1024796333")) {
            ipChange.ipc$dispatch("-1024796333", new Object[]{this, account, str, j, j2, messageArr});
        }
    }

    /**
     * Flag-sync failure reports a second String instead of an exception, unlike
     * synchronizeMailboxFailed, which forwards an Exception.
     */
    public void synchronizeMailFlagFailed(Account account, String str, String str2) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-546263976")) {
            ipChange.ipc$dispatch("-546263976", new Object[]{this, account, str, str2});
        }
    }

    public void synchronizeMailboxStarted(Account account, String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1495082977")) {
            ipChange.ipc$dispatch("1495082977", new Object[]{this, account, str});
        }
    }

    /**
     * Opens the header phase; the header Progress and Finished events that follow take the same
     * account and string first.
     */
    public void synchronizeMailboxHeadersStarted(Account account, String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2059866123")) {
            ipChange.ipc$dispatch("2059866123", new Object[]{this, account, str});
        }
    }

    /**
     * One of two overloads with this name. This one forwards a List of messages and is chosen at
     * compile time when the third argument is a List, and it has its own key string, separate from
     * the int overload.
     */
    public void synchronizeMailboxHeadersProgress(Account account, String str, List<Message> list) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-59790656")) {
            ipChange.ipc$dispatch("-59790656", new Object[]{this, account, str, list});
        }
    }

    /**
     * Count-based overload whose two ints are boxed to Integer at indices 3 and 4; a call such as
     * (account, str, 20, 100) selects this overload, not the List one.
     */
    public void synchronizeMailboxHeadersProgress(Account account, String str, int i, int i2) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2048083055")) {
            ipChange.ipc$dispatch("2048083055", new Object[]{this, account, str, i, i2});
        }
    }

    /**
     * Ends the header phase using the same four-argument shape as the count-based progress
     * overload and as synchronizeMailboxFinished.
     */
    public void synchronizeMailboxHeadersFinished(Account account, String str, int i, int i2) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1412272522")) {
            ipChange.ipc$dispatch("1412272522", new Object[]{this, account, str, i, i2});
        }
    }

    /**
     * Closes the sync that synchronizeMailboxStarted opens, with a separate key from the
     * header-phase finish so a hook can tell them apart.
     */
    public void synchronizeMailboxFinished(Account account, String str, int i, int i2) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-655531532")) {
            ipChange.ipc$dispatch("-655531532", new Object[]{this, account, str, i, i2});
        }
    }

    /**
     * Failure of mailbox sync; the exception goes last in a four-element array.
     */
    public void synchronizeMailboxFailed(Account account, String str, Exception exception) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "582032125")) {
            ipChange.ipc$dispatch("582032125", new Object[]{this, account, str, exception});
        }
    }

    /**
     * Summary fetch starts with a second String after the long. The Finished event replaces it
     * with the Message and the Failed event with an Exception, and all three share the account,
     * string and long prefix.
     */
    public void fetchMailSummaryStarted(Account account, String str, long j, String str2) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1560341796")) {
            ipChange.ipc$dispatch("-1560341796", new Object[]{this, account, str, j, str2});
        }
    }

    public void fetchMailSummaryFinished(Account account, String str, long j, Message message) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-497745234")) {
            ipChange.ipc$dispatch("-497745234", new Object[]{this, account, str, j, message});
        }
    }

    public void fetchMailSummaryFailed(Account account, String str, long j, Exception exception) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1040269894")) {
            ipChange.ipc$dispatch("-1040269894", new Object[]{this, account, str, j, exception});
        }
    }

    /**
     * Detail fetch uses the same argument shapes as the summary trio but a separate key per
     * method, so a hook can handle one without the other.
     */
    public void fetchMailDetailStarted(Account account, String str, long j, String str2) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1315243139")) {
            ipChange.ipc$dispatch("1315243139", new Object[]{this, account, str, j, str2});
        }
    }

    public void fetchMailDetailFinished(Account account, String str, long j, Message message) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1567982549")) {
            ipChange.ipc$dispatch("1567982549", new Object[]{this, account, str, j, message});
        }
    }

    public void fetchMailDetailFailed(Account account, String str, long j, Exception exception) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "732881313")) {
            ipChange.ipc$dispatch("732881313", new Object[]{this, account, str, j, exception});
        }
    }

    /**
     * The boolean z is boxed to Boolean. Started and Finished take identical arguments, while
     * changeFlagFailed adds the exception as a sixth element.
     */
    public void changeFlagStarted(Account account, String str, long j, boolean z) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-736520663")) {
            ipChange.ipc$dispatch("-736520663", new Object[]{this, account, str, j, z});
        }
    }

    public void changeFlagFinished(Account account, String str, long j, boolean z) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1045432108")) {
            ipChange.ipc$dispatch("1045432108", new Object[]{this, account, str, j, z});
        }
    }

    public void changeFlagFailed(Account account, String str, long j, boolean z, Exception exception) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1960009893")) {
            ipChange.ipc$dispatch("1960009893", new Object[]{this, account, str, j, z, exception});
        }
    }

    /**
     * Same shape as the change-flag trio, except that changeReadStatusFailed ends with a String
     * rather than an Exception.
     */
    public void changeReadStatusStarted(Account account, String str, long j, boolean z) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-198776987")) {
            ipChange.ipc$dispatch("-198776987", new Object[]{this, account, str, j, z});
        }
    }

    public void changeReadStatusFinished(Account account, String str, long j, boolean z) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "535616880")) {
            ipChange.ipc$dispatch("535616880", new Object[]{this, account, str, j, z});
        }
    }

    public void changeReadStatusFailed(Account account, String str, long j, boolean z, String str2) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2091373135")) {
            ipChange.ipc$dispatch("2091373135", new Object[]{this, account, str, j, z, str2});
        }
    }

    /**
     * Attachment fetch starts with a String after the long. fetchAttachmentProgress replaces it
     * with an int, fetchAttachmentFinished with the Message, and fetchAttachmentFailed with a
     * String.
     */
    public void fetchAttachmentStarted(Account account, String str, long j, String str2) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1795167720")) {
            ipChange.ipc$dispatch("1795167720", new Object[]{this, account, str, j, str2});
        }
    }

    /**
     * The int is boxed to Integer at index 4; with no hook installed, progress reports are simply
     * dropped.
     */
    public void fetchAttachmentProgress(Account account, String str, long j, int i) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1135289581")) {
            ipChange.ipc$dispatch("-1135289581", new Object[]{this, account, str, j, i});
        }
    }

    public void fetchAttachmentFinished(Account account, String str, long j, Message message) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1849834426")) {
            ipChange.ipc$dispatch("1849834426", new Object[]{this, account, str, j, message});
        }
    }

    public void fetchAttachmentFailed(Account account, String str, long j, String str2) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2057515658")) {
            ipChange.ipc$dispatch("2057515658", new Object[]{this, account, str, j, str2});
        }
    }

    /**
     * The third parameter is a boxed Long, not a primitive, so it may be null and is placed in the
     * array as given.
     */
    public void fetchEmlFailed(Account account, String str, Long l, Exception exception) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "348617476")) {
            ipChange.ipc$dispatch("348617476", new Object[]{this, account, str, l, exception});
        }
    }

    /**
     * Argument order differs from fetchEmlFailed: the Message comes second and the String last.
     */
    public void fetchEmlFinish(Account account, Message message, String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1152913450")) {
            ipChange.ipc$dispatch("-1152913450", new Object[]{this, account, message, str});
        }
    }

    /**
     * The append trio shares account, string and message; appendMailFailed adds the exception as
     * the fifth element.
     */
    public void appendMailStarted(Account account, String str, Message message) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "383538113")) {
            ipChange.ipc$dispatch("383538113", new Object[]{this, account, str, message});
        }
    }

    public void appendMailFinished(Account account, String str, Message message) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2083898264")) {
            ipChange.ipc$dispatch("-2083898264", new Object[]{this, account, str, message});
        }
    }

    public void appendMailFailed(Account account, String str, Message message, Exception exception) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1311497011")) {
            ipChange.ipc$dispatch("1311497011", new Object[]{this, account, str, message, exception});
        }
    }

    /**
     * The list of Long values is forwarded as one element. deletMailFinished and deleteMailFailed
     * take the same first three arguments, and the latter adds a String.
     */
    public void deleteMailStarted(Account account, String str, List<Long> list) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1801420144")) {
            ipChange.ipc$dispatch("-1801420144", new Object[]{this, account, str, list});
        }
    }

    public void deletMailFinished(Account account, String str, List<Long> list) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1800485172")) {
            ipChange.ipc$dispatch("-1800485172", new Object[]{this, account, str, list});
        }
    }

    public void deleteMailFailed(Account account, String str, List<Long> list, String str2) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2028981606")) {
            ipChange.ipc$dispatch("2028981606", new Object[]{this, account, str, list, str2});
        }
    }

    /**
     * Move events take two strings before the list; moveMailFailed adds a third String, giving a
     * six-element dispatch array.
     */
    public void moveMailStarted(Account account, String str, String str2, List<Long> list) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1872878528")) {
            ipChange.ipc$dispatch("1872878528", new Object[]{this, account, str, str2, list});
        }
    }

    public void moveMailFinished(Account account, String str, String str2, List<Long> list) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1983690603")) {
            ipChange.ipc$dispatch("1983690603", new Object[]{this, account, str, str2, list});
        }
    }

    public void moveMailFailed(Account account, String str, String str2, List<Long> list, String str3) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1614584950")) {
            ipChange.ipc$dispatch("-1614584950", new Object[]{this, account, str, str2, list, str3});
        }
    }

    /**
     * Search start takes two strings; searchMailFinished adds the resulting List of messages and
     * searchMailFailed a third String.
     */
    public void searchMailStarted(Account account, String str, String str2) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "214727014")) {
            ipChange.ipc$dispatch("214727014", new Object[]{this, account, str, str2});
        }
    }

    public void searchMailFinished(Account account, String str, String str2, List<Message> list) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1891963980")) {
            ipChange.ipc$dispatch("-1891963980", new Object[]{this, account, str, str2, list});
        }
    }

    public void searchMailFailed(Account account, String str, String str2, String str3) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1080951586")) {
            ipChange.ipc$dispatch("1080951586", new Object[]{this, account, str, str2, str3});
        }
    }

    /**
     * Forwards a NetworkException alone, with no account or folder string, unlike the operation
     * callbacks above.
     */
    public void onNetworkException(NetworkException networkException) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1519216634")) {
            ipChange.ipc$dispatch("-1519216634", new Object[]{this, networkException});
        }
    }
}

/*
 * Supplies a fixed English naming set with id 9 that differs from the English sets in three
 * folders. Junk is Junkmail, deleted is Trash and drafts is the singular Draft, while sent and
 * INBOX match the English sets. Each getter returns its constant unless the $ipChange hook takes
 * the call.
 */
package mail.folder;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

/**
 * Default {@link MailFolderNames} with these folder names:
 * JUNKEMAIL:Junkmail;DELETED:Trash;DRAFTS:Draft;SENTITEMS:Sent;
 */
public class JunkmailFolderNames9 implements MailFolderNames {

    /**
     * When AndroidInstantRuntime.support accepts this hook, each getter returns the ipc$dispatch
     * result for its fixed id instead of the constant.
     */
    private static transient IpChange $ipChange;

    /**
     * Junkmail rather than the Junk returned by EnglishFolderNames2, 5 and 6.
     */
    @Override
    public String getJunkFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-720206159")){
            return (String)ipChangeLocal.ipc$dispatch("-720206159", new Object[]{this});
        } else {
            return "Junkmail";
        }
    }

    /**
     * Returns 9, distinct from every other MailFolderNames class in this package.
     */
    @Override
    public int getFolderId() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"1961551703")){
            return (Integer)ipChangeLocal.ipc$dispatch("1961551703", new Object[]{this});
        } else {
            return 9;
        }
    }

    /**
     * Trash, where the English sets return Deleted.
     */
    @Override
    public String getDeletedFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"227298900")){
            return (String)ipChangeLocal.ipc$dispatch("227298900", new Object[]{this});
        } else {
            return "Trash";
        }
    }

    @Override
    public String getInboxFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-995902641")){
            return (String)ipChangeLocal.ipc$dispatch("-995902641", new Object[]{this});
        } else {
            return "INBOX";
        }
    }

    /**
     * Singular Draft, unlike the plural Drafts of the English sets.
     */
    @Override
    public String getDraftsFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-656599382")){
            return (String)ipChangeLocal.ipc$dispatch("-656599382", new Object[]{this});
        } else {
            return "Draft";
        }
    }

    /**
     * Sent, identical to the English sets.
     */
    @Override
    public String getSentFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"1241505281")){
            return (String)ipChangeLocal.ipc$dispatch("1241505281", new Object[]{this});
        } else {
            return "Sent";
        }
    }
}

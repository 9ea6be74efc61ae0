/*
 * Supplies fixed English folder names with id 6. The strings are identical to EnglishFolderNames2
 * and 5, and the inbox stays INBOX. A getter returns its constant unless the $ipChange hook takes
 * the call.
 */
package mail.folder;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

/**
 * Default {@link MailFolderNames} with English folder names
 */
public class EnglishFolderNames6 implements MailFolderNames {

    /**
     * When AndroidInstantRuntime.support accepts this hook, every getter returns the value
     * ipc$dispatch gives for its fixed id instead of its constant.
     */
    private static transient IpChange $ipChange;

    /**
     * Junk, not the Junkmail of JunkmailFolderNames9.
     */
    @Override
    public String getJunkFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-6985482")){
            return (String)ipChangeLocal.ipc$dispatch("-6985482", new Object[]{this});
        } else {
            return "Junk";
        }
    }

    /**
     * Returns 6; this is all that separates the class from EnglishFolderNames2 and 5.
     */
    @Override
    public int getFolderId() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"972746226")){
            return (Integer)ipChangeLocal.ipc$dispatch("972746226", new Object[]{this});
        } else {
            return 6;
        }
    }

    /**
     * Deleted, not the Trash of JunkmailFolderNames9.
     */
    @Override
    public String getDeletedFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-1562397863")){
            return (String)ipChangeLocal.ipc$dispatch("-1562397863", new Object[]{this});
        } else {
            return "Deleted";
        }
    }

    @Override
    public String getInboxFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-360898134")){
            return (String)ipChangeLocal.ipc$dispatch("-360898134", new Object[]{this});
        } else {
            return "INBOX";
        }
    }

    /**
     * Plural Drafts, where JunkmailFolderNames9 returns Draft.
     */
    @Override
    public String getDraftsFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-21594875")){
            return (String)ipChangeLocal.ipc$dispatch("-21594875", new Object[]{this});
        } else {
            return "Drafts";
        }
    }

    @Override
    public String getSentFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"1954725958")){
            return (String)ipChangeLocal.ipc$dispatch("1954725958", new Object[]{this});
        } else {
            return "Sent";
        }
    }
}

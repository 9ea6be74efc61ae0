/*
 * Supplies fixed English folder names with id 5. The strings match EnglishFolderNames2 and 6, so
 * the id is the only difference, and the inbox is INBOX. Each getter returns its constant unless
 * the $ipChange hook takes the call.
 */
package mail.folder;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

/**
 * Default {@link MailFolderNames} with English folder names
 */
public class EnglishFolderNames5 implements MailFolderNames {

    /**
     * If AndroidInstantRuntime.support accepts this hook, each getter returns the ipc$dispatch
     * result under its fixed id instead of the constant.
     */
    private static transient IpChange $ipChange;

    /**
     * Junk, where JunkmailFolderNames9 returns Junkmail.
     */
    @Override
    public String getJunkFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"112520237")){
            return (String)ipChangeLocal.ipc$dispatch("112520237", new Object[]{this});
        } else {
            return "Junk";
        }
    }

    /**
     * Returns 5, the only value that differs from EnglishFolderNames2 and 6.
     */
    @Override
    public int getFolderId() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"797312091")){
            return (Integer)ipChangeLocal.ipc$dispatch("797312091", new Object[]{this});
        } else {
            return 5;
        }
    }

    /**
     * Deleted, where JunkmailFolderNames9 returns Trash.
     */
    @Override
    public String getDeletedFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"1613448400")){
            return (String)ipChangeLocal.ipc$dispatch("1613448400", new Object[]{this});
        } else {
            return "Deleted";
        }
    }

    @Override
    public String getInboxFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-951188141")){
            return (String)ipChangeLocal.ipc$dispatch("-951188141", new Object[]{this});
        } else {
            return "INBOX";
        }
    }

    /**
     * Plural Drafts; JunkmailFolderNames9 uses the singular Draft.
     */
    @Override
    public String getDraftsFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-611884882")){
            return (String)ipChangeLocal.ipc$dispatch("-611884882", new Object[]{this});
        } else {
            return "Drafts";
        }
    }

    @Override
    public String getSentFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"2074231677")){
            return (String)ipChangeLocal.ipc$dispatch("2074231677", new Object[]{this});
        } else {
            return "Sent";
        }
    }
}

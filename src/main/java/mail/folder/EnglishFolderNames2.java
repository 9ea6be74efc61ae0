/*
 * Supplies fixed English names for the junk, deleted, drafts and sent folders with folder id 2.
 * EnglishFolderNames5 and 6 return the same strings, so only the id differs among them. Each
 * getter returns its constant unless the $ipChange hook takes the call.
 */
package mail.folder;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

/**
 * Default {@link MailFolderNames} with English folder names
 */
public class EnglishFolderNames2 implements MailFolderNames {

    /**
     * When AndroidInstantRuntime.support accepts this hook, a getter returns the ipc$dispatch
     * result for its fixed id instead of its constant.
     */
    private static transient IpChange $ipChange;

    @Override
    public String getJunkFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"236054172")){
            return (String)ipChangeLocal.ipc$dispatch("236054172", new Object[]{this});
        } else {
            return "Junk";
        }
    }

    /**
     * Returns 2, the value that separates this class from EnglishFolderNames5 and 6.
     */
    @Override
    public int getFolderId() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"992215180")){
            return (Integer)ipChangeLocal.ipc$dispatch("992215180", new Object[]{this});
        } else {
            return 2;
        }
    }

    /**
     * Deleted, where JunkmailFolderNames9 returns Trash.
     */
    @Override
    public String getDeletedFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"70475647")){
            return (String)ipChangeLocal.ipc$dispatch("70475647", new Object[]{this});
        } else {
            return "Deleted";
        }
    }

    /**
     * INBOX in upper case, the same across every implementation here.
     */
    @Override
    public String getInboxFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-1416603452")){
            return (String)ipChangeLocal.ipc$dispatch("-1416603452", new Object[]{this});
        } else {
            return "INBOX";
        }
    }

    /**
     * Plural Drafts, unlike the singular Draft of JunkmailFolderNames9.
     */
    @Override
    public String getDraftsFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-1077300193")){
            return (String)ipChangeLocal.ipc$dispatch("-1077300193", new Object[]{this});
        } else {
            return "Drafts";
        }
    }

    @Override
    public String getSentFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-2097201684")){
            return (String)ipChangeLocal.ipc$dispatch("-2097201684", new Object[]{this});
        } else {
            return "Sent";
        }
    }
}

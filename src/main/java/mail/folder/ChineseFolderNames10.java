/*
 * Supplies fixed Chinese names for the junk, deleted, drafts and sent folders with folder id 10,
 * while the inbox keeps the ASCII name INBOX; each getter returns a constant unless the $ipChange
 * hook takes the call.
 */
package mail.folder;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

/**
 * Default {@link MailFolderNames} with Chinese folder names
 */
public class ChineseFolderNames10 implements MailFolderNames {

    /**
     * When AndroidInstantRuntime.support accepts this hook, every getter returns the ipc$dispatch
     * result for its own fixed id instead of its constant.
     */
    private static transient IpChange $ipChange;

    @Override
    public String getJunkFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-817207866")){
            return (String)ipChangeLocal.ipc$dispatch("-817207866", new Object[]{this});
        } else {
            return "垃圾邮件";
        }
    }

    /**
     * Returns 10; each MailFolderNames class in this package returns the number in its class name.
     */
    @Override
    public int getFolderId() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"397356834")){
            return (Integer)ipChangeLocal.ipc$dispatch("397356834", new Object[]{this});
        } else {
            return 10;
        }
    }

    /**
     * Short form for deleted; ChineseFolderNames3 uses the longer 已删除邮件 instead.
     */
    @Override
    public String getDeletedFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"1497938985")){
            return (String)ipChangeLocal.ipc$dispatch("1497938985", new Object[]{this});
        } else {
            return "已删除";
        }
    }

    /**
     * Left untranslated as INBOX, the same as in every other implementation here.
     */
    @Override
    public String getInboxFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"292011738")){
            return (String)ipChangeLocal.ipc$dispatch("292011738", new Object[]{this});
        } else {
            return "INBOX";
        }
    }

    /**
     * 草稿夹 is used only by this class; ChineseFolderNames3 returns 草稿 and ChineseFolderNames4, 7
     * and 8 return 草稿箱.
     */
    @Override
    public String getDraftsFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"631314997")){
            return (String)ipChangeLocal.ipc$dispatch("631314997", new Object[]{this});
        } else {
            return "草稿夹";
        }
    }

    @Override
    public String getSentFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"1144503574")){
            return (String)ipChangeLocal.ipc$dispatch("1144503574", new Object[]{this});
        } else {
            return "已发送";
        }
    }
}

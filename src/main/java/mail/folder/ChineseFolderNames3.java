/*
 * Supplies fixed Chinese names for the junk, deleted, drafts and sent folders with folder id 3,
 * while the inbox stays INBOX; each getter returns its constant unless the $ipChange hook takes
 * the call.
 */
package mail.folder;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

/**
 * Default {@link MailFolderNames} with Chinese folder names
 */
public class ChineseFolderNames3 implements MailFolderNames {

    /**
     * When AndroidInstantRuntime.support accepts this hook, each getter returns what ipc$dispatch
     * yields for its fixed id instead of the constant.
     */
    private static transient IpChange $ipChange;

    @Override
    public String getJunkFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-709967310")){
            return (String)ipChangeLocal.ipc$dispatch("-709967310", new Object[]{this});
        } else {
            return "垃圾邮件";
        }
    }

    /**
     * Returns 3, the number that separates this set from the other MailFolderNames classes.
     */
    @Override
    public int getFolderId() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-1828339914")){
            return (Integer)ipChangeLocal.ipc$dispatch("-1828339914", new Object[]{this});
        } else {
            return 3;
        }
    }

    /**
     * The long form 已删除邮件 (deleted mail) is unique to this class; the other Chinese sets return
     * 已删除.
     */
    @Override
    public String getDeletedFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"1476898197")){
            return (String)ipChangeLocal.ipc$dispatch("1476898197", new Object[]{this});
        } else {
            return "已删除邮件";
        }
    }

    /**
     * Stays INBOX rather than a translated name, the same as every other implementation here.
     */
    @Override
    public String getInboxFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-678498322")){
            return (String)ipChangeLocal.ipc$dispatch("-678498322", new Object[]{this});
        } else {
            return "INBOX";
        }
    }

    /**
     * Plain 草稿 (drafts); ChineseFolderNames10 uses 草稿夹 and ChineseFolderNames4, 7 and 8 use 草稿箱.
     */
    @Override
    public String getDraftsFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-339195063")){
            return (String)ipChangeLocal.ipc$dispatch("-339195063", new Object[]{this});
        } else {
            return "草稿";
        }
    }

    @Override
    public String getSentFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"1251744130")){
            return (String)ipChangeLocal.ipc$dispatch("1251744130", new Object[]{this});
        } else {
            return "已发送";
        }
    }
}

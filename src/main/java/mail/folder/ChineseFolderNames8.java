/*
 * Supplies fixed Chinese folder names with id 8. The strings are the same as in
 * ChineseFolderNames4 and 7, and the inbox is left as INBOX. Each getter returns its constant
 * unless the $ipChange hook intercepts the call.
 */
package mail.folder;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

/**
 * Default {@link MailFolderNames} with Chinese folder names
 */
public class ChineseFolderNames8 implements MailFolderNames {

    /**
     * Once AndroidInstantRuntime.support accepts this hook, each getter returns whatever
     * ipc$dispatch gives for its fixed id rather than its constant.
     */
    private static transient IpChange $ipChange;

    @Override
    public String getJunkFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-2110181470")){
            return (String)ipChangeLocal.ipc$dispatch("-2110181470", new Object[]{this});
        } else {
            return "垃圾邮件";
        }
    }

    /**
     * Returns 8, the only value that differs from ChineseFolderNames4 and 7.
     */
    @Override
    public int getFolderId() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"422095814")){
            return (Integer)ipChangeLocal.ipc$dispatch("422095814", new Object[]{this});
        } else {
            return 8;
        }
    }

    /**
     * Short form 已删除, not the 已删除邮件 of ChineseFolderNames3.
     */
    @Override
    public String getDeletedFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"195854085")){
            return (String)ipChangeLocal.ipc$dispatch("195854085", new Object[]{this});
        } else {
            return "已删除";
        }
    }

    @Override
    public String getInboxFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-1135464322")){
            return (String)ipChangeLocal.ipc$dispatch("-1135464322", new Object[]{this});
        } else {
            return "INBOX";
        }
    }

    /**
     * 草稿箱, shared with ChineseFolderNames4 and 7.
     */
    @Override
    public String getDraftsFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-796161063")){
            return (String)ipChangeLocal.ipc$dispatch("-796161063", new Object[]{this});
        } else {
            return "草稿箱";
        }
    }

    @Override
    public String getSentFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-148470030")){
            return (String)ipChangeLocal.ipc$dispatch("-148470030", new Object[]{this});
        } else {
            return "已发送";
        }
    }
}

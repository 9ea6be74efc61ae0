/*
 * Supplies fixed Chinese folder names with id 7. The strings are identical to ChineseFolderNames4
 * and 8, and the inbox stays INBOX. A getter returns its constant unless the $ipChange hook takes
 * the call.
 */
package mail.folder;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

/**
 * Default {@link MailFolderNames} with Chinese folder names
 */
public class ChineseFolderNames7 implements MailFolderNames {

    /**
     * If AndroidInstantRuntime.support accepts this hook, each getter hands off to ipc$dispatch
     * under its fixed id and returns that value instead of its constant.
     */
    private static transient IpChange $ipChange;

    @Override
    public String getJunkFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"1087204538")){
            return (String)ipChangeLocal.ipc$dispatch("1087204538", new Object[]{this});
        } else {
            return "垃圾邮件";
        }
    }

    /**
     * Returns 7, which is the only difference from ChineseFolderNames4 and 8.
     */
    @Override
    public int getFolderId() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"1769512878")){
            return (Integer)ipChangeLocal.ipc$dispatch("1769512878", new Object[]{this});
        } else {
            return 7;
        }
    }

    /**
     * Short form 已删除; ChineseFolderNames3 returns 已删除邮件 instead.
     */
    @Override
    public String getDeletedFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"1982191133")){
            return (String)ipChangeLocal.ipc$dispatch("1982191133", new Object[]{this});
        } else {
            return "已删除";
        }
    }

    @Override
    public String getInboxFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-800745882")){
            return (String)ipChangeLocal.ipc$dispatch("-800745882", new Object[]{this});
        } else {
            return "INBOX";
        }
    }

    /**
     * 草稿箱, as in ChineseFolderNames4 and 8; ChineseFolderNames3 and 10 use other wording.
     */
    @Override
    public String getDraftsFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-461442623")){
            return (String)ipChangeLocal.ipc$dispatch("-461442623", new Object[]{this});
        } else {
            return "草稿箱";
        }
    }

    @Override
    public String getSentFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-1246051318")){
            return (String)ipChangeLocal.ipc$dispatch("-1246051318", new Object[]{this});
        } else {
            return "已发送";
        }
    }
}

/*
 * Supplies fixed Chinese folder names with id 4. The strings match ChineseFolderNames7 and 8
 * exactly, so the id alone tells these sets apart, and the inbox stays INBOX. Each getter returns
 * its constant unless the $ipChange hook takes the call.
 */
package mail.folder;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

/**
 * Default {@link MailFolderNames} with Chinese folder names
 */
public class ChineseFolderNames4 implements MailFolderNames {

    /**
     * When AndroidInstantRuntime.support accepts this hook, a getter returns the ipc$dispatch
     * result for its fixed id instead of its constant.
     */
    private static transient IpChange $ipChange;

    @Override
    public String getJunkFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-143807281")){
            return (String)ipChangeLocal.ipc$dispatch("-143807281", new Object[]{this});
        } else {
            return "垃圾邮件";
        }
    }

    /**
     * Returns 4; this is the only value that differs from ChineseFolderNames7 and 8.
     */
    @Override
    public int getFolderId() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"375121529")){
            return (Integer)ipChangeLocal.ipc$dispatch("375121529", new Object[]{this});
        } else {
            return 4;
        }
    }

    /**
     * Short form 已删除, unlike the 已删除邮件 returned by ChineseFolderNames3.
     */
    @Override
    public String getDeletedFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"95839474")){
            return (String)ipChangeLocal.ipc$dispatch("95839474", new Object[]{this});
        } else {
            return "已删除";
        }
    }

    @Override
    public String getInboxFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-307406607")){
            return (String)ipChangeLocal.ipc$dispatch("-307406607", new Object[]{this});
        } else {
            return "INBOX";
        }
    }

    /**
     * 草稿箱, where ChineseFolderNames3 returns 草稿 and ChineseFolderNames10 returns 草稿夹.
     */
    @Override
    public String getDraftsFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"31896652")){
            return (String)ipChangeLocal.ipc$dispatch("31896652", new Object[]{this});
        } else {
            return "草稿箱";
        }
    }

    @Override
    public String getSentFolderName() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"1817904159")){
            return (String)ipChangeLocal.ipc$dispatch("1817904159", new Object[]{this});
        } else {
            return "已发送";
        }
    }
}

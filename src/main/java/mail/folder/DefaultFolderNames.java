/*
 * Supplies one fixed set of mail folder identifiers: folder id 1 and constant names for the inbox,
 * drafts, sent, junk and deleted folders. Each getter first consults the static IpChange hook and,
 * when it supports that getter's key, returns the hook's result instead of the constant. Each of
 * the five names returned here is also one that FolderNameMatcher recognises for the same
 * category.
 */
package mail.folder;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class DefaultFolderNames implements MailFolderNames {
    private static transient IpChange $ipChange;

    @Override
    public int getFolderId() {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "1793734594")) {
            return ((Integer) ipChange2.ipc$dispatch("1793734594", new Object[]{this})).intValue();
        }
        // The class has no instance state, so every instance reports folder id 1.
        return 1;
    }

    @Override
    public String getInboxFolderName() {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "237096826")) {
            return (String) ipChange2.ipc$dispatch("237096826", new Object[]{this});
        }
        return "INBOX";
    }

    @Override
    public String getDraftsFolderName() {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "576400085")) {
            return (String) ipChange2.ipc$dispatch("576400085", new Object[]{this});
        }
        return "Drafts";
    }

    @Override
    public String getSentFolderName() {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "1974016118")) {
            return (String) ipChange2.ipc$dispatch("1974016118", new Object[]{this});
        }
        // Matches an entry in FolderNameMatcher's sent set, so isSentFolder accepts it.
        return "Sent Messages";
    }

    @Override
    public String getJunkFolderName() {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "12304678")) {
            return (String) ipChange2.ipc$dispatch("12304678", new Object[]{this});
        }
        return "Junk";
    }

    @Override
    public String getDeletedFolderName() {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "-204423287")) {
            return (String) ipChange2.ipc$dispatch("-204423287", new Object[]{this});
        }
        // Matches an entry in FolderNameMatcher's deleted set, so isDeletedFolder accepts it.
        return "Deleted Messages";
    }
}

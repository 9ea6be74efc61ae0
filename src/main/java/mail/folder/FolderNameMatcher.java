/*
 * Classifies a mail folder name as inbox, sent, drafts, junk or deleted. It does this by exact,
 * case-sensitive lookup in one static HashMap of known names per category, holding both Chinese
 * and English names. Each map is built on the first call to its method and kept for the life of
 * the class. Only the keys are consulted, since each value repeats its key. Each method first
 * defers to the static IpChange hook when the hook supports that method's key.
 */
package mail.folder;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.HashMap;

public class FolderNameMatcher {
    private static transient IpChange $ipChange;
    private static HashMap<String, String> draftNames;
    private static HashMap<String, String> deletedNames;
    private static HashMap<String, String> sentNames;
    private static HashMap<String, String> inboxNames;
    private static HashMap<String, String> junkNames;

    /**
     * Only the exact string "INBOX" matches, so "Inbox" returns false. A null name also returns
     * false, because HashMap allows a null-key lookup and no null key is stored.
     */
    public static boolean isInboxFolder(String folderName) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "-1844743200")) {
            return ((Boolean) ipChange2.ipc$dispatch("-1844743200", new Object[]{folderName})).booleanValue();
        } else if (inboxNames == null) {
            inboxNames = new HashMap<>();
            inboxNames.put("INBOX", "INBOX");
            return inboxNames.containsKey(folderName);
        } else {
            return inboxNames.containsKey(folderName);
        }
    }

    /**
     * The lookup does no case folding or trimming, so "Sent Items" matches but "sent items" and
     * "Sent Items " do not.
     */
    public static boolean isSentFolder(String folderName) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "-870144888")) {
            return ((Boolean) ipChange2.ipc$dispatch("-870144888", new Object[]{folderName})).booleanValue();
        } else if (sentNames == null) {
            sentNames = new HashMap<>();
            sentNames.put("已发送", "已发送");
            sentNames.put("Sent", "Sent");
            sentNames.put("Sent Messages", "Sent Messages");
            sentNames.put("Sent Items", "Sent Items");
            sentNames.put("已发送邮件", "已发送邮件");
            return sentNames.containsKey(folderName);
        } else {
            return sentNames.containsKey(folderName);
        }
    }

    /**
     * Both the singular "Draft" and the plural "Drafts" count, alongside the Chinese names.
     */
    public static boolean isDraftFolder(String folderName) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "1743325061")) {
            return ((Boolean) ipChange2.ipc$dispatch("1743325061", new Object[]{folderName})).booleanValue();
        } else if (draftNames == null) {
            draftNames = new HashMap<>();
            draftNames.put("草稿", "草稿");
            draftNames.put("Drafts", "Drafts");
            draftNames.put("草稿箱", "草稿箱");
            draftNames.put("Draft", "Draft");
            draftNames.put("草稿夹", "草稿夹");
            return draftNames.containsKey(folderName);
        } else {
            return draftNames.containsKey(folderName);
        }
    }

    /**
     * "Junkmail" and "Bulk Mail" also count as junk. A name in none of the sets, such as
     * "Archive", is false for all five methods.
     */
    public static boolean isJunkFolder(String folderName) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "735399384")) {
            return ((Boolean) ipChange2.ipc$dispatch("735399384", new Object[]{folderName})).booleanValue();
        } else if (junkNames == null) {
            junkNames = new HashMap<>();
            junkNames.put("垃圾邮件", "垃圾邮件");
            junkNames.put("Junk", "Junk");
            junkNames.put("Junkmail", "Junkmail");
            junkNames.put("Bulk Mail", "Bulk Mail");
            return junkNames.containsKey(folderName);
        } else {
            return junkNames.containsKey(folderName);
        }
    }

    /**
     * "Trash" counts as deleted too. A name can match at most one category, since no string
     * appears in two of the maps.
     */
    public static boolean isDeletedFolder(String folderName) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "1026831637")) {
            return ((Boolean) ipChange2.ipc$dispatch("1026831637", new Object[]{folderName})).booleanValue();
        } else if (deletedNames == null) {
            deletedNames = new HashMap<>();
            deletedNames.put("已删除邮件", "已删除邮件");
            deletedNames.put("Deleted", "Deleted");
            deletedNames.put("已删除", "已删除");
            deletedNames.put("Trash", "Trash");
            deletedNames.put("Deleted Messages", "Deleted Messages");
            return deletedNames.containsKey(folderName);
        } else {
            return deletedNames.containsKey(folderName);
        }
    }
}

package mail.folder;

/**
 * This interface defines the default folder names for a mailbox.
 */
public interface MailFolderNames {

    /**
     * 垃圾邮件
     */
    public String getJunkFolderName();

    /**
     * Each implementation shown returns its own fixed id, different from the others.
     */
    public int getFolderId();

    /**
     * 已删除邮件
     */
    public String getDeletedFolderName();

    public String getInboxFolderName();

    public String getDraftsFolderName();

    public String getSentFolderName();
}

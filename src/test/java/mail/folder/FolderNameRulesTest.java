package mail.folder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The folder names of each mail provider (MailFolderNames) must be the names that
 * FolderNameMatcher gives a role, or an IMAP folder sync files the provider's sent, drafts,
 * trash or junk folder as a plain folder.
 */
public class FolderNameRulesTest {

    private static final MailFolderNames[] PROVIDERS = {
            new DefaultFolderNames(), new EnglishFolderNames2(), new ChineseFolderNames3(), new ChineseFolderNames4(),
            new EnglishFolderNames5(), new EnglishFolderNames6(), new ChineseFolderNames7(), new ChineseFolderNames8(),
            new JunkmailFolderNames9(), new ChineseFolderNames10()};

    @Test
    public void everyProvidersFolderNamesGetTheirRole() {
        for (MailFolderNames names : PROVIDERS) {
            String provider = names.getClass().getSimpleName();
            assertTrue(provider, FolderNameMatcher.isInboxFolder(names.getInboxFolderName()));
            assertTrue(provider, FolderNameMatcher.isSentFolder(names.getSentFolderName()));
            assertTrue(provider, FolderNameMatcher.isDraftFolder(names.getDraftsFolderName()));
            assertTrue(provider, FolderNameMatcher.isDeletedFolder(names.getDeletedFolderName()));
            assertTrue(provider, FolderNameMatcher.isJunkFolder(names.getJunkFolderName()));
            assertFalse(provider, FolderNameMatcher.isSentFolder(names.getDraftsFolderName()));
            assertFalse(provider, FolderNameMatcher.isDeletedFolder(names.getJunkFolderName()));
        }
    }

    @Test
    public void inboxMatchesOnlyTheImapName() {
        assertTrue(FolderNameMatcher.isInboxFolder("INBOX"));
        assertFalse(FolderNameMatcher.isInboxFolder("Inbox"));
        assertFalse(FolderNameMatcher.isInboxFolder(null));
    }
}

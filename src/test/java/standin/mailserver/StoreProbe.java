package standin.mailserver;

import java.util.ArrayList;
import java.util.List;

/** What the job tests read back from the stand-in server's state (its mails are package-private). */
public final class StoreProbe {

    private StoreProbe() {
    }

    /** Subjects of the account's mails in the folder, in the order they were added. */
    public static List<String> subjects(MailStore store, String email, String folderId) {
        synchronized (store) {
            List<String> subjects = new ArrayList<>();
            for (MailStore.Mail mail : store.account(email).mails.values()) {
                if (mail.folderId.equals(folderId)) {
                    subjects.add(mail.subject);
                }
            }
            return subjects;
        }
    }

    /** Whether the account's mail with this subject is marked read on the server. */
    public static boolean isRead(MailStore store, String email, String subject) {
        synchronized (store) {
            for (MailStore.Mail mail : store.account(email).mails.values()) {
                if (mail.subject.equals(subject)) {
                    return mail.read;
                }
            }
            throw new AssertionError("no mail " + subject + " for " + email);
        }
    }

    /** The sender address of the account's mail with this subject. */
    public static String sender(MailStore store, String email, String subject) {
        synchronized (store) {
            for (MailStore.Mail mail : store.account(email).mails.values()) {
                if (mail.subject.equals(subject)) {
                    return mail.from.address;
                }
            }
            throw new AssertionError("no mail " + subject + " for " + email);
        }
    }

    /** The tag ids of the account's mail with this subject, and the id of the folder that holds it, last. */
    public static List<String> tagsAndFolder(MailStore store, String email, String subject) {
        synchronized (store) {
            for (MailStore.Mail mail : store.account(email).mails.values()) {
                if (mail.subject.equals(subject)) {
                    List<String> found = new ArrayList<>(mail.tags);
                    found.add(mail.folderId);
                    return found;
                }
            }
            throw new AssertionError("no mail " + subject + " for " + email);
        }
    }

    /** Puts the tag on the account's mail with this subject. */
    public static void tag(MailStore store, String email, String subject, String tagId) {
        synchronized (store) {
            for (MailStore.Mail mail : store.account(email).mails.values()) {
                if (mail.subject.equals(subject)) {
                    mail.tags.add(tagId);
                }
            }
        }
    }

    /** The names of the account's tags that are not deleted. */
    public static List<String> tagNames(MailStore store, String email) {
        synchronized (store) {
            List<String> names = new ArrayList<>();
            for (MailStore.Tag tag : store.account(email).tags.values()) {
                if (!tag.deleted) {
                    names.add(tag.name);
                }
            }
            return names;
        }
    }

    /** The push device tokens the account's clients bound (bindtoken). */
    public static List<String> deviceTokens(MailStore store, String email) {
        synchronized (store) {
            return new ArrayList<>(store.account(email).deviceTokens);
        }
    }

    /** Puts a reply to the account's mail with this subject into the same folder and conversation (session). */
    public static void addReply(MailStore store, String email, String subject, MailStore.Addr from, String replySubject,
                                String html, long date) {
        synchronized (store) {
            MailStore.Mail original = null;
            for (MailStore.Mail mail : store.account(email).mails.values()) {
                if (mail.subject.equals(subject)) {
                    original = mail;
                }
            }
            String id = store.addMail(email, original.folderId, from, List.of(new MailStore.Addr(email, null)),
                    replySubject, html, date, false);
            store.account(email).mails.get(id).sessionId = original.sessionId;
        }
    }

    /** Puts a mail into the sender's Sent folder and its copy (same message id) into each recipient's inbox here. */
    public static String addSent(MailStore store, String email, String subject, String html, String... to) {
        synchronized (store) {
            List<MailStore.Addr> recipients = new java.util.ArrayList<>();
            for (String address : to) {
                recipients.add(new MailStore.Addr(address, null));
            }
            MailStore.Addr from = new MailStore.Addr(email, null);
            long now = System.currentTimeMillis();
            String id = store.addMail(email, "sent", from, recipients, subject, html, now, true);
            for (String address : to) {
                if (store.findAccount(address) != null) {
                    String copy = store.addMail(address, "inbox", from, recipients, subject, html, now, false);
                    store.account(address).mails.get(copy).messageId = store.account(email).mails.get(id).messageId;
                }
            }
            return id;
        }
    }

    /** The account's last mail with this subject in the folder, as "to=[..] cc=[..] attachments=[..] body", or null. */
    public static String describe(MailStore store, String email, String folderId, String subject) {
        synchronized (store) {
            String found = null;
            for (MailStore.Mail mail : store.account(email).mails.values()) {
                if (mail.folderId.equals(folderId) && mail.subject.equals(subject)) {
                    List<String> to = new ArrayList<>(), cc = new ArrayList<>(), names = new ArrayList<>();
                    mail.to.forEach(a -> to.add(a.address));
                    mail.cc.forEach(a -> cc.add(a.address));
                    mail.attachments.forEach(a -> names.add(a.name));
                    found = "to=" + to + " cc=" + cc + " attachments=" + names + " priority=" + mail.priority + " " + mail.bodyHtml;
                }
            }
            return found;
        }
    }
}

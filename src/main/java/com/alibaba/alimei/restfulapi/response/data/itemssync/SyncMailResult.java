/*
 * Holds the result of syncing the mails of a folder and splits them by the action code each Mail
 * reports. setMails stores the list and sorts each mail into six lists: 1 added, 2 changed, 3
 * deleted, 4 moved, 5 read change and 6 favorite change. Codes outside 1 to 6 fall into no list
 * but still count in getCount. Sync state such as the key and the more flag comes from SyncResult.
 */
package com.alibaba.alimei.restfulapi.response.data.itemssync;

import com.alibaba.alimei.restfulapi.data.Mail;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮件item、同步操作
 */
public class SyncMailResult extends SyncResult {

    private List<Mail> mails;

    private List<Mail> addedMails;

    private List<Mail> deleteMails;

    private List<Mail> changedMails;

    private List<Mail> changeReadMails;

    private List<Mail> changeFavoriteMails;

    private List<Mail> moveMails;

    public void setMails(List<Mail> mails) {
        this.mails = mails;

        // Null or empty input skips creating all six lists, so on a fresh object each per-action
        // getter returns null.
        if (null == this.mails || this.mails.size() <= 0) {
            return;
        }
        this.addedMails = new ArrayList<Mail>();
        this.changedMails = new ArrayList<Mail>();
        this.deleteMails = new ArrayList<Mail>();
        this.changeReadMails = new ArrayList<Mail>();
        this.changeFavoriteMails = new ArrayList<Mail>();
        this.moveMails = new ArrayList<Mail>();
        // Example: actions 1, 4, 5 and 5 give one added, one moved, two read changes and a count
        // of 4. Code 4 is tested after 6, but each code matches only one branch, so the order does
        // not change the result.
        for (Mail mail : this.mails) {
            if (mail.getAction() == 1) {
                this.addedMails.add(mail);
            } else if (mail.getAction() == 2) {
                this.changedMails.add(mail);
            } else if (mail.getAction() == 3) {
                this.deleteMails.add(mail);
            } else if (mail.getAction() == 5) {
                this.changeReadMails.add(mail);
            } else if (mail.getAction() == 6) {
                this.changeFavoriteMails.add(mail);
            } else if (mail.getAction() == 4) {
                this.moveMails.add(mail);
            }

        }

    }

    public List<Mail> getMails() {
        return mails;
    }

    public List<Mail> getAddedMails() {
        return addedMails;
    }

    public List<Mail> getDeleteMails() {
        return deleteMails;
    }

    public List<Mail> getChangedMails() {
        return changedMails;
    }

    public List<Mail> getChangeReadMails() {
        return changeReadMails;
    }

    public List<Mail> getChangeFavoriteMails() {
        return changeFavoriteMails;
    }

    public List<Mail> getMoveMails() {
        return moveMails;
    }

    public int getCount() {
        return null == mails ? 0 : mails.size();
    }

    @Override
    public String toString() {
        return "SyncMailResult [addedMails=" + addedMails + ", deleteMails=" + deleteMails
                + ", changedMails=" + changedMails + ", changeReadMails=" + changeReadMails
                + ", changeFavoriteMails=" + changeFavoriteMails + ", moveMails=" + moveMails + "]";
    }

}

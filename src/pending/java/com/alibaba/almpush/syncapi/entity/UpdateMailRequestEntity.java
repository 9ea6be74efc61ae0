package com.alibaba.almpush.syncapi.entity;

import com.alibaba.almpush.config.api.ApiEndpoints;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects mails for an update request sent to ApiEndpoints.getUpdateUri. Each add method writes
 * an action code into the Mail itself before appending it: send 1, update 2, delete 3, move 4,
 * read 5, favorite 6. Null mails are ignored. Adding the same Mail twice lists it twice, and both
 * entries carry the last code written.
 */
public class UpdateMailRequestEntity extends BaseRequestJsonEntity {
	public List<Mail> mails = new ArrayList<Mail>();

	@Override
	public String getBaseUri() {
		return ApiEndpoints.getUpdateUri();
	}

	public void addSendMail(Mail mail) {
		if (mail != null) {
			mail.action = 1;
			addMail(mail);
		}
	}

	private void addMail(Mail mail) {
		mails.add(mail);
	}

	public void addUpdateMail(Mail mail) {
		if (mail != null) {
			mail.action = 2;
			addMail(mail);
		}
	}

	public void addDeletedMail(Mail mail) {
		if (mail != null) {
			mail.action = 3;
			addMail(mail);
		}
	}

	public void addMoveMail(Mail mail) {
		if (mail != null) {
			mail.action = 4;
			addMail(mail);
		}
	}

    public void addChangeFavoriteMail(Mail mail) {
        if (mail != null) {
            // Favorite uses 6 and read uses 5, the reverse of the order these methods appear in.
            mail.action = 6;
            addMail(mail);
        }
    }

    public void addChangeReadMail(Mail mail) {
        if (mail != null) {
            mail.action = 5;
            addMail(mail);
        }
    }

}

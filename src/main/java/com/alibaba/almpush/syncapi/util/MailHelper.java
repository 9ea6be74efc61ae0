package com.alibaba.almpush.syncapi.util;

import com.alibaba.alimei.restfulapi.data.AliAddress;
import com.alibaba.alimei.sdk.utils.EmailDataFormat;
import com.alibaba.almpush.syncapi.entity.Mail;
import com.android.emailcommon.mail.EmailAddress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Turns a mail of the sync protocol into the values of a stored message.
 */
public final class MailHelper {
    /** The flag of a mail's flag list that marks it as a favourite. */
    public static final int FLAG_FAVORITE = 1;

    private MailHelper() {
    }

    /** Gives a mail without subject or summary empty ones, so the stored message has no null text. */
    public static void prepare(Mail mail) {
        if (mail.subject == null) {
            mail.subject = "";
        }
        if (mail.summary == null) {
            mail.summary = "";
        }
    }

    public static boolean isFavorite(Mail mail) {
        return mail.flagList != null && mail.flagList.contains(FLAG_FAVORITE);
    }

    public static String getMimeType(String fileName) {
        return EmailDataFormat.getMimeType(fileName);
    }

    /** The addresses packed as a stored message's address list (EmailAddress.packAddresses). */
    public static String formatAddresses(List<AliAddress> addresses) {
        List<EmailAddress> list = new ArrayList<EmailAddress>();
        for (AliAddress address : addresses) {
            if (address != null && address.address != null) {
                list.add(new EmailAddress(address.address, address.alias));
            }
        }
        return EmailAddress.packAddresses(list.toArray(new EmailAddress[0]));
    }

    public static String formatAddresses(AliAddress address) {
        return formatAddresses(Collections.singletonList(address));
    }
}

package com.android.emailcommon.mail;

import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

/**
 * A mail address with its display name. packAddresses joins several into one string: each
 * address, then \u0002 and the name when there is one, the addresses split by \u0001. parse reads a
 * comma-separated list ("Name <a@b.c>, d@e.f") into addresses.
 */
public class EmailAddress {
    private final String address;
    private final String personal;

    public EmailAddress(String address, String personal) {
        this.address = address;
        this.personal = personal;
    }

    public String getAddress() {
        return address;
    }

    public String getPersonal() {
        return personal;
    }

    /** The display name (same as getPersonal). */
    public String getName() {
        return personal;
    }

    /**
     * The first address of a list, packed (as packAddresses writes it) or comma-separated; null
     * when there is none.
     */
    public static EmailAddress parseFirst(String addressList) {
        if (addressList == null || addressList.length() == 0) {
            return null;
        }
        if (addressList.indexOf('\u0001') >= 0 || addressList.indexOf('\u0002') >= 0) {
            String first = addressList.split("\u0001", -1)[0];
            int sep = first.indexOf('\u0002');
            return sep < 0 ? new EmailAddress(first, null)
                    : new EmailAddress(first.substring(0, sep), first.substring(sep + 1));
        }
        EmailAddress[] addresses = parse(addressList);
        return addresses.length > 0 ? addresses[0] : null;
    }

    public static String packAddresses(EmailAddress[] addresses) {
        if (addresses == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < addresses.length; i++) {
            if (i > 0) {
                sb.append('\u0001');
            }
            sb.append(addresses[i].address);
            if (addresses[i].personal != null && addresses[i].personal.length() > 0) {
                sb.append('\u0002').append(addresses[i].personal);
            }
        }
        return sb.toString();
    }

    public static EmailAddress[] parse(String addressList) {
        if (addressList == null || addressList.length() == 0) {
            return new EmailAddress[0];
        }
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(addressList);
        EmailAddress[] addresses = new EmailAddress[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            addresses[i] = new EmailAddress(tokens[i].getAddress(), tokens[i].getName());
        }
        return addresses;
    }
}

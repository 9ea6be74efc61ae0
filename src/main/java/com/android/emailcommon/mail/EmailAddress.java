package com.android.emailcommon.mail;

/**
 * A mail address with its display name. packAddresses joins several into one string: each
 * address, then \u0002 and the name when there is one, the addresses split by \u0001.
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
}

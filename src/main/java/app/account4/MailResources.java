package app.account4;

import com.alibaba.cloudmail.R;

/** String ids of the quoted-mail header that EmailDataFormat builds for replies and forwards. */
public final class MailResources {
    public static final int FROM = R.string.quote_header_from;
    public static final int DATE = R.string.quote_header_date;
    public static final int TO = R.string.quote_header_to;
    public static final int CC = R.string.quote_header_cc;
    public static final int SUBJECT = R.string.quote_header_subject;

    private MailResources() {
    }
}

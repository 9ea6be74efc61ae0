/*
 * Name constants for the MailContentScale table, plus integer codes 0 to 3 and a marker string.
 */
package com.alibaba.alimei.sdk.db.mail.columns;

public interface MailContentScaleColumns {

    final class MailContentScaleResultType {
        public static final int INIT_SCALE = 0;
        public static final int SCALE = 1;
        public static final int CONTENT_WIDTH = 2;
        public static final int CONTENT = 3;
    }
    /**
     * Written as an HTML comment, so the marker stays invisible if the content is rendered.
     */
    String NOT_FIX_TABLE = "<!--NotFixTable-->";

    String TABLE_NAME = "MailContentScale";
    String MAIL_SERVER_ID = "mailServerId";
    String TYPE = "type";
    String CONTENT = "content";
}

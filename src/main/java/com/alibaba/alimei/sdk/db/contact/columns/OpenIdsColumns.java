/*
 * Name constants for the OpenIds table; OpenidsEntry takes its column names from these, so
 * renaming one here renames the stored column.
 */
package com.alibaba.alimei.sdk.db.contact.columns;

public interface OpenIdsColumns {

    String TABLE_NAME = "OpenIds";

    String ID = "_id";

    String EMAIL = "email";
    String OPENID = "openid";
    String IS_ALI = "isAli";
    String CAN_CHAT = "canChat";
    String EMAIL_TYPE = "email_type";
    String OPENID_LOADED = "openid_loaded";
    String EMAIL_LOADED = "email_loaded";

}

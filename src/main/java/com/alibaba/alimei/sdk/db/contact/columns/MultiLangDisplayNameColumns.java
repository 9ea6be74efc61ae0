/*
 * Name constants for the multi_lang_displayer table; the MultiLangDisplayName entry builds its
 * annotations from them, so the schema and any query share one spelling.
 */
package com.alibaba.alimei.sdk.db.contact.columns;

public class MultiLangDisplayNameColumns {
    public static final String TABLE_NAME = "multi_lang_displayer";

    public static final String ID = "_id";
    public static final String LANG = "lang";
    public static final String EMAIL = "email";
    public static final String DISPLAY_NAME = "display_name";
    public static final String ACCOUNT_NAME = "account_name";
    public static final String CREATE_TIME = "create_time";
}

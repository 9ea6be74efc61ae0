/*
 * Names the mimetypes table and its two columns for the Mimetypes entry's annotations.
 */
package com.alibaba.alimei.sdk.db.contact.columns;

public interface MimetypesColumns {
    public static final String TABLE_NAME = "mimetypes";
    public static final String ID = "_id";
    public static final String MIMETYPE = "mimetype";
}

/*
 * Table and column name constants for the share-link table; ShareUrl's column annotations read
 * them, so changing a value here renames that column.
 */
package com.alibaba.alimei.share.db.columns;

public class ShareUrlColumns {

    public static final String TABLE_NAME = "ShareUrl";

    public static final String ID = "_id";

    /**
     * The constant is named ACCOUNT_ID, but the stored column is account_key, matching
     * ShareUrl.accountKey.
     */
    public static final String ACCOUNT_ID = "account_key";

    public static final String NAME = "name";

    public static final String H5URL = "h5Url";

    public static final String SHARE_URL = "shareUrl";

    public static final String ENDTIME = "endTime";

    public static final String NEW_FLAG = "isNew";
}

/*
 * Maps one sync space per row of the "_space" table. Each row holds the account and space
 * identifiers along with the sync keys and the paging node for that space. The key is an
 * autoincrement "_id". accountId and spaceId are non-null, and only accountId and bizType are
 * marked for indexing. The fields are set and read directly, since the class defines no methods.
 */
package com.alibaba.alimei.big.db.entry;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.Table.Column;

@Table(name = SpaceEntry.TABLE_NAME)
public class SpaceEntry extends TableEntry {

    /**
     * Row key; a fresh instance holds 0 until a value is assigned.
     */
    @Column(name = ID, isAutoincrement = true, nullable = false,
            columnOrder = 0)
    public long id;

    // account id
    @Column(name = ACCOUNT_ID, nullable = false, index = true,
            columnOrder = 1)
    public long accountId;

    // space ID
    @Column(name = SPACEID, nullable = false, columnOrder = 2)
    public String spaceId;

    // business type
    @Column(name = BIZTYPE, index = true, columnOrder = 3)
    public String bizType;

    // space type
    @Column(name = SPACE_TYPE, columnOrder = 4)
    public int spaceType;

    //mime box key
    @Column(name = MIMEBOXKEY, columnOrder = 5)
    public String mimeBoxKey;

    //relation ID
    @Column(name = RELATIONID, columnOrder = 6)
    public String relationId;

    //current space sync key
    @Column(name = SYNCKEY,  columnOrder = 7)
    public String syncKey;

    //current space folder sync key
    @Column(name = FOLDER_SYNCKEY,  columnOrder = 8)
    public String folerSyncKey;

    //the node for next page loading
    @Column(name = LOADMOREID, columnOrder = 9)
    public String loadMoreId;

    /**
     * The timestamp field is stored under the column name "localtmsp".
     */
    @Column(name = TIMESTAMP, columnOrder = 10)
    public long timestamp;

    /**
     * Every column name used by the annotations above comes from these constants.
     */
    public static final String TABLE_NAME = "_space";

    public static final String ID = "_id";

    public static final String ACCOUNT_ID = "accountId";

    public static final String SPACEID = "spaceId";

    public static final String BIZTYPE = "bizType";

    public static final String SPACE_TYPE = "spaceType";

    public static final String MIMEBOXKEY = "mimeBoxKey";

    public static final String RELATIONID = "relationId";

    public static final String SYNCKEY = "synckey";

    /**
     * The field folerSyncKey maps to this constant, whose stored name is "folderSyncKey".
     */
    public static final String FOLDER_SYNCKEY = "folderSyncKey";

    public static final String LOADMOREID = "loadMoreId";

    public static final String TIMESTAMP = "localtmsp";
}

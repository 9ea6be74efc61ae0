/*
 * Maps folder rows of the "_folder" table. Each annotated field names its column through a
 * constant declared below. The key is an autoincrement "_id", and folderType is non-null and
 * indexed. spaceId and folderId are also marked for indexing, while accountKey here is a plain
 * column.
 */
package com.alibaba.alimei.big.db.entry;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.Table.Column;

@Table(name = FolderEntry.TABLE_NAME)
public class FolderEntry extends TableEntry {
    @Column(name = ID, nullable = false, isAutoincrement = true, columnOrder = 0)
    public long id;

    @Column(name = FOLDER_TYPE, nullable = false, index = true, columnOrder = 1)
    public int folderType;

    @Column(name = SPACE_ID, index = true, columnOrder = 2)
    public String spaceId;

    @Column(name = FOLDER_ID, index = true, columnOrder = 3)
    public String folderId;

    @Column(name = SYNC_KEY, columnOrder = 4)
    public String syncKey;

    @Column(name = FOLDER_NAME, columnOrder = 5)
    public String folderName;

    @Column(name = PARENT_ID, columnOrder = 6)
    public String parentId;

    /**
     * createTime carries columnOrder 8 and isSystem carries 7, so for these two fields the
     * numbering does not follow their declaration order; overall the values run from 0 to 12.
     */
    @Column(name = CREATE_TIME, columnOrder = 8)
    public long createTime;

    @Column(name = IS_SYSTEM, columnOrder = 7)
    public int isSystem;

    @Column(name = MODIFIED_TIME, columnOrder = 9)
    public long modifiedTime;

    /**
     * creatorId is a long here, whereas FileEntry stores creatorId as a String.
     */
    @Column(name = CREATOR_ID, columnOrder = 10)
    public long creatorId;

    @Column(name = CREATOR_NICK, columnOrder = 11)
    public String creatorNick;

    @Column(name = ACCOUNT_KEY, columnOrder = 12)
    public long accountKey;


    public static final String TABLE_NAME = "_folder";

    public static final String ID = "_id";

    public static final String FOLDER_TYPE = "folderType";

    public static final String SPACE_ID = "spaceId";

    public static final String FOLDER_ID = "folderId";

    public static final String SYNC_KEY = "sync_key";

    public static final String FOLDER_NAME = "folderName";

    public static final String PARENT_ID = "parentId";

    public static final String CREATE_TIME = "createTime";

    public static final String MODIFIED_TIME = "modifiedTime";

    public static final String CREATOR_ID = "creatorId";

    public static final String CREATOR_NICK = "creatorNick";

    public static final String ACCOUNT_KEY = "accountKey";

    public static final String IS_SYSTEM = "isSystem";
}

/*
 * Maps each stored file record to one row of the "_files" table through ORM annotations. Each
 * public field carries a @Column whose name is one of the string constants at the bottom of the
 * class, and the columnOrder values run from 0 to 23 without gaps. Rows are keyed by an
 * autoincrement "_id", tied to a non-null, indexed accountKey, and also marked for indexing by
 * spaceId and fileId. The class adds no methods of its own, so callers read and write the fields
 * directly.
 */
package com.alibaba.alimei.big.db.entry;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.Table.Column;

@Table(name = FileEntry.TABLE_NAME)
public class FileEntry extends TableEntry {
    /**
     * Declared non-null and autoincrement; a newly built instance holds Java's default 0 here
     * until a value is assigned.
     */
    @Column(name = ID, nullable = false, isAutoincrement = true, columnOrder = 0)
    public long id;

    /**
     * Apart from the id, this is the only column in this table declared nullable = false, and it
     * is indexed.
     */
    @Column(name = ACCOUNT_KEY, nullable = false, index = true, columnOrder = 1)
    public long accountKey;

    @Column(name = SPACE_ID, index = true, columnOrder = 2)
    public String spaceId;

    @Column(name = FILE_ID, index = true, columnOrder = 3)
    public String fileId;

    @Column(name = FILE_NAME, columnOrder = 4)
    public String fileName;

    /**
     * parentId is a long here, while FolderEntry keeps its parentId as a String.
     */
    @Column(name = PARENT_ID, columnOrder = 5)
    public long parentId;

    @Column(name = SIZE, columnOrder = 6)
    public long size;

    @Column(name = CREATE_TIME, columnOrder = 7)
    public long createTime;

    @Column(name = MODIFIED_TIME, columnOrder = 8)
    public long modifiedTime;

    @Column(name = CREATOR_ID, columnOrder = 9)
    public String creatorId;

    @Column(name = CREATOR_NICK, columnOrder = 10)
    public String creatorNick;

    @Column(name = FILE_TYPE, columnOrder = 11)
    public String fileType;

    @Column(name = LOCAL_URL, columnOrder = 12)
    public String localUrl;

    /**
     * The field downloadId is stored under DOWN_LOAD_ID, whose text is "downloadId". Queries must
     * use the constant's text, which is not always the same as the constant's name.
     */
    @Column(name = DOWN_LOAD_ID, columnOrder = 13)
    public String downloadId;

    @Column(name = CREATOR_EMAIL, columnOrder = 14)
    public String creatorEmail;

    @Column(name = MINE_TYPE, columnOrder = 15)
    public String mineType;

    @Column(name = MINE_ID, columnOrder = 16)
    public long mineId;

    @Column(name = CONTENT_ID, columnOrder = 17)
    public String contentId;

    /**
     * width and height are int columns, while size and the two time columns are long.
     */
    @Column(name = WIDTH, columnOrder = 18)
    public int width;

    @Column(name = HEIGHT, columnOrder = 19)
    public int height;

    @Column(name = LINK_ID, columnOrder = 20)
    public String linkId;

    @Column(name = VERSION_TYPE, columnOrder = 21)
    public String versionType;

    @Column(name = TEMP_URL, columnOrder = 22)
    public String tempUrl;

    /**
     * Kept as an int rather than a boolean; a fresh instance holds 0.
     */
    @Column(name = IS_WIFI_ONLY, columnOrder = 23)
    public int isWifiOnly;


    public static final String TABLE_NAME = "_files";

    public static final String ID = "_id";

    public static final String ACCOUNT_KEY = "accountKey";

    public static final String SPACE_ID = "spaceId";

    public static final String FILE_ID = "fileId";

    public static final String FILE_NAME = "fileName";

    public static final String PARENT_ID = "parentId";

    public static final String SIZE = "size";

    public static final String CREATE_TIME = "createTime";

    public static final String MODIFIED_TIME = "modifiedTime";

    public static final String CREATOR_ID = "creatorId";

    public static final String CREATOR_NICK = "creatorNick";

    public static final String FILE_TYPE = "fileType";

    public static final String LOCAL_URL = "localUrl";

    public static final String DOWN_LOAD_ID = "downloadId";

    public static final String CREATOR_EMAIL = "creatorEmail";

    public static final String MINE_TYPE = "mineType";

    public static final String MINE_ID = "mineId";

    public static final String CONTENT_ID = "contentId";

    public static final String WIDTH = "width";

    public static final String HEIGHT = "height";

    public static final String LINK_ID = "linkId";

    public static final String VERSION_TYPE = "versionType";

    public static final String TEMP_URL = "tempUrl";

    public static final String IS_WIFI_ONLY = "isWifiOnly";
}

/*
 * Maps note rows of the "_note" table. Each annotated field names its column through a constant
 * declared below, and the columnOrder values cover 0 to 24. The key is an autoincrement "_id".
 * accountId is non-null and indexed, and noteId, folderId, spaceId and linkId are marked for
 * indexing. Six of the columns are Java booleans, and only the dirty column declares a
 * defaultValue in its annotation.
 */
package com.alibaba.alimei.big.db.entry;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.Table.Column;

@Table(name = NoteEntry.TABLE_NAME)
public class NoteEntry extends TableEntry {

    @Column(name = ID, isAutoincrement = true, nullable = false, columnOrder = 0)
    public long id;

    /**
     * The only column besides the id that is declared nullable = false in this table.
     */
    @Column(name = ACCOUNT_ID, nullable = false, index = true, columnOrder = 1)
    public long accountId;

    @Column(name = NOTE_ID, index = true, columnOrder = 2)
    public String noteId;

    /**
     * Stored under FOLDER_ID, whose text is "foldId", so raw queries must use that string.
     */
    @Column(name = FOLDER_ID, index = true, columnOrder = 3)
    public String folderId;

    @Column(name = SPACE_ID, index = true, columnOrder = 4)
    public String spaceId;

    @Column(name = LINK_ID, index = true, columnOrder = 5)
    public String linkId;

    @Column(name = NOTE_NAME, columnOrder = 6)
    public String noteName;

    @Column(name = SUBJECT, columnOrder = 7)
    public String subject;

    /**
     * summary takes columnOrder 9. Number 8 belongs to bodyHtml, which is declared further down,
     * so the numbering skips over it here.
     */
    @Column(name = SUMMARY, columnOrder = 9)
    public String summary;

    @Column(name = WARN_TIME, columnOrder = 10)
    public long warnTime;

    @Column(name = CREATOR_ID, columnOrder = 11)
    public String creatorId;

    @Column(name = CREATOR_NICK, columnOrder = 12)
    public String creatorNick ;

    /**
     * The field createorEmail maps to the CREATOR_EMAIL constant, whose stored name is
     * "creatorEmail".
     */
    @Column(name = CREATOR_EMAIL, columnOrder = 13)
    public String createorEmail ;

    @Column(name = ISLIST, columnOrder = 14)
    public boolean isList;

    @Column(name = CREATE_TIME, columnOrder = 15)
    public long createTime;

    @Column(name = MODIFIED_TIME, columnOrder = 16)
    public long modifiedTime;

    @Column(name = MODIFIER_NICK, columnOrder = 17)
    public String modifierNick;

    @Column(name = MODIFIER_EMAIL, columnOrder = 18)
    public String modifierEmail;

    @Column(name = ISLOCAL, columnOrder = 19)
    public boolean isLocal;

    /**
     * The annotation gives this column a defaultValue of "0". A Java instance starts with isDirty
     * false, the boolean default.
     */
    @Column(name = DIRTY, columnOrder = 20, defaultValue = "0")
    public boolean isDirty;

    @Column(name = HASHTMLLOADED, columnOrder = 21)
    public boolean hasHtmlLoaded;

    @Column(name = DELETE,columnOrder = 22)
    public boolean isDelete;

    /**
     * Declared after isDelete but numbered 8, which puts it between subject (7) and summary (9) in
     * the column order.
     */
    @Column(name = BODYHTML ,columnOrder = 8)
    public String bodyHtml ;

    @Column(name = RESOURCE_LIST, columnOrder = 23)
    public String resourceList;

    @Column(name = MOVE, columnOrder = 24)
    public boolean isMove;



    public static final String TABLE_NAME = "_note";

    public static final String ID = "_id";

    public static final String ACCOUNT_ID = "accountId";

    public static final String NOTE_ID = "noteId";

    public static final String FOLDER_ID = "foldId";

    public static final String SPACE_ID = "spaceId";

    public static final String LINK_ID = "linkId";

    public static final String NOTE_NAME = "noteName";

    public static final String SUBJECT = "subject";

    public static final String SUMMARY = "summary";

    public static final String WARN_TIME = "warnTime";

    public static final String BODYHTML = "bodyHtml";

    public static final String CREATOR_ID = "creatorId";

    public static final String CREATOR_NICK = "creatorNick";

    public static final String CREATOR_EMAIL = "creatorEmail";

    public static final String ISLIST = "isList";

    public static final String CREATE_TIME = "createTime";

    public static final String MODIFIED_TIME = "modifiedTime";

    public static final String MODIFIER_NICK = "modifierNick";

    public static final String MODIFIER_EMAIL = "modifierEmail";

    /**
     * Unlike most names here, this stored name is all lower case: "islocal".
     */
    public static final String ISLOCAL = "islocal";

    public static final String DIRTY = "dirty";

    public static final String HASHTMLLOADED = "hasHtmlLoaded";

    public static final String DELETE = "isDelete";

    /**
     * Stored as "resource_list", with an underscore, and held as a single String value.
     */
    public static final String RESOURCE_LIST = "resource_list";

    public static final String MOVE = "isMove";

}

/*
 * Maps the SQL view contact_extent_view, which pairs each contact_extends row with its mimetypes
 * row through _flag and with its owning contacts row through contactKey. Each annotated field
 * names a source column, and optionally its table and an alias, plus its position via columnOrder.
 * The string constants are the column names callers use when reading the view. Together the fields
 * carry the extension value and its mimetype beside the contact's own details, such as name,
 * email, mobile, pinyin forms, remark and deleted flag.
 */
package com.alibaba.alimei.sdk.db.contact.views;

import com.alibaba.alimei.orm.ViewEntry;
import com.alibaba.alimei.orm.annotation.View;

/**
 * 联系人或者联系人群的视图 对应数据库中的联系人数据
 */
@View(name = ViewContactExtent.VIEW_NAME, from = ViewContactExtent.FROM)
public class ViewContactExtent extends ViewEntry {

    static final String VIEW_NAME = "contact_extent_view";
    /**
     * Both are inner joins. A contact_extends row whose _flag has no mimetypes match, or whose
     * contactKey has no contacts match, does not appear in the view.
     */
    static final String FROM = "contact_extends JOIN mimetypes ON (contact_extends._flag=mimetypes._id)"
            + " JOIN contacts ON (contact_extends.contactKey=contacts._id)";

    //数据库中插入的主键
    @View.ViewColumn(name = "_id", alias = ViewContactExtent.ID, tableName = "contact_extends", columnOrder = 1)
    public long _id;
    /**
     * contact_extends and contacts both have an _id column. tableName plus the aliases ID and
     * CONTACT_ID keep the extension row key apart from the contact key in the view.
     */
    @View.ViewColumn(name = "_id", alias = ViewContactExtent.CONTACT_ID, tableName = "contacts", columnOrder = 2)
    public long contact_id;
    @View.ViewColumn(name = "dirty", columnOrder = 3)
    public int is_primary;
    /**
     * _flag is also the join key to mimetypes._id, so mimeType_id and the mimetype string below
     * describe the same mimetypes row.
     */
    @View.ViewColumn(name = "_flag", alias = ViewContactExtent.MIMETYPE_ID, columnOrder = 4)
    public long mimeType_id;
    /**
     * Reads contact_extends._name into an int field, exposed under the MIMETYPE_KEY alias.
     */
    @View.ViewColumn(name = "_name", alias = ViewContactExtent.MIMETYPE_KEY, tableName = "contact_extends", columnOrder = 5)
    public int mimeType_key;
    @View.ViewColumn(name = "mimetype", alias = ViewContactExtent.MIMETYPE, tableName = "mimetypes", columnOrder = 6)
    public String mimetype;
    @View.ViewColumn(name = "_value", alias = ViewContactExtent.MIMETYPE_VALUE, tableName = "contact_extends", columnOrder = 7)
    public String mimeTypeValue;
    @View.ViewColumn(name = "sortKey", columnOrder = 8)
    public String sortKey;
    @View.ViewColumn(name = "accountKey", alias = ViewContactExtent.ACCOUNT_KEY, tableName = "contact_extends", columnOrder = 9)
    public long accountKey;
    /**
     * From here on, entries give no tableName or alias, so each takes its value from whichever
     * joined table owns that column name.
     */
    @View.ViewColumn(name = "contactType", columnOrder = 10)
    public int contactType;
    @View.ViewColumn(name = "serverId", columnOrder = 11)
    public String serverId;
    @View.ViewColumn(name = "avatarAddr", columnOrder = 12)
    public String avatarAddr;
    @View.ViewColumn(name = "name", columnOrder = 13)
    public String name;
    @View.ViewColumn(name = "email", columnOrder = 14)
    public String email;
    @View.ViewColumn(name = "mobile", columnOrder = 15)
    public String mobile;
    @View.ViewColumn(name = "aliases", columnOrder = 16)
    public String aliases;
    @View.ViewColumn(name = "folderId", columnOrder = 17)
    public int folderId;
    @View.ViewColumn(name = "nameInPinyin", columnOrder = 18)
    public String nameInPinyin;
    @View.ViewColumn(name = "nameInJianPin", columnOrder = 19)
    public String nameInJianPin;
    @View.ViewColumn(name = "remark", columnOrder = 20)
    public String remark;
    @View.ViewColumn(name = "deleted", columnOrder = 21)
    public int deleted;

    /**
     * These names are used to read columns from the view. For aliased entries they must equal the
     * alias strings passed in the annotations above, for example CONTACT_ID for contacts._id.
     */
    public static final String ID = "_id";
    public static final String CONTACT_ID = "contact_id";
    public static final String IS_PRIMARY = "is_primary";

    public static final String MIMETYPE_ID = "mimeType_id";
    public static final String MIMETYPE_KEY = "mimeType_key";

    public static final String MIMETYPE = "mimetype";
    public static final String MIMETYPE_VALUE = "mimeTypeValue";

    public static final String SORT_KEY = "sortKey";

    public static final String ACCOUNT_KEY = "accountKey";

    public static final String CONTACT_TYPE = "contactType";
    public static final String SERVER_ID = "serverId";

    public static final String AVATAR_ADDRESS = "avatarAddr";
    public static final String DIRTY = "dirty";

    public static final String NAME = "name";

    public static final String EMAIL = "email";
    public static final String MOBILE = "mobile";

    public static final String ALIASES = "aliases";

    public static final String FOLDERID = "folderId";

    public static final String NAMEINPINYIN = "nameInPinyin";
    public static final String NAMEINJIANPIN = "nameInJianPin";

    public static final String REMARK = "remark";
    public static final String DELETED = "deleted";


}

/*
 * ORM row mapped to the space table, one per file or folder entry of an account, with every column
 * declared through annotations. Besides the fields, it offers a field-by-field copy, a check that
 * its local content URI points at a file on disk, and type tests against the DIR and FILE codes.
 */
package com.alibaba.alimei.space.db.table;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.space.db.columns.SpaceColumns;

import java.io.File;

/**
 * Space表
 *
 */

@Table(name = SpaceColumns.TABLE_NAME)
public class Space extends TableEntry {

    /**
     * 自增id
     */
    @Table.Column(name = SpaceColumns.ID, isPrimaryKey = true, isAutoincrement = true, columnOrder = 0)
    public long mId;

    /**
     * account id
     */
    @Table.Column(name = SpaceColumns.ACCOUNT_KEY, columnOrder = 1)
    public long mAccountKey;

    /**
     * 自身的item id
     */
    @Table.Column(name = SpaceColumns.ITEM_ID, columnOrder = 2)
    public String mItemId;

    /**
     * 父id
     */
    @Table.Column(name = SpaceColumns.PARENT_ITEM_ID, columnOrder = 3)
    public String mParentId;

    /**
     * 名字
     */
    @Table.Column(name = SpaceColumns.NAME, columnOrder = 4)
    public String mName;

    /**
     * 类型 0=文件夹，1 = 文件
     */
    @Table.Column(name = SpaceColumns.TYPE, columnOrder = 5)
    public int mType;

    /**
     * 路径 /xx/xx
     */
    @Table.Column(name = SpaceColumns.PATH, columnOrder = 6)
    public String mPath;

    /**
     * 本地路径
     */
    @Table.Column(name = SpaceColumns.CONTENT_URI, columnOrder = 7)
    public String mContentUri;

    /**
     * 大小
     */
    @Table.Column(name = SpaceColumns.SIZE, columnOrder = 8)
    public long mSize;

    /**
     * 创建时间
     */
    @Table.Column(name = SpaceColumns.CTIME, columnOrder = 9)
    public long mCreateTime;

    /**
     * 更改文件的时间
     */
    @Table.Column(name = SpaceColumns.MTIME, columnOrder = 10)
    public long mModifyTime;

    /**
     * summary
     */
    @Table.Column(name = SpaceColumns.SUMMARY, columnOrder = 11)
    public String mSummary;

    @Table.Column(name = SpaceColumns.CREATOR, columnOrder = 12)
    public String mCreator;

    @Table.Column(name = SpaceColumns.OWNER, columnOrder = 13)
    public String mOwner;

    @Table.Column(name = SpaceColumns.TARGET, columnOrder = 14)
    public String mTarget;

    @Table.Column(name = SpaceColumns.VERSION, columnOrder = 15)
    public String mVersion;

    @Table.Column(name = SpaceColumns.UPLOAD_ID, columnOrder = 16)
    public String mUploadId;

    @Table.Column(name = SpaceColumns.RANGE_POS, columnOrder = 17)
    public long mRangePos;

    @Table.Column(name = SpaceColumns.STATUS, columnOrder = 18)
    public int mStatus;

    /**
     * The columnOrder values run from 0 to 21 with each used once; this field takes 20 even though
     * it is declared before mOrigin, which takes 19.
     */
    @Table.Column(name = SpaceColumns.BLOCK_POS, columnOrder = 20)
    public String mBlockPos;

    /**
     * The annotation default is built from NORMAL as the string "1", and the initializer uses the
     * same value, so a new in-memory Space matches the column default.
     */
    @Table.Column(name = SpaceColumns.ORIGIN, defaultValue = "" + SpaceColumns.NORMAL, columnOrder = 19)
    public int mOrigin = SpaceColumns.NORMAL;
    /**
     * Filled only on databases that ran the share list migration, and may be null for older rows.
     */
    @Table.Column(name = SpaceColumns.SHARE_LIST, columnOrder = 21)
    public String mShareList;

    /**
     * Returns null for null input; otherwise copies every column field into a new Space, with
     * strings shared by reference. A column field added to this class must also be copied here, or
     * clones will silently lose it.
     */
    public static Space clone(Space space) {
        if (space == null) {
            return null;
        }
        Space ret = new Space();
        ret.mId = space.mId;
        ret.mAccountKey = space.mAccountKey;
        ret.mItemId = space.mItemId;
        ret.mParentId = space.mParentId;
        ret.mName = space.mName;
        ret.mType = space.mType;
        ret.mPath = space.mPath;
        ret.mContentUri = space.mContentUri;
        ret.mSize = space.mSize;
        ret.mCreateTime = space.mCreateTime;
        ret.mModifyTime = space.mModifyTime;
        ret.mSummary = space.mSummary;
        ret.mCreator = space.mCreator;
        ret.mOwner = space.mOwner;
        ret.mTarget = space.mTarget;
        ret.mVersion = space.mVersion;
        ret.mUploadId = space.mUploadId;
        ret.mRangePos = space.mRangePos;
        ret.mStatus = space.mStatus;
        ret.mBlockPos = space.mBlockPos;
        ret.mOrigin = space.mOrigin;
        ret.mShareList = space.mShareList;
        return ret;
    }


    public boolean fileExsits() {
        if (TextUtils.isEmpty(mContentUri)) {
            return false;
        }

        Uri uri = Uri.parse(mContentUri);
        File file = new File(uri.getPath());
        return file.isFile() && file.exists();
    }

    /**
     * mType 0 means folder and 1 means file; any other code, such as SEARCH (2) or SHARED_TO (3),
     * makes both isDir and isFile false.
     */
    public boolean isDir() {
        return mType == SpaceColumns.DIR;
    }

    public boolean isFile() {
        return SpaceColumns.FILE == mType;
    }

    @Override
    public String toString() {
        // Only the item id, name and target are included, e.g. "[itemId: 12, name: a.txt, target:
        // null]".
        return new StringBuilder("[itemId: ")
                .append(mItemId)
                .append(", name: ")
                .append(mName)
                .append(", target: ")
                .append(mTarget)
                .append("]").toString();
    }
}

/*
 * Stores the rights for a space item as bits in one int, where bit i is set when the right with
 * index i is granted. The factory methods load fixed masks, and parse builds a mask from a string
 * of '0' and '1' characters. Each has…Right method shifts the mask by its index and tests the low
 * bit. Only the int is parceled.
 */
package com.alibaba.alimei.space.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.Identifiable;

public class SpacePermissionModel extends AbsBaseModel implements Parcelable, Identifiable {

    // 所有权限
    private static final int ALL_RIGHT = 0;

    // 是否可以浏览列表
    private static final int LIST_RIGHT = 1;

    // 是否可以下载文件
    private static final int DOWNLOAD_RIGHT = 2;

    // 是否可以新建文件夹
    private static final int NEW_DIR_RIGHT = 3;

    // 是否可以新建文件
    private static final int NEW_FILE_AND_UPLOAD = 4;

    // 是否可以重命名
    private static final int RENAME_RIGHT = 5;

    // 是否可以复制
    private static final int COPY_RIGHT = 6;

    // 是否可以移动
    private static final int MOVE_RIGHT = 7;

    // 是否可以删除
    private static final int DELETE_RIGHT = 8;

    // 是否可以搜索
    private static final int SEARCH_RIGHT = 9;

    // 是否可以分享
    private static final int SHARE_RIGHT = 10;

    // 是否可以取消分享
    private static final int CANCEL_SHARE_RIGHT = 11;

    /**
     * Starts at 0, so a default-built model grants nothing until a factory or parse sets bits.
     */
    private int permission;

    public static SpacePermissionModel newAllRightsModel() {
        SpacePermissionModel space = new SpacePermissionModel();
        // The fixed mask is read bit by bit by the has…Right methods.
        space.permission = 63487;
        return space;
    }

    // 分享给我的文件
    public static SpacePermissionModel newSharedFromRight() {
        SpacePermissionModel space = new SpacePermissionModel();
        space.permission = 262;
        return space;
    }

    // 我分享出去的文件
    public static SpacePermissionModel newSharedToRight() {
        SpacePermissionModel space = new SpacePermissionModel();
        space.permission = 2054;
        return space;
    }

    /**
     * A null or empty string leaves the current mask unchanged; any other string replaces it
     * entirely rather than adding bits.
     */
    public void parse(String permissionStr) {
        if (TextUtils.isEmpty(permissionStr)) {
            return;
        }

        int permission = 0;
        int length = permissionStr.length();
        // Character i maps to bit i, and a character other than '0' or '1' is skipped but still
        // uses its position. Example: "0110" sets bits 1 and 2, giving 6, so list and download
        // rights are granted. From position 32 on, Java's int shift wraps modulo 32.
        for (int i = 0; i < length; i++) {
            int c = permissionStr.charAt(i);
            if (c == '0' || c == '1') {
                permission = permission | ((c - '0') << i);
            }
        }
        this.permission = permission;
    }

    public SpacePermissionModel() {
    }

    @Override
    public long getId() {
        return 0;
    }

    /**
     * Only bit 0 is tested; the other has… methods do not consult it, so a set bit 0 alone grants
     * none of them.
     */
    public boolean hasAllRights() {
        return 1 == ((permission >> ALL_RIGHT) & 1);
    }

    public boolean hasCancelShareRight() {
        return 1 == ((permission >> CANCEL_SHARE_RIGHT) & 1);
    }

    public boolean hasCopyRight() {
        return 1 == ((permission >> COPY_RIGHT) & 1);
    }

    public boolean hasDeleteRight() {
        return 1 == ((permission >> DELETE_RIGHT) & 1);
    }

    public boolean hasDownloadRight() {
        return 1 == ((permission >> DOWNLOAD_RIGHT) & 1);
    }

    public boolean hasListFileRight() {
        return 1 == ((permission >> LIST_RIGHT) & 1);
    }

    public boolean hasMoveRight() {
        return 1 == ((permission >> MOVE_RIGHT) & 1);
    }

    public boolean hasNewDirRight() {
        boolean hasNewDirRight = 1 == ((permission >> NEW_DIR_RIGHT) & 1);
        return hasNewDirRight;
    }

    public boolean hasNewFileRight() {
        return 1 == ((permission >> NEW_FILE_AND_UPLOAD) & 1);
    }

    public boolean hasRenameRight() {
        return 1 == ((permission >> RENAME_RIGHT) & 1);
    }

    public boolean hasSearchRight() {
        return 1 == ((permission >> SEARCH_RIGHT) & 1);
    }

    public boolean hasShareRight() {
        return 1 == ((permission >> SHARE_RIGHT) & 1);
    }

    @Override
    public String toString() {
        return "[permission = " + permission + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole state is this one int, read back by the private Parcel constructor.
        dest.writeInt(permission);
    }

    private SpacePermissionModel(Parcel in) {
        permission = in.readInt();
    }

    public static final Creator<SpacePermissionModel> CREATOR = new Creator<SpacePermissionModel>() {
        @Override
        public SpacePermissionModel createFromParcel(Parcel in) {
            return new SpacePermissionModel(in);
        }

        @Override
        public SpacePermissionModel[] newArray(int size) {
            return new SpacePermissionModel[size];
        }
    };

}

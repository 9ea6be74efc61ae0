package com.alibaba.alimei.restfulapi.response.data.space;

/**
 * The user's permissions on a cloud space, one '0'/'1' character a permission
 * (SpacePermissionModel.parse reads them).
 */
public class SpacePermissionResult {
    public String permission;
}

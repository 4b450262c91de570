package com.quarivik.utils.permissions;

/**
 * A runtime permission and the name the user knows it by ("存储", "相机").
 */
public class PermissionItem {
    public String Permission;
    public String PermissionName;

    public PermissionItem(String permission, String permissionName) {
        this.Permission = permission;
        this.PermissionName = permissionName;
    }
}

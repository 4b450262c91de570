package com.quarivik.utils.permissions;

/**
 * The end of a permission request.
 */
public interface PermissionSimpleCallback {
    /**
     * Every permission asked for is granted.
     */
    void onFinish();

    /**
     * The user denied at least one of them.
     */
    void onClose();
}

package com.dradatro.android.common.util.permission;

/**
 * A screen told the outcome of a permission request that it made through {@link PermissionHelper}.
 */
public interface PermissionCallback {
    void onPermissionResult(int permissionRequestId);
}

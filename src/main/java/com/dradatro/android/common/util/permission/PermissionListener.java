package com.dradatro.android.common.util.permission;

/**
 * Told when a permission that it asked {@link PermissionHelper} for has been granted.
 */
public interface PermissionListener {
    void onPermissionGranted(int requestCode);
}

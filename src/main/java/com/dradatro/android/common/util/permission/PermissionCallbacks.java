package com.dradatro.android.common.util.permission;

/**
 * A fragment's form of {@link PermissionListener}.
 */
public interface PermissionCallbacks extends PermissionListener {
}

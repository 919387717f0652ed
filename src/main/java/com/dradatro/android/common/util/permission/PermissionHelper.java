package com.dradatro.android.common.util.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

/**
 * Runtime permissions by the app's request codes: 2 storage for the expert mode, 4 the accounts
 * for Google sign-in, 11 reading music for the power song. Whoever asked for a permission is told
 * through {@link PermissionListener} once it is granted.
 */
public final class PermissionHelper {
    private static PermissionHelper instance;
    private final SparseArray<Object> requesters = new SparseArray<Object>();
    private Context context;

    public static synchronized PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    static String getPermission(int requestCode) {
        switch (requestCode) {
            case 2:
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            case 4:
                return Manifest.permission.GET_ACCOUNTS;
            case 11:
                // from Android 13 on the system grants music to apps of this target sdk by the audio permission only
                return Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
            default:
                throw new IllegalArgumentException("unknown permission request code " + requestCode);
        }
    }

    /** Remembers who is told when the permission of this code is granted. */
    public void registerPermission(int requestCode, Object requester) {
        requesters.put(requestCode, requester);
        if (requester instanceof Context) {
            context = ((Context) requester).getApplicationContext();
        }
    }

    public boolean hasPermission(Context context, int requestCode) {
        this.context = context.getApplicationContext();
        return ContextCompat.checkSelfPermission(context, getPermission(requestCode)) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(Activity activity, int requestCode, boolean showRationale) {
        registerPermission(requestCode, activity);
        ActivityCompat.requestPermissions(activity, new String[] {getPermission(requestCode)}, requestCode);
    }

    public void requestPermission(Fragment fragment, int requestCode, boolean showRationale) {
        registerPermission(requestCode, fragment);
        this.context = fragment.getActivity().getApplicationContext();
        fragment.requestPermissions(new String[] {getPermission(requestCode)}, requestCode);
    }

    public void requestPermission(android.app.Fragment fragment, int requestCode, boolean showRationale) {
        registerPermission(requestCode, fragment);
        this.context = fragment.getActivity().getApplicationContext();
        fragment.requestPermissions(new String[] {getPermission(requestCode)}, requestCode);
    }

    /** Tells the requester of this code, if the permission is now held. */
    public void onRequestPermissionsResult(int requestCode) {
        Object requester = requesters.get(requestCode);
        if (requester instanceof PermissionListener && context != null && hasPermission(context, requestCode)) {
            requesters.remove(requestCode);
            ((PermissionListener) requester).onPermissionGranted(requestCode);
        }
    }
}

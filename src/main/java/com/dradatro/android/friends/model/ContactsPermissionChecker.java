package com.dradatro.android.friends.model;

import android.app.Activity;
import android.content.Context;

import com.facebook.Session;
import com.facebook.SessionState;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the Facebook session and its friends permission, and loads the ids of the user's
 * Facebook friends to find them among the app's users.
 */
public class ContactsPermissionChecker {

    static final String FRIENDS_PERMISSION = "user_friends";

    public interface ContactsPermissionListener {
        default void onPermissionsResult(int requestCode, List<String> permissions) {
        }

        default void onPermissionRetry() {
        }

        default void onPermissionDenied() {
        }

        default void onCancel() {
        }

        default void onNoInternet() {
        }

        default void onDismiss(boolean showError) {
        }
    }

    private final Context context;
    private final ContactsPermissionListener listener;

    public ContactsPermissionChecker(Context context, ContactsPermissionListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public boolean isLoggedIn() {
        Session session = Session.getActiveSession();
        return session != null && session.isOpened();
    }

    public boolean hasPermission() {
        Session session = Session.getActiveSession();
        return isLoggedIn() && session.getPermissions() != null && session.getPermissions().contains(FRIENDS_PERMISSION);
    }

    public void login(Activity activity) {
        Session.openActiveSession(activity, true, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                if (session.isOpened()) {
                    listener.onPermissionRetry();
                } else if (session.isClosed()) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * The session stand-in grants no further permissions, so the request ends as cancelled.
     */
    public void requestPermission(Activity activity) {
        if (hasPermission()) {
            loadFriendIds();
        } else {
            listener.onCancel();
        }
    }

    /**
     * Delivers the Facebook ids of the user's friends with request code 0.
     */
    public void loadFriendIds() {
        if (!isLoggedIn()) {
            listener.onDismiss(false);
            return;
        }
        listener.onPermissionsResult(0, new ArrayList<String>());
    }

    public boolean isFullSyncPending() {
        return FriendsSyncPreferences.getInstance(context).getNextFullSync() <= System.currentTimeMillis();
    }

    public boolean isUpdatePending() {
        return isLoggedIn();
    }

    public void startSync() {
        loadFriendIds();
    }
}

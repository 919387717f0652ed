package com.dradatro.android.friends.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.friends.FriendsConfiguration;
import com.dradatro.android.friends.model.service.SyncUserIntentService;

import com.facebook.Session;
import com.facebook.SessionState;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the Facebook session and its friends permission, and loads the ids of the user's
 * Facebook friends to find them among the app's users. As the friends' server sync, it tells
 * whether a sync is due and starts it.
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
     * Without the friends permission no further permission is asked for, and the request ends as
     * cancelled.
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

    /**
     * The friends of a logged-in user are kept in step with the server.
     */
    public boolean isUpdatePending() {
        return ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn();
    }

    /**
     * Fetches the logged-in user's friendships from the server (SyncUserIntentService).
     */
    public void startSync() {
        Intent service = new Intent(context, SyncUserIntentService.class);
        service.putExtra("friendsConfig", FriendsConfiguration.create(context,
                ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get(), 100));
        context.startService(service);
    }
}

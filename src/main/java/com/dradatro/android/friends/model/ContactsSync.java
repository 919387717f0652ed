/*
 * Reads the e-mail addresses of the phone's contacts through the contacts provider and hands them
 * to a listener. startSync reports through onSyncStarted, then onContactsSynced, then
 * onSyncFinished, in that order, while loadContacts only delivers the list. Both paths first check
 * the READ_CONTACTS permission and run the query on the caller's thread. All listener methods
 * default to doing nothing, so callers override only the ones they use.
 */
package com.dradatro.android.friends.model;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;

import com.dradatro.android.common.contentProvider.CursorHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the e-mail addresses of the phone's contacts, to find them among the app's users.
 */
public class ContactsSync {

    public interface ContactsSyncListener {
        default void onSyncStarted() {
        }

        default void onSyncFinished() {
        }

        default void onSyncCancelled() {
        }

        default void onContactsSynced(int numberOfContacts, List<String> friendsList) {
        }

        default void onContactsLoaded(List<String> contactList) {
        }

        default void onContactsPermissionGranted(List<String> contactList) {
        }

        default void onServerFailure() {
        }

        default void onConnectivityChanged(boolean isConnected) {
        }
    }

    private final Context context;
    private final ContactsSyncListener listener;

    public ContactsSync(Context context, ContactsSyncListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void startSync() {
        // Without the permission, onSyncCancelled is the only callback; onSyncStarted is not sent
        // in that case.
        if (!hasPermission()) {
            listener.onSyncCancelled();
            return;
        }
        listener.onSyncStarted();
        List<String> emails = readEmails();
        // The count is the size of the list after null and duplicate addresses have been dropped.
        listener.onContactsSynced(emails.size(), emails);
        listener.onSyncFinished();
    }

    /**
     * Without the contacts permission, nothing is delivered.
     */
    public void loadContacts() {
        if (!hasPermission()) {
            return;
        }
        List<String> emails = readEmails();
        listener.onContactsLoaded(emails);
        // Both callbacks receive the same list instance.
        listener.onContactsPermissionGranted(emails);
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    private List<String> readEmails() {
        List<String> emails = new ArrayList<>();
        // Only the address column is projected, so column 0 in the loop is the address. There is
        // no selection and no sort order, so rows come in the provider's order.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Email.ADDRESS }, null, null, null);
        if (cursor != null) {
            // On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
            // runs and an empty list is returned.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                String email = cursor.getString(0);
                // Null addresses are skipped, and an address found on two contacts is kept once,
                // in the position where it first appeared.
                if (email != null && !emails.contains(email)) {
                    emails.add(email);
                }
            }
        }
        // The cursor is closed once, after reading, on every call.
        CursorHelper.closeCursor(cursor);
        return emails;
    }
}

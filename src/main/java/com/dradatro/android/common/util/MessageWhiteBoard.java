/*
 * Collects messages in a single shared first-in-first-out queue and shows them one at a time. Text
 * messages appear in a ConfirmDialog, and URL messages open the given web view activity.
 * showMessages takes the first message and shows it on the UI thread. If it is a dialog message,
 * each OK click then shows the next message in the same dialog, or dismisses the dialog once the
 * queue is empty. A registered listener hears about each added message and about the end of the
 * dialog chain.
 */
package com.dradatro.android.common.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.queue.TaskQueue;
import com.dradatro.android.common.ui.activities.MessageWhiteBoardActivity;
import com.dradatro.android.common.ui.layout.ConfirmDialog;
import com.dradatro.android.common.ui.layout.DialogUtils;

import java.util.LinkedList;
import java.util.List;

public final class MessageWhiteBoard {
    /**
     * Created by the first getInstance call, so every caller shares one queue, one listener and
     * one dialog.
     */
    private static MessageWhiteBoard instance;
    /**
     * Holds one listener at a time; setListener replaces the previous one, and null turns
     * notifications off.
     */
    private MessageWhiteBoardListener listener;
    /**
     * Used as a queue: enqueue appends at the end, and both showMessages and the click handler
     * remove index 0.
     */
    private final List<Message> messages = new LinkedList<Message>();
    /**
     * Set while a dialog chain is running and reset to null after the last message is
     * acknowledged; showMessages checks it to avoid opening a second dialog.
     */
    private ConfirmDialog dialog;

    private MessageWhiteBoard() {
    }

    public static MessageWhiteBoard getInstance() {
        if (instance == null) {
            instance = new MessageWhiteBoard();
        }
        return instance;
    }

    /**
     * The listener is called after the add, so hasMessages already returns true inside
     * onMessageAdded.
     */
    private void enqueue(final Message message) {
        messages.add(message);
        if (this.listener != null) {
            this.listener.onMessageAdded();
        }
    }

    /**
     * A null or empty message is dropped. A null title becomes "" in Message.
     */
    public final void addMessage(final String title, final String message) {
        if (message != null && !message.equals("")) {
            enqueue(new DialogMessage(title, message));
        }
    }

    /**
     * Dropped unless StringUtils.isEmpty rejects neither title nor message; link is passed as the
     * subtitle argument, which createLinkListener later requires together with url.
     */
    public final void addDialogMessage(final String title, final String message, final String link, final String url, final Drawable icon) {
        if (!StringUtils.isEmpty(title) && !StringUtils.isEmpty(message)) {
            enqueue(new DialogMessage(title, message, link, url, icon));
        }
    }

    /**
     * Only the url is checked, so a null title still queues the message and becomes "" in Message.
     */
    public final void addUrlMessage(final String title, final String url) {
        if (!StringUtils.isEmpty(url)) {
            enqueue(new UrlMessage(title, url));
        }
    }

    /**
     * Shows the queued messages one after another.
     */
    public final void showMessages(final Activity activity, final Class<? extends MessageWhiteBoardActivity> webViewActivityClass, final TaskQueue.TaskCallback callback) {
        // With nothing queued, the callback still fires with true, so callers can always wait on
        // it.
        if (messages.isEmpty()) {
            if (callback != null) {
                callback.onFinished(true);
            }
            return;
        }

        // Returns while an earlier chain's dialog has no inner dialog or is still showing; a
        // stored dialog that has since been hidden lets a new run start.
        if (this.dialog != null && (this.dialog.getDialog() == null || dialog.getDialog().isShowing())) {
            Log.d(ApplicationStatus.getInstance().getProjectConfiguration().getApplicationLogTag(), "MessageWhiteBoard::showMessages, dialog already created");
            return;
        }


        // The message is removed here, before the UI runnable runs, so hasMessages already
        // reflects the removal.
        final Message inputMessage = messages.remove(0);

        // Drives the chain: each OK click either shows the next queued message or ends the chain.
        final ConfirmDialog.ClickListener listener = new ConfirmDialog.ClickListener() {
            @Override
            public final void onClicked(final ConfirmDialog dialog) {
                // Queue empty: dismiss the dialog, clear the field so a later showMessages can
                // start again, then notify the listener and the callback.
                if (messages.isEmpty()) {
                    DialogUtils.dismissDialogIfAttached(activity, dialog.getDialog());
                    MessageWhiteBoard.this.dialog = null;
                    if (messages != null) {
                        messages.clear();
                    }
                    if (MessageWhiteBoard.this.listener != null) {
                        MessageWhiteBoard.this.listener.onMessagesShown();
                    }
                    if (callback != null) {
                        callback.onFinished(true);
                    }
                } else {
                    // Messages queued while a dialog is open are picked up here too, because the
                    // queue is read at click time.
                    Message message = messages.remove(0);
                    if (message instanceof DialogMessage) {
                        final DialogMessage dialogMessage = (DialogMessage) message;
                        ConfirmDialog.MessageDialogLinkListener linkListener = createLinkListener(activity, dialogMessage);
                        // Reuses the open dialog and passes this same listener again, so the next
                        // click continues the chain.
                        dialog.setContentWithLink(message.title, dialogMessage.message, activity.getString(AppResources.StringResources.ok), null, dialogMessage.subtitle, 0, this, null, linkListener);
                        if (dialogMessage.icon != null) {
                            dialog.setIcon(dialogMessage.icon);
                        }
                    } else {
                        // For a URL message the dialog is left as it is, and the activity is
                        // started without a request code.
                        UrlMessage urlMessage = (UrlMessage) message;
                        Intent intent = new Intent(activity, webViewActivityClass);
                        intent.putExtra("url", urlMessage.url);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(AppResources.AnimationResources.transitionEnter, AppResources.AnimationResources.transitionExit);
                    }
                }
            }
        };

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (inputMessage instanceof DialogMessage) {
                    dialog = new ConfirmDialog(activity);
                    DialogMessage dialogMessage = (DialogMessage) inputMessage;
                    ConfirmDialog.MessageDialogLinkListener linkListener = createLinkListener(activity, dialogMessage);
                    dialog.setContentWithLink(dialogMessage.title, dialogMessage.message,
                            activity.getString(AppResources.StringResources.ok), null, dialogMessage.subtitle, 0, listener, null, linkListener);
                    // Back and outside touches are disabled, so the OK button and its listener are
                    // the only way through the chain.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCallback(callback);
                    if (dialogMessage.icon != null) {
                        dialog.setIcon(dialogMessage.icon);
                    }
                    DialogUtils.showDialog(activity, dialog.getDialog());
                } else {
                    // A first message that is a URL creates no dialog, and the callback reports
                    // false at once. Any remaining messages stay queued until showMessages is
                    // called again.
                    final UrlMessage urlMessage = (UrlMessage) inputMessage;
                    Intent intent = new Intent(activity, webViewActivityClass);
                    intent.putExtra("url", urlMessage.url);
                    activity.startActivityForResult(intent, 8126);
                    if (callback != null) {
                        callback.onFinished(false);
                    }
                    activity.overridePendingTransition(AppResources.AnimationResources.transitionEnter, AppResources.AnimationResources.transitionExit);
                }
            }
        });
    }

    private static ConfirmDialog.MessageDialogLinkListener createLinkListener(final Activity activity, final DialogMessage dialogMessage) {
        // A link is offered only when both subtitle and url are non-empty; otherwise null is
        // passed to the dialog.
        if (StringUtils.isEmpty(dialogMessage.subtitle) || StringUtils.isEmpty(dialogMessage.url)) {
            return null;
        }
        final String url = dialogMessage.url;
        return new ConfirmDialog.MessageDialogLinkListener() {
            @Override
            public void onLinkClicked() {
                final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(browserIntent);
            }
        };
    }

    public final boolean hasMessages() {
        return !messages.isEmpty();
    }

    public final void setListener(final MessageWhiteBoardListener listener) {
        this.listener = listener;
    }

    /**
     * onMessagesShown is only called when the last dialog message is acknowledged, not after a URL
     * message is opened.
     */
    public interface MessageWhiteBoardListener {
        void onMessageAdded();

        void onMessagesShown();
    }

    private abstract class Message {
        String title;

        public Message(final String title) {
            // A null title is stored as "" so dialog content never receives null.
            this.title = title == null ? "" : title;
        }
    }

    private final class DialogMessage extends Message {
        public String message;
        public String subtitle;
        public String url;
        public Drawable icon;

        public DialogMessage(final String title, final String message) {
            super(title);
            this.message = message == null ? "" : message;
        }

        public DialogMessage(final String title, final String message, final String subtitle, final String url, final Drawable icon) {
            this(title, message);
            this.subtitle = subtitle;
            this.url = url;
            this.icon = icon;
        }
    }

    private final class UrlMessage extends Message {
        public String url;

        public UrlMessage(final String title, final String url) {
            super(title);
            this.url = url;
        }
    }
}

package com.dradatro.android.common.util;

/**
 * Holds a message for the user that a later screen shows: it is put on the message white board,
 * which the main screen shows once no session runs.
 */
public final class DialogManager {
    private static DialogManager instance;

    private DialogManager() {
    }

    public static synchronized DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    public void setPendingMessage(String title, String message) {
        MessageWhiteBoard.getInstance().addMessage(title, message);
    }
}

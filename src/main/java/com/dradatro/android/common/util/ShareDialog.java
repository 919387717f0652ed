/*
 * Wraps an AlertDialog whose title and message are the subject and body and whose positive button
 * sends them as a plain-text ACTION_SEND through a system chooser. The Builder collects the
 * values, build() creates the dialog at once, and show() only displays it.
 */
package com.dradatro.android.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Shows an invitation text with one button that hands subject and text to the phone's share
 * targets (mail, messengers).
 */
public class ShareDialog {

    private final Dialog dialog;

    private ShareDialog(final Builder builder) {
        dialog = new AlertDialog.Builder(builder.activity)
                .setTitle(builder.subject)
                .setMessage(builder.body)
                .setPositiveButton(builder.buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The intent is built at click time from the builder the dialog keeps, so
                        // setter calls made after build() change what is shared but not the title
                        // and message already shown.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, builder.subject);
                        intent.putExtra(Intent.EXTRA_TEXT, builder.body);
                        // The chooser takes the button text as its title and lists the apps that
                        // accept a text/plain send.
                        builder.activity.startActivity(Intent.createChooser(intent, builder.buttonText));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void show() {
        dialog.show();
    }

    /**
     * Every value but the activity stays null until its setter runs.
     */
    public static class Builder {
        private final Activity activity;
        private String buttonText;
        private String body;
        private String subject;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public ShareDialog build() {
            return new ShareDialog(this);
        }
    }
}

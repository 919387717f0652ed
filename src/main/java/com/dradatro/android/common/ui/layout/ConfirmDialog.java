/*
 * Builds a dialog in code the first time a call needs it, then lets each setContent call fill or
 * refill its icon, title, message, link and two buttons. Each such call replaces the click
 * handlers set by the previous one. The cancel and touch-outside settings are kept in fields, so
 * they apply whether they are set before or after the dialog exists. A cancel by the back key or
 * an outside tap goes first to the optional cancel listener and then to the task callback with
 * false. Button clicks reach only their own listeners and never the callback.
 */
package com.dradatro.android.common.ui.layout;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradatro.android.common.queue.TaskQueue;

/**
 * A dialog with a title, a message, an optional link and one or two buttons. The buttons do not
 * close it by themselves: each listener decides (most call dismiss). Without a listener a button
 * just closes the dialog. The content can be replaced while it is showing.
 */
public class ConfirmDialog {

    /**
     * Gets the dialog itself, so a handler can dismiss it or put new content in it while it is
     * showing.
     */
    public interface ClickListener {
        void onClicked(ConfirmDialog dialog);
    }

    /**
     * Same as ClickListener, under the name some screens use.
     */
    public interface OnClickListener extends ClickListener {
    }

    /**
     * Handler for the second button: it has the same shape as ClickListener but is a distinct
     * type, so one cannot be passed where the other is expected.
     */
    public interface SecondaryClickListener {
        void onClicked(ConfirmDialog dialog);
    }

    /**
     * Runs when the link text under the message is tapped; the dialog stays open unless the
     * handler closes it.
     */
    public interface MessageDialogLinkListener {
        void onLinkClicked();
    }

    private final Context context;
    /**
     * Null until ensureDialog first runs, so getDialog returns null before any call to setup,
     * setContent, create, show or setIcon.
     */
    private Dialog dialog;
    private ImageView iconView;
    private TextView titleView;
    private TextView messageView;
    private TextView linkView;
    private Button primaryButton;
    private Button secondaryButton;
    /**
     * Defaults to true; kept here so a value set before the dialog is built is applied inside
     * ensureDialog.
     */
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private DialogInterface.OnCancelListener onCancelListener;
    /**
     * Only cancels reach it, always with false; no button click calls it.
     */
    private TaskQueue.TaskCallback callback;

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    /**
     * Sets the content; iconResId 0 shows no icon, a null secondaryText no second button.
     */
    public void setup(String title, String message, String primaryText, String secondaryText, int iconResId,
                      ClickListener primaryListener, SecondaryClickListener secondaryListener) {
        setContentWithLink(title, message, primaryText, secondaryText, null, iconResId, primaryListener, secondaryListener, null);
    }

    public void setContent(String title, String message, String primaryText, String secondaryText, int iconResId,
                           ClickListener primaryListener, SecondaryClickListener secondaryListener) {
        // Identical to setup: both pass no link text and no link listener, so the link line is
        // hidden.
        setContentWithLink(title, message, primaryText, secondaryText, null, iconResId, primaryListener, secondaryListener, null);
    }

    /**
     * As setContent, with linkText shown under the message; a tap on it goes to linkListener.
     */
    public void setContentWithLink(String title, String message, String primaryText, String secondaryText, String linkText, int iconResId,
                                   final ClickListener primaryListener, final SecondaryClickListener secondaryListener,
                                   final MessageDialogLinkListener linkListener) {
        // Builds the views on the first call only; later calls reuse the same views, which is what
        // lets content be replaced while the dialog is showing.
        ensureDialog();
        titleView.setText(title);
        // A null title and an empty title both collapse the title line.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        messageView.setText(message);
        if (iconResId != 0) {
            iconView.setImageResource(iconResId);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        // The link needs both text and a listener; if either is missing it is hidden, so link text
        // with a null listener shows nothing.
        if (!TextUtils.isEmpty(linkText) && linkListener != null) {
            linkView.setText(linkText);
            linkView.setVisibility(View.VISIBLE);
            linkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    linkListener.onLinkClicked();
                }
            });
        } else {
            linkView.setVisibility(View.GONE);
        }
        primaryButton.setText(primaryText);
        // Only null hides the button; an empty string still shows an empty button.
        primaryButton.setVisibility(primaryText == null ? View.GONE : View.VISIBLE);
        // Each call installs a new handler that replaces the last one; a null listener falls back
        // to dismiss, so a visible button always does something.
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (primaryListener != null) {
                    primaryListener.onClicked(ConfirmDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        secondaryButton.setText(secondaryText);
        secondaryButton.setVisibility(secondaryText == null ? View.GONE : View.VISIBLE);
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (secondaryListener != null) {
                    secondaryListener.onClicked(ConfirmDialog.this);
                } else {
                    dismiss();
                }
            }
        });
    }

    private void ensureDialog() {
        if (dialog != null) {
            return;
        }
        // 16dp converted to pixels for the current screen; at density 2 this is 32 px, and the
        // message gets half of it (16 px) above and below.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        iconView = new ImageView(context);
        root.addView(iconView);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        root.addView(titleView);
        messageView = new TextView(context);
        messageView.setPadding(0, padding / 2, 0, padding / 2);
        root.addView(messageView);
        linkView = new TextView(context);
        root.addView(linkView);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Secondary is added to the row first, so it sits to the left of primary.
        secondaryButton = new Button(context);
        primaryButton = new Button(context);
        buttons.addView(secondaryButton);
        buttons.addView(primaryButton);
        root.addView(buttons);

        dialog = new Dialog(context);
        // Hides the platform title bar, because the title is a TextView inside the layout.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // The wrapper reads onCancelListener and callback only when a cancel happens, so either
        // may be set after the dialog is built.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (onCancelListener != null) {
                    onCancelListener.onCancel(d);
                }
                if (callback != null) {
                    callback.onFinished(false);
                }
            }
        });
    }

    /**
     * Builds the dialog if needed and returns it without showing it.
     */
    public Dialog create() {
        ensureDialog();
        return dialog;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void show() {
        create().show();
    }

    /**
     * Does nothing when the dialog was never built or is not showing, so repeated calls from
     * handlers have no effect.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * A null drawable hides the icon view.
     */
    public void setIcon(Drawable icon) {
        ensureDialog();
        iconView.setImageDrawable(icon);
        iconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Stores the value for a later build and also applies it now if the dialog already exists.
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        }
    }

    /**
     * Read only at cancel time; dismiss and button clicks do not reach it.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.onCancelListener = listener;
    }

    /**
     * Told with false when the dialog is cancelled (back or outside tap) instead of clicked.
     */
    public void setCallback(TaskQueue.TaskCallback callback) {
        this.callback = callback;
    }
}

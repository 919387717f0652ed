/*
 * Builds a tip popup in code: the constructor lays out an optional bold title and an optional
 * message in a padded vertical layout and wraps it in a non-focusable PopupWindow, and show places
 * it below a target or centres it in the window. A tap on the content or a touch outside closes
 * it, and the callback passed to show runs on each close. Builder collects resource text and calls
 * the constructor.
 */
package com.dradatro.android.common.ui.view.bubble;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradatro.android.common.R;

/**
 * A tip bubble: a title and a message shown next to the view it explains (in the middle of the
 * window without one). A tap anywhere closes it.
 */
public class Bubble {
    private final PopupWindow popup;

    Bubble(Context context, CharSequence title, CharSequence message) {
        // 12dp converted to pixels for the current density, e.g. 24 px at density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        int textColor = context.getResources().getColor(R.color.bubble_text);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(context.getResources().getColor(R.color.bubble_background));
        // A null title or message leaves that line out; with both null the bubble is an empty
        // padded box.
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setTextColor(textColor);
            content.addView(titleView);
        }
        if (message != null) {
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setTextColor(textColor);
            content.addView(messageView);
        }
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A transparent background together with outside touch enabled lets a touch outside the
        // popup dismiss it.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Shows the bubble below the target, or centred in the window when there is no target on
     * screen; onDismiss runs when it closes.
     */
    public void show(Window window, View target, final Runnable onDismiss) {
        // Replaced on each show, so only the latest callback runs when the bubble closes.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onDismiss != null) {
                    onDismiss.run();
                }
            }
        });
        // A window token means the target is attached to a window; without one the bubble is
        // centred on the window's decor view instead.
        if (target != null && target.getWindowToken() != null) {
            popup.showAsDropDown(target);
        } else {
            popup.showAtLocation(window.getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void dismiss() {
        // Guarded so dismissing a closed bubble does nothing and does not run the callback again.
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Builds a bubble from string resources.
     */
    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleResId) {
            // getText keeps any styling in the resource string.
            this.title = context.getText(titleResId);
            return this;
        }

        public Builder setMessage(int messageResId) {
            this.message = context.getText(messageResId);
            return this;
        }

        /**
         * Same as setMessage.
         */
        public Builder setDescription(int descriptionResId) {
            return setMessage(descriptionResId);
        }

        public Bubble build() {
            return new Bubble(context, title, message);
        }
    }
}

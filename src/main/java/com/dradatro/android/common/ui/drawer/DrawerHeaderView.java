/*
 * Builds the drawer's header in code: a 64 dp avatar, a name line and a subtitle line on the
 * primary colour, with 16 dp padding. update reads the shared user settings to pick the avatar and
 * the name. Clicks on the header, the avatar and the name each call their own listener method when
 * a listener is set. The background and top padding can be changed for drawing behind the status
 * bar.
 */
package com.dradatro.android.common.ui.drawer;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;

/**
 * Top of the drawer: the user's avatar and name. Clicks on the header, the avatar and the name go
 * to the listener.
 */
public class DrawerHeaderView extends LinearLayout {

    /**
     * Only the three click methods must be implemented.
     */
    public interface Listener {
        void onHeaderClick();

        void onHeaderIconClick();

        void onHeaderTextClick();

        /** The drawer's statistics screens answer these; others ignore them. */
        default void onLoginClicked() {
        }

        default void onDashboardClicked() {
        }

        default void onFriendsClicked() {
        }
    }

    /**
     * May stay null; each click handler checks it before calling.
     */
    public Listener listener;
    private final ImageView icon;
    private final TextView name;
    private final TextView subtitle;
    /**
     * 16 dp in pixels, kept so setTopInset can rebuild the padding. For example, density 2 gives
     * 32 px.
     */
    private final int padding;

    public DrawerHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(context.getResources().getColor(AppResources.ColorResources.primary));

        icon = new ImageView(context);
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        addView(icon, new LayoutParams(size, size));
        name = new TextView(context);
        name.setTextColor(Color.WHITE);
        name.setGravity(Gravity.START);
        addView(name, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        subtitle = new TextView(context);
        subtitle.setTextColor(Color.WHITE);
        addView(subtitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Fills the views once at construction; after the user changes, update must be called
        // again.
        update();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHeaderClick();
                }
            }
        });
        // The avatar and the name have their own listeners, so clicks on them reach their own
        // methods rather than onHeaderClick.
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHeaderIconClick();
                }
            }
        });
        name.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHeaderTextClick();
                }
            }
        });
    }

    /**
     * Shows the current user: avatar by gender, and the full name once logged in.
     */
    public void update() {
        User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        // Only "f", in any case, gives the female avatar; any other value, including null, gives
        // the male one.
        boolean female = "f".equalsIgnoreCase(user.gender.get());
        icon.setImageResource(female ? AppResources.DrawableIds.avatarPlaceholderFemale : AppResources.DrawableIds.avatarPlaceholderMale);
        // trim drops the space when one part is empty. For example, "Anna" with an empty last name
        // becomes "Anna".
        String fullName = (user.firstName.get() + " " + user.lastName.get()).trim();
        // Logged-out users and empty names both show an empty line.
        name.setText(user.isUserLoggedIn() && !TextUtils.isEmpty(fullName) ? fullName : "");
    }

    /**
     * A line under the name, e.g. the user's total distance and number of activities.
     */
    public void setSubtitle(String text) {
        subtitle.setText(text);
    }

    public void setTransparent(boolean transparent) {
        if (transparent) {
            setBackgroundColor(Color.TRANSPARENT);
        } else {
            // Restores the same colour the constructor sets.
            setBackgroundColor(getResources().getColor(AppResources.ColorResources.primary));
        }
    }

    /**
     * Moves the content below the status bar when the drawer is drawn behind it.
     */
    public void setTopInset(int topInset) {
        // Built from the fixed padding, so repeated calls do not add up. For example, padding 32
        // and an inset of 48 give a top padding of 80.
        setPadding(padding, padding + topInset, padding, padding);
    }
}

/*
 * Binds a request's name and routes clicks on the accept and decline buttons to the listener,
 * telling them apart by the clicked view. Its package-visible fullName also builds the names in
 * FriendItemViewHolder.
 */
package com.dradatro.android.friends.view.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dradatro.android.friends.R;
import com.dradatro.android.friends.model.data.Friend;

/**
 * A friend request's row with its accept and decline buttons.
 */
public final class FriendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public interface Listener {
        void onFriendAccepted(Friend friend);

        void onFriendDeclined(Friend friend);
    }

    private final Listener listener;
    private final TextView name;
    private final View accept;
    private final View decline;
    private Friend friend;

    public FriendViewHolder(View itemView, Listener listener) {
        super(itemView);
        this.listener = listener;
        name = (TextView) itemView.findViewById(R.id.friend_name);
        accept = itemView.findViewById(R.id.friend_accept);
        decline = itemView.findViewById(R.id.friend_decline);
        accept.setOnClickListener(this);
        decline.setOnClickListener(this);
    }

    public void bind(Friend friend) {
        this.friend = friend;
        name.setText(fullName(friend));
    }

    /**
     * Turns the row's pressed state on and straight back off, so a pressed-state background gets
     * one press change.
     */
    public void highlight() {
        itemView.setPressed(true);
        itemView.setPressed(false);
    }

    @Override
    public void onClick(View v) {
        // Clicks before the first bind are ignored.
        if (friend == null) {
            return;
        }
        if (v == accept) {
            listener.onFriendAccepted(friend);
        } else if (v == decline) {
            listener.onFriendDeclined(friend);
        }
    }

    static String fullName(Friend friend) {
        // Null names become empty and trim drops the joining space: first "Jo" and last null give
        // "Jo", both null give an empty string. friend.user must not be null.
        String first = friend.user.firstName == null ? "" : friend.user.firstName;
        String last = friend.user.lastName == null ? "" : friend.user.lastName;
        return (first + " " + last).trim();
    }
}

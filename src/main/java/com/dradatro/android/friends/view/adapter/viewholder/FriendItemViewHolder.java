/*
 * Shows one user's name and a label chosen from the friendship status, and reports taps on the
 * whole row to the listener. The name comes from FriendViewHolder.fullName, so a missing first or
 * last name leaves no stray space.
 */
package com.dradatro.android.friends.view.adapter.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dradatro.android.friends.R;
import com.dradatro.android.friends.model.data.Friend;

/**
 * A friend's row: name and friendship state; a tap on the row reports the friend.
 */
public final class FriendItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public interface Listener {
        void onFriendClicked(Friend friend);

        void onFriendRemoved(Friend friend);
    }

    private final Listener listener;
    private final TextView name;
    private final TextView status;
    /**
     * Set by bind; a tap before the first bind is ignored.
     */
    private Friend friend;

    public FriendItemViewHolder(View itemView, Listener listener) {
        super(itemView);
        this.listener = listener;
        name = (TextView) itemView.findViewById(R.id.friend_name);
        status = (TextView) itemView.findViewById(R.id.friend_status);
        itemView.setOnClickListener(this);
    }

    public void bind(Context context, Friend friend) {
        this.friend = friend;
        name.setText(FriendViewHolder.fullName(friend));
        int text;
        // Statuses 2 and 4 get their own labels and any other value, e.g. 0 or 3, gets
        // friends_status_add; friend.friendship must not be null.
        if (friend.friendship.status == 2) {
            text = R.string.friends_status_friends;
        } else if (friend.friendship.status == 4) {
            text = R.string.friends_status_requested;
        } else {
            text = R.string.friends_status_add;
        }
        status.setText(context.getString(text));
    }

    @Override
    public void onClick(View v) {
        if (friend != null) {
            listener.onFriendClicked(friend);
        }
    }
}

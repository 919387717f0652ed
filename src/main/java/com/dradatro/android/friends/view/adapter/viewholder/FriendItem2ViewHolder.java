package com.dradatro.android.friends.view.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Any other row, e.g. the empty suggestions row.
 */
public final class FriendItem2ViewHolder extends RecyclerView.ViewHolder {

    public interface Listener {
    }

    public FriendItem2ViewHolder(View itemView, Listener listener) {
        super(itemView);
    }
}

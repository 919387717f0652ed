/*
 * Binds an ActionItem's title and optional subtitle, both string resource ids, into a row and
 * reports taps on the whole row with the bound item.
 */
package com.dradatro.android.friends.view.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dradatro.android.friends.R;
import com.dradatro.android.friends.presenter.items.ActionItem;

public final class ActionItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public interface Listener {
        void onActionSelected(ActionItem item);
    }

    private final Listener listener;
    private final TextView name;
    private final TextView status;
    /**
     * Null until the first bind; taps before then are ignored.
     */
    private ActionItem item;

    public ActionItemViewHolder(View itemView, Listener listener) {
        super(itemView);
        this.listener = listener;
        name = (TextView) itemView.findViewById(R.id.friend_name);
        status = (TextView) itemView.findViewById(R.id.friend_status);
        itemView.setOnClickListener(this);
    }

    public void bind(ActionItem item) {
        this.item = item;
        name.setText(item.title);
        // 0 means no subtitle, as the three-argument ActionItem constructor sets; clearing the
        // text keeps a recycled holder from showing the previous row's subtitle.
        if (item.subtitle != 0) {
            status.setText(item.subtitle);
        } else {
            status.setText(null);
        }
    }

    @Override
    public void onClick(View v) {
        if (item != null) {
            listener.onActionSelected(item);
        }
    }
}

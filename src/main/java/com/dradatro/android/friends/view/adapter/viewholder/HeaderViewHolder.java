/*
 * Shows a HeaderItem's title in the header row; bind only sets text, so it can run again on each
 * recycled holder.
 */
package com.dradatro.android.friends.view.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dradatro.android.friends.R;
import com.dradatro.android.friends.presenter.items.HeaderItem;

public final class HeaderViewHolder extends RecyclerView.ViewHolder {

    public interface Listener {
        void onStartRequested();

        void onStopRequested();
    }

    private final TextView title;

    public HeaderViewHolder(View itemView, Listener listener) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.friends_header_title);
    }

    /**
     * title is a String, so setText shows it as given instead of looking up a resource.
     */
    public void bind(HeaderItem item) {
        title.setText(item.title);
    }
}

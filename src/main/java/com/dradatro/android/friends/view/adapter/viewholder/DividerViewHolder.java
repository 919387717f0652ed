/*
 * Holds a divider row's view; it binds no data and handles no input.
 */
package com.dradatro.android.friends.view.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class DividerViewHolder extends RecyclerView.ViewHolder {

    public DividerViewHolder(View itemView) {
        super(itemView);
    }
}

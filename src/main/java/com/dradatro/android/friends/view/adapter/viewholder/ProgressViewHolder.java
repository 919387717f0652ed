/*
 * Holds a loading row's view; it binds no data, so every ProgressItem id looks the same.
 */
package com.dradatro.android.friends.view.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class ProgressViewHolder extends RecyclerView.ViewHolder {

    public ProgressViewHolder(View itemView) {
        super(itemView);
    }
}

/*
 * Feeds a RecyclerView from a mixed list of FriendItem2 rows. Each row's runtime class, and for
 * friends the friendship state, maps to one of seven view types, and the adapter creates and binds
 * a holder for each type. It passes itself as listener to the holders that take one and forwards
 * each of their callbacks unchanged to the single Listener given at construction. The
 * constructor's list is kept and edited in place by replaceItems, updateItem and replaceItem, and
 * each of these sends the matching change notification after the edit.
 */
package com.dradatro.android.friends.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradatro.android.friends.R;
import com.dradatro.android.friends.presenter.items.ActionItem;
import com.dradatro.android.friends.presenter.items.DividerItem;
import com.dradatro.android.friends.presenter.items.FriendItem;
import com.dradatro.android.friends.presenter.items.FriendItem2;
import com.dradatro.android.friends.presenter.items.HeaderItem;
import com.dradatro.android.friends.presenter.items.ProgressItem;
import com.dradatro.android.friends.model.data.Friend;
import com.dradatro.android.friends.view.adapter.viewholder.ActionItemViewHolder;
import com.dradatro.android.friends.view.adapter.viewholder.DividerViewHolder;
import com.dradatro.android.friends.view.adapter.viewholder.FriendItem2ViewHolder;
import com.dradatro.android.friends.view.adapter.viewholder.FriendItemViewHolder;
import com.dradatro.android.friends.view.adapter.viewholder.FriendViewHolder;
import com.dradatro.android.friends.view.adapter.viewholder.HeaderViewHolder;
import com.dradatro.android.friends.view.adapter.viewholder.ProgressViewHolder;

import java.util.List;

public final class FriendsAdapter extends RecyclerView.Adapter implements FriendItem2ViewHolder.Listener, FriendItemViewHolder.Listener, ActionItemViewHolder.Listener, FriendViewHolder.Listener, HeaderViewHolder.Listener {
    /**
     * Kept for the FriendItemViewHolder bind, which is the only bind that takes a context.
     */
    private final Context context;
    /**
     * Held by reference, so the caller's list and the adapter's rows are the same object; changes
     * made outside must be followed by a notify call.
     */
    private final List<FriendItem2> items;
    private final LayoutInflater inflater;
    private final Listener listener;

    public FriendsAdapter(Context context, List<FriendItem2> items, Listener listener) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Clears the held list and then refills it, so the argument must be a different list object:
     * passing the held list itself would empty it before addAll reads it. A full data-set change
     * is signalled, so no item animations run.
     */
    public final void replaceItems(List<FriendItem2> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Finds the slot by equals, so the new item replaces an old one only when they compare equal;
     * an item with no match is ignored and nothing is notified.
     */
    public final void updateItem(FriendItem2 item) {
        int position = this.items.indexOf(item);
        if (position != -1) {
            this.items.set(position, item);
            notifyItemChanged(position);
        }
    }

    /**
     * Builds the holder for a type from getItemViewType: 0 header, 1 friend, 2 friend request, 3
     * action (same layout as 1), 4 divider, 5 progress, 6 generic. Any other type yields null,
     * which getItemViewType never returns.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 0) {
            viewHolder = new HeaderViewHolder(inflate(R.layout.list_item_friends_header, parent), this);
        } else if (viewType == 1) {
            viewHolder = new FriendItemViewHolder(inflate(R.layout.list_item_friend, parent), this);
        } else if (viewType == 2) {
            viewHolder = new FriendViewHolder(inflate(R.layout.list_item_friend_request, parent), this);
        } else if (viewType == 3) {
            viewHolder = new ActionItemViewHolder(inflate(R.layout.list_item_friend, parent), this);
        } else if (viewType == 4) {
            // Divider and progress holders take no listener, so they have no callbacks to forward.
            viewHolder = new DividerViewHolder(inflate(R.layout.list_item_divider, parent));
        } else if (viewType == 5) {
            viewHolder = new ProgressViewHolder(inflate(R.layout.list_item_progress, parent));
        } else if (viewType == 6) {
            viewHolder = new FriendItem2ViewHolder(inflate(R.layout.list_item_generic, parent), this);
        }
        return viewHolder;
    }

    /**
     * Binds only types 0 to 3; divider, progress and generic holders get no data here. The type is
     * recomputed from the item, so the casts match the holder from onCreateViewHolder as long as
     * the row at this position has not changed class since then.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FriendItem2 item = this.items.get(position);
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            ((HeaderViewHolder) holder).bind((HeaderItem) item);
        } else if (viewType == 1) {
            ((FriendItemViewHolder) holder).bind(this.context, ((FriendItem) item).friend);
        } else if (viewType == 2) {
            ((FriendViewHolder) holder).bind(((FriendItem) item).friend);
        } else if (viewType == 3) {
            ((ActionItemViewHolder) holder).bind((ActionItem) item);
        }
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    /**
     * The checks run in this order, and an item of none of the listed classes falls through to
     * type 6. A FriendItem with status 4 and initiator false gives 2; with initiator true, or with
     * any other status, it gives 1.
     */
    @Override
    public final int getItemViewType(int position) {
        FriendItem2 item = this.items.get(position);
        if (item instanceof HeaderItem) {
            return 0;
        }
        if (item instanceof FriendItem) {
            Friend friend = ((FriendItem) item).friend;
            // a status 4 friendship not initiated by this side gets its own view type
            return friend.friendship.status == 4 && !friend.friendship.initiator ? 2 : 1;
        } else if (item instanceof ActionItem) {
            return 3;
        } else {
            if (item instanceof DividerItem) {
                return 4;
            }
            if (item instanceof ProgressItem) {
                return 5;
            }
            return 6;
        }
    }

    /**
     * This and the callbacks below forward to the constructor's Listener, which must be non-null
     * or the first holder event throws.
     */
    @Override
    public final void onStopRequested() {
        this.listener.onStopRequested();
    }

    @Override
    public final void onFriendDeclined(Friend item) {
        this.listener.onFriendDeclined(item);
    }

    @Override
    public final void onFriendAccepted(Friend item) {
        this.listener.onFriendAccepted(item);
    }

    @Override
    public final void onFriendRemoved(Friend item) {
        this.listener.onFriendRemoved(item);
    }

    @Override
    public final void onActionSelected(ActionItem item) {
        this.listener.onActionSelected(item);
    }

    @Override
    public final void onFriendClicked(Friend item) {
        this.listener.onFriendClicked(item);
    }

    @Override
    public final void onStartRequested() {
        this.listener.onStartRequested();
    }

    /**
     * Inflates with attachToRoot false so the parent's layout params apply, while RecyclerView
     * attaches the view itself.
     */
    private View inflate(int layoutId, ViewGroup root) {
        return this.inflater.inflate(layoutId, root, false);
    }

    /**
     * Returns -1 when no row equals the item, as List.indexOf does.
     */
    public final int findPosition(FriendItem2 item) {
        return this.items.indexOf(item);
    }

    /**
     * Swaps one row for zero or more rows at the same index. For example, replacing the item at 3
     * with two items gives a removal at 3 and then an insert of positions 3 and 4; an empty list
     * leaves only the removal. The removal is notified first so each notification matches the list
     * at that step.
     */
    public final void replaceItem(FriendItem2 item, List<FriendItem2> items) {
        int position = this.items.indexOf(item);
        if (position != -1) {
            this.items.remove(position);
            notifyItemRemoved(position);
            this.items.addAll(position, items);
            notifyItemRangeInserted(position, items.size());
        }
    }

    /**
     * No-op Listener, so a caller can override only the callbacks it needs.
     */
    public static class SimpleListener implements Listener {
        @Override
        public void onFriendRemoved(Friend friend) {}

        @Override
        public void onFriendDeclined(Friend friend) {}

        @Override
        public void onFriendClicked(Friend friend) {}

        @Override
        public void onActionSelected(ActionItem item) {}

        @Override
        public void onStartRequested() {}

        @Override
        public void onStopRequested() {}

        @Override
        public void onFriendAccepted(Friend friend) {}
    }

    /**
     * Receives every holder event the adapter forwards: start and stop requests, action picks,
     * friend clicks, and removal, decline and acceptance of friends.
     */
    public interface Listener {
        void onStartRequested();

        void onActionSelected(ActionItem item);

        void onFriendClicked(Friend friend);

        void onStopRequested();

        void onFriendRemoved(Friend friend);

        void onFriendDeclined(Friend friend);

        void onFriendAccepted(Friend friend);
    }
}

/*
 * Lists the sessions of a calendar day, given by their ids, in a dialog and posts the picked one
 * as a sticky MonthSelectedEvent. loadSessions queries the content provider once when the dialog
 * is built and copies each row into an Item; the adapter renders these items, and the click
 * listener reads the same list by position.
 */
package com.dradatro.android.tablet.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.tablet.events.MonthSelectedEvent;
import com.dradatro.android.util.WorkoutResourceMapper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Lets the user pick one of the sessions of a calendar day. The picked session is posted as the
 * selection, as a tap on a day with a single session does.
 */
public class SessionSelectDialogFragment extends DialogFragment {

    /**
     * Key of the id list in the arguments, which the framework keeps when it recreates the dialog.
     */
    private static final String EXTRA_SESSION_IDS = "sessionIds";

    /**
     * A session row of the list.
     */
    private static final class Item {
        /**
         * Values are copied out of the cursor so that it can be closed before the list is shown.
         */
        int sessionId;
        int sportType;
        long startTime;
        float distance;
        long duration;
        /**
         * True for a manual entry or a session without distance; passed on as the event's
         * showDetail.
         */
        boolean manual;
    }

    public static SessionSelectDialogFragment newInstance(final ArrayList<Integer> sessionIds) {
        final SessionSelectDialogFragment fragment = new SessionSelectDialogFragment();
        final Bundle args = new Bundle();
        args.putIntegerArrayList(EXTRA_SESSION_IDS, sessionIds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Sessions deleted since the ids were gathered drop out, so the list can be shorter than
        // the id list, and its positions are what the click handler indexes.
        final List<Item> items = loadSessions(getActivity(), getArguments().getIntegerArrayList(EXTRA_SESSION_IDS));
        // Resource 0 is passed because getView inflates the row itself.
        final ArrayAdapter<Item> adapter = new ArrayAdapter<Item>(getActivity(), 0, items) {
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                // Recycled rows are reused as they are; every field below is set on each call, so
                // nothing from the earlier item remains.
                final View v = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.list_item_tablet_session_select, parent, false);
                final Item item = getItem(position);
                ((ImageView) v.findViewById(R.id.list_item_tablet_session_select_icon))
                    .setImageResource(WorkoutResourceMapper.getIconResource(item.sportType, getContext()));
                ((TextView) v.findViewById(R.id.list_item_tablet_session_select_time))
                    .setText(WorkoutResourceMapper.formatDateTime(getContext(), item.startTime));
                ((TextView) v.findViewById(R.id.list_item_tablet_session_select_values))
                    .setText(WorkoutResourceMapper.formatDistance(item.distance, getContext()) + " · "
                        + WorkoutResourceMapper.formatDuration(item.duration));
                return v;
            }
        };

        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.tablet_select_session)
            .setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    final Item item = items.get(which);
                    final Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(item.startTime);
                    // Same key as MonthSelectedEvent.month: day 45 of year Y gives Y * 1000 + 45,
                    // counted in the device's time zone.
                    final int dateKey = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
                    // Posted sticky so that subscribers registering later, such as a preview
                    // started afterwards, still receive the selection.
                    EventBus.getDefault().postSticky(new MonthSelectedEvent(item.sessionId, dateKey, item.manual));
                    dismiss();
                }
            })
            .setNegativeButton(R.string.cancel, null)
            .create();
    }

    /**
     * The given sessions that are not deleted, oldest first.
     */
    private static List<Item> loadSessions(final Context context, final ArrayList<Integer> sessionIds) {
        final List<Item> items = new ArrayList<Item>();
        // With no ids, an empty list is returned without a query; an empty IN () would not be
        // valid SQL.
        if (sessionIds == null || sessionIds.isEmpty()) {
            return items;
        }
        final StringBuilder selection = new StringBuilder("deletedAt < 0 AND _ID IN (");
        final String[] args = new String[sessionIds.size()];
        for (int i = 0; i < args.length; i++) {
            // One placeholder per id: three ids give IN (?,?,?), with the ids passed as the
            // arguments.
            selection.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(sessionIds.get(i));
        }
        selection.append(")");

        // deletedAt < 0 keeps sessions that are not deleted; rows come oldest first.
        final Cursor cursor = context.getContentResolver().query(DradatroContentProvider.sessionsUri,
            new String[] { "_ID", "startTime", "sportType", "distance", "runtime", "workoutType" },
            selection.toString(), args, "startTime ASC");
        // A null cursor gives an empty list; a cursor is closed in finally even if reading a row
        // throws.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    final Item item = new Item();
                    item.sessionId = cursor.getInt(cursor.getColumnIndex("_ID"));
                    item.startTime = cursor.getLong(cursor.getColumnIndex("startTime"));
                    item.sportType = cursor.getInt(cursor.getColumnIndex("sportType"));
                    item.distance = cursor.getFloat(cursor.getColumnIndex("distance"));
                    item.duration = cursor.getLong(cursor.getColumnIndex("runtime"));
                    // the same rule as the calendar's session entries
                    item.manual = WorkoutType.Type.getType(cursor.getInt(cursor.getColumnIndex("workoutType"))) == WorkoutType.Type.ManualEntry
                        || cursor.getLong(cursor.getColumnIndex("distance")) == 0;
                    items.add(item);
                }
            } finally {
                cursor.close();
            }
        }
        return items;
    }

}

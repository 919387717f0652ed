/*
 * Shows the locally stored sessions that qualify as ghost runs and hands the chosen one to the
 * host through Callbacks.openSession. A cursor loader started in onActivityCreated queries the
 * content provider with sessionFilter. onLoadFinished then builds or refreshes the list adapter
 * and switches between the list and an empty-state child fragment. On a click, a session whose
 * traces are already stored opens at once; otherwise its details are downloaded behind a blocking
 * progress dialog, and DownloadCallback saves them before opening. The adapter is held by the
 * fragment instance, so it outlives view recreation while the bound views do not.
 */
package com.dradatro.android.fragments.sessionsetup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionDetailResponse;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dradatro.android.adapter.bolt.GhostRunListAdapter;
import com.dradatro.android.common.navigation.BaseFragmentCallbacks;
import com.dradatro.android.common.navigation.CallbackFragment;
import com.dradatro.android.common.ui.layout.DialogUtils;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.contentProvider.SessionColumns;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.fragments.bolt.EmptyStateFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.async.AsyncHelper;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callback.WebserviceCallback;

/**
 * The raw LoaderCallbacks type is implemented, so onLoadFinished receives a plain Object and casts
 * it to Cursor itself.
 */
public class SessionSetupGhostRunFragment extends CallbackFragment<SessionSetupGhostRunFragment.Callbacks> implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener
{
    /**
     * Selects sessions that are complete, not invalid, not deleted (deletedAt below zero), with a
     * distance of at least 1000, and of any workout type other than manual entry; the manual-entry
     * code is concatenated into the SQL text when the class loads.
     */
    public static final String sessionFilter = "isComplete = 1 AND isInvalid = 0 AND deletedAt < 0 AND distance >= 1000 AND workoutType != " + WorkoutType.Type.ManualEntry.getCode();
    /**
     * Null until the first load finishes; after that the same adapter is kept for the fragment's
     * lifetime.
     */
    private GhostRunListAdapter adapter;
    @Bind({R.id.fragment_ghost_run_list})
    public ListView list;
    @Bind({R.id.fragment_ghost_run_empty_fragment})
    public View emptyView;

    public static SessionSetupGhostRunFragment newInstance()
    {
        return new SessionSetupGhostRunFragment();
    }

    @Override
    public View onCreateView(LayoutInflater lInflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = lInflater.inflate(R.layout.fragment_ghost_run_list, container, false);
        ButterKnife.bind(this, v);

        // On first creation adapter is still null; when the view is rebuilt later, the existing
        // adapter is reattached to the new ListView.
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        // The empty-state child fragment is installed up front, so the container already has
        // content before the first load returns.
        EmptyStateFragment empty = EmptyStateFragment.newInstance(
                R.string.history_no_session_top,
                R.string.history_no_session_bottom,
                R.drawable.ic_list_big,
                EmptyStateFragment.ButtonAction.BACK);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_ghost_run_empty_fragment, empty);
        transaction.commit();

        return v;
    }

    @Override
    public void onDestroyView()
    {
        // Unbinding nulls list and emptyView, so nothing after this point may touch them until
        // onCreateView binds again.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 must match the case handled in onLoadFinished; initLoader reuses an existing
        // loader with that id instead of starting a new query.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        enableElevation();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        disableElevation();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle)
    {
        // Sorts the newest sessions first by endTime; no selection arguments are passed because
        // the filter text is already complete.
        CursorLoader loader = new CursorLoader(getActivity(), DradatroContentProvider.sessionsUri, SessionColumns.ListProjection.COLUMNS, sessionFilter, null, "endTime DESC");

        return loader;
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        Cursor cursor = (Cursor) data;
        Activity currentActivity = getActivity();
        switch (loader.getId())
        {
            case 0:
                // The first result creates the adapter around the cursor, and later results swap
                // the new cursor into it.
                if (adapter == null)
                {
                    adapter = new GhostRunListAdapter(currentActivity, R.layout.list_item_ghost_run, cursor);
                    adapter.attachToListView(list);
                    list.setAdapter(adapter);
                }
                else
                    adapter.swapCursor(cursor);

                // A load that returns no rows hides the list, shows the container, and replaces
                // the empty-state child with a fresh instance; any other count shows the list
                // instead.
                if (adapter.getCount() == 0)
                {
                    emptyView.setVisibility(View.VISIBLE);
                    list.setVisibility(View.GONE);

                    EmptyStateFragment emptyStateFragment = EmptyStateFragment.newInstance(
                            R.string.history_no_session_top,
                            R.string.history_no_session_bottom,
                            R.drawable.ic_list_big,
                            EmptyStateFragment.ButtonAction.BACK);

                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_ghost_run_empty_fragment, emptyStateFragment);
                    transaction.commit();

                }
                else
                {
                    emptyView.setVisibility(View.GONE);
                    list.setVisibility(View.VISIBLE);
                }

                // The host rebuilds its options menu after each load; this is skipped when the
                // fragment is no longer attached.
                if (getActivity() != null)
                    getActivity().supportInvalidateOptionsMenu();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Reads the row at the clicked position from the adapter's current cursor; a null cursor
        // or an out-of-range position makes the click do nothing.
        Cursor c = adapter.getCursor();

        if (c != null && c.moveToPosition(position))
        {
            // _id is the local row id used to open the session, while serverSessionId is used only
            // for the download request.
            long sessionId = c.getLong(c.getColumnIndex("_id"));
            int serverSessionId = c.getInt(c.getColumnIndex("serverSessionId"));
            // Only a stored value of exactly 1 counts as loaded; any other value triggers a
            // download.
            boolean tracesLoaded = c.getInt(c.getColumnIndex("tracesLoaded")) == 1;

            if (tracesLoaded)
                openSession(sessionId);
            else
            {
                FragmentActivity activity = getActivity();
                ProgressDialog progressDialog = new ProgressDialog(activity);
                // The dialog can't be cancelled, so the user waits until DownloadCallback
                // dismisses it on success or error.
                progressDialog.setCancelable(false);
                progressDialog.setTitle(R.string.loading);
                progressDialog.setMessage(getString(R.string.session_download_in_progress));

                DialogUtils.showDialog(activity, progressDialog);

                // Runs the request on AsyncHelper's executor; the callback carries the dialog and
                // the local id so it can close the one and open the other.
                Webservice.getRunSessionDetails(serverSessionId, AsyncHelper.getExecutor(), new DownloadCallback(progressDialog, sessionId));
            }
        }
    }

    public final void openSession(long sessionId)
    {
        Callbacks callbacks = getCallbacks();
        callbacks.openSession(sessionId);
    }

    @Override
    public int getTitleResId()
    {
        return R.string.select_activity;
    }

    /**
     * Holds the dialog for a single download and the local id of the session to open once that
     * session is saved.
     */
    private final class DownloadCallback implements WebserviceCallback
    {
        private ProgressDialog progressDialog;
        private long sessionId;

        public DownloadCallback(ProgressDialog progressDialog, long sessionId)
        {
            this.progressDialog = progressDialog;
            this.sessionId = sessionId;
        }

        @Override
        public final void onError(int statusCode, Exception exception, final String errorMessage)
        {
            final Activity activity = getActivity();
            // If the fragment is detached or its activity is finishing, the error is dropped and
            // the dialog is left as it is.
            if (activity != null && !activity.isFinishing())
            {
                // Posts the dialog work to the UI thread, whatever thread delivers the callback.
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        DialogUtils.dismissDialogIfAttached(getActivity(), progressDialog);
                        DialogUtils.createDialog(getActivity(), R.string.error_sync_failed_title, R.string.session_download_failed, R.string.ok)
                                .show();
                    }
                });
            }
        }

        @Override
        public final void onSuccess(int statusCode, final Object response)
        {
            final Activity activity = getActivity();
            if (activity != null && !activity.isFinishing())
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        DialogUtils.dismissDialogIfAttached(getActivity(), progressDialog);

                        // A response of any other type is handled like a failed download.
                        if (response instanceof RunSessionDetailResponse)
                        {
                            RunSessionDetailResponse runSession = (RunSessionDetailResponse) response;
                            // the session is downloaded,
                            // let's save it to the local database
                            SessionDatabase.getInstance(getActivity()).saveSession(runSession);
                            // Opens by the local id captured at click time, not by the server id
                            // used for the request.
                            openSession(sessionId);
                        }
                        else
                        {
                            // something went wrong
                            DialogUtils.createDialog(getActivity(), R.string.error_sync_failed_title, R.string.session_download_failed, R.string.ok)
                                    .show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Implemented by the host, which receives the local row id of the chosen session.
     */
    public interface Callbacks extends BaseFragmentCallbacks
    {
        public void openSession(long sessionId);
    }
}

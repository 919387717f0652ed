/*
 * Hosts the tablet history screen: a calendar, a month summary, a session preview, a session
 * detail pane and a map snapshot, each a child fragment placed in fixed containers, and moves
 * those panes with animations. A cursor loader over the sessions URI picks the newest non-deleted
 * session, or the one given as the sessionId argument, and posts a sticky MonthSelectedEvent; the
 * EventBus handler records the selection and swaps preview and detail when the detail flag
 * changes. The preview fragment reports show, hide and pending content through PreviewListener,
 * which drives expand and collapse. Pane geometry lives in a LayoutStrategy chosen by orientation
 * in onCreate; it can only measure after the first global layout, so the panes stay invisible
 * until then. A content observer reloads the calendar when sessions change and restarts the loader
 * only while no session is selected.
 */
package com.dradatro.android.tablet.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.activities.bolt.AddManualSessionActivity;
import com.dradatro.android.common.ui.drawer.BackPressedListener;
import com.dradatro.android.common.ui.drawer.DrawerActivity;
import com.dradatro.android.common.util.ToolbarHelper;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.data.bolt.SessionData;
import com.dradatro.android.data.bolt.SessionSummary;
import com.dradatro.android.fragments.bolt.SessionDetailFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.tablet.events.MonthSelectedEvent;

import de.greenrobot.event.EventBus;

import gueei.binding.IObservable;
import gueei.binding.Observer;

import java.util.Calendar;
import java.util.Collection;

public class TabletHistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,BackPressedListener,SessionPreviewFragment.PreviewListener
{
    /**
     * Shared by every pane animation in both layouts so all moves ease the same way; the
     * interpolator keeps no state, so one static instance serves them all.
     */
    private static final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    /**
     * Root view inflated in onCreateView; both layout strategies read its size and post work to
     * it, so they depend on onCreateView having run.
     */
    private ViewGroup container;

    private SessionCalendarFragment calendarFragment;
    private SessionSummaryFragment summaryFragment;
    private SessionPreviewFragment previewFragment;
    private SessionDetailFragment detailFragment;
    private TabletBoltMapFragment mapFragment;

    @Bind(R.id.fragment_history_tablet_detail) protected View detail;
    @Bind(R.id.fragment_history_tablet_overview) protected View overview;
    @Bind(R.id.fragment_history_tablet_preview) protected View preview;
        @Bind(R.id.fragment_history_tablet_map_snapshot) protected View snapshot;

    /**
     * Id of the session on display, or -1 when none is selected; -1 lets onLoadFinished post a new
     * selection and lets the content observer restart the loader.
     */
    private int selectedSessionId = -1;

    private LayoutStrategy layoutStrategy;
    /**
     * True while the preview has moved into the main slot; it hides the add menu item and makes
     * back and home collapse the preview.
     */
    private boolean previewExpanded = false;
    /**
     * True while the detail pane has taken the preview's place, driven by
     * MonthSelectedEvent.showDetail.
     */
    private boolean detailShown = false;
    /**
     * Set by onContentPending and cleared when a MonthSelectedEvent is handled; onPreviewShown
     * expands the preview only while it is true.
     */
    private boolean pendingRefresh = false;
    private ContentChangeObserver contentObserver;
    /**
     * True when a sessionId argument was given; it lets the first event for that session through
     * the repeat filter and makes onCreateView share that session.
     */
    private boolean openedWithSession = false;

    /**
     * Fires when the user settings id changes and drops the sticky month, summary and session
     * events so they are not replayed to later subscribers.
     */
    private Observer settingsObserver = new Observer()
    {
        @Override
        public final void onPropertyChanged(IObservable<?> observable, Collection<Object> collection)
        {
            EventBus.getDefault().removeStickyEvent(MonthSelectedEvent.class);
            EventBus.getDefault().removeStickyEvent(SessionSummary.class);
            EventBus.getDefault().removeStickyEvent(SessionData.class);
        }
    };

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        // Only the first row matters: without an argument rows are newest first, so this is the
        // latest session; with a sessionId only that row can match. Nothing is posted once a
        // session is selected.
        if(selectedSessionId == -1 && data != null && data.moveToFirst()) {
            int sessionId = data.getInt(data.getColumnIndex("_ID"));
            long date = data.getLong(data.getColumnIndex("startTime"));
            long distance = data.getLong(data.getColumnIndex("distance"));
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date);
            // encodes the day as year * 1000 + day of year
            int day = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
            WorkoutType.Type workoutType = WorkoutType.Type.getType(data.getInt(data.getColumnIndex("workoutType")));
            // Manual entries and sessions with zero distance are flagged to open the detail pane
            // instead of the preview.
            boolean showDetail = workoutType == WorkoutType.Type.ManualEntry  || distance == 0;
            // Posted sticky so subscribers that register later, such as this fragment through
            // registerSticky in onStart, still receive the latest selection.
            EventBus.getDefault().postSticky(new MonthSelectedEvent(sessionId,day,showDetail));
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {

    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Subscribed while attached and removed in onDetach, so the observer does not outlive the
        // fragment's attachment.
        ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.subscribe(settingsObserver);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.unsubscribe(settingsObserver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle bundle = new Bundle();
        // A sessionId argument narrows the loader query to that one session and marks the screen
        // as opened for it.
        if (getArguments() != null && getArguments().containsKey("sessionId"))
        {
            openedWithSession = true;
            selectedSessionId = getArguments().getInt("sessionId");
            bundle.putInt("sessionId", selectedSessionId);
        }

        // On first creation the loader starts at once; after recreation it starts only when a
        // sessionId was saved, and a saved -1 adds no narrowing, so with no argument the query is
        // unfiltered.
        if (savedInstanceState == null)
        {
            getLoaderManager().initLoader(0, bundle, this);
        }
        else
        {
            if (savedInstanceState.containsKey("sessionId"))
            {
                if (savedInstanceState.getInt("sessionId") != -1)
                {
                    bundle.putInt("sessionId", savedInstanceState.getInt("sessionId"));
                }
                getLoaderManager().initLoader(0, bundle, this);
            }
        }

        // The strategy is picked once per fragment instance from the current orientation; every
        // later pane move goes through it.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            layoutStrategy = new LandscapeLayout();
        }
        else
        {
            layoutStrategy = new PortraitLayout();
        }


        // A Handler made here uses the calling thread's looper, so onChange runs on that thread
        // and can touch the child fragments.
        contentObserver = new ContentChangeObserver(new Handler());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.container = (ViewGroup) inflater.inflate(R.layout.fragment_tablet_history, container, false);

        // Fills the four @Bind view fields that the layout strategies measure and move.
        ButterKnife.bind(this,this.container);

        FragmentManager childFragmentManager = getChildFragmentManager();
        // Child fragments are created and added only on first creation; after recreation the child
        // fragment manager restores them, so they are found by the same tags used here.
        if(savedInstanceState == null)
        {

            calendarFragment = SessionCalendarFragment.newInstance();
            previewFragment = SessionPreviewFragment.newInstance();
            summaryFragment = SessionSummaryFragment.newInstance();
            detailFragment = SessionDetailFragment.newInstance();
            mapFragment = TabletBoltMapFragment.newInstance(true);


            FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_history_tablet_calendar_fragment,calendarFragment,"calendarFragment");
            fragmentTransaction.replace(R.id.fragment_history_tablet_preview_fragment, previewFragment, "previewFragment");
            fragmentTransaction.replace(R.id.fragment_history_tablet_summary_fragment, summaryFragment, "summaryFragment");
            fragmentTransaction.replace(R.id.fragment_history_tablet_detail_fragment, detailFragment, "detailFragment");
            fragmentTransaction.replace(R.id.fragment_history_tablet_map_snapshot_fragment, mapFragment, "snapshotFragment");
            fragmentTransaction.commit();
        }
        else
        {
            this.calendarFragment = (SessionCalendarFragment) childFragmentManager.findFragmentByTag("calendarFragment");
            this.previewFragment = (SessionPreviewFragment) childFragmentManager.findFragmentByTag("previewFragment");
            this.summaryFragment = (SessionSummaryFragment) childFragmentManager.findFragmentByTag("summaryFragment");
            this.detailFragment = (SessionDetailFragment) childFragmentManager.findFragmentByTag("detailFragment");
            this.mapFragment = (TabletBoltMapFragment) childFragmentManager.findFragmentByTag("snapshotFragment");
        }

        // Relinked on every view creation because onDestroyView unlinks the map from the preview.
        previewFragment.setMapFragment(mapFragment);

        Calendar calendar = Calendar.getInstance();
        // The summary starts at the current month; Calendar.MONTH is zero-based, so January passes
        // 0.
        summaryFragment.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));

        // Must run after binding, since both strategies hide and then measure the bound views.
        layoutStrategy.setupLayout();


        if (openedWithSession)
        {
            detailFragment.shareSession();
        }

        if(getActivity() instanceof DrawerActivity)
        {
            ToolbarHelper.showDrawerIndicator((DrawerActivity) getActivity());
        }

        return this.container;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // registerSticky at once delivers any sticky MonthSelectedEvent already posted, so a
        // selection made while stopped is applied on restart; the content observer is likewise
        // active only between onStart and onStop.
        EventBus.getDefault().registerSticky(this);
        getActivity().getContentResolver().registerContentObserver(DradatroContentProvider.sessionsUri, false, contentObserver);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        EventBus.getDefault().unregister(this);
        getActivity().getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Detail actions stay visible whenever the preview is expanded or the detail pane is
        // shown.
        detailFragment.setShowDetailActions(previewExpanded || detailShown);
    }

    @Override
    public void onDestroyView()
    {
        // Unlinks the map so the preview stops referencing the map fragment once the views are
        // gone.
        if(previewFragment != null)
        {
            previewFragment.setMapFragment(null);
        }
        mapFragment = null;
        updateNavigationState();

        FragmentActivity activity = getActivity();
        // The sticky selection is kept across configuration changes so the recreated fragment can
        // replay it, and removed otherwise.
        if(activity != null && !activity.isChangingConfigurations())
        {
            EventBus.getDefault().removeStickyEvent(MonthSelectedEvent.class);
        }

        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Written every time, -1 included, so onCreate's restore branch always finds the key and
        // restarts the loader.
        outState.putInt("sessionId", selectedSessionId);
    }

    /**
     * The MainThread suffix makes EventBus deliver this on the main thread, so it may change views
     * directly.
     */
    public void onEventMainThread(MonthSelectedEvent event)
    {
        //ignore repeated events for the current session unless it was passed in the arguments
        if(!openedWithSession && selectedSessionId == event.sessionId)
        {
            return;
        }
        // Cleared after the first event so later repeats for the same session are ignored.
        openedWithSession = false;
        detailFragment.resetViewPager();
        if (event.showDetail)
        {
            detailFragment.setShowDetailActions(true);
        }

        // Panes swap only when the flag flips; restorePositions animates unless this is the first
        // selection, because selectedSessionId still holds the previous id. Example: a first event
        // with showDetail true swaps instantly; a later session with showDetail false swaps back
        // animated.
        if (event.showDetail && !detailShown)
        {
            detailShown = true;
            layoutStrategy.restorePositions(selectedSessionId != -1);
        }
        else if (!event.showDetail && detailShown)
        {
            detailShown = false;
            layoutStrategy.restorePositions(selectedSessionId != -1);
            detailFragment.setShowDetailActions(false);
        }
        // Recorded after the swap so the restorePositions calls above saw the previous id.
        selectedSessionId = event.sessionId;
        pendingRefresh = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 128 reloads the calendar; the call is skipped while the calendar fragment
        // is null.
        if (requestCode == 128 && calendarFragment != null)
        {
            calendarFragment.reloadSessions();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_history_tablet, menu);
        // Adding a session is offered only while the preview is collapsed;
        // supportInvalidateOptionsMenu after expand and collapse reruns this.
        menu.findItem(R.id.menu_history_tablet_add).setVisible(!previewExpanded);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home collapses an expanded preview by the same path as back, then falls through, so the
        // add case and the superclass still see the item.
        if (item.getItemId() == android.R.id.home)
        {
            if (previewExpanded)
            {
                onBackPressed();
            }
        }
        switch (item.getItemId())
        {
            case R.id.menu_history_tablet_add:
                startActivity(new Intent(getActivity(), AddManualSessionActivity.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onEarthViewRequested()
    {
        detailFragment.startEarthView();
    }

    @Override
    public final void onShareRequested()
    {
        detailFragment.shareSession();
    }

    @Override
    public final void onPreviewShown()
    {
        // Expands only once content is pending and the preview is not yet expanded, so repeated
        // show callbacks do not rerun the animation.
        if (!previewExpanded && pendingRefresh)
        {
            layoutStrategy.expandPreview();
            detailFragment.setShowDetailActions(true);
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public final void onPreviewHidden()
    {
        // collapsePreview also hides the back arrow and tells the preview fragment to prepare for
        // collapse.
        layoutStrategy.collapsePreview();
        detailFragment.resetViewPager();
        detailFragment.setShowDetailActions(false);
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public final void onContentPending()
    {
        pendingRefresh = true;
    }

    @Override
    public boolean onBackPressed()
    {
        // Back is consumed only while the preview is expanded.
        if (previewExpanded)
        {
            previewFragment.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Without a sessionId the query lists every non-deleted session newest first; with one an
        // _ID match is added. Example: id 42 gives the selection "_ID=42 AND deletedAt < 0".
        // restartLoader with null args lands in the first branch.
        if (args == null || !args.containsKey("sessionId"))
        {
            return new CursorLoader(getActivity(), DradatroContentProvider.sessionsUri, new String[] { "_ID", "startTime", "workoutType", "distance" }, "deletedAt < 0", null, "startTime DESC");
        }
        return new CursorLoader(getActivity(), DradatroContentProvider.sessionsUri, new String[] { "_ID", "startTime", "workoutType", "distance" }, "_ID=" + args.getInt("sessionId") + " AND deletedAt < 0", null, "startTime DESC");
    }

    /**
     * Each orientation places the panes differently; the fragment calls setupLayout from
     * onCreateView, restorePositions when the detail flag changes, and expand and collapse from
     * the preview callbacks and hideDetail.
     */
    interface LayoutStrategy
    {
         void setupLayout();
         void restorePositions(boolean animated);
         void expandPreview();
         void collapsePreview();
    }

    final class LandscapeLayout implements LayoutStrategy
    {
        /**
         * Starts in dp and is converted to pixels in setupLayout.
         */
        private int margin = 16;
        private int overviewWidth;
        private int previewWidth;
        private int containerWidth;

        @Override
        public final void setupLayout()
        {
            // Converted before the listener runs so the width math below uses pixels; 16 dp at
            // density 2 becomes 32 px.
            margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, getResources().getDisplayMetrics());
            // Children stay invisible until the listener has set their final positions, so they do
            // not show in their unplaced spots on the first layout.
            for (int i = 0; i < container.getChildCount(); i++)
            {
                container.getChildAt(i).setVisibility(View.INVISIBLE);
            }
            container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public final void onGlobalLayout()
                {
                    // Removed on its first call because positions are computed once;
                    // removeGlobalOnLayoutListener is the pre-Jelly Bean name of the same call.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    {
                        container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    else
                    {
                        container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    containerWidth = container.getWidth();
                    previewWidth = preview.getWidth();
                    // The overview takes what the fixed-width preview leaves after three margins.
                    // Example: container 1280, preview 400, margin 32 gives 1280 - 400 - 96 = 784.
                    overviewWidth = containerWidth - (previewWidth) - (3 * margin);

                    ViewGroup.LayoutParams params = overview.getLayoutParams();
                    params.width = overviewWidth;
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    overview.setLayoutParams(params);

                    // The snapshot shares the overview's size but starts just off the right edge
                    // at containerWidth.
                    snapshot.setLayoutParams(params);
                    snapshot.setX(containerWidth);
                    overview.setX(margin);

                    // Row order is margin, overview, margin, preview, with detail waiting just
                    // past the right edge; with the numbers above the overview sits at 32, the
                    // preview at 848 and detail at 1312.
                    preview.setX(margin + overviewWidth + margin);
                    detail.setX(containerWidth + margin);


                    // Gives the preview its collapsed width and the width it grows to on expand.
                    previewFragment.setWidths(previewWidth,overviewWidth);
                    for (int i = 0; i < container.getChildCount(); i++ )
                    {
                        container.getChildAt(i).setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @Override
        public final void expandPreview()
        {
            ToolbarHelper.showBackArrow((NavigatorActivity)getActivity());
            previewExpanded = true;

            // The overview slides off the left by its width plus a margin, the preview moves to
            // the overview's slot and grows to overviewWidth, and detail moves into the slot the
            // preview left. Example: overview to -816, preview to 32, detail to 848.
            ObjectAnimator xOverview = ObjectAnimator.ofFloat(overview, View.X, -overviewWidth - margin);
            ObjectAnimator xPreview = ObjectAnimator.ofFloat(preview, View.X, margin);

            // Width is not an animatable View property, so layout params are set on every frame,
            // each one requesting a new layout.
            ValueAnimator widthAnimator = ValueAnimator.ofInt(preview.getMeasuredWidth(),overviewWidth);
            widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public final void onAnimationUpdate(ValueAnimator animation)
                {
                    Integer width = (Integer) animation.getAnimatedValue();
                    ViewGroup.LayoutParams params = preview.getLayoutParams();
                    params.width = width;
                    preview.setLayoutParams(params);

                }
            });

            float detailX = margin + overviewWidth + margin;
            ObjectAnimator xDetail = ObjectAnimator.ofFloat(detail, View.X, detailX);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(interpolator);
            animatorSet.setDuration(350);
            animatorSet.playTogether(xOverview, widthAnimator, xPreview, xDetail);
            animatorSet.start();

            // Called as the animation starts, not at its end as in the portrait layout.
            previewFragment.onExpanded();
            getActivity().supportInvalidateOptionsMenu();

        }

        @Override
        public final void collapsePreview()
        {
            // Reverses expandPreview: each pane returns to its setupLayout position, and the
            // preview shrinks from its current measured width back to previewWidth.
            updateNavigationState();
            previewFragment.prepareCollapse();
            previewExpanded = false;
            ObjectAnimator xOverview = ObjectAnimator.ofFloat(overview, View.X, margin);
            ObjectAnimator xPreview = ObjectAnimator.ofFloat(preview, View.X, overviewWidth + margin + margin);

            ValueAnimator widthAnimator = ValueAnimator.ofInt(preview.getMeasuredWidth(), previewWidth);
            widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public final void onAnimationUpdate(ValueAnimator animation)
                {
                    Integer width = (Integer) animation.getAnimatedValue();
                    ViewGroup.LayoutParams params = preview.getLayoutParams();
                    params.width = width;
                    preview.setLayoutParams(params);

                }
            });

            ObjectAnimator xDetail = ObjectAnimator.ofFloat(detail, View.X, containerWidth + margin);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(interpolator);
            animatorSet.setDuration(350);
            animatorSet.playTogether(xOverview, widthAnimator, xPreview, xDetail);
            animatorSet.start();

            previewFragment.onCollapsed();
            getActivity().supportInvalidateOptionsMenu();
        }

        @Override
        public final void restorePositions(final boolean animate)
        {
            // Zero width means the layout listener has not stored sizes yet, so the swap is posted
            // to the container instead of run at once.
            if (containerWidth == 0)
            {
                container.post(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        applyPositions(animate);
                    }
                });
            }
            else
            {
                applyPositions(animate);
            }
        }

        private void applyPositions(boolean animate)
        {
            // Detail occupies the preview's slot when shown, so swapping the two x positions
            // toggles which one is on screen; the same swap both shows and hides detail.
            if (!animate)
            {
                float xDetail = detail.getX();
                float xPreview = preview.getX();

                detail.setX(xPreview);
                preview.setX(xDetail);
            }
            else
            {

                ObjectAnimator xPreview = ObjectAnimator.ofFloat(preview, View.X, detail.getX());
                ObjectAnimator xDetail = ObjectAnimator.ofFloat(detail, View.X, preview.getX());

                AnimatorSet set = new AnimatorSet();
                set.setInterpolator(interpolator);
                set.setDuration(350);
                set.playTogether(xPreview, xDetail);
                set.start();
            }
        }
    }

    final class PortraitLayout implements LayoutStrategy
    {
        /**
         * Kept in dp until the layout listener converts it.
         */
        private int margin = 16;
        private int previewY;
        private int containerHeight;
        private int containerWidth;

        @Override
        public final void setupLayout()
        {
            for (int i = 0; i < container.getChildCount(); i++)
            {
                container.getChildAt(i).setVisibility(View.INVISIBLE);
            }
            container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public final void onGlobalLayout()
                {
                    // Waits for a pass with nonzero width, keeping the listener registered until
                    // then.
                    if (container.getWidth() != 0)
                    {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        {
                            container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        else
                        {
                            container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                        margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, getResources().getDisplayMetrics());
                        containerHeight = container.getHeight();
                        containerWidth = container.getWidth();
                        // Stacks two half-height panes: the overview at the top margin, preview
                        // and detail starting half a margin below the middle. Example: height
                        // 1600, margin 32 gives previewY 816 and pane height 800 - 32 - 16 = 752,
                        // leaving a 32 px gap and bottom margin.
                        previewY = (containerHeight/2) + (margin/2);

                        int newHeight = containerHeight/2 - margin - (margin/2);

                        ViewGroup.LayoutParams params = overview.getLayoutParams();
                        params.height = newHeight;
                        overview.setLayoutParams(params);
                        overview.setY(margin);

                        params = preview.getLayoutParams();
                        params.height = newHeight;
                        preview.setLayoutParams(params);
                        preview.setY(previewY);

                        params = detail.getLayoutParams();
                        params.height = newHeight;
                        detail.setLayoutParams(params);
                        // Detail shares the preview's y; applyPositions later hides whichever is
                        // inactive by moving the preview off the left or detail below the bottom.
                        detail.setY(previewY);

                        params = snapshot.getLayoutParams();
                        params.height = newHeight;
                        snapshot.setLayoutParams(params);

                        // The snapshot starts just below the bottom edge.
                        snapshot.setY(containerHeight);

                        int width = preview.getWidth();

                        // The portrait preview keeps one width collapsed and expanded, so both
                        // widths are equal.
                        previewFragment.setWidths(width,width);

                        for (int i = 0; i < container.getChildCount(); i++ )
                        {
                            container.getChildAt(i).setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }

        @Override
        public final void expandPreview()
        {
            ToolbarHelper.showBackArrow((NavigatorActivity)getActivity());
            // The overview rises above the top, the preview moves to the top slot and detail
            // climbs from below the bottom into the lower slot; with height 1600 the overview goes
            // to -800, the preview 816 to 32 and detail 1600 to 816.
            ObjectAnimator yOverview = ObjectAnimator.ofFloat(overview, View.Y, margin, -containerHeight / 2);
            ObjectAnimator yPreview = ObjectAnimator.ofFloat(preview, View.Y, previewY, margin);
            ObjectAnimator yDetail = ObjectAnimator.ofFloat(detail, View.Y, containerHeight, previewY);

            AnimatorSet set = new AnimatorSet();
            set.setInterpolator(interpolator);
            set.setDuration(350);
            set.playTogether(yOverview, yPreview, yDetail);
            // Here onExpanded waits for the animation to end.
            set.addListener(new AnimatorListenerAdapter()
            {
                 @Override
                 public final void onAnimationEnd(Animator animation)
                 {
                     previewFragment.onExpanded();
                 }
            });
            set.start();
            // Set as the animation starts, so menu and back handling change immediately.
            previewExpanded = true;
        }

        @Override
        public final void collapsePreview()
        {
            updateNavigationState();
            previewFragment.prepareCollapse();
            ObjectAnimator yOverview = ObjectAnimator.ofFloat(overview, View.Y, -containerHeight / 2, margin);
            ObjectAnimator yPreview = ObjectAnimator.ofFloat(preview, View.Y, margin, previewY);
            ObjectAnimator yDetail = ObjectAnimator.ofFloat(detail, View.Y, previewY, containerHeight);

            AnimatorSet set = new AnimatorSet();
            set.setInterpolator(interpolator);
            set.setDuration(350);
            set.playTogether(yOverview, yPreview, yDetail);
            set.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public final void onAnimationEnd(Animator animation)
                {
                    previewFragment.onCollapsed();
                }
            });
            set.start();
            previewExpanded = false;

        }

        @Override
        public final void restorePositions(final boolean animate)
        {
            // Zero height means the layout listener has not run yet, so positions are applied from
            // a posted runnable.
            if (containerHeight == 0)
            {
                container.post(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        applyPositions(animate);
                    }
                });
            }
            else
            {
                applyPositions(animate);
            }
        }

        private void applyPositions(boolean animate)
        {
            // Reads detailShown, already updated by the caller: shown slides the preview off to
            // the left and raises detail into the lower slot; hidden reverses both.
            if (animate)
            {
                ObjectAnimator xPreview;
                ObjectAnimator yDetail;

                if (detailShown)
                {
                    xPreview = ObjectAnimator.ofFloat(preview, View.X, margin, -containerWidth);
                    yDetail = ObjectAnimator.ofFloat(detail, View.Y, containerHeight, previewY);
                }
                else
                {
                    xPreview = ObjectAnimator.ofFloat(preview, View.X, -containerWidth, margin);
                    yDetail = ObjectAnimator.ofFloat(detail, View.Y, previewY, containerHeight);
                }

                AnimatorSet set = new AnimatorSet();
                set.setInterpolator(interpolator);
                // Starts 350 ms late, the length of the other pane animations.
                set.setStartDelay(350);
                set.setDuration(350);
                set.playTogether(xPreview, yDetail);
                set.start();
            }
            else
            {
                if (detailShown)
                {
                    preview.setX(-containerWidth);
                    detail.setY(previewY);
                }
                else
                {

                    preview.setX(margin);
                    detail.setY(containerHeight);
                }
            }
        }
    }

    /**
     * Closes whatever is open: an expanded preview collapses with animation, a shown detail swaps
     * back instantly; then the children are reset and the calendar reloaded.
     */
    public final void hideDetail()
    {
        if (previewExpanded && !detailShown)
        {
            layoutStrategy.collapsePreview();
        }
        else if (detailShown)
        {
            detailShown = false;
            layoutStrategy.restorePositions(false);
        }
        // Cleared in every branch, including the detail branch where collapsePreview is not
        // called.
        previewExpanded = false;
        if(previewFragment != null)
        {
            previewFragment.reset();
        }
        if(calendarFragment != null)
        {
            calendarFragment.reloadSessions();
        }
        if (detailFragment != null)
        {
            detailFragment.setShowDetailActions(false);
        }

        // After 1000 ms the selection is dropped and the observer is run by hand, which restarts
        // the unfiltered loader and so reselects the newest session.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public final void run()
            {
              selectedSessionId = -1;
              contentObserver.onChange(true);
            }
        }, 1000);

    }

    /**
     * Only hides the back arrow; collapse and onDestroyView both call it.
     */
    private void updateNavigationState()
    {
        ToolbarHelper.hideBackArrow((NavigatorActivity) getActivity());
    }

    /**
     * Watches the sessions URI between onStart and onStop.
     */
    private final class ContentChangeObserver extends ContentObserver
    {
        public ContentChangeObserver(Handler handler)
        {
            super(handler);
        }

        @Override
        public final void onChange(boolean selfChange)
        {
            super.onChange(selfChange);
            // The calendar reloads whenever present; the loader restarts only when no session is
            // selected and the fragment is added, so an open selection is not replaced.
            if(calendarFragment != null)
            {
                calendarFragment.reloadSessions();
            }
            if(selectedSessionId == -1 && isAdded())
            {
                // Null args select the all-sessions query in onCreateLoader.
                TabletHistoryFragment.this.getLoaderManager().restartLoader(0, null, TabletHistoryFragment.this);
            }
        }
    }

}

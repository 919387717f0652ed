/*
 * Displays a paged leaderboard list and passes itself as the LeaderboardView to a
 * LeaderboardPresenter it creates in onViewCreated. onCreateView must run first, since it loads
 * the animation dimensions and binds every view the other methods touch. Entries go to a
 * LeaderboardAdapter, which is attached to the RecyclerView on the first showEntries; that same
 * call posts AnimateRowsRunnable once to reveal the rows. A scroll listener stays inactive until
 * that runnable runs, then asks the presenter for previous or next pages at the list edges and
 * toggles the user's checkable frame. Loading, footer and empty-state views are shown and hidden
 * with short view animations.
 */
package com.dradatro.android.leaderboard.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import at.dradatro.server.comm.resources.data.statistics.LeaderboardStatisticsData;

import com.dradatro.android.leaderboard.LeaderboardResources;
import com.dradatro.android.leaderboard.presenter.LeaderboardPresenter;
import com.dradatro.android.leaderboard.presenter.formatter.ScoreFormatter;
import com.dradatro.android.leaderboard.view.adapter.LeaderboardAdapter;
import com.dradatro.android.leaderboard.view.util.AvatarImageLoader;
import com.dradatro.android.leaderboard.view.util.LeaderboardPageType;
import com.dradatro.android.leaderboard.view.util.LeaderboardRowHolder;
import com.dradatro.android.layout.CheckableFrameLayout;

import java.util.List;

/**
 * Fragment showing an endless scrolling leaderboard list
 */
public final class LeaderboardListFragment extends Fragment implements LeaderboardView {
    /**
     * Inflates without attaching to the container, since the fragment manager adds the returned
     * view. Reads the row offset, animation duration and stagger delay used by AnimateRowsRunnable
     * and the loading animation, and caches each child view in a field.
     */
    @Nullable
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(LeaderboardResources.LayoutRes.fragment_leaderboard_list, container, false);
        rowOffset = getResources().getDimensionPixelSize(LeaderboardResources.DimenRes.row_translation_offset);
        animationDuration = getResources().getInteger(LeaderboardResources.IntegerRes.row_animation_duration);
        staggerDelay = getResources().getInteger(LeaderboardResources.IntegerRes.row_animation_stagger_delay);
        checkableFrame = (CheckableFrameLayout) view.findViewById(LeaderboardResources.IdRes.user_frame);
        titleView = (TextView) view.findViewById(LeaderboardResources.IdRes.user_name);
        scoreView = (TextView) view.findViewById(LeaderboardResources.IdRes.user_score);
        avatarView = (ImageView) view.findViewById(LeaderboardResources.IdRes.user_avatar);
        progressBar = (ProgressBar) view.findViewById(LeaderboardResources.IdRes.progress);
        rowHolder = new LeaderboardRowHolder(view);
        recyclerView = (RecyclerView) view.findViewById(LeaderboardResources.IdRes.list);
        bottomView = view.findViewById(LeaderboardResources.IdRes.footer);
        actionView = (TextView) view.findViewById(LeaderboardResources.IdRes.footer_text);
        badgeView = (ImageView) view.findViewById(LeaderboardResources.IdRes.footer_image);
        return view;
    }

    /**
     * Requires arguments holding a "userId" string and a "pageType" parcelable of type
     * LeaderboardPageType, whose score formatter is shared by the header and the adapter. The
     * adapter is built here but only attached to the list in showEntries.
     */
    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final String currentUserId = getArguments().getString("userId");
        scoreFormatter = ((LeaderboardPageType) getArguments().getParcelable("pageType")).getScoreFormatter();

        // setup recycler view
        recyclerView.setHasFixedSize(true);
        // Kept in a field because the scroll listener and AnimateRowsRunnable query its visible
        // positions.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnScrollListener(scrollListener);

        // create the presenter to handle the business logic of this fragment
        presenter = new LeaderboardPresenter(getActivity(), this, getArguments());
        rowHolder.setPresenter(presenter);

        // initialize the adapter with the current user id
        adapter = new LeaderboardAdapter(getActivity(), scoreFormatter, currentUserId);
    }

    /**
     * Hides the user frame and the list before choosing an illustration. State ids 2 and 8 each
     * show a resource-defined title, info text and image; any other id leaves the holder as it
     * was.
     */
    @Override
    public final void showState(final int stateId) {
        checkableFrame.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        switch (stateId) {
            case 2: {
                rowHolder.showContentFromResources(LeaderboardResources.StringRes.placeholder_title, LeaderboardResources.StringRes.placeholder_info, LeaderboardResources.DrawableRes.placeholder_image);
                break;
            }
            case 8: {
                rowHolder.showContentFromResources(LeaderboardResources.StringRes.placeholder_alt_title, LeaderboardResources.StringRes.placeholder_alt_info, LeaderboardResources.DrawableRes.placeholder_alt_image);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void hideState() {
        rowHolder.hide();
    }

    /**
     * Hides the frame and list the same way showState does, but shows caller-supplied text and a
     * drawable id.
     */
    @Override
    public final void showEmptyState(final String title, final String subtitle, final int drawableResId) {
        checkableFrame.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        rowHolder.showContent(title, subtitle, drawableResId);
    }

    @Override
    public final void showUserStatistics(final LeaderboardStatisticsData userStatistics) {
        // show the own username and score
        checkableFrame.setVisibility(View.VISIBLE);

        // Example: the name "A B C" becomes "A" and "B C" on two lines, since replaceFirst swaps
        // only the first space. An empty or null name shows "-".
        if (!TextUtils.isEmpty(userStatistics.getName())) {
            final String name = userStatistics.getName().replaceFirst(" ", "\n");
            titleView.setText(name);
        } else {
            titleView.setText("-");
        }
        // The avatar load is skipped when there is no activity or it is finishing, but the name
        // and score are still set.
        if (getActivity() != null && !getActivity().isFinishing()) {
            AvatarImageLoader.load(avatarView, userStatistics.getAvatarUrl());
        }
        scoreView.setText(scoreFormatter.format(userStatistics.getScore()));
    }

    /**
     * Expects list to be the adapter's whole data set, with start and count describing only the
     * newly inserted range.
     */
    @Override
    public final void showEntries(final List<LeaderboardStatisticsData> list, final int start, final int count, final int scrollToPosition) {
        rowHolder.hide();
        if (!list.isEmpty()) {
            // Records the first entry's number for the swipe check in the scroll listener. An
            // empty list keeps the previous value.
            topEntryNumber = list.get(0).getEntryNumber();
        }
        adapter.setItems(list, start, count);
        // Attaching after setItems gives the adapter a list before the RecyclerView first asks for
        // its item count. Later calls only notify the inserted range.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
        // A value of -1 keeps the current scroll position.
        if (scrollToPosition != -1) {
            layoutManager.scrollToPosition(scrollToPosition);
        }

        // animate the rows in once, after a short delay
        if (!animationStarted) {
            // Only the first delivery posts the reveal. The 240 ms delay lets the new rows be laid
            // out and get holders before the runnable looks for them.
            animationStarted = true;
            recyclerView.postDelayed(new AnimateRowsRunnable(this), 240);
        }
    }

    @Override
    public final void enableParentSwipe() {
        // Both swipe methods only toggle the parent's menu item, and do nothing when the parent
        // fragment is not a LeaderboardFragment.
        if (getParentFragment() instanceof LeaderboardFragment) {
            ((LeaderboardFragment) getParentFragment()).setMenuItemVisible(true);
        }
    }

    @Override
    public final void disableParentSwipe() {
        if (getParentFragment() instanceof LeaderboardFragment) {
            ((LeaderboardFragment) getParentFragment()).setMenuItemVisible(false);
        }
    }

    @Override
    public final void openIntent(final Intent intent) {
        getActivity().startActivity(intent);
    }

    @Override
    public final void showFooter(final String text, final String avatarUrl, final Intent onClickIntent) {
        // The text is made clickable only when an intent is given. A null intent also removes any
        // listener left from an earlier call.
        actionView.setText(text);
        if (getActivity() != null && !getActivity().isFinishing()) {
            AvatarImageLoader.load(badgeView, avatarUrl);
        }
        if (onClickIntent != null) {
            actionView.setClickable(true);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    openIntent(onClickIntent);
                }
            });
        } else {
            actionView.setClickable(false);
            actionView.setOnClickListener(null);
        }
        // A GONE footer has no measured height, so it is made INVISIBLE to be laid out. The posted
        // runnable then starts it one full height below its place and slides it up.
        if (bottomView.getVisibility() == View.GONE) {
            bottomView.setVisibility(View.INVISIBLE);
            bottomView.post(new Runnable() {
                @Override
                public void run() {
                    bottomView.setVisibility(View.VISIBLE);
                    bottomView.setTranslationY(bottomView.getHeight());
                    // The show animation carries no end action, unlike the one in hideFooter,
                    // which sets the footer GONE.
                    bottomView.animate().withEndAction(null).translationY(0);
                }
            });
        }

    }

    @Override
    public final void hideFooter() {
        // Only a shown footer is hidden: it slides down by its own height and is set GONE at the
        // end, which lets a later showFooter play its slide-in again.
        if (bottomView.getVisibility() != View.GONE) {
            bottomView.animate().translationY(bottomView.getHeight()).withEndAction(new Runnable() {
                @Override
                public void run() {
                    bottomView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public final void showPlaceholder(final int actionType) {
        rowHolder.showActionForType(actionType);
    }

    @Override
    public final void showErrorMessage(final int id, final String messageText) {
        rowHolder.showActionButton(id, messageText);
    }

    @Override
    public final void showLoading() {
        // Hides the list and fades the progress bar in while it rises from rowOffset below its
        // place.
        recyclerView.setVisibility(View.INVISIBLE);
        progressBar.setAlpha(0f);
        progressBar.setTranslationY(rowOffset);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.animate().alpha(1.0F).setInterpolator(new LinearInterpolator()).translationY(0).withEndAction(null).start();
    }

    @Override
    public final void hideLoading() {
        // The exit continues the upward motion to rowOffset above its place while fading, and the
        // bar becomes GONE only when the animation ends.
        progressBar.animate().setInterpolator(new LinearOutSlowInInterpolator()).translationY(-rowOffset).alpha(0.0F).withEndAction(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Edge trigger which fetches another page of data on demand
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            // This runs on every scroll but returns early until AnimateRowsRunnable has enabled
            // it.
            if (!scrollListenerEnabled) {
                // ignore scrolling until the rows have been shown
                return;
            }

            int totalEntryCount = layoutManager.getItemCount();
            final int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            final int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            // This fires on each scroll event while position 0 is visible, not just once, so the
            // presenter may receive repeated requests.
            if (firstVisibleItemPosition == 0) {
                presenter.loadPreviousPage();
            }

            // Example: 20 items give 19 after the decrement, so the next page is requested as soon
            // as position 19, the last row, is visible.
            if (--totalEntryCount <= lastVisibleItemPosition) {
                presenter.loadNextPage();
            }

            // The frame is checked unless topEntryNumber is 2 and the first row is fully visible.
            final boolean shouldSwipe = topEntryNumber != 2 || layoutManager.findFirstCompletelyVisibleItemPosition() != 0;
            checkableFrame.setChecked(shouldSwipe);
        }
    };

    /**
     * Presenter which contains the business logic of this fragment
     */
    private LeaderboardPresenter presenter;

    /**
     * the adapter showing the scores in the RecyclerView
     */
    private LeaderboardAdapter adapter;

    /**
     * Layout manager of the recycler view
     */
    LinearLayoutManager layoutManager;

    /**
     * The recycler view showing the leaderboard scores
     */
    RecyclerView recyclerView;

    /**
     * Checkable frame, checked depending on the scroll state of the list
     */
    private CheckableFrameLayout checkableFrame;

    /**
     * view showing the users name
     */
    private TextView titleView;

    /**
     * view showing the users score
     */
    private TextView scoreView;

    /**
     * view showing the users avatar
     */
    private ImageView avatarView;

    /**
     * progress indicator shown while loading
     */
    private ProgressBar progressBar;

    /**
     * view containing the content for empty states and errors
     */
    private LeaderboardRowHolder rowHolder;

    /**
     * footer view containing a call to action
     */
    private View bottomView;

    /**
     * text of the footer
     */
    private TextView actionView;

    /**
     * image of the footer
     */
    private ImageView badgeView;

    /**
     * Formats the users score
     */
    private ScoreFormatter scoreFormatter;

    /**
     * The offset by which the rows and the progress bar get translated before their animation starts
     */
    int rowOffset;

    /**
     * The duration of the animation
     */
    int animationDuration;

    /**
     * The staggering delay between the animations of the rows
     */
    int staggerDelay;

    /**
     * The entry number of the first loaded entry
     */
    private int topEntryNumber = 0;

    /**
     * True if the animation of the items was already started
     */
    private boolean animationStarted = false;

    /**
     * True once the rows have been shown and the scroll listener is active.
     */
    boolean scrollListenerEnabled = false;
}

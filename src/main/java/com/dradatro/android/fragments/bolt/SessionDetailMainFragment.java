/*
 * Shows one recorded session inside a parent SessionDetailFragment: a map with its GPS trace sits
 * above a scrolling list of tiles, value rows and header icons. Data comes as sticky EventBus
 * events, registered in onResume and dropped in onPause. A SessionSummary fills the tiles, rows,
 * header icons and a quick trace preview. A SessionData then draws the full trace, the distance
 * markers and the colored-trace options, but only once the map has loaded. A tap on the curtain,
 * allowed after the full trace is drawn, expands the map by sliding the list away; back or
 * collapseMap undoes this. After the full data loads, behaviour rules decide whether to add prompt
 * cards or a map introduction cling.
 */
package com.dradatro.android.fragments.bolt;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.ad.rules.BaseRule;
import com.dradatro.android.ad.rules.ColoredTracesBubbleRule;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.behaviour.BehaviourRecord;
import com.dradatro.android.common.behaviour.BehaviourRule;
import com.dradatro.android.common.data.SportTypes;
import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.common.queue.TaskQueue;
import com.dradatro.android.common.ui.activities.base.ActivityHost;
import com.dradatro.android.common.ui.drawer.BackPressedListener;
import com.dradatro.android.common.ui.fragments.PageChangeListener;
import com.dradatro.android.common.ui.view.Cling;
import com.dradatro.android.common.ui.view.popup.PopupActionListener;
import com.dradatro.android.common.ui.view.popup.PopupView;
import com.dradatro.android.common.util.behaviour.BehaviourReporter;
import com.dradatro.android.common.view.ObservableScrollView;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.data.SplitItem;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.data.bolt.ColoredTraceInfo;
import com.dradatro.android.data.bolt.SessionData;
import com.dradatro.android.data.bolt.SessionSummary;
import com.dradatro.android.events.bolt.OpenLoginScreenEvent;
import com.dradatro.android.events.bolt.OpenSessionScreenEvent;
import com.dradatro.android.fragments.PlayServicesFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.ui.CardInfoViewHolder;
import com.dradatro.android.ui.ValueImageView;
import com.dradatro.android.util.GlobalLayoutListener;
import com.dradatro.android.util.SessionUtils;
import com.dradatro.android.util.VisibilityAnimatorListener;
import com.dradatro.android.util.WorkoutResourceMapper;
import com.dradatro.android.util.fit.GoogleFitImportHelper;
import com.dradatro.android.util.upsell.ProFeature;
import com.dradatro.android.util.upsell.ProFeatureManager;
import com.dradatro.android.viewmodel.DradatroViewModel;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SessionDetailMainFragment extends BaseFragment implements BackPressedListener, PageChangeListener, ObservableScrollView.OnScrollChangedListener
{
    /**
     * Tag for the map child fragment in the child fragment manager. initMapFragment and the
     * summary handler spell out the same string, so a change has to be made in all three places.
     */
    private static final String FRAGMENT_TAG_MAP = "boltDetailMap";
    private static final String KEY_CURRENT_SCREEN = "currentScreen";
    /**
     * A single interpolator, static, so every translateView animation in every instance of this
     * fragment shares it.
     */
    private static Interpolator adInterpolator = new AccelerateDecelerateInterpolator();
    /**
     * Bottom map padding in pixels: the scroll view's height minus mapPadding's height, set by the
     * layout listener that the summary handler adds. It stays 0 until that first layout, and while
     * it is 0 collapseMap leaves the map padding alone.
     */
    private int bottomMapPadding;
    /**
     * Bubble rule built 1200 ms after the map expands. Once it exists, back presses are forwarded
     * to it.
     */
    private ColoredTracesBubbleRule coloredTraceRule;
    @Bind({R.id.fragment_session_detail_main_header_current_text})
    protected TextView currentText;
    @Bind({R.id.fragment_session_detail_main_map_curtain})
    protected View curtain;
    /**
     * Holder of the dehydration row, assigned only when the summary handler adds that row.
     * DehydrationIntroductionRule does nothing while it is null.
     */
    private SessionDetailMainFragment.SessionDetailValueViewHolder dehydrationContainer;
    @Bind({R.id.fragment_session_detail_main_icon_fit})
    protected ImageView fitIcon;
    @Bind({R.id.fragment_session_detail_main_ghost_run_button})
    protected Button ghostRunButton;
    @Bind({R.id.fragment_session_detail_main_ghost_run_pro_badge})
    protected ImageView ghostRunProBadge;
    @Bind({R.id.fragment_session_detail_main_leaderboard})
    protected View leaderboardView;
    /**
     * Map introduction cling. It is non-null from MapIntroductionRule.onSatisfied until the cling
     * hides or a scroll or pager swipe dismisses it and clears the field.
     */
    private Cling mapCling;
    @Bind({R.id.fragment_session_detail_map_cling_container})
    protected FrameLayout mapClingContainer;
    @Bind({R.id.fragment_session_detail_main_map_container})
    protected View mapContainer;
    private BoltMapFragment mapFragment;
    @Bind({R.id.fragment_session_detail_main_padding})
    protected FrameLayout mapPadding;
    @Bind({R.id.fragment_session_detail_main_no_map_placeholder})
    protected View noMapPlaceHolder;
    @Bind({R.id.fragment_session_detail_main_progress})
    protected ProgressBar progress;
    /**
     * Inflated layout, non-null from onCreateView on. Both event handlers test it to ignore events
     * that arrive before the view exists. Its handler runs the delayed map fits and the
     * colored-trace rule.
     */
    private ViewGroup root;
    @Bind({R.id.fragment_session_detail_main_icon_route})
    protected ImageView routeIcon;
    @Bind({R.id.fragment_session_detail_main_content})
    protected ObservableScrollView scrollView;
    private SessionData sessionData;
    @Bind({R.id.fragment_session_detail_main_icon_session})
    protected ImageView sessionIcon;
    private SessionSummary sessionSummary;
    @Bind({R.id.fragment_session_detail_main_icon_sport_type})
    protected ImageView sportTypeIcon;
    @Bind({R.id.fragment_session_detail_main_icon_story_run})
    protected ImageView storyRunIcon;
    @Bind({R.id.fragment_session_detail_main_tile_content_3})
    protected LinearLayout tileCaloriesContent;
    @Bind({R.id.fragment_session_detail_main_tile_content_3_description})
    protected TextView tileCaloriesDescription;
    @Bind({R.id.fragment_session_detail_main_tile_content_3_title})
    protected TextView tileCaloriesTitle;
    @Bind({R.id.fragment_session_detail_main_tile_content_1})
    protected LinearLayout tileDistanceContent;
    @Bind({R.id.fragment_session_detail_main_tile_content_1_description})
    protected TextView tileDistanceDescription;
    @Bind({R.id.fragment_session_detail_main_tile_content_1_title})
    protected TextView tileDistanceTitle;
    @Bind({R.id.fragment_session_detail_main_tile_content_2})
    protected LinearLayout tileDurationContent;
    @Bind({R.id.fragment_session_detail_main_tile_content_2_description})
    protected TextView tileDurationDescription;
    @Bind({R.id.fragment_session_detail_main_tile_content_2_title})
    protected TextView tileDurationTitle;
    /**
     * Action bar default height in pixels, set in onCreateView. It is used as the top map padding
     * whenever the map is collapsed.
     */
    private int topMapPadding;
    @Bind({R.id.fragment_session_detail_main_top_values})
    protected LinearLayout topValuesContainer;
    @Bind({R.id.fragment_session_detail_main_container})
    protected LinearLayout totalContainer;
    @Bind({R.id.fragment_session_detail_main_values})
    protected LinearLayout valuesContainer;
    /**
     * Both are derived from each summary. headerSessionTypeClick and MapIntroductionRule compare
     * the type with ManualEntry, and the icon mapping uses the subtype.
     */
    private WorkoutType.SubType workoutSubType;
    private WorkoutType.Type workoutType;
    private final PopupActionListener coloredTracePopupListener = new PopupActionListener()
    {
        // Read once, when this listener is created, which happens as the fragment itself is
        // constructed.
        private final DradatroConfiguration config = (DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration();

        @Override
        public void onPopupActionSelected(int position, Object item, PopupView popupView)
        {
            // The item is the option number the popup item was added with in addColoredTraceItem.
            // Any item that is not an Integer makes this cast throw.
            int option = ((Integer)item).intValue();
            // The upsell path returns before anything is stored, so the saved option and the drawn
            // trace stay as they were.
            if (showGoPro(option))
            {
                SessionDetailMainFragment.this.startActivity(ProFeatureManager.getInstance().getUpsellHelper().getUpsellIntent(SessionDetailMainFragment.this.getActivity(), "session_detail", "colored_traces", ProFeature.coloredTraces));
                return;
            }
            // Stored before redrawing, because updateColoredTrace reads the option back from this
            // setting rather than taking it as an argument.
            DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().lastColoredTraceOption.set(Integer.valueOf(option));
            SessionDetailMainFragment.this.updateColoredTrace();
        }

        // Options other than standard and speed need the pro feature.
        private boolean showGoPro(int option)
        {
            return (!this.config.isColoredTracesFeatureUnlocked()) && (option != 0) && (option != 1);
        }
    };
    /**
     * Header icons the user can tap to switch the header text, rebuilt for each summary. setHeader
     * shows all of them except the selected one.
     */
    protected ArrayList<ImageView> availableIcons = new ArrayList<ImageView>();
    protected boolean headerSet = false;
    /**
     * True between expandMap and collapseMap. While it is set, the layout listener skips padding
     * updates, taps no longer expand, and a back press collapses the map.
     */
    private boolean isMapExpanded = false;
    /**
     * -1 means not yet measured. onScrollChanged records the map container's top on the first
     * scroll and measures from it afterwards.
     */
    private int originalMapTop = -1;
    /**
     * App name for Google Fit sessions and empty for others. An empty value hides the fit icon and
     * keeps it out of availableIcons.
     */
    private String sessionOrigin = "";
    /**
     * Set when a SessionData has drawn the full trace. Tap-to-expand waits for it, and map fits
     * use the full trace once it is set and the preview flag is clear.
     */
    private boolean tracesLoaded = false;
    /**
     * Set when the summary's encoded preview is drawn and cleared when the full data replaces it.
     * While it is set, collapse and expand refit to the preview.
     */
    private boolean tracesLoadedPreview = false;
    /**
     * Set once the map fragment's map has loaded; the trace and its overlays can only be drawn
     * from then on. Cleared with the view, as the map goes with it.
     */
    private boolean mapLoaded = false;

    /**
     * Returns the map to its inline state. With immediate true it resets only the flag, the
     * padding and the parent's pager, without sliding or refitting; onCreateView uses it that way
     * once after layout.
     */
    private void collapseMap(boolean immediate)
    {
        // Removes the touch-swallowing listener that expandMap set, so the list scrolls again.
        // This runs even when the fragment is detached.
        this.scrollView.setOnTouchListener(null);
        if (getActivity() != null)
        {
            this.isMapExpanded = false;
            if (this.mapFragment != null)
            {
                // 0 means the layout listener has not measured yet, so the padding is left as it
                // is.
                if (this.bottomMapPadding != 0) {
                    this.mapFragment.setMapPadding(0, this.topMapPadding, 0, this.bottomMapPadding, true, 0L);
                }
                this.mapFragment.hideMapActions(0L);
            }
            if (!immediate)
            {
                // Slides the list back to offset 0 over 300 ms and refits after the same 300 ms,
                // so the fit starts as the slide ends.
                translateView(this.scrollView, 0, 300L, null);
                if (this.tracesLoadedPreview) {
                    fitToPreviewTraceDelayed(300L, true);
                } else if (this.tracesLoaded) {
                    fitToTraceDelayed(300L, true);
                }
            }
            // The parent must be a SessionDetailFragment or this cast throws. It gets its tab
            // strip back and its pager unlocked, the reverse of expandMap.
            SessionDetailFragment parentFragment = (SessionDetailFragment)getParentFragment();
            parentFragment.showTabStrip(300L);
            parentFragment.setDisableViewPagerChildScroll(true);
            parentFragment.setViewPagerLocked(false);
        }
    }

    /**
     * Enlarges the map over the whole fragment: slides the list down out of view, gives the map
     * full padding and its action buttons, and, through the parent, hides the tab strip, allows
     * child scrolling in the pager and locks the pager. Nothing happens apart from the touch
     * listener when the fragment is detached.
     */
    private void expandMap()
    {
        // The list is moved off screen but still receives touches. Consuming every one stops it
        // from scrolling until collapseMap removes this listener.
        this.scrollView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                return true;
            }
        });
        if (getActivity() != null)
        {
            // Records the key that MapIntroductionRule reads as its map-expanded count and
            // requires to be zero. Once the user has expanded the map, the cling rule no longer
            // passes.
            BehaviourReporter.recordBehaviour(117440519L, getActivity());
            if (this.mapCling != null) {
                this.mapCling.dismiss();
            }
            this.isMapExpanded = true;
            // Moves the list down by its own height, using translateView's 300 ms duration with no
            // delay.
            translateView(this.scrollView, this.scrollView.getHeight());
            // Scrolling to the top also fires onScrollChanged with top 0, which puts the map
            // container back at its recorded top.
            this.scrollView.smoothScrollTo(0, 0);
            if (this.mapFragment != null)
            {
                // No top padding and only the bottom bar's height at the bottom, unlike the
                // collapsed padding that collapseMap and the layout listener apply.
                this.mapFragment.setMapPadding(0, 0, 0, this.mapFragment.getBottomBarHeight(), false);
                this.mapFragment.showMapActions(300L);
                this.root.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Checked again when the task runs, because within the 1200 ms the user
                        // may have collapsed the map or closed the activity.
                        if ((SessionDetailMainFragment.this.getActivity() != null) && (!SessionDetailMainFragment.this.getActivity().isFinishing()) && (SessionDetailMainFragment.this.isMapExpanded))
                        {
                            SessionDetailMainFragment.this.coloredTraceRule = new ColoredTracesBubbleRule(SessionDetailMainFragment.this.getActivity().getWindow(), SessionDetailMainFragment.this.mapFragment.getActionColoredTrace(), SessionDetailMainFragment.this.getActivity());
                            BehaviourReporter.evaluateRules(452984847L, SessionDetailMainFragment.this.getDradatroActivity(), SessionDetailMainFragment.this.coloredTraceRule);
                        }
                    }
                }, 1200L);
                // Refits 50 ms later so the fit uses the new, larger padding.
                if (this.tracesLoadedPreview) {
                    fitToPreviewTraceDelayed(50L, true);
                } else if (this.tracesLoaded) {
                    fitToTraceDelayed(50L, true);
                }
            }
            ((SessionDetailFragment)getParentFragment()).hideTabStrip(0L);
            ((SessionDetailFragment)getParentFragment()).setDisableViewPagerChildScroll(false);
            ((SessionDetailFragment)getParentFragment()).setViewPagerLocked(true);
        }
    }

    /**
     * Fits the map to the summary's preview trace after delay ms on the root's handler. root must
     * already exist. mapFragment is checked both when posting and when the task runs.
     */
    private void fitToPreviewTraceDelayed(long delay, final boolean animate)
    {
        if (this.mapFragment != null) {
            this.root.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (SessionDetailMainFragment.this.mapFragment != null) {
                        SessionDetailMainFragment.this.mapFragment.fitToPreviewTrace(animate);
                    }
                }
            }, delay);
        }
    }

    /**
     * Same as fitToPreviewTraceDelayed, but fits to the full trace drawn from SessionData.
     */
    private void fitToTraceDelayed(long delay, final boolean animate)
    {
        if (this.mapFragment != null) {
            this.root.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (SessionDetailMainFragment.this.mapFragment != null) {
                        SessionDetailMainFragment.this.mapFragment.fitToTrace(animate);
                    }
                }
            }, delay);
        }
    }

    /**
     * Both views fade out over 150 ms after a 550 ms delay. The curtain only turns transparent and
     * is not hidden, so it still catches the taps that expand the map. The progress bar's
     * animation gets a VisibilityAnimatorListener with 8, the value of View.GONE, on the End
     * trigger.
     */
    private void hideMapProgress()
    {
        ViewPropertyAnimator animator = this.curtain.animate().alpha(0.0F);
        animator.setDuration(150L);
        animator.setStartDelay(550L);
        animator.start();
        animator = this.progress.animate().alpha(0.0F);
        animator.setDuration(150L);
        animator.setStartDelay(550L);
        animator.setListener(new VisibilityAnimatorListener(this.progress, 8, VisibilityAnimatorListener.Trigger.End));
        animator.start();
    }

    /**
     * mapFragment is assigned when a BoltMapFragment is created or found restored here. Without Play
     * Services a PlayServicesFragment fills the slot and mapFragment stays null, which every map
     * call checks. The transaction is committed only without saved state, because the child
     * fragment manager otherwise restores the fragment itself.
     */
    private void initMapFragment(Bundle savedInstanceState)
    {
        this.mapContainer.setEnabled(false);
        Fragment mapContent = getChildFragmentManager().findFragmentByTag("boltDetailMap");
        if (mapContent instanceof BoltMapFragment) {
            this.mapFragment = (BoltMapFragment)mapContent;
        }
        // Creation happens only when no fragment was found. A restored PlayServicesFragment is
        // reused and leaves mapFragment null.
        if (mapContent == null) {
            if (DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().playServicesAvailable.get().booleanValue())
            {
                this.mapFragment = BoltMapFragment.newInstance(true);
                mapContent = this.mapFragment;
                this.mapFragment.setMapLocked(true);
                this.mapFragment.setDistMarkerVisibleWhenLocked(false);
            }
            else
            {
                mapContent = PlayServicesFragment.newInstance();
            }
        }
        if (savedInstanceState == null)
        {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_session_detail_main_map_container, mapContent, "boltDetailMap");
            transaction.commit();
        }
    }

    /**
     * Inflates one value row and returns its holder, so callers can add an upsell click or the
     * dehydration hint. Inflating against valuesContainer with attachToRoot false gives the row
     * that container's layout params, and addView then appends it, so the call order sets the row
     * order. A locked row hides its value and shows the pro badge in its place. Every row gets the
     * same fixed base color.
     */
    private SessionDetailMainFragment.SessionDetailValueViewHolder addValue(Context context, @DrawableRes int iconRes, int overlayType, @ColorInt int overlayColor, @StringRes int titleRes, String valueText, boolean unlocked)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_session_detail_value, this.valuesContainer, false);
        SessionDetailMainFragment.SessionDetailValueViewHolder holder = new SessionDetailMainFragment.SessionDetailValueViewHolder(view);
        holder.icon.setBaseResource(iconRes);
        holder.icon.setBaseColor(-8487297);
        holder.icon.setOverlayType(overlayType);
        holder.icon.setOverlayColor(overlayColor);
        holder.title.setText(titleRes);
        holder.value.setText(valueText);
        if (unlocked)
        {
            holder.value.setVisibility(0);
            holder.proBadge.setVisibility(8);
        }
        else
        {
            holder.value.setVisibility(8);
            holder.proBadge.setVisibility(0);
        }
        this.valuesContainer.addView(view);
        return holder;
    }

    /**
     * Plain row: passes 0 for both overlay type and overlay color.
     */
    private SessionDetailValueViewHolder addValue(Context context, @DrawableRes int iconRes, @StringRes int titleRes, String valueText, boolean unlocked)
    {
        return addValue(context, iconRes, 0, 0, titleRes, valueText, unlocked);
    }

    /**
     * Each header handler shows one piece of session info and hides the tapped icon through
     * setHeader. They return silently until a summary has arrived, since ButterKnife wires the
     * clicks before any data exists.
     */
    @OnClick({2131755959})
    protected void headerGoogleFitClick()
    {
        if (this.sessionSummary != null) {
            setHeader(this.sessionOrigin, this.fitIcon);
        }
    }

    @OnClick({2131755961})
    protected void headerRouteClick()
    {
        if (this.sessionSummary != null) {
            setHeader(this.sessionSummary.getRouteName(), this.routeIcon);
        }
    }

    /**
     * Also needs sessionData, which can arrive after the summary. A manual entry shows the fixed
     * manual-entry text instead of the workout name.
     */
    @OnClick({2131755962})
    protected void headerSessionTypeClick()
    {
        if ((this.sessionSummary != null) && (this.sessionData != null))
        {
            setHeader(this.workoutType == WorkoutType.Type.ManualEntry ? getString(R.string.manual_entry) : this.sessionData.workoutName, this.sessionIcon);
        }
    }

    /**
     * Also gives the default header, called at the end of the summary handler. A sport name
     * Cycling with location Riverside gives "Cycling, Riverside"; with no location the text is
     * just "Cycling".
     */
    @OnClick({2131755960})
    protected void headerSportTypeClick()
    {
        if (this.sessionSummary != null)
        {
            String sportName = SportTypes.getTypeNameText(getActivity(), this.sessionSummary.getSportType());
            setHeader(this.sessionSummary.getLocationName() != null ? sportName + ", " + this.sessionSummary.getLocationName() : sportName, this.sportTypeIcon);
        }
    }

    /**
     * Sessions without a story run name leave the header unchanged.
     */
    @OnClick({2131755963})
    protected void headerStoryRunClick()
    {
        if ((this.sessionData != null) && (!TextUtils.isEmpty(this.sessionData.storyRunName))) {
            setHeader(this.sessionData.storyRunName, this.storyRunIcon);
        }
    }

    /**
     * Opens NavigatorActivity with current_item set to 108. SINGLE_TOP together with CLEAR_TOP
     * reuses a running instance and removes the activities above it instead of stacking a new one.
     */
    @OnClick({2131755965})
    protected void onLeaderboardClicked()
    {
        Intent intent = new Intent(getActivity(), NavigatorActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("current_item", 108);
        startActivity(intent);
    }

    /**
     * Titles the action bar by when the session ended. The limit is two days before
     * now, with the time-of-day fields cleared. Sessions ending after the limit use the relative
     * date format, capped at the current time. Older ones show a weekday name plus the short date
     * format.
     */
    private void setActionBarTitle(long startTime, long duration)
    {
        Calendar recentLimit = Calendar.getInstance();
        recentLimit.add(Calendar.DAY_OF_YEAR, -2);
        recentLimit.clear(Calendar.HOUR_OF_DAY);
        recentLimit.clear(Calendar.HOUR);
        recentLimit.clear(Calendar.MINUTE);
        recentLimit.clear(Calendar.SECOND);
        recentLimit.clear(Calendar.MILLISECOND);
        long recentLimitMillis = recentLimit.getTimeInMillis();
        Calendar endCalendar = Calendar.getInstance();
        DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE");
        ActionBar actionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();
        // Example: a session that ended yesterday evening lies after the limit and gets the
        // relative format. One that ended a week ago gets the weekday name, a comma and the short
        // date.
        if (startTime + duration > recentLimitMillis)
        {
            // Math.min passes the current time in place of an end time that lies ahead of the
            // clock.
            actionBar.setTitle(WorkoutResourceMapper.formatActionBarDate(getActivity(), Math.min(startTime + duration, System.currentTimeMillis())));
        }
        else
        {
            endCalendar.setTimeInMillis(startTime + duration);
            Date endDate = endCalendar.getTime();
            actionBar.setTitle(dayFormat.format(endDate) + ", " + dateFormat.format(endDate));
        }
    }

    /**
     * Shows every icon in availableIcons except selectedIcon and writes text into the header. With
     * availableIcons holding the sport and route icons, selecting route hides the route icon and
     * shows the sport icon. Icons left out of the list keep the visibility the summary handler
     * gave them.
     */
    private void setHeader(String text, ImageView selectedIcon)
    {
        for (ImageView icon : this.availableIcons)
        {
            icon.setVisibility(icon == selectedIcon ? 8 : 0);
        }
        this.currentText.setText(text);
    }

    /**
     * Reads sessionSummary, so it needs a summary to have arrived. Stores this session as the
     * ghost run, then posts an OpenSessionScreenEvent built with true and 4.
     */
    private void setSessionAsGhostRun()
    {
        SessionUtils.setGhostRunSession(getActivity(), this.sessionSummary.getSessionId());
        EventBus.getDefault().post(new OpenSessionScreenEvent(true, 4));
    }

    private void translateView(View view, int translationY)
    {
        translateView(view, translationY, 0L, null);
    }

    /**
     * ViewPropertyAnimator starts on its own at the next frame, so no start() call is made. The
     * fixed 300 ms duration matches the 300 ms refit delay in collapseMap.
     */
    private void translateView(View view, int translationY, long startDelay, Animator.AnimatorListener listener)
    {
        ViewPropertyAnimator animator = view.animate();
        animator.translationY(translationY);
        animator.setDuration(300L);
        animator.setStartDelay(startDelay).setInterpolator(adInterpolator);
        if (listener != null) {
            animator.setListener(listener);
        }
    }

    /**
     * Rebuilds the colored trace from the current sessionData and summary and the stored option.
     * It is called after the popup stores a choice and after the SessionData handler has settled
     * the option.
     */
    private void updateColoredTrace()
    {
        if (this.mapFragment != null)
        {
            ColoredTraceInfo traceInfo = SessionUtils.createColoredTraceInfo(getActivity(), this.sessionData, this.sessionSummary, DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().lastColoredTraceOption.get().intValue());
            this.mapFragment.setColoredTrace(this.sessionData, traceInfo);
        }
    }

    /**
     * If the ghost-run feature is locked, this opens the upsell screen. Otherwise it marks this
     * session as the ghost run and opens the session screen.
     */
    @OnClick({2131755978})
    protected void challengeClick()
    {
        if (!((DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration()).isGhostRunFeatureUnlocked())
        {
            startActivity(ProFeatureManager.getInstance().getUpsellHelper().getUpsellIntent(getActivity(), "session_detail", "ghostrun_workouts", ProFeature.ghostRun));
        }
        else
        {
            setSessionAsGhostRun();
        }
    }

    /**
     * Assumes the host activity implements ActivityHost; the cast throws otherwise.
     */
    public ActivityHost getDradatroActivity()
    {
        return (ActivityHost)getActivity();
    }

    /**
     * After unbind every bound view field is null. mapLoaded is cleared because the map goes with
     * the view, so the data handler waits for the next onMapLoaded.
     */
    @Override
    public void onDestroyView()
    {
        ButterKnife.unbind(this);
        this.mapLoaded = false;
        super.onDestroyView();
    }

    public void onEventMainThread(SessionData data)
    {
        // Runs once per load. tracesLoaded blocks repeats of the sticky event and is reset in
        // onPause and when a summary for another session arrives. The root and activity checks
        // drop events that arrive before onCreateView or after detach. Data that arrives before
        // the map has loaded is handed on again when it has.
        if ((!this.tracesLoaded) && (data != null) && (this.root != null) && (getActivity() != null) && ((this.mapFragment == null) || (this.mapLoaded)))
        {
            // Full data replaces the preview, so the preview trace and its flag are cleared first.
            this.tracesLoadedPreview = false;
            if (this.mapFragment != null) {
                this.mapFragment.removeTracePreview();
            }
            this.sessionData = data;
            if (this.mapFragment != null)
            {
                List<LatLng> distanceMarkers = new ArrayList<LatLng>();
                int markerStep;
                // Steps of 1609 m in imperial units, 1000 m in metric.
                if (!ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric()) {
                    markerStep = 1609;
                } else {
                    markerStep = 1000;
                }
                // One marker per full kilometre or mile.
                Iterator<SplitItem> iterator = ((data.splitTableViewModel != null) && (data.splitTableViewModel.itemsDistance != null)) ? data.splitTableViewModel.itemsDistance.iterator() : new ArrayList<SplitItem>().iterator();
                int nextMarker = markerStep;
                while (iterator.hasNext())
                {
                    SplitItem item = iterator.next();
                    // A split that reaches the next step gets a marker and moves the step on by
                    // one, so a single split adds at most one marker. Metric example with splits
                    // at 400, 1200, 1600 and 2100 m: 1200 passes 1000 (next step 2000), 1600 does
                    // not, and 2100 passes 2000, giving two markers.
                    if (item.getOverallDistance() >= nextMarker)
                    {
                        nextMarker += markerStep;
                        // E6 values are degrees times 1,000,000, so 48123456 becomes 48.123456.
                        distanceMarkers.add(new LatLng(item.getReferenceLocation().getLatitudeE6() / 1000000.0D, item.getReferenceLocation().getLongitudeE6() / 1000000.0D));
                    }
                }
                int proIconSize;
                // While colored traces are locked, the pro-only options get the small upsell icon
                // size; once they are unlocked, 0 is passed. Standard and speed always get 0.
                if (((DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration()).isColoredTracesFeatureUnlocked()) {
                    proIconSize = 0;
                } else {
                    proIconSize = ProFeatureManager.getInstance().getUpsellHelper().getIconSize(ProFeatureManager.Size.Small);
                }
                this.mapFragment.setSessionGpsTrace(data.gpsTrace);
                this.mapFragment.setDistanceMarkers(distanceMarkers);
                this.mapFragment.setRouteTrace(data.route);
                DradatroConfiguration configuration = (DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration();
                int option = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().lastColoredTraceOption.get().intValue();
                // Fall back to an option this session can show.
                if ((!configuration.isColoredTracesFeatureUnlocked()) && (option != 1))
                {
                    option = 0;
                }
                else
                {
                    // Worked cases: locked with option 3 becomes 0. Locked with option 1 stays 1
                    // when there are split items. Unlocked with option 5 and no heart-rate trace
                    // becomes 1 when there are split items. On this branch any option becomes 0
                    // when there are none.
                    if (option == 7) {
                        option = 0;
                    }
                    if ((data.splitTableViewModel != null) && (data.splitTableViewModel.itemsDistance != null) && (data.splitTableViewModel.itemsDistance.size() > 0))
                    {
                        if ((option == 5) && ((data.heartrateTrace == null) || (data.heartrateTrace.size() == 0))) {
                            option = 1;
                        }
                        if ((option == 6) && ((data.heartrateTrace == null) || (data.heartrateTrace.size() == 0) || (data.heartRateZoneStatistics == null))) {
                            option = 1;
                        }
                    }
                    else
                    {
                        option = 0;
                    }
                }
                // Written back so that the popup's selected item and updateColoredTrace use the
                // settled option.
                DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().lastColoredTraceOption.set(Integer.valueOf(option));
                this.mapFragment.setPopupColoredTraceListener(this.coloredTracePopupListener);
                // The third argument is the option number tested above, and the last marks the
                // current choice. Standard is always offered. Pace, speed, elevation and slope
                // need a GPS trace and split data. Heart rate needs a heart-rate trace, and
                // heart-rate zone also needs zone statistics.
                this.mapFragment.addColoredTraceItem(getString(R.string.standard), 0, 0, option == 0);
                if ((data.gpsTrace != null) && (!data.gpsTrace.isEmpty()) && (data.splitTableViewModel != null))
                {
                    this.mapFragment.addColoredTraceItem(getString(R.string.pace), proIconSize, 2, option == 2);
                    this.mapFragment.addColoredTraceItem(getString(R.string.speed), 0, 1, option == 1);
                    this.mapFragment.addColoredTraceItem(getString(R.string.statistics_elevation), proIconSize, 3, option == 3);
                    this.mapFragment.addColoredTraceItem(getString(R.string.slope), proIconSize, 4, option == 4);
                }
                if ((data.heartrateTrace != null) && (data.heartrateTrace.size() > 0))
                {
                    this.mapFragment.addColoredTraceItem(getString(R.string.heart_rate), proIconSize, 5, option == 5);
                    if (data.heartRateZoneStatistics != null) {
                        this.mapFragment.addColoredTraceItem(getString(R.string.heart_rate_zone), proIconSize, 6, option == 6);
                    }
                }
                updateColoredTrace();
                // Reapplies the collapsed padding now that the traces are set.
                this.mapFragment.setMapPadding(0, this.topMapPadding, 0, this.bottomMapPadding, true, 0L);
            }
            // Set before the fit, so the flag already holds if the curtain is tapped during the
            // 500 ms wait.
            this.tracesLoaded = true;
            hideMapProgress();
            fitToTraceDelayed(500L, false);
            // Evaluates these rules under the key that several of them read as the session count.
            // Each rule's evaluateInternally decides whether its card or cling appears.
            BehaviourReporter.evaluateRules(16777231L, getDradatroActivity(), new DehydrationIntroductionRule(), new LoginToBackupRule(), new LoginForCalorieCalculation(), new TellAboutDradatroRule(), new MapIntroductionRule(getActivity()));
        }
    }

    /**
     * Fills everything that depends on the summary alone: preview, tiles, value rows, header
     * icons, ghost run button and leaderboard. It can run again for each new summary. It shares
     * the data handler's root and activity guard but has no run-once flag.
     */
    public void onEventMainThread(SessionSummary summary)
    {
        if ((summary != null) && (this.root != null) && (getActivity() != null))
        {
            DradatroConfiguration configuration = (DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration();
            Log.d("SessionDetailFragment", "Session server id in detail fragment: " + summary.getServerSessionId());
            // A summary for a different session id clears tracesLoaded, so the next SessionData is
            // drawn instead of skipped.
            if ((this.sessionSummary != null) && (this.sessionSummary.getSessionId() != summary.getSessionId())) {
                this.tracesLoaded = false;
            }
            if (summary.isGoogleFitSession())
            {
                this.sessionOrigin = GoogleFitImportHelper.getAppName(getActivity(), summary.getGoogleFitOrigin());
            }
            this.sessionSummary = summary;
            // After each layout the bottom padding is recomputed and applied at once, unless the
            // map is expanded. Example: a 1800 px scroll view with a 600 px mapPadding gives 1200
            // px.
            this.scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this.scrollView)
            {
                @Override
                public void onGlobalLayout()
                {
                    super.onGlobalLayout();
                    if (SessionDetailMainFragment.this.scrollView != null)
                    {
                        SessionDetailMainFragment.this.bottomMapPadding = SessionDetailMainFragment.this.scrollView.getHeight() - SessionDetailMainFragment.this.mapPadding.getHeight();
                        if ((SessionDetailMainFragment.this.mapFragment != null) && (!SessionDetailMainFragment.this.isMapExpanded)) {
                            SessionDetailMainFragment.this.mapFragment.setMapPadding(0, SessionDetailMainFragment.this.topMapPadding, 0, SessionDetailMainFragment.this.bottomMapPadding, true, 0L);
                        }
                    }
                }
            });
            // The preview is drawn only while neither the full trace nor a preview is on the map.
            if ((summary.getEncodedTraceList() != null) && (!this.tracesLoaded) && (!this.tracesLoadedPreview))
            {
                if (this.mapFragment != null) {
                    this.mapFragment.setTracePreview(summary.getEncodedTraceList());
                }
                this.tracesLoadedPreview = true;
                hideMapProgress();
                fitToPreviewTraceDelayed(500L, false);
            }
            this.workoutType = WorkoutType.Type.getType(summary.getWorkoutType());
            this.workoutSubType = WorkoutType.SubType.getSubType(summary.getWorkoutSubType());
            // Without a drawable map (manual entry, zero distance, or no map available) the
            // placeholder takes the map's place and the map child fragment is hidden.
            if ((this.workoutType != WorkoutType.Type.ManualEntry) && (summary.getDistance() != 0.0F) && (SessionUtils.isMapAvailable(getActivity())))
            {
                this.mapPadding.setVisibility(0);
            }
            else
            {
                this.mapPadding.setVisibility(8);
                this.curtain.setVisibility(8);
                this.noMapPlaceHolder.setVisibility(0);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.hide(getChildFragmentManager().findFragmentByTag("boltDetailMap"));
                transaction.commit();
            }
            // The second test is the negation of the first, so the tile is hidden at zero distance
            // and shown otherwise.
            if (summary.getDistance() == 0.0F) {
                this.tileDistanceContent.setVisibility(8);
            } else if (summary.getDistance() != 0.0F) {
                this.tileDistanceContent.setVisibility(0);
            }
            FragmentActivity activity = getActivity();
            setActionBarTitle(summary.getStartTime(), summary.getDuration());
            this.tileDistanceTitle.setText(WorkoutResourceMapper.formatDistance(summary.getDistance()));
            this.tileDistanceDescription.setText(getString(R.string.distance) + " (" + WorkoutResourceMapper.getDistanceUnit(activity) + ")");
            this.tileDurationTitle.setText(WorkoutResourceMapper.formatDuration(summary.getDuration()));
            this.tileDurationDescription.setText(getString(R.string.duration));
            this.tileCaloriesTitle.setText(WorkoutResourceMapper.formatCalories(summary.getCalories()));
            this.tileCaloriesDescription.setText(getString(R.string.calories));
            // Rows are removed first so a repeated summary does not append duplicates. The
            // addValue calls below set the row order.
            this.valuesContainer.removeAllViews();
            // Pace and speed rows appear only for sport types that are not excluded, and elevation
            // rows only for outdoor sessions. Max elevation is locked unless additional session
            // parameters are unlocked; when locked, a tap on the row opens the upsell.
            if (!SportTypes.isExcluded(summary.getSportType()))
            {
                addValue(activity, R.drawable.ic_values_pace_overlay, 3, getResources().getColor(R.color.blue), R.string.avg_pace, WorkoutResourceMapper.formatPace(summary.getAvgPace(), activity), true);
                addValue(activity, R.drawable.ic_values_speed_overlay, 3, getResources().getColor(R.color.blue), R.string.avg_speed, WorkoutResourceMapper.formatSpeed(summary.getAvgSpeed(), activity), true);
                addValue(activity, R.drawable.ic_values_speed, R.string.max_speed, WorkoutResourceMapper.formatSpeed(summary.getMaxSpeed(), activity), true);
                if (!summary.isIndoor())
                {
                    addValue(activity, R.drawable.ic_values_elevation_overlay, 5, getResources().getColor(R.color.green), R.string.elevation_gain, WorkoutResourceMapper.formatAltitude(summary.getElevationGain(), activity), true);
                    addValue(activity, R.drawable.ic_values_elevation_overlay, 4, getResources().getColor(R.color.red), R.string.elevation_loss, WorkoutResourceMapper.formatAltitude(summary.getElevationLoss(), activity), true);
                    SessionDetailValueViewHolder maxElevationHolder = addValue(activity, R.drawable.ic_values_elevation_overlay, 2, getResources().getColor(R.color.green), R.string.elevation_max, WorkoutResourceMapper.formatAltitude(summary.getMaxElevation(), activity), configuration.isAdditionalSessionParametersUnlocked());
                    if (!configuration.isAdditionalSessionParametersUnlocked()) {
                        maxElevationHolder.root.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                SessionDetailMainFragment.this.startActivity(ProFeatureManager.getInstance().getUpsellHelper().getUpsellIntent(SessionDetailMainFragment.this.getActivity(), "session_detail", "more_activity_values", ProFeature.moreActivityValues));
                            }
                        });
                    }
                }
            }
            // Heart-rate rows appear only for values above 0. While locked, they open the
            // heart-rate upsell when tapped.
            if (summary.getAvgHeartRate() > 0)
            {
                SessionDetailValueViewHolder avgHeartRateHolder = addValue(activity, R.drawable.ic_values_heartrate_overlay, 3, getResources().getColor(R.color.blue), R.string.heartrate_avg, WorkoutResourceMapper.formatHeartRate(summary.getAvgHeartRate(), activity), configuration.isHeartRateFeatureUnlocked());
                if (!configuration.isHeartRateFeatureUnlocked()) {
                    avgHeartRateHolder.root.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            SessionDetailMainFragment.this.startActivity(ProFeatureManager.getInstance().getUpsellHelper().getUpsellIntent(SessionDetailMainFragment.this.getActivity(), "session_detail", "hr_measurement", ProFeature.hrMeasurement));
                        }
                    });
                }
            }
            if (summary.getMaxHeartRate() > 0)
            {
                SessionDetailValueViewHolder maxHeartRateHolder = addValue(activity, R.drawable.ic_values_heartrate_overlay, 2, getResources().getColor(R.color.green), R.string.heartrate_max, WorkoutResourceMapper.formatHeartRate(summary.getMaxHeartRate(), activity), configuration.isHeartRateFeatureUnlocked());
                if (!configuration.isHeartRateFeatureUnlocked()) {
                    maxHeartRateHolder.root.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            SessionDetailMainFragment.this.startActivity(ProFeatureManager.getInstance().getUpsellHelper().getUpsellIntent(SessionDetailMainFragment.this.getActivity(), "session_detail", "hr_measurement", ProFeature.hrMeasurement));
                        }
                    });
                }
            }
            // Reduces to: add the row when hydration is locked, or when it is unlocked and the
            // value is not -1. An unlocked session with -1 gets no row, and dehydrationContainer
            // is not assigned here.
            if ((!configuration.isHydrationFeatureUnlocked()) || ((configuration.isHydrationFeatureUnlocked()) && (summary.getDehydration() != -1)))
            {
                this.dehydrationContainer = addValue(activity, R.drawable.ic_values_dehydration, R.string.dehydration, WorkoutResourceMapper.formatDehydration(summary.getDehydration(), activity), configuration.isHydrationFeatureUnlocked());
                if (!configuration.isHydrationFeatureUnlocked()) {
                    this.dehydrationContainer.root.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            SessionDetailMainFragment.this.startActivity(ProFeatureManager.getInstance().getUpsellHelper().getUpsellIntent(SessionDetailMainFragment.this.getActivity(), "session_detail", "dehydration", ProFeature.hydration));
                        }
                    });
                }
            }
            // The start time row is always added. The pause row is added only for pauses above
            // 10000 ms, so a 9 s pause is left out.
            addValue(activity, R.drawable.ic_values_time, R.string.start_time, WorkoutResourceMapper.formatStartTime(getActivity(), summary.getStartTime()), true);
            if (summary.getPause() > 10000L) {
                addValue(activity, R.drawable.ic_values_pause, R.string.pause, WorkoutResourceMapper.formatDuration(summary.getPause()), true);
            }
            this.valuesContainer.setVisibility(0);
            // True if any of the four first and last coordinates is non-zero; all four at 0 count
            // as no location.
            boolean hasLocation = (summary.getFirstLatitude() != 0.0F) || (summary.getFirstLongitude() != 0.0F) || (summary.getLastLatitude() != 0.0F) || (summary.getLastLongitude() != 0.0F);
            // Requires loaded traces, a distance above 1000 and a location. The pro badge shows
            // only when the project configuration is not pro.
            if ((summary.hasTracesLoaded()) && (summary.getDistance() > 1000.0F) && (hasLocation))
            {
                this.ghostRunButton.setVisibility(0);
                if (!ApplicationStatus.getInstance().getProjectConfiguration().isPro()) {
                    this.ghostRunProBadge.setVisibility(0);
                }
            }
            // Rebuilt for each summary. The sport icon is always included; the others only when
            // the summary has that info. Icons left out are set gone, and setHeader never touches
            // them.
            this.availableIcons.clear();
            this.sportTypeIcon.setImageResource(WorkoutResourceMapper.getSportTypeIcon(summary.getSportType(), getActivity()));
            this.availableIcons.add(this.sportTypeIcon);
            if (this.workoutType == WorkoutType.Type.BasicWorkout)
            {
                this.sessionIcon.setVisibility(8);
            }
            else
            {
                this.sessionIcon.setImageResource(WorkoutResourceMapper.getWorkoutIcon(this.workoutType, this.workoutSubType));
                this.availableIcons.add(this.sessionIcon);
            }
            if (summary.getStoryRunId() <= 0) {
                this.storyRunIcon.setVisibility(8);
            } else {
                this.availableIcons.add(this.storyRunIcon);
            }
            if (TextUtils.isEmpty(summary.getRouteName())) {
                this.routeIcon.setVisibility(8);
            } else {
                this.availableIcons.add(this.routeIcon);
            }
            if (TextUtils.isEmpty(this.sessionOrigin)) {
                this.fitIcon.setVisibility(8);
            } else {
                this.availableIcons.add(this.fitIcon);
            }
            // Starts the header on the sport type and location.
            headerSportTypeClick();
            // The leaderboard shows only for sport types 1 and 14, for new sessions, and for a
            // logged-in user.
            boolean leaderboardSport = (summary.getSportType() == 1) || (summary.getSportType() == 14);
            if ((leaderboardSport) && (summary.isNewSession()) && (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn())) {
                this.leaderboardView.setVisibility(0);
            } else {
                this.leaderboardView.setVisibility(8);
            }
        }
    }

    /**
     * Unregisters from EventBus and clears tracesLoaded, so the sticky registration in onResume
     * redelivers the SessionData and the trace is drawn again.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        EventBus.getDefault().unregister(this);
        this.tracesLoaded = false;
    }

    /**
     * Any movement of the parent pager dismisses the cling.
     */
    @Override
    public void onPageOffsetChanged(int position, float offset)
    {
        if (this.mapCling != null)
        {
            this.mapCling.dismiss();
            this.mapCling = null;
        }
    }

    @Override
    public void onPageSelected() {}

    @Override
    public void onResume()
    {
        // registerSticky delivers the stored sticky events of the handled types right away, as
        // well as later posts.
        super.onResume();
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onScrollChanged(int left, int top, int oldLeft, int oldTop)
    {
        // The container's top is taken on the first scroll, after layout has placed it.
        if (this.originalMapTop == -1) {
            this.originalMapTop = this.mapContainer.getTop();
        }
        if (this.mapCling != null)
        {
            this.mapCling.dismiss();
            this.mapCling = null;
        }
        // Parallax: the map moves at half the scroll speed.
        this.mapContainer.setTop(this.originalMapTop - top / 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.root = ((ViewGroup)inflater.inflate(R.layout.fragment_session_detail_main, container, false));
        // Binding comes before initMapFragment and the listeners below, which all use bound views.
        ButterKnife.bind(this, this.root);
        initMapFragment(savedInstanceState);
        if (this.mapFragment != null) {
            // Once the map loads, the stored SessionData is handed to the handler again, because
            // the handler skipped it while the map was loading. If no SessionData exists yet, the
            // null is ignored there.
            this.mapFragment.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
            {
                @Override
                public void onMapLoaded()
                {
                    SessionDetailMainFragment.this.mapLoaded = true;
                    onEventMainThread(EventBus.getDefault().getStickyEvent(SessionData.class));
                }
            });
        }
        // The options menu appears only when offline maps are available in this configuration.
        setHasOptionsMenu(((DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration()).isOfflineMapsFeatureAvailable());
        this.topMapPadding = getResources().getDimensionPixelSize(com.facebook.android.R.dimen.abc_action_bar_default_height);
        final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getActivity(), new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapUp(MotionEvent event)
            {
                // A tap expands the map only after the full trace is drawn and while the map is
                // collapsed. The tap is consumed either way.
                if ((SessionDetailMainFragment.this.tracesLoaded) && (!SessionDetailMainFragment.this.isMapExpanded)) {
                    SessionDetailMainFragment.this.expandMap();
                }
                return true;
            }
        });
        // The curtain consumes every touch and passes it to the gesture detector, so the collapsed
        // map underneath gets none.
        this.curtain.setClickable(true);
        this.curtain.setFocusable(true);
        this.curtain.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        // Posted so that collapseMap runs once the view is attached and the parent fragment is
        // reachable. In immediate mode it only sets the collapsed state, without animation.
        this.root.post(new Runnable()
        {
            @Override
            public void run()
            {
                SessionDetailMainFragment.this.collapseMap(true);
            }
        });
        this.scrollView.setOnScrollChangedListener(this);
        return this.root;
    }

    /**
     * Forwards to the colored-trace rule whenever one exists, but reports the press as handled
     * only when it collapses an expanded map.
     */
    @Override
    public boolean onBackPressed()
    {
        boolean handled = false;
        if (this.coloredTraceRule != null) {
            this.coloredTraceRule.onBackPressed();
        }
        if (this.isMapExpanded)
        {
            collapseMap(false);
            handled = true;
        }
        return handled;
    }

    /**
     * Views of one value row, looked up once from the inflated item. root is the row itself; it
     * takes the upsell clicks and serves as the parent of the dehydration hint.
     */
    class SessionDetailValueViewHolder
    {
        public View root;
        public ValueImageView icon;
        public TextView title;
        public TextView value;
        public View proBadge;

        public SessionDetailValueViewHolder(View view)
        {
            root = view;
            icon = ((ValueImageView)view.findViewById(R.id.list_item_session_detail_value_icon));
            title = ((TextView)view.findViewById(R.id.list_item_session_detail_value_title));
            value = ((TextView)view.findViewById(R.id.list_item_session_detail_value_value));
            this.proBadge = view.findViewById(R.id.list_item_session_detail_value_pro_badge);
        }
    }

    /**
     * Adds a card at the top of totalContainer pointing the user to the website, with a button
     * that opens it in a browser.
     */
    public class TellAboutDradatroRule
            extends BehaviourRule
    {
        @Override
        public void destroy() {}

        @Override
        public Long[] getRequestedIds()
        {
            return new Long[] { Long.valueOf(16777231L), Long.valueOf(117440529L) };
        }

        @Override
        public boolean evaluateInternally(LongSparseArray<BehaviourRecord> records)
        {
            BehaviourRecord sessionRecord = records.get(16777231L);
            BehaviourRecord visitRecord = records.get(117440529L);
            // Passes at session counts of 5, 10, 15 and so on, for a logged-in user whose visit
            // count is still below 1.
            return (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn()) && (sessionRecord.getCount() >= 5L) && (sessionRecord.getCount() % 5L == 0L) && (visitRecord.getCount() < 1L);
        }

        @Override
        public void onSatisfied(TaskQueue.TaskCallback callback)
        {
            // The callback is finished before the card is built.
            callback.onFinished(true);
            final RelativeLayout cardView = CardInfoViewHolder.createView(SessionDetailMainFragment.this.getActivity(), 16, 0, 16, 16);
            CardInfoViewHolder holder = new CardInfoViewHolder(cardView);
            holder.setType(29);
            holder.title.setText(R.string.visit_dradatro_com);
            holder.description.setText(R.string.go_to_our_website_advanced_features);
            holder.image.setImageResource(R.drawable.ic_laptop);
            holder.button1.setText(R.string.show_me);
            holder.button1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Records the visit key, which evaluateInternally requires to be below 1.
                    BehaviourReporter.recordBehaviour(117440529L, SessionDetailMainFragment.this.getActivity());
                    Context context = SessionDetailMainFragment.this.getActivity();
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("https://www.fitness-tracker.example"));
                    context.startActivity(intent);
                }
            });
            // Index 0 puts the card above everything else in totalContainer.
            SessionDetailMainFragment.this.totalContainer.addView(cardView, 0);
        }
    }

    /**
     * Asks a logged-out user to join so calories can be calculated, with join and decline buttons.
     */
    public class LoginForCalorieCalculation
            extends BehaviourRule
    {
        private CardInfoViewHolder cardInfoViewHolder;

        @Override
        public void destroy() {}

        @Override
        public Long[] getRequestedIds()
        {
            return new Long[] { Long.valueOf(184549425L), Long.valueOf(352321585L), Long.valueOf(16777231L) };
        }

        @Override
        public boolean evaluateInternally(LongSparseArray<BehaviourRecord> records)
        {
            long declinedCount = records.get(184549425L).getCount();
            long joinCount = records.get(352321585L).getCount();
            long sessionCount = records.get(16777231L).getCount();
            // Passes for a logged-out user who never declined or joined, at session counts of 1,
            // 6, 11 and so on (remainder 1 when divided by 5).
            return (!ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn()) && (declinedCount < 1L) && (joinCount < 1L) && (sessionCount % 5L == 1L);
        }

        @Override
        public void onSatisfied(TaskQueue.TaskCallback callback)
        {
            callback.onFinished(true);
            final RelativeLayout cardView = CardInfoViewHolder.createView(SessionDetailMainFragment.this.getActivity(), 16, 0, 16, 16);
            this.cardInfoViewHolder = new CardInfoViewHolder(cardView);
            this.cardInfoViewHolder.setType(31);
            this.cardInfoViewHolder.title.setText(R.string.accuracy_counts);
            this.cardInfoViewHolder.description.setText(R.string.login_for_calorie_calculation);
            this.cardInfoViewHolder.button1.setText(R.string.join_now);
            this.cardInfoViewHolder.button2.setText(R.string.no_thanks);
            this.cardInfoViewHolder.image.setImageResource(R.drawable.ic_values_calories);
            this.cardInfoViewHolder.button1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    EventBus.getDefault().post(new OpenLoginScreenEvent());
                    // Join posts the login event and records its key; the card stays in place.
                    BehaviourReporter.recordBehaviour(352321585L, SessionDetailMainFragment.this.getActivity());
                }
            });
            this.cardInfoViewHolder.button2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Declining records its key and hides the card.
                    BehaviourReporter.recordBehaviour(184549425L, SessionDetailMainFragment.this.getActivity());
                    cardView.setVisibility(View.GONE);
                }
            });
            // Inserted at index 1, below whatever is already first in totalContainer.
            SessionDetailMainFragment.this.totalContainer.addView(cardView, 1);
        }
    }

    /**
     * Asks a logged-out user to sign in so their stats are backed up.
     */
    public class LoginToBackupRule
            extends BehaviourRule
    {
        @Override
        public void destroy() {}

        @Override
        public Long[] getRequestedIds()
        {
            return new Long[] { Long.valueOf(16777231L), Long.valueOf(134217744L) };
        }

        @Override
        public boolean evaluateInternally(LongSparseArray<BehaviourRecord> records)
        {
            BehaviourRecord shownRecord = records.get(134217744L);
            long sessionCount = records.get(16777231L).getCount();
            // Passes only for a logged-out user at exactly the second session who has not yet been
            // shown this card.
            return (!ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn()) && (shownRecord.getCount() < 1L) && (sessionCount == 2L);
        }

        @Override
        public void onSatisfied(TaskQueue.TaskCallback callback)
        {
            callback.onFinished(true);
            // Records the shown key immediately, the one evaluateInternally requires to be below
            // 1.
            BehaviourReporter.recordBehaviour(134217744L, SessionDetailMainFragment.this.getActivity());
            final RelativeLayout cardView = CardInfoViewHolder.createView(SessionDetailMainFragment.this.getActivity(), 16, 0, 16, 16);
            CardInfoViewHolder holder = new CardInfoViewHolder(cardView);
            holder.setType(31);
            holder.title.setText(R.string.backup_your_stats);
            holder.description.setText(R.string.login_to_save_on_dradatro);
            holder.button1.setText(R.string.join_now);
            holder.button1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    EventBus.getDefault().post(new OpenLoginScreenEvent());
                }
            });
            holder.image.setImageResource(R.drawable.ic_user_male);
            holder.button2.setText(R.string.no_thanks);
            holder.button2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // No thanks only hides the card; nothing is recorded here.
                    cardView.setVisibility(View.GONE);
                }
            });
            SessionDetailMainFragment.this.totalContainer.addView(cardView, 1);
        }
    }

    /**
     * Shows a tap hint over the map while it is collapsed.
     */
    public class MapIntroductionRule
            extends BaseRule
    {
        public MapIntroductionRule(Context context)
        {
            super(context);
        }

        @Override
        public void destroy() {}

        @Override
        public Long[] getRequestedIds()
        {
            return new Long[] { Long.valueOf(16777231L), Long.valueOf(117440519L), Long.valueOf(134217738L) };
        }

        @Override
        public boolean evaluateInternally(LongSparseArray<BehaviourRecord> records)
        {
            BehaviourRecord sessionRecord = records.get(16777231L);
            BehaviourRecord mapExpandedRecord = records.get(117440519L);
            BehaviourRecord clingShownRecord = records.get(134217738L);
            // Needs at least two sessions, no earlier map expansion or cling, a collapsed map, a
            // session that is not a manual entry, a distance above 0, and a fragment visible to
            // the user. It reads sessionSummary, so a summary must be present when the rule is
            // evaluated.
            return (sessionRecord.getCount() >= 2L) && (mapExpandedRecord.getCount() == 0.0F) && (clingShownRecord.getCount() <= 0L) && (!SessionDetailMainFragment.this.isMapExpanded) && (SessionDetailMainFragment.this.workoutType != WorkoutType.Type.ManualEntry) && (SessionDetailMainFragment.this.sessionSummary.getDistance() > 0.0F) && (SessionDetailMainFragment.this.getUserVisibleHint());
        }

        @Override
        public void onSatisfied(final TaskQueue.TaskCallback callback)
        {
            FragmentActivity activity = SessionDetailMainFragment.this.getActivity();
            // The cling is placed in mapClingContainer, and the parent's pager stays locked while
            // the cling is showing.
            SessionDetailMainFragment.this.mapCling = Cling.create(activity, Cling.Type.Tap, SessionDetailMainFragment.this.mapClingContainer, SessionDetailMainFragment.this.mapClingContainer, SessionDetailMainFragment.this.getString(R.string.more_details_one_tap_away), SessionDetailMainFragment.this.getString(R.string.tap_to_enlarge));
            SessionDetailMainFragment.this.mapCling.setOnHiddenListener(new Cling.OnHiddenListener()
            {
                @Override
                public void onClingHidden()
                {
                    ((SessionDetailFragment)SessionDetailMainFragment.this.getParentFragment()).setViewPagerLocked(false);
                    // Recording happens when the cling hides, and only then is the callback
                    // finished, whereas the other rules here finish it at once.
                    BehaviourReporter.recordBehaviour(134217738L, SessionDetailMainFragment.this.getActivity());
                    callback.onFinished(true);
                    SessionDetailMainFragment.this.mapCling = null;
                }
            });
            ((SessionDetailFragment)SessionDetailMainFragment.this.getParentFragment()).setViewPagerLocked(true);
            SessionDetailMainFragment.this.mapCling.show();
        }

        @Override
        public boolean onBackPressed()
        {
            // The colored-trace rule hears of the press first. A showing cling is dismissed and
            // the press counts as handled.
            if (SessionDetailMainFragment.this.coloredTraceRule != null) {
                SessionDetailMainFragment.this.coloredTraceRule.onBackPressed();
            }
            boolean handled;
            if (SessionDetailMainFragment.this.mapCling != null)
            {
                SessionDetailMainFragment.this.mapCling.dismiss();
                handled = true;
            }
            else
            {
                handled = false;
            }
            return handled;
        }
    }

    /**
     * Adds a hydration hint inside the dehydration row.
     */
    public class DehydrationIntroductionRule
            extends BehaviourRule
    {
        @Override
        public void destroy() {}

        @Override
        public Long[] getRequestedIds()
        {
            return new Long[] { Long.valueOf(16777231L), Long.valueOf(134217778L) };
        }

        @Override
        public boolean evaluateInternally(LongSparseArray<BehaviourRecord> records)
        {
            BehaviourRecord sessionRecord = records.get(16777231L);
            BehaviourRecord shownRecord = records.get(134217778L);
            // Passes from the tenth session on, until the hint has been shown once.
            return (sessionRecord.getCount() >= 10L) && (shownRecord.getCount() < 1L);
        }

        @Override
        public void onSatisfied(TaskQueue.TaskCallback callback)
        {
            final FragmentActivity activity = SessionDetailMainFragment.this.getActivity();
            // Acts only while the activity is alive and the dehydration row exists; otherwise the
            // callback is not finished here.
            if ((activity != null) && (!activity.isFinishing()) && (SessionDetailMainFragment.this.dehydrationContainer != null))
            {
                callback.onFinished(true);
                final TextView onboardingTextView = new TextView(activity);
                onboardingTextView.setText(R.string.hydration_is_important);
                onboardingTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // The text size is in pixels, which matches getDimension. The bottom padding is 12
                // dp converted to pixels.
                onboardingTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SessionDetailMainFragment.this.getResources().getDimension(R.dimen.text_size_small));
                onboardingTextView.setTextColor(SessionDetailMainFragment.this.getResources().getColor(R.color.primary));
                onboardingTextView.setPadding(0, 0, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.0F, SessionDetailMainFragment.this.getResources().getDisplayMetrics()));
                // Adding the text and recording the shown key are posted to the row, so they run
                // on a later pass of the main thread. The row's root must be a ViewGroup for the
                // cast.
                SessionDetailMainFragment.this.dehydrationContainer.root.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ((ViewGroup)SessionDetailMainFragment.this.dehydrationContainer.root).addView(onboardingTextView);
                        BehaviourReporter.recordBehaviour(134217778L, activity);
                    }
                });
            }
        }
    }
}

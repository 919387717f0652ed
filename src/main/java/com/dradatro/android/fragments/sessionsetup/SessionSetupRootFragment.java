/*
 * Runs the first session-setup screen. It shows sport type, workout, music, route and sensor state
 * from the shared session view model and settings, opens detail screens through
 * SessionSetupCallbacks, and flips the quick toggles in place. onCreate caches colors and settings
 * and subscribes to sport type changes. onCreateView binds views, starts a layout pass that
 * shrinks rows until the content fits, and registers for sticky EventBus events, which
 * onDestroyView unregisters. refreshSubTexts redraws all labels and tints; the select methods
 * write choices into the view model, queue a slide-in highlight and post SessionSetupChangedEvent.
 */
package com.dradatro.android.fragments.sessionsetup;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.activities.StartActivity;
import com.dradatro.android.ad.rules.AutoPauseTipRule;
import com.dradatro.android.ad.rules.HeartRateBubbleRule;
import com.dradatro.android.ad.rules.LiveTrackingBubbleRule;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.navigation.BaseFragmentCallbacks;
import com.dradatro.android.common.navigation.CallbackFragment;
import com.dradatro.android.common.data.SportTypes;
import com.dradatro.android.common.ui.activities.base.ActivityHost;
import com.dradatro.android.common.ui.events.ProStateChangedEvent;
import com.dradatro.android.common.ui.view.DradatroCardView;
import com.dradatro.android.common.util.ToolbarHelper;
import com.dradatro.android.common.util.behaviour.BehaviourReporter;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.data.Workout;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.events.bolt.OnSessionResetEvent;
import com.dradatro.android.events.bolt.OpenSessionSetupEvent;
import com.dradatro.android.events.bolt.SessionSetupAnimationEvent;
import com.dradatro.android.events.bolt.SessionSetupChangedEvent;
import com.dradatro.android.events.bolt.UpdateSessionSetupScreenEvent;
import com.dradatro.android.events.sensor.CadenceConnectionEvent;
import com.dradatro.android.events.sensor.HeartRateConnectionEvent;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.GlobalLayoutListener;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.util.WorkoutResourceMapper;
import com.dradatro.android.util.upsell.ProFeature;
import com.dradatro.android.util.upsell.ProFeatureManager;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.RouteViewModel;
import com.dradatro.android.viewmodel.DradatroGeneralSettings;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.DradatroVoiceFeedbackSettings;

import de.greenrobot.event.EventBus;

import gueei.binding.IObservable;
import gueei.binding.Observer;

import java.util.Collection;

/**
 * root fragment of session setup
 * shows basic info and buttons leading to other fragments
**/
public class SessionSetupRootFragment extends CallbackFragment<SessionSetupRootFragment.SessionSetupCallbacks>
{
	/**
	 * The bound view fields are filled by ButterKnife.bind in onCreateView and set back to null by
	 * ButterKnife.unbind in onDestroyView. Code that runs outside that window must not dereference
	 * them.
	 */
	@Bind(R.id.fragment_session_setup_root_scroll) ScrollView scrollView;
	@Bind(R.id.fragment_session_setup_root_container) LinearLayout linearLayout;
	@Bind(R.id.fragment_session_setup_root_scroll_graphic) View scrollGraphic;
	@Bind(R.id.fragment_session_setup_root_workout_type_sub_text) TextView workoutSubText;
	@Bind(R.id.fragment_session_setup_root_workout_type_icon) ImageView workoutIcon;
	@Bind(R.id.fragment_session_setup_root_sport_type_sub_text) TextView sportTypeSubText;
	@Bind(R.id.fragment_session_setup_root_sport_type_icon) ImageView sportTypeIcon;
	@Bind(R.id.fragment_session_setup_root_music_sub_text) TextView musicSubText;
	@Bind(R.id.fragment_session_setup_root_music_icon) ImageView musicIcon;
	@Bind(R.id.fragment_session_setup_root_route_sub_text) TextView routeSubText;
	@Bind(R.id.fragment_session_setup_root_route_icon) ImageView routeIcon;
	@Bind(R.id.fragment_session_setup_root_heartrate_sub_text) TextView heartRateSubText;
	@Bind(R.id.fragment_session_setup_root_heartrate_icon) ImageView heartRateIcon;
	@Bind(R.id.fragment_session_setup_root_heartrate_battery_image) ImageView heartRateBatteryIcon;
    @Bind(R.id.fragment_session_setup_root_cadence_sub_text) TextView cadenceSubText;
    @Bind(R.id.fragment_session_setup_root_cadence) View cadenceContainer;
	@Bind(R.id.fragment_session_setup_root_quick_live_tracking) ImageView quickLiveTracking;
	@Bind(R.id.fragment_session_setup_root_quick_voice_feedback) ImageView quickVoiceFeedback;
	@Bind(R.id.fragment_session_setup_root_quick_auto_pause) ImageView quickAutoPause;
	@Bind(R.id.fragment_session_setup_root_quick_countdown) ImageView quickCountdown;
	@Bind(R.id.fragment_session_setup_root_quick_live_tracking_container) FrameLayout liveTrackingLayout;
	@Bind(R.id.fragment_session_setup_root_quick_auto_pause_container) FrameLayout autoPauseLayout;

	@Bind(R.id.fragment_session_setup_root_tooltip_text) TextView tooltipText;
	@Bind(R.id.fragment_session_setup_root_route_pro_badge) View routesProBadge;

	@Bind(R.id.fragment_session_setup_root_quick_options) LinearLayout quickTogglesContainer;
	@Bind(R.id.fragment_session_setup_root_quick_options_card) DradatroCardView quickTogglesCard;
        @Bind(R.id.fragment_session_setup_root_quick_auto_pause_pro_badge) ImageView autoPauseProBadgeImageView;

	/**
	 * The numbered icon frames belong to the rows in this order: sport type, workout, music,
	 * route, heart rate, cadence. The fit pass in onCreateView resizes all six together.
	 */
	@Bind(R.id.fragment_session_setup_root_icon_container_sport_type) FrameLayout iconContainer1;
	@Bind(R.id.fragment_session_setup_root_icon_container_workout_type) FrameLayout iconContainer2;
	@Bind(R.id.fragment_session_setup_root_icon_container_music) FrameLayout iconContainer3;
	@Bind(R.id.fragment_session_setup_root_icon_container_route) FrameLayout iconContainer4;
	@Bind(R.id.fragment_session_setup_root_icon_container_heartrate) FrameLayout iconContainer5;
        @Bind(R.id.fragment_session_setup_root_icon_container_cadence) FrameLayout iconContainer6;

	/**
	 * The colors are resolved once in onCreate. defaultIconColor and secondaryTextColor are read
	 * from the same color resource.
	 */
	private int primaryTextColor;
	private int secondaryTextColor;
	private int accentColor;
	private int defaultIconColor;
	/**
	 * Holds the code of the row to animate next: 2 sport type, 4 workout, 6 music, 8 route, 0
	 * none. animateHighlightedItem resets it to 0 after each run, and onSaveInstanceState keeps a
	 * pending code across recreation.
	 */
	private int highlightedItem;
	private CurrentSessionViewModel currentSessionViewModel;
	private DradatroGeneralSettings generalSettings;
	private DradatroVoiceFeedbackSettings voiceFeedbackSettings;

	/**
	 * These are kept so that a new tooltip can cancel a fade-in or fade-out that is still running
	 * before it starts its own.
	 */
	private AnimatorSet tooltipAnimatorSet;
	private ObjectAnimator tooltipFadeIn;
	private ObjectAnimator tooltipFadeOut;
	/**
	 * The single Toast is created lazily and then only has its text replaced, so later messages
	 * reuse it instead of building a new toast each time.
	 */
	private Toast toast;

	/**
	 * Set from the current sport type in updateAutoPauseState. While it is false, a tap on auto
	 * pause shows an explanation instead of toggling, and updateQuickToggleColors leaves the auto
	 * pause tint alone.
	 */
	private boolean autoPauseAvailable = true;
	/**
	 * Holds the last sensor connection events seen. Both start as Disconnected in onCreate until
	 * sticky or new events arrive, and they drive the sensor labels, their colors and the battery
	 * icon.
	 */
	private HeartRateConnectionEvent heartRateConnection;
	private CadenceConnectionEvent cadenceConnection;

	/**
	 * A value of -1 means no battery icon is shown. Any other value is the last level drawn, which
	 * lets updateHeartRateBattery skip the redraw when the level has not changed.
	 */
	private int lastBatteryStatus = -1;
	
	private View rootView;
	/**
	 * Tracks the current elevation state, so the animation handler calls enableElevation or
	 * disableElevation only when progress crosses 0.95, not on every event.
	 */
	private boolean elevationEnabled = true;

	/**
	 * slideDistance is the pixel offset highlighted sub texts slide in from. layoutStep is the
	 * current stage, 1 to 4, of the fit pass set up in onCreateView.
	 */
	private int slideDistance;
	private int layoutStep;

	/**
	 * tutorialsShown limits the tip-bubble evaluation in setUserVisibleHint to once per fragment
	 * instance. hintShown, set through setHintShown, suppresses the behaviour record on the next
	 * visible call and is then cleared.
	 */
	private boolean tutorialsShown = false;
	private boolean hintShown;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// register to sport type changes so auto pause can be activated/suspended
		DradatroViewModel.getInstance().getCurrentSessionViewModel().sportType.subscribe(sportTypeObserver);
		currentSessionViewModel = DradatroViewModel.getInstance().getCurrentSessionViewModel();
		generalSettings = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings();
		voiceFeedbackSettings = DradatroViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings();
		voiceFeedbackSettings = DradatroViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings();

		this.secondaryTextColor = getResources().getColor(R.color.text_color_secondary);
		this.accentColor = getResources().getColor(R.color.primary_light);
		this.primaryTextColor = getResources().getColor(R.color.text_color_primary);
		this.defaultIconColor = getResources().getColor(R.color.text_color_secondary);

		this.heartRateConnection = new HeartRateConnectionEvent(HeartRateConnectionEvent.ConnectionState.Disconnected);
        this.cadenceConnection = new CadenceConnectionEvent(CadenceConnectionEvent.ConnectionState.Disconnected);
		// Live tracking is forced off for logged-out users every time the fragment is created.
		// onClickToggleLiveTracking then asks them to log in instead of switching it back on.
		if(!DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn())
		{
			generalSettings.liveTrackingEnabled.set(false);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Matches the subscribe in onCreate; without it, the shared view model would keep
		// notifying an observer that references this destroyed fragment.
		DradatroViewModel.getInstance().getCurrentSessionViewModel().sportType.unsubscribe(sportTypeObserver);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		// The pager can call this before the fragment is attached or while the activity finishes.
		// The early return then skips even the superclass call.
		if(isDetached() || getActivity() == null || getActivity().isFinishing()) return;
		super.setUserVisibleHint(isVisibleToUser);

		final FragmentActivity activity = getActivity();
		if (isVisibleToUser && this.getTitleResId() != 0 && activity instanceof ActionBarActivity)
		{
			ToolbarHelper.setTitle((ActionBarActivity) activity, getTitleResId());
		}
		// Runs only on the first visible call for this instance, because tutorialsShown is never
		// reset.
		if(isVisibleToUser && !tutorialsShown)
		{
			if(!hintShown)
			{
				BehaviourReporter.recordBehaviour(100663322L, getDradatroBaseActivity().getActivity());
			}
			// hintShown is cleared here whether or not it suppressed the record, so the
			// suppression applies to one call only.
			hintShown = false;
            // Each rule is given the view its bubble points at: the live tracking container, the
            // auto pause container and the heart rate icon. These views must already be bound when
            // this runs.
            BehaviourReporter.evaluateRules(134217754L, getDradatroBaseActivity(), new LiveTrackingBubbleRule(activity.getWindow(), liveTrackingLayout, activity), new AutoPauseTipRule(activity.getWindow(), autoPauseLayout, activity), new HeartRateBubbleRule(activity.getWindow(), heartRateIcon, activity));
			tutorialsShown = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		this.rootView = inflater.inflate(R.layout.fragment_session_setup_root, container, false);
		// Binding must come before updateAutoPauseState, because that method skips all its work
		// while autoPauseLayout is still null.
		ButterKnife.bind(this, rootView);

		// update auto pause relevant stuff
		updateAutoPauseState();

		final DradatroConfiguration configuration = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();
		if (!configuration.isCadenceFeatureAvailable())
		{
			// GONE rather than INVISIBLE, so the cadence row takes no space and is left out of the
			// height check in the fit pass.
			this.cadenceContainer.setVisibility(View.GONE);
		}

		//put root_container in correct scroll state
		layoutStep = 1;
		// On each global layout, the content height is compared with the scroll view's inner
		// height and, if it is too tall, the next shrink step is applied. Changing layout params
		// causes another layout, so the steps run one per pass. A step that finds the content fits
		// hands off to super.onGlobalLayout, and step 4 always does.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(rootView)
		{
			@Override
			public void onGlobalLayout()
			{
				FragmentActivity activity = getActivity();
				// Layout callbacks can still arrive while the activity is finishing, and
				// getResources would fail once the fragment is detached.
				if (activity == null || activity.isFinishing())
				{
					return;
				}
				// The inner height excludes padding. For example, a height of 1000 px with 20 px
				// top and bottom padding gives 960, and content 1010 px tall makes tooHigh true.
				int sumOfHeight = scrollView.getHeight() - (scrollView.getPaddingTop() + scrollView.getPaddingBottom());

				//correct height of items in scrollview when not enough space available
				boolean tooHigh = (linearLayout.getHeight() > sumOfHeight);
				switch (layoutStep)
				{
					// Step 1 sets the icon rows to medium height and the toggle row to the default
					// item height. New LinearLayout params keep only the width, so any margins or
					// weight the containers had are replaced.
					case 1:// step 1: resize all items in root_container
						if (tooHigh)
						{
							int iconContainerHeightMedium = getResources().getDimensionPixelSize(R.dimen.fragment_session_setup_session_item_height_medium);
							int iconContainerHeightSmall = getResources().getDimensionPixelSize(R.dimen.fragment_session_setup_session_item_height_default);

							//reduce size of all icon containers
							iconContainer1.setLayoutParams(new LinearLayout.LayoutParams(iconContainer1.getLayoutParams().width, iconContainerHeightMedium));
							iconContainer2.setLayoutParams(new LinearLayout.LayoutParams(iconContainer2.getLayoutParams().width, iconContainerHeightMedium));
							iconContainer3.setLayoutParams(new LinearLayout.LayoutParams(iconContainer3.getLayoutParams().width, iconContainerHeightMedium));
							iconContainer4.setLayoutParams(new LinearLayout.LayoutParams(iconContainer4.getLayoutParams().width, iconContainerHeightMedium));
							iconContainer5.setLayoutParams(new LinearLayout.LayoutParams(iconContainer5.getLayoutParams().width, iconContainerHeightMedium));
						        iconContainer6.setLayoutParams(new LinearLayout.LayoutParams(iconContainer6.getLayoutParams().width, iconContainerHeightMedium));

							//set height of toggle options in root_container
							FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) quickTogglesContainer.getLayoutParams();
							layoutParams.height = iconContainerHeightSmall;
							quickTogglesContainer.setLayoutParams(layoutParams);

                            //remove bottom margin of PRO badge for autopause
                            FrameLayout.LayoutParams autoPauseplayoutParams = (FrameLayout.LayoutParams) autoPauseProBadgeImageView.getLayoutParams();
                            autoPauseplayoutParams.bottomMargin = 0;
                            autoPauseProBadgeImageView.setLayoutParams(autoPauseplayoutParams);

							layoutStep = 2;
						}
						else
						{
							super.onGlobalLayout();
						}
						break;

					// Step 2 hides the inline tooltip, after which showTooltip falls back to a
					// toast. It also sets the card's bottom margin to the card's own bottom inset.
					case 2: // step 2: hide the explanatory text that is not in toast style
						if (tooHigh)
						{
							tooltipText.setVisibility(View.GONE);

							//set bottom margin of toggle options card
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) quickTogglesCard.getLayoutParams();
							params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, quickTogglesCard.getBottomInset());
							quickTogglesCard.setLayoutParams(params);

							layoutStep = 3;
						}
						else
						{
							super.onGlobalLayout();
						}
						break;

					// Step 3 shrinks the icon rows to the small height, raises the toggle row to
					// medium, and shows the tooltip again in the space this frees up.
					case 3: // step 3: reduce sizes of whole root_container
						if (tooHigh)
						{
							int iconContainerHeightSmall = getResources().getDimensionPixelSize(R.dimen.fragment_session_setup_session_item_height_small);
							int iconContainerHeightMedium = getResources().getDimensionPixelSize(R.dimen.fragment_session_setup_session_item_height_medium);

							//reduce size of all icon containers
							iconContainer1.setLayoutParams(new LinearLayout.LayoutParams(iconContainer1.getLayoutParams().width, iconContainerHeightSmall));
							iconContainer2.setLayoutParams(new LinearLayout.LayoutParams(iconContainer2.getLayoutParams().width, iconContainerHeightSmall));
							iconContainer3.setLayoutParams(new LinearLayout.LayoutParams(iconContainer3.getLayoutParams().width, iconContainerHeightSmall));
							iconContainer4.setLayoutParams(new LinearLayout.LayoutParams(iconContainer4.getLayoutParams().width, iconContainerHeightSmall));
							iconContainer5.setLayoutParams(new LinearLayout.LayoutParams(iconContainer5.getLayoutParams().width, iconContainerHeightSmall));
						        iconContainer6.setLayoutParams(new LinearLayout.LayoutParams(iconContainer6.getLayoutParams().width, iconContainerHeightSmall));

							//set height of toggle options in root_container
							FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) quickTogglesContainer.getLayoutParams();
							layoutParams.height = iconContainerHeightMedium;
							quickTogglesContainer.setLayoutParams(layoutParams);

							// and bring back the explanatory text
							tooltipText.setVisibility(View.VISIBLE);

							layoutStep = 4;
						}
						else
						{
							super.onGlobalLayout();
						}
						break;

					// Step 4 hides the tooltip again if the content is still too tall; it does not
					// shrink anything further.
					case 4: // step 4: hide the explanatory text again
						if (tooHigh)
						{
							tooltipText.setVisibility(View.GONE);

							//set bottom margin of toggle options card
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) quickTogglesCard.getLayoutParams();
							params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, quickTogglesCard.getBottomInset());
							quickTogglesCard.setLayoutParams(params);
						}
						// Runs whatever the height, so step 4 is the last step that changes the
						// layout.
						super.onGlobalLayout();
						break;
				}
			}
		});

		// Converts 32 dp to pixels for the current screen; at a density of 2.0 this gives 64 px.
		this.slideDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());

		// A code already set by a select method wins. Otherwise saved state is used, then the
		// "highlight" argument, both defaulting to 0.
		if (highlightedItem == 0)//restore the item to highlight
		{
			if (savedInstanceState != null)
			{
				highlightedItem = savedInstanceState.getInt("highlight", 0);
			}
			else if (this.getArguments() != null)
			{
				highlightedItem = this.getArguments().getInt("highlight");
			}
		}
		// Runs on every view creation; with a code of 0 it animates nothing.
		animateHighlightedItem();

		//disable scrollview when whole content is visible
		scrollView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning true consumes the touch, so the scroll view cannot scroll while its
				// content is no taller than itself. For example, 800 px of content in a 900 px
				// view blocks scrolling.
				return (linearLayout.getHeight() <= scrollView.getHeight());
			}
		});

		// registerSticky immediately delivers the latest sticky event of each type handled here.
		// Sensor states and a pending OpenSessionSetupEvent therefore reach the newly bound views
		// at once.
		EventBus.getDefault().registerSticky(this);

		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		// Unregistering before unbinding stops event handlers from running against view fields
		// that are about to be set to null.
		EventBus.getDefault().unregister(this);
		ButterKnife.unbind(this);
		super.onDestroyView();
	}

	@Override
	public ActivityHost getDradatroBaseActivity()
	{
		// Hosts that do not implement ActivityHost make this cast throw ClassCastException.
		return (ActivityHost) getActivity();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves a highlight that has not played yet; animateHighlightedItem sets the field to 0
		// once it has run.
		outState.putInt("highlight", highlightedItem);
	}

        public void onEventMainThread(ProStateChangedEvent event)
        {
            // Changing PRO state only toggles the two badges; the other labels are left as they
            // are.
            this.updateProBadges();
        }

	public void onEventMainThread(OnSessionResetEvent event)
	{
		// Announces the change before the labels are redrawn from the reset session.
		EventBus.getDefault().post(new SessionSetupChangedEvent(1000));
		refreshSubTexts();
	}

	public void onEventMainThread(UpdateSessionSetupScreenEvent event)
	{
		// While a session is running or paused, the setup labels and options menu are left
		// unchanged.
		if (!currentSessionViewModel.isSessionRunning() && !currentSessionViewModel.isSessionPaused())
		{
			refreshSubTexts();
			getActivity().supportInvalidateOptionsMenu();
		}
	}

	public void onEventMainThread(final SessionSetupAnimationEvent event)
	{
		// Maps progress from 0.95 to 1 onto 0 to 1 and inverts it. Progress 0.975 gives (0.975 -
		// 0.95) / 0.05 = 0.5, so the graphic moves up by half its height. Progress below 0.95
		// gives 1, fully shifted up, and progress 1 gives no shift.
		float offset = (Math.max(0.95f, event.getProgress()) - 0.95f) / 0.05f;
		offset = 1.0f - offset;
		scrollGraphic.setTranslationY(-offset * scrollGraphic.getHeight());

		// The flag flips only when progress crosses 0.95 in either direction, so each elevation
		// call runs once per crossing.
		if (elevationEnabled)
		{
			if (event.getProgress() >= 0.95f)
			{
				elevationEnabled = false;
				disableElevation();
			}
		}
		else
		{
			if (event.getProgress() < 0.95f)
			{
				elevationEnabled = true;
				enableElevation();
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Redrawing on resume picks up choices made while another screen was showing.
		refreshSubTexts();
	}

	/**
	 * handles colors and texts of this view
	 */
	private void refreshSubTexts()
	{
		//update workout text and icon
		String workoutText = this.currentSessionViewModel.workoutName.get();

		// An empty or missing stored name falls back to the name getWorkoutName returns for the
		// current activity.
		if (workoutText == null || workoutText.equals(""))
		{
			workoutText = this.currentSessionViewModel.getWorkoutName(getActivity());
		}

		// The switch reads workoutType directly, so it needs a non-null type; types not listed
		// here show the basic workout label.
		switch (this.currentSessionViewModel.workoutType.get())
		{
			case BasicWorkout:
				// BasicWorkout ignores workoutText and always uses getWorkoutName.
				this.workoutSubText.setText(this.currentSessionViewModel.getWorkoutName(getActivity()));
				break;
			case WorkoutWithGoal:
				//ghost run uses sub type
				if (this.currentSessionViewModel.workoutSubType.get() == WorkoutType.SubType.GhostRun)
				{
					String ghostActivityText = getString(R.string.challenge);//fallback string
					// The code expects a Double distance at index 0 and a Long duration at index
					// 1. A null result, a shorter array or null entries keep the fallback
					// challenge text.
					Object[] data = SessionDatabase.getInstance(this.getActivity()).getDistanceAndDuration(this.currentSessionViewModel.ghostRunSessionId.get());
					if (data != null && data.length >= 2)
					{
						if (data[0] != null && data[1] != null)
						{
							// The Double distance is narrowed to float because formatDistance
							// takes a float.
							Float distance = new Float((Double) data[0]);
							ghostActivityText = this.getString(R.string.challenge_activity, WorkoutResourceMapper.formatDistance(distance.floatValue(), this.getActivity()),
											WorkoutResourceMapper.formatDuration((Long) data[1], true));
						}
					}
					this.workoutSubText.setText(ghostActivityText);
				}
				else
				{
					this.workoutSubText.setText(this.getString(R.string.goal_workout) + ": " + workoutText);
				}
				break;
			case Interval:
				this.workoutSubText.setText(this.getString(R.string.interval) + ": " + workoutText);
				break;
			case TrainingPlan:
				this.workoutSubText.setText(this.getString(R.string.training_plan) + ": " + workoutText);
				break;
			default:
				this.workoutSubText.setText(R.string.basic_workout);
				break;
		}

		this.workoutIcon.setImageResource(this.currentSessionViewModel.workoutTypeIcon.get());

		//update sporttype
		this.sportTypeSubText.setText(SportTypes.getTypeNameText(getActivity(), this.currentSessionViewModel.sportType.get()));
		int resId = WorkoutResourceMapper.getSportTypeIconResId(this.currentSessionViewModel.sportType.get(), getActivity());
		this.sportTypeIcon.setImageResource(resId);


		//update music
		if (this.currentSessionViewModel.storyRunId.get() != 0)
		{
			this.musicSubText.setText(this.currentSessionViewModel.storyRunName.get());
		}
		else if (this.generalSettings.playlistId.get() != -1)
		{
			this.musicSubText.setText(this.generalSettings.playlistName.get());
		}
		else
		{
			final DradatroConfiguration configuration = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();
			if (configuration.isStoryRunningFeatureAvailable())
			{
				this.musicSubText.setText(this.getActivity().getString(R.string.music_and_storyrunning));
			}
			else
			{
				this.musicSubText.setText(this.getActivity().getString(R.string.music));
			}
		}

		//update route
		final boolean sportTypeSecondary = SportTypes.isSecondaryType(this.currentSessionViewModel.sportType.get());

		if (this.currentSessionViewModel.routeViewModel.get() != null)
		{
			this.routeSubText.setText(this.currentSessionViewModel.routeViewModel.get().getName());
		}
		else
		{
			if (sportTypeSecondary)
			{
				this.routeSubText.setText(this.getActivity().getString(R.string.routes));
			}
			else
			{
				this.routeSubText.setText(this.getActivity().getString(R.string.session_setup_select_route));
			}
		}

		this.heartRateSubText.setText(this.heartRateConnection.getStringDescription(getResources()));
		this.cadenceSubText.setText(this.cadenceConnection.getStringDescription(getResources()));

		// Voice feedback is switched off for secondary sport types on every refresh, not only when
		// the sport type changes.
		if (sportTypeSecondary)
		{
			this.voiceFeedbackSettings.enabled.set(false);
		}

		//update quick buttons
		this.updateQuickToggleColors();

		//update text and icon color

		//route
		final RouteViewModel routeViewModel = DradatroViewModel.getInstance().getCurrentSessionViewModel().routeViewModel.get();
		this.routeSubText.setTextColor((routeViewModel == null) ? this.secondaryTextColor : this.primaryTextColor);
		this.routeIcon.setColorFilter((sportTypeSecondary) ? this.secondaryTextColor : this.accentColor);

		//heart rate
		final boolean heartRateAvailable = (this.heartRateConnection.getState() != HeartRateConnectionEvent.ConnectionState.Disconnected);
		this.heartRateSubText.setTextColor((heartRateAvailable) ? this.primaryTextColor : this.secondaryTextColor);

        //cadence
        final boolean cadenceAvailable = (this.cadenceConnection.getState() != CadenceConnectionEvent.ConnectionState.Disconnected);
        this.cadenceSubText.setTextColor((cadenceAvailable) ? this.primaryTextColor : this.secondaryTextColor);

		//music
		final boolean musicSelected = (this.currentSessionViewModel.storyRunId.get() != 0) || this.generalSettings.playlistId.get() != -1;
		this.musicSubText.setTextColor((musicSelected) ? this.primaryTextColor : this.secondaryTextColor);
		this.musicIcon.setColorFilter(this.accentColor);

		//workout
		final boolean workoutSelected = !sportTypeSecondary;
		this.workoutSubText.setTextColor((workoutSelected) ? this.primaryTextColor : this.secondaryTextColor);
		this.workoutIcon.setColorFilter((workoutSelected) ? this.accentColor : this.secondaryTextColor);

		//update heart rate battery
		updateHeartRateBattery();

                this.updateProBadges();
	}

        /**
         * Update pro badges visibility.
         */
        private void updateProBadges()
        {
            // Each badge is visible exactly while its feature is still locked.
            final DradatroConfiguration configuration = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();
            this.routesProBadge.setVisibility(configuration.isRoutesFeatureUnlocked() ? View.GONE : View.VISIBLE);
            this.autoPauseProBadgeImageView.setVisibility(configuration.isAutoPauseFeatureUnlocked() ? View.GONE : View.VISIBLE);
        }

	/**
	 * when workout item was clicked (opens the workout setup)
	 */
	@OnClick(R.id.fragment_session_setup_root_workout_type)
	protected void onClickShowWorkoutSetup()
	{
		// Secondary sport types get a long toast naming the type instead of opening workout setup.
		if (SportTypes.isSecondaryType(this.currentSessionViewModel.sportType.get()))
		{
			Toast.makeText(this.getActivity(), String.format(this.getResources().getString(R.string.workouts_not_available_indoor_sporttype), SportTypes.getTypeNameText(this.getActivity(), this.currentSessionViewModel.sportType.get())), Toast.LENGTH_LONG).show();
		}
		else
		{
			this.getCallbacks().showWorkoutSetup();
		}
	}

	/**
	 * when music item was clicked (opens the music setup)
	 */
	@OnClick(R.id.fragment_session_setup_root_music)
	protected void onClickShowMusicSetup()
	{
		this.getCallbacks().showMusicSetup();
	}

	/**
	 * when sport type button was clicked
	 */
	@OnClick(R.id.fragment_session_setup_root_sport_type)
	protected void onClickshowSportTypeSetup(final View view)
	{
		this.getCallbacks().showSportTypeSetup();
	}

	private void setHighlightedItem(final int change)
	{
		// The code is stored even when the fragment is not visible; the next onCreateView then
		// plays it.
		this.highlightedItem = change;
		if (isVisible())
		{
			animateHighlightedItem();
		}
	}

	private void animateHighlightedItem()
	{
		int subTextViewId = 0;
		int iconid = 0;
		// Codes 2, 4, 6 and 8 select the sport type, workout, music and route rows; any other code
		// leaves both ids at 0, and nothing is animated.
		switch (highlightedItem)
		{
			case 2:
				subTextViewId = R.id.fragment_session_setup_root_sport_type_sub_text;
				iconid = R.id.fragment_session_setup_root_sport_type_icon;
				break;
			case 4:
				subTextViewId = R.id.fragment_session_setup_root_workout_type_sub_text;
				iconid = R.id.fragment_session_setup_root_workout_type_icon;
				break;
			case 6:
				subTextViewId = R.id.fragment_session_setup_root_music_sub_text;
				iconid = R.id.fragment_session_setup_root_music_icon;
				break;
			case 8:
				subTextViewId = R.id.fragment_session_setup_root_route_sub_text;
				iconid = R.id.fragment_session_setup_root_route_icon;
				break;
		}

		if (subTextViewId != 0)
		{
			View subText = rootView.findViewById(subTextViewId);
			subText.setTranslationX(slideDistance);
			subText.setAlpha(0);
			// The text slides in from slideDistance and fades in over 350 ms, starting after 300
			// ms.
			subText.animate().setDuration(350).setStartDelay(300).setInterpolator(new DecelerateInterpolator()).translationX(0).alpha(1).start();
		}

		if (iconid != 0)
		{
			View icon = rootView.findViewById(iconid);
			icon.setAlpha(0);
			icon.setScaleX(0.1f);
			icon.setScaleY(0.1f);
			// The icon grows from 10% with an overshoot from 650 ms on, exactly as the text
			// finishes (300 + 350).
			icon.animate().setDuration(350).setStartDelay(650).setInterpolator(new OvershootInterpolator()).alpha(1).scaleX(1).scaleY(1).start();
		}

		// The reset keeps a later save or view creation from replaying the same highlight.
		highlightedItem = 0;
	}

	/**
	 * when route button was clicked (opens the routes setup)
	 */
	@OnClick(R.id.fragment_session_setup_root_route)
	protected void onClickShowRoutes()
	{
		// Secondary sport types get a toast instead of the route setup, matching the workout row.
		if (SportTypes.isSecondaryType(this.currentSessionViewModel.sportType.get()))
		{
			Toast.makeText(this.getActivity(), String.format(this.getResources().getString(R.string.routes_not_available_indoor_sporttype), SportTypes.getTypeNameText(this.getActivity(), this.currentSessionViewModel.sportType.get())), Toast.LENGTH_LONG).show();
		}
		else
		{
			this.getCallbacks().showRoutesSetup();
		}
	}

	/**
	 * when heartrate-sensor item was clicked (opens the heart rate setup)
	 */
	@OnClick(R.id.fragment_session_setup_root_heartrate)
	protected void onClickShowHeartRateSetup()
	{
		this.getCallbacks().showHeartRateSetup();
	}

	/**
	 * when cadence-sensor item was clicked (opens the cadence setup)
	 */
	@OnClick(R.id.fragment_session_setup_root_cadence)
	protected void onClickShowCadenceSetup()
	{
		this.getCallbacks().showCadenceSetup();
	}

	/**
	 * when quick setup button for live tracking was clicked (directly enables or disables live tracking)
	 */
	@OnClick(R.id.fragment_session_setup_root_quick_live_tracking_container)
	protected void onClickToggleLiveTracking()
	{
		// Logged-out users can still switch live tracking off, but switching it on shows a login
		// dialog. Only the positive button acts, by starting StartActivity; cancel and dismiss do
		// nothing.
		if(!DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn() && !generalSettings.liveTrackingEnabled.get())
		{
			ViewGroup group = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_textview, null);
			((TextView) group.findViewById(R.id.dialog_textview_content)).setText(R.string.login_for_livetracking);
			((TextView) group.findViewById(R.id.dialog_textview_header)).setText(R.string.login_for_livetracking_header);

			((ImageView) group.findViewById(R.id.dialog_textview_icon)).setImageResource(R.drawable.ic_live_tracking);
			group.findViewById(R.id.dialog_textview_icon).setVisibility(View.VISIBLE);

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
			dialogBuilder.setView(group);
			dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialogBuilder.setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(getActivity(), StartActivity.class);
					startActivity(intent);
				}
			});
			dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
			AlertDialog dialog = dialogBuilder.create();
			dialog.show();
		} else {
			// The order is: toggle the setting, report the new value, then retint the icon.
			generalSettings.liveTrackingEnabled.set(!generalSettings.liveTrackingEnabled.get());
			showToggleMessage(getActivity().getString(R.string.feature_live_tracking), generalSettings.liveTrackingEnabled.get());
			updateQuickToggleColors();
		}
	}

	/**
	 * when quick setup button for voice feedback was clicked (directly enables or disables voice feedback)
	 */
	@OnClick(R.id.fragment_session_setup_root_quick_voice_feedback_container)
	protected void onClickToggleVoiceFeedback()
	{
		// Secondary sport types get a 2000 ms explanation, and the setting is left unchanged.
		if (SportTypes.isSecondaryType(this.currentSessionViewModel.sportType.get()))
		{
			showTooltip(this.getActivity().getString(R.string.voicecoach_not_available_indoor_sporttype, SportTypes.getTypeNameText(this.getActivity(), this.currentSessionViewModel.sportType.get())), 2000);
		}
		else
		{
			this.voiceFeedbackSettings.enabled.set(!this.voiceFeedbackSettings.enabled.get());
			showToggleMessage(this.getActivity().getString(R.string.feature_voice_feedback), this.voiceFeedbackSettings.enabled.get());
			this.updateQuickToggleColors();
		}
	}

	/**
	 * when quick setup button for auto pause was clicked (directly enables or disables auto pause)
	 */
	@OnClick(R.id.fragment_session_setup_root_quick_auto_pause_container)
	protected void onClickToggleAutoPause()
	{
		// There are three outcomes. Available but locked opens the upsell screen; available and
		// unlocked toggles auto pause; unavailable explains why, with the text chosen by whether
		// the sport type is secondary.
		if (this.autoPauseAvailable)
		{
			final DradatroConfiguration configuration = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();
			if (!configuration.isAutoPauseFeatureUnlocked())
			{
				this.startActivity(ProFeatureManager.getInstance().getUpsellIntentFactory().createUpsellIntent(getActivity(), "session_setup", "autopause", ProFeature.autopause));
			}
			else
			{
				this.generalSettings.autoPause.set(!this.generalSettings.autoPause.get());
				showToggleMessage(this.getActivity().getString(R.string.feature_auto_pause), this.generalSettings.autoPause.get());
				this.updateQuickToggleColors();
			}
		}
		else
		{
			if (SportTypes.isSecondaryType(this.currentSessionViewModel.sportType.get()))
			{
				showTooltip(this.getActivity().getString(R.string.autopause_not_available_indoor_sporttype, SportTypes.getTypeNameText(this.getActivity(), this.currentSessionViewModel.sportType.get())), 2000);
			}
			else
			{
				showTooltip(this.getActivity().getString(R.string.feature_auto_pause_not_available_sporttype, SportTypes.getTypeNameText(this.getActivity(), this.currentSessionViewModel.sportType.get())), 2000);
			}
		}
	}

	/**
	 * when quick setup button for countdown was clicked (directly enables or disables countdown)
	 */
	@OnClick(R.id.fragment_session_setup_root_quick_countdown_container)
	protected void onClickToggleCountdown()
	{
		// Countdown has no restrictions, so the tap always toggles it.
		this.generalSettings.countDownBeforeStart.set(!this.generalSettings.countDownBeforeStart.get());
		showToggleMessage(this.getActivity().getString(R.string.countdown_settings), this.generalSettings.countDownBeforeStart.get());
		this.updateQuickToggleColors();
	}

	/**
	 * sets colors for quick buttons in session setup depending on their state
	 */
	private void updateQuickToggleColors()
	{
		this.quickLiveTracking.setColorFilter((this.generalSettings.liveTrackingEnabled.get()) ? this.accentColor : this.secondaryTextColor);
		this.quickVoiceFeedback.setColorFilter((this.voiceFeedbackSettings.enabled.get()) ? this.accentColor : this.secondaryTextColor);
		// While auto pause is unavailable, its tint stays as updateAutoPauseState set it.
		if (this.autoPauseAvailable)
		{
			this.quickAutoPause.setColorFilter((this.generalSettings.autoPause.get()) ? this.accentColor : this.secondaryTextColor);
		}
		this.quickCountdown.setColorFilter((this.generalSettings.countDownBeforeStart.get()) ? this.accentColor : this.secondaryTextColor);
	}

	//when new sport type is chosen we need to know automatically
	private final Observer sportTypeObserver = new Observer()
	{
		@Override
		public void onPropertyChanged(IObservable<?> obj, Collection<Object> oids)
		{
			final FragmentActivity activity = getActivity();
			if(activity != null && !activity.isFinishing()) activity.runOnUiThread(new Runnable(){
				@Override
				public void run()
				{
					if(activity != null && !activity.isFinishing())
					{
						updateAutoPauseState();
					}
				}
			});
		}
	};

	@Override
	public int getTitleResId()
	{
		return R.string.session_setup;
	}

	/**
	 * when change event was thrown (hides the changed item, then animates it in after a delay)
	 * @param event event, transmitting an integer property giving info about which item to animate
	 */
	public void onEventMainThread(final OpenSessionSetupEvent event)
	{
		int subTextViewId = 0;
		int iconid = 0;
		switch (event.getChange())
		{
			case 2:
				subTextViewId = R.id.fragment_session_setup_root_sport_type_sub_text;
				iconid = R.id.fragment_session_setup_root_sport_type_icon;
				break;
			case 4:
				subTextViewId = R.id.fragment_session_setup_root_workout_type_sub_text;
				iconid = R.id.fragment_session_setup_root_workout_type_icon;
				break;
			case 6:
				subTextViewId = R.id.fragment_session_setup_root_music_sub_text;
				iconid = R.id.fragment_session_setup_root_music_icon;
				break;
			case 8:
				subTextViewId = R.id.fragment_session_setup_root_route_sub_text;
				iconid = R.id.fragment_session_setup_root_route_icon;
				break;
		}

		// The row is hidden at once, so it stays blank until the delayed highlight slides it in.
		if (subTextViewId != 0)//make item invisible
		{
			View subText = rootView.findViewById(subTextViewId);
			subText.setTranslationX(this.slideDistance);
			subText.setAlpha(0);
		}
		if (iconid != 0)
		{
			View icon = rootView.findViewById(iconid);
			icon.setAlpha(0);
			icon.setScaleX(0.1f);
			icon.setScaleY(0.1f);
		}

		// The Handler binds to the main thread's looper, because this handler runs there. After
		// 1000 ms, setHighlightedItem plays the animation if the fragment is visible, or keeps the
		// code for the next view creation.
		new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				setHighlightedItem(event.getChange());
			}
		}.sendEmptyMessageDelayed(0, 1000);

		// Removing the sticky event stops a later registerSticky from replaying the same change.
		EventBus.getDefault().removeStickyEvent(OpenSessionSetupEvent.class);
		EventBus.getDefault().post(new SessionSetupChangedEvent(event.getChange()));
	}

	/**
	 * called whenever connection state of HR-sensor changes
	 * @param event information for HR-sensor status
	 */
	public void onEventMainThread(HeartRateConnectionEvent event)
	{
		// The label is redrawn only when the state changed, judged by equals. The battery is
		// always checked, because its level comes from the view model and not from the event.
		if (!heartRateConnection.equals(event))
		{
			this.heartRateSubText.setText(event.getStringDescription(getResources()));
		}
		this.heartRateConnection = event;
		updateHeartRateBattery();
	}

    /**
     * called whenever connection state of cadence-sensor changes
     * @param event information for cadence-sensor status
     */
    public void onEventMainThread(CadenceConnectionEvent event)
    {
        // Events equal to the stored one are ignored; the stored event is replaced only together
        // with its label.
        if (!cadenceConnection.equals(event))
        {
            this.cadenceSubText.setText(event.getStringDescription(getResources()));
            this.cadenceConnection = event;
        }
    }

    private void updateHeartRateBattery()
    {
        final int level = this.currentSessionViewModel.getHeartRateBatteryStatus();
        // The icon is shown only when connected with a positive level. For example, level 55 is
        // not above 60 but is above 40, so it shows ic_battery_2; levels 1 to 20 show the blinking
        // drawable.
        if (this.heartRateConnection != null && this.heartRateConnection.getState() == HeartRateConnectionEvent.ConnectionState.Connected && level > 0)
        {
            // An unchanged level skips the redraw; after the icon has been hidden,
            // lastBatteryStatus of -1 forces the next draw.
            if (this.lastBatteryStatus != level)
            {
                if (level > 80)
                {
                    this.heartRateBatteryIcon.setImageResource(R.drawable.ic_battery_4);
                }
                else if (level > 60)
                {
                    this.heartRateBatteryIcon.setImageResource(R.drawable.ic_battery_3);
                }
                else if (level > 40)
                {
                    this.heartRateBatteryIcon.setImageResource(R.drawable.ic_battery_2);
                }
                else if (level > 20)
                {
                    this.heartRateBatteryIcon.setImageResource(R.drawable.ic_battery_1);
                }
                else
                {
                    this.heartRateBatteryIcon.setImageResource(R.drawable.battery_blinking);
                }
                this.heartRateBatteryIcon.setVisibility(View.VISIBLE);
                this.lastBatteryStatus = level;
            }
        }
        else
        {
            this.heartRateBatteryIcon.setVisibility(View.GONE);
            this.lastBatteryStatus = -1;
        }
    }

	/**
	 * displays a toggle message that looks like tooltip but is shown for a shorter time
	 * @param featureText name of the feature (toggled by event)
	 * @param active whether the feature is active after the event or not
	 */
	private final void showToggleMessage(final String featureText, final boolean active)
	{
		// Builds text such as the feature name followed by the localized on or off word, held for
		// 500 ms.
		showTooltip(featureText + " " + ((active) ? this.getActivity().getString(R.string.on) : this.getActivity().getString(R.string.off)), 500);
	}

	/**
	 * displays a small tooltip that will vanish after a short timeout, or a toast if the tooltip is hidden
	 * @param text text to show in tooltip
	 * @param duration display duration
	 */
	private final void showTooltip(final String text, final int duration)
	{

		// Once the fit pass has hidden the tooltip, a short toast shows the text instead and
		// duration is not used.
		if (tooltipText.getVisibility() == View.GONE)
		{
			if (toast == null)
			{
				toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
			}
			else
			{
				toast.setText(text);
			}
			toast.show();
			return;
		}

		tooltipText.setText(text);

		//make sure, there is no existing animation:
		if (tooltipFadeIn != null)
		{
			tooltipFadeIn.cancel();
		}

		if (tooltipFadeOut != null)
		{
			tooltipFadeOut.cancel();
		}

		//play animation:
		tooltipFadeIn = ObjectAnimator.ofFloat(this.tooltipText, "alpha", 0, 1);
		tooltipFadeOut = ObjectAnimator.ofFloat(this.tooltipText, "alpha", 1, 0);
		// Inside the sequential set, the fade-out starts duration ms after the fade-in ends.
		tooltipFadeOut.setStartDelay(duration);

		this.tooltipAnimatorSet = new AnimatorSet();
		this.tooltipAnimatorSet.playSequentially(this.tooltipFadeIn, this.tooltipFadeOut);
		this.tooltipAnimatorSet.start();
	}



	/**
	 * sets the given workout type and workout
	 * @param workout workout full object or null, if basic workout
	 */
	public final void selectWorkout(WorkoutType.Type type, Workout workout)
	{
		CurrentSessionViewModel model = DradatroViewModel.getInstance().getCurrentSessionViewModel();
		// The type id is reset to 0, while workoutSubType and workoutSubTypeData1 keep their
		// earlier values.
		model.workoutTypeId.set(0);
		model.workoutType.set(type);
		model.workout.set(workout);
		// With a null workout, as used for basic workouts, the name and workoutSubTypeData2 also
		// keep their earlier values.
		if(workout != null)
		{
			model.workoutSubTypeData2.set(workout.id);
			model.workoutName.set(workout.name);
		}
		// Code 4 highlights the workout row; the same code is posted so other listeners learn
		// which item changed.
		setHighlightedItem(4);
		EventBus.getDefault().post(new SessionSetupChangedEvent(4));
	}

	/**
	 * sets the workout type together with its sub type and sub type data
	 * @param data1 needed for e.g. ghost run
	 * @param data2 needed for e.g. ghost run
	 */
	public final void selectWorkoutSubType(WorkoutType.Type type, WorkoutType.SubType subType, String workoutName, double data1, int data2, int workoutTypeId)
	{
		CurrentSessionViewModel model = DradatroViewModel.getInstance().getCurrentSessionViewModel();
		// Sets every workout field except the workout object itself, which keeps whatever was
		// stored before.
		model.workoutTypeId.set(workoutTypeId);
		model.workoutType.set(type);
		model.workoutSubType.set(subType);
		model.workoutName.set(workoutName);
		model.workoutSubTypeData1.set(data1);
		model.workoutSubTypeData2.set(data2);
		setHighlightedItem(4);
		EventBus.getDefault().post(new SessionSetupChangedEvent(4));
	}

	public final void notifyWorkoutChanged()
	{
		// Plays the workout highlight and posts the change without altering any model value.
		setHighlightedItem(4);
		EventBus.getDefault().post(new SessionSetupChangedEvent(4));
	}

	public final void selectRoute(RouteViewModel routeViewModel)
	{
		// Passing null clears the route; refreshSubTexts then shows the route prompt text.
		DradatroViewModel.getInstance().getCurrentSessionViewModel().setRouteViewModel(routeViewModel);
		setHighlightedItem(8);
		EventBus.getDefault().post(new SessionSetupChangedEvent(8));
	}

	public final void selectSportType(int sportType)
	{
		DradatroViewModel dradatroViewModel = DradatroViewModel.getInstance();
		// Written to both the session and the saved settings. The session write notifies
		// sportTypeObserver, which recomputes auto pause availability.
		dradatroViewModel.getCurrentSessionViewModel().sportType.set(sportType);
		dradatroViewModel.getSettingsViewModel().getGeneralSettings().sportType.set(sportType);

		// For a secondary type, the workout is reset to basic and the route is cleared, each
		// posting its own change. The sport type code 2 is set last, so it is the highlight that
		// stays pending; no change event is posted for it.
		if(SportTypes.isSecondaryType(sportType)) //in case that indoor is selected as sport type
		{
			selectWorkout(WorkoutType.Type.BasicWorkout, null); //set workout to basic
			selectRoute(null); //and clear the route
		}

		setHighlightedItem(2);
	}

	protected final void updateAutoPauseState()
	{
		// Null before binding and after unbinding; sportTypeObserver stays subscribed from
		// onCreate to onDestroy and can call this in between.
		if (this.autoPauseLayout != null)
		{
			final int sportType = DradatroViewModel.getInstance().getCurrentSessionViewModel().sportType.get();
			this.autoPauseAvailable = DradatroUtils.isAutoPauseAllowed(sportType);

			//auto pause not allowed - set to false then
			if (!this.autoPauseAvailable) this.generalSettings.autoPause.set(false);

			if (this.autoPauseAvailable)
			{
				this.quickAutoPause.setColorFilter((this.generalSettings.autoPause.get()) ? this.accentColor : this.secondaryTextColor);
			}
			else
			{
				this.quickAutoPause.setColorFilter(this.defaultIconColor);
			}
		}
	}

	public final void setHintShown(final boolean showHint)
	{
		// Read and cleared by the next visible call to setUserVisibleHint, before tutorialsShown
		// blocks further calls.
		this.hintShown = showHint;
	}

	/**
	 * callbacks required by this fragment
	 */
	public static interface SessionSetupCallbacks extends BaseFragmentCallbacks
	{
		/**
		 * Each method opens one detail screen. The fragment calls them from row clicks, and it
		 * calls the workout and route ones only for primary sport types.
		 */
		void showSportTypeSetup();

		void showWorkoutSetup();

		void showMusicSetup();

		void showRoutesSetup();

		void showHeartRateSetup();

		void showCadenceSetup();
	}
}

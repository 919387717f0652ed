/*
 * Shows and edits the logged-in user's profile: names, gender, country, height, weight, avatar,
 * gold membership and friend counts. onCreateView binds the views, installs click handlers and
 * fills every label from the shared User object through loadUserData. Dialog and activity
 * callbacks write each new value into User and then refresh the matching label. Stored values are
 * converted only for display: metres to centimetres or feet and inches, and kilograms to pounds.
 * Two flags hold the unit currently shown and survive recreation through the saved state. When the
 * view is destroyed, edited names are written back and a dirty User is uploaded before the views
 * are unbound.
 */
package com.dradatro.android.fragments.bolt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.dradatro.server.comm.resources.data.user.SubscriptionData;
import at.dradatro.server.comm.resources.data.user.UploadAvatarResponse;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.activities.statistics.SessionStatisticsActivity;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.compuware.CompuwareLog;
import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.common.ui.activities.ChangeAvatarActivity;
import com.dradatro.android.common.ui.drawer.BackPressedListener;
import com.dradatro.android.common.ui.fragments.HeightDialogFragment;
import com.dradatro.android.common.ui.fragments.WeightPickerDialogFragment;
import com.dradatro.android.common.ui.helpers.AvatarImageLoader;
import com.dradatro.android.common.ui.view.DradatroCardView;
import com.dradatro.android.common.util.UnitFormatter;
import com.dradatro.android.common.util.analytics.PushWooshHelper;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.common.util.download.PromoRequestBuilder;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.contentProvider.trainingPlan.WorkoutRepository;
import com.dradatro.android.events.bolt.OpenLoginScreenEvent;
import com.dradatro.android.friends.model.events.FriendsLoadedEvent;
import com.dradatro.android.friends.view.FriendOverviewActivity;
import com.dradatro.android.gold.GoldProvider;
import com.dradatro.android.gold.activities.GoldProfileOverviewActivity;
import com.dradatro.android.gold.manager.GoldState;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.notification.LocalNotification;
import com.dradatro.android.util.FriendsIntentHelper;
import com.dradatro.android.util.RoutesSyncHelper;
import com.dradatro.android.util.request.UserRequestBuilder;
import com.dradatro.android.viewmodel.DradatroSettingsViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callback.WebserviceCallback;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.NumberFormat;
import java.util.Date;

public class UserProfileFragment extends BaseFragment implements BackPressedListener, HeightDialogFragment.HeightSelectionListener, WeightPickerDialogFragment.OnWeightChangeListener
{
	private static final String KEY_IS_METRIC = "isMetric";
	private static final String KEY_IS_METRIC_DISCTANCE = "isDistanceMetric";
	private static final String KEY_IS_METRIC_WEIGHT = "isWeightMetric";
	/**
	 * Handler on a private background thread that is started in onCreate and quit in onDestroy.
	 * Work posted after the quit does not run.
	 */
	public Handler unimportantStuffHandler;
	private HandlerThread unimportantStuffHandlerThread;

	@Bind(R.id.fragment_profile_friends_count)
	TextView totalFriends;

	@Bind(R.id.fragment_profile_new_friends_root)
	LinearLayout newFriendRequestView;

	@Bind(R.id.fragment_profile_new_friends_count)
	TextView totalNewFriendRequestsCount;

	@Bind(R.id.fragment_profile_friends)
	DradatroCardView friendsRoot;

	@Bind(R.id.fragment_profile_gold_membership_recurring)
	TextView goldRecurring;

	@Bind(R.id.fragment_profile_gold_membership_purchased_through)
	TextView goldPurchasedThrough;

	@Bind(R.id.fragment_profile_height_value)
	TextView heightValue;

	@Bind(R.id.fragment_profile_weight_value)
	TextView weightValue;

	@Bind(R.id.fragment_profile_height)
	View height;

	@Bind(R.id.fragment_profile_weight)
	View weight;

	@Bind(R.id.fragment_profile_country_value)
	TextView countryValue;

	@Bind(R.id.fragment_profile_country)
	View country;

	@Bind(R.id.fragment_profile_email_value)
	TextView emailValue;

	@Bind(R.id.fragment_profile_female_text)
	TextView genderFemaleText;

	@Bind(R.id.fragment_profile_female)
	FrameLayout genderFemale;

	@Bind(R.id.fragment_profile_male_text)
	TextView genderMaleText;

	@Bind(R.id.fragment_profile_male)
	FrameLayout genderMale;

	@Bind(R.id.fragment_profile_last_name)
	EditText lastName;

	@Bind(R.id.fragment_profile_first_name)
	EditText firstName;

	@Bind(R.id.fragment_profile_image)
	ImageView image;

	@Bind(R.id.fragment_profile_gold_membership)
	DradatroCardView goldButton;


	/**
	 * Both are taken from the view-model singleton when the fragment object is constructed. Every
	 * profile read and write below goes through this User instance.
	 */
	final DradatroSettingsViewModel settings = DradatroViewModel.getInstance().getSettingsViewModel();
	final User user = settings.getUserSettings();

	/**
	 * Null means no gender is chosen, so both gender buttons show the off colour. True selects
	 * male and false selects female.
	 */
	private Boolean isMale = null;

	private int offColor;
	private int maleColor;
	private int femaleColor;
	private Drawable maleDrawable;
	private Drawable femaleDrawable;

	private String avatarFilePath;

	/**
	 * Index into both countries_short and countries_long, which are read as parallel arrays: the
	 * position found for a code in the short array is used to label from the long array.
	 */
	private int selectedCountryIndex;

	/**
	 * Unit currently displayed for height. It can differ from the user's stored unit system while
	 * the height dialog toggles units, and it is written to User only when a height is picked.
	 */
	private boolean isDistanceMetric;

	/**
	 * Unit currently displayed for weight. It is stored into User only in onWeightSelected.
	 */
	private boolean isWeightMetric;


	public static UserProfileFragment newInstance()
	{
		UserProfileFragment f = new UserProfileFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// The title is set only when the host is an ActionBarActivity that has an action bar.
		if (activity instanceof ActionBarActivity) {
			final ActionBar actionBar = ((ActionBarActivity) activity).getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayShowTitleEnabled(true);
				actionBar.setTitle(R.string.user_profile);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// On first creation the display units come from the stored unit systems. After recreation
		// the saved flags take over, so a unit toggled in an open dialog is kept across rotation.
		if (savedInstanceState == null)
		{
			// distance unit system 1 and weight unit system 0 are metric
			isDistanceMetric = user.unitSystemDistance.get() == 1;
			isWeightMetric = user.unitSystemWeight.get() == 0;
		} else
		{
			isDistanceMetric = savedInstanceState.getBoolean(UserProfileFragment.KEY_IS_METRIC_DISCTANCE);
			isWeightMetric = savedInstanceState.getBoolean(UserProfileFragment.KEY_IS_METRIC_WEIGHT);
		}
		// The handler is created after start() because getLooper waits for the started thread to
		// prepare its looper.
		unimportantStuffHandlerThread = new HandlerThread(getClass().getName() + ".unimportantStuffHandlerThread");
		unimportantStuffHandlerThread.start();
		unimportantStuffHandler = new Handler(unimportantStuffHandlerThread.getLooper());
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean(UserProfileFragment.KEY_IS_METRIC_DISCTANCE, isDistanceMetric);
		outState.putBoolean(UserProfileFragment.KEY_IS_METRIC_WEIGHT, isWeightMetric);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_profile, container, false);
		// Must run before the rest of this method, because the listeners and loadUserData use the
		// bound fields.
		ButterKnife.bind(this, v);


		setHasOptionsMenu(true);

		// Runs while isMale is still null, so both buttons start in the off colour until
		// loadUserData sets the gender and repaints them.
		initGenderButtons();

		image.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent imageCaptureIntent = new Intent(getActivity(), ChangeAvatarActivity.class);
				// Request code 128 is checked again in onActivityResult to pick up the new photo
				// path.
				startActivityForResult(imageCaptureIntent, 128);
			}
		});

		country.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Dialog dialog = createCountryDialog();
				dialog.show();
			}
		});

		height.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showHeightPicker();

			}
		});

		weight.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Passes the stored weight. onWeightUnitChanged passes the dialog's current value
				// instead.
				showWeightPicker(user.weight.get());
			}
		});

		if (! ((DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).isFriendsManagementAvailable())
		{
			//friends are not available -> hide friend list
			friendsRoot.setVisibility(View.GONE);
		}

		loadUserData();

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Sticky registration delivers the last posted FriendsLoadedEvent right away, so the
		// counts appear even if the event was posted before this view existed.
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	public void onDestroyView()
	{
		// The name fields are read before ButterKnife.unbind below sets them to null. A field left
		// empty keeps the stored name.
		if (user.isUserLoggedIn())
		{
			String newFirstName = firstName.getText().toString();
			String newLastName = lastName.getText().toString();

			if (!newFirstName.isEmpty())
			{
				user.firstName.set(newFirstName);
			}
			if (!newLastName.isEmpty())
			{
				user.lastName.set(newLastName);
			}

			if (user.isDirty())
			{
				// The user is marked clean only after a successful upload, so a failed upload
				// leaves the user dirty and it is uploaded again later.
				Webservice.uploadUserData(UserRequestBuilder.buildUpdateUserRequest(user), new WebserviceCallback()
				{
					@Override
					public void onSuccess(int status, Object result)
					{
						user.setClean();
						Log.d("fitness_app", "ProfileFragment::onDestroy, uploadUserData onSuccess!");
					}

					@Override
					public void onError(int status, Exception e, String response)
					{
						Log.e("fitness_app", "ProfileFragment::onDestroy, uploadUserData onError!", e);
					}
				});
			}
		}
		EventBus.getDefault().unregister(this);
		ButterKnife.unbind(this);
		super.onDestroyView();
	}

	private void loadUserData()
	{
		firstName.setText(user.firstName.get());
		lastName.setText(user.lastName.get());
		emailValue.setText(user.email.get());

		final String gender = user.gender.get();
		// The stored gender is compared with lower-case "m" or "f", the same form the gender
		// buttons write. Any other value leaves isMale unchanged.
		if (gender.equals("M".toLowerCase()))
		{
			isMale = true;
		} else if (gender.equals("F".toLowerCase()))
		{
			isMale = false;
		}
		AvatarImageLoader.loadAvatar(getActivity(), image);

		updateGenderButtons();

		// An unknown country code maps to index 0, so the first country in the list is shown.
		selectedCountryIndex = getCountryPosFromCountryCode(user.countryCode.get());
		updateCountry();
		updateHeight();
		updateWeight();

		updateGold();
	}

	@Override
	public void onDestroy()
	{
		// Stops the looper started in onCreate and then refreshes the push tags.
		unimportantStuffHandlerThread.quit();
		PushWooshHelper.updateTags();
		super.onDestroy();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		TrackingReporterProvider.getTrackingReporter2().reportScreenView(getActivity(), "me");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Elevation is enabled only while the fragment is resumed; onPause turns it off again.
		enableElevation();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		disableElevation();
	}

	@OnClick(R.id.fragment_profile_gold_membership)
	public void showGoldMembership()
	{
		Context context = getActivity();
		Intent intent = new Intent(context, GoldProfileOverviewActivity.class);
		context.startActivity(intent);
	}

	@OnClick(R.id.fragment_profile_friends)
	public void showFriendManagment()
	{
		Intent goldIntent = new Intent(getActivity(), FriendOverviewActivity.class);
		goldIntent.putExtras(FriendsIntentHelper.createExtras(getActivity()));
		getActivity().startActivity(goldIntent);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_profile, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case R.id.menu_profile_logout:
				logout();
				// These two steps run after logout() even when no user was logged in, because only
				// logout itself checks the login state.
				DradatroSettingsViewModel settingsViewModel = DradatroViewModel.getInstance().getSettingsViewModel();
				settingsViewModel.getGeneralSettings().anySessionsDoneThisWeek.set(false);
				LocalNotification.getInstance(getActivity()).scheduleNotifications();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void logout()
	{
		FragmentActivity fragmentActivity = getActivity();
		final DradatroSettingsViewModel settings = DradatroViewModel.getInstance().getSettingsViewModel();
		// Nothing happens unless a user is logged in, so a second logout is a no-op.
		if (settings.getUserSettings().isUserLoggedIn())
		{
			CompuwareLog.enterAction("App.Logout");

			(new RoutesSyncHelper()).logout(fragmentActivity);

			// The first element of each row is taken as the training plan id whose reminders are
			// cancelled. An empty array cancels none.
			int[][] planArray = WorkoutRepository.getInstance(fragmentActivity).getTrainingPlans();
			for (int[] array : planArray)
			{
				int trainingPlanId = array[0];
				TrainingPlanReminderFragment.cancelAllRemindersForTrainingPlan(fragmentActivity, trainingPlanId);
			}


			// The reset runs between enterAction and leaveAction, so it is counted inside the
			// App.Logout action. The login screen is requested only after the reset.
			DradatroViewModel.getInstance().getCurrentSessionViewModel().resetValues();
			WorkoutRepository.getInstance(fragmentActivity).resetForLogout();

			CompuwareLog.leaveAction("App.Logout");

			EventBus.getDefault().post(new OpenLoginScreenEvent());
		}
	}

	private void updateGold()
	{
		final SubscriptionData subscriptionData = GoldState.getInstance().subscription.get();
		final DradatroConfiguration config = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();
		// Both conditions are required. Otherwise the card and both of its text lines are hidden.
		if (subscriptionData != null && config.isGoldFeatureAvailable())
		{
			goldButton.setVisibility(View.VISIBLE);
			goldPurchasedThrough.setText(String.format(getString(R.string.gold_member_purchased_through), subscriptionData.getPaymentProviderText()));
			// validTo goes to the Date constructor, which reads it as milliseconds since the
			// epoch. It is then shown in the device's date format.
			String formattedDate = DateFormat.getDateFormat(getActivity()).format(new Date(subscriptionData.getValidTo()));
			goldRecurring.setText(String.format(getString(R.string.gold_member_recurring), formattedDate));
			goldPurchasedThrough.setVisibility(View.VISIBLE);
			goldRecurring.setVisibility(View.VISIBLE);
		} else
		{
			goldButton.setVisibility(View.GONE);
			goldPurchasedThrough.setVisibility(View.GONE);
			goldRecurring.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(FriendsLoadedEvent event)
	{
		// For example, 12 friends gives "12 " followed by the friends string. The request badge is
		// shown only when at least one request is open.
		String friendsTotal = event.friendsCount + " " + getString(R.string.friends);

		totalFriends.setText(friendsTotal);

		if (event.openRequestsCount > 0)
		{
			totalNewFriendRequestsCount.setText(String.valueOf(event.openRequestsCount));

			newFriendRequestView.setVisibility(View.VISIBLE);
		} else
		{
			newFriendRequestView.setVisibility(View.GONE);
		}
	}

	private void initGenderButtons()
	{
		maleDrawable = getResources().getDrawable(R.drawable.ic_register_male);
		femaleDrawable = getResources().getDrawable(R.drawable.ic_register_female);

		// mutate gives these drawables their own state, so the colour filters set in
		// updateGenderButtons do not tint other uses of the same drawable resources.
		maleDrawable.mutate();
		femaleDrawable.mutate();

		offColor = getResources().getColor(R.color.text_color_hint);
		maleColor = getResources().getColor(R.color.gender_male);
		femaleColor = getResources().getColor(R.color.gender_female);

		genderMale.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				isMale = true;
				user.gender.set("M".toLowerCase());
				updateGenderButtons();
				// The avatar is reloaded after the gender changes only while no avatar URL is set.
				// A user who has an avatar URL keeps the current image.
				if (TextUtils.isEmpty(user.avatarUrl.get()))
				{
					AvatarImageLoader.loadAvatar(getActivity(), image);
				}
			}
		});

		genderFemale.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				isMale = false;
				user.gender.set("F".toLowerCase());
				updateGenderButtons();
				if (TextUtils.isEmpty(user.avatarUrl.get()))
				{
					AvatarImageLoader.loadAvatar(getActivity(), image);
				}
			}
		});

		updateGenderButtons();
	}

	private void updateGenderButtons()
	{
		if (isMale == null)
		{
			genderMaleText.setTextColor(offColor);
			genderFemaleText.setTextColor(offColor);
			maleDrawable.setColorFilter(offColor, PorterDuff.Mode.SRC_ATOP);
			femaleDrawable.setColorFilter(offColor, PorterDuff.Mode.SRC_ATOP);
		} else if (isMale)
		{
			genderMaleText.setTextColor(maleColor);
			genderFemaleText.setTextColor(offColor);
			maleDrawable.setColorFilter(maleColor, PorterDuff.Mode.SRC_ATOP);
			femaleDrawable.setColorFilter(offColor, PorterDuff.Mode.SRC_ATOP);
		} else
		{
			genderMaleText.setTextColor(offColor);
			genderFemaleText.setTextColor(femaleColor);
			maleDrawable.setColorFilter(offColor, PorterDuff.Mode.SRC_ATOP);
			femaleDrawable.setColorFilter(femaleColor, PorterDuff.Mode.SRC_ATOP);
		}

		// Re-attaches the tinted drawables to the left of each label after their filters change.
		genderMaleText.setCompoundDrawablesWithIntrinsicBounds(maleDrawable, null, null, null);
		genderFemaleText.setCompoundDrawablesWithIntrinsicBounds(femaleDrawable, null, null, null);
	}

	public void showHeightPicker()
	{
		FragmentManager fm = getActivity().getSupportFragmentManager();
		// The height picker is not opened while a dialog tagged fragment_weight exists. An
		// existing height dialog is removed before the new one is added under the same tag, which
		// is how onHeightUnitChanged redraws the picker in the other unit.
		final Fragment weightFragment = fm.findFragmentByTag("fragment_weight");

		if (weightFragment == null)
		{
			final HeightDialogFragment heightDialogFragment = HeightDialogFragment.newInstance(user.height.get(), isDistanceMetric);
			heightDialogFragment.setCallback(this);
			Fragment oldFragment = fm.findFragmentByTag("fragment_height");
			if (oldFragment != null)
			{
				fm.beginTransaction().remove(oldFragment).commit();
			}
			fm.beginTransaction().add(heightDialogFragment, "fragment_height").commit();
		}
	}

	public void showWeightPicker(Float currentWeight)
	{
		FragmentManager fm = getActivity().getSupportFragmentManager();
		// Mirrors showHeightPicker: nothing opens while a height dialog exists, and an old weight
		// dialog is replaced.
		final Fragment heightFragment = fm.findFragmentByTag("fragment_height");

		if (heightFragment == null)
		{
			final WeightPickerDialogFragment weightPickerDialogFragment =
					WeightPickerDialogFragment.newInstance(currentWeight, isWeightMetric);
			weightPickerDialogFragment.setListener(this);
			Fragment oldFragment = fm.findFragmentByTag("fragment_weight");
			if (oldFragment != null)
			{
				fm.beginTransaction().remove(oldFragment).commit();
			}
			fm.beginTransaction().add(weightPickerDialogFragment, "fragment_weight").commit();
		}
	}

	@Override
	public void onHeightSelected(float height)
	{
		user.height.set(height);
		// The unit shown in the dialog becomes the stored unit system (1 for metric, 2 otherwise).
		// The flag is then re-read from User so it matches what was stored.
		user.setUnitSystemDistance(isDistanceMetric ? 1 : 2);
		isDistanceMetric = user.isMetric();
		updateHeight();
	}

	@Override
	public void onHeightCancelled()
	{
		// Cancelling drops any unit toggled in the dialog and returns to the stored unit.
		isDistanceMetric = user.isMetric();
		updateHeight();
	}

	@Override
	public void onWeightSelected(float weight)
	{
		user.weight.set(weight);
		// Stores 0 for kilograms and 1 otherwise, then derives the flag from the stored value.
		user.setUnitSystemWeight(isWeightMetric ? 0 : 1);
		isWeightMetric = user.unitSystemWeight.get() == 0;
		updateWeight();
	}

	@Override
	public void onWeightCancelled()
	{
		// Cancelling drops any unit toggled in the dialog and returns to the stored weight unit.
		isWeightMetric = user.isKilogram();
		updateWeight();
	}

	@Override
	public void onHeightUnitChanged()
	{
		// Flips the shown unit, refreshes the label and reopens the picker, which replaces the
		// open height dialog.
		isDistanceMetric = !isDistanceMetric;
		updateHeight();
		showHeightPicker();
	}

	@Override
	public void onWeightUnitChanged(final float weight)
	{
		// The dialog's current weight is passed to the new picker, rather than the stored one, so
		// an unsaved value survives the unit switch.
		isWeightMetric = !isWeightMetric;
		updateWeight();
		showWeightPicker(weight);
	}

	private void updateHeight()
	{
		NumberFormat format = NumberFormat.getInstance();
		format.setMaximumFractionDigits(0);

		final String heightText;
		if (isDistanceMetric)
		{
			// With no fraction digits, 1.80 becomes "180 cm" and 1.805 rounds to "181 cm".
			heightText = format.format(user.height.get() * 100) + " " + getString(R.string.cm_short);
		}
		else
		{
			// The value is converted to inches first. For 1.80, 70.87 inches gives feet = 5, and
			// the cast before % truncates to 70, so inch = 70 % 12 = 10, shown as 5' 10''.
			final float fHeight = user.height.get() * 39.37008f;
			int feetInInch = 12;
			int feet = (int) (fHeight / feetInInch);
			int inch = (int) fHeight % feetInInch;
			heightText = feet +
					"' " + format.format(inch) +
					"''";
		}
		heightValue.setText(heightText);

		// Only a SessionStatisticsActivity host is told about the new height.
		if (getActivity() instanceof SessionStatisticsActivity)
		{
			((SessionStatisticsActivity) getActivity()).onHeightUpdated();
		}
	}

	private void updateWeight()
	{
		// For example, 70 kg times 2.2046 gives 154.32 lb before UnitFormatter formats it.
		final float weight = isWeightMetric ? user.weight.get() : (user.weight.get() * 2.2046f);
		weightValue.setText(UnitFormatter.formatWeight(getActivity(), weight, isWeightMetric));
	}


	private Dialog createCountryDialog()
	{
		// Each dialog starts from the stored country, so a selection tapped in an earlier
		// cancelled dialog is discarded here.
		int pos = getCountryPosFromCountryCode(user.countryCode.get());
		selectedCountryIndex = pos;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.country);
		builder.setSingleChoiceItems(getResources().getStringArray(R.array.countries_long), pos, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Tapping only moves the index. Nothing is stored until OK is pressed.
				selectedCountryIndex = which;
			}
		});

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The index picks the code from countries_short, and updateCountry then shows the
				// long name at the same index.
				user.countryCode.set(getResources().getStringArray(R.array.countries_short)[selectedCountryIndex]);
				updateCountry();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				//ignore
			}
		});

		return builder.create();
	}

	private void updateCountry()
	{
		countryValue.setText(getResources().getStringArray(R.array.countries_long)[selectedCountryIndex]);
		//invalidate cached gold info
		GoldProvider.getInstance(getActivity()).invalidate();
	}

	private int getCountryPosFromCountryCode(String code)
	{
		// Linear search that ignores case, where the first match wins. A null or unknown code
		// returns 0.
		String [] countriesShort = getResources().getStringArray(R.array.countries_short);
		for (int i=0; i<countriesShort.length; i++)
		{
			if (countriesShort[i].equalsIgnoreCase(code))
			{
				return i;
			}
		}
		return 0;
	}

	private void uploadAvatarPhoto(File f)
	{
		Webservice.uploadAvatar(user.id.get(), PromoRequestBuilder.buildAvatarRequest(f), new WebserviceCallback()
		{
			@Override
			public void onSuccess(int status, Object response)
			{
				// Only an UploadAvatarResponse carrying a non-null URL replaces the local file URL
				// set in onActivityResult.
				if (response != null && response instanceof UploadAvatarResponse)
				{
					UploadAvatarResponse result = (UploadAvatarResponse) response;
					{
						if (result.getAvatarUrl() != null)
						{
							user.avatarUrl.set(result.getAvatarUrl());
						}
					}
				}
			}

			@Override
			public void onError(int status, Exception e, String response)
			{
				//errors are ignored
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Matches the request code used by the avatar click. Cancelled results are ignored.
		if (resultCode == Activity.RESULT_OK && requestCode == 128)
		{
			//avatar was changed -> update avatar Url
			String photoPath = data.getStringExtra("photoPath");
			File f = new File(photoPath);
			// The local path is stored as a file URL so the loader shows the new photo before the
			// upload finishes. A successful upload later replaces it with the returned URL.
			if (f.exists())
			{
				avatarFilePath = photoPath;
				user.avatarUrl.set("file:///" + avatarFilePath);
				AvatarImageLoader.loadAvatar(getActivity(), image);
				uploadAvatarPhoto(f);
			}
		}
	}

	@Override
	public boolean onBackPressed()
	{
		return false;
	}
}

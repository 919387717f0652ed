/*
 * Screen for buying a training plan, which shows its name, length, price and four selectable
 * Monday start dates. A tap on a date either unlocks the plan through a webservice call when free
 * plans are unlocked, or opens a purchase sheet whose result launches in-app billing with the plan
 * id and start date. Local broadcasts link the steps: one marks the purchase verified, a later
 * sync broadcast finds newly added reference ids, and the two together trigger the callback once.
 * Receivers are registered in onStart and unregistered in onStop, while the billing helper lives
 * from onCreate to onDestroy.
 */
package com.dradatro.android.fragments.bolt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import at.dradatro.server.comm.resources.data.products.trainingplans.PurchaseTrainingPlanResponse;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.activities.DradatroLoginActivity;
import com.dradatro.android.activities.TrainingPlanPurchaseSheetActivity;
import com.dradatro.android.billing.BillingHelper;
import com.dradatro.android.billing.PurchaseStore;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.navigation.BaseFragmentCallbacks;
import com.dradatro.android.common.navigation.CallbackFragment;
import com.dradatro.android.common.ui.layout.ConfirmDialog;
import com.dradatro.android.common.ui.layout.DialogUtils;
import com.dradatro.android.common.util.analytics.ApptimizeUtil;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.contentProvider.trainingPlan.WorkoutRepository;
import com.dradatro.android.data.TrainingPlan;
import com.dradatro.android.gold.navigation.GoldNavigation;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.service.SyncService;
import com.dradatro.android.service.TrainingPlanPurchaseService;
import com.dradatro.android.service.TrainingPlanSyncServices;
import com.dradatro.android.util.AppConstants;
import com.dradatro.android.util.async.PurchaseRequestBuilder;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebserviceCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The host must supply Callbacks, which receive the id of the first newly synced workout once the
 * purchase is both verified and synced.
 */
public class TrainingPlanShopPurchaseFragment extends CallbackFragment<TrainingPlanShopPurchaseFragment.Callbacks> {
	public interface Callbacks extends BaseFragmentCallbacks {
		public void onPurchaseVerifiedAndSynced(int refId);
	}

	private final static String TAG = TrainingPlanShopPurchaseFragment.class.getName();

	public static final String BUNDLE_TRAINING_PLAN_PURCHASE = "trainingPlanPurchase";
	private static final String KEY_TRAINING_PLAN_START_DATE = "date";
	/**
	 * Computed once, when the class is loaded, so the four offered Mondays stay fixed for as long
	 * as the process lives rather than being recalculated for each screen.
	 */
	private static final ArrayList<Date> mondayDateList = generateDateArray(4);
	private static final int REQUEST_CODE_PURCHASE = 234;

	private BillingHelper billingHelper;
	private TrainingPlan trainingPlan;
	/**
	 * Set only by the verification broadcast; the sync receiver refuses to navigate until it is
	 * true.
	 */
	private boolean currentPurchaseVerified;
	/**
	 * Guards the callback so repeated sync broadcasts navigate at most once per fragment instance.
	 */
	private boolean movedToDetails;
	private long purchaseStartTime;

	private ProgressDialog progress;

	@Bind(R.id.fragment_training_plan_shop_purchase_name) TextView nameText;
	@Bind(R.id.fragment_training_plan_shop_purchase_sessions) TextView sessionsText;
	@Bind(R.id.fragment_training_plan_shop_purchase_price_1) TextView priceText1;
	@Bind(R.id.fragment_training_plan_shop_purchase_price_2) TextView priceText2;
	@Bind(R.id.fragment_training_plan_shop_purchase_start_day_text_1) TextView dateText1;
	@Bind(R.id.fragment_training_plan_shop_purchase_start_day_text_2) TextView dateText2;
	@Bind(R.id.fragment_training_plan_shop_purchase_start_day_text_3) TextView dateText3;
	@Bind(R.id.fragment_training_plan_shop_purchase_start_day_text_4) TextView dateText4;
	@Bind(R.id.fragment_training_plan_shop_purchase_icon) ImageView icon;
	/**
	 * Snapshot of the plan's reference ids taken when the view is created, used as the baseline
	 * for detecting ids added by the purchase.
	 */
	private List<Integer> refIds;

	/**
	 * Refreshes the price labels when billing prices become available, since PurchaseStore may
	 * have no price at view creation.
	 */
	private final BroadcastReceiver billingPricesReadyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updatePriceText(context);
		};
	};

	private final BroadcastReceiver trainingplanSyncBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Without a baseline snapshot, nothing can be compared, so the broadcast is ignored.
			if (refIds != null) {
				final List<Integer> syncedRefIds = WorkoutRepository.getInstance(getActivity()).getReferenceIds(trainingPlan.trainingPlanId);
				if (syncedRefIds != null) {
					// Subtracts the baseline, leaving only ids that arrived after the view was
					// created; e.g. baseline [5, 6] and current [5, 6, 9] leaves [9].
					syncedRefIds.removeAll(refIds);
					if (syncedRefIds.size() > 0 && currentPurchaseVerified && !movedToDetails) {
						movedToDetails = true;
						// Passes the first new id, here 9 from the example above, to the host.
						getCallbacks().onPurchaseVerifiedAndSynced(syncedRefIds.get(0));
					}
				}
			}
		}
	};

	/**
	 * Reacts to purchase verification results, accepting only those whose SKU matches this plan,
	 * compared case-insensitively.
	 */
	private final BroadcastReceiver purchaseVerifiedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String trainingPlanPackage = AppConstants.TrainingPlanPackages.getTrainingPlanPackage(getActivity().getApplicationContext(), trainingPlan.getInAppPurchaseKey());
			if (trainingPlanPackage.equalsIgnoreCase(intent.getStringExtra("trainingPlanSku"))
					&& intent.getBooleanExtra("status", false)
					&& !intent.getBooleanExtra("quotaReached", false)) {
				// Success without a quota flag only records verification; navigation waits for the
				// sync receiver.
				currentPurchaseVerified = true;
			} else if (trainingPlanPackage.equalsIgnoreCase(intent.getStringExtra("trainingPlanSku"))
					&& !intent.getBooleanExtra("status", false)
					&& intent.getBooleanExtra("quotaReached", false)) {
				// A failure flagged with quota reached shows a dialog with a single OK button;
				// other failures show nothing here.
				ConfirmDialog dialog = new ConfirmDialog(getActivity());
				dialog.setup(
						TrainingPlanShopPurchaseFragment.this.getString(R.string.gold_error_purchase_failed_title), 
						TrainingPlanShopPurchaseFragment.this.getString(R.string.training_plan_max_amount_reached_dialog_description), 
						TrainingPlanShopPurchaseFragment.this.getString(R.string.ok),
						null,
						0,
						new ConfirmDialog.ClickListener() {
							@Override
							public void onClicked(ConfirmDialog confirmDialog) {
								confirmDialog.dismiss();
							}
						},
						null);
				dialog.show();
			}
			// Runs for every broadcast, including ones for other SKUs, so any verification result
			// closes the progress dialog.
			hideProgress();
		}
	};

	/**
	 * The plan travels as a Serializable argument, so it is restored from the arguments when the
	 * fragment is recreated.
	 */
	public static TrainingPlanShopPurchaseFragment newInstance(TrainingPlan trainingPlan) {
		TrainingPlanShopPurchaseFragment fragment = new TrainingPlanShopPurchaseFragment();

		Bundle args = new Bundle();
		args.putSerializable(BUNDLE_TRAINING_PLAN_PURCHASE, trainingPlan);

		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Generates dates for the next specified amount of mondays as a {@link ArrayList}
	 * 
	 * @param count the amount of mondays
	 * @return the ArrayList containing datetimestamps of the next mondays
	 */
	private static final ArrayList<Date> generateDateArray(int count) {
		ArrayList<Date> out = new ArrayList<Date>();

		// Starts from the current instant, so every returned date keeps today's time of day.
		Calendar cal = Calendar.getInstance();

		long timeStamp = cal.getTimeInMillis();

		int day = cal.get(Calendar.DAY_OF_WEEK);

		// Advances one day at a time until Monday; if today is Monday, the first date is today.
		while (day != Calendar.MONDAY) {
			timeStamp += 24 * 60 * 60 * 1000;

			// Wraps Saturday (7) to Sunday (1). Example: Wednesday is 4, and the loop steps 5, 6,
			// 7, 1, 2, adding five days to reach Monday.
			day = ((day + 1) > 7) ? 1 : day + 1;
		}

		for (int i = 0; i < count; i++) {
			out.add(new Date(timeStamp));
			// Seven days in milliseconds is 604,800,000, which fits in an int, so the
			// multiplication does not overflow.
			timeStamp += 24 * 60 * 60 * 1000 * 7;
		}

		return out;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] trainingPlanPackageNames = AppConstants.TrainingPlanPackages.getTrainingPlanPackageNames(getActivity());
		String licenseKey = ApplicationStatus.getInstance().getProjectConfiguration().getLicensingKey();
		// The helper receives every plan package name and the licensing key; it must be started
		// before onActivityResult forwards results or launchPurchase is called.
		billingHelper = new BillingHelper(trainingPlanPackageNames, licenseKey, true);
		billingHelper.start(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_training_plan_shop_purchase, container, false);
		ButterKnife.bind(this, rootView);

		// set text of views
		trainingPlan = (TrainingPlan) getArguments().getSerializable(BUNDLE_TRAINING_PLAN_PURCHASE);

		// Taken before any purchase happens, this snapshot lets the sync receiver tell new
		// reference ids from existing ones.
		refIds = WorkoutRepository.getInstance(getActivity()).getReferenceIds(trainingPlan.trainingPlanId);
		
		nameText.setText(trainingPlan.name);
		
		// Example: 30 training days over 8 weeks gives 3 trainings per week.
		int trainingsPerWeek = (int)Math.floor(trainingPlan.sumTrainingDays / trainingPlan.SumTrainingWeeks);

		sessionsText.setText(trainingPlan.SumTrainingWeeks  + " " + getString(R.string.weeks) + " | " + trainingsPerWeek + " " + getString(R.string.trainings_per_week));

		// The four date views map in order to the four precomputed Mondays, which
		// onClickPurchaseDay also uses by the same index.
		SimpleDateFormat defaultSdf = new SimpleDateFormat("EEEE, dd MMMM yyyy");
		dateText1.setText(defaultSdf.format(mondayDateList.get(0)));
		dateText2.setText(defaultSdf.format(mondayDateList.get(1)));
		dateText3.setText(defaultSdf.format(mondayDateList.get(2)));
		dateText4.setText(defaultSdf.format(mondayDateList.get(3)));

		Glide.with(this)
			.load(trainingPlan.getResizedImagerUrl(TrainingPlan.TrainingPlanImageSize.IMAGE_SIZE_60PX))
			.into(icon);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		ButterKnife.unbind(this);
		super.onDestroyView();
	}

	@Override
	protected int getTitleResId() {
		return R.string.training_plan_shop_purchase_fragment;
	}

	/**
	 * Fills the two price labels from the stored store price, choosing between a struck-through
	 * price with a free note and a plain price line.
	 */
	private void updatePriceText(Context context) {
		// The labels are null whenever no view is bound, for example when a price broadcast
		// arrives after unbind.
		if (priceText1 == null || priceText2 == null) {
			return;
		}
		boolean freeTpIsUnlocked = ((DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration()).isFreeTrainingplanFeatureUnlocked();
		String tpIapId = AppConstants.TrainingPlanPackages.getTrainingPlanPackage(context, trainingPlan.inAppPurchaseKey);

		// An unknown price yields an empty string, so the labels show no price until the
		// billing-prices broadcast triggers another update.
		String priceForeven = PurchaseStore.getInstance(context).getPrice(tpIapId) != null ? PurchaseStore.getInstance(context).getPrice(tpIapId) : "";

		String price1 = "", price2 = "";
		// strike through the price if the plan is free for the user, otherwise show the plain price
		if (freeTpIsUnlocked || tpIapId.contains("_gold")) {
			// Taken when free plans are unlocked or the package id contains "_gold": the price is
			// struck through and the second label states who gets it free.
			priceText2.setVisibility(View.VISIBLE);
			setTextStrikeThrough(priceText1, true);
			price1 = priceForeven;
			// Picks which free-for-members text the second label shows.
			boolean isDocomoConnected = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isDocomoConnected.get();
			price2 = isDocomoConnected ? getString(R.string.free_for_docomo_members) : getString(R.string.free_for_gold_members);
		} else {
			priceText2.setVisibility(View.GONE);
			setTextStrikeThrough(priceText1, false);
			price1 = getString(R.string.price) + ": " + priceForeven;
		}

		priceText1.setText(price1);
		priceText2.setText(price2);
	}

	/**
	 * Changes only the strike-through bit and keeps the view's other paint flags.
	 */
	private void setTextStrikeThrough(TextView view, boolean strikeThrough) {
		if (view != null) {
			if (strikeThrough) {
				view.setPaintFlags(view.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				view.setPaintFlags(view.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Receivers are registered here rather than in onCreate, so broadcasts that arrive while
		// the fragment is stopped are missed.
		TrackingReporterProvider.getTrackingReporter2().trackScreen(getActivity(), "trainingplan_shop_purchase");

		IntentFilter purchaseReceiverIntentFilter = new IntentFilter("actionVerifiedFromDradatro");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(purchaseVerifiedReceiver, purchaseReceiverIntentFilter);

		IntentFilter syncBroadcastIntentFilter = new IntentFilter();
		syncBroadcastIntentFilter.addAction("trainingPlanOnDataReady");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(trainingplanSyncBroadcastReceiver, syncBroadcastIntentFilter);

		IntentFilter billingPricesFilter = new IntentFilter("billing-prices");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(billingPricesReadyReceiver, billingPricesFilter);
	}

	/**
	 * Unregisters the same three receivers that onStart registered, keeping the two methods
	 * paired.
	 */
	@Override
	public void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(purchaseVerifiedReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(trainingplanSyncBroadcastReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(billingPricesReadyReceiver);
	}

	/**
	 * Disposes the billing helper created in onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (billingHelper != null) {
			billingHelper.dispose();
		}
	}

	/**
	 * Purchases are started with getActivity().startActivityForResult, so this runs only if the
	 * hosting activity forwards its results here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == REQUEST_CODE_PURCHASE) {
			// Result 113 with a start date launches billing; the payload joins the plan id and
			// start millis with a comma, e.g. plan 17 starting at 1234 gives "17,1234".
			if (resultCode == 113 && intent.getExtras().containsKey(KEY_TRAINING_PLAN_START_DATE)) {
				String trainingPlanPackage = AppConstants.TrainingPlanPackages.getTrainingPlanPackage(getActivity().getApplicationContext(), trainingPlan.getInAppPurchaseKey());
				String payload = String.valueOf(trainingPlan.trainingPlanId) + ","
						+ String.valueOf(intent.getLongExtra(KEY_TRAINING_PLAN_START_DATE, -1));
				
				// The progress dialog is shown only if billing actually launched; it is hidden
				// later by the verification broadcast or a cancel.
				if (!billingHelper.launchPurchase(getActivity(), trainingPlanPackage, payload)) {
					Log.e(TAG, "Could not launch billing");
				} else {
					showProgress();
				}
			} else if (resultCode == 112) {
				// Result 112 from the sheet opens the gold screen instead of billing.
				GoldNavigation.startGoldActivity(getActivity(), "trainingplan_shop_purchase", "training_plan_purchase_sheet", "premium_dradatro_freetrainingplans");
			}
		} else {
			// Any other request code goes to the billing helper, which handles the billing flow's
			// own results.
			if (billingHelper != null) {
				getActivity();
				billingHelper.onActivityResult(requestCode, resultCode, intent);
			} else {
				hideProgress();
			}

			// user cancelled the purchase
			if (requestCode == 112 && resultCode == Activity.RESULT_CANCELED) {
				// A cancelled result with request code 112 closes the progress dialog through
				// onPurchaseCanceled.
				onPurchaseCanceled();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		enableElevation();
	}

	@Override
	public void onPause() {
		super.onPause();
		disableElevation();
	}

	/**
	 * The default branch below falls back to the first Monday for any other id.
	 */
	@OnClick({ R.id.fragment_training_plan_shop_purchase_start_day_text_1, R.id.fragment_training_plan_shop_purchase_start_day_text_2,
		R.id.fragment_training_plan_shop_purchase_start_day_text_3, R.id.fragment_training_plan_shop_purchase_start_day_text_4 })
	protected void onClickPurchaseDay(TextView dateView) {
		switch (dateView.getId()) {
		case R.id.fragment_training_plan_shop_purchase_start_day_text_1:
			purchase(mondayDateList.get(0));
			break;
		case R.id.fragment_training_plan_shop_purchase_start_day_text_2:
			purchase(mondayDateList.get(1));
			break;
		case R.id.fragment_training_plan_shop_purchase_start_day_text_3:
			purchase(mondayDateList.get(2));
			break;
		case R.id.fragment_training_plan_shop_purchase_start_day_text_4:
			purchase(mondayDateList.get(3));
			break;
		default:
			purchase(mondayDateList.get(0));
			break;
		}
	}

	/**
	 * Chooses among three paths: direct unlock when free plans are unlocked, otherwise the
	 * purchase sheet for logged-in users, otherwise a login prompt.
	 */
	private void purchase(Date date) {
		if (((DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration()).isFreeTrainingplanFeatureUnlocked()) {
			unlockFreeTrainingPlan(date);
		} else {
			boolean isLoggedIn = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn();
			// A purchase already running in the purchase service blocks a second one and shows
			// only a toast.
			if (TrainingPlanPurchaseService.isPurchasing()) {
				Toast.makeText(getActivity(), R.string.tp_purchase_in_progress, Toast.LENGTH_LONG).show();
			} else if (isLoggedIn) {
				Intent intent = new Intent(getActivity(), TrainingPlanPurchaseSheetActivity.class);
				intent.putExtra(KEY_TRAINING_PLAN_START_DATE, date.getTime());
				intent.putExtra(BUNDLE_TRAINING_PLAN_PURCHASE, trainingPlan);
				// The date travels as epoch millis under the same key that onActivityResult reads
				// back.
				getActivity().startActivityForResult(intent, REQUEST_CODE_PURCHASE);
			} else {
				showLoginDialog();
			}
		}
	}

	/**
	 * Offers login before buying; the dialog is not cancelable, so it closes only through one of
	 * its two buttons.
	 */
	private void showLoginDialog() {
		View content = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_textview, null);
		((TextView) content.findViewById(R.id.dialog_textview_content)).setText(R.string.login_to_buy_training_plans_body);
		((TextView) content.findViewById(R.id.dialog_textview_header)).setText(R.string.login_to_buy_training_plans_header);
		content.findViewById(R.id.dialog_textview_icon).setVisibility(View.GONE);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(content);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(getActivity(), DradatroLoginActivity.class);
				// The extras tell the login screen not to open the main activity and not to allow
				// trying the app, so the user returns here.
				intent.putExtra("startMainActivityAfterLoginProcess", false);
				intent.putExtra("allowTryApp", false);
				startActivity(intent);
			}
		});
		builder.setCancelable(false);
		Dialog dialog = builder.create();

		dialog.show();
	}

	public void onPurchaseCanceled() {
		hideProgress();
	}

	/**
	 * Executes the purchase request for a free training plan and broadcasts the verification result
	 */
	private void unlockFreeTrainingPlan(final Date startDate) {
		// Shows progress first, so that both the error path and the broadcast path have a dialog
		// to dismiss.
		showProgress();
		// The request has no purchase token (null), is stamped with the current time, and carries
		// the plan id and the chosen start date.
		Webservice.execute(false, PurchaseRequestBuilder.buildPurchaseRequest(null, new Date(System.currentTimeMillis()), trainingPlan.trainingPlanId, startDate), new WebserviceCallback() {
			@Override
			public void onSuccess(int httpStatus, Object response) {
				boolean purchaseSuccessful = false;
				boolean quotaReached = false;
				// A response of any other type, or null, is treated as an HTTP failure.
				if (response != null && response instanceof PurchaseTrainingPlanResponse) {
					int purchaseStatus = ((PurchaseTrainingPlanResponse) response).getStatus();

					// verify
					purchaseSuccessful = purchaseStatus == 0;

					// Status 0 counts as success and status 3 as quota reached; any other status
					// is routed to onError.
					quotaReached = purchaseStatus == 3;

					final Context context = getActivity();

					if (purchaseSuccessful) {
						// our purchase has been verified, fetch the details of this plan
						SyncService.startSync(context, TrainingPlanSyncServices.TrainingPlanDetailsSyncService.class);
					} else if (!quotaReached) {
						onError(purchaseStatus, new Exception("Server verification response code failed: " + purchaseStatus), null);
					}

					trackFreeTrainingPlanBought(context);

					// The result is re-broadcast under the same action and SKU that
					// purchaseVerifiedReceiver checks, so free unlocks and billed purchases share
					// one verification path.
					final String trainingPlanPackage = AppConstants.TrainingPlanPackages.getTrainingPlanPackage(context, trainingPlan.inAppPurchaseKey);
					Intent intent = new Intent();
					intent.setAction("actionVerifiedFromDradatro");
					intent.putExtra("status", purchaseSuccessful);
					intent.putExtra("trainingPlanSku", trainingPlanPackage);
					intent.putExtra("quotaReached", quotaReached);
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				} else {
					onError(httpStatus, new Exception("Server http status failed"), null);
				}
			}

			@Override
			public void onError(int httpStatusCode, Exception exception, String requestId) {
				Log.e(TAG, "Billing::purchaseTrainingPlan result: " + "onError!", exception);

				// Errors only log and close the progress dialog; nothing is shown to the user.
				hideProgress();
			}
		});
	}

	/**
	 * Reports the free unlock as a zero-value USD purchase under a derived SKU.
	 */
	private void trackFreeTrainingPlanBought(Context context) {

		String sku = AppConstants.TrainingPlanPackages.getTrainingPlanPackage(context, trainingPlan.inAppPurchaseKey, false);
		// Dots in the plan SKU become underscores, with ".free" added after the app package; e.g.
		// package "a.b" and SKU "plan.x" give "a.b.freeplan_x".
		sku = context.getPackageName().concat(".free" + sku.replace(".", "_"));

		TrackingReporterProvider.getTrackingReporter2().trackPurchase(this.getActivity(), "USD", 0.0, sku, "");

		if (ApplicationStatus.getInstance().getProjectConfiguration().isApptimizeEnabled()) {
			ApptimizeUtil.getInstance();
			ApptimizeUtil.sendEvent("training_plan_purchased");
		}
	}

	/**
	 * Each call creates a new dialog and replaces the field that hideProgress dismisses.
	 */
	private void showProgress() {
		Activity activity = getActivity();
		// Skipped when the fragment is detached or its activity is finishing, since the dialog
		// needs a live window.
		if (activity != null && !activity.isFinishing()) {
			progress = new ProgressDialog(getActivity());
			progress.setCancelable(false);
			progress.setMessage(getString(R.string.verifying_purchase_dialog_message));
			DialogUtils.showDialog(activity, progress);
		}

	}

	private void hideProgress() {
		DialogUtils.dismissDialog(progress);
	}
}

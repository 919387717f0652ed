/*
 * Shows a grid of the currently available story runs from the content provider and handles their
 * purchase, download and start actions. onCreate starts the purchase and sync services and
 * registers the billing-update and billing-verified local receivers, which refresh the menu item,
 * the gold banner and the grid; onDestroy unregisters them. Each onStart binds the download
 * service so that finished downloads redraw the grid, and each onStop unbinds it. Each onResume
 * forces loader 0. The first finished load creates the adapter and a BillingHelper for the bundle
 * ids plus each row's purchase key, and later loads only swap the cursor.
 */
package com.dradatro.android.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.activities.StoryRunningDetailsActivity;
import com.dradatro.android.adapter.StoryRunningOverviewAdapter;
import com.dradatro.android.amazon.download.AmazonDownload;
import com.dradatro.android.amazon.download.DownloadListener;
import com.dradatro.android.billing.BillingHelper;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.navigation.BaseFragmentCallbacks;
import com.dradatro.android.common.navigation.CallbackFragment;
import com.dradatro.android.common.ui.activities.TourDialogActivity;
import com.dradatro.android.common.ui.activities.base.BaseActivity;
import com.dradatro.android.common.util.tracking.TrackingReporter2;
import com.dradatro.android.contentProvider.storyrunning.StoryRunningFacade;
import com.dradatro.android.gold.GoldProvider;
import com.dradatro.android.gold.manager.GoldState;
import com.dradatro.android.gold.navigation.GoldNavigation;
import com.dradatro.android.interfaces.DownloadFile;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.music.StoryPlayer;
import com.dradatro.android.service.StoryRunSyncService;
import com.dradatro.android.service.StoryRunningPurchaseService;
import com.dradatro.android.service.SyncService;
import com.dradatro.android.util.StoryRunHelper;
import com.dradatro.android.util.analytics.AnalyticsTracker;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as the loader callbacks for the story-run cursor, the item listener for the grid, a plain
 * click listener that buys the second bundle, and the action listener of the adapter.
 */
public class StoryRunningOverviewFragment extends CallbackFragment<StoryRunningOverviewFragment.OverviewCallbacks>
        implements LoaderManager.LoaderCallbacks, View.OnClickListener,
        AdapterView.OnItemClickListener, StoryRunningOverviewAdapter.StoryRunActionListener {

    /**
     * Adds nothing to BaseFragmentCallbacks; it only fixes the type parameter of CallbackFragment.
     */
    public interface OverviewCallbacks extends BaseFragmentCallbacks {
    }
    /**
     * Set by ButterKnife in onCreateView and cleared in onDestroyView, so it is null whenever the
     * fragment has no view.
     */
    @Bind(R.id.list)
    protected GridView gridView;
    /**
     * Same lifetime as gridView; updateGoldVisibility checks it for null before use.
     */
    @Bind(R.id.get_gold)
    protected View getGoldView;
    // Time of the last purchase click, -1 when no purchase is pending
    public long purchaseStartTime = -1L;
    /**
     * Becomes true only after launchPurchase is called, and is cleared only by a billing-update
     * broadcast that is not an update.
     */
    public boolean purchaseInProgress;
    /**
     * Stays null until the first onLoadFinished, which is why the receivers and listeners check it
     * before notifying.
     */
    private StoryRunningOverviewAdapter adapter;
    /**
     * Kept so that updateGoldVisibility can tell whether a view has been created.
     */
    private View rootView;
    /**
     * Handles "billing-update" broadcasts. Gold SKUs return early, so they are neither tracked nor
     * refreshed, and they do not restart the purchase service.
     */
    private final BroadcastReceiver billingUpdateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            Activity activity = getActivity();
            // Broadcasts can arrive after the fragment has left its activity; without this check
            // getActivity() below would be null.
            if ((activity == null) || (activity.isFinishing())) {
                return;
            }
            String sku = intent.getStringExtra("sku");
            if (GoldProvider.getInstance(context).isGoldSku(sku)) {
                return;
            }
            // An update marks a purchase that is being refreshed rather than newly made; only new
            // purchases are tracked and end the pending purchase state.
            boolean isUpdate = intent.getBooleanExtra("updatePurchase", false);

            if (!isUpdate) {
                StoryRunHelper.trackPurchase(context, intent.getStringExtra("orderId"), sku);
            }
            if ((StoryRunningOverviewFragment.this.getActivity() instanceof BaseActivity)) {
                ((BaseActivity) StoryRunningOverviewFragment.this.getActivity()).showMenuItem();
            }
            if (StoryRunningOverviewFragment.this.adapter != null) {
                StoryRunningOverviewFragment.this.adapter.notifyDataSetChanged();
            }
            if ((!isUpdate) && (StoryRunningOverviewFragment.this.purchaseInProgress)) {
                StoryRunningOverviewFragment.this.purchaseInProgress = false;

                StoryRunningOverviewFragment.this.purchaseStartTime = -1L;
                StoryRunningOverviewFragment.this.clickSource = null;
            }

            // Restarts the purchase service after every non-gold billing update; the activity is
            // known to be non-null from the check above.
            Intent serviceIntent = new Intent(StoryRunningOverviewFragment.this.getActivity(), StoryRunningPurchaseService.class);
            StoryRunningOverviewFragment.this.getActivity().startService(serviceIntent);
        }
    };
    /**
     * Only download completion is acted on; the other callbacks are deliberately empty.
     */
    private final DownloadListener downloadListener = new DownloadListener() {
        @Override
        public final void onDownloadStarted(DownloadFile file) {
        }

        @Override
        public final void onDownloadCompleted(DownloadFile file) {
            Activity activity = getActivity();
            if ((activity == null) || (activity.isFinishing())) {
                return;
            }
            // Posted to the UI thread so that the adapter refresh runs there, whatever thread
            // reports the completion.
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (StoryRunningOverviewFragment.this.adapter != null) {
                        StoryRunningOverviewFragment.this.adapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public final void onDownloadCancelled(DownloadFile file) {
        }

        @Override
        public final void onDownloadMessage(String message) {
        }

        @Override
        public final void onDownloadError(Exception e) {
        }
    };
    /**
     * Created in the first onLoadFinished and disposed in onDestroy. While it is null,
     * onPurchaseClicked records the click but launches nothing.
     */
    private BillingHelper billingHelper;
    /**
     * Ensures that the verification error dialog appears at most once per fragment instance.
     */
    private boolean verificationErrorShown = false;
    /**
     * Analytics label of the last purchase click; cleared when the purchase completes or its
     * activity result comes back cancelled.
     */
    private String clickSource;
    /**
     * Handles "billing-verified" broadcasts: it shows any verification error, hides the menu item,
     * and refreshes the gold banner and the grid.
     */
    private final BroadcastReceiver billingVerifiedReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            Activity activity = getActivity();
            if ((activity == null) || (activity.isFinishing())) {
                return;
            }

            // A missing extra defaults to 0, which counts as success; any other value shows the
            // error dialog once, and only while the fragment is added.
            int verificationResult = intent.getIntExtra("verificationResult", 0);
            if (verificationResult != 0 && !verificationErrorShown && isAdded()) {
                verificationErrorShown = true;
                StoryRunHelper.showVerificationError(getActivity(), verificationResult, getFragmentManager());
            }

            // This hides the menu item that billingUpdateReceiver shows.
            if ((StoryRunningOverviewFragment.this.getActivity() instanceof BaseActivity)) {
                ((BaseActivity) StoryRunningOverviewFragment.this.getActivity()).hideMenuItem();
            }
            StoryRunningOverviewFragment.this.updateGoldVisibility();

            if (StoryRunningOverviewFragment.this.adapter != null) {
                StoryRunningOverviewFragment.this.adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Records whether onStop has to unbind. It is set from the bindService result and from the
     * connection callbacks.
     */
    private boolean downloadServiceBound = false;
    private AmazonDownload.DownloadBinder downloadBinder;
    private final ServiceConnection downloadServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The identity check keeps the listener from being added twice when the same binder is
            // delivered again.
            if (binder != StoryRunningOverviewFragment.this.downloadBinder) {
                StoryRunningOverviewFragment.this.downloadBinder = (AmazonDownload.DownloadBinder) binder;
                StoryRunningOverviewFragment.this.downloadBinder.addListener(downloadListener);
            }
            // Also set when the connection goes live; onStart sets it from the bind request.
            StoryRunningOverviewFragment.this.downloadServiceBound = true;
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Cleared here so that a lost connection is not unbound again in onStop.
            StoryRunningOverviewFragment.this.downloadServiceBound = false;
        }
    };

    /**
     * With no arguments, the grid keeps the column count set in its layout.
     */
    public static StoryRunningOverviewFragment newInstance() {
        return new StoryRunningOverviewFragment();
    }

    /**
     * The count is read back in onCreateView and applied to the grid.
     */
    public static StoryRunningOverviewFragment newInstanceWithColumns(int numColumns) {
        StoryRunningOverviewFragment fragment = new StoryRunningOverviewFragment();
        Bundle args = new Bundle();
        args.putInt("numColumns", numColumns);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        DradatroViewModel viewModel = DradatroViewModel.getInstance();
        // The flag is set before the tour is shown, so the introduction appears only once, and
        // only when the feature is available.
        if(((DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration()).isStoryRunningFeatureAvailable() &&
                !viewModel.getSettingsViewModel().getGeneralSettings().storyrunningIntroductionShown.get().booleanValue()){
            viewModel.getSettingsViewModel().getGeneralSettings().storyrunningIntroductionShown.set(Boolean.valueOf(true));
            showTourDialog();
        }

        // The purchase service and the story-run sync are started on every creation, not only on
        // the first one.
        Intent intent = new Intent(getActivity(), StoryRunningPurchaseService.class);
        getActivity().startService(intent);
        SyncService.startSync(getActivity(), StoryRunSyncService.class);

        StoryPlayer.getInstance(getActivity());
        // The receivers are registered in onCreate rather than with the view, so they stay active
        // across view recreation until onDestroy.
        IntentFilter filter = new IntentFilter("billing-update");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(billingUpdateReceiver, filter);
        IntentFilter filter2 = new IntentFilter("billing-verified");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(billingVerifiedReceiver, filter2);
    }

    @Override
    public void onStart() {
        super.onStart();

        FragmentActivity activity = getActivity();
        // Users with and without a story-run purchase are reported under different screen names.
        if (StoryRunHelper.hasAnyStoryRunPurchase(activity)) {
            TrackingReporter2.getInstance().reportScreenView(activity, "story_running_overview");
        } else {
            TrackingReporter2.getInstance().reportScreenView(activity, "story_running_overview_no_bundle");
        }

        Intent downloadIntent = StoryRunHelper.createDownloadIntent(getActivity());
        // Flag 1 is Context.BIND_AUTO_CREATE, so the download service is created if it is not
        // running. The return value shows whether the bind request succeeded.
        this.downloadServiceBound = getActivity().bindService(downloadIntent, this.downloadServiceConnection, 1);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unbinding a connection that is not bound throws IllegalArgumentException, hence the flag
        // check.
        if (this.downloadServiceBound) {
            getActivity().unbindService(this.downloadServiceConnection);
            this.downloadServiceBound = false;
        }
    }

    /**
     * Called on the first creation and from the help menu item. The gold intent lets the dialog
     * lead on to the gold purchase flow.
     */
    private void showTourDialog(){
        startActivity(new TourDialogActivity.Builder(getActivity())
                .setTitle(R.string.story_run_tour_dialog_title)
                .setText(R.string.story_run_tour_dialog_text)
                .setImage(R.drawable.img_story_run_sci_fiction_1)
                .setLogo(R.drawable.img_storyrunning_logo)
                .setTrackingName("story_running_about_tour")
                .setGoldInfo(R.string.story_run_tour_dialog_gold_info)
                .setGoldIntent(GoldNavigation.createGoldIntent(getActivity(), "story_running_about_tour", "story_running_tour", "premium_dradatro_freestoryruns"))
                .build());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_story_running_overview, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Only the help item is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.menu_help) {
            showTourDialog();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_story_running_overview, container, false);
        // Binding must come before gridView is used on the next line.
        ButterKnife.bind(this, rootView);
        gridView.setOnItemClickListener(this);
        // Applied only when the fragment was built with newInstanceWithColumns.
        if ((getArguments() != null) && (getArguments().containsKey("numColumns"))) {
            int numColumns = getArguments().getInt("numColumns");
            gridView.setNumColumns(numColumns);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unbinding clears gridView and getGoldView, so code running after this sees null instead
        // of detached views.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper exists only after the first load, so it may still be null here.
        if (this.billingHelper != null) {
            this.billingHelper.dispose();
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(billingUpdateReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(billingVerifiedReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding the result lets the billing helper complete a purchase flow that returns to
        // this fragment.
        super.onActivityResult(requestCode, resultCode, data);
        if (this.billingHelper != null) {
            getActivity();
            this.billingHelper.onActivityResult(requestCode, resultCode, data);
        }
        // With request 112 and result code 0 (Activity.RESULT_CANCELED), the recorded click time
        // and source are reset; purchaseInProgress is left as it is.
        if (requestCode == 112 && resultCode == 0) {
            purchaseStartTime = -1L;
            clickSource = null;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // One timestamp fills both placeholders. A run is shown only when its release date is
        // unset or not later than now, and its end date is unset or strictly later than now. With
        // now = 1000, a run released at 1000 appears, while one with available_until = 1000 is
        // already hidden. Rows are ordered by sort_order.
        String now = String.valueOf(System.currentTimeMillis());
        return new CursorLoader(getActivity(), StoryRunningFacade.CONTENT_URI_STORY_RUNS, null, "( release_date IS NULL OR release_date <= ? ) AND (available_until IS NULL OR available_until > ? )", new String[]{now, now}, "sort_order");
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        // Setup runs only on the first load. Later loads reuse the adapter and the billing helper.
        if (this.adapter == null) {
            this.adapter = new StoryRunningOverviewAdapter(getActivity(), R.layout.list_item_story_run_overview, cursor, 0, this);
            // The SKU list is the bundle ids plus every non-null in_app_purchase_key. Duplicates
            // are kept, and iterating leaves the cursor past its last row.
            List storyRunIds = new ArrayList(Arrays.asList(StoryRunHelper.getBundleIds((Context) getActivity())));
            while (cursor.moveToNext()) {
                String inAppPurchaseKey = cursor.getString(cursor.getColumnIndex("in_app_purchase_key"));
                if (inAppPurchaseKey != null) {
                    storyRunIds.add(inAppPurchaseKey);
                }
            }
            String licensingKey = ApplicationStatus.getInstance().getProjectConfiguration().getLicensingKey();
            // The SKU array is taken from the first load's rows only; runs added in later loads
            // are not added to it.
            this.billingHelper = new BillingHelper((String[]) storyRunIds.toArray(new String[storyRunIds.size()]), licensingKey, false);
            this.billingHelper.start(getActivity());

            this.gridView.setAdapter(this.adapter);
        } else {
            // Later results replace the adapter's cursor, and the grid is redrawn from the new
            // rows.
            this.adapter.swapCursor(cursor);
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click before the first load, or after the fragment has been detached, is ignored.
        if ((this.adapter == null) || (getActivity() == null)) {
            return;
        }
        Cursor cursor = this.adapter.getCursor();
        if ((cursor != null) && (cursor.moveToPosition(position))) {
            // Opens the details screen for the row's _id. An unknown position leaves
            // moveToPosition false and does nothing.
            int storyRunId = cursor.getInt(cursor.getColumnIndex("_id"));
            Intent intent = new Intent(getActivity(), StoryRunningDetailsActivity.class);
            intent.putExtra("storyRunId", storyRunId);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        // Any view that uses this fragment as its click listener starts the purchase of the second
        // bundle.
        onPurchaseClicked(StoryRunHelper.getBundle2Id(getActivity()), "story_run_bundle_2");
    }

    @OnClick({R.id.view_gold_get_gold_button})
    public void getGold() {
        // Opens the gold flow; the fragment waits for no result.
        GoldNavigation.startGoldActivityForTrigger(getActivity(), "story_running_overview", "story_running_overview", "premium_dradatro_freestoryruns");
    }

    @Override
    public final void onPurchaseClicked(String sku, String clickSource) {
        // Time and source are recorded even when the helper is missing or not ready, so they can
        // remain set without a purchase having been launched.
        purchaseStartTime = System.currentTimeMillis();
        this.clickSource = clickSource;
        if (this.billingHelper != null) {
            // When the helper is not ready, no purchase starts and a long toast is shown instead.
            if (this.billingHelper.isReady()) {
                this.clickSource = clickSource;
                this.billingHelper.launchPurchase(getActivity(), sku);
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "click", clickSource);
                purchaseInProgress = true;
            } else {
                Toast.makeText(getActivity(), getString(com.google.android.gms.ads.R.string.common_google_play_services_install_text_phone), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        enableElevation();
        // initLoader reuses loader 0 if it exists, and forceLoad queries again each time, so the
        // date filter uses the current time on every resume.
        getLoaderManager().initLoader(0, null, this).forceLoad();
        updateGoldVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        disableElevation();
    }

    @Override
    public int getTitleResId() {
        return R.string.story_running;
    }


    /**
     * Shows the gold banner only to users without gold when gold upselling is not disabled. It
     * does nothing before the view exists or while the activity is gone or finishing.
     */
    private void updateGoldVisibility() {
        if (rootView != null && getGoldView != null && getActivity() != null && !getActivity().isFinishing()) {
            TextView getGoldText = (TextView) getGoldView.findViewById(R.id.get_gold_text);
            getGoldText.setText(getString(R.string.story_running_get_gold_text));
            if (!GoldState.getInstance().isGoldUser() && !((DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).isGoldUpsellingDisabled()) {
                getGoldView.setVisibility(View.VISIBLE);
            } else {
                getGoldView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onStartStoryRun(long storyRunId, int pointsSize, long sortOrder, String inAppPurchaseKey, String storyRunKey, String title, String quickFacts) {
        // Forwards every field of the row; the activity must be a BaseActivity, or the cast
        // throws.
        StoryRunHelper.resumeOrStartStoryRun((BaseActivity) getActivity(), pointsSize, storyRunId, title,
                getFragmentManager(), sortOrder, storyRunKey, inAppPurchaseKey, quickFacts);
    }

    @Override
    public final void onDownloadClicked(int storyRunId) {
        // Same target as onItemClick, plus the autoStartDownload flag for the details screen.
        Intent intent = new Intent(getActivity(), StoryRunningDetailsActivity.class);
        intent.putExtra("storyRunId", storyRunId);
        intent.putExtra("autoStartDownload", true);
        getActivity().startActivity(intent);
    }
}

/*
 * Shows a swipeable pager of story-run detail pages above a YouTube header area, where each page
 * is a StoryRunningDetailsFragment keyed by a story-run id read from the content provider.
 * onCreate binds the views, works out which run to open, starts the cursor loader and binds the
 * download service, and onLoadFinished then builds the pager adapter and a BillingHelper for every
 * purchase key found. Download service callbacks are routed to the page fragment whose main file
 * or preview file matches the download. Local "billing-update" and "billing-verified" broadcasts,
 * registered only between onResume and onPause, update the Purchase2 objects that pages register
 * through addPurchase. Pages call showYouTubeVideo to set the header thumbnail and video id, and
 * playVideo and onFullscreen then use that state.
 */
package com.dradatro.android.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer.ErrorReason;
import com.google.android.youtube.player.YouTubePlayer.PlaybackEventListener;
import com.google.android.youtube.player.YouTubePlayer.PlayerStateChangeListener;
import com.google.android.youtube.player.YouTubePlayer.Provider;
import com.dradatro.android.amazon.download.AmazonDownload;
import com.dradatro.android.amazon.download.DownloadListener;
import com.dradatro.android.billing.BillingHelper;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.sharing.provider.FacebookAppProvider;
import com.dradatro.android.common.ui.activities.base.BaseActivity;
import com.dradatro.android.common.util.DradatroUtils;
import com.dradatro.android.common.util.ToolbarHelper;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.contentProvider.storyrunning.StoryRunningFacade;
import com.dradatro.android.fragments.StoryRunningDetailsFragment;
import com.dradatro.android.interfaces.DownloadFile;
import com.dradatro.android.interfaces.NotEnoughDiskSpaceException;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.music.StoryPlayer;
import com.dradatro.android.service.StoryRunningPurchaseService;
import com.dradatro.android.util.Purchase2;
import com.dradatro.android.util.StoryRunHelper;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * displays the details page for story runs
 */
public class StoryRunningDetailsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, YouTubePlayer.OnFullscreenListener, YouTubePlayer.OnInitializedListener
{
    final View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The network check comes first so a tap while offline shows a toast instead of trying
            // to load a video.
            if (DradatroUtils.isNetworkAvailable(StoryRunningDetailsActivity.this)) {
                playVideo();
            } else {
                Toast.makeText(StoryRunningDetailsActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
            }

        }
    };
    @Bind(R.id.story_running_details_pager)
    protected ViewPager viewPager;
    @Bind(R.id.activity_story_run_details_youtube_container_image)
    protected ImageView youTubeImage;
    @Bind(R.id.activity_story_run_details_youtube_container_play)
    protected ImageView youTubePlayImage;
    @Bind(R.id.activity_story_run_details_youtube_container_image_container)
    protected FrameLayout youTubeImageContainer;
    @Bind(R.id.activity_story_run_details_youtube_container)
    protected RelativeLayout youtubeContainer;
    /**
     * Set from the binder in onServiceConnected and cleared in onServiceDisconnected, so it is
     * null until the service connects.
     */
    public AmazonDownload downloadService;
    /**
     * Run to open first: restored from the saved "id" or taken from the intent extra, then matched
     * against loaded rows in onLoadFinished.
     */
    private int storyRunId;
    private String storyRunKey;
    /**
     * Read only from the intent, so after a restore from saved state it keeps its default false;
     * consumeAutoStart hands it out once.
     */
    private Boolean autoStartDownload = false;
    private StoryRunPagerAdapter pagerAdapter;
    private BillingHelper licenseChecker;
    /**
     * Purchase2 entries registered by the pages; both billing receivers walk this list to match a
     * broadcast sku against each entry's in-app purchase key.
     */
    private final List<Purchase2> purchases = new ArrayList<>();
    /**
     * Set through setPendingSku and cleared by onActivityResult once a result for request code 112
     * arrives.
     */
    private String pendingSku;
    private YouTubePlayer youTubePlayer;
    private String youTubeVideoId;
    private String youTubeVideoKey;
    /**
     * Set when the YouTube player finishes initialising; playVideo and showYouTubeVideo check it
     * together with a non-null player before using it.
     */
    private boolean youTubeReady = false;
    private boolean fullscreen;

    /**
     * Story-run ids in loader sort order; a pager position is the index into this list, and the
     * adapter uses the same list instance.
     */
    private final List<Integer> storyRunIds = new ArrayList<>();

    /**
     * Becomes true only in onServiceConnected(), not when bindService() is called. onDestroy()
     * uses it, together with bindRequested, to decide whether to unbind.
     */
    private boolean serviceBound = false;
    /**
     * True once bindService() has accepted the request, before any connection exists, so onDestroy
     * can still unbind a binding that never connected.
     */
    private boolean bindRequested = false;
    private AmazonDownload.DownloadBinder downloadBinder;
    /**
     * Limits the verification error dialog to one display per activity instance.
     */
    private boolean verificationShown = false;
    private final BroadcastReceiver billingUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public final void onReceive(Context paramContext, Intent paramIntent)
        {
            // The whole broadcast is ignored while the activity is finishing, including the
            // tracking and the service start.
            if (!StoryRunningDetailsActivity.this.isFinishing())
            {
                String str = paramIntent.getStringExtra("sku");
                // True when the "updatePurchase" extra is absent or false, which is the case where
                // the purchase is reported through trackPurchase.
                Boolean localBoolean = ((!paramIntent.getBooleanExtra("updatePurchase", false)));
                Iterator localIterator = StoryRunningDetailsActivity.this.purchases.iterator();
                while (true)
                {
                    // After every entry has been checked, the purchase may be tracked, and
                    // StoryRunningPurchaseService is started each time a broadcast is handled.
                    if (!localIterator.hasNext())
                    {
                        if (localBoolean)
                            StoryRunHelper.trackPurchase(paramContext, paramIntent.getStringExtra("orderId"), str);

                        Intent localIntent = new Intent(StoryRunningDetailsActivity.this, StoryRunningPurchaseService.class);
                        StoryRunningDetailsActivity.this.startService(localIntent);
                        return;
                    }
                    Purchase2 localPurchase2 = (Purchase2)localIterator.next();
                    // Every registered purchase whose key equals the sku switches to its verifying
                    // state; a null sku matches none.
                    if ((str != null) && (str.equals(localPurchase2.getInAppPurchaseKey())))
                        localPurchase2.showVerifying();
                }
            }
        }
    };
    /**
     * The action bar is hidden while an ad or the video plays and shown again when the video ends,
     * so it does not cover the playback area.
     */
    private final PlayerStateChangeListener playerStateListener = new PlayerStateChangeListener()
    {
        @Override
        public final void onAdStarted()
        {
            StoryRunningDetailsActivity.this.getSupportActionBar().hide();
        }

        @Override
        public final void onError(ErrorReason errorReason)
        {
        }

        @Override
        public final void onLoaded(String videoId)
        {
        }

        @Override
        public final void onLoading()
        {
        }

        @Override
        public final void onVideoEnded()
        {
            StoryRunningDetailsActivity.this.getSupportActionBar().show();
        }

        @Override
        public final void onVideoStarted()
        {
            StoryRunningDetailsActivity.this.getSupportActionBar().hide();
        }
    };
    /**
     * Mirrors the state listener: the action bar comes back on pause or stop and hides again when
     * playback resumes.
     */
    private final PlaybackEventListener playbackEventListener = new PlaybackEventListener() {

        @Override
        public final void onPaused()
        {
            StoryRunningDetailsActivity.this.getSupportActionBar().show();
        }

        @Override
        public final void onPlaying()
        {
            StoryRunningDetailsActivity.this.getSupportActionBar().hide();
        }

        @Override
        public final void onStopped()
        {
            StoryRunningDetailsActivity.this.getSupportActionBar().show();
        }

		@Override
		public void onBuffering(boolean isBuffering) {			
		}

		@Override
		public void onSeekTo(int newPositionMillis) {
			
		}
    };
    private final BroadcastReceiver billingVerifiedReceiver = new BroadcastReceiver()
    {
        @Override
        public final void onReceive(Context paramContext, Intent paramIntent)
        {
            if (!StoryRunningDetailsActivity.this.isFinishing())
            {
                // Verification outcome from the broadcast; it defaults to false when the extra is
                // missing.
                Boolean localBoolean1 = paramIntent.getBooleanExtra("status", false);
                String str = paramIntent.getStringExtra("sku");
                Boolean failed = false;
                Iterator localIterator = StoryRunningDetailsActivity.this.purchases.iterator();
                while (true)
                {
                    if (!localIterator.hasNext())
                    {
                        int i = paramIntent.getIntExtra("verificationResult", 0);
                        // The dialog needs a non-zero verificationResult (the extra defaults to
                        // 0), at least one visible matched purchase, a live activity, and no
                        // earlier dialog from this instance.
                        if ((i != 0) && (failed) && (!StoryRunningDetailsActivity.this.isFinishing()) && (!StoryRunningDetailsActivity.this.verificationShown))
                        {
                            StoryRunningDetailsActivity.this.verificationShown = true;
                            StoryRunHelper.showVerificationError(StoryRunningDetailsActivity.this, i, StoryRunningDetailsActivity.this.getSupportFragmentManager());
                        }
                        return;
                    }
                    Purchase2 localPurchase2 = (Purchase2)localIterator.next();
                    // A null sku skips this filter, so every registered purchase receives the
                    // result; otherwise only entries with an equal key do.
                    if ((str != null) && (!str.equals(localPurchase2.getInAppPurchaseKey())))
                        continue;
                    localPurchase2.onVerificationResult(localBoolean1);
                    // Despite its name, this flag becomes true when any matched purchase is
                    // currently visible to the user, which is the condition for showing the dialog
                    // below.
                    failed = failed | localPurchase2.isVisibleToUser();
                }
            }
        }
    };

    public final void startDownload(DownloadFile downloadFile) {
        // The same intent is used to start the service and to bind it, so the file list, when
        // given, goes into the start command.
        final Intent intent = StoryRunHelper.createDownloadIntent(this);

        if (downloadFile != null) {
            final ArrayList<DownloadFile> downloadList = new ArrayList<DownloadFile>();
            downloadList.add(downloadFile);
            intent.putParcelableArrayListExtra("currentDownloadList", downloadList);
        }
        // Starting the service before binding keeps it running by itself after this activity
        // unbinds; with a null file it is only started and bound, which onCreate uses so download
        // events reach the listener.
        startService(intent);
        // Binds once per activity instance, although a second call before onServiceConnected can
        // issue another bindService request.
        if (!this.serviceBound) {
            if (bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                this.bindRequested = true;
            }
        }
    }

    private final ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            StoryRunningDetailsActivity.this.downloadBinder = (AmazonDownload.DownloadBinder)iBinder;
            // The listener is added as soon as the binder arrives, and from then on service events
            // are routed to the pager's fragments.
            StoryRunningDetailsActivity.this.downloadBinder.addListener(downloadListener);
            StoryRunningDetailsActivity.this.downloadService = StoryRunningDetailsActivity.this.downloadBinder.getService();
            StoryRunningDetailsActivity.this.serviceBound = true;
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            StoryRunningDetailsActivity.this.downloadService = null;
            StoryRunningDetailsActivity.this.serviceBound = false;
        }
    };

    DownloadListener downloadListener = new DownloadListener()
    {
        public final void onDownloadCancelled(DownloadFile downloadFile) {
            // Type 1 finds the page whose main file is this download, whose button is reset; only
            // when none matches is a page with it as preview searched (type 2), and its trailer
            // icon is reset.
            final StoryRunningDetailsFragment downloadingStoryRunningDetailsFragment = _getFragmentContainingFile(downloadFile, 1);
            if (downloadingStoryRunningDetailsFragment != null) {
                downloadingStoryRunningDetailsFragment.resetDownloadButton();
                return;
            }
            final StoryRunningDetailsFragment bundleDownloadingStoryRunningDetailsFragment = _getFragmentContainingFile(downloadFile, 2);
            if (bundleDownloadingStoryRunningDetailsFragment != null) {
                bundleDownloadingStoryRunningDetailsFragment.resetTrailerIcon();
            }
        }

        public final void onDownloadCompleted(DownloadFile downloadFile) {
            // Same two-step lookup as for cancellation: a finished main file shows the start
            // button, otherwise a finished preview notifies its page.
            final StoryRunningDetailsFragment downloadingFileStoryRunningDetailsFragment = _getFragmentContainingFile(downloadFile, 1);
            if (downloadingFileStoryRunningDetailsFragment != null) {
                downloadingFileStoryRunningDetailsFragment.showStartButton();
                return;
            }
            final StoryRunningDetailsFragment downloadingBundleStoryRunningDetailsFragment = _getFragmentContainingFile(downloadFile, 2);
            if (downloadingBundleStoryRunningDetailsFragment != null) {
                downloadingBundleStoryRunningDetailsFragment.onPreviewDownloaded();
            }
        }

        public final void onDownloadError(Exception ex) {
            // The adapter null check sits in the loop condition, so errors before the loader has
            // finished touch no fragment.
            for (int i = 0; StoryRunningDetailsActivity.this.pagerAdapter != null && i < StoryRunningDetailsActivity.this.pagerAdapter.getCount(); i++){
                String tag = StoryRunPagerAdapter.getFragmentTag(i);
                final StoryRunningDetailsFragment detailFragment = (StoryRunningDetailsFragment)StoryRunningDetailsActivity.this.getSupportFragmentManager().findFragmentByTag(tag);
                if (detailFragment != null)
                {
                    // The fragment updates are posted with runOnUiThread, so this callback can be
                    // called from any thread.
                    StoryRunningDetailsActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public final void run()
                        {
                            detailFragment.resetTrailerIcon();
                            detailFragment.resetDownloadButton();
                        }
                    });
                }
            }

            // Only a disk-space failure gets a dialog; other exceptions just reset the page
            // controls above.
            if ((ex instanceof NotEnoughDiskSpaceException)) {
                StoryRunningDetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(StoryRunningDetailsActivity.this);
                        alertDialogBuilder.setMessage(R.string.make_free_space).setTitle(R.string.download_failed).setPositiveButton(R.string.ok, null);
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                });
            }
        }

        @Override
        public final void onDownloadMessage(String message)
        {
            // A service message resets the download button and trailer icon on every page fragment
            // that currently exists, as separate UI-thread posts.
            for (int i = 0; StoryRunningDetailsActivity.this.pagerAdapter != null && i < StoryRunningDetailsActivity.this.pagerAdapter.getCount(); i++){
                String tag = StoryRunPagerAdapter.getFragmentTag(i);
                final StoryRunningDetailsFragment detailFragment = ((StoryRunningDetailsFragment)StoryRunningDetailsActivity.this.getSupportFragmentManager().findFragmentByTag(tag));
                if (detailFragment != null){
                    StoryRunningDetailsActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public final void run()
                        {
                            detailFragment.resetDownloadButton();
                        }
                    });
                    StoryRunningDetailsActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public final void run()
                        {
                            detailFragment.resetTrailerIcon();
                        }
                    });
                }
            }
        }

        @Override
        public final void onDownloadStarted(DownloadFile downloadFile) {

            // The progress value is passed to the page that owns the file as main download, or
            // else to the page that has it as preview, as trailer progress.
            final StoryRunningDetailsFragment downloadingFileStoryRunningDetailsFragment = _getFragmentContainingFile(downloadFile, 1);
            if (downloadingFileStoryRunningDetailsFragment != null){
                downloadingFileStoryRunningDetailsFragment.showDownloadProgress(downloadFile.getDownloadProgress());
                return;
            }
            final StoryRunningDetailsFragment bundleDownloadingStoryRunningDetailsFragment = _getFragmentContainingFile(downloadFile, 2);
            if (bundleDownloadingStoryRunningDetailsFragment != null){
                bundleDownloadingStoryRunningDetailsFragment.showTrailerProgress(downloadFile.getDownloadProgress());
            }
        }
    };

    // type 1 looks for a fragment holding the file itself, any other type for one holding it as bundle file
    private StoryRunningDetailsFragment _getFragmentContainingFile(DownloadFile downloadFile, int type) {
        // Only pages the FragmentManager currently holds under the adapter's tag are checked;
        // pages not yet created are skipped, and the first match in page order is returned.
        if (this.pagerAdapter != null) {
            for (int i = 0; i < this.pagerAdapter.getCount(); i++){
                String tag = StoryRunPagerAdapter.getFragmentTag(i);
                StoryRunningDetailsFragment detailFragment = (StoryRunningDetailsFragment)getSupportFragmentManager().findFragmentByTag(tag);
                if (detailFragment != null){
                    // Type 1 compares the id with the fragment's main file, and any other type
                    // compares it with its preview file.
                    if (type == 1 ? !detailFragment.isMainFile(downloadFile.getId()) : !detailFragment.isPreviewFile(downloadFile.getId())){
                        continue;
                    }
                    return detailFragment;
                }
            }
        }
        // Null when no adapter exists yet or no created page owns the file; callers then do
        // nothing.
        return null;
    }

    public final BillingHelper getSettings()
    {
        // Null until onLoadFinished has created the BillingHelper.
        return this.licenseChecker;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook sharing provider and, once it exists, to the billing
        // helper, before the purchase-specific handling.
        FacebookAppProvider.getInstance().onActivityResult(this, requestCode, resultCode, data);
        if (this.licenseChecker != null)
            this.licenseChecker.onActivityResult(requestCode, resultCode, data);
        // Handling applies only to request code 112 while a sku is pending, and pendingSku is
        // cleared whatever the result code.
        if ((requestCode == 112) && (this.pendingSku != null))
        {
            if (resultCode == 0)
            {
                boolean verified = false;
                Iterator<Purchase2> localIterator = purchases.iterator();
                while (localIterator.hasNext())
                {
                    Purchase2 p = localIterator.next();
                    if (this.pendingSku.equals(p.getInAppPurchaseKey()))
                    {
                        verified = verified | p.isVisibleToUser();
                    }
                }
            }
            this.pendingSku = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_storyrunning_details);

        ButterKnife.bind(this);

        // A saved id takes precedence over the intent, so after recreation the page that was
        // showing is reselected instead of the one first requested.
        if ((savedInstanceState != null) && (savedInstanceState.containsKey("id")))
        {
            this.storyRunId = savedInstanceState.getInt("id");
        } else if (getIntent().getExtras() != null) {
            // A missing "storyRunId" extra leaves the id at 0, and a missing key leaves
            // storyRunKey null, so the page falls back to position 0 unless a row matches.
            this.storyRunId = getIntent().getExtras().getInt("storyRunId");
            autoStartDownload = getIntent().getExtras().getBoolean("autoStartDownload", false);
            this.storyRunKey = getIntent().getExtras().getString("storyRunKey", null);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Loader id 0 is the only loader; forceLoad starts the query immediately, and the pager is
        // built in onLoadFinished.
        getSupportLoaderManager().initLoader(0, null, this).forceLoad();
        // Registers the click listener before any video id is known; playVideo still does nothing
        // until a video id and a ready player exist.
        this.youTubeImageContainer.setOnClickListener(playClickListener);

        ToolbarHelper.setTitle(this, "");
        // A null file only starts and binds the download service, so this screen receives download
        // callbacks.
        startDownload(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The billing helper exists only if the loader finished, hence the null check before
        // dispose.
        if (licenseChecker != null){
            this.licenseChecker.dispose();
        }

        // Unbinds when a connection exists or a bind request is still pending, then clears both
        // flags so this cannot run twice.
        if (serviceBound || bindRequested){
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        DradatroViewModel.getInstance().getCurrentSessionViewModel().unregisterTimeTickReceiver();
        return;
    }

    @Override
    protected void onPause() {

        // Story audio is stopped when leaving the screen unless a session is running.
        if (!DradatroViewModel.getInstance().getCurrentSessionViewModel().isSessionRunning()){
            StoryPlayer.getInstance(this).stop();
        }
        // Drops the player reference so the YouTube code paths stop using it while paused;
        // playVideo and onBackPressed then fall back to their no-player behaviour.
        this.youTubePlayer = null;
        super.onPause();
        // Unregisters the two billing receivers registered in onResume, so billing broadcasts are
        // handled only while this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.billingUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.billingVerifiedReceiver);
        return;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        IntentFilter updateFilter = new IntentFilter("billing-update");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.billingUpdateReceiver, updateFilter);
        IntentFilter verifiedFilter = new IntentFilter("billing-verified");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.billingVerifiedReceiver, verifiedFilter);

        // On phones the header layout follows the current orientation each time the activity
        // resumes: landscape goes to fullscreen, portrait to the inline height.
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (!DradatroUtils.isTablet(this)) {
            onFullscreen(landscape);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi){
        boolean rval = false;
        if (mi.getItemId() == android.R.id.home){
            onBackPressed();
            rval = true;
        } else {
            rval = super.onOptionsItemSelected(mi);
        }
        return rval;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // The same timestamp fills both placeholders, so rows are kept when released at or before
        // now and still available after now, and a null date means no limit.
        String maxMillis = String.valueOf(System.currentTimeMillis());
        // Sorting by sort_order fixes the pager order, and with it each index in storyRunIds.
        CursorLoader localCursorLoader = new CursorLoader(this, StoryRunningFacade.CONTENT_URI_STORY_RUNS, null, "( release_date IS NULL OR release_date <= ? ) AND (available_until IS NULL OR available_until > ? )", new String[] { maxMillis, maxMillis } , "sort_order");
        return localCursorLoader;
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null) {
            int i = 0;
            // The list is refilled on each load; the adapter keeps the same list but fixes its
            // count when it is constructed.
            storyRunIds.clear();
            ArrayList<String> storyRunPurchaseKeys_ArrayList = new ArrayList<String>();
            while (cursor.moveToNext()){
                int storyRunId = cursor.getInt(cursor.getColumnIndex("_id"));
                String storyRunKey = cursor.getString(cursor.getColumnIndex("story_run_key"));
                String storyRunPurchaseKey = cursor.getString(cursor.getColumnIndex("in_app_purchase_key"));
                // Runs without an in-app purchase key add no key to the billing list.
                if (storyRunPurchaseKey != null){
                    storyRunPurchaseKeys_ArrayList.add(storyRunPurchaseKey);
                }
                storyRunIds.add(Integer.valueOf(storyRunId));
                // A row is selected when its id equals storyRunId or its key equals storyRunKey,
                // and a later match overrides an earlier one. For example, with ids 5, 8, 9 and
                // storyRunId 8, the loop leaves i at 1.
                if((storyRunId != this.storyRunId)){
                    if(storyRunKey.equals(this.storyRunKey)){
                        i = storyRunIds.size() - 1;
                    }
                } else {
                    i = storyRunIds.size() - 1;
                }
            }
            // The two bundle ids are always appended, so the billing helper also covers them even
            // when no row has a key.
            storyRunPurchaseKeys_ArrayList.add(StoryRunHelper.getBundle1Id(this));
            storyRunPurchaseKeys_ArrayList.add(StoryRunHelper.getBundle2Id(this));
            if (!storyRunIds.isEmpty())
            {
                this.pagerAdapter = new StoryRunPagerAdapter(getSupportFragmentManager(), this.storyRunIds);
                this.viewPager.setAdapter(this.pagerAdapter);
                // The start page is set before the listener is attached, so the listener is not
                // called for it; it is invoked by hand next to stop audio and track the screen for
                // the first page.
                this.viewPager.setCurrentItem(i);
                this.viewPager.setOnPageChangeListener(this.pageChangeListener);
                this.pageChangeListener.onPageSelected(this.viewPager.getCurrentItem());
            }
            String licensingKey = ApplicationStatus.getInstance().getProjectConfiguration().getLicensingKey();
            // A BillingHelper is created on every load, even when no rows were returned, using the
            // configured licensing key.
            this.licenseChecker = new BillingHelper((String[])storyRunPurchaseKeys_ArrayList.toArray(new String[storyRunPurchaseKeys_ArrayList.size()]), licensingKey, true);
            this.licenseChecker.start(this);
        }
    }

    public void onLoaderReset(Loader<Cursor> loader)
    {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Saves the id of the visible page rather than its index, so the selection survives if the
        // row order changes before the restore.
        if ((this.storyRunIds != null) && (this.storyRunIds.size() > 0) && (this.viewPager != null)){
            outState.putInt("id", this.storyRunIds.get(this.viewPager.getCurrentItem()));
        }
    }

    protected final void playVideo()
    {
        // Playback needs an initialised player, a ready flag and a video id from showYouTubeVideo;
        // otherwise the tap does nothing.
        if ((this.youTubePlayer != null) && (this.youTubeReady) && (this.youTubeVideoId != null))
        {
            // The thumbnail overlay is hidden so the player underneath shows, and playback
            // restarts from the beginning each time.
            this.youTubeImageContainer.setVisibility(View.GONE);
            this.youTubePlayer.seekToMillis(0);
            this.youTubePlayer.loadVideo(this.youTubeVideoId);
        }
    }

    public final void setPendingSku(String paramString)
    {
        this.pendingSku = paramString;
    }

    @Override
    public void onBackPressed() {
        // When the player is fullscreen, Back leaves fullscreen instead of closing the activity.
        if ((this.youTubePlayer == null) || (!this.fullscreen)) {
            super.onBackPressed();
        } else {
            this.youTubePlayer.setFullscreen(false);
        }
    }

    @Override
    public void onInitializationFailure(Provider provider, YouTubeInitializationResult result) {
        // A user-recoverable failure gets the YouTube error dialog (request code 1), a network
        // failure a toast, and anything else is only logged under the app's log tag.
        if (result.isUserRecoverableError())
        {
            result.getErrorDialog(this, 1).show();
        } else if (result == YouTubeInitializationResult.NETWORK_ERROR){
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
        } else {
            String str = "YouTube produced an error: " + result.name();
            Log.e(ApplicationStatus.getInstance().getProjectConfiguration().getApplicationLogTag(), str);
        }
    }

    @Override
    public void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored) {
        this.youTubePlayer = player;
        this.youTubePlayer.setPlayerStateChangeListener(this.playerStateListener);
        this.youTubePlayer.setPlaybackEventListener(this.playbackEventListener);
        // On a fresh initialisation only, the fullscreen listener and control flags are set, using
        // different flags for tablets and phones.
        if (!wasRestored)
        {
            player.setOnFullscreenListener(this);

            if (DradatroUtils.isTablet(this)) {
                player.setFullscreenControlFlags(11);
            } else {
                player.setFullscreenControlFlags(15);
            }

            // When a page reported its video before the player was ready, the current page's
            // header is reapplied now that a player exists.
            if (this.youTubeVideoId != null){
                showYouTubeVideo(this.pagerAdapter.getStoryRunId(this.viewPager.getCurrentItem()), this.youTubeVideoId, 0, this.youTubeVideoKey);
            }

        }
        // The ready flag is set even on restore, so playVideo works once a video id is known.
        this.youTubeReady = true;
        return;
    }

    public void onFullscreen(boolean isfullscreen) {
        // Leaving fullscreen is always applied; entering it is applied only when a non-empty video
        // id exists or no player is attached. Otherwise the player is told to leave fullscreen.
        if ((!isfullscreen) || (this.youTubeVideoId != null) && (!this.youTubeVideoId.isEmpty()) || (this.youTubePlayer == null)){
            this.fullscreen = isfullscreen;
            ViewGroup.LayoutParams lp = this.youtubeContainer.getLayoutParams();
            if (isfullscreen) {
                lp.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                this.viewPager.setVisibility(View.GONE);
            } else {
                this.viewPager.setVisibility(View.VISIBLE);
                if (!DradatroUtils.isTablet(this)) {
                    // On phones the inline header uses a 16:9 height from the screen width, with
                    // integer division first. For example, a width of 1080 gives 1080/16 = 67, and
                    // 67 * 9 = 603 pixels. The phone is then locked to portrait.
                    lp.height = (getWindowManager().getDefaultDisplay().getWidth() / 16 * 9);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    lp.height = getResources().getDimensionPixelSize(R.dimen.story_running_detail_youtube_height);
                }
            }
            this.youtubeContainer.setLayoutParams(lp);
            // After the layout change, the action bar is hidden only when a player is playing
            // inline, not fullscreen.
            if ((this.youTubePlayer == null) || (!this.youTubePlayer.isPlaying()) || (this.fullscreen)) {
                return;
            }
            getSupportActionBar().hide();
        } else{
            this.youTubePlayer.setFullscreen(false);
        }
    }

    public final void showYouTubeVideo(int storyId, String youTubeId, int imageId, String youtubeLink){
        // Calls for a page other than the one currently showing are ignored, so off-screen pages
        // cannot replace the header.
        if (this.pagerAdapter.getStoryRunId(this.viewPager.getCurrentItem()) == storyId){
            // A non-empty video id shows the play icon and enables tapping; an empty or null id
            // removes both, although the header stays visible.
            if ((youTubeId != null) && (!youTubeId.isEmpty())){
                this.youTubePlayImage.setVisibility(View.VISIBLE);
                this.youTubeImageContainer.setOnClickListener(playClickListener);
            } else {
                this.youTubePlayImage.setVisibility(View.GONE);
                this.youTubeImageContainer.setOnClickListener(null);
            }
            this.youTubeImageContainer.setVisibility(View.VISIBLE);
            this.youTubeVideoId = youTubeId;
            this.youTubeVideoKey = youtubeLink;
            // A non-positive image id keeps the current picture. A new one cross-fades from the
            // old drawable over 300 ms, or is set directly when there is none.
            if (imageId > 0){
                if (this.youTubeImage.getDrawable() != null){
                    Drawable[] drawables = new Drawable[2];
                    drawables[0] = this.youTubeImage.getDrawable();
                    drawables[1] = getResources().getDrawable(imageId);
                    TransitionDrawable tD = new TransitionDrawable(drawables);
                    this.youTubeImage.setImageDrawable(tD);
                    tD.startTransition(300);
                } else{
                    this.youTubeImage.setImageResource(imageId);
                }
            }
            // Changing the header pauses a video that is still playing from the previous page.
            if ((this.youTubeReady) && (this.youTubePlayer != null) && (this.youTubePlayer.isPlaying())){
                this.youTubePlayer.pause();
            }
        }
    }

    public final void addPurchase(Purchase2 purchase){
        // Pages register here so the billing receivers can update them, and removePurchase takes
        // them off the list again.
        this.purchases.add(purchase);
    }

    public final void removePurchase(Purchase2 purchase){
        this.purchases.remove(purchase);
    }

    public final boolean consumeAutoStart(int storyRunId){
        boolean retVal = false;
        // One-shot: returns true only for the first call with the run id that was opened with the
        // autoStartDownload extra; later calls return false.
        if ((this.autoStartDownload) && (storyRunId == this.storyRunId)){
            retVal = true;
            autoStartDownload = false;
        }
        return retVal;
    }


    OnPageChangeListener pageChangeListener = new OnPageChangeListener()
    {
        @Override
        public final void onPageScrollStateChanged(int state)
        {
        }

        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        @Override
        public final void onPageSelected(int position )
        {
            // Each page change stops story audio and reports the detail screen to tracking.
            StoryPlayer.getInstance(StoryRunningDetailsActivity.this).stop();
            TrackingReporterProvider.getTrackingReporter2().trackScreen(StoryRunningDetailsActivity.this, "story_running_detail");
        }
    };

    static final class StoryRunPagerAdapter extends FragmentPagerAdapter
    {
        /**
         * Fixed at construction, so later changes to the shared id list do not change the page
         * count.
         */
        private final int count;
        private final List<Integer> storyRunIds;

        public StoryRunPagerAdapter(FragmentManager fm, List<Integer> listRuns)
        {
            super(fm);
            this.storyRunIds = listRuns;
            this.count = listRuns.size();
        }

        public final int getStoryRunId(int position)
        {
            return this.storyRunIds.get(position).intValue();
        }

        @Override
        public final int getCount()
        {
            return this.count;
        }

        @Override
        public final Fragment getItem(int position)
        {
            // Each page is a new fragment for the run id at that position; FragmentPagerAdapter
            // calls this only when it has no fragment stored for that position.
            return StoryRunningDetailsFragment.newInstance(this.storyRunIds.get(position).intValue());
        }

        /**
         * Must equal the tag FragmentPagerAdapter gives its fragments, or findFragmentByTag finds
         * no page and download callbacks reach none.
         */
        public static String getFragmentTag(int index) { return "android:switcher:2131755336:" + index;  }

    }
}

/*
 * Runs the app's flows from its start screens under Robolectric, with a stub server started and
 * the tracking service bound before each test and both released afterwards. The tests log in,
 * register and idle through AppTestHost. They then follow the intents each activity starts by
 * reading Robolectric shadows and build the next activity from them: drawer navigation and back,
 * the what's-new pages after an upgrade, deep links and push messages through
 * IntentStarterActivity and StartActivity, dialog fragments, and the foreground flag. Process.end
 * clears the ViewModel singleton, and calling the application's onCreate again rebuilds it from
 * stored settings, which imitates a restart.
 */
package com.dradatro.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dradatro.android.AppTestHost;
import com.dradatro.android.activities.DradatroLoginActivity;
import com.dradatro.android.activities.IntentStarterActivity;
import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.activities.SplashscreenActivity;
import com.dradatro.android.activities.StartActivity;
import com.dradatro.android.amazon.download.AmazonDownload;
import com.dradatro.android.common.ui.activities.LoginActivity;
import com.dradatro.android.common.ui.activities.RegistrationAdditionsActivity;
import com.dradatro.android.common.ui.activities.WhatsNewActivity;
import com.dradatro.android.common.ui.drawer.BackPressedListener;
import com.dradatro.android.common.ui.drawer.DrawerItem;
import com.dradatro.android.common.ui.helpers.PostLoginFlowHelper;
import com.dradatro.android.common.util.settings.Setting;
import com.dradatro.android.common.viewmodel.GeneralSettings;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.data.bolt.SessionData;
import com.dradatro.android.fragments.ProgressDialogFragment;
import com.dradatro.android.fragments.RatingFragment;
import com.dradatro.android.fragments.ThankYouDialogFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.service.impl.DradatroService;
import com.dradatro.android.util.KmlExportTask;
import com.dradatro.android.viewmodel.DradatroAppSettings;
import com.dradatro.android.viewmodel.DradatroSettingsViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start part's jobs, each from the app's start: the drawer's sections, the what's-new pages,
 * deep links, the dialogs and settings kept through a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

    /**
     * Started in setUp and stopped in tearDown, so each test has its own server.
     */
    private StubServer server;
    /**
     * Controller of the bound tracking service, kept so tearDown can destroy it.
     */
    private ServiceController<DradatroService> tracking;

    @Before
    public void setUp() throws Exception {
        server = AppTestHost.startServer();
        // the home screen binds the tracking service
        tracking = AppTestHost.bindTrackingService();
    }

    @After
    public void tearDown() {
        tracking.destroy();
        AppTestHost.stopServer(server);
    }

    /**
     * Opens each drawer section by clicking its list row and checks the fragment and item id
     * shown. From every section other than home whose fragment handles back, back must lead home
     * without finishing the activity. Back on home then finishes it.
     */
    @Test
    public void everyDrawerSectionOpensItsScreenAndBackReturnsHome() {
        // the story runs bind their download service, as the system would create it
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Registers the binder of a created AmazonDownload service, so a bindService for it made
        // by the story screens is answered with that binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AmazonDownload.class),
                new ComponentName(app, AmazonDownload.class), Robolectric.buildService(AmazonDownload.class).create().get().onBind(null));
        NavigatorActivity navigator = AppTestHost.startLoggedIn();
        ArrayList<DrawerItem> sections = ApplicationStatus.getInstance().getProjectConfiguration().getDrawerItems();
        assertTrue(sections.size() >= 6);
        ListView list = (ListView) navigator.findViewById(R.id.drawer_list);
        for (int i = 0; i < sections.size(); i++) {
            DrawerItem section = sections.get(i);
            navigator.getDrawerLayout().openDrawer(GravityCompat.START, false);
            // Header views come before the sections in the list adapter, so section i sits at i
            // plus the header count.
            int position = i + list.getHeaderViewsCount();
            list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
            // the new screen comes in once the drawer has closed
            navigator.getDrawerLayout().closeDrawer(GravityCompat.START, false);
            AppTestHost.idle();
            Fragment shown = navigator.getCurrentFragment();
            assertEquals(section.getFragmentClassName(), shown.getClass().getName());
            assertEquals(section.getId(), navigator.getCurrentItemId());

            // Only sections whose fragment is a BackPressedListener are checked for the way back
            // home.
            if (section.getId() != navigator.getDefaultItemId() && shown instanceof BackPressedListener) {
                navigator.onBackPressed();
                AppTestHost.idle();
                // If the first back did not reach home, a tip must be current in the tracker and
                // the second back must reach home.
                if (navigator.getCurrentItemId() != navigator.getDefaultItemId()) {
                    // a tip shown on the screen takes the first back
                    assertNotNull(navigator.getTracker().getCurrent());
                    navigator.onBackPressed();
                    AppTestHost.idle();
                }
                assertEquals(navigator.getDefaultItemId(), navigator.getCurrentItemId());
                assertEquals(sections.get(0).getFragmentClassName(), navigator.getCurrentFragment().getClass().getName());
                assertFalse(navigator.isFinishing());
            }
        }
        // on the home section, back leaves the app
        navigator.onBackPressed();
        assertTrue(navigator.isFinishing());
    }

    /**
     * Registers, marks the install as an upgrade and logs in through the splash screen. It then
     * checks that the home screen, the what's-new pages and the profile completion were started,
     * and that the pages' call to action closes them. Afterwards shouldShowWhatsNew is false.
     */
    @Test
    public void anUpgradedAppShowsItsWhatsNewPageOnceAfterTheLogin() throws Exception {
        AppTestHost.register("rider@example.com", "secret1", "Rider");
        // the app start found an older version installed before
        GeneralSettings general = ViewModel.getInstance().getSettingsViewModel().getGeneralSettings();
        general.isUpgrade.set(true);

        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        AppTestHost.idleFor(700);
        LoginActivity login = AppTestHost.logIn(shadowOf(splash).getNextStartedActivity(), "rider@example.com", "secret1");

        // the home screen, the what's-new pages over it, and the profile to complete over both
        List<Intent> started = new ArrayList<Intent>();
        // Each intent is put at the front of the list, so the list holds them in the reverse of
        // the order the shadow hands them out. The assertions expect the navigator first and the
        // profile completion last.
        for (Intent next; (next = shadowOf(login).getNextStartedActivity()) != null; ) {
            started.add(0, next);
        }
        assertEquals(NavigatorActivity.class.getName(), started.get(0).getComponent().getClassName());
        Intent whatsNew = started.get(1);
        assertEquals(WhatsNewActivity.class.getName(), whatsNew.getComponent().getClassName());
        assertEquals(RegistrationAdditionsActivity.class.getName(), started.get(2).getComponent().getClassName());
        // The login records version 4 as seen, which is what makes later logins skip the pages.
        assertEquals(4, general.lastSeenWhatsNewVersion.get().intValue());

        WhatsNewActivity pages = Robolectric.buildActivity(WhatsNewActivity.class, whatsNew).setup().get();
        AppTestHost.idle();
        assertEquals(getString(R.string.whats_new_bike_3), ((TextView) pages.findViewById(R.id.whats_new_title)).getText().toString());
        Button callToAction = (Button) pages.findViewById(R.id.whats_new_call_to_action);
        // the bike page is the last one: its call to action closes the pages
        assertEquals(View.VISIBLE, callToAction.getVisibility());
        assertEquals(getString(R.string.whats_new_bike_3_cta), callToAction.getText().toString());
        callToAction.performClick();
        assertTrue(pages.isFinishing());

        // seen once: the next login shows it no more
        assertFalse(PostLoginFlowHelper.shouldShowWhatsNew(RuntimeEnvironment.getApplication()));
    }

    /**
     * Reads a string resource from Robolectric's application.
     */
    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * With user 42 stored, a statistics link resolves through the manifest to the intent starter.
     * The starter stores the flag to show statistics, starts StartActivity and finishes.
     * StartActivity starts nothing at once and opens the navigator after 400.
     */
    @Test
    public void aLinkToTheStatisticsStartsTheAppOnThem() {
        AppTestHost.user().id.set(42L);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dradatro://app/statistics"));
        // the manifest sends the link to the intent starter
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(IntentStarterActivity.class.getName(), target.activityInfo.name);

        IntentStarterActivity starter = Robolectric.buildActivity(IntentStarterActivity.class, link).setup().get();
        assertTrue(starter.isFinishing());
        assertTrue(DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().showStatisticsOnStartup.get());
        Intent start = shadowOf(starter).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());

        StartActivity startActivity = Robolectric.buildActivity(StartActivity.class, start).setup().get();
        assertNull(shadowOf(startActivity).getNextStartedActivity());
        AppTestHost.idleFor(400);
        assertEquals(NavigatorActivity.class.getName(), shadowOf(startActivity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Without a stored user the start screen opens the login after 400. A push intent is forwarded
     * by the intent starter with its extra, and StartActivity then opens the navigator with that
     * extra still attached.
     */
    @Test
    public void theStartSendsALoggedOutUserToTheLoginUnlessAPushMessageSkipsIt() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        AppTestHost.idleFor(400);
        assertEquals(DradatroLoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // a push message goes through the intent starter to the home screen, with its extras
        Intent push = new Intent().putExtra("PUSH_RECEIVE_EVENT", "{}");
        IntentStarterActivity starter = Robolectric.buildActivity(IntentStarterActivity.class, push).setup().get();
        Intent forwarded = shadowOf(starter).getNextStartedActivity();
        assertEquals("{}", forwarded.getStringExtra("PUSH_RECEIVE_EVENT"));
        start = Robolectric.buildActivity(StartActivity.class, forwarded).setup().get();
        AppTestHost.idleFor(400);
        Intent home = shadowOf(start).getNextStartedActivity();
        assertEquals(NavigatorActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("{}", home.getStringExtra("PUSH_RECEIVE_EVENT"));
    }

    /**
     * The auth link sets startedFromMyFitnessPal and opens the start screen. A notification bundle
     * with plan id 0 starts nothing and leaves trainingPlanIdToShow at -1, while id 7 opens the
     * start screen and is stored.
     */
    @Test
    public void myFitnessPalAndTrainingPlanNotificationsOpenTheStart() {
        IntentStarterActivity starter = Robolectric.buildActivity(IntentStarterActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mfp-dradatro-com.dradatro.android://auth"))).setup().get();
        assertEquals(StartActivity.class.getName(), shadowOf(starter).getNextStartedActivity().getComponent().getClassName());
        DradatroAppSettings settings = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings();
        assertTrue(settings.startedFromMyFitnessPal.get());

        Bundle notification = new Bundle();
        notification.putInt("trainingPlanId", 0);
        starter = Robolectric.buildActivity(IntentStarterActivity.class,
                new Intent().putExtra("com.dradatro.android.common.notification.Bundle", notification)).setup().get();
        // no plan id: nothing to open
        assertNull(shadowOf(starter).getNextStartedActivity());
        assertEquals(-1, settings.trainingPlanIdToShow.get().intValue());
        // The same bundle is changed and then put into a new intent, so the second starter sees id
        // 7.
        notification.putInt("trainingPlanId", 7);
        starter = Robolectric.buildActivity(IntentStarterActivity.class,
                new Intent().putExtra("com.dradatro.android.common.notification.Bundle", notification)).setup().get();
        assertEquals(StartActivity.class.getName(), shadowOf(starter).getNextStartedActivity().getComponent().getClassName());
        assertEquals(7, settings.trainingPlanIdToShow.get().intValue());
    }

    /**
     * Exports an empty SessionData. While the task runs, the "loading-earthview" progress dialog
     * fragment is showing. When it ends, that fragment is gone, an error dialog shows and no
     * activity is started.
     */
    @Test
    public void theEarthTourShowsProgressThenAnErrorWhenTheExportFails() throws Exception {
        NavigatorActivity navigator = AppTestHost.startLoggedIn();
        // a session without its data cannot be exported
        KmlExportTask task = new KmlExportTask(navigator);
        task.execute(new SessionData());
        navigator.getSupportFragmentManager().executePendingTransactions();
        ProgressDialogFragment progress = (ProgressDialogFragment) navigator.getSupportFragmentManager().findFragmentByTag("loading-earthview");
        assertTrue(progress.getDialog().isShowing());

        // get blocks until the background work ends, for up to 10 seconds. The result is then
        // handled on the main looper, which is why idle follows.
        task.get(10, TimeUnit.SECONDS);
        AppTestHost.idle();
        assertNull(navigator.getSupportFragmentManager().findFragmentByTag("loading-earthview"));
        android.app.Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertNull(shadowOf(navigator).getNextStartedActivity());
    }

    /**
     * The positive button starts disabled at 0 stars, is enabled by any rating above 0 and
     * disabled again at 0. A click delivers the rating set last, 3, to the listener.
     */
    @Test
    public void theRatingCanOnlyBeGivenOnceAStarIsChosen() {
        NavigatorActivity navigator = AppTestHost.startLoggedIn();
        RatingFragment rating = RatingFragment.newInstance(0f);
        final float[] given = {-1f};
        rating.setListener(new RatingFragment.RatingListener() {
            @Override
            public void onRatingSelected(float stars) {
                given[0] = stars;
            }
        });
        rating.show(navigator.getSupportFragmentManager(), "rating");
        AppTestHost.idle();
        AlertDialog dialog = (AlertDialog) rating.getDialog();
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(ok.isEnabled());
        RatingBar bar = (RatingBar) dialog.findViewById(R.id.fragment_rating_rating);
        bar.setRating(4f);
        assertTrue(ok.isEnabled());
        bar.setRating(0f);
        assertFalse(ok.isEnabled());
        bar.setRating(3f);
        ok.performClick();
        AppTestHost.idle();
        assertEquals(3f, given[0], 0f);
    }

    /**
     * The +1 handler, called with no view, shows the error toast. Dismissing the dialog calls the
     * listener exactly once.
     */
    @Test
    public void theThankYouDialogTellsWhenItIsClosed() {
        NavigatorActivity navigator = AppTestHost.startLoggedIn();
        ThankYouDialogFragment thanks = ThankYouDialogFragment.newInstance();
        final int[] dismissed = {0};
        thanks.setListener(new ThankYouDialogFragment.DismissListener() {
            @Override
            public void onThankYouDismissed() {
                dismissed[0]++;
            }
        });
        thanks.show(navigator.getSupportFragmentManager(), "thanks");
        AppTestHost.idle();
        assertTrue(thanks.getDialog().isShowing());
        // without a +1 intent the user is told the button does not work
        thanks.onPlusOneClick(null);
        assertEquals(getString(R.string.plus_one_button_error), ShadowToast.getTextOfLatestToast());
        thanks.dismiss();
        AppTestHost.idle();
        assertEquals(1, dismissed[0]);
    }

    /** The end of the process: the view models go, the stored settings stay. */
    static final class Process extends ViewModel {
        /**
         * Clears the ViewModel singleton so the next getInstance builds new view models, while the
         * values held by Setting storage remain.
         */
        static void end() {
            instance = null;
        }
    }

    /**
     * Stores settings, ends the "process" and runs the application's onCreate again. The rebuilt
     * settings are a different object holding the same values. The start count is one higher, and
     * the start screen then goes straight to the navigator.
     */
    @Test
    public void settingsAreKeptThroughARestartOfTheApp() {
        DradatroSettingsViewModel settings = DradatroViewModel.getInstance().getSettingsViewModel();
        settings.getUserSettings().id.set(42L);
        settings.getUserSettings().setUnitSystemDistance(2);
        settings.getGeneralSettings().sportType.set(3);
        settings.getAppSettings().showStatisticsOnStartup.set(true);
        settings.getGeneralSettings().lastSeenWhatsNewVersion.set(4);
        int starts = settings.getAppSettings().appStartCount.get();

        Process.end();
        RuntimeEnvironment.getApplication().onCreate();
        DradatroSettingsViewModel restarted = DradatroViewModel.getInstance().getSettingsViewModel();
        assertFalse(restarted == settings);
        assertEquals(42L, restarted.getUserSettings().id.get().longValue());
        assertFalse(restarted.getUserSettings().isMetric());
        assertEquals(3, restarted.getGeneralSettings().sportType.get().intValue());
        assertTrue(restarted.getAppSettings().showStatisticsOnStartup.get());
        assertEquals(4, restarted.getGeneralSettings().lastSeenWhatsNewVersion.get().intValue());
        assertEquals(starts + 1, restarted.getAppSettings().appStartCount.get().intValue());

        // the start finds the stored user and skips the login
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        AppTestHost.idleFor(400);
        assertEquals(NavigatorActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The flag stays true while at least one of two navigators is started, turns false only when
     * both are stopped, and turns true again when one starts.
     */
    @Test
    public void theAppCountsAsInForegroundWhileAnyOfItsScreensIsStarted() {
        AppTestHost.user().id.set(42L);
        Setting<Boolean> inForeground = ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().isAppInForeground;
        assertFalse(inForeground.get());
        Intent home = NavigatorActivity.createIntent(RuntimeEnvironment.getApplication(), 101);
        ActivityController<NavigatorActivity> first = Robolectric.buildActivity(NavigatorActivity.class, home).setup();
        assertTrue(inForeground.get());
        ActivityController<NavigatorActivity> second = Robolectric.buildActivity(NavigatorActivity.class, home).setup();
        first.pause().stop();
        assertTrue(inForeground.get());
        second.pause().stop();
        assertFalse(inForeground.get());
        second.start();
        assertTrue(inForeground.get());
    }
}

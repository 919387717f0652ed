/*
 * Checks the shared core's rules under a plain Application, not the app's own. setUp prepares
 * Setting storage with that application and installs a fresh TestViewModel as the ViewModel
 * singleton. Calling startProcess again inside a test swaps in a new SettingsViewModel, so only
 * values that were stored survive, which is how a restart is imitated. The other tests call single
 * parts directly: the event manager singleton, a TaskQueue on the main looper, the promo feature
 * store, intent checks, unit and distance helpers, folder deletion and the page indicator.
 */
package com.dradatro.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dradatro.android.AppTestHost;
import com.dradatro.android.common.model.PromoFeature;
import com.dradatro.android.common.queue.QueueTask;
import com.dradatro.android.common.queue.TaskQueue;
import com.dradatro.android.common.util.FileUtil;
import com.dradatro.android.common.util.IntentUtils;
import com.dradatro.android.common.util.LocationDistanceUtil;
import com.dradatro.android.common.util.UnitFormatter;
import com.dradatro.android.common.util.WindUtils;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.util.events.UnspecifiedEvent;
import com.dradatro.android.common.util.events.UserIdEvent;
import com.dradatro.android.common.util.features.PromoFeatureManager;
import com.dradatro.android.common.util.promotion.PromotionHelper;
import com.dradatro.android.common.util.settings.Setting;
import com.dradatro.android.common.view.SimpleIndicatorView;
import com.dradatro.android.common.viewmodel.SettingsViewModel;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shared core's rules: settings kept through a restart, the app start count, event delivery,
 * the task queue of an activity, folder deletion and the page indicator.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonCoreTest {

    /**
     * Set in setUp from Robolectric's runtime before each test.
     */
    private Application app;

    /** A view model of its own, so the settings are created fresh for each "process". */
    static final class TestViewModel extends ViewModel {
        /**
         * Replaces the ViewModel singleton with a new model holding a new SettingsViewModel, so no
         * value kept in memory carries over. setUp initializes Setting storage before the first
         * call, and later calls reuse that storage.
         */
        static void startProcess() {
            TestViewModel model = new TestViewModel();
            model.settingsViewModel = new SettingsViewModel();
            instance = model;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Setting.initializeSetting(app);
        TestViewModel.startProcess();
    }

    /**
     * Stores user and general settings, imitates a restart and reads them back. A logout and
     * another restart then give the defaults again.
     */
    @Test
    public void userSettingsAreReadBackAfterRestart() {
        User user = AppTestHost.user();
        assertFalse(user.isUserLoggedIn());
        assertTrue(user.isMetric());
        user.id.set(42L);
        user.loginType.set(User.LOGIN_TYPE_DRADATRO);
        // After the restart these codes read back as isMetric false and isKilogram false.
        user.setUnitSystemDistance(2);
        user.setUnitSystemWeight(1);
        Calendar birthday = Calendar.getInstance();
        // After the restart only the year and month of this Calendar are compared, so its day and
        // time of day do not matter.
        birthday.set(1990, Calendar.MAY, 17);
        user.birthday.set(birthday);
        ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().lastSeenWhatsNewVersion.set(4);

        TestViewModel.startProcess();
        User after = AppTestHost.user();
        assertTrue(after.isUserLoggedIn());
        assertTrue(after.isDradatroLogin());
        assertFalse(after.isMetric());
        assertFalse(after.isKilogram());
        assertEquals(1990, after.birthday.get().get(Calendar.YEAR));
        assertEquals(Calendar.MAY, after.birthday.get().get(Calendar.MONTH));
        assertEquals(4, ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().lastSeenWhatsNewVersion.get().intValue());

        // A logout puts every user setting back to its default, also for the next start.
        after.resetUser();
        TestViewModel.startProcess();
        assertFalse(AppTestHost.user().isUserLoggedIn());
        assertTrue(AppTestHost.user().isMetric());
    }

    /**
     * Runs the initializer twice with a restart between. handleFirstAppStart gets the count before
     * each start, 0 and then 1, and the stored count is 2. firstAppStart is set on the first start
     * and stays the same on the second.
     */
    @Test
    public void appStartsAreCountedFromZero() {
        final List<Integer> counts = new ArrayList<Integer>();
        AppInitializer initializer = new AppInitializer() {
            @Override
            public void handleFirstAppStart(Application application, int startCount) {
                counts.add(startCount);
            }
        };
        initializer.initialize(app);
        long firstStart = ViewModel.getInstance().getSettingsViewModel().getAppSettings().firstAppStart.get();
        TestViewModel.startProcess();
        initializer.initialize(app);
        assertEquals(0, counts.get(0).intValue());
        assertEquals(1, counts.get(1).intValue());
        assertEquals(2, ViewModel.getInstance().getSettingsViewModel().getAppSettings().appStartCount.get().intValue());
        assertTrue(firstStart > 0);
        assertEquals(firstStart, ViewModel.getInstance().getSettingsViewModel().getAppSettings().firstAppStart.get().longValue());
    }

    /**
     * Counts the events each handler receives. The handlers are private and are named to the event
     * manager only by string, so renaming one means changing the matching string in register.
     */
    static final class Receiver {
        int unspecified;
        int userIds;

        private void onUnspecified(UnspecifiedEvent event) {
            unspecified++;
        }

        private void onUserId(UserIdEvent event) {
            userIds++;
        }
    }

    /**
     * Two UnspecifiedEvents and one UserIdEvent reach only their own handlers. After unregistering
     * for UnspecifiedEvent, a further one is not counted. The last unregister leaves the shared
     * event manager singleton without this receiver.
     */
    @Test
    public void eventsReachOnlyTheHandlersOfTheirClassUntilUnregistered() {
        Receiver receiver = new Receiver();
        EventManager.getInstance().register(receiver, "onUnspecified", UnspecifiedEvent.class);
        EventManager.getInstance().register(receiver, "onUserId", UserIdEvent.class);
        EventManager.getInstance().fire(new UnspecifiedEvent());
        EventManager.getInstance().fire(new UnspecifiedEvent());
        EventManager.getInstance().fire(new UserIdEvent(7));
        assertEquals(2, receiver.unspecified);
        assertEquals(1, receiver.userIds);

        EventManager.getInstance().unregister(receiver, UnspecifiedEvent.class);
        EventManager.getInstance().fire(new UnspecifiedEvent());
        assertEquals(2, receiver.unspecified);
        EventManager.getInstance().unregister(receiver, UserIdEvent.class);
    }

    /**
     * Logs its name when started and keeps the callback, so the test decides when the task
     * finishes. cancel only sets a flag the test reads.
     */
    static final class RecordingTask extends QueueTask {
        final String name;
        final List<String> log;
        TaskQueue.TaskCallback callback;
        boolean cancelled;

        RecordingTask(String name, List<String> log) {
            this.name = name;
            this.log = log;
        }

        @Override
        public void start(TaskQueue.TaskCallback callback) {
            this.callback = callback;
            log.add(name);
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    @Test
    public void queuedTasksRunOneAtATimeOnlyWhileStarted() {
        List<String> log = new ArrayList<String>();
        // The queue runs tasks through a main-looper handler, so each step needs AppTestHost.idle
        // before its effect can be seen.
        TaskQueue queue = new TaskQueue(new Handler(Looper.getMainLooper()));
        RecordingTask first = new RecordingTask("first", log);
        RecordingTask second = new RecordingTask("second", log);
        queue.enqueue(first);
        queue.enqueue(second);
        AppTestHost.idle();
        // Tasks enqueued before setStarted(true) do not run.
        assertTrue(log.isEmpty());

        queue.setStarted(true);
        AppTestHost.idle();
        assertEquals(1, log.size());
        assertEquals(first, queue.getCurrent());

        // Reporting the first task finished lets the queue start the next one, which logs "second"
        // at index 1.
        first.callback.onFinished(true);
        AppTestHost.idle();
        assertEquals("second", log.get(1));

        // Stopping drops the running task.
        queue.clear();
        queue.setStarted(false);
        assertTrue(second.cancelled);
        assertEquals(null, queue.getCurrent());
    }

    /**
     * Imports four features and checks which are taken over. -1 keeps heartRate with no expiry, so
     * it is permanent. A future time unlocks routes but not permanently. A past time leaves music
     * locked. teleport is not stored even with -1, so an unknown name is dropped.
     */
    @Test
    public void importedPromoFeaturesUnlockUntilTheyExpire() {
        PromoFeatureManager store = PromoFeatureManager.getInstance(app);
        Map<String, Long> imported = new HashMap<String, Long>();
        imported.put("heartRate", -1L);
        imported.put("routes", System.currentTimeMillis() + 60000L);
        imported.put("music", System.currentTimeMillis() - 1000L);
        imported.put("teleport", -1L);
        store.importFeatures(imported, -1L, null, null);

        PromotionHelper helper = PromotionHelper.getInstance(app);
        assertTrue(helper.isFeatureEnabled("heartRate"));
        assertTrue(helper.isFeatureEnabled("routes"));
        // Expired or unknown features are not taken over.
        assertFalse(helper.isFeatureEnabled("music"));
        Map<String, PromoFeature> features = store.getFeatures();
        assertTrue(features.get("heartRate").isPermanent());
        assertFalse(features.get("routes").isPermanent());
        assertFalse(features.containsKey("teleport"));
    }

    /**
     * An intent with the push extra, or a view link with the app's own scheme, skips the login. A
     * web link and an empty intent fail both checks.
     */
    @Test
    public void onlyPushMessagesAndLinksIntoTheAppSkipTheLogin() {
        assertTrue(IntentUtils.canSkipLogin(new Intent().putExtra("PUSH_RECEIVE_EVENT", "{}")));
        assertTrue(IntentUtils.canSkipLoginFor(app, new Intent(Intent.ACTION_VIEW, Uri.parse("dradatro://app/statistics"))));

        Intent otherLink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/statistics"));
        assertFalse(IntentUtils.canSkipLogin(otherLink));
        assertFalse(IntentUtils.canSkipLoginFor(app, otherLink));
        assertFalse(IntentUtils.canSkipLogin(new Intent()));
        assertFalse(IntentUtils.canSkipLoginFor(app, new Intent()));
    }

    @Test
    public void unitsAreConvertedAndWrittenInTheUsersSystem() {
        // 100.0 converted with these codes gives 328.08, within 0.01.
        assertEquals(328.08, UnitFormatter.convert(100.0, 4, 10), 0.01);
        // The expected 1600 is 1000 × 8 / 5.
        assertEquals(1600f, UnitFormatter.applyRatio(1000f, 8, 5), 0.001f);
        assertEquals("120 cm", UnitFormatter.formatHeight(app, 120f, true));
        // 5.5 feet is written as 5 feet and 6 inches, since half a foot is 6 inches.
        assertEquals("5' 6''", UnitFormatter.formatHeight(app, 5.5f, false));
        // 154.32 is written with one decimal place, 154.3.
        assertEquals("154.3 lb", UnitFormatter.formatWeight(app, 154.32f, false));
        assertEquals("70 kg", UnitFormatter.format(app, 70f, true));
    }

    @Test
    public void distancesSpeedsAndWindOfASession() {
        // Two points 0.01 degrees of latitude apart on the same longitude. At about 111.2 km per
        // degree that is about 1112 m, allowed to be off by 2 m.
        Location from = new Location("gps");
        from.setLatitude(48.0);
        from.setLongitude(16.0);
        Location to = new Location("gps");
        to.setLatitude(48.01);
        to.setLongitude(16.0);
        assertEquals(1112f, LocationDistanceUtil.distanceBetween(from, to), 2f);
        assertTrue(LocationDistanceUtil.isDistanceToCorrect());
        // 1000 m in 6 minutes is 10 km/h; no time gives no speed.
        assertEquals(10f, LocationDistanceUtil.calculateSpeed(1000L, 360000L), 0.001f);
        assertEquals(0f, LocationDistanceUtil.calculateSpeed(1000L, 0L), 0f);
        // 3725 s is 1 h, 2 min and 5 s, each filled into the two-digit pattern.
        assertEquals("01:02:05", LocationDistanceUtil.formatDuration(3725L, "%02d:%02d:%02d"));

        // 350 and 44 degrees map to North and NorthEast, 180 to South, and -1 to NotSet.
        assertEquals(WindUtils.WindDirection.North, WindUtils.WindDirection.fromDegrees(350));
        assertEquals(WindUtils.WindDirection.NorthEast, WindUtils.WindDirection.fromDegrees(44));
        assertEquals(WindUtils.WindDirection.South, WindUtils.WindDirection.fromDegrees(180));
        assertEquals(WindUtils.WindDirection.NotSet, WindUtils.WindDirection.fromDegrees(-1));
    }

    /**
     * Builds files and folders two levels deep plus a file at the top. After deleteRecursively
     * with true, the top folder itself no longer exists.
     */
    @Test
    public void aFolderIsDeletedWithAllItsSubfolders() throws Exception {
        File folder = new File(app.getCacheDir(), "tiles");
        new File(folder, "12/2200").mkdirs();
        new File(folder, "13").mkdirs();
        new File(folder, "index.txt").createNewFile();
        new File(folder, "12/2200/1400.png").createNewFile();
        new File(folder, "13/readme.txt").createNewFile();

        FileUtil.deleteRecursively(folder, true);
        assertFalse(folder.exists());
    }

    @Test
    public void thePageIndicatorIsRedrawnWhenThePageChanges() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleIndicatorView indicator = new SimpleIndicatorView(activity);
        indicator.setPageCount(3);
        activity.setContentView(indicator);
        // The layout gives the indicator a size, and the invalidation flag is cleared after setup
        // so that only the page change can set it again.
        indicator.layout(0, 0, 300, 10);
        shadowOf(indicator).clearWasInvalidated();

        indicator.setCurrentPage(1);
        assertTrue(shadowOf(indicator).wasInvalidated());
    }
}

package com.dradatro.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.dradatro.android.common.queue.QueueTask;
import com.dradatro.android.common.queue.TaskQueue;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.util.events.UnspecifiedEvent;
import com.dradatro.android.common.util.events.UserIdEvent;
import com.dradatro.android.common.util.settings.Setting2;
import com.dradatro.android.common.viewmodel.SettingsViewModel;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The shared core's rules: settings kept through a restart, the app start count, event delivery
 * and the task queue of an activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonCoreTest {

    private Application app;

    /** A view model of its own, so the settings are created fresh for each "process". */
    static final class TestViewModel extends ViewModel {
        static void startProcess() {
            TestViewModel model = new TestViewModel();
            model.settingsViewModel = new SettingsViewModel();
            instance = model;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Setting2.initializeSetting(app);
        TestViewModel.startProcess();
    }

    @Test
    public void userSettingsAreReadBackAfterRestart() {
        User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        assertFalse(user.isUserLoggedIn());
        assertTrue(user.isMetric());
        user.id.set(42L);
        user.loginType.set(User.LOGIN_TYPE_DRADATRO);
        user.setUnitSystemDistance(2);
        user.setUnitSystemWeight(1);
        Calendar birthday = Calendar.getInstance();
        birthday.set(1990, Calendar.MAY, 17);
        user.birthday.set(birthday);
        ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().lastSeenWhatsNewVersion.set(4);

        TestViewModel.startProcess();
        User after = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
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
        assertFalse(ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn());
        assertTrue(ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric());
    }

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
        TaskQueue queue = new TaskQueue(new Handler(Looper.getMainLooper()));
        RecordingTask first = new RecordingTask("first", log);
        RecordingTask second = new RecordingTask("second", log);
        queue.enqueue(first);
        queue.enqueue(second);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(log.isEmpty());

        queue.setStarted(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, log.size());
        assertEquals(first, queue.getCurrent());

        first.callback.onFinished(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("second", log.get(1));

        // Stopping drops the running task.
        queue.clear();
        queue.setStarted(false);
        assertTrue(second.cancelled);
        assertEquals(null, queue.getCurrent());
    }
}

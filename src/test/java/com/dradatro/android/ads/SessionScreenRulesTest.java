/*
 * Opens the session screen on the app's test host and checks the start-up rules it evaluates
 * there: session recovery, the introduction bubble that holds back whiteboard messages, and the
 * voice pack offer. openSessionScreen logs in user 42, marks live tracking as seen, opens drawer
 * item 101 and returns the SessionControlFragment that the tests work on. The tests then read the
 * recovery dialog fragment, the latest popup window and the latest dialog, or call a rule object
 * directly. The tracking rule makes the tracking service available to every test, and showsText
 * searches a dialog's views for an exact text.
 */
package com.dradatro.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradatro.android.AppTestHost;
import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.ad.rules.SessionRecoveryRule;
import com.dradatro.android.ad.rules.VoiceFeedbackDownloadRule;
import com.dradatro.android.common.util.MessageWhiteBoard;
import com.dradatro.android.common.util.promotion.PromotionHelper;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.fragments.MessageDialogFragment;
import com.dradatro.android.fragments.bolt.SessionControlFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rules the session screen evaluates when it opens idle: the introduction bubbles, session
 * recovery, the message whiteboard and the voice pack download.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionScreenRulesTest {
    /**
     * Robolectric's application, used for string resources, the session database and system
     * services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The home screen binds the tracking service; on the host it is created here and bound to. */
    @Rule
    public final TestRule tracking = AppTestHost.trackingService();

    /**
     * Sets the logged-in user id to 42 and the live-tracking flag to seen before the navigator is
     * created, so both hold when the screen first evaluates its rules. The host then idles for 200
     * before the fragment is looked up in the navigator's support fragment manager.
     */
    private SessionControlFragment openSessionScreen() {
        AppTestHost.user().id.set(42L);
        ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().hasSeenLiveTracking.set(true);
        NavigatorActivity navigator = AppTestHost.openDrawerItem(101);
        AppTestHost.idleFor(200);
        return AppTestHost.findFragment(navigator.getSupportFragmentManager(), SessionControlFragment.class);
    }

    /**
     * Depth-first search that stops at the first match. A view counts when it is a TextView whose
     * whole text equals the argument, so partial text does not match. A ViewGroup is searched
     * child by child, and any other view gives false. The argument is the receiver of equals, so
     * it must not be null.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The session row is stored for user 42, the same id openSessionScreen logs in, so the screen
     * finds it and offers its recovery.
     */
    @Test
    public void sessionLeftIncompleteIsOfferedAndContinued() throws Exception {
        final CurrentSessionViewModel session = DradatroViewModel.getInstance().getCurrentSessionViewModel();
        // the app was killed ten minutes into a session
        SessionDatabase.getInstance(app).createSession(System.currentTimeMillis() - 600000L, 42L, session, false);
        // createSession fills the passed view model, so its internal id already names the stored
        // session; the final check compares against it.
        final int id = session.internalSessionId.get();

        final SessionControlFragment control = openSessionScreen();
        // The recovery dialog fragment appears only after the screen has run its rules, so the
        // test polls for the "recovery" tag for up to 200 before casting it.
        AppTestHost.waitFor(() -> control.getFragmentManager().findFragmentByTag("recovery") != null, 200);
        MessageDialogFragment recovery = (MessageDialogFragment) control.getFragmentManager().findFragmentByTag("recovery");
        final AlertDialog dialog = (AlertDialog) recovery.getDialog();
        TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
        assertEquals(app.getString(R.string.restore_session), message.getText().toString());

        // yes: the second question asks whether the time away counts as run time
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String asked = message.getText().toString();
        // The session started 600000 ms ago, which is 00:10:00. Only the prefix "00:10:0" is
        // checked, so the seconds that pass while the test runs, up to nine, still match. The
        // suffix is the resource formatted with an empty argument, which is its fixed text after
        // the time.
        assertTrue(asked.startsWith("00:10:0") && asked.endsWith(app.getString(R.string.restore_session_time, "")));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestHost.waitFor(() -> session.isSessionRunning(), 200);
        // The same internal id shows the stored session was continued rather than a new one
        // started.
        assertEquals(id, session.internalSessionId.get().intValue());
        assertFalse(dialog.isShowing());
    }

    /**
     * Builds the navigator through a controller rather than openSessionScreen so the test can
     * pause it and save its state. After onSaveInstanceState a committed fragment transaction
     * throws IllegalStateException. The test therefore checks that the rule, given a session to
     * offer at that point, still calls its callback exactly once, with true.
     */
    @Test
    public void aRecoveryOfferThatCannotShowFinishesItsTask() throws Exception {
        AppTestHost.user().id.set(42L);
        ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().hasSeenLiveTracking.set(true);
        ActivityController<NavigatorActivity> screen = Robolectric.buildActivity(NavigatorActivity.class, NavigatorActivity.createIntent(app, 101)).setup();
        AppTestHost.idleFor(200);
        SessionControlFragment control = AppTestHost.findFragment(screen.get().getSupportFragmentManager(), SessionControlFragment.class);
        // a session left incomplete is found after the screen saved its state
        SessionDatabase.getInstance(app).createSession(System.currentTimeMillis() - 600000L, 42L,
                DradatroViewModel.getInstance().getCurrentSessionViewModel(), false);
        // The session is stored only after the screen has opened, so the screen's own rule run did
        // not see it, and the state is saved before the rule object below is evaluated.
        screen.pause().saveInstanceState(new Bundle());

        final List<Boolean> finished = new ArrayList<Boolean>();
        new SessionRecoveryRule(control).onSatisfied(finished::add);
        assertEquals(Collections.singletonList(true), finished);
    }

    /**
     * Reads the most recent popup window recorded by the application's shadow. With no popup shown
     * yet it is null, which counts as not showing.
     */
    private boolean bubbleShowing() {
        PopupWindow bubble = shadowOf(app).getLatestPopupWindow();
        return bubble != null && bubble.isShowing();
    }

    /**
     * Adds a whiteboard message while the introduction bubble is up. After 500 no dialog may
     * exist, so the message waits on the bubble. Back presses then close each bubble until the
     * message dialog appears.
     */
    @Test
    public void whiteboardMessageWaitsForTheIntroductionBubble() throws Exception {
        final NavigatorActivity navigator = (NavigatorActivity) openSessionScreen().getActivity();
        // a first start introduces the setup with a bubble; the queue waits on it
        AppTestHost.waitFor(() -> bubbleShowing(), 200);
        MessageWhiteBoard.getInstance().addMessage("Welcome back", "Your sessions are synced");
        AppTestHost.idleFor(500);
        assertNull(ShadowDialog.getLatestDialog());

        // back closes the bubble (and any introduction after it); then the message shows
        AppTestHost.waitFor(() -> {
            if (bubbleShowing()) {
                navigator.onBackPressed();
            }
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        }, 200);
        // The back presses went to the bubbles, so the navigator itself must not be closing.
        assertFalse(navigator.isFinishing());
        assertTrue(showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Your sessions are synced"));
    }

    /**
     * Evaluates the voice pack rule directly. First it runs with the feature locked, where it
     * returns false and sets the initial-download flag to true. Then it runs with the feature
     * unlocked but no active network, where it still returns false.
     */
    @Test
    public void voicePackOfferNeedsTheFeatureAndANetwork() throws Exception {
        SessionControlFragment control = openSessionScreen();
        // Cleared first so the check after the locked evaluation shows that the rule itself set it
        // back to true.
        DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().voiceFeedbackInitialDownload.set(false);
        VoiceFeedbackDownloadRule rule = new VoiceFeedbackDownloadRule(control);
        // locked: no offer, and later starts only look for updates
        assertFalse(rule.evaluateInternally(null));
        assertTrue(DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().voiceFeedbackInitialDownload.get());

        // An expiry of -1 unlocks the feature with no end, as in CommonCoreTest, so only the
        // missing network is left to block the offer.
        PromotionHelper.getInstance(app).addPromoFeatures(Collections.singletonMap("voiceFeedback", -1L), -1L, null, null);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(rule.evaluateInternally(null));
    }
}

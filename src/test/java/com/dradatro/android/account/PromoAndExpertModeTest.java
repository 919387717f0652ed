/*
 * Drives the promo code dialog from the settings' about screen and the story-run code dialog
 * against the stub server. It then checks the expert settings provider activity and the install
 * referrer receiver. The promo entry is found in the about screen's list by its preference key and
 * clicked as a row. A redemption counts as done when a result dialog is showing that is neither
 * the code dialog nor a progress dialog; its text is gathered from every TextView in the window.
 * The expert mode checks set package signatures and the calling package through Robolectric's
 * package manager and read the activity's result.
 */
package com.dradatro.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.preference.Preference;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dradatro.android.AppTestHost;
import com.dradatro.android.activities.SettingsActivity;
import com.dradatro.android.common.data.expertSettings.Setting;
import com.dradatro.android.common.ui.activities.ExpertModeProviderActivity;
import com.dradatro.android.common.ui.activities.base.DradatroEmptyFragmentActivity;
import com.dradatro.android.common.ui.layout.PromoCodeDialog;
import com.dradatro.android.common.util.InstallRefererReceiver;
import com.dradatro.android.common.util.promotion.PromotionHelper;
import com.dradatro.android.common.viewmodel.TrackingViewModel;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.fragments.settings.DradatroDradatroPreferenceFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.ui.promo.StoryRunPromoCodeDialog;
import com.dradatro.android.viewmodel.DradatroViewModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Redeeming a promo code from the settings' dialog against the stub server, the login it asks a
 * guest for, and the expert mode provider that only the app's own signature may use.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoAndExpertModeTest {

    @Rule
    public final StubServerRule stub = new StubServerRule();

    /**
     * True once a dialog other than the code entry and the progress indicator is showing, which is
     * the result the redemption reports; false before any dialog exists.
     */
    private static boolean resultShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && !(dialog instanceof PromoCodeDialog) && !(dialog instanceof ProgressDialog) && dialog.isShowing();
    }

    /** The settings' about screen, as the overview's entry opens it. */
    private static SettingsActivity aboutScreen() {
        // Opens the settings on the preference fragment and idles so its list is built before
        // tapPromoCode searches it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.createIntent(RuntimeEnvironment.getApplication(), DradatroDradatroPreferenceFragment.class)).setup().get();
        AppTestHost.idle();
        return settings;
    }

    /** Taps the promo code entry of the about screen; returns the dialog it shows. */
    private static Dialog tapPromoCode(SettingsActivity settings) {
        // The fragment's root view is taken as a ListView whose adapter items are the preferences.
        ListView list = (ListView) settings.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && "promocode".equals(((Preference) item).getKey())) {
                // A real row view from the adapter is passed so the click goes through the list as
                // on screen; position and id are both i.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                AppTestHost.idle();
                // This is whatever the entry opened: the code dialog, or another dialog when a
                // login is required.
                return ShadowDialog.getLatestDialog();
            }
        }
        // Fails the test when the about screen has no entry with the key "promocode".
        throw new AssertionError("no promo code entry");
    }

    @Test
    public void promoCodeIsRedeemedOnceForALoggedInUser() throws Exception {
        AppTestHost.register("hal@example.org", "secret1", "Hal");
        AppTestHost.logIn(null, "hal@example.org", "secret1");
        SettingsActivity settings = aboutScreen();

        Dialog dialog = tapPromoCode(settings);
        assertTrue(dialog instanceof PromoCodeDialog);
        ((EditText) dialog.findViewById(R.id.promo_code_input)).setText("FREERIDE");
        dialog.findViewById(R.id.promo_code_redeem_button).performClick();
        AppTestHost.waitFor(PromoAndExpertModeTest::resultShown);
        // A redeemed code closes the code dialog and turns the "noAds" feature on.
        assertFalse(dialog.isShowing());
        assertTrue(PromotionHelper.getInstance(settings).isFeatureEnabled("noAds"));

        // the second try is refused (code 1, used already): the code dialog stays for another code
        Dialog again = tapPromoCode(settings);
        // Dialogs shown so far; the refusal must bring at least two more, with a result dialog on
        // top.
        final int shown = ShadowDialog.getShownDialogs().size();
        ((EditText) again.findViewById(R.id.promo_code_input)).setText("FREERIDE");
        again.findViewById(R.id.promo_code_redeem_button).performClick();
        AppTestHost.waitFor(() -> ShadowDialog.getShownDialogs().size() > shown + 1 && resultShown());
        assertTrue(again.isShowing());
    }

    @Test
    public void anUnknownCodeIsReportedAsUnknown() throws Exception {
        AppTestHost.register("ida@example.org", "secret1", "Ida");
        AppTestHost.logIn(null, "ida@example.org", "secret1");
        SettingsActivity settings = aboutScreen();
        Dialog dialog = tapPromoCode(settings);
        ((EditText) dialog.findViewById(R.id.promo_code_input)).setText("NOSUCHCODE");
        dialog.findViewById(R.id.promo_code_redeem_button).performClick();
        AppTestHost.waitFor(PromoAndExpertModeTest::resultShown);
        // All texts of the result window are joined, so the check holds wherever in the dialog the
        // message sits.
        String message = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(message, message.contains(settings.getString(R.string.promo_code_error_unknown)));
    }

    @Test
    public void aGuestIsAskedToLogInFirstWhenTheServerWantsIt() {
        // No login happens in this test, so the user is a guest when the flag asks for a login
        // first.
        DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().loginRequiredForPromoCode.set(true);
        Dialog dialog = tapPromoCode(aboutScreen());
        assertTrue(dialog.isShowing());
        // The dialog shown is the login request, not the code entry.
        assertFalse(dialog instanceof PromoCodeDialog);
    }

    /**
     * Depth-first join of every TextView's text under the view, with no separators; views that are
     * neither TextViews nor groups add nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** The story-run variant of the code dialog (no screen of the app opens it) lists the runs a code grants. */
    @Test
    public void storyRunCodeListsTheRunsItGrants() throws Exception {
        // The code grants one story run bundle under products.storyRuns.
        JsonArray runs = new JsonArray();
        runs.add("story_run_bundle_1");
        JsonObject products = new JsonObject();
        products.add("storyRuns", runs);
        stub.server.putPromoCode("STORYTIME", new JsonObject(), products, 5);
        AppTestHost.register("sam@example.org", "secret1", "Sam");
        AppTestHost.logIn(null, "sam@example.org", "secret1");
        Activity host = Robolectric.buildActivity(DradatroEmptyFragmentActivity.class).setup().get();

        // Shown by hand on an empty host activity, since no screen opens it.
        Dialog dialog = new StoryRunPromoCodeDialog(host);
        dialog.show();
        ((EditText) dialog.findViewById(R.id.promo_code_input)).setText("storytime");
        dialog.findViewById(R.id.promo_code_redeem_button).performClick();
        AppTestHost.waitFor(PromoAndExpertModeTest::resultShown);
        String message = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The granted bundle appears as a line of "* " and the story-running string, ending in a
        // newline.
        assertTrue(message, message.contains("* " + host.getString(R.string.story_running) + "\n"));
    }

    @Test
    public void expertSettingsGoOnlyToTheAppsOwnSignature() {
        // the app and another app, each signed with its own key
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // The app's package and the other package get different signatures; only that they differ
        // matters here.
        shadowOf(packageManager).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures =
                new Signature[] {new Signature("0a0b0c")};
        PackageInfo other = new PackageInfo();
        other.packageName = "org.example.other";
        other.signatures = new Signature[] {new Signature("0d0e0f")};
        shadowOf(packageManager).installPackage(other);

        Intent retrieve = new Intent("com.dradatro.android.RETRIEVE_SETTINGS");
        ActivityController<ExpertModeProviderActivity> foreign = Robolectric.buildActivity(ExpertModeProviderActivity.class, retrieve);
        // The calling package is set before create(), which runs the activity's check.
        shadowOf(foreign.get()).setCallingPackage("org.example.other");
        foreign.create();
        // A caller with another signature gets RESULT_CANCELED, and the activity finishes at once.
        assertTrue(foreign.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(foreign.get()).getResultCode());

        ActivityController<ExpertModeProviderActivity> own = Robolectric.buildActivity(ExpertModeProviderActivity.class, retrieve);
        shadowOf(own.get()).setCallingPackage(own.get().getPackageName());
        own.create();
        // The app's own package gets RESULT_OK and a "settings" list, which is empty here.
        assertEquals(Activity.RESULT_OK, shadowOf(own.get()).getResultCode());
        ArrayList<Setting<?>> offered = shadowOf(own.get()).getResultIntent().getParcelableArrayListExtra("settings");
        assertTrue(offered.isEmpty());

        Intent write = new Intent("com.dradatro.android.WRITE_SETTINGS");
        ActivityController<ExpertModeProviderActivity> writer = Robolectric.buildActivity(ExpertModeProviderActivity.class, write);
        shadowOf(writer.get()).setCallingPackage(writer.get().getPackageName());
        writer.create();
        // The write action is refused even for the app's own package.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(writer.get()).getResultCode());
    }

    /** The store's install referrer reaches the app's receiver; this app tracks no sessions, so no campaign is kept. */
    @Test
    public void installReferrerIsKeptOnlyWhenSessionTrackingIsOn() {
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("referrer", "utm_source=forum&utm_campaign=spring");
        // The referrer broadcast must resolve to InstallRefererReceiver as its first matching
        // receiver.
        List<ResolveInfo> receivers = RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(referrer, 0);
        assertEquals(InstallRefererReceiver.class.getName(), receivers.get(0).activityInfo.name);
        ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().isAppInForeground.set(true);
        TrackingViewModel tracking = AppTestHost.user().getTrackingViewModel();
        // The source is read before the broadcast so it can be compared afterwards.
        String source = tracking.utmSource.get();

        RuntimeEnvironment.getApplication().sendBroadcast(referrer);
        AppTestHost.idle();
        // After the broadcast has been handled, the source still has its earlier value.
        assertEquals(source, tracking.utmSource.get());
    }
}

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
import android.content.pm.Signature;
import android.widget.EditText;

import com.dradatro.android.common.data.expertSettings.Setting;
import com.dradatro.android.common.ui.activities.ExpertModeProviderActivity;
import com.dradatro.android.common.ui.activities.base.DradatroEmptyFragmentActivity;
import com.dradatro.android.common.ui.layout.PromoCodeDialog;
import com.dradatro.android.common.util.promotion.PromotionHelper;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.PromoCodeDialogHelper;
import com.dradatro.android.viewmodel.DradatroViewModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * Redeeming a promo code from the settings' dialog against the stub server, the login it asks a
 * guest for, and the expert mode provider that only the app's own signature may use.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoAndExpertModeTest {

    @Rule
    public final StubServerRule stub = new StubServerRule();

    private static boolean resultShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && !(dialog instanceof PromoCodeDialog) && !(dialog instanceof ProgressDialog) && dialog.isShowing();
    }

    @Test
    public void promoCodeIsRedeemedOnceForALoggedInUser() throws Exception {
        stub.register("hal@example.org", "secret1", "Hal");
        StubServerRule.logIn("hal@example.org", "secret1");
        Activity settings = Robolectric.buildActivity(DradatroEmptyFragmentActivity.class).setup().get();

        Dialog dialog = PromoCodeDialogHelper.createPromoCodeDialog(settings);
        assertTrue(dialog instanceof PromoCodeDialog);
        dialog.show();
        ((EditText) dialog.findViewById(R.id.promo_code_input)).setText("FREERIDE");
        dialog.findViewById(R.id.promo_code_redeem_button).performClick();
        StubServerRule.waitFor(PromoAndExpertModeTest::resultShown);
        assertFalse(dialog.isShowing());
        assertTrue(PromotionHelper.getInstance(settings).isFeatureEnabled("noAds"));

        // the second try is refused (code 1, used already): the code dialog stays for another code
        Dialog again = PromoCodeDialogHelper.createPromoCodeDialog(settings);
        again.show();
        final int shown = ShadowDialog.getShownDialogs().size();
        ((EditText) again.findViewById(R.id.promo_code_input)).setText("FREERIDE");
        again.findViewById(R.id.promo_code_redeem_button).performClick();
        StubServerRule.waitFor(() -> ShadowDialog.getShownDialogs().size() > shown + 1 && resultShown());
        assertTrue(again.isShowing());
    }

    @Test
    public void aGuestIsAskedToLogInFirstWhenTheServerWantsIt() {
        DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().loginRequiredForPromoCode.set(true);
        Activity settings = Robolectric.buildActivity(DradatroEmptyFragmentActivity.class).setup().get();
        Dialog dialog = PromoCodeDialogHelper.createPromoCodeDialog(settings);
        assertFalse(dialog instanceof PromoCodeDialog);
    }

    @Test
    public void expertSettingsGoOnlyToTheAppsOwnSignature() {
        // the app and another app, each signed with its own key
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packageManager).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures =
                new Signature[] {new Signature("0a0b0c")};
        PackageInfo other = new PackageInfo();
        other.packageName = "org.example.other";
        other.signatures = new Signature[] {new Signature("0d0e0f")};
        shadowOf(packageManager).installPackage(other);

        Intent retrieve = new Intent("com.dradatro.android.RETRIEVE_SETTINGS");
        ActivityController<ExpertModeProviderActivity> foreign = Robolectric.buildActivity(ExpertModeProviderActivity.class, retrieve);
        shadowOf(foreign.get()).setCallingPackage("org.example.other");
        foreign.create();
        assertTrue(foreign.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(foreign.get()).getResultCode());

        ActivityController<ExpertModeProviderActivity> own = Robolectric.buildActivity(ExpertModeProviderActivity.class, retrieve);
        shadowOf(own.get()).setCallingPackage(own.get().getPackageName());
        own.create();
        assertEquals(Activity.RESULT_OK, shadowOf(own.get()).getResultCode());
        ArrayList<Setting<?>> offered = shadowOf(own.get()).getResultIntent().getParcelableArrayListExtra("settings");
        assertTrue(offered.isEmpty());

        Intent write = new Intent("com.dradatro.android.WRITE_SETTINGS");
        ActivityController<ExpertModeProviderActivity> writer = Robolectric.buildActivity(ExpertModeProviderActivity.class, write);
        shadowOf(writer.get()).setCallingPackage(writer.get().getPackageName());
        writer.create();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(writer.get()).getResultCode());
    }
}

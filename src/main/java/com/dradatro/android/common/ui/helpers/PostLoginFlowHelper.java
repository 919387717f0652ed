/*
 * Decides which screens an activity opens after login, and keeps a stack of parent activity class
 * names that travels between activities in the "parentActivityList" intent extra.
 * restoreParentActivities pops the last name into parentActivityClass. navigateToParent starts
 * that class and forwards the shortened list, so each step back walks one level down the stack.
 * startAfterLogin updates the UI configuration and records the installed version code. It then
 * launches the main activity, named by the what's-new provider's title, followed by the what's-new
 * and registration-additions screens as their conditions allow. shouldShowWhatsNew also records
 * that the current what's-new version has been seen whenever it returns true.
 */
package com.dradatro.android.common.ui.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.WhatsNewProvider;
import com.dradatro.android.common.ui.activities.RegistrationAdditionsActivity;
import com.dradatro.android.common.ui.activities.WhatsNewActivity;
import com.dradatro.android.common.viewmodel.GeneralSettings;
import com.dradatro.android.common.viewmodel.ViewModel;

import java.util.ArrayList;

@SuppressLint({"NewApi"})
public final class PostLoginFlowHelper {
    private final Activity activity;
    // The stack of class names, with the nearest parent last; it holds the remainder after the
    // nearest parent has been popped.
    private ArrayList<String> parentActivities;
    private Class<?> parentActivityClass = null;

    public PostLoginFlowHelper(Activity activity) {
        this.activity = activity;
    }

    public final void restoreParentActivities() {
        if (this.activity.getIntent().getExtras() != null && this.activity.getIntent().getExtras().containsKey("parentActivityList")) {
            // A class name that cannot be loaded is ignored, which leaves parentActivityClass null
            // so navigateToParent does nothing.
            try {
                this.parentActivities = this.activity.getIntent().getExtras().getStringArrayList("parentActivityList");
                if (!this.parentActivities.isEmpty()) {
                    // Example: ["A", "B"] sets parentActivityClass to B and leaves ["A"], which B
                    // receives and can pop in turn.
                    this.parentActivityClass = Class.forName(this.parentActivities.get(this.parentActivities.size() - 1));
                    this.parentActivities.remove(this.parentActivities.size() - 1);
                }
            } catch (ClassNotFoundException e) {
            }
        }
    }

    public final void navigateToParent() {
        // Does nothing unless restoreParentActivities found a loadable parent.
        if (this.parentActivityClass != null) {
            Intent intent = new Intent(this.activity, this.parentActivityClass);
            intent.putStringArrayListExtra("parentActivityList", this.parentActivities);
            this.activity.startActivity(intent);
        }
    }

    public final void startAfterLogin(boolean showMainActivity) {
        ApplicationStatus.getInstance().getProjectConfiguration().updateUi(this.activity);
        WhatsNewProvider whatsNew = ApplicationStatus.getInstance().getProjectConfiguration().getAppStartConfiguration();
        boolean hasUserLoggedIn = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn();
        // Evaluated before versionCode is overwritten below, because shouldShowWhatsNew compares
        // the stored version code with the installed one.
        boolean whatsNewShouldBeShown = shouldShowWhatsNew(this.activity);
        try {
            PackageInfo pInfo = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0);
            ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().versionCode.set(Integer.valueOf(pInfo.versionCode));
        } catch (PackageManager.NameNotFoundException nnfe) {
            nnfe.printStackTrace();
        }
        boolean registrationAdditionsShouldBeShown = false;
        // The registration-additions screen needs a logged-in user, a provider that wants
        // what's-new shown, and at least one feature in the list.
        if (hasUserLoggedIn && whatsNew.shouldShowWhatsNew() && !whatsNew.getWhatsNewFeatures().isEmpty()) {
            registrationAdditionsShouldBeShown = true;
        }
        Class<?> cls = null;
        try {
            // The main activity class name comes from getWhatsNewTitle. If it cannot be loaded,
            // nothing is launched, not even the what's-new screen.
            cls = Class.forName(whatsNew.getWhatsNewTitle());
        } catch (ClassNotFoundException e) {
            Log.e(ApplicationStatus.getInstance().getProjectConfiguration().getApplicationLogTag(), "PostLoginFlowHelper::start, cannot find main activity class " + whatsNew.getWhatsNewTitle());
        }
        if (cls != null) {
            // The activities are started in the order main, what's-new, registration additions, so
            // the last one started ends up on top.
            if (showMainActivity) {
                Intent intent = new Intent(this.activity, cls);
                // CLEAR_TOP removes any activities above an existing instance of the main
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("consecutiveLogin", true);
                this.activity.startActivity(intent);
            }
            if (whatsNewShouldBeShown) {
                this.activity.startActivity(new Intent(this.activity, WhatsNewActivity.class));
            }
            if (registrationAdditionsShouldBeShown) {
                this.activity.startActivity(new Intent(this.activity, RegistrationAdditionsActivity.class));
            }
        }
    }

    public static boolean shouldShowWhatsNew(Context context) {
        WhatsNewProvider whatsNewProvider = ApplicationStatus.getInstance().getProjectConfiguration().getAppStartConfiguration();
        GeneralSettings generalSettings = ViewModel.getInstance().getSettingsViewModel().getGeneralSettings();
        int lastWhatsNewVersionSeen = generalSettings.lastSeenWhatsNewVersion.get().intValue();
        int currentWhatsNewVersion = whatsNewProvider.getWhatsNewVersion();
        // Matching versions mean this what's-new version has already been recorded as seen.
        if (lastWhatsNewVersionSeen == currentWhatsNewVersion) {
            return false;
        }
        whatsNewProvider.getWhatsNewPages();
        if (whatsNewProvider.getWhatsNewPages().size() == 0) {
            return false;
        }
        // The BLACKBERRY market never shows what's-new.
        if (ApplicationStatus.getInstance().getMarketName().equals("BLACKBERRY")) {
            return false;
        }
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int packageVersionCode = pInfo.versionCode;
            int appVersionCode = generalSettings.versionCode.get().intValue();
            // Shows only when the stored version code is below the installed one. Example: stored
            // 41, installed 42 → both values are recorded and true is returned; the next call
            // finds the versions equal and returns false.
            if (appVersionCode < packageVersionCode) {
                // A stored code of -1 is handled separately: what's-new shows only when isUpgrade
                // is set, and otherwise nothing is recorded.
                if (appVersionCode == -1) {
                    if (generalSettings.isUpgrade.get().booleanValue()) {
                        generalSettings.lastSeenWhatsNewVersion.set(Integer.valueOf(currentWhatsNewVersion));
                        generalSettings.versionCode.set(Integer.valueOf(packageVersionCode));
                        return true;
                    }
                    return false;
                }
                // Recording both values here is what keeps the screen from showing twice for the
                // same update.
                generalSettings.lastSeenWhatsNewVersion.set(Integer.valueOf(currentWhatsNewVersion));
                generalSettings.versionCode.set(Integer.valueOf(packageVersionCode));
                return true;
            }
            return false;
        } catch (PackageManager.NameNotFoundException nnfe) {
            return false;
        }
    }
}

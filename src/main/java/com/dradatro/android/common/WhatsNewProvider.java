package com.dradatro.android.common;

import com.dradatro.android.common.devicedata.IntPair;
import com.dradatro.android.common.devicedata.OnboardingPage;
import com.dradatro.android.common.viewmodel.WhatsNewViewModel;

import java.util.ArrayList;

/**
 * What an app shows at its start: the welcome tour, the registration benefits and the what's-new
 * pages, and which activities follow the login.
 */
public interface WhatsNewProvider {

    /**
     * Pages of the welcome tour.
     */
    ArrayList<OnboardingPage> getWhatsNewCategories();

    /**
     * Class name of the main activity.
     */
    String getWhatsNewTitle();

    /**
     * Class name of the login activity.
     */
    String getWhatsNewSubtitle();

    /**
     * Benefits shown at registration: image and text resource of each.
     */
    ArrayList<IntPair> getWhatsNewItems();

    /**
     * True when the user still has to complete the profile after login.
     */
    boolean shouldShowWhatsNew();

    /**
     * Class names of the screens that complete the profile after registration.
     */
    ArrayList<String> getWhatsNewFeatures();

    int getWhatsNewVersion();

    ArrayList<WhatsNewViewModel> getWhatsNewPages();

    default ArrayList<OnboardingPage> getWelcomeTourPages() {
        return getWhatsNewCategories();
    }

    default ArrayList<IntPair> getBenefits() {
        return getWhatsNewItems();
    }

    default String getLoginActivityClassName() {
        return getWhatsNewSubtitle();
    }
}

/*
 * Drives three welcome screens under Robolectric and checks where each one leads. The benefits
 * screen is walked page by page with its continue button until it finishes with an accepted
 * result. It is then reopened and closed to check the cancelled result. The tour pager is hosted
 * in TourHost, whose listener methods record which login button was pressed, and the bolt welcome
 * fragment is hosted in the empty fragment activity, where its button must finish that screen.
 * AppTestHost supplies the user settings and the idling between steps.
 */
package com.dradatro.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.dradatro.android.AppTestHost;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ui.activities.RegistrationBenefitsActivity;
import com.dradatro.android.common.ui.activities.TermsOfServiceActivity;
import com.dradatro.android.common.ui.activities.base.DradatroEmptyFragmentActivity;
import com.dradatro.android.common.ui.adapter.WelcomePagerAdapter;
import com.dradatro.android.common.ui.fragments.BenefitFragment;
import com.dradatro.android.common.ui.fragments.LoginFragment;
import com.dradatro.android.common.ui.fragments.WelcomeBounceFragment;
import com.dradatro.android.common.ui.fragments.WelcomeFragment;
import com.dradatro.android.fragments.bolt.BoltWelcomeFragment;
import com.dradatro.android.mountainbike.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The welcome screens, which no screen of the app opens: the registration benefits, the welcome
 * tour pager with its login page, and the bolt welcome.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeScreensTest {

    /** A screen that shows the welcome tour pager, as its login page requires of its host. */
    public static final class TourHost extends DradatroEmptyFragmentActivity implements LoginFragment.LoginListener {
        /**
         * Set in onCreate so the tests can move through the pages directly with setCurrentItem.
         */
        ViewPager pager;
        /**
         * Name of the last login listener callback that ran; it stays null until a button on the
         * login page is clicked, and each later click overwrites it.
         */
        String clicked;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            pager = new ViewPager(this);
            // The pager gets a view id before the adapter is set, because fragments are attached
            // into their container by view id.
            pager.setId(R.id.benefitsPager);
            setContentView(pager);
            // The pages come from the project configuration's welcome tour list, the same list the
            // test reads to find the login page's index.
            pager.setAdapter(new WelcomePagerAdapter(getSupportFragmentManager(),
                    ApplicationStatus.getInstance().getProjectConfiguration().getAppStartConfiguration().getWelcomeTourPages(), true));
        }

        /**
         * Each callback stores a different name, so the test can tell which login page button
         * reached this host.
         */
        public void onDocomoLoginClicked() { clicked = "docomo"; }
        public void onEmailLoginClicked() { clicked = "email"; }
        public void onFacebookLoginClicked() { clicked = "facebook"; }
        public void onGoogleLoginClicked() { clicked = "google"; }
        public void onSignUpClicked() { clicked = "signUp"; }
        public void onTryAppClicked() { clicked = "tryApp"; }
    }

    @Test
    public void benefitsWalkThroughTheirPagesThenTheTermsAreAccepted() {
        // Reset first, so the later check that the terms were accepted proves that finishing the
        // screen set the flag.
        AppTestHost.user().agbAccepted.set(false);
        RegistrationBenefitsActivity benefits = Robolectric.buildActivity(RegistrationBenefitsActivity.class).setup().get();
        ViewPager pager = (ViewPager) benefits.findViewById(R.id.benefitsPager);
        assertTrue(benefits.getSupportFragmentManager().getFragments().get(0) instanceof BenefitFragment);
        // The terms link starts the terms screen without leaving the benefits screen, which the
        // loop below goes on using.
        benefits.findViewById(R.id.benefitsTermsLink).performClick();
        assertEquals(TermsOfServiceActivity.class.getName(), shadowOf(benefits).getNextStartedActivity().getComponent().getClassName());

        // Starts at page 1 because the screen opens on page 0, and each continue click should move
        // on one page. With four pages, for example, three clicks reach pages 1, 2 and 3, and the
        // fourth click, after the loop, finishes the screen.
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            benefits.findViewById(R.id.benefitsContinueButton).performClick();
            // Lets the queued page change run before the current item is read.
            AppTestHost.idle();
            assertEquals(page, pager.getCurrentItem());
        }
        benefits.findViewById(R.id.benefitsContinueButton).performClick();
        // On the last page, continue finishes the screen with RESULT_OK and the accepted flag set,
        // instead of moving to another page.
        assertTrue(benefits.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(benefits).getResultCode());
        assertTrue(AppTestHost.user().agbAccepted.get());

        // closed instead: cancelled, with the page last shown
        AppTestHost.user().agbAccepted.set(false);
        RegistrationBenefitsActivity closed = Robolectric.buildActivity(RegistrationBenefitsActivity.class).setup().get();
        closed.findViewById(R.id.benefitsCloseButton).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
        // The cancelled result still carries the last shown screen as a string extra.
        assertNotNull(shadowOf(closed).getResultIntent().getStringExtra("last_shown_screen"));
    }

    @Test
    public void welcomeTourShowsItsPagesThenTheLoginChoices() {
        TourHost tour = Robolectric.buildActivity(TourHost.class).setup().get();
        // Lets the pager attach its first pages before current reads them.
        AppTestHost.idle();
        // The login page sits at index tourPages, one past the count of configured tour pages, as
        // the cast below expects.
        int tourPages = ApplicationStatus.getInstance().getProjectConfiguration().getAppStartConfiguration().getWelcomeTourPages().size();
        assertTrue(current(tour) instanceof WelcomeBounceFragment);
        // Smooth scrolling is off so the page switches at once.
        tour.pager.setCurrentItem(1, false);
        AppTestHost.idle();
        assertTrue(current(tour) instanceof WelcomeFragment);
        tour.pager.setCurrentItem(tourPages, false);
        AppTestHost.idle();
        LoginFragment login = (LoginFragment) current(tour);
        // Clicks reach the host through LoginFragment.LoginListener, which TourHost implements.
        login.getView().findViewById(R.id.loginEmailButton).performClick();
        assertEquals("email", tour.clicked);
        login.getView().findViewById(R.id.loginSignUpButton).performClick();
        assertEquals("signUp", tour.clicked);
    }

    private static android.support.v4.app.Fragment current(TourHost tour) {
        // Asks the adapter for the item at the pager's current position; the callers cast it to
        // the fragment type they expect.
        return (android.support.v4.app.Fragment) tour.pager.getAdapter().instantiateItem(tour.pager, tour.pager.getCurrentItem());
    }

    @Test
    public void boltWelcomeLetsGo() {
        // The intent names BoltWelcomeFragment as the fragment the empty fragment activity hosts.
        Activity host = Robolectric.buildActivity(DradatroEmptyFragmentActivity.class,
                DradatroEmptyFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), BoltWelcomeFragment.class)).setup().get();
        AppTestHost.idle();
        host.findViewById(R.id.fragment_welcome_bolt_btn_lets_go).performClick();
        // The lets-go button is expected to finish the host screen.
        assertTrue(host.isFinishing());
    }
}

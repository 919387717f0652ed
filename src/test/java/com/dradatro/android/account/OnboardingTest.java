package com.dradatro.android.account;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.dradatro.android.onboarding.OnboardingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Test
    public void seenStepIsRememberedAndNothingToDismissWithoutView() {
        Context context = ApplicationProvider.getApplicationContext();
        OnboardingManager.markSeen(context, 7);
        assertTrue(context.getSharedPreferences("onboarding_seen", Context.MODE_PRIVATE).getBoolean("7", false));
        OnboardingManager.markSeen(null, 8);
        assertFalse(OnboardingManager.getInstance().dismissView());
    }
}

/*
 * Collects the form of RegistrationFormFragment, turns it into one registration request and lets
 * RegistrationHelper send it, with a progress dialog shown until the helper calls back. The
 * fragment is added once. The Facebook prefill is applied at most once per activity instance and
 * never on recreation, so restored edits aren't overwritten. onUserDataLoaded closes the screen
 * with RESULT_OK, while onRegistrationFailed only hides the progress and leaves the form open for
 * another try.
 */
package com.dradatro.android.common.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.user.UserData;

import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.common.ui.fragments.RegistrationFormFragment;
import com.dradatro.android.common.ui.helpers.RegistrationHelper;
import com.dradatro.android.common.util.DradatroUtils;
import com.dradatro.android.mountainbike.lite.R;

import java.util.Locale;

/**
 * Registration form for a new account, started by LoginRegistrationHelper under request code 0.
 * Extras: "facebookRequest" and "avatarUrl" prefill it from Facebook, "updateOnly" completes the
 * data of an account that was just made. Ends with RESULT_OK once the account exists.
 */
public class RegistrationActivity extends DradatroBaseFragmentActivity implements RegistrationHelper.RegistrationCallback {

    /** Countries that measure in miles and pounds. */
    private static final String[] IMPERIAL_COUNTRIES = {"US", "LR", "MM"};

    private RegistrationFormFragment fragment;
    private boolean prefilled;

    /**
     * Matches the code against the list without regard to case: us gives false, AT gives true, and
     * null gives true because it matches no entry.
     */
    public static boolean isMetricCountry(String countryCode) {
        for (String imperial : IMPERIAL_COUNTRIES) {
            if (imperial.equalsIgnoreCase(countryCode)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        fragment = (RegistrationFormFragment) getSupportFragmentManager().findFragmentById(R.id.registration_fragment_container);
        if (fragment == null) {
            fragment = RegistrationFormFragment.newInstance();
            if (getIntent().getBooleanExtra("updateOnly", false)) {
                // updateOnly is passed on through the new fragment's arguments; a restored
                // fragment keeps the arguments it already had.
                fragment.getArguments().putBoolean("updateOnly", true);
            }
            // commitNow attaches the fragment at once, so the field is ready when onStart prefills
            // it.
            getSupportFragmentManager().beginTransaction().add(R.id.registration_fragment_container, fragment).commitNow();
        } else {
            prefilled = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        RegisterUserRequest facebookRequest = (RegisterUserRequest) getIntent().getSerializableExtra("facebookRequest");
        // onStart runs each time the screen becomes visible; the flag limits the prefill to the
        // first time.
        if (!prefilled && facebookRequest != null) {
            prefilled = true;
            fragment.fillFromFacebook(facebookRequest, getIntent().getStringExtra("avatarUrl"));
        }
    }

    public void onRegisterClicked() {
        // Only this entry point checks the form; onContinueClicked registers without checking it.
        if (fragment.isFormValid()) {
            register();
        }
    }

    /** The form is valid; registers, with the Facebook token when the form came from Facebook. */
    public void onContinueClicked() {
        register();
    }

    private void register() {
        RegisterUserRequest facebookRequest = (RegisterUserRequest) getIntent().getSerializableExtra("facebookRequest");
        RegisterUserRequest request = new RegisterUserRequest();
        request.setEmail(fragment.getEmail());
        request.setPassword(fragment.getPassword());
        if (facebookRequest != null) {
            // Only the token type and access token come from the Facebook request; the email and
            // password always come from the form.
            request.setTokenType(facebookRequest.getTokenType());
            request.setAccessToken(facebookRequest.getAccessToken());
        }
        String countryCode = DradatroUtils.getCountryCode(this);
        UserData userData = new UserData();
        userData.setFirstName(fragment.getFirstName3());
        userData.setLastName(fragment.getLastName3());
        userData.setGender(fragment.getGender3());
        userData.setBirthday(fragment.getBirthdayMillis());
        userData.setLocale(Locale.getDefault().toString());
        userData.setCountryCode(countryCode);
        // The unit byte is 0 for metric and 1 for imperial; for example, country US gives 1.
        userData.setUnit((byte) (isMetricCountry(countryCode) ? 0 : 1));
        userData.setAgbAccepted(true);
        request.setUserData(userData);

        RegistrationHelper helper = new RegistrationHelper(this);
        helper.setRegisterRequest(request);
        String avatarPath = fragment.getAvatarFilePath();
        // The form's avatar file wins; a null or empty path falls back to the avatarUrl extra,
        // which may itself be absent.
        helper.setAvatarPath(avatarPath == null || avatarPath.length() == 0 ? getIntent().getStringExtra("avatarUrl") : avatarPath);
        helper.setCallback(this);
        // The dialog is shown before the request starts, and both callbacks hide it on the UI
        // thread.
        showProgressDialog();
        helper.register();
    }

    @Override
    public void onUserDataLoaded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                // An empty intent is returned as the result data.
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
    }

    @Override
    public void onRegistrationFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
            }
        });
    }
}

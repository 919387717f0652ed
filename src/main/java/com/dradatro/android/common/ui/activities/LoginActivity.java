/*
 * Login screen that binds the login layout to a LoginViewModel created on the shared ViewModel at
 * start and destroyed in onDestroy. It forwards activity results to FacebookManager and, on back,
 * opens LoginSelectionActivity.
 */
package com.dradatro.android.common.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.facebook.FacebookManager;
import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.common.viewmodel.LoginViewModel;
import com.dradatro.android.common.viewmodel.ViewModel;

import gueei.binding.Binder;

public class LoginActivity extends DradatroBaseFragmentActivity {

    private LoginViewModel loginViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewModel.getInstance().createLoginViewModel(this);
        loginViewModel = ViewModel.getInstance().getLoginViewModel();
        // True only when the returnResult extra holds the exact string "returnResult". A missing
        // bundle, a missing extra or any other string gives false, and a non-String value makes
        // the cast throw.
        boolean shouldReturnResult;
        Bundle b = getIntent().getExtras();
        if (b != null) {
            shouldReturnResult = "returnResult".equals((String) b.get("returnResult"));
        } else {
            shouldReturnResult = false;
        }
        loginViewModel.setShouldReturnResult(shouldReturnResult);
        Binder.setAndBindContentView(this, AppResources.layout.login, loginViewModel);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroyed after super.onDestroy, so the model created in onCreate does not stay on the
        // shared ViewModel after this screen ends.
        ViewModel.getInstance().destroyLoginViewModel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookManager.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen first; the selection screen is then started
        // without a transition animation.
        super.onBackPressed();
        Intent launchNewIntent = new Intent(getApplicationContext(),
                LoginSelectionActivity.class);
        launchNewIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(launchNewIntent);
    }

}

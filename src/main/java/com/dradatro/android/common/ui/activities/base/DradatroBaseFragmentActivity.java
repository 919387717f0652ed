package com.dradatro.android.common.ui.activities.base;

import android.app.ProgressDialog;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the login and registration screens: a progress dialog while a request runs, and
 * finishHistory to close all such screens still open at once (when a flow is done).
 */
public abstract class DradatroBaseFragmentActivity extends BaseActivity {

    private static final List<DradatroBaseFragmentActivity> history = new ArrayList<DradatroBaseFragmentActivity>();
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        history.add(this);
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        history.remove(this);
        super.onDestroy();
    }

    public void showProgressDialog() {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void hideProgressDialog() {
        dismissProgressDialog();
    }

    /**
     * Finishes this screen and every other login or registration screen still open.
     */
    public void finishHistory() {
        for (DradatroBaseFragmentActivity activity : new ArrayList<DradatroBaseFragmentActivity>(history)) {
            activity.finish();
        }
    }
}

package com.dradatro.android.common.ui.activities.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.dradatro.android.common.util.CommonConstants;
import com.dradatro.android.common.viewmodel.Registration4ViewModel;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.mountainbike.lite.R;

import gueei.binding.Observable;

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

    /**
     * The weight and height dialogs that the registration's body-data step opens with showDialog:
     * the value in kg or lb, cm or ft as its unit choice says, kept in kg and m.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id != CommonConstants.DIALOG_EDIT_WEIGHT && id != CommonConstants.DIALOG_EDIT_HEIGHT) {
            return super.onCreateDialog(id);
        }
        final boolean weight = id == CommonConstants.DIALOG_EDIT_WEIGHT;
        final Registration4ViewModel body = ViewModel.getInstance().getRegistrationViewModel().getRegistration4ViewModel();
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(weight ? R.string.weightTitle : R.string.heightDialogTitle)
                .setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        try {
                            float shown = Float.parseFloat(input.getText().toString().replace(',', '.'));
                            (weight ? body.weight : body.height).set(shown / bodyUnit(weight, body.metric.get()));
                        } catch (NumberFormatException e) {
                            // nothing entered: the value stays
                        }
                    }
                }).create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                Observable<Float> value = weight ? body.weight : body.height;
                input.setText(String.valueOf(Math.round(value.get() * bodyUnit(weight, body.metric.get()) * 100f) / 100f));
            }
        });
        return dialog;
    }

    /** Shown units per kg (weight) or per m (height). */
    private static float bodyUnit(boolean weight, boolean metric) {
        if (weight) {
            return metric ? 1f : 2.20462f;
        }
        return metric ? 100f : 3.28084f;
    }
}

/*
 * Edits the signed-in user's profile: avatar, greeting, country, height, weight and birthday.
 * Every value is read from and written straight to the shared User object taken from ViewModel.
 * Height and weight are changed in dialog fragments, which call back into this class; the callback
 * stores the value and refreshes the matching text. A unit change reopens the picker in the other
 * unit system. saveProfile must succeed before the profile counts as done: it insists on a valid
 * birthday, then commits the country and the flags.
 */
package com.dradatro.android.common.ui.fragments;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dradatro.android.common.AppResources.ArrayResources;
import com.dradatro.android.common.AppResources.DrawableIds;
import com.dradatro.android.common.AppResources.Id;
import com.dradatro.android.common.AppResources.Layout2;
import com.dradatro.android.common.AppResources.StringResources;
import com.dradatro.android.common.ui.activities.TermsOfServiceActivity;
import com.dradatro.android.common.util.DradatroUtils;
import com.dradatro.android.common.util.UnitFormatter;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.transform.CircleTransformation;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ProfileSettingsFragment extends Fragment implements DatePickerDialog.OnDateSetListener, HeightDialogFragment.HeightSelectionListener, UnitChangeListener, WeightPickerDialogFragment.OnWeightChangeListener {
    private TextView greetingText;

    private ImageView avatarView;

    private Spinner genderSpinner;

    private TextView weightText;
    private TextView heightText;
    private TextView birthdayText;

    private DatePickerDialog birthdayPicker;

    /**
     * Resolved once, when the fragment is constructed, and edited in place; changes land in the
     * shared settings object immediately, not only when saveProfile runs.
     */
    final User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(Layout2.fragment_profile_settings, container, false);
        avatarView = (ImageView) rootView.findViewById(Id.profile_avatar);
        greetingText = (TextView) rootView.findViewById(Id.profile_greeting);
        // This spinner holds the country list, which is indexed the same way as the country_codes
        // array.
        genderSpinner = (Spinner) rootView.findViewById(Id.profile_country);

        heightText = (TextView) rootView.findViewById(Id.profile_height);
        weightText = (TextView) rootView.findViewById(Id.profile_weight);

        birthdayText = (TextView) rootView.findViewById(Id.profile_birthday);

        TextView headline = (TextView) rootView.findViewById(Id.profile_terms_of_service);
        // The layout text is parsed as HTML for display, and a tap opens TermsOfServiceActivity.
        headline.setText(Html.fromHtml(headline.getText().toString()));
        headline.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                Intent i = new Intent(getActivity(), TermsOfServiceActivity.class);
                startActivity(i);
            }
        });

        // The terms link is hidden once the user has accepted the terms.
        if (user.agbAccepted.get())
            headline.setVisibility(View.GONE);

        String countryCode = DradatroUtils.getCountryCode(getActivity());

        // A non-empty avatar URL is loaded through Glide; otherwise the bundled default avatar is
        // used, and both are cropped to a circle.
        String avatarUrl = user.avatarUrl.get();
        if (!TextUtils.isEmpty(avatarUrl)) {
            Glide.with(this).load(avatarUrl).transform(new CircleTransformation(getActivity())).into(avatarView);
        } else {
            Glide.with(this).load(Integer.valueOf(DrawableIds.default_avatar)).transform(new CircleTransformation(getActivity())).into(avatarView);
        }

        greetingText.setText(getString(StringResources.profile_greeting_format, user.firstName.get()));

        // Finds the first country code that matches the device's code, ignoring case; pos stays -1
        // when none matches.
        String[] keys = getResources().getStringArray(ArrayResources.country_codes);
        int pos = -1;
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equalsIgnoreCase(countryCode)) {
                pos = i;
                break;
            }
        }

        genderSpinner.setSelection(pos);

        updateHeightText();
        updateWeightText();

        heightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                showHeightPicker();
            }
        });

        weightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The current stored weight is passed so the picker opens on it.
                showWeightPicker(user.weight.get());
            }
        });

        // Without a stored birthday, the picker starts at today minus 13 years plus one day.
        Calendar c = GregorianCalendar.getInstance();
        if (user.hasBirthday.get()) {
            c.setTimeInMillis(user.birthday.get().getTimeInMillis());
        } else {
            c.add(Calendar.YEAR, -13);
            c.add(Calendar.DAY_OF_YEAR, 1);
        }

        birthdayPicker = new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        birthdayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                birthdayPicker.show();
            }
        });

        // The birthday row is shown only while no valid birthday is stored.
        boolean isHidden = user.hasBirthday.get() && user.hasValidBirthday();
        birthdayText.setVisibility(isHidden ? View.GONE : View.VISIBLE);

        return rootView;
    }

    /**
     * Returns false and shows a toast when the birthday is missing or invalid, without changing
     * anything else. Otherwise it clears both default flags, stores the selected country code when
     * a position is selected, and marks the next view as the first after login.
     */
    @Override
    public final boolean saveProfile() {
        if (!user.hasBirthday.get() || !user.hasValidBirthday()) {
            Toast.makeText(getActivity(), StringResources.profile_birthday_required, Toast.LENGTH_LONG).show();
            return false;
        }
        user.isDefaultHeight.set(false);
        user.isDefaultWeight.set(false);
        int countryPos = genderSpinner.getSelectedItemPosition();
        if (countryPos >= 0) {
            user.countryCode.set(getResources().getStringArray(ArrayResources.country_codes)[countryPos]);
        }
        ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().isFirstViewAfterLogin.set(true);

        return true;
    }

    public final void showHeightPicker() {
        // Any exception is swallowed, so the dialog simply does not appear, for example when the
        // fragment has no activity.
        try {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            HeightDialogFragment heightDialog = HeightDialogFragment.newInstance(user.height.get(), user.isMetric());
            heightDialog.setCallback(this);
            heightDialog.show(fm, "fragment_height");
        } catch (Exception e) {
            // ignore
        }
    }

    public final void showWeightPicker(float val) {
        try {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            WeightPickerDialogFragment weightDialog = WeightPickerDialogFragment.newInstance(val, user.isKilogram());
            weightDialog.setListener(this);
            weightDialog.show(fm, "fragment_weight");
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Dialog results are written straight to the user, then the text is refreshed.
     */
    @Override
    public void onHeightSelected(float val) {
        user.height.set(val);
        updateHeightText();
    }

    @Override
    public void onHeightCancelled() {
    }

    @Override
    public void onWeightSelected(float custom) {
        user.weight.set(custom);
        updateWeightText();
    }

    @Override
    public void onWeightCancelled() {
    }

    /**
     * Flips the distance setting (1 for metric, 2 otherwise) and reopens the picker so it shows
     * the new unit.
     */
    @Override
    public void onHeightUnitChanged() {
        // new unit system is opposite of current
        boolean newIsMetric = !user.isMetric();
        user.setUnitSystemDistance((newIsMetric) ? 1 : 2);
        updateHeightText();
        showHeightPicker();
    }

    @Override
    public void onWeightUnitChanged(float custom) {
        // new unit system is opposite of current
        int newSetting = (!user.isKilogram()) ? 0 : 1;
        user.setUnitSystemWeight(newSetting);
        updateWeightText();
        showWeightPicker(custom);
    }

    /**
     * Height is stored in metres. Metric output rounds height * 100 to whole centimetres, while
     * imperial output converts to inches and truncates: 1.80 m becomes 70.87 in, which shows as 5'
     * 10''.
     */
    private void updateHeightText() {
        String desiredText;
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(0);

        if (user.isMetric()) {
            desiredText = format.format(user.height.get() * 100);
            desiredText = desiredText + " " + getString(StringResources.unit_centimeter);
        } else {
            float height = user.height.get() * 39.3700787F;
            int feet = (int) (height / 12.0F);
            int inches = (int) (height % 12.0F);
            desiredText = feet + "' " + format.format(inches) + "''";
        }

        heightText.setText(desiredText);
    }

    private void updateWeightText() {
        // Weight is stored in kilograms and converted only for display; 70 kg shows as about 154.3
        // lb.
        float value = (user.isKilogram()) ? user.weight.get() : user.weight.get() * 2.2046F;
        weightText.setText(UnitFormatter.format(getActivity(), value, user.isKilogram()));
    }

    /**
     * The birthday is always stored, but hasBirthday is only set true when it is valid, and an
     * invalid date never clears an earlier true; the text updates either way.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar c = GregorianCalendar.getInstance();
        c.set(year, monthOfYear, dayOfMonth);
        user.birthday.set(c);
        if (user.hasValidBirthday()) {
            user.hasBirthday.set(true);
        }

        String output = DateUtils.formatDateTime(getActivity(), user.birthday.get().getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);

        birthdayText.setText(output);
    }

}

package com.dradatro.android.common.viewmodel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.ui.activities.TermsAndConditionActivity;
import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.common.ui.layout.MessageHelper;
import com.dradatro.android.common.util.ArrayUtils;

import gueei.binding.Command;
import gueei.binding.DependentObservable;
import gueei.binding.Observable;
import gueei.binding.observables.BooleanObservable;
import gueei.binding.validation.ModelValidator;
import gueei.binding.validation.ValidationResult;
import gueei.binding.validation.ValidatorBase;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;
import java.util.Locale;

/**
 * ViewModel to third step of user registration.
 *
 */
public class Registration3ViewModel implements DatePickerDialog.OnDateSetListener {
    /** flag for gender, if true then male else female */
    public BooleanObservable gender = new BooleanObservable(false);
    /** index of selected country */
    public Observable<Integer> selectedCountryIdx = new Observable<Integer>(Integer.class, -1);
    /** array of String representation of countries */
    String[] countries = null;
    /** user birthday */
    @BirthdayValidation(ErrorMessage = "")
    public Observable<Calendar> birthday = new Observable<Calendar>(Calendar.class, getInitialCalendar());
    /** code of selected country */
    public DependentObservable<String> countryCode = new DependentObservable<String>(String.class, selectedCountryIdx) {

        @Override
        public String calculateValue(Object... args) {
            String retVal = "";
            // Returns an empty string until the countries are loaded and an index of 0 or more is
            // selected. The index starts at -1. A selected index must also be below
            // countries.length.
            if (countries != null && selectedCountryIdx.get() >= 0) {
                retVal = countries[selectedCountryIdx.get()];
            }
            return retVal;
        }
    };

    /**
     * Validates the input and, if valid, registers the user. After a successful registration either the activity
     * history is finished or the terms of use are shown.
     */
    public Command next = new Command() {
        /**
         * Validation is invoked and if valid registration is made. If the first argument is <code>true</code>
         * the activity history is finished, otherwise the terms of use page is shown.
         */
        @Override
        public void Invoke(View view, Object... args) {
            if (view.getContext() instanceof DradatroBaseFragmentActivity) {
                final DradatroBaseFragmentActivity context = (DradatroBaseFragmentActivity) view.getContext();
                ValidationResult result = ModelValidator.ValidateModel(ViewModel.getInstance().getRegistrationViewModel().getRegistration3ViewModel());
                if (result.isValid()) {
                    // Only a first argument equal to true finishes the history. Missing arguments
                    // mean false. A present first argument must be a Boolean for the cast to
                    // succeed.
                    final boolean finishHistory = args != null && args.length > 0 && (Boolean) args[0];
                    context.showProgressDialog();
                    ViewModel.getInstance().getRegistrationViewModel().validateInputAndRegister(context, new RegistrationCallback() {

                        @Override
                        public void registrationDone(boolean success) {

                            // On failure nothing happens here, and the user stays on this step.
                            if (success) {
                                if (finishHistory) {
                                    // finishHistory is used instead of the terms-of-use screen
                                    // when the caller asked for it.
                                    context.finishHistory();
                                } else {
                                    context.startActivity(new Intent(context, TermsAndConditionActivity.class));
                                    context.finish();
                                }
                            }
                        }
                    });
                } else {
                    toastValidationResult(context, result);
                }
            }
        }
    };

    /**
     * Changes user gender depending on the chosen radio button.
     * If <code>v</code> id is <code>right_radio_btn</code> then gender is <code>true</code> otherwise it is <code>false</code>
     */
    public Command changeGender = new Command() {

        @Override
        public void Invoke(View v, Object... args) {
            // Any view other than right_radio_btn sets gender to false.
            if (v.getId() == AppResources.id.right_radio_btn) {
                gender.set(true);
            } else {
                gender.set(false);
            }
        }
    };

    /**
     * Shows date picker for selecting user's birthday.
     */
    public Command setBirthDay = new Command() {

        @Override
        public void Invoke(View v, Object... args) {
            // The picker opens on the current birthday. DatePickerDialog takes a zero-based month
            // like Calendar.MONTH, so the value passes through unchanged.
            Calendar current = birthday.get();
            new DatePickerDialog(v.getContext(), Registration3ViewModel.this, current.get(Calendar.YEAR),
                    current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH)).show();
        }
    };

    /**
     * Loads the country list and selects the country of the default locale.
     *
     * @param context
     */
    public void setApplicationContext(Context context) {
        // getCountry() gives the default locale's region code. getCountryIndex turns it into the
        // index into the countries array.
        String countryName = Locale.getDefault().getCountry();
        setCountries(context.getResources().getStringArray(AppResources.array.countries), ArrayUtils.getCountryIndex(countryName, context));

    }

    /**
     * Sets list of countries and index of selected country.
     *
     * @param newCountries
     *          array of countries
     * @param selectedCountry
     *          index of selected country
     */
    private void setCountries(String[] newCountries, int selectedCountry) {
        // Countries must be set before the index, because changing selectedCountryIdx recalculates
        // countryCode, which reads countries.
        countries = newCountries;
        selectedCountryIdx.set(selectedCountry);
    }

    /**
     * Checks for country unit system type. Some countries use different unit system than others.
     *
     * @param countryIsoCode
     *        {@link String} country ISO code (2 letter)
     * @return true if country uses metrical system otherwise false
     */
    final boolean isMetricCountry(String countryIsoCode) {
        // Only "us", "gb" and "uk", compared ignoring case, count as non-metric. Every other code is
        // metric. A null code throws NullPointerException.
        return !countryIsoCode.equalsIgnoreCase("us") && !countryIsoCode.equalsIgnoreCase("gb") && !countryIsoCode.equalsIgnoreCase("uk");
    }

    /**
     * Displays an alert with error message based on {@link ValidationResult} values.
     * @param context
     *           application context must be instance of {@link Activity} to run details on ui thread.
     * @param result
     *           {@link ValidationResult} of registration data.
     */
    final void toastValidationResult(Context context, final ValidationResult result) {
        String[] validationErrors = result.getValidationErrors();
        // Any error at all shows the birthday message, since birthday is the only validated field
        // in this model.
        if (validationErrors != null && validationErrors.length != 0) {
            final Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        MessageHelper.showDialog(activity, MessageHelper.createDialog(activity, AppResources.string.validation_error_title, AppResources.string.error_invalid_birthday, AppResources.string.ok));
                    } catch (NumberFormatException e) {
                    }
                }
            });
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // getInstance keeps the current time of day. Only year, month (zero-based, 0 is January)
        // and day are replaced.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, monthOfYear);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        this.birthday.set(cal);
    }

    /**
     * Returns the initial birthday.
     * @return {@link Calendar} instance set to 13 years ago plus one day.
     */
    final Calendar getInitialCalendar() {
        // Starts 13 years back plus one day. That is one day later than the newest birthday the
        // validator accepts, so the default fails validation until the user picks an earlier date.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -13);
        calendar.add(Calendar.DAY_OF_YEAR, 1);

        return calendar;
    }

    /**
     * Calendar validator to check user age.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface BirthdayValidation {
        String ErrorMessage();

        /**
         * RUNTIME retention lets ModelValidator find this annotation by reflection. Validator
         * names the class that checks the annotated field.
         */
        Class<?> Validator() default BirthdayValidator.class;


        /**
         * Class to validate the user age. The user has to be at least 13 years old.
         *
         */
        public class BirthdayValidator extends ValidatorBase<BirthdayValidation> {
            @Override
            protected String doFormatErrorMessage(BirthdayValidation metadata, String defaultMessage) {
                // Returns the annotation's ErrorMessage, which is empty on birthday.
                // toastValidationResult does not read the key; it only checks that some error
                // exists.
                return "" + metadata.ErrorMessage();
            }

            /**
             * Checks user birthday and verifies if user is at least 13 years old.
             */
            @Override
            protected boolean doValidate(Object validatedValue, BirthdayValidation metadata, Object validateMetadata) {
                // The annotated value must be a Calendar, which birthday always holds.
                Calendar birthday = (Calendar) validatedValue;
                Calendar minimumAge = Calendar.getInstance();
                // The comparison uses full timestamps, not dates. A date picked exactly 13 years
                // back passes, because its time of day was taken earlier than minimumAge's.
                minimumAge.add(Calendar.YEAR, -13);

                return birthday.before(minimumAge);
            }

            @Override
            public Class<BirthdayValidation> getAcceptedAnnotation() {
                return BirthdayValidation.class;
            }
        }
    }

}

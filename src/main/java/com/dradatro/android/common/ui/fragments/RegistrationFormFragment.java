package com.dradatro.android.common.ui.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;

import com.bumptech.glide.Glide;
import com.dradatro.android.common.AppResources.Attr;
import com.dradatro.android.common.AppResources.DrawableIds;
import com.dradatro.android.common.AppResources.Id;
import com.dradatro.android.common.AppResources.Layout;
import com.dradatro.android.common.AppResources.Menu;
import com.dradatro.android.common.AppResources.StringResources;
import com.dradatro.android.common.ui.activities.ChangeAvatarActivity;
import com.dradatro.android.common.ui.activities.RegistrationActivity;
import com.dradatro.android.common.ui.activities.TermsOfServiceActivity;
import com.dradatro.android.common.util.StringUtils;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.transform.CircleTransformation;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Registration form. Each input has a FieldValidator; gender, birthday and avatar path are saved
 * in the instance state and restored in onViewStateRestored. In update-only and Facebook modes the
 * password is hidden and not required.
 */
public final class RegistrationFormFragment extends BaseRegistrationFragment {
    /**
     * User settings taken from the view model at construction. Update-only mode prefills from
     * them, and loadAvatar writes the avatar URL back into them.
     */
    final User user;
    /**
     * The selected gender: 0 if none is selected, otherwise {@link #GENDER_MALE} or {@link #GENDER_FEMALE}.
     */
    int gender;
    /**
     * Gender constant for male.
     */
    private static final int GENDER_MALE = 1;
    /**
     * Gender constant for female.
     */
    private static final int GENDER_FEMALE = 2;
    /**
     * The path of the currently selected avatar file.
     */
    private String avatarFilePath;
    /**
     * Flag which is set when the user has selected a new avatar.
     */
    private boolean avatarChosen;
    /**
     * The {@link ImageView} which displays the avatar.
     */
    private ImageView avatarView;
    /**
     * The {@link EditText} of the first name input field.
     */
    private EditText firstNameField;
    /**
     * The {@link EditText} of the last name input field.
     */
    private EditText lastNameField;
    /**
     * The {@link AutoCompleteTextView} of the email input field.
     */
    private AutoCompleteTextView emailField;
    /**
     * The {@link View} of the password input field container.
     */
    private View passwordContainer;
    /**
     * The {@link EditText} of the password input field.
     */
    private EditText passwordField;
    /**
     * The {@link View} which shows the password in plain text while it is pressed.
     */
    private View passwordToggle;
    /**
     * The {@link EditText} of the birthday input field.
     */
    private EditText birthdayField;
    /**
     * The {@link EditText} of the gender input field.
     */
    EditText genderField;
    /**
     * The container {@link View} for the birthday input field.
     */
    private View birthdayContainer;
    /**
     * The container {@link View} for the gender input field.
     */
    private View genderContainer;
    /**
     * The {@link TextView} which is used to display the terms of service.
     */
    private TextView termsView;
    /**
     * The register {@link Button}, hidden when updating or prefilling from Facebook.
     */
    private Button registerButton;
    /**
     * The {@link Button} which validates the form and continues.
     */
    private Button continueButton;
    /**
     * The footer {@link Button}.
     */
    private Button footerButton;
    /**
     * The date picker dialog which is used to select the birthday.
     */
    private DatePickerDialog datePickerDialog;
    /**
     * The {@link PopupMenu} which is used to select the gender.
     */
    private PopupMenu genderMenu;
    /**
     * The birthday of the user in milliseconds or {@code null} if the user has not provided a value.
     */
    Long birthdayMillis;
    /**
     * The back-end request for Facebook registrations.
     */
    private RegisterUserRequest facebookRequest;
    /**
     * The list of {@link FieldValidator} objects for all input fields.
     */
    private List<FieldValidator> validators;
    //tells, if the password is needed, or not. In facebook case, it is optional.
    boolean passwordOptional;

    /**
     * Creates a new {@link RegistrationFormFragment} instance.
     *
     * @return a new {@link RegistrationFormFragment} instance
     */
    public static RegistrationFormFragment newInstance() {
        // The arguments bundle is always set, even when empty, so onViewCreated can call
        // getArguments().containsKey without a null check.
        RegistrationFormFragment fragment = new RegistrationFormFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates a new {@link RegistrationFormFragment} instance.
     */
    public RegistrationFormFragment() {
        this.user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        this.gender = 0;
        this.avatarFilePath = "";
        this.avatarChosen = false;
        this.passwordOptional = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Layout.fragment_registration, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarView = (ImageView) view.findViewById(Id.registration_avatar);
        firstNameField = (EditText) view.findViewById(Id.registration_first_name);
        lastNameField = (EditText) view.findViewById(Id.registration_last_name);
        emailField = (AutoCompleteTextView) view.findViewById(Id.registration_email);
        passwordContainer = view.findViewById(Id.registration_password_container);
        passwordField = (EditText) view.findViewById(Id.registration_password);
        passwordToggle = view.findViewById(Id.registration_password_toggle);
        birthdayField = (EditText) view.findViewById(Id.registration_birthday);
        genderField = (EditText) view.findViewById(Id.registration_gender);
        birthdayContainer = view.findViewById(Id.registration_birthday_container);
        genderContainer = view.findViewById(Id.registration_gender_container);
        termsView = (TextView) view.findViewById(Id.registration_terms);
        registerButton = (Button) view.findViewById(Id.registration_register_button);
        continueButton = (Button) view.findViewById(Id.registration_continue_button);
        footerButton = (Button) view.findViewById(Id.registration_footer_button);
        // Creates an initial dialog on today's date so tapping the birthday field works before any
        // prefill. Later prefills replace this dialog.
        showDatePicker(GregorianCalendar.getInstance());
        // Anchored to the gender container so the menu opens next to that field.
        genderMenu = new PopupMenu(getActivity(), genderContainer);
        genderMenu.inflate(Menu.gender);
        genderMenu.setOnMenuItemClickListener(new GenderMenuItemClickListener(this));
        emailField.setAdapter(EmailSuggestionsAdapterFactory.createAdapter(getActivity()));
        // Keeps the password field in the default typeface, like the other fields, while its text
        // is masked.
        passwordField.setTypeface(Typeface.DEFAULT);
        passwordField.setTransformationMethod(new PasswordTransformationMethod());
        passwordToggle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    passwordField.setTransformationMethod(null);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    passwordField.setTransformationMethod(new PasswordTransformationMethod());
                }
                // Moves the cursor back to the end after the transformation method is swapped.
                passwordField.setSelection(passwordField.getText().length());
                // Consumes every touch event, so the toggle never receives click callbacks.
                return true;
            }
        });

        //hide the password input, because it's optional
        if (passwordOptional) {
            // passwordOptional is still false from the constructor at this point. The update-only
            // and Facebook branches below hide the container themselves.
            passwordContainer.setVisibility(View.GONE);
        }

        //add some click listeners
        birthdayContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard first so it does not cover the dialog.
                hideKeyboard();
                datePickerDialog.show();
            }
        });
        // Lets the user drag from the gender field straight onto a menu item.
        genderContainer.setOnTouchListener(genderMenu.getDragToOpenListener());
        genderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                genderMenu.show();
            }
        });
        termsView.setText(getText(StringResources.registration_terms));
        termsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TermsOfServiceActivity.class);
                startActivity(intent);
            }
        });

        //build validation list
        validators = new ArrayList<FieldValidator>(5);
        // Text fields start validating when they first lose focus and then on every edit. The
        // order they are added here is the order isFormValid runs them.
        FirstNameValidator firstNameValidator = new FirstNameValidator(this, firstNameField);
        validators.add(firstNameValidator);
        firstNameField.setOnFocusChangeListener(new ValidateOnFocusChangeListener(firstNameValidator));
        LastNameValidator lastNameValidator = new LastNameValidator(this, lastNameField);
        validators.add(lastNameValidator);
        lastNameField.setOnFocusChangeListener(new ValidateOnFocusChangeListener(lastNameValidator));
        EmailValidator emailValidator = new EmailValidator(this, emailField);
        validators.add(emailValidator);
        emailField.setOnFocusChangeListener(new ValidateOnFocusChangeListener(emailValidator, (ImageView) view.findViewById(Id.registration_email_icon)));
        PasswordValidator passwordValidator = new PasswordValidator(this, passwordField);
        validators.add(passwordValidator);
        passwordField.setOnFocusChangeListener(new ValidateOnFocusChangeListener(passwordValidator, (ImageView) view.findViewById(Id.registration_password_icon)));
        BirthdayValidator birthdayValidator = new BirthdayValidator(this, birthdayField);
        validators.add(birthdayValidator);
        // Birthday and gender are only filled by the picker and the menu, so they validate on
        // every text change rather than on focus loss.
        birthdayField.addTextChangedListener(new ValidationTextWatcher(birthdayValidator));
        GenderValidator genderValidator = new GenderValidator(this, genderField);
        validators.add(genderValidator);
        genderField.addTextChangedListener(new ValidationTextWatcher(genderValidator));

        //add additional text changed listeners
        passwordField.addTextChangedListener(new EmptyTextVisibilityWatcher(passwordField, passwordToggle));


        //load avatar initially
        Glide.with(this).load(DrawableIds.avatar_default).transform(new CircleTransformation(getActivity())).into(avatarView);

        //add more click listeners
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ChangeAvatarActivity.class);
                // Request code 128 is matched in onActivityResult.
                startActivityForResult(intent, 128);
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a RegistrationActivity host handles these buttons. In any other host the
                // clicks do nothing.
                if (getActivity() != null && getActivity() instanceof RegistrationActivity) {
                    ((RegistrationActivity) getActivity()).onRegisterClicked();
                }
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null && getActivity() instanceof RegistrationActivity) {
                    // isFormValid runs every validator, so all field errors show at once, not just
                    // the first one.
                    if (isFormValid())
                        ((RegistrationActivity) getActivity()).onContinueClicked();
                }
            }
        });

        //optionally fill the fields and change button texts (update initial size intent)
        if (getArguments().containsKey("updateOnly")) {
            // Update-only mode prefills from the stored user settings. Only the presence of the
            // key is checked, plus a non-empty arguments bundle.
            Bundle userSettings = getArguments();
            if(userSettings != null && !userSettings.isEmpty()) {
                registerButton.setVisibility(View.GONE);

                //the password is not needed when only updating
                passwordOptional = true;
                // Password is not required when updating. PasswordValidator reads passwordOptional
                // each time it runs.
                passwordContainer.setVisibility(View.GONE);

                emailField.setText(user.email.get());
                // Email stays editable unless the stored address is a Facebook proxy mail address.
                emailField.setEnabled(!user.email.get().toString().contains("proxymail.facebook.com"));

                firstNameField.setText(user.firstName.get());
                lastNameField.setText(user.lastName.get());
                String userGender = user.gender.get();
                // Stored gender is compared against lower-case "m" and "f". Any other value leaves
                // gender at 0 and the field empty, so GenderValidator fails.
                if (userGender.equals("M".toLowerCase())) {
                    gender = GENDER_MALE;
                    genderField.setText(StringResources.gender_male);
                } else if (userGender.equals("F".toLowerCase())) {
                    gender = GENDER_FEMALE;
                    genderField.setText(StringResources.gender_female);
                }

                birthdayMillis = user.birthday.get().getTimeInMillis();
                Calendar calendar = GregorianCalendar.getInstance();

                if (birthdayMillis != null) {
                    calendar.setTimeInMillis(birthdayMillis);
                    updateBirthdayField();
                } else {
                    //focus the birthday field if no birthday is set
                    if(user.email.get() != null){
                        birthdayField.setFocusableInTouchMode(true);
                        birthdayField.requestFocus();
                    }
                }

                // Recreates the picker so it opens on the prefilled birthday, or on today if none
                // is set.
                showDatePicker(calendar);
                // Does nothing if the user has already picked an avatar in this session.
                loadAvatar(user.avatarUrl.get());

                //make first validation
                isFormValid();
            }
        }
        //optionally fill the fields (prefill from Facebook case)
        if (getArguments().containsKey("facebookRequest")) {
            // Facebook prefill: the request arrives serialized in the arguments, together with an
            // optional avatar URL.
            facebookRequest = (RegisterUserRequest) getArguments().getSerializable("facebookRequest");
            String avatarUrl = getArguments().getString("avatarUrl");
            fillFromFacebook(facebookRequest, avatarUrl);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Reads back what onSaveInstanceState wrote. gender becomes 0 when the key is missing,
            // and birthdayMillis is only set when its key exists.
            avatarFilePath = savedInstanceState.getString("avatarFilePath");
            gender = savedInstanceState.getInt("gender");
            if (savedInstanceState.containsKey("birthdayMillis")) {
                birthdayMillis = savedInstanceState.getLong("birthdayMillis");
            }
            // A saved path means the user picked a photo. avatarChosen then stops loadAvatar from
            // replacing it.
            if (!StringUtils.isEmpty(avatarFilePath)) {
                avatarChosen = true;
                showAvatar(avatarFilePath);
            }
            // The field text is set again from the restored gender value, keeping the text and the
            // value in step.
            if (gender == GENDER_MALE) {
                genderField.setText(StringResources.gender_male);
            } else if (gender == GENDER_FEMALE) {
                genderField.setText(StringResources.gender_female);
            }
            if (birthdayMillis != null) {
                Calendar calendar = GregorianCalendar.getInstance();
                calendar.setTimeInMillis(birthdayMillis);
                showDatePicker(calendar);
                updateBirthdayField();
            }
            // Re-runs validation so restored fields show their errors again.
            isFormValid();
        }
    }

    /**
     * Re-creates the date picker dialog which is used to pick the birthday.
     */
    private void showDatePicker(Calendar calendar) {
        // No dialog is created while detached or finishing; datePickerDialog then keeps its
        // previous instance.
        if (getActivity() != null && !getActivity().isFinishing()) {
            Calendar maxDate = GregorianCalendar.getInstance();
            // Latest selectable date is today minus 13 years, the same cut-off BirthdayValidator
            // uses.
            maxDate.add(Calendar.YEAR, -13);
            datePickerDialog = new DatePickerDialog(getActivity(), this,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = GregorianCalendar.getInstance();
        // Calendar.set changes only year, month and day; the current time of day is kept.
        // monthOfYear is 0-based, like Calendar.MONTH.
        calendar.set(year, monthOfYear, dayOfMonth);
        birthdayMillis = calendar.getTimeInMillis();
        updateBirthdayField();
    }

    /**
     * Updates the birthday field from {@link #birthdayMillis}.
     */
    private void updateBirthdayField() {
        // Short date with abbreviated month and year in the device locale. Requires birthdayMillis
        // to be non-null.
        birthdayField.setText(DateUtils.formatDateTime(getActivity(), birthdayMillis, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
    }

    @Override
    public String getFirstName3() {
        return firstNameField.getText().toString();
    }

    @Override
    public String getLastName3() {
        return lastNameField.getText().toString();
    }

    @Override
    public String getEmail() {
        return emailField.getText().toString();
    }

    @Override
    public String getPassword() {
        return passwordField.getText().toString();
    }

    @Override
    public long getBirthdayMillis() {
        // Unboxes birthdayMillis, so callers must only use it once a birthday is set.
        return birthdayMillis;
    }

    @Override
    public String getGender3() {
        // Returns the back-end codes "M" and "F", or an empty string when nothing is selected.
        if (gender == GENDER_MALE) {
            return "M";
        } else if (gender == GENDER_FEMALE) {
            return "F";
        }
        return "";
    }

    @Override
    public String getAvatarFilePath() {
        return avatarFilePath;
    }

    @Override
    public boolean isFormValid() {
        boolean isValidForm = true;
        for (FieldValidator validator : validators) {
            // Uses &= rather than && so every validator runs and sets its error, even after one
            // has failed.
            isValidForm &= validator.validate();
        }
        return isValidForm;
    }

    @Override
    public void fillFromFacebook(RegisterUserRequest request, String avatarUrl) {
        // Facebook mode hides the register button, and the password is hidden and not required.
        this.registerButton.setVisibility(View.GONE);
        this.passwordOptional = true;
        this.passwordContainer.setVisibility(View.GONE);

        this.firstNameField.setText(request.getUserData().getFirstName());
        this.lastNameField.setText(request.getUserData().getLastName());

        // Lower-cased before comparing, so both "M" and "m" map to male.
        String fbGender = request.getUserData().getGender().toLowerCase();


        if (fbGender.equals("M".toLowerCase())) {
            gender = GENDER_MALE;
            genderField.setText(StringResources.gender_male);
        } else if (fbGender.equals("F".toLowerCase())) {
            gender = GENDER_FEMALE;
            genderField.setText(StringResources.gender_female);
        }

        // When this is null the birthday field stays empty and BirthdayValidator fails.
        birthdayMillis = request.getUserData().getBirthday();

        //prefill the email, or focus the email field if there is none
        if (!TextUtils.isEmpty(request.getEmail())) {
            emailField.setText(request.getEmail());
        } else {
            emailField.setFocusableInTouchMode(true);
            emailField.requestFocus();
        }

        Calendar calendar = GregorianCalendar.getInstance();
        if (birthdayMillis != null) {
            calendar.setTimeInMillis(birthdayMillis);
            updateBirthdayField();
        }

        showDatePicker(calendar);
        loadAvatar(avatarUrl);

        // Validates once so missing Facebook data shows its errors right away.
        isFormValid();

    }

    @Override
    public RegisterUserRequest getFacebookRequest() {
        return facebookRequest;
    }

    /**
     * Hides the soft keyboard if it is shown.
     */
    public void hideKeyboard() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            // Clearing focus fires the focus listeners. A field being left for the first time
            // therefore validates before the picker or menu opens.
            firstNameField.clearFocus();
            lastNameField.clearFocus();
            emailField.clearFocus();
            passwordField.clearFocus();
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Any field's token works, since all the fields share one window.
            inputManager.hideSoftInputFromWindow(firstNameField.getWindowToken(), 0);
        }
    }

    /**
     * Loads the avatar for the given avatar URL or the default avatar if the URL is empty.
     *
     * @param avatarUrl the URL of the avatar
     */
    private void loadAvatar(String avatarUrl) {
        if (!avatarChosen) {
            if (TextUtils.isEmpty(avatarUrl)) {
                // With no URL the default avatar follows the gender. Anything but male, including
                // no selection, gets the female drawable.
                int avatarId = gender == GENDER_MALE ? DrawableIds.avatar_male : DrawableIds.avatar_female;
                Glide.with(this).load(avatarId).transform(new CircleTransformation(getActivity())).into(avatarView);
            } else {
                if (avatarUrl.startsWith("/")) {
                    avatarUrl = "file://" + avatarUrl;
                }
                // The final URL is also stored in the shared user settings.
                user.avatarUrl.set(avatarUrl);
                showAvatar(avatarUrl);
            }
        }
    }

    private void showAvatar(String url) {
        Glide.with(this).load(url).transform(new CircleTransformation(getActivity())).into(avatarView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty path means no avatar was chosen; restore treats it that way.
        outState.putString("avatarFilePath", avatarFilePath);
        outState.putInt("gender", gender);
        // A Bundle cannot hold a null long, so the key is left out and its absence means no
        // birthday.
        if (birthdayMillis != null) {
            outState.putLong("birthdayMillis", birthdayMillis);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The photo is accepted only if the returned file exists; otherwise the current avatar
            // stays.
            if (requestCode == 128) {
                String photoPath = data.getStringExtra("photoPath");
                File file = new File(photoPath);
                if (file.exists()) {
                    avatarChosen = true;
                    avatarFilePath = photoPath;
                    showAvatar(photoPath);
                }
            }
        }
    }

    /**
     * A {@link TextWatcher} implementation which shows the target view only while the watched field is not empty.
     */
    private final class EmptyTextVisibilityWatcher implements TextWatcher {
        private final View target;

        public EmptyTextVisibilityWatcher(EditText editText, View target) {
            this.target = target;
            // Applies the rule once to the current text, so the toggle starts hidden for an empty
            // field.
            afterTextChanged(editText.getText());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Not used.
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Not used.
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (target != null) {
                target.setVisibility(editable.toString().length() == 0 ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Helper {@link View.OnFocusChangeListener} implementation for changing the tint of the icon shown in the
     * input field depending on the focus of the field.
     */
    private static class IconTintFocusListener implements View.OnFocusChangeListener {
        /**
         * The icon may be null; the listener then does nothing.
         */
        private final ImageView icon;
        private int unfocusedColor;
        private int focusedColor;

        public IconTintFocusListener(ImageView icon) {
            this.icon = icon;
            if (icon != null) {
                // Fixed unfocused colour. The focused colour comes from the theme attribute
                // focusedIconColor, with references resolved.
                unfocusedColor = 0xFF737373;
                TypedValue typedValue = new TypedValue();
                icon.getContext().getTheme().resolveAttribute(Attr.focusedIconColor, typedValue, true);
                focusedColor = typedValue.data;
            }
        }

        @Override
        public void onFocusChange(View view, boolean focused) {
            if (icon != null) {
                icon.setColorFilter(focused ? focusedColor : unfocusedColor);
            }
        }
    }

    /**
     * A {@link TextWatcher} implementation which validates the input on text change.
     */
    private static final class ValidationTextWatcher implements TextWatcher {
        private final FieldValidator validator;

        public ValidationTextWatcher(FieldValidator validator) {
            this.validator = validator;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Not used.
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Validates inside onTextChanged, so the error updates with every keystroke.
            if (validator != null) {
                validator.validate();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Not used.
        }
    }

    /**
     * A {@link View.OnFocusChangeListener} implementation which is responsible for validating a field.
     * If the user leaves a field for the first time (losing focus), this listener installs a {@link ValidationTextWatcher}
     * to validate the input on text change.
     */
    private static final class ValidateOnFocusChangeListener extends IconTintFocusListener {
        /**
         * Stays true until the field first loses focus.
         */
        boolean firstFocus;
        FieldValidator validator;

        public ValidateOnFocusChangeListener(FieldValidator validator) {
            this(validator, null);
        }

        public ValidateOnFocusChangeListener(FieldValidator validator, ImageView icon) {
            super(icon);
            this.firstFocus = true;
            this.validator = validator;
        }

        @Override
        public void onFocusChange(View view, boolean focused) {
            super.onFocusChange(view, focused);
            // Only the first focus loss validates and installs the watcher. Later focus changes
            // only tint the icon.
            if (!focused && firstFocus) {
                firstFocus = false;
                validator.validate();
                validator.editText.addTextChangedListener(new ValidationTextWatcher(validator));
            }
        }
    }

    /**
     * An abstract class which is responsible for validating a field.
     */
    abstract static class FieldValidator {
        /**
         * Public so ValidateOnFocusChangeListener can attach a text watcher to the field.
         */
        public EditText editText;

        public FieldValidator(EditText editText) {
            this.editText = editText;
        }

        /**
         * Sets or clears the field's error text and returns the result.
         */
        public final boolean validate() {
            if (isValid()) {
                editText.setError(null);
                return true;
            } else {
                editText.setError(editText.getContext().getString(getErrorMessageId()));
                return false;
            }
        }

        protected abstract boolean isValid();

        protected abstract @StringRes
        int getErrorMessageId();
    }
}

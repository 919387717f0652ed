/*
 * Registration and profile-edit form that collects name, email, password, gender, birthday and
 * avatar. onCreateView binds the views and wires the listeners. It then fills values from three
 * sources in this order, so later ones overwrite earlier ones: stored user settings under the
 * "updateOnly" argument, a serialized request under "facebookRequest", and saved instance state.
 * Gender is kept in the tri-state isMale field, which MaleClickListener and FemaleClickListener
 * set directly; each change must be followed by updateGenderColors and, for the placeholder,
 * loadDefaultAvatar. The getters expose the entered values, and validate() marks the invalid
 * fields before they are read.
 */
package com.dradatro.android.common.ui.fragments;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.ui.activities.ChangeAvatarActivity;
import com.dradatro.android.common.ui.activities.TermsOfServiceActivity;
import com.dradatro.android.common.util.StringUtils;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.transform.CircleTransformation;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

public final class RegistrationFragment extends BaseUserDataFragment
{
    private ImageView avatarView;
    private EditText firstNameField;
    private EditText lastNameField;
    private AutoCompleteTextView emailField;
    private EditText passwordField;
    private View passwordSection;
    private TextView birthdayView;
    private ImageView passwordToggle;

    private ViewGroup emailContainer;
    private ViewGroup passwordContainer;
    private ViewGroup birthdayContainer;

    private FrameLayout maleContainer;
    private FrameLayout femaleContainer;
    private TextView maleLabel;
    private TextView femaleLabel;
    private Drawable maleIcon;
    private Drawable femaleIcon;
    private int neutralColor;
    private int maleColor;
    private int femaleColor;

    private DatePickerDialog birthdayPicker;
    /**
     * Shared user settings from the ViewModel singleton; the avatarUrl that applyAvatarUrl writes
     * here is what the gender listeners test before reloading the placeholder.
     */
    final User userSettings = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
    /**
     * Set only from the "facebookRequest" argument and returned by getRegisterRequest; the gender
     * listeners call applyAvatarUrl only while it is non-null.
     */
    RegisterUserRequest registerRequest;
    /**
     * Tri-state gender: null means none chosen (neutral colors, male placeholder, validate fails),
     * true maps to "M" and false to "F".
     */
    Boolean isMale = null;
    /**
     * True once a local photo file is in use; applyAvatarUrl and the gender listeners then leave
     * the avatar alone, so the picked photo is not replaced.
     */
    boolean hasLocalAvatar = false;
    private boolean genderMissing;
    /**
     * Null until a date is known; onSaveInstanceState writes it only when non-null, and validate
     * treats null as an invalid birthday.
     */
    private Long birthdayMillis = null;
    /**
     * Path of the photo picked in ChangeAvatarActivity; empty means none, so recreation restores
     * the placeholder instead.
     */
    private String avatarFilePath = "";
    /**
     * True when values came from settings or a request; the password section is hidden then, and
     * validate skips the password length rule.
     */
    private boolean isPrefilled = false;

    /**
     * Attaches an empty arguments bundle, so getArguments() in onCreateView is non-null for
     * fragments made here; the "updateOnly" and "facebookRequest" keys it checks must be put in
     * this bundle.
     */
    public static RegistrationFragment newInstance()
    {
        RegistrationFragment registrationFragment = new RegistrationFragment();

        Bundle arguments = new Bundle();
        registrationFragment.setArguments(arguments);
        return registrationFragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = layoutInflater.inflate(AppResources.Layout2.fragmentRegistration, container, false);

        avatarView = (ImageView)view.findViewById(AppResources.Id.registrationAvatar);
        firstNameField = (EditText)view.findViewById(AppResources.Id.registrationFirstName);
        lastNameField = (EditText)view.findViewById(AppResources.Id.registrationLastName);
        emailField = (AutoCompleteTextView)view.findViewById(AppResources.Id.registrationEmail);
        passwordField = (EditText)view.findViewById(AppResources.Id.registrationPassword);
        passwordSection = view.findViewById(AppResources.Id.registrationPasswordSection);
        birthdayView = (TextView)view.findViewById(AppResources.Id.registrationBirthday);
        passwordToggle = (ImageView)view.findViewById(AppResources.Id.registrationPasswordToggle);
        emailContainer = (ViewGroup)view.findViewById(AppResources.Id.registrationEmailContainer);
        passwordContainer = (ViewGroup)view.findViewById(AppResources.Id.registrationPasswordContainer);
        birthdayContainer = (ViewGroup)view.findViewById(AppResources.Id.registrationBirthdayContainer);
        // Each watcher clears its own field's error on the first edit, undoing the marker that
        // validate set.
        firstNameField.addTextChangedListener(new ErrorClearingWatcher(firstNameField));
        lastNameField.addTextChangedListener(new ErrorClearingWatcher(lastNameField));
        emailField.addTextChangedListener(new ErrorClearingWatcher(emailField));
        passwordField.addTextChangedListener(new ErrorClearingWatcher(passwordField));
        emailField.setAdapter(EmailSuggestionsAdapterFactory.createAdapter(getActivity()));
        TextView termsText = (TextView)view.findViewById(AppResources.Id.registrationTerms);
        termsText.setText(getText(AppResources.StringResources.registrationTermsText));
        termsText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                Intent intent = new Intent(getActivity(), TermsOfServiceActivity.class);
                startActivity(intent);
            }
        });

        passwordField.setTypeface(Typeface.DEFAULT);
        passwordField.setTransformationMethod(new PasswordTransformationMethod());
        avatarView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent changeAvatarIntent = new Intent(getActivity(), ChangeAvatarActivity.class);
                // Request code 128 is the one onActivityResult matches before reading the
                // "photoPath" extra.
                startActivityForResult(changeAvatarIntent, 128);
            }
        });

        // The dialog first opens on today; the prefill and restore paths below rebuild it on the
        // known birthday.
        initDatePicker(new GregorianCalendar());
        birthdayContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Shows whichever dialog initDatePicker built last, so rebuilding it is enough to
                // move its start date.
                birthdayPicker.show();
            }
        });
        emailContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                emailField.requestFocus();
            }
        });
        passwordContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                passwordField.requestFocus();
            }
        });
        passwordToggle.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Swapping the transformation method can move the caret, so its position is taken
                // first and restored after the switch.
                int cursor = passwordField.getSelectionStart();
                switch (event.getAction())
                {
                case 0: // MotionEvent.ACTION_DOWN: show the password while pressed
                    passwordField.setTransformationMethod(null);
                    break;

                case 1: // MotionEvent.ACTION_UP: hide it again
                    passwordField.setTransformationMethod(new PasswordTransformationMethod());
                    break;
                }
                passwordField.setSelection(cursor);
                // Returning false leaves the touch event unconsumed.
                return false;
            }
        });

        maleContainer = (FrameLayout)view.findViewById(AppResources.Id.registrationMaleContainer);
        femaleContainer = (FrameLayout)view.findViewById(AppResources.Id.registrationFemaleContainer);
        maleLabel = (TextView)view.findViewById(AppResources.Id.registrationMaleLabel);
        femaleLabel = (TextView)view.findViewById(AppResources.Id.registrationFemaleLabel);
        maleIcon = getResources().getDrawable(AppResources.DrawableIds.genderMale);
        femaleIcon = getResources().getDrawable(AppResources.DrawableIds.genderFemale);
        // mutate() gives these drawables their own state, so the color filters set in
        // updateGenderColors do not tint other users of the same resources.
        maleIcon.mutate();
        femaleIcon.mutate();
        neutralColor = getResources().getColor(AppResources.Colors.genderNeutral);
        maleColor = getResources().getColor(AppResources.Colors.genderMale);
        femaleColor = getResources().getColor(AppResources.Colors.genderFemale);

        maleContainer.setOnClickListener(new MaleClickListener(this));

        femaleContainer.setOnClickListener(new FemaleClickListener(this));

        // Paints the neutral state with isMale still null; each prefill or restore branch calls it
        // again after setting isMale.
        updateGenderColors();

        // Profile-edit mode: the fields are filled from the stored user settings.
        if (getArguments().containsKey("updateOnly"))
        {
            Bundle b = getArguments();
            if (b != null && !b.isEmpty())
            {
                isPrefilled = true;
                passwordSection.setVisibility(View.GONE);
                emailField.setText(userSettings.email.get());
                // The email stays editable unless it contains that domain string.
                emailField.setEnabled(!userSettings.email.get().toString().contains("proxymail.facebook.com"));
                firstNameField.setText(userSettings.firstName.get());
                lastNameField.setText(userSettings.lastName.get());
                String gender = userSettings.gender.get();
                // Stored gender is compared with lowercase "m" and "f", while instance state below
                // uses uppercase; any other value leaves isMale null.
                if (gender.equals("M".toLowerCase()))
                {
                    isMale = true;
                } else
                if (gender.equals("F".toLowerCase()))
                {
                    isMale = false;
                }
                birthdayMillis = userSettings.birthday.get().getTimeInMillis();
                Calendar calendar = GregorianCalendar.getInstance();
                if (birthdayMillis != null)
                {
                    calendar.setTimeInMillis(birthdayMillis.longValue());
                    updateBirthdayText();
                } else
                if (userSettings.email.get() != null)
                {
                    birthdayView.setFocusableInTouchMode(true);
                    birthdayView.requestFocus();
                }
                initDatePicker(calendar);
                // Runs after isMale is set, so an empty URL falls back to the placeholder for the
                // right gender.
                applyAvatarUrl(userSettings.avatarUrl.get());
                updateGenderColors();
            }
        }
        // Social signup: the serialized request and its avatar URL fill the form through
        // fillFromRequest, overwriting any settings values loaded above.
        if (getArguments().containsKey("facebookRequest"))
        {
            registerRequest = (RegisterUserRequest)getArguments().getSerializable("facebookRequest");
            String avatarUrl = getArguments().getString("avatarUrl");
            fillFromRequest(registerRequest, avatarUrl);
        }
        // On fresh creation only a non-prefilled form needs the placeholder here, because the
        // prefill paths already loaded an avatar through applyAvatarUrl.
        if (savedInstanceState == null)
        {
            if (!isPrefilled)
            {
                loadDefaultAvatar();
            }
        } else
        {
            // Restoration: values written by onSaveInstanceState take precedence over arguments; a
            // saved gender of "" leaves isMale as the argument branches set it.
            avatarFilePath = savedInstanceState.getString("avatarFilePath");
            String gender = savedInstanceState.getString("gender");
            if (gender.equals("M"))
            {
                isMale = true;
            } else
            if (gender.equals("F"))
            {
                isMale = false;
            }
            // A saved photo path sets hasLocalAvatar again, so later applyAvatarUrl calls and
            // gender clicks keep the photo.
            if (!StringUtils.isEmpty(avatarFilePath))
            {
                hasLocalAvatar = true;
                loadAvatar(avatarFilePath);
            } else
            {
                loadDefaultAvatar();
            }
            updateGenderColors();
            // The key exists only when a birthday was known at save time.
            if (savedInstanceState.containsKey("birthdayMillis"))
            {
                birthdayMillis = Long.valueOf(savedInstanceState.getLong("birthdayMillis"));
                Calendar calendar = GregorianCalendar.getInstance();
                if (birthdayMillis != null)
                {
                    calendar.setTimeInMillis(birthdayMillis.longValue());
                }
                initDatePicker(calendar);
                updateBirthdayText();
            }
        }
        return view;
    }

    /**
     * Builds a new dialog opening at currentDate, with this fragment receiving onDateSet, MONTH
     * being 0-based as DatePickerDialog expects. The newest selectable date is
     * exactly 13 years before now, the same cutoff validate() enforces.
     */
    private void initDatePicker(Calendar currentDate)
    {
        // the latest selectable birthday lies 13 years back
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.add(Calendar.YEAR, -13);
        birthdayPicker = new DatePickerDialog(getActivity(), this, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
        birthdayPicker.getDatePicker().setMaxDate(calendar.getTimeInMillis());
    }

    /**
     * Lowercases the request's gender before comparing, so "M" and "m" both select male; any other
     * value leaves isMale unchanged.
     */
    @Override
    public void fillFromRequest(RegisterUserRequest request, String avatarUrl)
    {
        isPrefilled = true;
        passwordSection.setVisibility(View.GONE);
        firstNameField.setText(request.getUserData().getFirstName());
        lastNameField.setText(request.getUserData().getLastName());
        String gender = request.getUserData().getGender().toLowerCase();
        if (gender.equals("M".toLowerCase()))
        {
            isMale = Boolean.valueOf(true);
        } else
        if (gender.equals("F".toLowerCase()))
        {
            isMale = Boolean.valueOf(false);
        }
        birthdayMillis = request.getUserData().getBirthday();
        // An empty email takes focus so it is filled in first.
        if (!TextUtils.isEmpty(request.getEmail()))
        {
            emailField.setText(request.getEmail());
        } else
        {
            emailField.setFocusableInTouchMode(true);
            emailField.requestFocus();
        }
        Calendar calendar = GregorianCalendar.getInstance();
        if (birthdayMillis != null)
        {
            calendar.setTimeInMillis(birthdayMillis.longValue());
            updateBirthdayText();
        } else
        if (request.getEmail() != null)
        {
            birthdayView.setFocusableInTouchMode(true);
            birthdayView.requestFocus();
        }
        // Rebuilds the dialog on the request's birthday, or on today when there is none.
        initDatePicker(calendar);
        // Runs after isMale is set, so an empty URL falls back to the placeholder for the right
        // gender.
        applyAvatarUrl(avatarUrl);
        updateGenderColors();
    }


    void applyAvatarUrl(String avatarUrl)
    {
        if (!hasLocalAvatar)
        {
            if (TextUtils.isEmpty(avatarUrl))
            {
                loadDefaultAvatar();
            } else
            {
                if (avatarUrl.startsWith("/"))
                {
                    avatarUrl = (new StringBuilder()).append("file://").append(avatarUrl).toString();
                }
                // Storing a non-empty URL makes the gender listeners skip reloading the
                // placeholder.
                userSettings.avatarUrl.set(avatarUrl);
                loadAvatar(avatarUrl);
            }
        }
    }

    /**
     * Gender is saved as "M", "F" or "" for null, and onCreateView reads it back with the same
     * uppercase letters; birthdayMillis is left out when null, so the restore skips it.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        String gender = "";
        if (isMale != null && isMale.booleanValue())
        {
            gender = "M";
        } else
        if (isMale != null && !isMale.booleanValue())
        {
            gender = "F";
        }
        savedInstanceState.putString("avatarFilePath", avatarFilePath);
        savedInstanceState.putString("gender", gender);
        if (birthdayMillis != null)
        {
            savedInstanceState.putLong("birthdayMillis", birthdayMillis.longValue());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; only successful results for request 128 from the avatar
        // chooser are handled.
        if (resultCode == -1 && requestCode == 128)
        {
            String photoPath = data.getStringExtra("photoPath");
            // If the returned path points to no file, the current avatar and hasLocalAvatar are
            // left unchanged.
            if ((new File(photoPath)).exists())
            {
                hasLocalAvatar = true;
                avatarFilePath = photoPath;
                loadAvatar(avatarFilePath);
            }
        }
    }

    /**
     * Uses the male placeholder when isMale is null or true and the female one only when it is
     * false, and loads it with Glide through CircleTransformation into avatarView.
     */
    final void loadDefaultAvatar()
    {
        int res = AppResources.DrawableIds.avatarPlaceholderMale;
        if (isMale != null && !isMale.booleanValue())
        {
            res = AppResources.DrawableIds.avatarPlaceholderFemale;
        }
        Glide.with(this).load(Integer.valueOf(res)).transform(new BitmapTransformation[] { new CircleTransformation(getActivity()) }).into(avatarView);
    }

    /**
     * An empty path falls back to the gender placeholder; otherwise Glide loads the string as
     * given, whether it is a file path or a URL.
     */
    private void loadAvatar(String avatarPath)
    {
        if (!TextUtils.isEmpty(avatarPath))
        {
            Glide.with(this).load(avatarPath).transform(new BitmapTransformation[] { new CircleTransformation(getActivity()) }).into(avatarView);
        } else
        {
            loadDefaultAvatar();
        }
    }

    /**
     * The selected option gets its gender color and the other stays neutral; a null isMale leaves
     * both neutral. SRC_ATOP paints the color only over the icon's drawn pixels.
     */
    final void updateGenderColors()
    {
        if (isMale == null)
        {
            maleLabel.setTextColor(neutralColor);
            femaleLabel.setTextColor(neutralColor);
            maleIcon.setColorFilter(neutralColor, android.graphics.PorterDuff.Mode.SRC_ATOP);
            femaleIcon.setColorFilter(neutralColor, android.graphics.PorterDuff.Mode.SRC_ATOP);
        } else
        if (isMale.booleanValue())
        {
            maleLabel.setTextColor(maleColor);
            femaleLabel.setTextColor(neutralColor);
            maleIcon.setColorFilter(maleColor, android.graphics.PorterDuff.Mode.SRC_ATOP);
            femaleIcon.setColorFilter(neutralColor, android.graphics.PorterDuff.Mode.SRC_ATOP);
        } else
        {
            maleLabel.setTextColor(neutralColor);
            femaleLabel.setTextColor(femaleColor);
            maleIcon.setColorFilter(neutralColor, android.graphics.PorterDuff.Mode.SRC_ATOP);
            femaleIcon.setColorFilter(femaleColor, android.graphics.PorterDuff.Mode.SRC_ATOP);
        }
        // Reattaching the icons puts the tinted drawables on the labels; the first call from
        // onCreateView is the one that attaches them at all.
        maleLabel.setCompoundDrawablesWithIntrinsicBounds(maleIcon, null, null, null);
        femaleLabel.setCompoundDrawablesWithIntrinsicBounds(femaleIcon, null, null, null);
    }

    /**
     * Skips the update when the activity is gone or finishing, the view is not bound, or no
     * birthday is set.
     */
    private void updateBirthdayText()
    {
        if (getActivity() != null && !getActivity().isFinishing() && birthdayView != null && birthdayMillis != null)
        {
            birthdayView.setText(DateUtils.formatDateTime(getActivity(), birthdayMillis.longValue(), 65556));
        }
    }

    /**
     * Calendar.set replaces only the date and keeps the current time of day, so the stored millis
     * carry the time at which the date was picked. It also clears the error that validate set.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day)
    {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.set(year, month, day);
        birthdayMillis = Long.valueOf(calendar.getTimeInMillis());
        updateBirthdayText();
        birthdayView.setError(null);
    }

    @Override
    public String getFirstName()
    {
        return firstNameField.getText().toString();
    }

    @Override
    public String getLastName()
    {
        return lastNameField.getText().toString();
    }

    @Override
    public String getGender()
    {
        // Returns "" when no gender is chosen.
        return isMale != null ? isMale ? "M" : "F" : "";
    }


    @Override
    public String getEmail()
    {
        return emailField.getText().toString();
    }

    @Override
    public String getPassword()
    {
        return passwordField.getText().toString();
    }

    /**
     * Call only after a birthday is set, because the null-able field is unboxed here.
     */
    @Override
    public long getBirthdayMillis()
    {
        return birthdayMillis;
    }

    @Override
    public String getAvatarFilePath()
    {
        return avatarFilePath;
    }

    /**
     * Checks every rule in one pass so that all field errors show at once; each failure marks its
     * field and clears dataIsValid.
     */
    @Override
    public boolean validate()
    {
        boolean dataIsValid = true;
        // Names need at least 2 characters: "A" fails and "Al" passes.
        if (TextUtils.isEmpty(firstNameField.getText()) || firstNameField.getText().length() < 2)
        {
            firstNameField.setError(getString(AppResources.StringResources.errorFirstNameTooShort));
            dataIsValid = false;
        }
        if (TextUtils.isEmpty(lastNameField.getText()) || lastNameField.getText().length() < 2)
        {
            lastNameField.setError(getString(AppResources.StringResources.errorLastNameTooShort));
            dataIsValid = false;
        }
        if (!com.dradatro.android.common.util.validation.EmailValidator.EMAIL_PATTERN.matcher(emailField.getText()).matches())
        {
            emailField.setError(getString(AppResources.StringResources.errorInvalidEmail));
            dataIsValid = false;
        }
        // The 6-character minimum applies only to forms that are not prefilled, since the password
        // section is hidden otherwise.
        if (!isPrefilled && passwordField.getText().length() < 6)
        {
            passwordField.setError(getString(AppResources.StringResources.errorPasswordTooShort));
            dataIsValid = false;
        }
        // The gender toast appears only when all text checks have passed.
        if (dataIsValid && isMale == null)
        {
            Toast.makeText(getActivity(), AppResources.StringResources.errorGenderMissing, Toast.LENGTH_LONG).show();
            dataIsValid = false;
            genderMissing = true;
        } else
        {
            genderMissing = false;
        }
        // A null birthday marks the view and falls through to the toast below, even when other
        // checks already failed.
        if (birthdayMillis == null)
        {
            birthdayView.setError(getString(AppResources.StringResources.errorInvalidBirthday));
        } else
        {
            Calendar bday = Calendar.getInstance();
            bday.setTimeInMillis(birthdayMillis.longValue());
            Calendar restricted = Calendar.getInstance();
            restricted.add(Calendar.YEAR, -13);
            // Returns with no toast when an earlier check failed, or when the birthday is nonzero
            // and at least 13 years back. For a valid form, a birthday 20 years ago returns true;
            // one 10 years ago, or a value of 0, reaches the toast and returns false.
            if (!dataIsValid || birthdayMillis.longValue() != 0L && !bday.after(restricted))
            {
                return dataIsValid;
            }
        }
        Toast.makeText(getActivity(), AppResources.StringResources.errorInvalidBirthday, Toast.LENGTH_LONG).show();
        dataIsValid = false;
        return dataIsValid;
    }

    @Override
    public RegisterUserRequest getRegisterRequest()
    {
        return registerRequest;
    }

    /**
     * Clears its field's error after any edit; the other two callbacks do nothing.
     */
    private final class ErrorClearingWatcher
            implements TextWatcher
    {

        private final EditText editText;

        @Override
        public final void afterTextChanged(Editable s)
        {
            editText.setError(null);
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        public ErrorClearingWatcher(EditText editText)
        {
            this.editText = editText;
        }
    }

}

// Stand-in for simonvt's NumberPicker: the platform NumberPicker with the library's listener types and its text field exposed.
package net.simonvt.numberpicker;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * Unlike the library's NumberPicker, which is a standalone LinearLayout backport, this stub
 * extends the platform widget, so it takes the device's own look and behaviour, and its listener
 * and formatter are wrapped onto the platform ones.
 */
public class NumberPicker extends android.widget.NumberPicker {
    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public interface Formatter {
        String format(int value);
    }

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(listener == null ? null : new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(NumberPicker.this, oldVal, newVal);
            }
        });
    }

    public void setFormatter(final Formatter formatter) {
        super.setFormatter(formatter == null ? null : new android.widget.NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return formatter.format(value);
            }
        });
    }

    /** The text field showing the current value (and taking typed values). */
    public EditText getEditTextView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
        }
        return null;
    }

    /** Lets a minus sign be typed into the text field, besides digits. */
    public void setAcceptNegativeValuesForEditText(boolean accept) {
        EditText editText = getEditTextView();
        if (editText == null || !accept) {
            return;
        }
        editText.setFilters(new InputFilter[] { new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (Character.isDigit(c) || (c == '-' && dstart == 0 && kept.length() == 0)) {
                        kept.append(c);
                    }
                }
                return kept.length() == end - start ? null : kept;
            }
        } });
    }
}

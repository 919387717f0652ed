/*
 * A TextView that shows its text upper-cased, by default only the first letter or digit, centered
 * in white on a background color picked from an array by that character. Until setColors supplies
 * a non-empty array, text is shown as given and the background is left unchanged.
 */
package com.dradatro.android.common.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class LetterBox
        extends TextView
{
    private boolean firstLetterMode = true;
    private int[] colors;

    public LetterBox(Context context)
    {
        super(context);
        init();
    }

    public LetterBox(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public LetterBox(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public final void setColors(int[] colors)
    {
        // The background is only chosen in setText, so new colors take effect on the next setText
        // call.
        this.colors = colors;
        setMaxLines(1);
        invalidate();
    }

    private void init()
    {
        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(android.R.color.white));
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void setText(CharSequence text, BufferType type)
    {
        // Falls back to plain text in the layout editor, when there are no colors, or when the
        // text is empty, so the indexing below never sees an empty array or string.
        if (isInEditMode() || colors == null || colors.length <= 0 || TextUtils.isEmpty(text))
        {
            super.setText(text, type);
        }
        else
        {
            int d;
            CharSequence cs;

            if (firstLetterMode)
            {
                cs = String.valueOf(Character.toUpperCase(firstLetterOrDigit(text)));
            }
            else
            {
                cs = String.valueOf(text).toUpperCase();
            }

            if (!firstLetterMode)
            {
                // last letter or digit, falling back to the last character
                int i = cs.length() - 1;
                // Scans back from the end but stops above index 0; if nothing found there is a
                // letter or digit, the last character is used.
                while (true)
                {
                    if (i <= 0)
                    {
                        d = cs.charAt(cs.length() - 1);
                        break;
                    }
                    if (Character.isLetterOrDigit(cs.charAt(i)))
                    {
                        d = cs.charAt(i);
                        break;
                    }
                    i--;
                }
            }
            else
            {
                d = firstLetterOrDigit(cs);
            }

            // Offsets by the code of 'A', then wraps the result into the array. With four colors,
            // 'B' gives 66 - 65 = 1, so colors[1]; '0' gives -17 % 4 = -1, which abs turns into 1.
            d = d - 65;

            d = Math.abs(d % colors.length);
            setBackgroundColor(colors[d]);
            super.setText(cs, type);
        }
    }

    private static char firstLetterOrDigit(CharSequence charSequence)
    {
        for (int i = 0; i < charSequence.length(); i++)
        {
            if (Character.isLetterOrDigit(charSequence.charAt(i)))
            {
                return charSequence.charAt(i);
            }
        }
        // Falls back to the first character when none is a letter or digit; both callers pass
        // non-empty text.
        return charSequence.charAt(0);
    }
}

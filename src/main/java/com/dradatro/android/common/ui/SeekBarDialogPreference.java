/*
 * Dialog preference that inflates a seek-bar layout with OK and Cancel buttons. It shows the
 * preference's dialog icon inside that layout instead of in the dialog title. Subclasses find the
 * seek bar and message text through the static finder methods.
 */
package com.dradatro.android.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dradatro.android.common.AppResources;

public class SeekBarDialogPreference extends DialogPreference
{
    private Drawable dialogIcon;

    public SeekBarDialogPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setDialogLayoutResource(AppResources.layout.seek_bar_dialog_preference);
        createActionButtons();

        // The icon read from the attributes is kept, then cleared on the preference so the
        // standard dialog title shows none. onBindDialogView puts it into the layout's icon view
        // or hides that view.
        dialogIcon = getDialogIcon();
        setDialogIcon(null);
    }

    @Override
    protected void onBindDialogView(View view)
    {
        super.onBindDialogView(view);
        ImageView iconView = ((ImageView) view.findViewById(AppResources.id.seek_bar_dialog_icon));
        if (dialogIcon != null)
        {
            iconView.setImageDrawable(dialogIcon);
        }
        else
        {
            iconView.setVisibility(View.GONE);
        }
    }

    public void createActionButtons()
    {
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
    }

    /**
     * Returns null when the bound view has no child with this id.
     */
    protected static SeekBar findSeekBar(View view)
    {
        return (SeekBar) view.findViewById(AppResources.id.seek_bar_dialog_seek_bar);
    }

    protected static TextView findMessageView(View view)
    {
        return (TextView) view.findViewById(AppResources.id.seek_bar_dialog_text);
    }
}

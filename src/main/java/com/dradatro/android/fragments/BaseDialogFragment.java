/*
 * Shows a confirm-style AlertDialog. Its title, message, button labels, theme flag and a
 * caller-chosen id all travel in the fragment arguments, so they survive recreation. Instances
 * come from either static factory. When attached, the fragment looks up a ConfirmDialogListener on
 * its target fragment or, failing that, its activity, and each button click reports back through
 * that listener with the stored id. onDetach clears the listener, so clicks only reach a host
 * while the fragment is attached.
 */
package com.dradatro.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dradatro.android.common.util.log.Logger;

public class BaseDialogFragment extends DialogFragment
{
    /**
     * Both callbacks receive the id given to the factory, so one host can tell several dialogs
     * apart.
     */
    public interface ConfirmDialogListener
    {
        void onPositiveButtonClick(int id);
        void onNegativeButtonClick(int id);
    }
    
    /**
     * Resolved in onAttach or set through setListener, and read on every button click. A click
     * with no listener does nothing.
     */
    ConfirmDialogListener listener;
    
    /**
     * The argument keys here must match those read in onCreateDialog and written by
     * createInstance.
     */
    public static BaseDialogFragment newInstance(final int id, final String title, final String message, final String positiveButtonLabel, final String negativeButtonLabel, final boolean lightTheme)
    {
        final BaseDialogFragment fragment = new BaseDialogFragment();
        
        final Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("positiveButtonText", positiveButtonLabel);
        bundle.putString("negativeButtonText", negativeButtonLabel);
        bundle.putBoolean("lightTheme", lightTheme);
        bundle.putInt("id", id);
        fragment.setArguments(bundle);
        
        return fragment;
    }
    
    /**
     * Builds any subclass by reflection through its public no-argument constructor and fills the
     * same argument keys as newInstance. Any exception, for example from a class without an
     * accessible no-argument constructor, is logged and turns into a null return, so callers must
     * check the result.
     */
    public static <T extends BaseDialogFragment> T createInstance(final Class<T> dialogFragmentClass, final int id, final String title, final String message, final String positiveButtonLabel, final String negativeButtonLabel, final boolean lightTheme)
    {
        T instance = null;
        
        try
        {
            instance = dialogFragmentClass.newInstance();
            final Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("message", message);
            args.putString("positiveButtonText", positiveButtonLabel);
            args.putString("negativeButtonText", negativeButtonLabel);
            args.putBoolean("lightTheme", lightTheme);
            args.putInt("id", id);
            instance.setArguments(args);
        }
        catch (final Exception e)
        {
            Logger.error("dradatro", "MessageDialogFragment::exception while creating new instance", e);
            instance = null;
        }
        
        return instance;
    }
    
    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);
        
        // The target fragment wins over the activity. If neither implements the interface, a
        // listener given earlier through setListener is kept.
        final Fragment target = getTargetFragment();
        if (target != null && target instanceof BaseDialogFragment.ConfirmDialogListener)
        {
            listener = (BaseDialogFragment.ConfirmDialogListener) target;
        }
        else
        {
            final FragmentActivity act = getActivity();
            if (act != null && act instanceof BaseDialogFragment.ConfirmDialogListener)
            {
                listener = (BaseDialogFragment.ConfirmDialogListener) act;
            }
        }
    }
    
    @Override
    public void onDetach()
    {
        super.onDetach();
        // Dropping the reference keeps the old host from being held after detach; the next
        // onAttach resolves it again.
        listener = null;
    }
    
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        final Bundle args = getArguments();
        
        final String title = args.getString("title");
        final String message = args.getString("message");
        final String positiveLabel = args.getString("positiveButtonText");
        final String negativeLabel = args.getString("negativeButtonText");
        final boolean lightTheme = args.getBoolean("lightTheme");
        final int id = args.getInt("id");
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        
        // A null label skips that button entirely, so passing null for the negative label gives a
        // one-button dialog.
        if (positiveLabel != null)
        {
            builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialog, final int which)
                {
                    if (listener != null)
                    {
                        // Every button reports the same id taken from the arguments, not the which
                        // value of the click.
                        listener.onPositiveButtonClick(id);
                    }
                }
            });
        }
        
        if (negativeLabel != null)
        {
            builder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialog, final int which)
                {
                    if (listener != null)
                    {
                        listener.onNegativeButtonClick(id);
                    }
                }
            });
        }
        
        // The lightTheme argument maps onto the inverse-background flag of the builder.
        builder.setInverseBackgroundForced(lightTheme);
        
        return builder.create();
    }
    
    /**
     * Overrides whatever onAttach found. The next onAttach replaces it again when the target or
     * activity implements the interface, and onDetach clears it.
     */
    public final void setListener(final BaseDialogFragment.ConfirmDialogListener listener)
    {
        this.listener = listener;
    }
}

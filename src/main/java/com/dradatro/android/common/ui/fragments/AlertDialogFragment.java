package com.dradatro.android.common.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dradatro.android.common.AppResources.Id;
import com.dradatro.android.common.AppResources.Layout;

/**
 * Texts set by newInstance are also kept in the arguments bundle. Listeners are held in fields
 * only and exist only on the instance newInstance returns.
 */
@SuppressLint("ValidFragment")
public final class AlertDialogFragment extends DialogFragment {

    View contentView;
    TextView titleView;
    TextView messageView;
    TextView subtitleView;
    Button positiveButton;
    Button negativeButton;
    private static final String ARG_TITLE_TEXT = "titleText";
    private static final String ARG_MESSAGE_TEXT = "messageText";
    private static final String ARG_POSITIVE_TEXT = "positiveText";
    private static final String ARG_NEGATIVE_TEXT = "negativeText";
    private static final String ARG_SUBTITLE_TEXT = "subtitleText";
    private String titleText;
    private String messageText;
    private String positiveText;
    private String negativeText;
    private String subtitleText;
    // ------------------------------------------------------------------------------------------------
    // Fields
    // ------------------------------------------------------------------------------------------------
    private OnClickListener positiveListener;
    private OnClickListener negativeListener;
    /**
     * Shared by both buttons. It runs the matching listener if one is set, then dismisses the
     * dialog.
     */
    private final OnClickListener buttonClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {

            if (view.getId() == Id.alert_dialog_positive_button && AlertDialogFragment.this.positiveListener != null) {
                AlertDialogFragment.this.positiveListener.onClick(view);
            } else if ((view.getId() == Id.alert_dialog_negative_button && AlertDialogFragment.this.negativeListener != null)) {
                AlertDialogFragment.this.negativeListener.onClick(view);
            }
            // Always runs, so a button without a listener simply closes the dialog.
            AlertDialogFragment.this.dismiss();
        }
    };

    /**
     * Creates a new {@link AlertDialogFragment} instance.
     */
    public AlertDialogFragment() {
        super();
    }

    /**
     * Creates a new {@link AlertDialogFragment} instance with the given texts and button listeners.
     *
     * @param titleText          the title text
     * @param messageText        the text of the message field
     * @param positiveText       the text of the button to show positive answers
     * @param negativeText       the text of the button to show negative answers
     * @param subtitleText       the text of the subtitle field
     * @param positiveClickListener an {@link android.view.View.OnClickListener} for click events of the button which is used to show positive answers
     * @param negativeClickListener an {@link android.view.View.OnClickListener} for click events of the button which is used to show negative answers
     * @return a new {@link AlertDialogFragment} instance
     */
    public static AlertDialogFragment newInstance(String titleText, String messageText, String positiveText, String negativeText, String subtitleText,
                                                  OnClickListener positiveClickListener, OnClickListener negativeClickListener) {

        // Values go into fields; texts are also put into the bundle.
        AlertDialogFragment appRater = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE_TEXT, titleText);
        args.putString(ARG_MESSAGE_TEXT, messageText);
        args.putString(ARG_POSITIVE_TEXT, positiveText);
        args.putString(ARG_NEGATIVE_TEXT, negativeText);
        args.putString(ARG_SUBTITLE_TEXT, subtitleText);
        appRater.titleText = titleText;
        appRater.messageText = messageText;
        appRater.positiveText = positiveText;
        appRater.negativeText = negativeText;
        appRater.subtitleText = subtitleText;
        appRater.positiveListener = positiveClickListener;
        appRater.negativeListener = negativeClickListener;
        appRater.setArguments(args);
        return appRater;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            titleText = args.getString(ARG_TITLE_TEXT);
            messageText = args.getString(ARG_MESSAGE_TEXT);
            positiveText = args.getString(ARG_POSITIVE_TEXT);
            negativeText = args.getString(ARG_NEGATIVE_TEXT);
            subtitleText = args.getString(ARG_SUBTITLE_TEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Must run before the dialog's content is set, as requestWindowFeature only works then. It
        // removes the system title, since the layout has its own title view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = inflater.inflate(Layout.fragment_alert_dialog, container, false);
        titleView = (TextView) contentView.findViewById(Id.alert_dialog_title);
        messageView = (TextView) contentView.findViewById(Id.alert_dialog_message);
        subtitleView = (TextView) contentView.findViewById(Id.alert_dialog_subtitle);
        positiveButton = (Button) contentView.findViewById(Id.alert_dialog_positive_button);
        negativeButton = (Button) contentView.findViewById(Id.alert_dialog_negative_button);
        // A null text leaves the view empty.
        titleView.setText(titleText);
        messageView.setText(messageText);
        subtitleView.setText(subtitleText);
        positiveButton.setText(positiveText);
        positiveButton.setOnClickListener(buttonClickListener);
        negativeButton.setText(negativeText);
        negativeButton.setOnClickListener(buttonClickListener);
        return contentView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }
}

/*
 * Prompts the user to download or update a voice feedback pack, and runs that download.
 * evaluateInternally checks the feature unlock, network and storage, then picks the language to
 * offer and stores it in languageInfo. onSatisfied reads that field, so it must run after a
 * passing evaluation. It marks the initial prompt as done and shows a confirm dialog; on OK it
 * starts a download whose callback either saves the language or shows an error dialog. The cancel,
 * success and error paths each end by finishing the task callback, and destroy cancels any open
 * dialog.
 */
package com.dradatro.android.ad.rules;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v4.util.LongSparseArray;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.behaviour.BehaviourRecord;
import com.dradatro.android.common.behaviour.BehaviourRule;
import com.dradatro.android.common.queue.TaskQueue;
import com.dradatro.android.common.ui.layout.ConfirmDialog;
import com.dradatro.android.common.util.FileUtil;
import com.dradatro.android.common.util.Logger;
import com.dradatro.android.common.viewmodel.VoiceFeedbackLanguageInfo;
import com.dradatro.android.common.voicefeedback.VoiceFeedbackDownloadManager;
import com.dradatro.android.contentProvider.voiceFeedback.VoiceFeedbackDatabase;
import com.dradatro.android.contentProvider.voiceFeedback.VoiceFeedbackFacade;
import com.dradatro.android.fragments.bolt.SessionControlFragment;
import com.dradatro.android.layout.DialogHelper;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.remoteControl.smartwatch.ScreenState;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.webservice.callbacks.WebserviceCallback;

/**
 * Decides if we show a dialog to download voice pack.
 */
public final class VoiceFeedbackDownloadRule extends BehaviourRule {
    /**
     * Reference to session control fragment.
     */
    private final SessionControlFragment sessionControlFragment;
    /**
     * Reference to initial download dialog.
     */
    private Dialog initialDialog;
    /**
     * Reference to language info object which should get downloaded.
     */
    private VoiceFeedbackLanguageInfo languageInfo;
    /**
     * Reference to download error dialog.
     */
    private Dialog errorDialog;

    /**
     * Default constructor.
     * 
     * @param sessionControlFragment
     *            reference to session control fragment
     */
    public VoiceFeedbackDownloadRule(SessionControlFragment sessionControlFragment) {
        this.sessionControlFragment = sessionControlFragment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void destroy() {
        // Only dialogs still showing are cancelled; a null field means that dialog was never
        // created.
        if (this.initialDialog != null && this.initialDialog.isShowing()) {
            // cancel also dismisses the dialog, so cancelling the error dialog runs its dismiss
            // listener and finishes the task.
            this.initialDialog.cancel();
        }
        if (this.errorDialog != null && this.errorDialog.isShowing()) {
            this.errorDialog.cancel();
        }
    }

    /**
     * Checks if we have to ask the user to download voice pack.
     * 
     * @param record
     *            map of records.
     * @return true if rule is satisfied, otherwise false
     */
    @Override
    public final boolean evaluateInternally(LongSparseArray<BehaviourRecord> record) {
        final DradatroViewModel viewModel = DradatroViewModel.getInstance();
        // When the feature is locked, the initial-download flag is set anyway, so evaluations
        // after an unlock take the update-only branch below.
        if (!((DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).isVoiceFeedbackFeatureUnlocked()) {
            viewModel.getSettingsViewModel().getAppSettings().voiceFeedbackInitialDownload.set(true);
            this.sessionControlFragment.setDefaultStatusRemoteControl();
            return false;
        }

        // getActivity is dereferenced here, so the fragment must be attached; the activity
        // supplies the connectivity manager.
        final ConnectivityManager connectivityManager = (ConnectivityManager) this.sessionControlFragment.getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any missing network, or unmounted external storage, ends the evaluation with false after
        // resetting the remote control status.
        if (connectivityManager == null || connectivityManager.getActiveNetworkInfo() == null
                || !connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting() || !FileUtil.isExternalStorageMounted()) {
            this.sessionControlFragment.setDefaultStatusRemoteControl();
            return false;
        }
        // True once the prompt has been shown (onSatisfied sets it) or the feature was found
        // locked; false means the user was never asked.
        final boolean initialDownload = viewModel.getSettingsViewModel().getAppSettings().voiceFeedbackInitialDownload.get();
        final int selectedLanguageId = viewModel.getSettingsViewModel().getVoiceFeedbackSettings().selectedLanguageId.get();
        // Already asked: only an update for a pack that is not built in brings the dialog back.
        if (initialDownload) {
            if (selectedLanguageId == -1) {
                // no voice pack was selected yet
                this.languageInfo = viewModel.getSettingsViewModel().getVoiceFeedbackSettings().selectedLanguageInfo.get();
            } else {
                this.languageInfo = viewModel.getSettingsViewModel().getVoiceFeedbackSettings().getLanguageInfo(selectedLanguageId);
            }

            // A missing or built-in language never prompts, so the rule stays off.
            if (this.languageInfo == null || this.languageInfo.isBuiltIn.get()) {
                return false;
            }
            return isLanguageUpdateAvailable();
        } else {
            if (selectedLanguageId == -1) {
                // no voice pack was selected yet
                this.languageInfo = viewModel.getSettingsViewModel().getVoiceFeedbackSettings()
                        .getLanguageInfo(VoiceFeedbackFacade.getLocaleIfExistsOrDefault(), 1);
            } else {
                this.languageInfo = viewModel.getSettingsViewModel().getVoiceFeedbackSettings().getLanguageInfo(selectedLanguageId);
            }

            // Never asked: a language lookup that finds nothing resets the remote control status
            // and turns the rule off.
            if (this.languageInfo == null) {
                this.sessionControlFragment.setDefaultStatusRemoteControl();
                return false;
            }

            if (this.languageInfo.isBuiltIn.get()) {
                return false;
            }

            // A pack that is not yet available on the device prompts the initial download; an
            // available pack prompts only when an update is reported.
            if (!this.languageInfo.isAvailable.get()) {
                return true;
            }
            // check for updates
            return isLanguageUpdateAvailable();
        }
    }

    /**
     * Checks if a language update is available.
     * 
     * @return true if something needs to be updated, otherwise false
     */
    private static boolean isLanguageUpdateAvailable() {
        // check for updates
        if (DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().voiceFeedbackUpdateAvailable.get()) {
            // Reads selectedLanguageInfo rather than the languageInfo field, so the answer depends
            // on the selected pack even when languageInfo came from the locale lookup.
            final VoiceFeedbackLanguageInfo info = DradatroViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings().selectedLanguageInfo
                    .get();
            // Both the app-wide flag and the language's own check must agree; for example, a true
            // flag with null info returns false.
            if (info != null && info.isUpdateAvailable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a dialog offering to download the voice pack.
     * 
     * @param taskCallback
     *            the callback to be called when done.
     */
    @Override
    public final void onSatisfied(final TaskQueue.TaskCallback taskCallback) {
        // Runs only when the last evaluation left a language to offer.
        if (this.languageInfo != null) {
            // Both flags change before the dialog appears. Whatever the answer, later evaluations
            // take the already-asked branch and need a fresh update flag to prompt again.
            DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().voiceFeedbackInitialDownload.set(true);
            // resetting the update flag
            DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().voiceFeedbackUpdateAvailable.set(false);
            // The listeners use this local copy, so later evaluations that reassign languageInfo
            // do not change what this dialog downloads.
            final VoiceFeedbackLanguageInfo language = this.languageInfo;
            final ConfirmDialog.ClickListener downloadClickListener = new ConfirmDialog.ClickListener() {
                @Override
                public final void onClicked(ConfirmDialog dialog) {
                    // The confirm dialog closes before the download starts, and the task stays
                    // open until the download callback finishes it.
                    dialog.dismiss();
                    final VoiceFeedbackDownloadManager downloadManager = new VoiceFeedbackDownloadManager(sessionControlFragment.getActivity(),
                            new WebserviceCallback() {
                                @Override
                                public void onError(final int errorStatus, final Exception exception, final String errorMessage) {
                                    // The activity is fetched again when the error arrives,
                                    // because the fragment may have detached during the download.
                                    final Activity activity = sessionControlFragment.getActivity();
                                    // With no live activity, no dialog can be shown, so the task
                                    // finishes with true at once.
                                    if (activity != null && !activity.isFinishing()) {
                                        final Runnable runnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                final ConfirmDialog.ClickListener resetListener = new ConfirmDialog.ClickListener() {
                                                    @Override
                                                    public final void onClicked(ConfirmDialog dialog) {
                                                        dialog.dismiss();
                                                        // OK resets the remote control status; finishing the
                                                        // task is left to the dismiss listener set below.
                                                        sessionControlFragment.setDefaultStatusRemoteControl();
                                                    }
                                                };

                                                // Codes -4, -2 and -1 each get an error dialog; any
                                                // other code resets the remote control status and
                                                // finishes the task.
                                                switch (errorStatus) {
                                                case -4:
                                                    errorDialog = DialogHelper.createDialog(
                                                            activity,
                                                            sessionControlFragment.getString(R.string.error_voice_download_title),
                                                            sessionControlFragment.getString(R.string.sd_not_writable),
                                                            sessionControlFragment.getString(R.string.ok), resetListener);
                                                    break;
                                                case -2:
                                                    errorDialog = DialogHelper.createDialog(
                                                            activity,
                                                            sessionControlFragment.getString(R.string.error_voice_download_title),
                                                            sessionControlFragment.getString(R.string.error_voice_download),
                                                            sessionControlFragment.getString(R.string.ok), resetListener);
                                                    break;
                                                case -1:
                                                    errorDialog = DialogHelper.createDialog(
                                                            activity,
                                                            sessionControlFragment.getString(R.string.error_voice_download_title),
                                                            sessionControlFragment.getString(R.string.network_error),
                                                            sessionControlFragment.getString(R.string.ok), resetListener);
                                                    break;
                                                default:
                                                    sessionControlFragment.setDefaultStatusRemoteControl();
                                                    taskCallback.onFinished(true);
                                                    return;
                                                }

                                                // The task finishes whenever the error dialog
                                                // closes, whether through OK or through a cancel in
                                                // destroy.
                                                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialogInterface) {
                                                        taskCallback.onFinished(true);
                                                    }
                                                });
                                                DialogHelper.showDialog(activity, errorDialog);
                                            }
                                        };
                                        // runOnUiThread builds and shows the error dialog on the
                                        // UI thread, whatever thread called onError.
                                        activity.runOnUiThread(runnable);
                                        // The log line is written right after posting, possibly
                                        // before the dialog has appeared.
                                        Logger.error("trackerapp", "MainActivity::onPostCreate, error while downloading language");
                                    } else {
                                        taskCallback.onFinished(true);
                                    }
                                }

                                @Override
                                public void onSuccess(int responseCode, Object response) {
                                    // everything ok
                                    language.isAvailable.set(true);
                                    // The stored version becomes the language's current version,
                                    // which is the same value passed to downloadLanguage.
                                    language.version.set(language.getCurrentVersionOfLanguage());
                                    // The downloaded language becomes the selected one and is
                                    // saved, so later evaluations take the by-id lookup instead of
                                    // the -1 fallback.
                                    DradatroViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings().selectedLanguageId
                                            .set(language.getId());
                                    // create / update language in db
                                    VoiceFeedbackDatabase.getInstance(sessionControlFragment.getActivity()).saveLanguage(language);

                                    // Success resets the remote control status and finishes the
                                    // task with true, as the cancel path does.
                                    sessionControlFragment.setDefaultStatusRemoteControl();
                                    taskCallback.onFinished(true);

                                }
                            });

                    // Requests the language's current version; on success that same value is
                    // written back to version.
                    downloadManager.downloadLanguage(language.language.get(), language.getCurrentVersionOfLanguage(),
                            1, language.getSystemName());
                }
            };
            // Cancel closes the dialog and ends the task. Because the flags were already changed,
            // the pack is offered again only when an update is flagged.
            final ConfirmDialog.SecondaryClickListener cancelClickListener = new ConfirmDialog.SecondaryClickListener() {
                @Override
                public final void onClicked(ConfirmDialog dialog) {
                    dialog.dismiss();
                    sessionControlFragment.setDefaultStatusRemoteControl();
                    taskCallback.onFinished(true);
                }
            };
            final String longName = language.getLanguageLongFormat(sessionControlFragment.getActivity());
            // Uses the update text when the language reports an update, otherwise the
            // first-download text; both take the language's long name as their format argument.
            final int msgId = language.isUpdateAvailable() ? R.string.voice_download_update_available : R.string.initial_voice_download;
            final String positiveButtonText = sessionControlFragment.getString(R.string.ok);
            final String negativeButtonText = sessionControlFragment.getString(R.string.cancel);
            final String msg = sessionControlFragment.getString(msgId, longName);
            this.initialDialog = DialogHelper.createDialog(sessionControlFragment.getActivity(),
                    sessionControlFragment.getString(R.string.initial_voice_download_title), msg, positiveButtonText, downloadClickListener,
                    negativeButtonText, cancelClickListener);
            // The dialog is not cancelable, so it closes only through OK, Cancel or destroy.
            this.initialDialog.setCancelable(false);
            DialogHelper.showDialog(sessionControlFragment.getActivity(), this.initialDialog);

            // Marks the app as needing phone attention; the cancel, success and error-reset paths
            // later call setDefaultStatusRemoteControl.
            DradatroViewModel.getInstance().getRemoteControlViewModel().setAppState(ScreenState.PHONE_ATTENTION);
        }
    }
}

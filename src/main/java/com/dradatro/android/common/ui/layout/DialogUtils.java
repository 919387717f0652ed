/*
 * Provides static helpers that build ConfirmDialog-based dialogs with one or two buttons, show
 * them and dismiss dialogs or dialog fragments without failing on a gone or finishing activity.
 * Every createDialog overload returns null when the activity is null; the int overloads resolve
 * their string resources through the activity and pass the text on to the String ones. showDialog
 * pairs with these by skipping a null dialog. The dismiss helpers check state first and swallow
 * the IllegalArgumentException that dismiss can raise when the dialog's window is no longer
 * attached.
 */
package com.dradatro.android.common.ui.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.sharing.provider.FacebookAppProvider;
import com.dradatro.android.interfaces.FacebookLoginListener;

public class DialogUtils {
   public static final Dialog createDialog(Activity activity, String title, String message, String positiveText) {
      // Default positive action: the button only closes the dialog.
      return activity == null?null:createDialog(activity, title, message, positiveText, new ConfirmDialog.ClickListener() {
         @Override
         public final void onClicked(ConfirmDialog dialog) {
            dialog.dismiss();
         }
      });
   }

   public static final Dialog createDialog(Activity activity, String title, String message, String positiveText, ConfirmDialog.ClickListener positiveListener) {
      Dialog dialog = null;
      if(activity != null) {
         ConfirmDialog confirmDialog = new ConfirmDialog(activity);
         // No negative text or listener is given, so this builds a one-button dialog.
         confirmDialog.setup(title, message, positiveText, null, 0, positiveListener, null);
         dialog = confirmDialog.create();
      }

      return dialog;
   }

   public static final Dialog createDialog(Activity activity, int title, int message, int positiveText) {
      return activity == null?null:createDialog(activity, activity.getString(title), activity.getString(message), activity.getString(positiveText));
   }

   public static final Dialog createDialog(Activity activity, String title, String message, String positiveText, ConfirmDialog.ClickListener positiveListener, String negativeText, ConfirmDialog.SecondaryClickListener negativeListener) {
      Dialog dialog = null;
      if(activity != null) {
         ConfirmDialog confirmDialog = new ConfirmDialog(activity);
         confirmDialog.setup(title, message, positiveText, negativeText, 0, positiveListener, negativeListener);
         dialog = confirmDialog.create();
      }

      return dialog;
   }

   public static final Dialog createDialog(Activity activity, int title, int message, int positiveText, ConfirmDialog.ClickListener positiveListener, int negativeText, ConfirmDialog.SecondaryClickListener negativeListener) {
      return activity == null?null:createDialog(activity, activity.getString(title), activity.getString(message), activity.getString(positiveText), positiveListener, activity.getString(negativeText), negativeListener);
   }

   public static void showDialog(Activity activity, Dialog dialog) {
      // Skips a null dialog, as returned for a null activity, and does not show over an activity
      // that is finishing; activity itself must not be null.
      if(dialog != null && !activity.isFinishing()) {
         dialog.show();
      }

   }

   public static void showDefaultDialog(Activity activity) {
      // The message resource is formatted with a second string resource as its argument.
      showDialog(activity, createDialog(activity, activity.getString(AppResources.StringResources.default_dialog_title), activity.getString(AppResources.StringResources.default_dialog_message, activity.getString(AppResources.StringResources.default_dialog_message_argument)), activity.getString(AppResources.StringResources.ok)));
   }

   /**
    * Builds and shows a one-button prompt: OK dismisses it and starts authorization with the
    * listener, while cancelling it reports onLoginFailed(true, null). Activity must be non-null,
    * since its strings are read before createDialog's null check.
    */
   public static Dialog createFacebookLoginDialog(final Activity activity, String message, int title, final FacebookLoginListener listener) {
      String titleText = activity.getString(title);
      ConfirmDialog.ClickListener loginListener = new ConfirmDialog.ClickListener() {
         @Override
         public final void onClicked(ConfirmDialog dialog) {
            dialog.dismiss();
            FacebookAppProvider.getInstance().authorize(activity, listener);
         }
      };
      Dialog dialog = createDialog(activity, titleText, message, activity.getString(AppResources.StringResources.ok), loginListener);
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
         @Override
         public final void onCancel(DialogInterface dialogInterface) {
            listener.onLoginFailed(true, null);
         }
      });
      showDialog(activity, dialog);
      return dialog;
   }

   public static void dismissDialog(Dialog dialog) {
      // Dismisses only a dialog that is showing, so repeated calls do nothing.
      if(dialog != null && dialog.isShowing()) {
         try {
            dialog.dismiss();
         } catch (IllegalArgumentException e) {
            ;
         }
      }

   }

   public static void dismissDialogIfAttached(Activity activity, Dialog dialog) {
      // Also requires a live, non-finishing activity, so this is the variant used from callbacks
      // that may arrive after the activity is closing.
      if(activity != null && !activity.isFinishing() && dialog != null && dialog.isShowing()) {
         try {
            dialog.dismiss();
         } catch (IllegalArgumentException e) {
            ;
         }
      }

   }

   public static void dismissFragment(DialogFragment fragment) {
      if(fragment != null && fragment.isAdded() && !fragment.isDetached()) {
         // dismissAllowingStateLoss is used so dismissal after the activity saved its state does
         // not throw.
         fragment.dismissAllowingStateLoss();
      }

   }

   public static void dismissConfirmDialog(Activity activity, ConfirmDialog dialog) {
      // Unlike the other dismiss helpers, this one does not check whether the dialog is showing.
      if(activity != null && !activity.isFinishing() && dialog != null) {
         try {
            dialog.dismiss();
         } catch (IllegalArgumentException e) {
            ;
         }
      }

   }
}

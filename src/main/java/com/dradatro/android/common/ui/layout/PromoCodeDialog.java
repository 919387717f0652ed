/*
 * Shows a promo-code entry dialog on top of BaseDialog that lists the user's active promo features
 * and redeems a typed or stored code. submitPromoCode checks the network and the input, lets the
 * project configuration handle special codes locally, and otherwise shows a blocking progress
 * dialog while the webservice redeems the code. Error callbacks map the error code to a message
 * dialog; success passes the response to showRedeemResult, which stores the granted features and
 * replaces both dialogs with a summary. The promo code kept in app settings is shared state: show
 * and showPromoDialog read it, and both redeem outcomes clear it. Static helpers offer a login
 * prompt or a silent redeem when such a code is stored.
 */
package com.dradatro.android.common.ui.layout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeResponse;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.data.FeatureInfo;
import com.dradatro.android.common.util.DradatroUtils;
import com.dradatro.android.common.util.download.PromoRequestBuilder;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.common.util.promotion.PromotionHelper;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callback.WebserviceCallback;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PromoCodeDialog extends BaseDialog implements View.OnClickListener {
   /**
    * Created per redeem and dismissed by whichever callback finishes the request.
    */
   private ProgressDialog progressDialog;

   @Override
   public void show() {
      super.show();
      // Prefills the input from a promo code stored in app settings, after the dialog is shown.
      if(!ViewModel.getInstance().getSettingsViewModel().getAppSettings().promoCode.get().isEmpty()) {
         this.setPromoCode(ViewModel.getInstance().getSettingsViewModel().getAppSettings().promoCode.get());
      }

      this.getWindow().setSoftInputMode(5);
   }

   public PromoCodeDialog(Activity activity) {
      super(activity, true);
   }

   @Override
   protected final View createContentView() {
      // Called from BaseDialog's constructor, where activity is already set.
      View view = ((LayoutInflater) this.activity.getSystemService("layout_inflater")).inflate(AppResources.Layout2.promo_code_dialog, null);
      view.findViewById(AppResources.Id.promo_code_redeem_button).setOnClickListener(this);
      TextView featuresText = (TextView)view.findViewById(AppResources.Id.promo_code_features_text);
      StringBuilder builder = new StringBuilder();
      Map<String, FeatureInfo> featureStates = PromotionHelper.getInstance(this.activity).getFeatureStates();
      Iterator<String> iterator = featureStates.keySet().iterator();

      while(iterator.hasNext()) {
         String feature = iterator.next();
         FeatureInfo info = featureStates.get(feature);
         // Inactive features are skipped, so a map with only inactive entries leaves the text
         // empty; the "-" below appears only for an empty map.
         if(info.isActive()) {
            builder.append("* " + PromotionHelper.getFeatureName(this.activity, feature));
            if(!info.isPermanent()) {
               String expiryLabel = this.activity.getString(AppResources.StringResources.feature_expiry_label);
               long expirationTime = info.getExpirationTime();
               // A non-permanent feature gets a line like "* Name (label dd.MM.yyyy)" using its
               // expiration time.
               builder.append(" (" + expiryLabel + " " + (new SimpleDateFormat("dd.MM.yyyy")).format(Long.valueOf(expirationTime)) + ")");
            }

            builder.append("\n");
         }
      }

      if(featureStates.isEmpty()) {
         builder.append("-\n");
      }

      featuresText.setText(builder.toString());
      return view;
   }

   @Override
   public void onClick(View view) {
      LogFacade.error("dradatro", "promo::onclick");
      if(view.getId() == AppResources.Id.promo_code_redeem_button) {
         this.submitPromoCode();
      }

   }

   private void submitPromoCode() {
      if(!DradatroUtils.isNetworkAvailable(this.getContext())) {
         Toast.makeText(this.getContext(), AppResources.StringResources.network_unavailable, 0).show();
      } else {
         String promoCode = ((EditText)this.contentView.findViewById(AppResources.Id.promo_code_input)).getText().toString();
         if(promoCode != null && !promoCode.equals("")) {
            // A code the project configuration accepts as special closes the dialog without any
            // server request.
            if(ApplicationStatus.getInstance().getProjectConfiguration().checkAndValidateSpecialPromo(promoCode)) {
               DialogUtils.dismissDialogIfAttached(this.activity, this);
               return;
            }

            this.progressDialog = new ProgressDialog(this.activity);
            this.progressDialog.setMessage(this.activity.getString(AppResources.StringResources.promo_code_redeeming));
            // Not cancelable, so the user waits for one of the callbacks to dismiss it.
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            Webservice.redeemPromoCode(PromoRequestBuilder.buildRedeemPromoCodeRequest(promoCode, this.activity), true, new WebserviceCallback() {
               @Override
               public final void onError(final int errorCode, Exception exception, String message) {
                  LogFacade.error("PromoCodeDialog", "promoCodeDialog::onError!");
                  PromoCodeDialog.this.activity.runOnUiThread(new Runnable() {
                     @Override
                     public final void run() {
                        // Runs on the UI thread because it changes views; the stored code is
                        // cleared so show will not prefill a failed code again.
                        ViewModel.getInstance().getSettingsViewModel().getAppSettings().promoCode.set("");
                        PromoCodeDialog.this.setPromoCode(PromoCodeDialog.this.activity.getString(AppResources.StringResources.promo_code_reset_text));
                        DialogUtils.dismissDialogIfAttached(PromoCodeDialog.this.activity, PromoCodeDialog.this.progressDialog);

                        // -500 maps to the server error message, 3 to the unknown-code message, 1
                        // and 2 to their own messages, and anything else to the unknown error.
                        switch(errorCode) {
                        case -500:
                           DialogUtils.createDialog(PromoCodeDialog.this.activity, AppResources.StringResources.error, AppResources.StringResources.promo_code_error_server, AppResources.StringResources.ok).show();
                           break;
                        case 1:
                           DialogUtils.createDialog(PromoCodeDialog.this.activity, AppResources.StringResources.error, AppResources.StringResources.promo_code_error_code1, AppResources.StringResources.ok).show();
                           break;
                        case 2:
                           DialogUtils.createDialog(PromoCodeDialog.this.activity, AppResources.StringResources.error, AppResources.StringResources.promo_code_error_code2, AppResources.StringResources.ok).show();
                           break;
                        case 3:
                           DialogUtils.createDialog(PromoCodeDialog.this.activity, AppResources.StringResources.error, AppResources.StringResources.promo_code_error_unknown, AppResources.StringResources.ok).show();
                           break;
                        default:
                           DialogUtils.createDialog(PromoCodeDialog.this.activity, AppResources.StringResources.error, AppResources.StringResources.promo_code_error_unknown, AppResources.StringResources.ok).show();
                        }

                     }
                  });
               }

               @Override
               public final void onSuccess(int statusCode, Object result) {
                  RedeemPromoCodeResponse response = null;
                  // A result of another type leaves response null, and showRedeemResult is still
                  // called with it.
                  if(result != null && result instanceof RedeemPromoCodeResponse) {
                     response = (RedeemPromoCodeResponse)result;
                     ViewModel.getInstance().getSettingsViewModel().getAppSettings().promoCode.set("");
                     PromoCodeDialog.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                           PromoCodeDialog.this.setPromoCode(PromoCodeDialog.this.activity.getString(AppResources.StringResources.promo_code_reset_text));
                        }
                     });
                  }

                  // Called on the callback's thread; the view changes inside showRedeemResult are
                  // posted to the UI thread.
                  PromoCodeDialog.this.showRedeemResult(response, null);
               }
            });
         } else {
            Toast.makeText(this.getContext(), AppResources.StringResources.promo_code_invalid, 0).show();
         }
      }
   }

   public void showRedeemResult(RedeemPromoCodeResponse response, Set<String> extraFeatures) {
      LogFacade.debug("PromoCodeDialog", "PromoCodeDialog::validatePromoFeatures!");
      // The listed features are the keys returned by validateAndSetPromoFeatures for this
      // response, not the features already shown in the content view.
      Set<String> features = PromotionHelper.getInstance(this.activity).validateAndSetPromoFeatures(response).keySet();
      StringBuffer buffer = new StringBuffer();
      buffer.append(this.activity.getString(AppResources.StringResources.promo_features_header) + "\n\n");
      Iterator<String> iterator = features.iterator();

      String feature;
      while(iterator.hasNext()) {
         feature = iterator.next();
         buffer.append("* " + PromotionHelper.getFeatureName(this.activity, feature) + "\n");
      }

      // Extra features are shown as given, not mapped to display names.
      if(extraFeatures != null) {
         iterator = extraFeatures.iterator();

         while(iterator.hasNext()) {
            feature = iterator.next();
            buffer.append("* " + feature + "\n");
         }
      }

      final String message = buffer.append("\n" + this.activity.getString(AppResources.StringResources.promo_features_footer)).toString();
      // Called before the posted Runnable, so on the thread that calls showRedeemResult.
      ApplicationStatus.getInstance().getProjectConfiguration().updateUi(this.getContext());
      this.activity.runOnUiThread(new Runnable() {
         @Override
         public final void run() {
            // Both the progress dialog and this dialog close before the summary opens.
            DialogUtils.dismissDialogIfAttached(PromoCodeDialog.this.activity, PromoCodeDialog.this.progressDialog);
            DialogUtils.dismissDialogIfAttached(PromoCodeDialog.this.activity, PromoCodeDialog.this);
            DialogUtils.showDialog(PromoCodeDialog.this.activity, DialogUtils.createDialog(PromoCodeDialog.this.activity, PromoCodeDialog.this.activity.getString(AppResources.StringResources.promo_code_success_title), message, PromoCodeDialog.this.activity.getString(AppResources.StringResources.ok)));
         }
      });
   }

   /**
    * Needs contentView, which the constructor creates.
    */
   public final void setPromoCode(String promoCode) {
      ((EditText)this.contentView.findViewById(AppResources.Id.promo_code_input)).setText(promoCode);
   }

   /**
    * Returns true only when a stored promo code exists and the prompt was shown; its Login button
    * opens the configured login activity with FLAG_ACTIVITY_CLEAR_TOP, and Cancel only closes the
    * prompt.
    */
   public static boolean showLoginPrompt(final Activity activity) {
      boolean shown = false;
      if(!ViewModel.getInstance().getSettingsViewModel().getAppSettings().promoCode.get().isEmpty()) {
         ConfirmDialog dialog = new ConfirmDialog(activity);
         dialog.setup(activity.getApplicationContext().getString(AppResources.StringResources.login), activity.getApplicationContext().getString(AppResources.StringResources.promo_code_login_message), activity.getApplicationContext().getString(AppResources.StringResources.login), activity.getApplicationContext().getString(AppResources.StringResources.cancel), 0, new ConfirmDialog.ClickListener() {
            @Override
            public final void onClicked(ConfirmDialog clickedDialog) {
               clickedDialog.dismiss();
               Class<?> loginActivityClass = null;

               try {
                  loginActivityClass = Class.forName(ApplicationStatus.getInstance().getProjectConfiguration().getAppStartConfiguration().getLoginActivityClassName());
               } catch (ClassNotFoundException e) {
                  LogFacade.error("PromoCodeDialog", "PromoCodeDialog::StartLogin, cannot find login activity class " + ApplicationStatus.getInstance().getProjectConfiguration().getAppStartConfiguration().getLoginActivityClassName());
               }

               Intent intent = new Intent(activity, loginActivityClass);
               intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               activity.startActivity(intent);
            }
         }, new ConfirmDialog.SecondaryClickListener() {
            @Override
            public final void onClicked(ConfirmDialog clickedDialog) {
               clickedDialog.dismiss();
            }
         });
         dialog.show();
         shown = true;
      }

      return shown;
   }

   /**
    * Redeems a stored code without showing this dialog: only the progress, result or error dialogs
    * appear, and dismissing this unshown dialog does nothing.
    */
   public static void showPromoDialog(Activity activity) {
      if(!ViewModel.getInstance().getSettingsViewModel().getAppSettings().promoCode.get().isEmpty()) {
         PromoCodeDialog dialog = new PromoCodeDialog(activity);
         dialog.setPromoCode(ViewModel.getInstance().getSettingsViewModel().getAppSettings().promoCode.get());
         dialog.submitPromoCode();
      }

   }
}

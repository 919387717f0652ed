/*
 * A splash entry point that decides where the app goes next and launches it shortly after
 * resuming. It picks NavigatorActivity when login can be skipped, forwarding any deep-link data
 * and extras. Otherwise it picks DradatroLoginActivity and shows a splash image with an offset for
 * parallax. It also syncs app settings, lets debuggable builds override server URLs from the
 * launch uri, sets up watches, and reports the screen state on a short-lived background thread.
 * The activity finishes itself in onStop, so it leaves the back stack once the target covers it.
 */
package com.dradatro.android.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.sharing.provider.FacebookAppProvider;
import com.dradatro.android.common.ui.activities.base.BaseActivity;
import com.dradatro.android.common.ui.view.OffsetImageView;
import com.dradatro.android.common.ui.view.SampledBitmapLoader;
import com.dradatro.android.common.util.IntentUtils;
import com.dradatro.android.common.util.DradatroUtils;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.remoteControl.smartwatch.ScreenState;
import com.dradatro.android.util.AppSettingsSynchronizer;
import com.dradatro.android.util.DeepLinkUtils;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.webservice.Webservice;

public class StartActivity extends BaseActivity {
   private OffsetImageView backgroundImage;
   /**
    * A fifth of the splash's horizontal overflow, computed in setupBackgroundImage and scaled by
    * -4 for the parallax offset.
    */
   private float backgroundOffset;
   /**
    * Set only in setupBackgroundImage; it decides whether the welcome-tour offsets apply.
    */
   private boolean isLargeBackground;
   private Handler uiHandler;
   /**
    * Built in onCreate and started from onResume; it is not rebuilt when a new intent arrives.
    */
   private Intent targetIntent;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // Stays true when forceSkipLogin is set, when a userId other than the default -1 is stored,
      // or when a session is running. Otherwise IntentUtils decides.
      boolean openNavigator = true;
      super.onCreate(savedInstanceState);
      this.uiHandler = new Handler();
      final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
      // without a logged-in user or running session, only intents that allow it skip the login screen
      if((this.getIntent() == null || !this.getIntent().getBooleanExtra("forceSkipLogin", false)) && preferences.getLong("userId", -1L) == -1L
            && (!DradatroViewModel.hasInstance() || !DradatroViewModel.getInstance().hasCurrentSessionViewModel() || !DradatroViewModel.getInstance().getCurrentSessionViewModel().isSessionRunning())) {
         Intent intent = this.getIntent();
         if(!IntentUtils.canSkipLogin(intent) && !IntentUtils.canSkipLoginFor(this, intent)) {
            openNavigator = false;
         }
      }

      if(openNavigator) {
         // The theme is set before any content; the navigator branch sets no content at all.
         this.setTheme(R.style.Theme_Dradatro);
         this.targetIntent = new Intent(this, NavigatorActivity.class);
         // Deep-link data becomes the target's data uri, which the debug URL override below reads.
         if(DeepLinkUtils.hasDeepLinkData(this, this.getIntent())) {
            this.targetIntent.setData(this.getIntent().getData());
         }

         if(DeepLinkUtils.hasForwardExtras(this.getIntent())) {
            this.targetIntent.putExtras(this.getIntent());
         }
      } else {
         this.targetIntent = new Intent(this, DradatroLoginActivity.class);
         this.setTheme(R.style.Theme_Dradatro_NoActionBar);
         this.setContentLayout(R.layout.activity_start);
         this.getWindow().setBackgroundDrawable(new ColorDrawable(DradatroUtils.isTablet(this)?this.getResources().getColor(R.color.login_background_color_tablet):this.getResources().getColor(R.color.login_background_color)));
         this.backgroundImage = (OffsetImageView)this.findViewById(R.id.background);
         // Posted to the view so it runs after layout, when setupBackgroundImage can read the
         // view's measured width and height.
         this.backgroundImage.post(new Runnable() {
            @Override
            public final void run() {
               StartActivity.this.setupBackgroundImage();
               // Users who have seen the welcome tour get a 30 dp vertical shift and a parallax of
               // -4 times backgroundOffset, but only on a large background; in every other case
               // both offsets are zero.
               if(preferences.getBoolean("HasSeenWelcomeTour", false) && StartActivity.this.isLargeBackground) {
                  StartActivity.this.backgroundImage.setVerticalOffset(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0F, StartActivity.this.getResources().getDisplayMetrics()));
                  StartActivity.this.backgroundImage.setParallaxOffset(-4.0F * StartActivity.this.backgroundOffset);
               } else {
                  StartActivity.this.backgroundImage.setVerticalOffset(0.0F);
                  StartActivity.this.backgroundImage.setParallaxOffset(0.0F);
               }

            }
         });
      }

      // With CLEAR_TOP plus SINGLE_TOP, an existing instance of the target is reused and any
      // activities above it are cleared.
      this.targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      (new AppSettingsSynchronizer()).synchronize();
      // debuggable builds may point the app at other servers via the launch uri
      if(this.targetIntent != null && (this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 && this.targetIntent.getData() != null) {
         Uri data = this.targetIntent.getData();
         String appwsBaseUrl = data.getQueryParameter("appwsBaseUrl");
         String webBaseUrl = data.getQueryParameter("webBaseUrl");
         String fbAppId = data.getQueryParameter("fbAppId");
         // Both URLs must be non-empty for either to apply; the Facebook app id below is checked
         // on its own.
         if(appwsBaseUrl != null && webBaseUrl != null && !appwsBaseUrl.equals("") && !webBaseUrl.equals("")) {
            Webservice.setBaseUrl(appwsBaseUrl);
            ApplicationStatus.getInstance().getProjectConfiguration().setCustomBaseUrlProduction(webBaseUrl);
         }

         if(fbAppId != null && !fbAppId.equals("")) {
            FacebookAppProvider.getInstance().setAppId(fbAppId);
         }
      }

      // Defaults to -1 when the extra is absent and is passed to initializeWatches unchanged.
      final int watchBitmask = this.getIntent().getIntExtra("watchBitmask", -1);
      DradatroViewModel.getInstance().getRemoteControlViewModel().initializeWatches(this, watchBitmask);
      // A one-shot thread: its single task reports the splash or phone-attention state, then quits
      // the thread so it does not linger.
      final HandlerThread backgroundThread = new HandlerThread("StartActivityBackgroundThread");
      backgroundThread.start();
      final Handler backgroundHandler = new Handler(backgroundThread.getLooper());
      backgroundHandler.post(new Runnable() {
         @Override
         public final void run() {
            if(!DradatroViewModel.getInstance().getCurrentSessionViewModel().isSessionRunning()) {
               DradatroViewModel.getInstance().getRemoteControlViewModel().setAppState(ScreenState.SPLASH_SCREEN);
            } else {
               DradatroViewModel.getInstance().getRemoteControlViewModel().setAppState(ScreenState.PHONE_ATTENTION);
            }

            backgroundHandler.removeCallbacksAndMessages(null);
            backgroundThread.quit();
         }
      });
   }

   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // Later getIntent reads see the new intent, but targetIntent keeps what onCreate built.
      this.setIntent(intent);
   }

   @Override
   protected void onPostCreate(Bundle savedInstanceState) {
      super.onPostCreate(savedInstanceState);
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Two nested posts followed by a 300 ms delay place the launch behind messages already
      // queued on the main thread. Each resume queues one more launch.
      this.uiHandler.post(new Runnable() {
         @Override
         public final void run() {
            StartActivity.this.uiHandler.post(new Runnable() {
               @Override
               public final void run() {
                  StartActivity.this.uiHandler.postDelayed(new Runnable() {
                     @Override
                     public final void run() {
                        StartActivity.this.startActivity(StartActivity.this.targetIntent);
                        StartActivity.this.overridePendingTransition(0, 0);
                     }
                  }, 300L);
               }
            });
         }
      });
   }

   @Override
   protected void onStop() {
      super.onStop();
      // Finishing on stop removes the splash once the target activity has covered it.
      this.finish();
   }

   /**
    * Reads only the splash's bounds, scales its width to the view height, and centres an image
    * wider than the view. Example: bounds of 1200 by 800 in a 600 by 1000 portrait view give
    * scaledWidth 1200 × 1000 / 800 = 1500. Since 1200 > 600 the background is large, the base
    * offset is (1500 − 600) / 2 − 1 = 449, and backgroundOffset is (1500 − 600) / 5 = 180.
    */
   public final void setupBackgroundImage() {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // With inJustDecodeBounds set, decodeResource fills only outWidth and outHeight and loads no
      // pixels.
      options.inJustDecodeBounds = true;
      options.inSampleSize = SampledBitmapLoader.calculateInSampleSize(this, this.backgroundImage, R.drawable.splash);
      BitmapFactory.decodeResource(this.getResources(), R.drawable.splash, options);
      int viewWidth = this.backgroundImage.getWidth();
      int viewHeight = this.backgroundImage.getHeight();
      int imageWidth = options.outWidth;
      float scaledWidth = (float)imageWidth * ((float)viewHeight / (float)options.outHeight);
      int currentWidth = this.backgroundImage.getWidth();
      boolean isPortrait;
      if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
         isPortrait = true;
      } else {
         isPortrait = false;
      }

      boolean largeBackground;
      // The comparison uses the decoded width rather than scaledWidth, and landscape never counts
      // as large.
      if(isPortrait && imageWidth > currentWidth) {
         largeBackground = true;
      } else {
         largeBackground = false;
      }

      this.isLargeBackground = largeBackground;
      if(this.isLargeBackground) {
         this.backgroundImage.setBaseOffset((scaledWidth - (float)viewWidth) / 2.0F - 1.0F);
      }

      // The actual bitmap is loaded only after the measurements above, sampled to fit the view.
      SampledBitmapLoader.setSampledImage(this, this.backgroundImage, R.drawable.splash);
      this.backgroundOffset = (scaledWidth - (float)this.backgroundImage.getWidth()) / 5.0F;
   }
}

/*
 * Builds a sign-in screen whose buttons forward clicks to a LoginListener that the host activity
 * must implement, and two of the click handlers also send a tracking event. onCreateView hides the
 * Google button when Play services are unavailable and hides one optional button when the project
 * configuration rules it out. It then moves the content up and fades and shrinks the buttons.
 * onPageSelected plays the entry animation once per created view, sliding the content down and
 * fading the buttons in one after another. It runs straight from onCreateView when no welcome tour
 * is pending, and otherwise waits for a call through PageChangeListener.
 */
package com.dradatro.android.common.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.WhatsNewProvider;
import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.common.ui.helpers.AnimationSupport;
import com.dradatro.android.common.util.tracking.TrackingReporter;
import com.dradatro.android.common.viewmodel.ViewModel;

public final class LoginFragment extends BaseFragment implements PageChangeListener {
   private Button docomoButton;
   private Button emailButton;
   private Button signUpButton;
   private Button facebookButton;
   private Button googleButton;
   private LoginFragment.LoginListener listener;
   private Button tryAppButton;
   /**
    * Content container, shifted up by the header height before the entry animation.
    */
   protected View rootView;
   final Handler mainHandler;
   /**
    * Makes sure the entry animation runs at most once per created view.
    */
   private boolean hasSelectedPage = false;

   public LoginFragment() {
      this.mainHandler = new Handler(Looper.getMainLooper());
   }

   /**
    * The flag decides whether the try-app button is shown. If it is missing, onCreateView treats
    * it as true.
    */
   public static LoginFragment newInstance(boolean allowTryApp) {
      LoginFragment fragment = new LoginFragment();
      Bundle arguments = new Bundle();
      arguments.putBoolean("allowTryApp", allowTryApp);
      fragment.setArguments(arguments);
      return fragment;
   }

   @Override
   public final void onStart() {
      super.onStart();
      // A tracking event is sent each time the fragment starts.
      TrackingReporter.getInstance().track(this.getActivity(), "login");
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      boolean hasTourPages = true;
      // The instance can outlive its view, so each new view must be able to animate again.
      this.hasSelectedPage = false;
      View view = inflater.inflate(AppResources.Layout2.fragmentLogin, container, false);
      this.rootView = view.findViewById(AppResources.Id.loginContent);
      this.docomoButton = (Button)view.findViewById(AppResources.Id.loginDocomoButton);
      this.googleButton = (Button)view.findViewById(AppResources.Id.loginGoogleButton);
      this.facebookButton = (Button)view.findViewById(AppResources.Id.loginFacebookButton);
      this.signUpButton = (Button)view.findViewById(AppResources.Id.loginSignUpButton);
      this.emailButton = (Button)view.findViewById(AppResources.Id.loginEmailButton);
      this.tryAppButton = (Button)view.findViewById(AppResources.Id.loginTryAppButton);
      // 0 is ConnectionResult.SUCCESS, so the Google button is removed when Play services are
      // unavailable.
      if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.getActivity()) != 0) {
         this.googleButton.setVisibility(View.GONE);
      }

      // This button may be absent from the layout, while the other buttons are assumed present.
      if(this.docomoButton != null && !ApplicationStatus.getInstance().getProjectConfiguration().isDocomoSupported(this.getActivity())) {
         this.docomoButton.setVisibility(View.GONE);
      }

      // The fragment must be created through newInstance, since getArguments would otherwise be
      // null.
      boolean allowTryApp = this.getArguments().getBoolean("allowTryApp", true);
      Button button = this.tryAppButton;
      int visibility;
      if(allowTryApp) {
         visibility = View.VISIBLE;
      } else {
         visibility = View.GONE;
      }

      button.setVisibility(visibility);
      // Each handler checks the listener, because onDetach clears it.
      this.googleButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View clicked) {
            if(LoginFragment.this.listener != null) {
               LoginFragment.this.listener.onGoogleLoginClicked();
               // Only these two sign-in clicks send tracking events, and only when a listener
               // handled the click.
               TrackingReporter.getInstance().track(LoginFragment.this.getActivity(), "login_google");
            }

         }
      });
      this.facebookButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View clicked) {
            if(LoginFragment.this.listener != null) {
               LoginFragment.this.listener.onFacebookLoginClicked();
               TrackingReporter.getInstance().track(LoginFragment.this.getActivity(), "login_facebook");
            }

         }
      });
      this.signUpButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View clicked) {
            if(LoginFragment.this.listener != null) {
               LoginFragment.this.listener.onSignUpClicked();
            }

         }
      });
      if(this.docomoButton != null) {
         this.docomoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
               if(LoginFragment.this.listener != null) {
                  LoginFragment.this.listener.onDocomoLoginClicked();
               }

            }
         });
      }

      this.emailButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View clicked) {
            if(LoginFragment.this.listener != null) {
               LoginFragment.this.listener.onEmailLoginClicked();
            }

         }
      });
      this.tryAppButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View clicked) {
            if(LoginFragment.this.listener != null) {
               LoginFragment.this.listener.onTryAppClicked();
            }

         }
      });
      if(AnimationSupport.isSupported()) {
         // Moves the content up by the header drawable's height, so a 200 px header gives -200.
         // onPageSelected slides it back to 0.
         this.rootView.setTranslationY((float)(this.getResources().getDrawable(AppResources.DrawableIds.loginHeader).getIntrinsicHeight() * -1));
      }

      // Uses the same checks as the hiding above, so only optional buttons that are shown get
      // faded out.
      if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.getActivity()) == 0) {
         prepareForAnimation(this.googleButton);
      }

      if(this.docomoButton != null && ApplicationStatus.getInstance().getProjectConfiguration().isDocomoSupported(this.getActivity())) {
         prepareForAnimation(this.docomoButton);
      }

      prepareForAnimation(this.facebookButton);
      prepareForAnimation(this.signUpButton);
      prepareForAnimation(this.emailButton);
      prepareForAnimation(this.tryAppButton);
      WhatsNewProvider startConfiguration = ApplicationStatus.getInstance().getProjectConfiguration().getAppStartConfiguration();
      startConfiguration.getWelcomeTourPages();
      // An empty tour list counts as no tour.
      if(startConfiguration.getWelcomeTourPages().size() <= 0) {
         hasTourPages = false;
      }

      // Without a pending welcome tour the buttons are animated in right away.
      if(!hasTourPages || ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().hasSeenWelcomeTour.get().booleanValue()) {
         this.onPageSelected();
      }

      return view;
   }

   /**
    * Sets the start state that animateIn reverses. Without animation support nothing changes, so
    * the view is never left faded out.
    */
   private static void prepareForAnimation(View view) {
      if(AnimationSupport.isSupported() && view != null) {
         view.setAlpha(0.0F);
         view.setScaleX(0.9F);
         view.setScaleY(0.9F);
      }

   }

   /**
    * Fades and scales the view to full size over 250 ms after the given delay in milliseconds.
    * translationY is also reset, which matters only for views moved beforehand.
    */
   private static void animateIn(View view, long delay) {
      if(AnimationSupport.isSupported() && view != null) {
         view.animate().alpha(1.0F).scaleX(1.0F).scaleY(1.0F).translationY(0.0F).setStartDelay(delay).setDuration(250L).setInterpolator(new OvershootInterpolator()).start();
      }

   }

   @Override
   public final void onAttach(Activity activity) {
      super.onAttach(activity);
      if(activity instanceof LoginFragment.LoginListener) {
         this.listener = (LoginFragment.LoginListener)activity;
      } else {
         // A parent fragment is never consulted, so a host activity without the listener makes
         // attaching fail.
         throw new ClassCastException("Activity must implement fragment\'s callbacks.");
      }
   }

   @Override
   public final void onDetach() {
      super.onDetach();
      // Cleared so that clicks arriving after detach reach no stale activity.
      this.listener = null;
   }

   @Override
   public final void onPageSelected() {
      if(!this.hasSelectedPage) {
         this.hasSelectedPage = true;
         if(AnimationSupport.isSupported()) {
            // The content slides back after 400 ms over 500 ms, so the buttons, starting at 900
            // ms, appear as it finishes.
            this.rootView.animate().translationY(0.0F).setStartDelay(400L).setDuration(500L).setInterpolator(new DecelerateInterpolator()).start();
         }

         // Stagger in milliseconds: with both optional buttons shown they start at 900 and 1000,
         // and the rest at 1200, 1300, 1300 and 1400. With neither shown, the rest start at 1000,
         // 1100, 1100 and 1200.
         long delay = 900L;
         if(this.docomoButton != null && ApplicationStatus.getInstance().getProjectConfiguration().isDocomoSupported(this.getActivity())) {
            animateIn(this.docomoButton, 900L);
            delay = 1000L;
         }

         if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.getActivity()) == 0) {
            animateIn(this.googleButton, delay);
            delay += 100L;
         }

         animateIn(this.facebookButton, delay + 100L);
         animateIn(this.signUpButton, delay + 200L);
         animateIn(this.emailButton, delay + 200L);
         animateIn(this.tryAppButton, delay + 300L);
      }

   }

   /**
    * Scroll offsets are ignored; only selection triggers the animation.
    */
   @Override
   public final void onPageOffsetChanged(int position, float offset) {
   }

   /**
    * Must be implemented by the host activity, as onAttach enforces.
    */
   public interface LoginListener {
      void onDocomoLoginClicked();

      void onEmailLoginClicked();

      void onFacebookLoginClicked();

      void onGoogleLoginClicked();

      void onSignUpClicked();

      void onTryAppClicked();
   }
}

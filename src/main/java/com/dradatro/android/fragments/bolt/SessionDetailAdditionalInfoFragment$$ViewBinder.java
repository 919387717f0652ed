/*
 * Connects the session detail additional-info fragment to its inflated layout. bind looks up every
 * view the fragment uses by resource id, stores it in the matching package-visible field, and
 * attaches click listeners to the three tappable controls; unbind clears those same fields again.
 * ButterKnife.bind(this, root) in the fragment's onCreateView reaches bind, and
 * ButterKnife.unbind(this) in its onDestroyView reaches unbind, so the fields are non-null only
 * between those two calls. Each lookup and cast passes a description string that ButterKnife puts
 * into its error message when a view is missing or has the wrong type.
 */
package com.dradatro.android.fragments.bolt;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dradatro.android.common.view.ObservableScrollView;
import com.dradatro.android.mountainbike.lite.R;

/**
 * Generic over T so the same binder can serve the fragment class or a subclass of it, since bind
 * and unbind only use fields and methods declared on SessionDetailAdditionalInfoFragment.
 */
public class SessionDetailAdditionalInfoFragment$$ViewBinder<T extends SessionDetailAdditionalInfoFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the view tree being searched (the fragment's inflated root), and finder decides how
   * views are located inside it. target is final because the anonymous click listeners below
   * capture it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // A single local is reused for every lookup: each step assigns it, then casts and stores it
    // before the next lookup overwrites it.
    View view;
    // findRequiredView throws an exception naming weatherCard if this id is absent, so every id
    // below must exist in the fragment's layout or binding stops part way through.
    view = (View) finder.findRequiredView(source, R.id.fragment_session_detail_additional_info_weather_card, "field 'weatherCard'");
    // castView checks the found view against the field's type, here ViewGroup, and reports the
    // description on a mismatch rather than letting an unnamed ClassCastException escape.
    target.weatherCard = (ViewGroup) finder.castView(view, R.id.fragment_session_detail_additional_info_weather_card, "field 'weatherCard'");
    view = (View) finder.findRequiredView(source, R.id.fragment_session_detail_additional_info_weather_left, "field 'weatherLeft'");
    target.weatherLeft = (ViewGroup) finder.castView(view, R.id.fragment_session_detail_additional_info_weather_left, "field 'weatherLeft'");
    view = (View) finder.findRequiredView(source, R.id.fragment_session_detail_additional_info_weather, "field 'weatherImageView'");
    target.weatherImageView = (ImageView) finder.castView(view, R.id.fragment_session_detail_additional_info_weather, "field 'weatherImageView'");
    view = (View) finder.findRequiredView(source, R.id.fragment_session_detail_additional_info_weather_wind_text, "field 'weatherWindText'");
    target.weatherWindText = (TextView) finder.castView(view, R.id.fragment_session_detail_additional_info_weather_wind_text, "field 'weatherWindText'");
    view = (View) finder.findRequiredView(source, R.id.fragment_session_detail_additional_info_temperature, "field 'temperatureTextView'");
    target.temperatureTextView = (TextView) finder.castView(view, R.id.fragment_session_detail_additional_info_temperature, "field 'temperatureTextView'");
    view = (View) finder.findRequiredView(source, R.id.fragment_session_detail_additional_info_wind, "field 'windSpeedContainer'");
    target.windSpeedContainer = (ViewGroup) finder.castView(view, R.id.fragment_session_detail_additional_info_wind, "field 'windSpeedContainer'");
    view = (View) finder.findRequiredView(source, R.id.fragment_session_detail_additional_info_humidty_value, "field 'humidtyTextView'");
    target.humidtyTextView = (TextView) finder.castView(view, R.id.fragment_session_detail_additional_info_humidty_value, "field 'humidtyTextView'");
    view = (View) finder.findRequiredView(source, R.id.fragment_session_detail_additional_info_note, "field 'noteTextView'");
    target.noteTextView = (TextView) finder.castView(view, R.id.fragment_session_detail_additional_info_note, "field 'noteTextView'");
    view = (View) finder.findRequiredView(source, R.id.fragment_session_detail_additional_info_feeling, "field 'feelingImageView'");
    target.feelingImageView = (ImageView) finder.castView(view, R.id.fragment_session_detail_additional_info_feeling, "field 'feelingImageView'");
    view = (View) finder.findRequiredView(source, R.id.fragment_session_detail_additional_info_feeling_text, "field 'feelingText'");
    target.feelingText = (TextView) finder.castView(view, R.id.fragment_session_detail_additional_info_feeling_text, "field 'feelingText'");
    view = (View) finder.findRequiredView(source, R.id.fragment_session_detail_additional_info_received_cheers, "field 'numberOfCheersReceived'");
    target.numberOfCheersReceived = (TextView) finder.castView(view, R.id.fragment_session_detail_additional_info_received_cheers, "field 'numberOfCheersReceived'");
    view = (View) finder.findRequiredView(source, R.id.fragment_session_detail_additional_info_received_cheers_container, "field 'numberOfCheersReceivedContainer'");
    target.numberOfCheersReceivedContainer = (FrameLayout) finder.castView(view, R.id.fragment_session_detail_additional_info_received_cheers_container, "field 'numberOfCheersReceivedContainer'");
    view = (View) finder.findRequiredView(source, R.id.fragment_session_detail_additional_info_friends_cheered, "field 'numberOfFriendsCheered'");
    target.numberOfFriendsCheered = (TextView) finder.castView(view, R.id.fragment_session_detail_additional_info_friends_cheered, "field 'numberOfFriendsCheered'");
    view = (View) finder.findRequiredView(source, R.id.fragment_session_detail_additional_info_friends_cheered_container, "field 'numberOfFriendsCheeredContainer'");
    target.numberOfFriendsCheeredContainer = (FrameLayout) finder.castView(view, R.id.fragment_session_detail_additional_info_friends_cheered_container, "field 'numberOfFriendsCheeredContainer'");
    view = (View) finder.findRequiredView(source, R.id.fragment_session_detail_additional_info_additional_card, "field 'additionalCard'");
    target.additionalCard = (ViewGroup) finder.castView(view, R.id.fragment_session_detail_additional_info_additional_card, "field 'additionalCard'");
    view = (View) finder.findRequiredView(source, R.id.fragment_session_detail_additional_info_cheering_card_promotion, "field 'cheeringCardPromotion'");
    // Fields declared as plain View need no castView step, so the found view is stored directly.
    // The same holds for contentContainer, the street view, surface and image-control containers,
    // and noteContentView.
    target.cheeringCardPromotion = view;
    view = (View) finder.findRequiredView(source, R.id.fragment_session_detail_additional_info_content, "field 'contentContainer'");
    target.contentContainer = view;
    view = (View) finder.findRequiredView(source, R.id.fragment_session_detail_additional_info_streetview, "field 'streetViewFragmentContainer'");
    target.streetViewFragmentContainer = view;
    view = (View) finder.findRequiredView(source, R.id.fragment_session_detail_additional_info_streetview_container, "field 'streetViewContainer'");
    // Cast to FrameLayout; the fragment later rewrites this container's layout height when street
    // view expands and collapses.
    target.streetViewContainer = (FrameLayout) finder.castView(view, R.id.fragment_session_detail_additional_info_streetview_container, "field 'streetViewContainer'");
    view = (View) finder.findRequiredView(source, R.id.fragment_session_detail_additional_info_streetview_error_message_container, "field 'streetViewErrorMessageContainer'");
    target.streetViewErrorMessageContainer = (RelativeLayout) finder.castView(view, R.id.fragment_session_detail_additional_info_streetview_error_message_container, "field 'streetViewErrorMessageContainer'");
    view = (View) finder.findRequiredView(source, R.id.fragment_session_detail_additional_info_surface_container, "field 'surfaceContainer'");
    target.surfaceContainer = view;
    view = (View) finder.findRequiredView(source, R.id.fragment_session_detail_additional_info_surface_text, "field 'surfaceText'");
    target.surfaceText = (TextView) finder.castView(view, R.id.fragment_session_detail_additional_info_surface_text, "field 'surfaceText'");
    view = (View) finder.findRequiredView(source, R.id.fragment_session_detail_additional_info_surface, "field 'surfaceImageView'");
    target.surfaceImageView = (ImageView) finder.castView(view, R.id.fragment_session_detail_additional_info_surface, "field 'surfaceImageView'");
    // The description names both a field and a click method because this one id feeds two
    // bindings, and a single lookup supplies the view for both.
    view = (View) finder.findRequiredView(source, R.id.fragment_session_detail_additional_info_show_geotags, "field 'showGeotagsView' and method 'onShowGeotagsClicked'");
    target.showGeotagsView = view;
    // ButterKnife's DebouncingOnClickListener drops rapid repeat clicks so that a double tap
    // reaches the handler once; subclasses implement doClick instead of onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        // target is the fragment captured when bind ran, so this view keeps a reference to that
        // fragment for as long as it holds the listener.
        target.onShowGeotagsClicked();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.fragment_session_detail_additional_info_show_streetview, "field 'showStreetView' and method 'onShowStreetViewClicked'");
    target.showStreetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        // unbind nulls the showStreetView field but leaves this listener attached to the view.
        target.onShowStreetViewClicked();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.fragment_session_detail_additional_info_image_controls, "field 'imageControlContainer'");
    target.imageControlContainer = view;
    view = (View) finder.findRequiredView(source, R.id.fragment_session_detail_additional_info_geotags_camera, "field 'cameraImage'");
    target.cameraImage = (ImageView) finder.castView(view, R.id.fragment_session_detail_additional_info_geotags_camera, "field 'cameraImage'");
    view = (View) finder.findRequiredView(source, R.id.fragment_session_detail_additional_info_geotags, "field 'geoTagsFragmentContainer'");
    target.geoTagsFragmentContainer = view;
    view = (View) finder.findRequiredView(source, R.id.fragment_session_detail_additional_info_list, "field 'scrollView'");
    // Cast to the app's ObservableScrollView; the fragment calls setCallbacks on it right after
    // binding, so the layout element must be of that class.
    target.scrollView = (ObservableScrollView) finder.castView(view, R.id.fragment_session_detail_additional_info_list, "field 'scrollView'");
    view = (View) finder.findRequiredView(source, R.id.fragment_session_detail_additional_info_streetview_controls, "field 'streetViewControls'");
    target.streetViewControls = view;
    view = (View) finder.findRequiredView(source, R.id.fragment_session_detail_additional_info_show_images, "field 'showImagesTouchView' and method 'onShowImagesViewClicked'");
    target.showImagesTouchView = view;
    // The fragment's handler uses its current image mode to choose between opening the photo
    // browser and toggling expanded street view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onShowImagesViewClicked();
      }
    });
    // This is the last lookup: once it succeeds, all 32 fields that unbind clears have been
    // assigned.
    view = (View) finder.findRequiredView(source, R.id.fragment_session_detail_additional_info_content_note, "field 'noteContentView'");
    target.noteContentView = view;
  }

  /**
   * Nulls all 32 fields assigned in bind so the fragment stops holding views after its view
   * hierarchy is gone; any fragment code that reads them after onDestroyView sees null.
   */
  @Override public void unbind(T target) {
    target.weatherCard = null;
    target.weatherLeft = null;
    target.weatherImageView = null;
    target.weatherWindText = null;
    target.temperatureTextView = null;
    target.windSpeedContainer = null;
    target.humidtyTextView = null;
    target.noteTextView = null;
    target.feelingImageView = null;
    target.feelingText = null;
    target.numberOfCheersReceived = null;
    target.numberOfCheersReceivedContainer = null;
    target.numberOfFriendsCheered = null;
    target.numberOfFriendsCheeredContainer = null;
    target.additionalCard = null;
    target.cheeringCardPromotion = null;
    target.contentContainer = null;
    target.streetViewFragmentContainer = null;
    target.streetViewContainer = null;
    target.streetViewErrorMessageContainer = null;
    target.surfaceContainer = null;
    target.surfaceText = null;
    target.surfaceImageView = null;
    target.showGeotagsView = null;
    target.showStreetView = null;
    target.imageControlContainer = null;
    target.cameraImage = null;
    target.geoTagsFragmentContainer = null;
    target.scrollView = null;
    target.streetViewControls = null;
    target.showImagesTouchView = null;
    target.noteContentView = null;
  }
}

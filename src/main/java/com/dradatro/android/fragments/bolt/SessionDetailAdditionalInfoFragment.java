/*
 * Shows the extra details of one recorded session (feeling, surface, note, weather and cheer
 * counts) above an image area that plays either the session's geotagged photos or a street view
 * panel. Data arrives as sticky EventBus events while the fragment is resumed. A SessionSummary
 * fills the cards and restarts a cursor loader for the session's photos, whose result decides what
 * the KenBurnsFragment slideshow plays, while SessionData supplies one or ten sampled GPS points
 * to the street view child. The fields imageMode and expanded track which panel is shown and
 * whether street view fills the screen, and image taps, back presses, scrolling and the street
 * view ready callback all consult them.
 */
package com.dradatro.android.fragments.bolt;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.dradatro.android.activities.GeotagBrowserActivity;
import com.dradatro.android.common.behaviour.BehaviourRecord;
import com.dradatro.android.common.behaviour.BehaviourRule;
import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.common.queue.TaskQueue;
import com.dradatro.android.common.ui.drawer.BackPressedListener;
import com.dradatro.android.common.ui.fragments.PageChangeListener;
import com.dradatro.android.common.util.StringUtils;
import com.dradatro.android.common.util.behaviour.BehaviourReporter;
import com.dradatro.android.common.view.ObservableScrollView;
import com.dradatro.android.contentProvider.CursorContentValuesHelper;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.data.GeotaggedPhoto;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.data.bolt.SessionData;
import com.dradatro.android.data.bolt.SessionSummary;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.GeoTagPhotoUtils;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.util.WorkoutResourceMapper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as loader callback for the geotag query, as back handler that collapses expanded street
 * view, as scroll listener for the parallax offset and as street view ready listener; the two page
 * change callbacks do nothing.
 */
public class SessionDetailAdditionalInfoFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, BackPressedListener, PageChangeListener, ObservableScrollView.ScrollListener, KenBurnsStreetViewFragment.StreetViewListener {

    /**
     * Child fragments are added under these tags so they can be looked up again when the fragment
     * is recreated from saved state.
     */
    private static final String FRAGMENT_TAG_KEN_BURNS = "geoTagFragment";
    private static final String FRAGMENT_TAG_STREETVIEW = "streetView";
    /**
     * Values of imageMode: the default shows the geotag slideshow, and the street view value shows
     * the KenBurnsStreetViewFragment panel; only these two values are ever assigned.
     */
    private static final int IMAGE_MODE_DEFAULT = 0;
    private static final int IMAGE_MODE_STREETVIEW = 2;

    /**
     * Compared in onCreateView with the installed Play services version code; an uninstalled
     * package reports -1, which never reaches it.
     */
    private static final int STREETVIEW_FEATURE_MIN_GMS_VERSION = 4448030;
    private static final boolean STREETVIEW_ENABLED = false;

    @Bind(R.id.fragment_session_detail_additional_info_content)
    View contentContainer;

    @Bind(R.id.fragment_session_detail_additional_info_geotags)
    View geoTagsFragmentContainer;

    @Bind(R.id.fragment_session_detail_additional_info_streetview)
    View streetViewFragmentContainer;

    @Bind(R.id.fragment_session_detail_additional_info_streetview_controls)
    View streetViewControls;

    @Bind(R.id.fragment_session_detail_additional_info_list)
    ObservableScrollView scrollView;

    @Bind(R.id.fragment_session_detail_additional_info_surface_container)
    View surfaceContainer;

    @Bind(R.id.fragment_session_detail_additional_info_surface)
    ImageView surfaceImageView;

    @Bind(R.id.fragment_session_detail_additional_info_surface_text)
    TextView surfaceText;

    @Bind(R.id.fragment_session_detail_additional_info_feeling)
    ImageView feelingImageView;

    @Bind(R.id.fragment_session_detail_additional_info_feeling_text)
    TextView feelingText;

    @Bind(R.id.fragment_session_detail_additional_info_weather_card)
    ViewGroup weatherCard;

    @Bind(R.id.fragment_session_detail_additional_info_weather_left)
    ViewGroup weatherLeft;

    @Bind(R.id.fragment_session_detail_additional_info_weather)
    ImageView weatherImageView;

    @Bind(R.id.fragment_session_detail_additional_info_weather_wind_text)
    TextView weatherWindText;

    @Bind(R.id.fragment_session_detail_additional_info_temperature)
    TextView temperatureTextView;

    @Bind(R.id.fragment_session_detail_additional_info_wind)
    ViewGroup windSpeedContainer;

    @Bind(R.id.fragment_session_detail_additional_info_humidty_value)
    TextView humidtyTextView;

    @Bind(R.id.fragment_session_detail_additional_info_content_note)
    View noteContentView;

    @Bind(R.id.fragment_session_detail_additional_info_note)
    TextView noteTextView;

    @Bind(R.id.fragment_session_detail_additional_info_streetview_error_message_container)
    RelativeLayout streetViewErrorMessageContainer;

    @Bind(R.id.fragment_session_detail_additional_info_received_cheers)
    TextView numberOfCheersReceived;

    @Bind(R.id.fragment_session_detail_additional_info_friends_cheered)
    TextView numberOfFriendsCheered;

    @Bind(R.id.fragment_session_detail_additional_info_received_cheers_container)
    FrameLayout numberOfCheersReceivedContainer;

    @Bind(R.id.fragment_session_detail_additional_info_friends_cheered_container)
    FrameLayout numberOfFriendsCheeredContainer;

    @Bind(R.id.fragment_session_detail_additional_info_additional_card)
    ViewGroup additionalCard;

    @Bind(R.id.fragment_session_detail_additional_info_cheering_card_promotion)
    View cheeringCardPromotion;

    @Bind(R.id.fragment_session_detail_additional_info_show_geotags)
    View showGeotagsView;

    @Bind(R.id.fragment_session_detail_additional_info_show_streetview)
    View showStreetView;

    @Bind(R.id.fragment_session_detail_additional_info_show_images)
    View showImagesTouchView;

    @Bind(R.id.fragment_session_detail_additional_info_image_controls)
    View imageControlContainer;

    @Bind(R.id.fragment_session_detail_additional_info_geotags_camera)
    ImageView cameraImage;

    @Bind(R.id.fragment_session_detail_additional_info_streetview_container)
    FrameLayout streetViewContainer;

    /**
     * Inflated layout root; it stays null until onCreateView runs, and the event handlers check it
     * before touching views.
     */
    private ViewGroup root;

    private SessionSummary sessionSummary;

    /**
     * Photos read from the content provider for this session; only these can be opened in the
     * photo browser.
     */
    private List<GeotaggedPhoto> images;

    /**
     * Photos that GeoTagPhotoUtils derives from the summary; the slideshow plays them only when no
     * real photos exist.
     */
    private List<GeotaggedPhoto> dummyImages;

    /**
     * Recomputed on each loader result in onLoadFinished.
     */
    private boolean hasImages;

    private boolean hasDummyImages;

    /**
     * Set only by onStreetViewReady; it stays false until the street view child reports back.
     */
    private boolean hasStreetView;

    private KenBurnsFragment geoTagFragment;

    private KenBurnsStreetViewFragment streetViewFragment;

    /**
     * Changed by the two show buttons, and by onStreetViewReady when street views exist but no
     * photos do.
     */
    private int imageMode = IMAGE_MODE_DEFAULT;

    /**
     * Fallback icons used when the resource mapper returns 0 for the recorded feeling or surface.
     */
    private final int RES_ID_DEFAULT_FEELING = R.drawable.ic_feeling_2;
    private final int RES_ID_DEFAULT_SURFACE = R.drawable.ic_surface_2;

    /**
     * Re-checks connectivity on each broadcast so the street view offline message follows the
     * network state; it is registered in onCreateView and unregistered in onDestroyView.
     */
    private final BroadcastReceiver networkChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setConnectionErrorVisibility();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (ViewGroup) inflater.inflate(R.layout.fragment_session_detail_additional_info, container, false);
        // Must run before scrollView.setCallbacks and every other bound-field access below,
        // because those fields are null until bind.
        ButterKnife.bind(this, root);

        // Routes scroll offsets to onScrollChanged for the parallax offset.
        scrollView.setCallbacks(this);

        // Asks the behaviour reporter to evaluate the cheering rule; when the rule is satisfied,
        // its onSatisfied reveals the cheering promotion card.
        BehaviourReporter.evaluateRules(469762089L, getDradatroBaseActivity(), new CheeringIntroductionRule());

        // A null bundle means a fresh creation, so the slideshow child is created and added here;
        // on re-creation the fragment manager has already restored the children, so they are only
        // looked up by tag.
        if (savedInstanceState == null) {
            if (getInstalledGooglePlayVersionCode() >= STREETVIEW_FEATURE_MIN_GMS_VERSION) {
                // version checks only; street view stays disabled
                int sdkVersion = Build.VERSION.SDK_INT;
            }


            geoTagFragment = KenBurnsFragment.newInstance();
            // The tag allows the tag lookup in the else branch on a later re-creation; commit runs
            // asynchronously, so the field holds the instance created above.
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_session_detail_additional_info_geotags, geoTagFragment, FRAGMENT_TAG_KEN_BURNS).commit();
        } else {
            // streetViewFragment is assigned only here, from whatever child the manager restored
            // under this tag; when there is none it stays null and the SessionData handler returns
            // early.
            streetViewFragment = (KenBurnsStreetViewFragment) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_STREETVIEW);
            geoTagFragment = (KenBurnsFragment) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_KEN_BURNS);
        }

        // Sets the offline message's initial state before any connectivity broadcast arrives.
        setConnectionErrorVisibility();
        getActivity().registerReceiver(networkChangedReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sticky registration redelivers the most recently posted SessionSummary and SessionData
        // at once, so the views fill even if those events were posted before this fragment
        // resumed.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Events posted while paused are not delivered here; their sticky copies arrive again on
        // the next resume.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Unregistering before unbind keeps onReceive from running after the error container field
        // has been nulled.
        getActivity().unregisterReceiver(networkChangedReceiver);
        // Runs the binder's unbind, which nulls every bound view field.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @OnClick(R.id.fragment_session_detail_additional_info_show_geotags)
    public void onShowGeotagsClicked() {
        // Shows the slideshow and offers the street view button in its place; it is the exact
        // inverse of onShowStreetViewClicked.
        showGeotagsView.setVisibility(View.GONE);
        showStreetView.setVisibility(View.VISIBLE);
        streetViewFragmentContainer.setVisibility(View.GONE);
        geoTagsFragmentContainer.setVisibility(View.VISIBLE);
        imageMode = IMAGE_MODE_DEFAULT;
    }

    @OnClick(R.id.fragment_session_detail_additional_info_show_streetview)
    public void onShowStreetViewClicked() {
        showGeotagsView.setVisibility(View.VISIBLE);
        showStreetView.setVisibility(View.GONE);
        streetViewFragmentContainer.setVisibility(View.VISIBLE);
        geoTagsFragmentContainer.setVisibility(View.GONE);
        imageMode = IMAGE_MODE_STREETVIEW;
    }

    @OnClick(R.id.fragment_session_detail_additional_info_show_images)
    public void onShowImagesViewClicked() {
        // In default mode a tap opens the browser only when real photos exist, since dummy photos
        // play in the slideshow but are never opened. In street view mode a tap toggles expansion,
        // but only once street views are known to exist.
        if (imageMode == IMAGE_MODE_DEFAULT) {
            if (hasImages) {
                // Copies into an ArrayList so the extra under the key imageUrls is stored as that
                // concrete list type.
                ArrayList<GeotaggedPhoto> images = new ArrayList<>();
                images.addAll(this.images);
                Intent intent = new Intent(getActivity(), GeotagBrowserActivity.class);
                intent.putExtra("imageUrls", images);
                startActivity(intent);
            }
        } else if (imageMode == IMAGE_MODE_STREETVIEW && hasStreetView) {
            if (expanded) {
                collapseStreetView();
            } else {
                expandStreetView();
            }
        }
    }

    /**
     * True while street view fills the fragment; the image tap, back press and scroll handlers all
     * read it.
     */
    private boolean expanded = false;

    /**
     * Reverses expandStreetView: it restores the controls and scroll view, slides the content back
     * to offset 0 over 300 ms and shows the tab strip over the same duration.
     */
    private void collapseStreetView() {
        imageControlContainer.setVisibility(View.VISIBLE);

        scrollView.setVisibility(View.VISIBLE);

        contentContainer.animate().translationY(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ViewGroup.LayoutParams params = streetViewContainer.getLayoutParams();
                // The fixed height is restored only when the slide ends, so the container stays
                // full height while the content moves back over it.
                params.height = (int) getResources().getDimension(R.dimen.session_detail_additional_info_streetview_height);
                streetViewContainer.setLayoutParams(params);
            }
        }).start();

        SessionDetailFragment parent = (SessionDetailFragment) getParentFragment();
        parent.showTabStrip(300);

        // Undoes the pager settings made on expand: paging is unlocked and true is passed to the
        // child scroll flag.
        parent.setDisableViewPagerChildScroll(true);
        parent.setViewPagerLocked(false);

        // Turns the controls off and restarts playback, the reverse of the two calls made in
        // expandStreetView.
        streetViewFragment.setControlsEnabled(false);
        streetViewFragment.startPlayback();

        expanded = false;
    }

    /**
     * Hides the image controls and the photo area, hides the tab strip at once, and after 160 ms
     * slides the content down by its own height, hiding the scroll view when the slide ends.
     */
    private void expandStreetView() {
        cameraImage.setVisibility(View.GONE);
        imageControlContainer.setVisibility(View.GONE);
        geoTagsFragmentContainer.setVisibility(View.GONE);
        SessionDetailFragment parent = (SessionDetailFragment) getParentFragment();
        parent.hideTabStrip(0);
        contentContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // translationYBy moves relative to the current offset, so collapse's
                // translationY(0) is its exact reverse; for example, 800 px of content moves from
                // 0 to 800 and later back to 0.
                contentContainer.animate().translationYBy(contentContainer.getHeight()).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        scrollView.setVisibility(View.INVISIBLE);
                    }
                }).start();
            }
        }, 160);

        ViewGroup.LayoutParams params;
        params = streetViewContainer.getLayoutParams();
        // MATCH_PARENT lets the street view container fill the area the sliding content leaves.
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        streetViewContainer.setLayoutParams(params);

        parent.setDisableViewPagerChildScroll(false);
        // The pager stays locked while the view is expanded, and only collapseStreetView unlocks
        // it.
        parent.setViewPagerLocked(true);

        streetViewFragment.setControlsEnabled(true);
        // Enables the controls and stops automatic playback, the reverse of the calls made in
        // collapseStreetView.
        streetViewFragment.stopPlayback();

        expanded = true;
    }

    /**
     * Delivered on the main thread for each sticky SessionSummary. Each section falls back to a
     * hidden view or a default icon when the mapper returns 0 or the value is not positive, and
     * the handler ends by reloading the geotags for this session.
     */
    public void onEventMainThread(SessionSummary sessionSummary) {
        if (sessionSummary == null || root == null) {
            return;
        }

        this.sessionSummary = sessionSummary;

        //Feelings
        int drawId = WorkoutResourceMapper.getFeelingIcon(sessionSummary.getAdditionalInfoFeeling());
        // A drawable id of 0 means the feeling has no mapped icon, so the default icon is shown
        // with empty text.
        int txtId = WorkoutResourceMapper.getFeelingName(sessionSummary.getAdditionalInfoFeeling());
        if (drawId != 0) {
            feelingImageView.setImageResource(drawId);
            feelingText.setText(txtId);
        } else {
            feelingImageView.setImageResource(RES_ID_DEFAULT_FEELING);
            feelingText.setText("");
        }

        //Surface
        drawId = WorkoutResourceMapper.getSurfaceIcon(sessionSummary.getAdditionalInfoSurface());
        txtId = WorkoutResourceMapper.getSurfaceName(sessionSummary.getAdditionalInfoSurface());
        // Indoor sessions hide the whole surface row, whatever surface was recorded.
        if (sessionSummary.isIndoor()) {
            surfaceContainer.setVisibility(View.GONE);
        } else {
            surfaceContainer.setVisibility(View.VISIBLE);
            if (drawId != 0) {
                surfaceImageView.setImageResource(drawId);
                surfaceText.setText(txtId);
            } else {
                surfaceImageView.setImageResource(RES_ID_DEFAULT_SURFACE);
                surfaceText.setText("");
            }
        }

        //Note
        if (StringUtils.isEmpty(sessionSummary.getAdditionalInfoNote())) {
            // When StringUtils reports the note as empty, the whole note block is hidden rather
            // than left blank.
            noteContentView.setVisibility(View.GONE);
        } else {
            noteContentView.setVisibility(View.VISIBLE);
            noteTextView.setText(sessionSummary.getAdditionalInfoNote());
        }

        //Weather
        int weatherIcon = WorkoutResourceMapper.getWeatherIcon(sessionSummary.getAdditionalInfoWeather());
        // weatherIcon also decides the wind text case and, together with the other values, whether
        // the weather card shows at all.
        int weatherName = WorkoutResourceMapper.getWeatherName(sessionSummary.getAdditionalInfoWeather());
        if (weatherIcon != 0) {
            weatherImageView.setImageResource(weatherIcon);
            weatherImageView.setVisibility(View.VISIBLE);
        } else {
            weatherImageView.setVisibility(View.GONE);
        }

        //Temperature
        float temp = sessionSummary.getAdditionalInfoTemperature();
        // An empty temperature text yields a placeholder dash instead of a bare degree sign.
        if (WorkoutResourceMapper.getTemperatureText(temp, 0).equals("")) {
            temperatureTextView.setText("-°");
        } else {
            temperatureTextView.setText(WorkoutResourceMapper.getTemperatureText(temp, 0) + "°");
        }

        //Wind
        float wind = sessionSummary.getAdditionalInfoWindSpeed();
        // Three cases: no wind and no weather icon leaves the text invisible; positive wind shows
        // the speed; zero wind with a mapped icon shows the weather name instead.
        if (wind <= 0 && weatherIcon == 0) {
            weatherWindText.setVisibility(View.INVISIBLE);
        } else {
            if (wind > 0) {
                windSpeedContainer.setVisibility(View.VISIBLE);
                weatherWindText.setVisibility(View.VISIBLE);
                weatherWindText.setText(WorkoutResourceMapper.getWindSpeedText(wind, getActivity()));
            } else {
                weatherWindText.setVisibility(View.VISIBLE);
                weatherWindText.setText(weatherName);
            }
        }

        //Humidity
        int hum = sessionSummary.getAdditionalInfoHumidity();
        // Zero or negative humidity counts as not recorded; INVISIBLE keeps the view's space in
        // the layout.
        if (hum <= 0) {
            humidtyTextView.setVisibility(View.INVISIBLE);
        } else {
            humidtyTextView.setVisibility(View.VISIBLE);
            humidtyTextView.setText(getString(R.string.humidity) + " " + WorkoutResourceMapper.getHumidityText(hum));
        }

        // The card is hidden only when all four values are missing, so a temperature text alone
        // keeps it visible.
        if (weatherIcon == 0 && wind <= 0 && hum <= 0 && WorkoutResourceMapper.getTemperatureText(temp, 0).equals("")) {
            weatherCard.setVisibility(View.GONE);
        } else {
            weatherCard.setVisibility(View.VISIBLE);
        }


        // Both counters show or hide together: with 3 cheers received and 0 friends, both are
        // shown and the second reads 0.
        if (sessionSummary.getNumberOfCheeringsReceived() <= 0 && sessionSummary.getNumberOfFriendsCheered() <= 0) {
            numberOfCheersReceivedContainer.setVisibility(View.GONE);
            numberOfFriendsCheeredContainer.setVisibility(View.GONE);
        } else {
            numberOfCheersReceivedContainer.setVisibility(View.VISIBLE);
            numberOfFriendsCheeredContainer.setVisibility(View.VISIBLE);
            numberOfCheersReceived.setText(String.format("%d", sessionSummary.getNumberOfCheeringsReceived()) + " " + getString(R.string.received_cheers));
            numberOfFriendsCheered.setText(String.format("%d", sessionSummary.getNumberOfFriendsCheered()) + " " + getString(R.string.people_cheered));
        }

        // restartLoader discards any earlier geotag query and creates a new one through
        // onCreateLoader, which reads the summary just stored; forceLoad starts it at once.
        getLoaderManager().restartLoader(1234, null, this).forceLoad();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Filters geotags by the current summary's session id; sessionSummary is set because only
        // the summary handler starts this loader.
        String where = "internalSessionId = " + sessionSummary.getSessionId();
        return new CursorLoader(getActivity(), DradatroContentProvider.sessionGeotagsUri, null, where, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Real photos come from the cursor and dummy photos from the summary, so both flags are
        // recomputed on every load.
        images = CursorContentValuesHelper.readGeotaggedPhotoList(cursor);
        dummyImages = GeoTagPhotoUtils.getGeotaggedPhotos(getActivity(), sessionSummary);

        hasImages = images.size() > 0;
        hasDummyImages = !dummyImages.isEmpty();

        onImagesLoaded();
    }

    public void onImagesLoaded() {
        // Stops when there is no live activity, since the slideshow and the colour resource both
        // depend on it.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (images == null || sessionSummary == null) {
            return;
        }

        // Priority is real photos first, then dummy photos, and otherwise a plain background in
        // the primary colour.
        if (hasImages) {
            geoTagFragment.setImageUrls(DradatroUtils.getPhotoUris(images));
        } else if (hasDummyImages) {
            geoTagFragment.setImageUrls(DradatroUtils.getPhotoUris(dummyImages));
        } else {
            geoTagFragment.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.primary)));
        }

        updateImageControlVisibilities();
    }

    private void updateImageControlVisibilities() {
        // The touch area is enabled only when a tap has an action: real photos to browse or street
        // view to expand.
        showImagesTouchView.setEnabled(hasImages || hasStreetView);
        // The camera placeholder shows only when neither photos nor street view can fill the image
        // area.
        cameraImage.setVisibility((hasImages || hasDummyImages || hasStreetView) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    public void onEventMainThread(SessionData sessionData) {
        // Returns early unless there is a non-empty GPS trace and a street view child to position.
        if (sessionData == null || root == null || sessionData.gpsTrace == null || sessionData.gpsTrace.isEmpty() || streetViewFragment == null) {
            return;
        }

        int gpsCount = sessionData.gpsTrace.size();

        // Traces with fewer than ten points yield one sample; longer traces yield exactly ten.
        if (gpsCount < 10) {
            gpsCount = 1;
        } else {
            gpsCount = 10;
        }

        List<LatLng> locations = new ArrayList<LatLng>(gpsCount);
        for (int gpsIndex = 0; gpsIndex < gpsCount; gpsIndex++) {
            // Takes index (i + 1) / gpsCount of the last index, so the first point is skipped and
            // the last is always taken. For example, 25 points give indices 2, 4, 7, 9, 12, 14,
            // 16, 19, 21 and 24, while 5 points give only index 4.
            SessionGpsData data = sessionData.gpsTrace.get((int) (((float) (gpsIndex + 1) / gpsCount) * (sessionData.gpsTrace.size() - 1)));
            locations.add(new LatLng(data.getLatitude(), data.getLongitude()));
        }

        // Positions are passed only after a summary has supplied the session id; a trace that
        // arrives earlier is dropped.
        if (sessionSummary != null) {
            streetViewFragment.setPositions(sessionSummary.getSessionId(), locations);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press only to collapse expanded street view; returning false leaves
        // the press to the caller.
        if (expanded) {
            collapseStreetView();
            return true;
        }
        return false;
    }

    @Override
    public void onStreetViewReady(boolean hasStreetViews) {
        // Records whether street views exist, re-enables the child's controls and refreshes the
        // tap and camera state.
        this.hasStreetView = hasStreetViews;
        streetViewFragment.setControlsEnabled(true);
        updateImageControlVisibilities();
        if (hasStreetViews) {
            // With photos as well, the street view button is offered next to the slideshow.
            // Without photos, the slideshow is stopped and hidden and street view becomes the
            // mode, so a tap expands it.
            if (hasImages) {
                showGeotagsView.setVisibility(View.GONE);
                showStreetView.setVisibility(View.VISIBLE);
            } else {
                showGeotagsView.setVisibility(View.GONE);
                showStreetView.setVisibility(View.GONE);
                geoTagFragment.stopPlayback();
                root.findViewById(R.id.fragment_session_detail_additional_info_geotags).setVisibility(View.GONE);
                imageMode = IMAGE_MODE_STREETVIEW;
            }
        }
    }

    @Override
    public void onPageSelected() {

    }

    @Override
    public void onPageOffsetChanged(int pageIndex, float positionOffset) {

    }

    public int getInstalledGooglePlayVersionCode() {
        // Stays -1 when the package is not installed, so the comparison in onCreateView fails.
        int versionCode = -1;
        try {
            versionCode = getActivity().getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private void setConnectionErrorVisibility() {
        // Uses the fully qualified name because the imported DradatroUtils is the one from
        // com.dradatro.android.util.
        boolean networkAvailable = com.dradatro.android.common.util.DradatroUtils.isNetworkAvailable(getActivity());
        streetViewErrorMessageContainer.setVisibility(networkAvailable ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (!expanded) {
            // parallax: the street view moves at half the scroll speed, its controls stay in place
            streetViewContainer.setTranslationY(-scrollY / 2);
            // For example, scrollY 101 moves the container by -50 (integer division) and the
            // controls by (int) 50.5, which is 50.
            streetViewControls.setTranslationY((int) -(-scrollY / 2f));
        }
    }

    /**
     * Behaviour rule evaluated from onCreateView; when satisfied, it reveals the cheering
     * promotion card.
     */
    private class CheeringIntroductionRule extends BehaviourRule {

        @Override
        public Long[] getRequestedIds() {
            // Requests this single behaviour record, the same id that evaluateInternally reads.
            return new Long[]{402653184L};
        }

        /**
         * Satisfied as long as the requested behaviour has not been recorded yet.
         */
        @Override
        public boolean evaluateInternally(LongSparseArray<BehaviourRecord> rawBehaviourData) {
            return rawBehaviourData.get(402653184L).getCount() < 1;
        }

        /**
         * Shows the cheering card promotion.
         */
        @Override
        public void onSatisfied(TaskQueue.TaskCallback taskCallback) {
            // Reports completion to the task queue before revealing the card.
            taskCallback.onFinished(true);
            cheeringCardPromotion.setVisibility(View.VISIBLE);
        }

        @Override
        public void destroy() {

        }
    }
}

/*
 * Runs an automatic slow camera tour in a Street View panorama across a list of positions, using
 * points of interest found near each position when they are available. setPositions stores the
 * positions, jumps to the first one and starts a background task that loads a per-session cache
 * from disk or, failing that, from a nearby-places lookup. Each panorama change sends a message to
 * animationHandler, which calls animateNext and, for camera moves, schedules itself again after
 * the animation's duration. animateNext shares positionIdx, animationCount and animationType
 * across calls, and prefers the cache set by the task over the raw positions.
 */
package com.dradatro.android.fragments.bolt;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.gson.Gson;
import com.dradatro.android.common.util.FileUtil;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.data.StreetViewCache;
import com.dradatro.android.data.StreetViewCacheItem;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.util.poi.PoiServiceHelper;
import com.dradatro.android.util.poi.data.NearbyResponse;
import com.dradatro.android.util.poi.data.Result;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class KenBurnsStreetViewFragment extends SupportStreetViewPanoramaFragment implements StreetViewPanorama.OnStreetViewPanoramaChangeListener {
    private static final String LT = "KenBurnsStreetViewFragment";
    /**
     * Shared by every random choice in animateNext; Random.nextInt() without a bound can be
     * negative, which widens the ranges computed below.
     */
    private final Random random = new Random();
    private Handler handler;
    /**
     * Cycles 0, 1, 2 to pick the camera style of the next animation.
     */
    private int animationType = 0;
    /**
     * Index into the cache items when a cache is present, otherwise into positions; it is wrapped
     * by whichever list is used at the time.
     */
    private int positionIdx = 0;
    private StreetViewPanoramaLocation currentLocation;
    private final List<LatLng> positions = new ArrayList<LatLng>();
    private View root;
    private LoadStreetViewPlacesTask loadStreetViewPlacesTask;
    private boolean playbackEnabled = true;
    private StreetViewCache streetViewCache;
    /**
     * Counts camera animations since the last position change; it reaches 3 before a move.
     */
    private int animationCount;
    /**
     * Kept so onViewCreated can apply a value set before the panorama existed.
     */
    private boolean controlsEnabled = false;


    public static KenBurnsStreetViewFragment newInstance() {
        return new KenBurnsStreetViewFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogFacade.debug(LT, "onCreate");
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogFacade.debug(LT, "onDestroy");

        // Only the plain handler is cleared here; animationHandler stops acting because
        // handleMessage returns once isAdded() is false.
        handler.removeCallbacksAndMessages(null);
        // Cancelling with interruption lets loadFromNetwork stop at its next isCancelled check.
        if (loadStreetViewPlacesTask != null) loadStreetViewPlacesTask.cancel(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        StreetViewPanorama streetViewPanorama = getStreetViewPanorama();
        // Registered here because panorama changes are what start each animation chain.
        if (streetViewPanorama != null)
            streetViewPanorama.setOnStreetViewPanoramaChangeListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        root = view;

        final StreetViewPanorama streetViewPanorama = getStreetViewPanorama();
        if (streetViewPanorama != null) {
            streetViewPanorama.setStreetNamesEnabled(false);
            // Reapplies the stored flag now that the panorama exists.
            setControlsEnabled(controlsEnabled);
        }
    }

    private boolean firstPanoramaLoaded = false;

    @Override
    public void onStreetViewPanoramaChange(StreetViewPanoramaLocation location) {
        // The parent is told only once whether the first location resolved; a null location means
        // no panorama was found there.
        if (!firstPanoramaLoaded) {
            firstPanoramaLoaded = true;
            boolean known = location != null;

            if (getParentFragment() instanceof StreetViewListener) {
                ((StreetViewListener) getParentFragment()).onStreetViewReady(known);
            }
        }
        if (location != null) {
            currentLocation = location;

            if (playbackEnabled) {
                // After animateNext moves the panorama it returns 0 and schedules nothing, so this
                // callback is what restarts the camera loop at the new place.
                animationHandler.sendEmptyMessage(0);
            }
        }
    }

    private Handler animationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops messages that arrive after the fragment is detached.
            if (!isAdded()) return;

            final StreetViewPanorama streetViewPanorama = getStreetViewPanorama();
            if (streetViewPanorama != null) {
                int animationDuration = animateNext(streetViewPanorama);

                // Clearing pending messages keeps a single chain alive when a panorama change and
                // a scheduled message overlap.
                removeCallbacksAndMessages(null);
                if (animationDuration > 0)
                    sendEmptyMessageDelayed(0, animationDuration);
            }
        }
    };

    private int animateNext(StreetViewPanorama streetViewPanorama) {
        int animationDuration = 0;
        // Starting at 0, counts 0, 1 and 2 animate the camera and count 3 moves, so each stop gets
        // three animations, one of each type, and a single position never moves.
        boolean shouldMove = positions.size() > 1 && ((animationCount > 0) && (animationCount % 3 == 0));

        if (shouldMove) {
            animationCount = 0;

            if (streetViewCache != null && !streetViewCache.items.isEmpty()) {
                LogFacade.debug(LT, "Using streetview cache for points");

                positionIdx++;
                // With a cache, the index wraps by the item count, which can be smaller than
                // positions; with 5 items, positionIdx 4 becomes 5 and wraps to 0.
                positionIdx = positionIdx % streetViewCache.items.size();

                StreetViewCacheItem item = streetViewCache.items.get(positionIdx);
                streetViewPanorama.setPosition(new LatLng(item.panoramaLat, item.panoramaLng));
            } else {
                LogFacade.debug(LT, "Not using streetview cache");

                positionIdx++;
                positionIdx = positionIdx % positions.size();

                streetViewPanorama.setPosition(positions.get(positionIdx));
            }
        } else {
            // The signed remainder lies in -4999..4999, so durations run from 9001 to 18999 ms and
            // are always positive.
            animationDuration = random.nextInt() % 5000 + 14000;
            // The tilt below is random.nextInt(10) - 2, already within -2..7, so the clamps leave
            // it unchanged.
            StreetViewPanoramaCamera.Builder builder = new StreetViewPanoramaCamera.Builder();

            // set tilt
            builder.tilt(Math.min(Math.max(-2, random.nextInt(10) - 2), 7));

            // set bearing & zoom
            switch (animationType) {
                case 0:
                    // The random offset is 1..99 degrees from the current bearing, but when the
                    // location has street links the camera instead faces along the first link.
                    int bearing = (int) streetViewPanorama.getPanoramaCamera().bearing + random.nextInt() % 50 + 50;
                    if (currentLocation != null && currentLocation.links.length > 0)
                        bearing = (int) currentLocation.links[0].bearing;

                    builder.zoom(0);
                    builder.bearing(bearing);
                    break;
                case 1:
                    // Offsets run from -16 to 6 degrees, and zoom from 0 to 2 because the
                    // remainder of 2 can be -1, 0 or 1.
                    builder.bearing(random.nextInt() % 12 - 5 + streetViewPanorama.getPanoramaCamera().bearing);
                    builder.zoom(random.nextInt() % 2 + 1);
                    break;
                case 2:
                    int bearingToPoi;
                    if (streetViewCache != null) {
                        // The index may have been advanced against positions before the cache
                        // arrived, so it can exceed the item count.
                        StreetViewCacheItem item = positionIdx < streetViewCache.items.size() ? streetViewCache.items.get(positionIdx) : null;
                        if (item != null && item.poiLat != null && item.poiLng != null) {
                            LogFacade.debug(LT, "Using streetview poi: " + item.poiName);

                            // Points the camera from the panorama point toward the nearby place
                            // found for it.
                            bearingToPoi = (int) DradatroUtils.bearing(item.panoramaLat, item.panoramaLng, item.poiLat, item.poiLng);
                        } else {
                            LogFacade.debug(LT, "Random movement");
                            // Offset from the current bearing is -134..44 degrees, since the
                            // remainder lies in -89..89.
                            bearingToPoi = (int) streetViewPanorama.getPanoramaCamera().bearing + random.nextInt() % 90 - 45;
                        }
                    } else {
                        LogFacade.debug(LT, "Random movement");
                        bearingToPoi = (int) streetViewPanorama.getPanoramaCamera().bearing + random.nextInt() % 90 - 45;
                    }

                    builder.bearing(bearingToPoi);
                    builder.zoom(0);
                    break;
            }

            streetViewPanorama.animateTo(builder.build(), animationDuration);
            // Advances only on camera animations, so a move leaves the next style unchanged.
            animationType = (animationType + 1) % 3;

            animationCount++;
        }
        return animationDuration;
    }

    /**
     * Requires a non-empty list when the panorama exists because it jumps to the first entry;
     * sessionId names the disk cache file. Without a panorama only the list is stored and no task
     * starts.
     */
    public void setPositions(int sessionId, List<LatLng> positions) {
        LogFacade.debug(LT, "setPositions");

        this.positions.clear();
        this.positions.addAll(positions);
        StreetViewPanorama streetViewPanorama = getStreetViewPanorama();
        if (streetViewPanorama != null) {
            // Drops the old session's cache so animateNext falls back to the new positions until
            // the task finishes.
            streetViewCache = null;

            if (loadStreetViewPlacesTask != null) loadStreetViewPlacesTask.cancel(true);
            loadStreetViewPlacesTask = new LoadStreetViewPlacesTask(sessionId, positions);
            loadStreetViewPlacesTask.execute();

            // Setting the position triggers onStreetViewPanoramaChange, which starts playback if
            // enabled.
            streetViewPanorama.setPosition(positions.get(0));
        }
    }

    /**
     * Gesture and navigation settings are applied only when a panorama exists; otherwise the flag
     * waits for onViewCreated.
     */
    public void setControlsEnabled(boolean enabled) {
        controlsEnabled = enabled;
        StreetViewPanorama streetViewPanorama = getStreetViewPanorama();
        if (streetViewPanorama != null) {
            streetViewPanorama.setZoomGesturesEnabled(controlsEnabled);
            streetViewPanorama.setUserNavigationEnabled(controlsEnabled);
            streetViewPanorama.setPanningGesturesEnabled(controlsEnabled);
        }
    }

    /**
     * Clears any pending message and animates at once, so repeated calls do not stack chains.
     */
    public void startPlayback() {
        playbackEnabled = true;
        if (isAdded()) {
            animationHandler.removeCallbacksAndMessages(null);
            animationHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Clearing playbackEnabled also stops panorama changes from restarting the chain.
     */
    public void stopPlayback() {
        playbackEnabled = false;
        if (isAdded()) {
            animationHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Implemented by the parent fragment to learn whether the first panorama resolved.
     */
    public interface StreetViewListener {
        void onStreetViewReady(boolean known);
    }

    /**
     * Returns the disk cache for the session if readable, otherwise builds one from nearby-place
     * lookups and saves it.
     */
    class LoadStreetViewPlacesTask extends AsyncTask<Void, Void, StreetViewCache> {
        private final int sessionId;
        private final List<LatLng> positions;
        private PoiServiceHelper poiService;
        private String cacheDir;

        public LoadStreetViewPlacesTask(int sessionId, List<LatLng> positions) {
            this.sessionId = sessionId;
            // Copies the list so later changes by the caller do not reach the background thread.
            this.positions = new ArrayList<LatLng>(positions.size());
            this.positions.addAll(positions);

            poiService = new PoiServiceHelper();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resolved on the main thread because it needs the activity.
            cacheDir = FileUtil.getCacheDirPath(getActivity());

        }

        @Override
        protected StreetViewCache doInBackground(Void... params) {
            Gson gson = new Gson();

            // One file per session, so a repeated session reuses earlier lookups without network
            // access.
            File file = new File(cacheDir, "streetview_" + sessionId);
            StreetViewCache streetViewCache = loadFromDisk(gson, file);

            // The network is used only when the disk cache is missing or unreadable, and a result
            // is saved only if it has at least one item.
            if (streetViewCache == null && !positions.isEmpty()) {
                StreetViewCache networkCache = loadFromNetwork();

                if (networkCache != null && !networkCache.items.isEmpty()) {
                    writeToDisk(gson, file, networkCache);
                    return networkCache;
                }
            }

            return streetViewCache;
        }

        @Override
        protected void onPostExecute(StreetViewCache streetViewCache) {
            // Runs only if the task was not cancelled; a null result leaves animateNext using the
            // plain positions.
            KenBurnsStreetViewFragment.this.streetViewCache = streetViewCache;
        }

        private StreetViewCache loadFromDisk(Gson gson, File file) {
            if (file.exists()) {
                try {
                    FileReader reader = new FileReader(file);
                    try {
                        // Parse and read failures are caught below and reported as a null cache.
                        return gson.fromJson(reader, StreetViewCache.class);
                    } finally {
                        reader.close();
                    }
                } catch (Exception e) {
                    LogFacade.debug(LT, "LoadStreetViewPlacesTask, failed to load from cache", e);
                }
            } else {
                LogFacade.debug(LT, "LoadStreetViewPlacesTask, cache file not found");
            }

            return null;
        }

        private void writeToDisk(Gson gson, File file, StreetViewCache streetViewCache) {
            LogFacade.debug(LT, "LoadStreetViewPlacesTask, writeToDisk");
            try {
                String json = gson.toJson(streetViewCache);

                FileWriter writer = new FileWriter(file);
                writer.write(json);
                writer.flush();
                writer.close();
            } catch (IOException e) {
                LogFacade.debug(LT, "LoadStreetViewPlacesTask, failed to write to disk", e);
            }
        }

        private StreetViewCache loadFromNetwork() {
            LogFacade.debug(LT, "LoadStreetViewPlacesTask, loadFromNetwork");

            // Timestamp and session id are stored with the items in the saved JSON.
            StreetViewCache result = new StreetViewCache();
            result.createdAt = System.currentTimeMillis();
            result.sessionId = sessionId;

            for (LatLng pos : positions) {
                // Cancellation discards partial results and returns an empty cache, which
                // doInBackground neither saves nor returns.
                if (isCancelled()) {
                    LogFacade.debug(LT, "LoadStreetViewPlacesTask, cancelled, clear cache");
                    result = new StreetViewCache();
                    break;
                }
                // POI fields stay null when no place is found, which the bearing code in
                // animateNext checks.
                StreetViewCacheItem item = new StreetViewCacheItem(pos.latitude, pos.longitude);

                try {
                    NearbyResponse response = poiService.nearby(pos);

                    if (response.results != null && !response.results.isEmpty()) {
                        LogFacade.debug(LT, "POI found");
                        // Only the first returned place is kept for each position.
                        Result firstPoi = response.results.get(0);

                        item.poiLat = firstPoi.geometry.location.lat;
                        item.poiLng = firstPoi.geometry.location.lng;
                        item.poiName = firstPoi.vicinity;
                    } else {
                        LogFacade.debug(LT, "NO POI found");
                    }

                    // A position whose lookup throws is skipped, so items can be fewer than
                    // positions and their indices no longer line up.
                    result.items.add(item);
                } catch (Exception e) {
                    LogFacade.debug(LT, "LoadStreetViewPlacesTask, failed to load", e);
                }
            }

            LogFacade.debug(LT, "FINISHED");

            return result;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            LogFacade.debug(LT, "LoadStreetViewPlacesTask, onCancelled");
        }
    }

}

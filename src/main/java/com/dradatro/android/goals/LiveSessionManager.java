/*
 * Collects GPS and heart rate samples and geotagged photos during a workout and sends them to a
 * server-side live session. startSession asks the server for a session id asynchronously, and
 * sensorValueReceived and addGeoTaggedPhoto fill in-memory lists while the session runs.
 * uploadPendingData sends the part of each list past its sent index, and the success callbacks
 * remove the confirmed items and move the index back by the same amount. Cheering audio from
 * update responses is played through events or downloaded via cheeringHandler, and Twitter sharing
 * runs through twitterShareHandler. stopSession flushes what is left and resets everything; the
 * mutable state is guarded by this object's monitor.
 */
package com.dradatro.android.goals;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import at.dradatro.server.comm.resources.data.assets.GeotaggedPhotoBean;
import at.dradatro.server.comm.resources.data.assets.GeotaggedPhotoBeanResponse;
import at.dradatro.server.comm.resources.data.livetracking.CheeringInfo;
import at.dradatro.server.comm.resources.data.sportsession.LocationUpdateResponse;

import com.dradatro.android.common.sharing.provider.FacebookAppProvider;
import com.dradatro.android.common.sharing.provider.TwitterAppProvider;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.data.GeotaggedPhoto;
import com.dradatro.android.data.LocationData;
import com.dradatro.android.data.SensorData;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.events.geoTaggedPhoto.AddGeoTaggedPhotoEvent;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.events.voiceFeedback.SessionDataEvent;
import com.dradatro.android.interfaces.TwitterAppInterface;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.heartrate.data.HeartRateDataNew;
import com.dradatro.android.sensor.heartrate.data.RawHeartRateData;
import com.dradatro.android.util.LiveTrackingTweet;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.util.async.FileDownloadTask;
import com.dradatro.android.util.async.WebserviceDataWrapper;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.LiveTrackingSettings;
import com.dradatro.android.viewmodel.RouteViewModel;
import com.dradatro.android.viewmodel.DradatroAppSettings;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callback.DownloadListener;
import com.dradatro.android.webservice.callback.WebserviceCallback;

import gueei.binding.Observable;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class LiveSessionManager {
    /**
     * Read once at construction; each successful update response writes the server's batch limit
     * and update interval back into these settings.
     */
    private final DradatroAppSettings appSettings = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings();
    /**
     * Keeps startSession from sending a second start request; it is cleared by a start error and
     * by resetState.
     */
    private boolean sessionStartRequested = false;
    private boolean liveSessionActive = false;
    /**
     * Type and start time are kept so that uploadPendingData can retry startSession with the same
     * values after a failed start.
     */
    private int sessionType = -1;
    private long sessionStartTime = -1;
    private TwitterAppInterface twitterClient;
    /**
     * Time of the last start attempt or successful upload; the error callbacks compare it with the
     * current time to drop cached samples older than 10 minutes.
     */
    private long lastCacheTimestamp = -1;
    private List<SessionGpsData> gpsDataPoints = new LinkedList();
    /**
     * Items before this index are already part of a request in flight and items from it onward are
     * new; the same scheme applies to sentHeartRateIndex and sentPhotoIndex.
     */
    private int sentGpsIndex = 0;
    private List<HeartRateDataNew> heartRateDataPoints = new LinkedList();
    private int sentHeartRateIndex = 0;
    /**
     * -1 makes the first heart rate sample pass the 5-second gap check in sensorValueReceived.
     */
    private long lastHeartRateTimestamp = -1;
    private List<GeotaggedPhoto> geoTaggedPhotos = new LinkedList();
    private int sentPhotoIndex = 0;
    /**
     * -1 means no server session is known; uploadPendingData and resumeSession test for this
     * value.
     */
    private int serverSessionId = -1;
    /**
     * Both handlers are created with the no-argument Handler constructor, so their messages run on
     * the looper of the thread that builds this manager.
     */
    private Handler cheeringHandler;
    private Handler twitterShareHandler;

    /**
     * A failure to create the Twitter client is caught as Throwable so that live tracking still
     * works; a null twitterClient turns off the share step in the start callback.
     */
    public LiveSessionManager(final Context context) {
        this.sessionStartRequested = false;
        this.gpsDataPoints = new LinkedList();
        this.heartRateDataPoints = new LinkedList();
        this.geoTaggedPhotos = new LinkedList();
        try {
            this.twitterClient = TwitterAppProvider.getInstance(context);
        } catch (Throwable e) {
            this.twitterClient = null;
            LogFacade.wtf("LiveSessionManager", "failed to create twitter client in order to share live session");
        }
        this.lastHeartRateTimestamp = -1L;
        this.cheeringHandler = new Handler() {
            @Override
            public final void handleMessage(Message message) {
                // Messages that do not carry a CheeringInfo are ignored; the cheering URL is
                // downloaded with fallback enabled, and DownloadCallback plays the file.
                if (message != null && message.obj != null && (message.obj instanceof CheeringInfo)) {
                    CheeringInfo cheeringInfo = (CheeringInfo) message.obj;
                    FileDownloadTask downloadTask = new FileDownloadTask(context, new DownloadCallback());
                    downloadTask.enableFallback(true);
                    downloadTask.execute(new String[]{cheeringInfo.getUrl()});
                }
            }
        };
        this.twitterShareHandler = new Handler() {
            @Override
            public final void handleMessage(Message message) {
                // message.what holds the server session id that startSession posted; negative
                // values are ignored.
                if (message != null && message.what >= 0) {
                    new TwitterShareTask(context).execute(Integer.valueOf(message.what));
                }
            }
        };
    }

    /**
     * Attaches to a server session that already exists without calling the server, so a later
     * startSession is skipped; a negative id leaves the state unchanged.
     */
    public final void beginSession(final int existingServerSessionId) {
        if (existingServerSessionId >= 0) {
            this.liveSessionActive = true;
            this.serverSessionId = existingServerSessionId;
            this.sessionStartRequested = true;
            this.lastCacheTimestamp = System.currentTimeMillis();
            this.lastHeartRateTimestamp = -1L;
        }
    }

    /**
     * Does nothing once a start has been requested. Otherwise it records type and start time, adds
     * a Facebook token only when social sharing is allowed, the token is not empty and publish
     * permission is granted, adds the current route's server id, and sends the start request.
     */
    public final synchronized void startSession(final Context context, final int type, final long startTime) {
        if (this.sessionStartRequested) {
            LogFacade.warn("LiveSessionManager", "startSession already called once (sessionStart:" + this.sessionStartTime + ", now: " + System.currentTimeMillis() + ") -> do not start again -> so the server starts only one liveSession");
        } else {
            LogFacade.info("LiveSessionManager", "startSession called, startTime: " + startTime + ", systemTime " + System.currentTimeMillis());
            this.lastCacheTimestamp = System.currentTimeMillis();
            this.sessionType = type;
            this.sessionStartTime = startTime;
            this.lastHeartRateTimestamp = -1L;
            LiveTrackingSettings liveTrackingSettings = DradatroViewModel.getInstance().getSettingsViewModel().getLiveTrackingSettings();
            String facebookToken = null;
            if (liveTrackingSettings.allowShareOnSocialNetworks.get().booleanValue()) {
                String accessToken = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().fbAccessToken.get();
                if (!accessToken.equalsIgnoreCase("") && FacebookAppProvider.getInstance().hasPermission("publish_actions")) {
                    facebookToken = accessToken;
                }
            }
            Observable<RouteViewModel> routeViewModel = DradatroViewModel.getInstance().getCurrentSessionViewModel().routeViewModel;
            String serverRouteId = null;
            if (routeViewModel != null && routeViewModel.get() != null && routeViewModel.get().getServerRouteId() != null) {
                serverRouteId = routeViewModel.get().getServerRouteId();
            }
            Webservice.startLiveSession(WebserviceDataWrapper.getLiveSessionStartRequest(liveTrackingSettings.allowCheering.get().booleanValue(), facebookToken, false, null, type, startTime, serverRouteId), new WebserviceCallback() {
                @Override
                public final void onSuccess(int callId, Object response) {
                    // An Integer response is the new server session id; it is stored in the
                    // session database and the view model before the optional Twitter share.
                    if ((response instanceof Integer)) {
                        LogFacade.info("LiveSessionManager", "successfully started liveSession, systemTime " + System.currentTimeMillis());
                        LiveSessionManager.this.serverSessionId = ((Integer) response).intValue();
                        SessionDatabase.getInstance(context).updateServerSessionId(LiveSessionManager.this.serverSessionId);
                        DradatroViewModel.getInstance().getCurrentSessionViewModel().setServerSessionId(LiveSessionManager.this.serverSessionId);
                        if ((DradatroViewModel.getInstance().getSettingsViewModel().getLiveTrackingSettings().allowShareOnSocialNetworks.get().booleanValue()) && (LiveSessionManager.this.twitterClient != null) && (LiveSessionManager.this.twitterClient.hasAccessToken())) {
                            LiveSessionManager.this.twitterShareHandler.sendEmptyMessage(LiveSessionManager.this.serverSessionId);
                        }
                    } else {
                        LogFacade.warn("LiveSessionManager", "successfully started liveSession, NO INTEGER!, systemTime " + System.currentTimeMillis());
                    }
                    // liveSessionActive is set in both branches, so with a non-Integer response
                    // the session becomes active with whatever serverSessionId was held before.
                    LiveSessionManager.this.liveSessionActive = true;
                }

                @Override
                public final void onError(int callId, Exception e, String errorResponse) {
                    LogFacade.error("LiveSessionManager", "error while starting liveSession, systemTime " + System.currentTimeMillis(), e);
                    // Resetting the id to -1 and clearing sessionStartRequested lets the next
                    // uploadPendingData call try startSession again.
                    LiveSessionManager.this.liveSessionActive = false;
                    LiveSessionManager.this.serverSessionId = -1;
                    LiveSessionManager.this.sessionStartRequested = false;
                    long now = System.currentTimeMillis();
                    // drop cached data that has not been sent for 10 minutes
                    if (LiveSessionManager.this.lastCacheTimestamp + 600000L < now) {
                        synchronized (LiveSessionManager.this) {
                            LiveSessionManager.this.gpsDataPoints.clear();
                            LiveSessionManager.this.sentGpsIndex = 0;
                            LiveSessionManager.this.heartRateDataPoints.clear();
                            LiveSessionManager.this.sentHeartRateIndex = 0;
                            LiveSessionManager.this.lastCacheTimestamp = now;
                            LogFacade.debug("dradatro", "Clearing live tracking cache");
                        }
                    }
                }
            });
            // Set right after the request is sent, before its callback has reported success or
            // failure.
            this.sessionStartRequested = true;
        }
    }

    /**
     * Sends only the samples past the sent indices, passed through DradatroUtils.sampleList with
     * the server limit, and then resets at once without waiting for the response. Earlier update
     * callbacks that arrive after the reset find empty lists, so removeAll returns false and the
     * indices are not changed.
     */
    public final synchronized void stopSession() {
        int maxLocations = this.appSettings.liveTrackingMaxLocations.get().intValue();
        List gpsBatch = new LinkedList();
        gpsBatch.addAll(DradatroUtils.sampleList(this.gpsDataPoints.subList(this.sentGpsIndex, this.gpsDataPoints.size()), maxLocations));
        List heartRateBatch = new LinkedList();
        heartRateBatch.addAll(DradatroUtils.sampleList(this.heartRateDataPoints.subList(this.sentHeartRateIndex, this.heartRateDataPoints.size()), maxLocations));
        Webservice.endLiveSession(WebserviceDataWrapper.getLiveSessionEndRequest(this.serverSessionId, gpsBatch, heartRateBatch, null, null, DradatroViewModel.getInstance().getCurrentSessionViewModel()), this.serverSessionId, new WebserviceCallback() {
            @Override
            public final void onSuccess(int callId, Object response) {
                LogFacade.debug("LiveSessionManager", "successfully stopped liveSession");
            }

            @Override
            public final void onError(int callId, Exception e, String errorResponse) {
                LogFacade.error("LiveSessionManager", "error while stopping liveSession", e);
            }
        });
        resetState();
    }

    /**
     * With no active session and no server id, it retries the start; while paused (server id kept)
     * it does nothing. Otherwise it sends the new GPS and heart rate samples, then uploads each
     * new photo on its own.
     */
    public final synchronized void uploadPendingData(final Context context) {
        if (!this.liveSessionActive) {
            if (this.serverSessionId == -1) {
                startSession(context, this.sessionType, this.sessionStartTime);
            }
        } else if (this.gpsDataPoints != null && !this.gpsDataPoints.isEmpty() && this.gpsDataPoints.size() > this.sentGpsIndex && this.sentGpsIndex >= 0) {
            final int gpsCount = this.gpsDataPoints.size();
            int heartRateCount = this.heartRateDataPoints.size();
            int maxLocations = this.appSettings.liveTrackingMaxLocations.get().intValue();
            final List gpsBatch = new LinkedList();
            gpsBatch.addAll(DradatroUtils.sampleList(this.gpsDataPoints.subList(this.sentGpsIndex, gpsCount), maxLocations));
            final List heartRateBatch = new LinkedList();
            heartRateBatch.addAll(DradatroUtils.sampleList(this.heartRateDataPoints.subList(this.sentHeartRateIndex, heartRateCount), maxLocations));
            // The indices move forward before the asynchronous call, so a call made before the
            // response arrives does not send the same samples again.
            this.sentGpsIndex = gpsCount;
            this.sentHeartRateIndex = heartRateCount;
            Webservice.updateLiveSession(WebserviceDataWrapper.getLiveSessionUpdateRequest(this.serverSessionId, gpsBatch, heartRateBatch, null, null, DradatroViewModel.getInstance().getCurrentSessionViewModel()), this.serverSessionId, new WebserviceCallback() {
                @Override
                public final void onSuccess(int callId, Object response) {
                    if ((response instanceof LocationUpdateResponse)) {
                        LogFacade.debug("LiveSessionManager", "updateLocation, onSuccess!, systemTime " + System.currentTimeMillis());
                        try {
                            List<CheeringInfo> cheerings = ((LocationUpdateResponse) response).getCheerings();
                            if ((cheerings != null) && (!cheerings.isEmpty())) {
                                for (CheeringInfo cheeringInfo : cheerings) {
                                    // only mp3 cheerings are played; processing stops at the first other one
                                    if (!cheeringInfo.getMimeType().equals("audio/mp3")) {
                                        break;
                                    }
                                    if (cheeringInfo.getUrl().contains("file://")) {
                                        String filePath = cheeringInfo.getUrl().substring("file://".length());
                                        LogFacade.info("LiveSessionManager", "sayCheerings, cheering internal, file: " + filePath);
                                        SessionDataEvent sessionDataEvent = new SessionDataEvent(filePath);
                                        EventManager.getInstance().fireAsync(sessionDataEvent);
                                    } else {
                                        // Remote files are handed to cheeringHandler for download;
                                        // a URL that has neither prefix, including an https URL,
                                        // is skipped.
                                        if (cheeringInfo.getUrl().contains("http://")) {
                                            LogFacade.info("LiveSessionManager", "sayCheerings, cheering external, url: " + cheeringInfo.getUrl());
                                            Message cheeringMessage = new Message();
                                            cheeringMessage.obj = cheeringInfo;
                                            cheeringHandler.sendMessage(cheeringMessage);
                                        }
                                    }
                                }
                            }
                        } catch (ClassCastException classCastException) {
                            LogFacade.error("LiveSessionManager", "updateLocation, unexpected cheering data", classCastException);
                        }
                        appSettings.liveTrackingMaxLocations.set(((LocationUpdateResponse) response).getMaxNumberOfLocations());
                        appSettings.liveTrackingUpdateIntervall.set(((LocationUpdateResponse) response).getUpdateInterval());
                        synchronized (LiveSessionManager.this) {
                            // The indices go back by the batch size so they still mark the
                            // boundary after the list shrinks. Example: 13 points with the index
                            // at 10, and all 10 in the batch; after removal there are 3 points and
                            // the index is 0.
                            if (gpsDataPoints.removeAll(gpsBatch)) {
                                sentGpsIndex -= gpsBatch.size();
                            }
                            if (heartRateDataPoints.removeAll(heartRateBatch)) {
                                sentHeartRateIndex -= heartRateBatch.size();
                            }
                            lastCacheTimestamp = System.currentTimeMillis();
                        }
                    }
                }

                @Override
                public final void onError(int callId, Exception e, String errorResponse) {
                    // The sent indices stay advanced, so the failed samples are not put into later
                    // batches; they stay in the lists until the age check below clears them.
                    LogFacade.error("LiveSessionManager", "updateLocation, onError!, systemTime " + System.currentTimeMillis());
                    long now = System.currentTimeMillis();
                    // drop cached data that has not been sent for 10 minutes
                    if (LiveSessionManager.this.lastCacheTimestamp + 600000L < now) {
                        synchronized (LiveSessionManager.this) {
                            LiveSessionManager.this.gpsDataPoints.clear();
                            LiveSessionManager.this.sentGpsIndex = 0;
                            LiveSessionManager.this.heartRateDataPoints.clear();
                            LiveSessionManager.this.sentHeartRateIndex = 0;
                            LiveSessionManager.this.lastCacheTimestamp = now;
                            LogFacade.debug("dradatro", "Clearing live tracking cache");
                        }
                    }
                }
            });
            // New photos are taken past sentPhotoIndex, which is advanced at once; each photo is
            // uploaded separately, and a success stores the asset id by timestamp and removes that
            // photo.
            int photoCount = this.geoTaggedPhotos.size();
            List photos = new LinkedList();
            photos.addAll(this.geoTaggedPhotos.subList(this.sentPhotoIndex, photoCount));
            this.sentPhotoIndex = photoCount;
            Iterator iterator = photos.iterator();
            while (iterator.hasNext()) {
                final GeotaggedPhoto geotaggedPhoto = (GeotaggedPhoto) iterator.next();
                long sessionId = this.serverSessionId;
                GeotaggedPhotoBean geotaggedPhotoBean = null;
                if (geotaggedPhoto != null) {
                    Float longitude = null;
                    Float latitude = null;
                    if ((geotaggedPhoto.getLocation() != null)) {
                        longitude = geotaggedPhoto.getLocation().getLongitude();
                        latitude = geotaggedPhoto.getLocation().getLatitude();
                    }
                    LogFacade.error("dradatro", "webserviceDataWrapper liveTracking, getGeotaggedPhotoBean: " + geotaggedPhoto);
                    geotaggedPhotoBean = new GeotaggedPhotoBean(new File(geotaggedPhoto.getFileName()), sessionId, longitude, latitude, geotaggedPhoto.getTimestamp(), geotaggedPhoto.getDistance(), geotaggedPhoto.getDuration(), geotaggedPhoto.getNote(), geotaggedPhoto.getWidth(), geotaggedPhoto.getHeight());
                }
                final GeotaggedPhotoBean webserviceInput = geotaggedPhotoBean;
                Webservice.uploadGeotaggedPhoto(webserviceInput, new WebserviceCallback() {
                    @Override
                    public final void onSuccess(int callId, Object response) {
                        LogFacade.debug("LiveSessionManager", "uploadGeoTaggedPhoto, systemTime " + System.currentTimeMillis());
                        if ((response instanceof GeotaggedPhotoBeanResponse)) {
                            SessionDatabase.getInstance(context).updateGeotaggedPhotoAssetId(webserviceInput.getTimestamp(), ((GeotaggedPhotoBeanResponse) response).getAssetId().intValue());
                            synchronized (LiveSessionManager.this) {
                                // Removing one photo shifts the later ones down by one, so the
                                // index drops by one to keep marking the same boundary.
                                if (LiveSessionManager.this.geoTaggedPhotos.remove(geotaggedPhoto)) {
                                    LiveSessionManager.this.sentPhotoIndex = (-1 + LiveSessionManager.this.sentPhotoIndex);
                                }
                            }
                        }
                    }

                    @Override
                    public final void onError(int callId, Exception e, String errorResponse) {
                        LogFacade.error("LiveSessionManager", "uploadLocation, uploadGeotaggedPhoto:: onError!", e);
                    }
                });
            }
        }
    }

    /**
     * Stops buffering and uploading but keeps serverSessionId, so uploadPendingData neither sends
     * data nor starts a new session until resumeSession.
     */
    public final void pauseSession() {
        this.liveSessionActive = false;
    }

    /**
     * Reactivates only if a server session id is known; otherwise uploadPendingData's start retry
     * has to run first.
     */
    public final void resumeSession() {
        if (this.serverSessionId != -1) {
            this.liveSessionActive = true;
        }
    }

    /**
     * Buffers data only while the session is active. GPS points are taken only from the
     * LOCATION_GPS source, each with the current duration, distance and elevation values from the
     * view model; heart rate samples must not be negative and must pass the 5-second gap.
     */
    public final synchronized void sensorValueReceived(ProcessedSensorEvent<?> event) {
        if ((this.liveSessionActive) && (event != null) && (event.getSensorData() != null)) {
            SensorData dataPoint = event.getSensorData();
            CurrentSessionViewModel currentSessionViewModel = DradatroViewModel.getInstance().getCurrentSessionViewModel();
            switch (event.getSourceCategory()) {
                case LOCATION:
                    Sensor.SourceType sourceType = event.getSensorType();
                    if (sourceType == Sensor.SourceType.LOCATION_GPS) {
                        LocationData locationData = (LocationData) dataPoint;
                        SessionGpsData sessionGpsData = new SessionGpsData(locationData.getLocation(), currentSessionViewModel.duration.get().intValue(), currentSessionViewModel.distance.get().intValue(), locationData.getTimestamp(), currentSessionViewModel.elevationGain.get().intValue(), currentSessionViewModel.elevationLoss.get().intValue(), this.serverSessionId);
                        this.gpsDataPoints.add(sessionGpsData);
                    }
                    break;
                case HEART_RATE:
                    RawHeartRateData rawHeartRateData = (RawHeartRateData) dataPoint;
                    if (rawHeartRateData.getHeartRate() >= 0) {
                        // at most one heart rate sample every 5 seconds
                        if (Math.round((rawHeartRateData.getTimestamp() - this.lastHeartRateTimestamp) / 1000.0f) >= 5) {
                            // The gap is rounded to whole seconds, so 4.5 s is enough: with the
                            // last sample at 10000 ms, 14400 gives 4 and is dropped, and 14500
                            // gives 5 and is kept.
                            HeartRateDataNew heartRateData = new HeartRateDataNew(rawHeartRateData.getHeartRate(), rawHeartRateData.getTimestamp(), currentSessionViewModel.duration.get().intValue(), currentSessionViewModel.distance.get().intValue(), this.serverSessionId);
                            this.heartRateDataPoints.add(heartRateData);
                            this.lastHeartRateTimestamp = rawHeartRateData.getTimestamp();
                        }
                    }
                    break;
                default:
            }
        }
    }

    /**
     * Clears all buffers, indices and session flags; sessionType, sessionStartTime and
     * lastHeartRateTimestamp are kept, and startSession and beginSession reset the heart rate
     * timestamp.
     */
    private synchronized void resetState() {
        this.gpsDataPoints.clear();
        this.sentGpsIndex = 0;
        this.heartRateDataPoints.clear();
        this.sentHeartRateIndex = 0;
        this.geoTaggedPhotos.clear();
        this.sentPhotoIndex = 0;
        this.liveSessionActive = false;
        this.serverSessionId = -1;
        this.sessionStartRequested = false;
    }

    /**
     * Photos are queued even while the session is paused or not yet started, unlike sensor
     * samples, and are sent on the next upload that has new GPS data.
     */
    public final synchronized void addGeoTaggedPhoto(AddGeoTaggedPhotoEvent event) {
        if ((event != null) && (event.getPhoto() != null)) {
            LogFacade.error("LiveSessionManager", "addGeoTaggedPhoto: " + event.getPhoto());
            this.geoTaggedPhotos.add(event.getPhoto());
        }
    }

    /**
     * Receives the result of a cheering download; progress updates are ignored, and only success
     * or error is handled.
     */
    private final class DownloadCallback implements DownloadListener {
        private DownloadCallback() {
        }

        @Override
        public final void updateProgress(int percent) {
        }

        @Override
        public final void updateProgress(int done, int total) {
        }

        @Override
        public final void updateStatusText(int percent, String errorResponse) {
        }

        @Override
        public final void onSuccess(int percent, Object response) {
            LogFacade.error("LiveSessionManager", "DownloadFile::onSuccess " + (String) response);
            final String tmpPath = (String) response;
            // The downloaded temporary file is deleted once voice feedback reports it played; this
            // event is fired synchronously, while local file cheerings use fireAsync.
            SessionDataEvent sessionDataEvent = new SessionDataEvent(tmpPath, true);
            sessionDataEvent.setVoiceFeedbackListener(new SessionDataEvent.VoiceFeedbackListener() {
                @Override
                public final void onVoiceFeedbackPlayed() {
                    LogFacade.error("LiveSessionManager", "DownloadFile::onSuccess::onVoiceFeebackPlayed");
                    new File(tmpPath).delete();
                }
            });
            EventManager.getInstance().fire(sessionDataEvent);
        }

        @Override
        public final void onError(int percent, Exception e, String errorResponse) {
            LogFacade.error("LiveSessionManager", "DownloadFile::onError");
        }
    }

    /**
     * Runs the Twitter post on a background thread. It goes ahead when the client is null or has
     * an access token, builds the tweet from the current serverSessionId field, and posts only
     * when both the client and the tweet are non-null.
     */
    private final class TwitterShareTask extends AsyncTask<Integer, Void, Void> {
        private final Context context;

        @Override
        protected final Void doInBackground(Integer[] sessionIds) {
            if ((sessionIds != null) && (sessionIds.length > 0) &&
                    ((LiveSessionManager.this.twitterClient == null) || (LiveSessionManager.this.twitterClient.hasAccessToken()))) {
                try {
                    String tweet = LiveTrackingTweet.buildLiveTrackingTweet(LiveSessionManager.this.serverSessionId, this.context);
                    if ((LiveSessionManager.this.twitterClient != null) && (tweet != null)) {
                        LiveSessionManager.this.twitterClient.updateStatus(tweet);
                    }
                    LogFacade.error("LiveSessionManager", "twitterSharingTask::onPostExec, successfully posted!");
                } catch (Exception exception) {
                    LogFacade.error("LiveSessionManager", "could not post status to twitter or live tracking twitter sharing problem.", exception);
                }
            }
            return null;
        }

        public TwitterShareTask(Context context) {
            this.context = context;
        }
    }
}

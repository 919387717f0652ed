/*
 * Bridges the phone app to a paired Wear device through the Google Play services Wearable message
 * API. A single application-scoped instance owns one GoogleApiClient, and once it connects and at
 * least one node is found, it calls onConnectionEstablished with the remote-control view model.
 * Session updates, optionally with an image, go out on /run and batched GPS points go out as a
 * parcelled GpsBean on /gps. Incoming messages are accepted only on /action. The last sent bean
 * and the watch-supplied settings are kept so that throttling in publishData and resends after a
 * settings change can use them.
 */
package com.dradatro.android.remoteControl.smartwatch.google;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.dradatro.android.activities.IntentStarterActivity;
import com.dradatro.android.events.bolt.GpsTraceChangedEvent;
import com.dradatro.android.remoteControl.AppcessoryInterface;
import com.dradatro.android.remoteControl.RemoteControlSessionData;
import com.dradatro.android.remoteControl.smartwatch.BaseAppcessoryImplementation;
import com.dradatro.android.remoteControl.smartwatch.ScreenState;
import com.dradatro.android.remoteControl.smartwatch.beans.CommunicationBean;
import com.dradatro.android.remoteControl.smartwatch.beans.CommunicationBeanWatchData;
import com.dradatro.android.remoteControl.smartwatch.beans.SettingsBean;
import com.dradatro.android.remoteControl.smartwatch.beans.wear.GpsBean;
import com.dradatro.android.viewmodel.RemoteControlViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.ArrayList;
import java.util.List;

public class WearControl extends BaseAppcessoryImplementation
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = WearControl.class.getSimpleName();
    /**
     * Default destination until startSession or startPhoneApp supplies the requesting node's id.
     */
    private static final String NODE = "/node";
    private static final String PATH_SESSION_UPDATE = "/run";
    private static final String PATH_ACTION = "/action";
    private static final String PATH_GPS = "/gps";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static WearControl instance = null;
    private GoogleApiClient googleApiClient;
    /**
     * Last bean passed to sendData; publishImage attaches images to it, and publishData compares
     * its screen state to decide whether to skip an update.
     */
    private CommunicationBean currentBean;
    /**
     * Replaced by updateSettings; supplies gpsTraceBatchSize and updateInterval.
     */
    private SettingsBean settings = new SettingsBean();
    private String targetNode = NODE;
    /**
     * Locations buffered by publishGpsTrace until a batch is sent.
     */
    private List<Location> locationCache = new ArrayList<>();

    private WearControl(Context context) {
        super(context);

        // The client is only built here; connect() must be called before messages can go out, and
        // its callbacks arrive on this object.
        googleApiClient = new GoogleApiClient.Builder(this.context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * Keeps the application context so the singleton holds no Activity or Service; later calls
     * ignore their context argument.
     */
    public static WearControl getInstance(Context context) {
        if (instance == null) {
            instance = new WearControl(context.getApplicationContext());
        }
        return instance;
    }

    public void connect() {
        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "onConnected");

        // Node lookup is asynchronous; only with at least one connected node is the view model
        // handed to onConnectionEstablished, and with none it only logs.
        Wearable.NodeApi.getConnectedNodes(googleApiClient).setResultCallback(
                new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(NodeApi.GetConnectedNodesResult connectedNodesResult) {
                        if (connectedNodesResult.getNodes() == null || connectedNodesResult.getNodes().isEmpty()) {
                            Log.e(TAG, "no nodes are connected! stopping service!");
                        } else {
                            Log.i(TAG, "nodes are available! service is alive!");
                            RemoteControlViewModel remoteControlViewModel = DradatroViewModel.getInstance().getRemoteControlViewModel();
                            onConnectionEstablished(remoteControlViewModel);
                        }
                    }
                });

    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d(TAG, "onConnectionFailed: " + result.toString());
    }

    /**
     * Called by WearService right after connect(), which does not wait for the connection, so the
     * delegate is looked up and this control registered under WEAR here if that has not happened
     * yet.
     */
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.i(TAG, "onMessageReceived: " + messageEvent.getPath());

        if (delegate == null) {
            delegate = DradatroViewModel.getInstance().getRemoteControlViewModel();
            delegate.addControl(getType(), this);
        }

        final String path = messageEvent.getPath();
        // Any path other than /action is logged and dropped before reaching onDataReceived.
        if (!isDradatroPath(path)) {
            Log.w(TAG, "did not recognize path!: " + path);
            return;
        }

        onDataReceived(messageEvent.getSourceNodeId(), messageEvent.getData());
    }

    private boolean isDradatroPath(final String path) {
        return PATH_ACTION.equals(path);
    }

    @Override
    public void publishImage(byte[] imageData) {
        // While disconnected, nothing is sent and the image is dropped.
        if (googleApiClient.isConnected()) {
            // The image rides on the current bean for this one message and is cleared after
            // serialization, so resends from updateSettings do not repeat it.
            currentBean.setImage(imageData);
            byte[] data = CommunicationBean.toParcelableBytes(currentBean);
            currentBean.setImage(null);
            Wearable.MessageApi.sendMessage(googleApiClient, targetNode, PATH_SESSION_UPDATE, data).setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                @Override
                public void onResult(MessageApi.SendMessageResult result) {
                    if (!result.getStatus().isSuccess()) {
                        Log.w(TAG, "SendMessageResult was not successful");
                    }
                }
            });
        }
    }

    @Override
    public void publishGpsTrace(final Location location) {
        // Each location is buffered. A batch goes out once the buffer reaches gpsTraceBatchSize,
        // or when the session trace size reads 1, so the first point is not held back. For
        // example, with a batch size of 10 and a trace that already holds the new point, point 1
        // goes out alone, then points 2 to 11 go out together.
        locationCache.add(location);

        int size = DradatroViewModel.getInstance().getCurrentSessionViewModel().gpsTraceLatLng.size();
        // the first trace point is sent immediately
        boolean startTrace = (size == 1);

        if (locationCache.size() >= settings.gpsTraceBatchSize || startTrace) {
            // create copies the cached points into arrays, so the cache can be cleared right away;
            // the bean carries the current internal session id and keeps start at 0.
            GpsBean gpsBean = GpsBean.create(DradatroViewModel.getInstance().getCurrentSessionViewModel().internalSessionId.get().intValue(), locationCache);
            locationCache.clear();

            // The bytes follow GpsBean's field order, so the receiver must read start, sessionId,
            // lats and lngs in that order.
            Parcel parcel = Parcel.obtain();
            gpsBean.writeToParcel(parcel, 0);
            byte[] bytes = parcel.marshall();
            parcel.recycle();

            Wearable.MessageApi.sendMessage(googleApiClient, targetNode, PATH_GPS, bytes).setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                @Override
                public void onResult(MessageApi.SendMessageResult result) {
                    if (!result.getStatus().isSuccess()) {
                        Log.w(TAG, "SendMessageResult was not successful");
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "wearControl::onDestroy");
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    @Override
    protected AppcessoryInterface.AppcessoryType getType() {
        return AppcessoryInterface.AppcessoryType.WEAR;
    }

    @Override
    protected void sendData(final CommunicationBean bean) {
        // The bean is stored before sending, so throttling and settings resends see the latest
        // state even when the client is disconnected and nothing goes out.
        this.currentBean = bean;
        sendDataInternal(bean);
    }

    private void sendDataInternal(final CommunicationBean bean) {
        // A null bean, as in a settings update before any sendData, or a disconnected client means
        // nothing is sent; failed sends are only logged.
        if (bean != null && googleApiClient.isConnected()) {
            byte[] data = CommunicationBean.toParcelableBytes(bean);
            Wearable.MessageApi.sendMessage(googleApiClient, targetNode, PATH_SESSION_UPDATE, data).setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                @Override
                public void onResult(MessageApi.SendMessageResult result) {
                    if (!result.getStatus().isSuccess()) {
                        Log.w(TAG, "SendMessageResult was not successful");
                    }
                }
            });
        }
    }

    @Override
    protected void setReminder(long countDownFromUnixTimestamp) {
        // not supported on wear
    }

    /**
     * Points future messages at the node that started the session before the shared start logic
     * runs; a null node keeps the previous target.
     */
    @Override
    protected void startSession(final String nodeId, CommunicationBeanWatchData watchData) {
        if (nodeId != null) {
            targetNode = nodeId;
        }

        super.startSession(nodeId, watchData);
    }

    /**
     * bean must not be null. The autoStart and sportId extras are added only when the watch sent
     * them, and FLAG_ACTIVITY_NEW_TASK is required because context is the application context
     * rather than an Activity.
     */
    @Override
    protected void startPhoneApp(final String nodeId, CommunicationBean bean) {
        if (nodeId != null) {
            targetNode = nodeId;
        }

        final Intent intent = new Intent(context, IntentStarterActivity.class);
        intent.setAction("com.dradatro.android.wear.startApp");

        if (bean.getWatchData() != null) {
            if (bean.getWatchData().getAutoStart() != null) {
                intent.putExtra("autoStart", bean.getWatchData().getAutoStart().booleanValue());
            }

            if (bean.getWatchData().getSportId() != null) {
                intent.putExtra("sportId", bean.getWatchData().getSportId().intValue());
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * disconnect() runs only when the node query finds no connected nodes at all, so the link
     * stays while any watch remains.
     */
    public void tryDisconnect() {

        Wearable.NodeApi.getConnectedNodes(googleApiClient).setResultCallback(
                new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(NodeApi.GetConnectedNodesResult connectedNodesResult) {
                        if (connectedNodesResult.getNodes() == null || connectedNodesResult.getNodes().isEmpty()) {
                            Log.i(TAG, "no peers connected - stop service");

                            disconnect();
                        } else {
                            Log.i(TAG, "nodes are available! do not stop service!");
                        }
                    }
                });
    }

    @Override
    protected boolean shouldSkipAdditionalInfoActivity() {
        return true;
    }

    /**
     * Background updates are dropped. Otherwise an update is skipped when the elapsed whole
     * seconds are not a multiple of updateInterval and the screen state equals the last bean's.
     * With updateInterval 5 and an unchanged screen, 12 s is skipped, but 15 s or a screen change
     * goes through, and null sessionData always goes through.
     */
    @Override
    public void publishData(RemoteControlSessionData sessionData, ScreenState screenState) {
        if (screenState == ScreenState.APP_IN_BACKGROUND) {
            return;
        }

        // only publish on the update interval or when the screen state changed
        if (sessionData != null) {
            long duration = sessionData.getDuration() / 1000;
            if (duration % settings.updateInterval != 0) {
                if (currentBean != null &&
                        currentBean.getScreenState() != null && currentBean.getScreenState().intValue() == screenState.getCode()) {
                    return;
                }
            }
        }

        super.publishData(sessionData, screenState);
    }

    public void onEventMainThread(GpsTraceChangedEvent event) {
        DradatroViewModel.getInstance().getCurrentSessionViewModel().gpsTraceLatLng.size();
    }

    /**
     * Null settings are ignored; otherwise the last bean is resent at once, and the new interval
     * and batch size govern the following publishes.
     */
    public void updateSettings(final SettingsBean settings) {
        if (settings != null) {
            this.settings = settings;
            Log.d(TAG, "Applied new settings: " + settings);
            sendDataInternal(currentBean);
        }
    }
}

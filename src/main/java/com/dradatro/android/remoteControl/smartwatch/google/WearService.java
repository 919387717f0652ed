/*
 * Routes Wear traffic to the WearControl singleton. Each incoming message first asks the control
 * to connect and then forwards the event, so handling works even if the app never connected.
 * Changed data items under /pref are decoded into a SettingsBean and applied. Peer connect and
 * disconnect events reach the control only while DradatroService is running, and a connect also
 * requires the app to be running.
 */
package com.dradatro.android.remoteControl.smartwatch.google;

import android.util.Log;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.remoteControl.smartwatch.beans.SettingsBean;
import com.dradatro.android.service.impl.DradatroService;
import com.dradatro.android.util.ParcelUtils;
import com.dradatro.android.util.DradatroUtils;

import java.util.Iterator;

public class WearService extends WearableListenerService {
    private static final String TAG = WearService.class.getSimpleName();

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        Log.d(TAG, "onMessageReceived: " + messageEvent.getPath());

        // connect() returns at once, so the message below is forwarded whether or not the
        // connection has finished.
        WearControl.getInstance(this).connect();

        WearControl.getInstance(this).onMessageReceived(messageEvent);
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        super.onDataChanged(dataEvents);
        Log.d(TAG, "onDataChanged: " + dataEvents.getStatus().isSuccess());

        // Only the first changed item whose URI path is exactly /pref is used; deleted items and
        // other paths are ignored.
        DataItem dataItem = findUpdatedDataItem(dataEvents, "/pref");

        if (dataItem != null) {
            // The item bytes are read as a parcelled SettingsBean; updateSettings ignores a null
            // result.
            SettingsBean settings = ParcelUtils.<SettingsBean>fromBytes(dataItem.getData(), SettingsBean.CREATOR);
            WearControl.getInstance(this).updateSettings(settings);
        }
    }

    private DataItem findUpdatedDataItem(final DataEventBuffer dataEvents, final String filter) {
        for (Iterator<DataEvent> iterator = dataEvents.iterator(); iterator.hasNext(); ) {
            DataEvent event = iterator.next();
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                DataItem item = event.getDataItem();
                if (item.getUri().getPath().equals(filter)) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public void onPeerConnected(Node peer) {
        super.onPeerConnected(peer);
        Log.d(TAG, "onPeerConnected: " + peer.getDisplayName());

        if (!DradatroUtils.isServiceRunning(this, DradatroService.class)) {
            Log.d(TAG, "onPeerConnected: DradatroService not running");
        } else {
            if (ApplicationStatus.getInstance().isAppRunning(this)) {
                WearControl.getInstance(this).connect();
            }
        }
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        super.onPeerDisconnected(peer);
        Log.d(TAG, "onPeerDisconnected: " + peer.getDisplayName());

        if (!DradatroUtils.isServiceRunning(this, DradatroService.class)) {
            Log.d(TAG, "onPeerDisconnected: DradatroService not running");
        } else {
            // The control keeps its connection if any other node is still connected.
            WearControl.getInstance(this).tryDisconnect();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
    }
}

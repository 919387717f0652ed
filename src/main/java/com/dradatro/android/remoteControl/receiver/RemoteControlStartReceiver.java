package com.dradatro.android.remoteControl.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dradatro.android.events.bolt.remoteControl.RCStartEvent;

import de.greenrobot.event.EventBus;

/**
 * Receives the start commands of remote controls (watches, Life Fitness equipment) and hands
 * them to the tracking service as RCStartEvent.
 */
public class RemoteControlStartReceiver extends BroadcastReceiver {
    public static final String ACTION_START_SESSION = "com.dradatro.android.pro2.remotecontrol.startSession";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_START_SESSION.equals(intent.getAction())) {
            EventBus.getDefault().post(new RCStartEvent());
        }
    }
}

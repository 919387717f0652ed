// Stand-in for the Adjust SDK's AdjustReferrerReceiver: logs the install referrer.
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AdjustReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Adjust", "referrer " + intent.getStringExtra("referrer"));
    }
}

package com.dradatro.android.sensor.heartrate;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dradatro.android.common.util.log.LogFacade;

/**
 * Heart rate over ANT+. It needs the ANT radio service app on the device; where that is not
 * installed, connecting leaves the sensor disconnected.
 */
public class AntHeartRateSensor extends HeartRateSensor {
    private static final String ANT_RADIO_SERVICE = "com.dsi.ant.service.socket";
    private final Context context;

    public AntHeartRateSensor(Context context) {
        super(SourceType.HEART_RATE_ANTPLUS);
        this.context = context.getApplicationContext();
    }

    @Override
    public void connect() {
        try {
            this.context.getPackageManager().getPackageInfo(ANT_RADIO_SERVICE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogFacade.info("AntHeartRateSensor", "no ANT radio service on this device");
            this.connected = false;
            return;
        }
        super.connect();
    }

    @Override
    protected SourceType getHrSourceType() {
        return SourceType.HEART_RATE_ANTPLUS;
    }

    @Override
    public boolean observeSensorStatus() {
        return false;
    }
}

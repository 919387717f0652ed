package com.dradatro.android.viewmodel;

import com.dradatro.android.common.util.Converter;
import com.dradatro.android.common.util.settings.Setting;

/**
 * Stored connection settings of a bluetooth sensor kind: how it connects (or not at all), the
 * device last chosen and whether a device was ever connected. keyPrefix keeps the settings of
 * each sensor kind apart.
 */
public class BluetoothConnectivitySettings {

    public enum ConnectivityMode {
        DISABLED, BLE, BLUETOOTH, ANT_PLUS, HEADSET, PEAK
    }

    public final Setting<ConnectivityMode> mode;
    public final Setting<String> preferredDeviceAddress;
    public final Setting<Boolean> wasAnyDeviceConnected;

    public BluetoothConnectivitySettings(String keyPrefix) {
        mode = new Setting<ConnectivityMode>(ConnectivityMode.class, keyPrefix + "ConnectivityMode", ConnectivityMode.DISABLED, new Converter<ConnectivityMode>() {
            @Override
            public ConnectivityMode to(String value) {
                return ConnectivityMode.valueOf(value);
            }

            @Override
            public String from(ConnectivityMode value) {
                return value.name();
            }
        });
        preferredDeviceAddress = new Setting<String>(String.class, keyPrefix + "PreferredDeviceAddress", "");
        wasAnyDeviceConnected = new Setting<Boolean>(Boolean.class, keyPrefix + "WasAnyDeviceConnected", false);
    }
}

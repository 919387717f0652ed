package com.dradatro.android.viewmodel;

import com.dradatro.android.common.util.Converter;
import com.dradatro.android.common.util.settings.Setting;

/**
 * Stored heart rate sensor settings: how the sensor connects (or not at all), the device last
 * chosen, its vendor, whether it connects on its own and whether a device was ever connected.
 */
public class HeartRateSettings {

    public enum HeartRateMode {
        DISABLED, BLE, BLUETOOTH, ANT, HEADSET, PEAK
    }

    public final Setting<HeartRateMode> mode = new Setting<HeartRateMode>(HeartRateMode.class, "HeartRateMode", HeartRateMode.DISABLED, new Converter<HeartRateMode>() {
        @Override
        public HeartRateMode to(String value) {
            return HeartRateMode.valueOf(value);
        }

        @Override
        public String from(HeartRateMode value) {
            return value.name();
        }
    });
    public final Setting<String> preferredDeviceAddress = new Setting<String>(String.class, "HeartRatePreferredDeviceAddress", "");
    public final Setting<String> vendor = new Setting<String>(String.class, "HeartRateVendor", "");
    public final Setting<Boolean> autoConnectEnabled = new Setting<Boolean>(Boolean.class, "HeartRateAutoConnectEnabled", true);
    public final Setting<Boolean> wasAnyDeviceConnected = new Setting<Boolean>(Boolean.class, "HeartRateWasAnyDeviceConnected", false);
}

/*
 * Copies a UserSportDevice into the stored device settings, but only while no device id is stored.
 * The udid is written with a colon after every two characters, and the sync flag is set to true.
 * The version string is split on commas and its HW:, SW: and FW: parts are copied into the
 * matching version settings.
 */
package com.dradatro.android.common.data;

import at.dradatro.server.comm.resources.data.user.v2.UserSportDevice;

import com.dradatro.android.common.util.settings.Setting;

/**
 * Device details persisted through Setting keys. An empty string means the value is unset.
 */
public final class LibraDeviceInfo {

    public final Setting<String> firmwareVersion = new Setting<>(String.class, "libraFirmwareVersion", "");
    public final Setting<String> softwareVersion = new Setting<>(String.class, "libraSoftwareVersion", "");
    public final Setting<String> hardwareVersion = new Setting<>(String.class, "libraHardwareVersion", "");
    public final Setting<String> model = new Setting<>(String.class, "libraModel", "");
    public final Setting<String> manufacturer = new Setting<>(String.class, "libraManufacturer", "");
    public final Setting<String> deviceId = new Setting<>(String.class, "libraDeviceId", "");
    public final Setting<Boolean> syncedWithWebservice = new Setting<>(Boolean.class, "libraSyncedWithWebservice", false);

    public final boolean isDeviceIdSet() {
        // Both null and the empty default count as unset.
        return this.deviceId.get() != null && !this.deviceId.get().equals("");
    }

    public final void updateFromDevice(UserSportDevice userSportDevice) {
        // Once a non-empty id is stored, later calls change nothing, so the first device that
        // carries an id keeps its values.
        if (userSportDevice != null && !isDeviceIdSet()) {
            String udid = userSportDevice.getUdid();
            if (udid != null) {
                // insert a colon between every pair of characters
                StringBuilder sb = new StringBuilder();
                int index = 0;
                while (index < udid.length()) {
                    // A colon goes before each even index except 0, for example "A1B2C3" becomes
                    // "A1:B2:C3" and odd-length "ABC" becomes "AB:C".
                    if (index > 0 && index % 2 == 0) {
                        sb.append(":");
                    }
                    sb.append(udid.charAt(index));
                    index++;
                }
                udid = sb.toString();
            }
            // A null udid is stored as null, so isDeviceIdSet stays false and the next call
            // overwrites all fields again.
            this.deviceId.set(udid);
            this.syncedWithWebservice.set(true);
            this.model.set(userSportDevice.getName());
            this.manufacturer.set(userSportDevice.getVendor());
            // getVersion() must not be null. Fewer than three comma-separated parts leaves all
            // three version settings unchanged; for example "HW: 1.0,SW: 2.1,FW: 3.4" yields
            // "1.0", "2.1" and "3.4".
            String[] versions = userSportDevice.getVersion().split(",");
            if (versions != null && versions.length >= 3) {
                String hwVersion = extractVersion(versions, "HW:");
                if (hwVersion != null) {
                    this.hardwareVersion.set(hwVersion);
                }
                String swVersion = extractVersion(versions, "SW:");
                if (swVersion != null) {
                    this.softwareVersion.set(swVersion);
                }
                String fwVersion = extractVersion(versions, "FW:");
                if (fwVersion != null) {
                    this.firmwareVersion.set(fwVersion);
                }
            }
        }
    }

    /**
     * Takes the first element that contains the prefix anywhere, then strips all spaces and every
     * occurrence of the prefix. It returns null when no element matches, and the caller then keeps
     * the previous stored value.
     */
    private static String extractVersion(String[] versions, String prefix) {
        String versionToProcess = null;
        for (String version : versions) {
            if (version.contains(prefix)) {
                versionToProcess = version;
                break;
            }
        }
        if (versionToProcess != null) {
            return versionToProcess.replace(" ", "").replace(prefix, "");
        }
        return null;
    }
}

/*
 * Holds the expert settings as persisted boolean Setting fields, each read afresh by its getter.
 * Most getters also require the master enabled flag, so turning expert mode off silences those
 * features without clearing their own stored values; the fused location and tracking getters read
 * their setting alone. shareLogs gathers the log and text files from the app's files directory as
 * content URIs and returns a send intent through a callback instead of starting it.
 */
package com.dradatro.android.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.dradatro.android.common.util.FileUtil;
import com.dradatro.android.common.util.settings.Setting;
import com.dradatro.android.mountainbike.lite.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The expert settings: whether expert mode is on and which logs are written (logcat, log file,
 * debug, sensor, calculation and gps data logging), sensor quality display, the fused location
 * provider and tracking. The log files can be shared from here.
 */
public class ExpertMode {

    /**
     * Gets the intent that shares the log files.
     */
    public interface ShareCallback {
        /**
         * shareLogs calls this exactly once, even when no matching file was found.
         */
        void onShareIntentCreated(Intent shareIntent);
    }

    /**
     * The master switch that the gated getters below check first.
     */
    public final Setting<Boolean> enabled = new Setting<Boolean>(Boolean.class, "ExpertModeEnabled", false);
    public final Setting<Boolean> logcatEnabled = new Setting<Boolean>(Boolean.class, "ExpertModeLogcat", false);
    public final Setting<Boolean> fileLoggingEnabled = new Setting<Boolean>(Boolean.class, "ExpertModeFileLogging", false);
    public final Setting<Boolean> debugLoggingEnabled = new Setting<Boolean>(Boolean.class, "ExpertModeDebugLogging", false);
    public final Setting<Boolean> sensorLoggingEnabled = new Setting<Boolean>(Boolean.class, "ExpertModeSensorLogging", false);
    public final Setting<Boolean> calculationLoggingEnabled = new Setting<Boolean>(Boolean.class, "ExpertModeCalculationLogging", false);
    public final Setting<Boolean> gpsDataLoggingEnabled = new Setting<Boolean>(Boolean.class, "ExpertModeGpsDataLogging", false);
    public final Setting<Boolean> sensorQualityEnabled = new Setting<Boolean>(Boolean.class, "ExpertModeSensorQuality", false);
    /**
     * These two are built with true where the others get false, and their getters do not consult
     * the master switch.
     */
    public final Setting<Boolean> fusedLocationEnabled = new Setting<Boolean>(Boolean.class, "ExpertModeFusedLocation", true);
    public final Setting<Boolean> trackingEnabled = new Setting<Boolean>(Boolean.class, "ExpertModeTracking", true);

    public boolean isEnabled() {
        return enabled.get();
    }

    /**
     * The logging flags below count only while expert mode is on.
     */
    public boolean isLogcatEnabled() {
        // Because of the short circuit, the flag's own setting is not read while expert mode is
        // off.
        return isEnabled() && logcatEnabled.get();
    }

    public boolean isFileLoggingEnabled() {
        return isEnabled() && fileLoggingEnabled.get();
    }

    public boolean isDebugLoggingEnabled() {
        return isEnabled() && debugLoggingEnabled.get();
    }

    public boolean isSensorLoggingEnabled() {
        return isEnabled() && sensorLoggingEnabled.get();
    }

    public boolean isCalculationLoggingEnabled() {
        return isEnabled() && calculationLoggingEnabled.get();
    }

    public boolean isGpsDataLoggingEnabled() {
        return isEnabled() && gpsDataLoggingEnabled.get();
    }

    public boolean isSensorQualityEnabled() {
        // Sensor quality is gated the same way, although it is not a logging flag.
        return isEnabled() && sensorQualityEnabled.get();
    }

    public boolean isFusedLocationEnabled() {
        // Not gated, so this applies even with expert mode off.
        return fusedLocationEnabled.get();
    }

    public boolean isTrackingEnabled() {
        return trackingEnabled.get();
    }

    public void setLoggingEnabled(boolean logcat, boolean file) {
        // Only the two stored flags change; with expert mode off, isLogcatEnabled and
        // isFileLoggingEnabled still return false.
        logcatEnabled.set(logcat);
        fileLoggingEnabled.set(file);
    }

    /**
     * Builds a send intent with the app's log files attached and hands it to the callback.
     */
    public void shareLogs(Activity activity, ShareCallback callback) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        // listFiles returns null when the path is not a readable directory, which the null check
        // turns into an empty attachment list.
        File[] files = new File(FileUtil.getFilesDirPath(activity)).listFiles();
        if (files != null) {
            for (File file : files) {
                // Only regular files whose names end in .log or .txt, case-sensitively;
                // subdirectories are skipped.
                if (file.isFile() && (file.getName().endsWith(".log") || file.getName().endsWith(".txt"))) {
                    // FileProvider throws IllegalArgumentException for a file outside the paths
                    // configured for this authority.
                    uris.add(FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_authority), file));
                }
            }
        }
        // The multiple-send action is used even for zero or one attachment.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("text/plain");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // Without this grant the receiving app cannot open the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        callback.onShareIntentCreated(intent);
    }
}

// Stand-in for the headset detection library (not served): reports whether a wired headset, which
// the heart-rate dongle is, is plugged in, as the platform's audio manager knows it.
package com.headset.detection;

import android.content.Context;
import android.media.AudioManager;

public final class HeadsetDetector {

    private HeadsetDetector() {
    }

    public static boolean isHeadsetConnected(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.isWiredHeadsetOn();
    }
}

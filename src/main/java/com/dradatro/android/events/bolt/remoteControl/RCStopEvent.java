package com.dradatro.android.events.bolt.remoteControl;

/**
 * A remote control asks to stop the session; skipAdditionalInfos saves it without asking for the
 * additional infos.
 */
public class RCStopEvent {
    private boolean skipAdditionalInfos;

    public boolean skipAdditionalInfos() {
        return skipAdditionalInfos;
    }

    public void setSkipAdditionalInfos(boolean skipAdditionalInfos) {
        this.skipAdditionalInfos = skipAdditionalInfos;
    }
}

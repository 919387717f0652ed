package com.dradatro.android.common.viewmodel;

import android.content.Context;

import gueei.binding.Observable;

import java.util.Locale;

/**
 * One voice feedback language: its code, the version of its audio files on the device, whether it
 * comes with the app and whether its files are there. currentVersion is the newest version the
 * app knows of.
 */
public class VoiceFeedbackLanguageInfo {

    private final int id;
    private final String systemName;
    private final int currentVersion;

    public final Observable<String> language = new Observable<String>(String.class);
    public final Observable<Integer> version = new Observable<Integer>(Integer.class, 0);
    public final Observable<Boolean> isBuiltIn = new Observable<Boolean>(Boolean.class, false);
    public final Observable<Boolean> isAvailable = new Observable<Boolean>(Boolean.class, false);

    public VoiceFeedbackLanguageInfo(int id, String language, String systemName, int version, int currentVersion, boolean isBuiltIn, boolean isAvailable) {
        this.id = id;
        this.systemName = systemName;
        this.currentVersion = currentVersion;
        this.language.set(language);
        this.version.set(version);
        this.isBuiltIn.set(isBuiltIn);
        this.isAvailable.set(isAvailable);
    }

    public int getId() {
        return id;
    }

    /**
     * Name of the language's audio folder.
     */
    public String getSystemName() {
        return systemName;
    }

    public int getCurrentVersionOfLanguage() {
        return currentVersion;
    }

    /**
     * A downloaded language whose files are older than the newest version.
     */
    public boolean isUpdateAvailable() {
        return isAvailable.get() && version.get() < currentVersion;
    }

    public String getLanguageLongFormat(Context context) {
        return new Locale(language.get()).getDisplayLanguage();
    }
}

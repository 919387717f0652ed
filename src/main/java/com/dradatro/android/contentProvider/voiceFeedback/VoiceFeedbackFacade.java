package com.dradatro.android.contentProvider.voiceFeedback;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dradatro.android.common.contentProvider.ContentProviderFacade;
import com.dradatro.android.common.viewmodel.ViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Content provider facade of the voice feedback languages ("voiceFeedback" table): the language
 * that comes with the app and the ones that can be downloaded, with the version on the device.
 */
public class VoiceFeedbackFacade extends ContentProviderFacade {

    public static final String TABLE = "voiceFeedback";
    private static final int CODE_LANGUAGES = 1;

    public static Uri CONTENT_URI;

    /** voice pack used when none exists for the device's language */
    private static final String DEFAULT_LANGUAGE = "en";

    public VoiceFeedbackFacade(Context context) {
        super(context);
        addUri(TABLE, CODE_LANGUAGES);
        CONTENT_URI = Uri.parse("content://" + getAuthority(context) + "/" + TABLE);
    }

    @Override
    public int getCurrentVersion() {
        return 1;
    }

    @Override
    public String getName() {
        return "VoiceFeedback";
    }

    @Override
    public String getAuthority(Context context) {
        return context.getPackageName() + ".contentProvider.SQLite";
    }

    @Override
    public List<String> getCreateTableStatements() {
        return Arrays.asList("create table if not exists voiceFeedback (_id integer primary key autoincrement, name text, isBuiltIn integer default 0, "
                + "isAvailable integer default 0, version integer default 0, language text, systemLanguageName text, gender integer default 1);");
    }

    @Override
    public List<String> getCreateIndexStatements() {
        return new ArrayList<String>();
    }

    /**
     * The English voice that comes with the app, and the two voices to download.
     */
    @Override
    public List<String> getCreateInitialDataStatements() {
        return Arrays.asList(
                "INSERT INTO voiceFeedback (name, isBuiltIn, isAvailable, version, language, systemLanguageName, gender) VALUES ('Emma', 1, 1, 1, 'en', 'en', 1);",
                "INSERT INTO voiceFeedback (name, isBuiltIn, isAvailable, version, language, systemLanguageName, gender) VALUES ('Lukas', 0, 0, 0, 'de', 'de2', 2);",
                "INSERT INTO voiceFeedback (name, isBuiltIn, isAvailable, version, language, systemLanguageName, gender) VALUES ('William', 0, 0, 0, 'en', 'en2', 2);");
    }

    @Override
    public String getType(Uri uri) {
        if (matchesUri(uri) == CODE_LANGUAGES) {
            return "vnd.android.cursor.dir/" + TABLE;
        }
        throw new IllegalArgumentException("uri does not match");
    }

    @Override
    public String getTable(int match) {
        return match == CODE_LANGUAGES ? TABLE : null;
    }

    @Override
    public List<String> onUpgrade(int from, int to) {
        return new ArrayList<String>();
    }

    /**
     * Folder name of the built-in or downloadable voice of the device's language, "en" when the
     * app has no voice in that language.
     */
    public static String getLocaleIfExistsOrDefault() {
        Context context = ViewModel.getInstance().getApplicationContext();
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://" + context.getPackageName() + ".contentProvider.SQLite/" + TABLE),
                new String[]{"systemLanguageName"}, "language=?", new String[]{Locale.getDefault().getLanguage()}, "isBuiltIn DESC, _id");
        if (cursor == null) {
            return DEFAULT_LANGUAGE;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : DEFAULT_LANGUAGE;
        } finally {
            cursor.close();
        }
    }
}

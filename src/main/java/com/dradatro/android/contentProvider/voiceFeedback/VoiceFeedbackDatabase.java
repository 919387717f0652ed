/*
 * Reads and writes the voice feedback language rows through the content URI of
 * VoiceFeedbackFacade, which it creates once so that the static URI is set. getLanguageInfos turns
 * each row into a VoiceFeedbackLanguageInfo that also carries the app's newest known version, for
 * comparison with the stored one. saveLanguage and updateLanguageInfo write the same version and
 * flag columns, built by values, and saveLanguage falls back to an insert when no row matches the
 * id.
 */
package com.dradatro.android.contentProvider.voiceFeedback;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dradatro.android.common.viewmodel.VoiceFeedbackLanguageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored voice feedback languages: which exist, which are on the device and in which version.
 */
public class VoiceFeedbackDatabase {

    /** newest version of the voice files this app knows */
    public static final int CURRENT_VERSION = 1;

    /**
     * Single shared instance, created on the first getInstance call; later calls ignore their
     * context.
     */
    private static VoiceFeedbackDatabase instance;
    private final Context context;

    private VoiceFeedbackDatabase(Context context) {
        this.context = context.getApplicationContext();
        // The facade's constructor assigns the static VoiceFeedbackFacade.CONTENT_URI; the object
        // itself is dropped, but the queries below need that URI to be set first.
        new VoiceFeedbackFacade(this.context);
    }

    public static synchronized VoiceFeedbackDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceFeedbackDatabase(context);
        }
        return instance;
    }

    public List<VoiceFeedbackLanguageInfo> getLanguageInfos() {
        List<VoiceFeedbackLanguageInfo> result = new ArrayList<VoiceFeedbackLanguageInfo>();
        // Rows come sorted by _id, and a null cursor gives an empty list.
        Cursor cursor = context.getContentResolver().query(VoiceFeedbackFacade.CONTENT_URI, null, null, null, "_id");
        if (cursor == null) {
            return result;
        }
        try {
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws when a column is missing, and the flags read as
                // true only when they hold 1.
                result.add(new VoiceFeedbackLanguageInfo(cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("language")),
                        cursor.getString(cursor.getColumnIndexOrThrow("systemLanguageName")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("version")), CURRENT_VERSION,
                        cursor.getInt(cursor.getColumnIndexOrThrow("isBuiltIn")) == 1,
                        cursor.getInt(cursor.getColumnIndexOrThrow("isAvailable")) == 1));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Writes a stored language's version and availability.
     */
    public void updateLanguageInfo(VoiceFeedbackLanguageInfo info) {
        // This only updates; when no row has this id, nothing is written.
        context.getContentResolver().update(VoiceFeedbackFacade.CONTENT_URI, values(info), "_id=?", new String[]{String.valueOf(info.getId())});
    }

    /**
     * Stores a downloaded language: updates it when known, adds it otherwise.
     */
    public void saveLanguage(VoiceFeedbackLanguageInfo info) {
        ContentValues values = values(info);
        // When the update touches zero rows, the language is new, so the language, system name and
        // explicit _id are added to the values and the row is inserted, so later updates by id
        // find it.
        if (context.getContentResolver().update(VoiceFeedbackFacade.CONTENT_URI, values, "_id=?", new String[]{String.valueOf(info.getId())}) == 0) {
            values.put("language", info.language.get());
            values.put("systemLanguageName", info.getSystemName());
            values.put("_id", info.getId());
            context.getContentResolver().insert(VoiceFeedbackFacade.CONTENT_URI, values);
        }
    }

    private static ContentValues values(VoiceFeedbackLanguageInfo info) {
        ContentValues values = new ContentValues();
        values.put("version", info.version.get());
        // Booleans are stored as 1 or 0, matching the == 1 reads in getLanguageInfos.
        values.put("isBuiltIn", info.isBuiltIn.get() ? 1 : 0);
        values.put("isAvailable", info.isAvailable.get() ? 1 : 0);
        return values;
    }
}

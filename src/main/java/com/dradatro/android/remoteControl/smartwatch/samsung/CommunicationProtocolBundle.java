/*
 * Builds an Android Bundle message for the Samsung watch link: a top-level bundle holding type,
 * subType and a nested data bundle. The putData overloads fill that nested bundle with the screen
 * state and with formatted session values. The constructor rejects a missing type or subtype. The
 * data bundle is attached to the message once and then filled in place, so getBundle reflects
 * later putData calls.
 */
package com.dradatro.android.remoteControl.smartwatch.samsung;

import android.content.Context;
import android.os.Bundle;

import com.dradatro.android.remoteControl.RemoteControlSessionData;
import com.dradatro.android.remoteControl.smartwatch.ScreenState;
import com.dradatro.android.util.WorkoutResourceMapper;

class CommunicationProtocolBundle {

    /**
     * message is the envelope; data is the payload stored inside it under the key "data".
     */
    private final Bundle message, data;
    private final Context ctx;

    public CommunicationProtocolBundle(Context context, String type, String subtype) {
        message = new Bundle();
        data = new Bundle();
        // Null and empty strings are both rejected, e.g. subtype "" throws; a string such as " "
        // passes, since only the length is checked.
        if (type == null || type.length() == 0 ||
                subtype == null || subtype.length() == 0) {
            throw new IllegalArgumentException("type and subtype MUST be set");
        }

        message.putString("type", type);
        message.putString("subType", subtype);
        message.putBundle("data", data);
        // The application context is kept for the unit lookups in putData; context is used only
        // after validation, so a bad type throws IllegalArgumentException before a null context
        // could fail.
        ctx = context.getApplicationContext();
    }

    public Bundle getBundle() {
        return message;
    }

    public Bundle getData() {
        // Returns the same payload bundle the message holds, so keys added through it travel with
        // the message.
        return data;
    }

    public void putData(ScreenState state) {
        // Only the numeric code of the state is stored, not its name; a null state throws a
        // NullPointerException here.
        data.putInt("screenState", state.getCode());
    }

    public void putData(RemoteControlSessionData rcsd) {
        // Null session data adds nothing and leaves any keys already in the payload in place.
        if (rcsd == null) {
            return;
        }
        // isMetric is read once and sent as a flag; the formatters below take no unit argument,
        // and the unit strings come from ctx.
        final boolean isMetric = rcsd.isMetric();

        // Each value is stored as a ready-made string paired with a unit string, so the receiver
        // only shows text; calling again overwrites the same keys.
        data.putString("calories",              WorkoutResourceMapper.formatCalories(rcsd.getCalories()));
        data.putString("caloriesUnit",          WorkoutResourceMapper.getCaloriesUnit(ctx));

        data.putString("heartrate",             WorkoutResourceMapper.formatHeartrate(rcsd.getHeartrate()));
        data.putString("maxHeartrate",          WorkoutResourceMapper.formatHeartrate(rcsd.getMaxHeartrate()));
        data.putString("avgHeartrate",          WorkoutResourceMapper.formatHeartrate(rcsd.getAvgHeartrate()));
        data.putString("heartrateUnit",         WorkoutResourceMapper.getHeartrateUnit(ctx));

        data.putString("duration",              WorkoutResourceMapper.formatDuration(rcsd.getDuration()));
        // The second duration uses the formatter's short variant (flag true) under its own key, so
        // both forms are sent.
        data.putString("durationShort",         WorkoutResourceMapper.formatDuration(rcsd.getDuration(), true));

        data.putString("distance",              WorkoutResourceMapper.formatDistance(rcsd.getDistance()));
        data.putString("distanceUnit",          WorkoutResourceMapper.getDistanceUnit(ctx));

        data.putString("elevation",             WorkoutResourceMapper.formatElevation(rcsd.getElevation()));
        data.putString("elevationGain",         WorkoutResourceMapper.formatElevation(rcsd.getElevationGain()));
        data.putString("elevationLoss",         WorkoutResourceMapper.formatElevation(rcsd.getElevationLoss()));
        data.putString("elevationUnit",         WorkoutResourceMapper.getElevationUnit(ctx));

        data.putString("pace",                  WorkoutResourceMapper.formatPace(rcsd.getPace()));
        data.putString("avgPace",               WorkoutResourceMapper.formatPace(rcsd.getAvgPace()));

        data.putString("speed",                 WorkoutResourceMapper.formatSpeed(rcsd.getSpeed()));
        data.putString("maxSpeed",              WorkoutResourceMapper.formatSpeed(rcsd.getMaxSpeed()));
        data.putString("avgSpeed",              WorkoutResourceMapper.formatSpeed(rcsd.getAvgSpeed()));
        data.putString("speedUnit",             WorkoutResourceMapper.getSpeedUnit(ctx));

        data.putBoolean("isMetric",             isMetric);
        data.putBoolean("isLiveSession",        rcsd.isLiveSession());

        // The temperature formatter takes the extra argument 1, and both temperature results are
        // converted with toString before being stored.
        data.putString("temperature",           WorkoutResourceMapper.formatTemperature(rcsd.getTemperature(), 1).toString());
        data.putString("temperatureUnit",       WorkoutResourceMapper.getTemperatureUnit(ctx).toString());
    }

    @Override
    public String toString() {
        // Delegates to Bundle.toString, which gives the whole message, payload included, for
        // logging.
        return message.toString();
    }
}

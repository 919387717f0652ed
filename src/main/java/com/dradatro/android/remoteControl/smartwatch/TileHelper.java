package com.dradatro.android.remoteControl.smartwatch;

/**
 * The values a dashboard or watch tile can show. DashboardTileHelper stores and formats them.
 */
public abstract class TileHelper {

    public enum Tile {
        duration,
        distance,
        speed,
        avgSpeed,
        maxSpeed,
        avgPace,
        pace,
        calories,
        elevationGain,
        elevationLoss,
        elevation,
        gradient,
        rateOfClimb,
        heartRate,
        avgHeartRate,
        currentTime,
        elevationMin,
        elevationMax,
        dehydration,
        cadence,
        avgCadence,
        maxCadence
    }
}

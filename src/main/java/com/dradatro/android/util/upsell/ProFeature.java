package com.dradatro.android.util.upsell;

/**
 * The features an upsell screen can advertise; the name is what intents and arguments carry.
 */
public enum ProFeature {
    advancedSplitTable, advancedStatistics, autopause, coloredTraces, distanceDurationGoals, earthView, historyFilter, hrMeasurement, hydration, intervalTraining, moreActivityValues, noAds, powersong, routes, smartwatchConnect, targetPaceWorkout, targetSpeedWorkout, ghostRun, voiceCoach, calorieWorkouts, gradient, cadence
}

/*
 * Estimates calories burned by a workout from sport type, distance and duration in milliseconds.
 * Heart rate, temperature and age are optional and are passed as sentinel values when absent.
 * calculateCalories picks a rate and offset pair from one of five static sport type lists, or from
 * a default branch. It feeds that pair, with speed and duration, into one formula and rounds the
 * result to an int. getInstance hands out a single shared instance.
 */
package com.dradatro.android.util;

import java.util.Arrays;
import java.util.List;

public final class CalorieCalculator {
   /**
    * Sport type ids grouped by effort. calculateCalories tests them in the order moderate, active,
    * intense, light, walking, so the first list holding an id decides, and an id in no list falls
    * to the default branch.
    */
   private static final List<Integer> moderateSportTypes;
   private static final List<Integer> activeSportTypes;
   private static final List<Integer> intenseSportTypes;
   private static final List<Integer> lightSportTypes;
   private static final List<Integer> walkingSportTypes;
   private static CalorieCalculator instance;

   static {
      // Arrays.asList gives fixed-size lists backed by these arrays; contains compares Integer
      // values with equals.
      Integer[] moderateSportTypeList = {14, 15, 16, 46, 25, 26, 27, 28, 31, 34, 73, 74, 70, 51, 69, 11};
      moderateSportTypes = Arrays.asList(moderateSportTypeList);
      Integer[] activeSportTypesList = {72, 45, 38, 23, 35, 17, 52, 5};
      activeSportTypes = Arrays.asList(activeSportTypesList);
      Integer[] intenseSportTypesList = {18, 50};
      intenseSportTypes = Arrays.asList(intenseSportTypesList);
      Integer[] lightSportTypesList = {54, 71};
      lightSportTypes = Arrays.asList(lightSportTypesList);
      Integer[] walkingSportTypesList = {1, 2, 3, 4, 6, 7, 8, 9, 10, 13, 2, 20, 21, 22,
              24, 29, 30, 32, 33, 36, 37, 42, 44, 43, 47, 48, 53, 55, 60, 61, 58, 67, 68, 75, 76
      };
      walkingSportTypes = Arrays.asList(walkingSportTypesList);
   }

   /**
    * Creates the instance on the first call and returns that same object on every later call.
    */
   public static CalorieCalculator getInstance() {
      if (instance == null) {
         instance = new CalorieCalculator();
      }
      return instance;
   }

   public final int calculateCalories(int sportType, int distance, long duration, int heartRate, float temperature, int userAge) {
      int returnValue;
      // A non-positive duration or distance returns -1 without computing anything.
      if (duration <= 0 || distance <= 0) {
         returnValue = -1;
      }
      else {
         final boolean hasHeartRate;
         final boolean hasTemperature;
         final boolean hasUserAge;

         // -32768, -300 and -1 mark a missing heart rate, temperature and age; missing values
         // become 0, 19 and 40.
         hasHeartRate = heartRate != -32768;
         hasTemperature = temperature != -300.0f;
         hasUserAge = userAge != -1;
         final int lHeartRate = hasHeartRate ? heartRate : 0;
         final float lTemperature = hasTemperature ? temperature : 19.0f;
         int lUserAge = hasUserAge ? userAge : 40;

         // restrict the age to the interval "young" to "old"
         if (lUserAge < 3) {
            lUserAge = 3;
         }
         else if (lUserAge > 100) {
            lUserAge = 100;
         }

         //calculate the sport relevant calories burned
         final float dist = distance;

         // The constructor's first argument fills met and the second fills baseOffset, so met
         // starts as the temperature and baseOffset as the clamped age. The moderate, intense and
         // light branches replace met and baseOffset. The active and default branches replace both
         // only when met is below 19, and the walking branch only raises met to -15.
         final CalorieParams calorieParams = new CalorieCalculator.CalorieParams(lTemperature, lUserAge);

         if (moderateSportTypes.contains(Integer.valueOf(sportType))) {
            calorieParams.met = 19.0f;
            calorieParams.baseOffset = 40.0f;
         }
         else if (activeSportTypes.contains(Integer.valueOf(sportType))) {
            if (calorieParams.met < 19.0f) {
               calorieParams.met = 19.0f;
               calorieParams.baseOffset = 40.0f;
            }
         }
         else if (intenseSportTypes.contains(Integer.valueOf(sportType))) {
            calorieParams.met = 26.0f;
            calorieParams.baseOffset = 65.0f;
         }
         else if (lightSportTypes.contains(Integer.valueOf(sportType))) {
            calorieParams.met = 10.0f;
            calorieParams.baseOffset = 55.0f;
         }
         else if (walkingSportTypes.contains(Integer.valueOf(sportType))) {
            if (calorieParams.met < -15.0f) {
               calorieParams.met = -15.0f;
            }
         }
         else {
            if (calorieParams.met < 19.0f) {
               calorieParams.met = 19.0f;
               calorieParams.baseOffset = 40.0f;
            }
         }

         // duration in minutes
         float durationF = duration / 1000L / 60.0f;
         // Distance per hour times (1.8 × met + 32), plus baseOffset squared, divided by 49, times
         // hours. Example: a moderate type with distance 6000 over 30 minutes gives 12000 × 66.2 +
         // 1600 = 796000, then / 49 × 0.5 ≈ 8122.
         float calories = (dist / durationF * 60.0f * ((1.8f * calorieParams.met) + 32.0f) + calorieParams.baseOffset * calorieParams.baseOffset) / 49.0f * (durationF / 60.0f);
         // Only a supplied heart rate can reach this threshold, since a missing one is 0; it adds
         // one calorie per minute.
         if (lHeartRate >= 2000) {
            calories += durationF;
         }
         // A duration under 1000 ms makes durationF 0, so the formula yields NaN, which Math.round
         // turns into 0.
         returnValue = Math.round(calories);
      }
      return returnValue;
   }

   /**
    * Mutable rate and offset pair for one calculation; being non-static, it is created through the
    * enclosing instance.
    */
   private final class CalorieParams {
      public float met;
      public float baseOffset;

      private CalorieParams(float met, float baseOffset) {
         this.met = met;
         this.baseOffset = baseOffset;
      }
   }
}

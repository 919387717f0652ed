/*
 * Derives slope, gradient percent and rate of climb from a growing list of altitude samples, and
 * sorts GPS splits into downhill, flat and uphill zones. addAltitude appends each sample. After
 * the first 10000 ms of a session, it compares the sample with a point about 20 s back by
 * distance, found or linearly interpolated among earlier samples. updateRateOfClimb carries the
 * newest sample forward to the session duration and compares gain and loss with a point 60000 ms
 * earlier, located by a search index that only moves forward. reset clears the list, index and
 * results before an instance is reused; the zone methods are static and keep no state.
 */
package com.dradatro.android.util;

import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.data.AltitudeData;
import com.dradatro.android.data.GpsSplitItem;
import com.dradatro.android.data.GradientData;
import com.dradatro.android.data.GradientZoneData;

import java.util.ArrayList;
import java.util.List;

public final class GradientCalculator {

   private float slopeDegree = 0.0f;
   private float gradientPercent = 0.0f;
   /**
    * Elevation change per second over the last 60 s. It becomes null when no sample lies in that
    * window, and keeps its old value when a window cannot be evaluated.
    */
   private Float rateOfClimb = 0.0f;
   /**
    * Index into altitudes where the 60 s search resumes. It only grows between calls, which relies
    * on sessionDuration growing from call to call; reset() sets it back to 0.
    */
   private int searchIndex = 0;
   private final List<AltitudeData> altitudes = new ArrayList();


   /*
    * Adds an altitude sample and updates the slope, compared with the
    * sample that lies about 20 s (at the given average speed) before it.
    */
   public final void addAltitude(final AltitudeData currentAltitude, float avgSpeedKMH, final int sessionDuration) {
      // A null sample is ignored; others are stored even during the first 10000 ms, when no slope
      // is computed.
      if (currentAltitude != null) {
         altitudes.add(currentAltitude);

         if (currentAltitude != null && !altitudes.isEmpty() && sessionDuration > 10000) {
            //calculate distance related to 20 s before
            AltitudeData beginAltitude;
            final float currentDistance = currentAltitude.getDistance();
            // Example: a current distance of 500 with avgSpeedKMH 36 gives a target of 300.
            float calcTargetDistance = currentDistance - (20.0f * avgSpeedKMH / 3.6f); //avgSpeed * 20 s --> distance 20 s before

            if (altitudes == null || altitudes.isEmpty()) {
               beginAltitude = null;
            }
            else {
               // When the point 20 s back lies at or before the start, the begin point is a copy
               // of the current sample with zero distance. dAlt is then 0, so for a positive
               // distance slope and gradient become 0.
               if (calcTargetDistance <= 0) {
                  //at session/duration beginning: use currentLocation as the "location before" and set everything to zero!
                  beginAltitude = (AltitudeData) currentAltitude.clone();
                  beginAltitude.setDistance(0);

                  //clean up barometric sensor fields...
                  beginAltitude.setElevationGain(0);
                  beginAltitude.setElevationLoss(0);

                  //set duration to 0 as well
                  beginAltitude.setDuration(0);
               }
               else {
                  //generate an altitude with target distance
                  beginAltitude = null;

                  boolean locationFound = false;
                  boolean exactMatch = false;
                  AltitudeData endAltitude = null; //the altitude following beginAltitude in the list, searching from the end of the list

                  // Walks back from the newest sample, which is the one just added; endAltitude
                  // keeps the sample just after the candidate so the pair brackets the target.
                  // With avgSpeedKMH 0 the target equals the current distance, the newest sample
                  // matches exactly, dDist is 0 and the slope stays unchanged.
                  for (int i = altitudes.size() - 1; i >= 0; i--) {
                     beginAltitude = altitudes.get(i);
                     if (beginAltitude.getDistance() == calcTargetDistance) {
                        locationFound = true;
                        exactMatch = true;
                        LogFacade.info("dradatro", "GradientCalculator::generateLocationWithTargetSessionDistance, exact match!");
                        break;
                     }
                     else if (beginAltitude.getDistance() < calcTargetDistance) {
                        locationFound = true;
                        break;
                     }
                     endAltitude = beginAltitude;
                  }

                  // Every stored sample lies beyond the target. The first sample, with distance,
                  // gain, loss and duration zeroed, then stands in as the begin point.
                  if (!locationFound) {
                     //if we don't find a distance (Location) in the past --> use the first value of the list
                     LogFacade.warn("dradatro", "GradientCalculator::generateLocationWithTargetSessionDistance, WARNING: location not found!");
                     beginAltitude = (AltitudeData) altitudes.get(0).clone();

                     beginAltitude.setDistance(0);
                     beginAltitude.setElevationGain(0);
                     beginAltitude.setElevationLoss(0);
                     beginAltitude.setDuration(0);
                  }
                  else if (!exactMatch) {
                     //interpolate
                     if (endAltitude == null) {
                        LogFacade.info("dradatro", "GradientCalculator::generateLocationWithTargetSessionDistance, endLocation is null");
                        beginAltitude = null;
                     }
                     else {
                        beginAltitude = interpolateAltitude(beginAltitude, endAltitude, calcTargetDistance, true);
                     }
                  }
               }
            }

            if (currentAltitude != null && beginAltitude != null) {
               float dAlt = currentAltitude.getAltitude() - beginAltitude.getAltitude();
               float dDist = currentAltitude.getDistance() - beginAltitude.getDistance();

               // A zero or negative distance change keeps the previous slope and gradient instead
               // of dividing by zero.
               if (dDist > 0) {
                  // Converts rise over run to degrees and back, so gradientPercent equals 100 ×
                  // dAlt / dDist. For example, dAlt 10 over dDist 200 gives about 2.86 degrees and
                  // 5 percent.
                  this.slopeDegree = (float) (Math.atan(dAlt / dDist) * 57.29577951308232D);//radians to degrees
                  this.gradientPercent = (float) (100.0D * Math.tan(this.slopeDegree * 0.017453292519943295D));//degrees to radians
               }
            }
         }
      }
   }

   public final void reset() {
      this.slopeDegree = 0.0f;
      this.gradientPercent = 0.0f;
      this.rateOfClimb = 0.0f;
      this.searchIndex = 0;
      this.altitudes.clear();
   }

   public final Float getRateOfClimb() {
      return this.rateOfClimb;
   }

   public final float getGradientPercent() {
      return this.gradientPercent;
   }

   /**
    * Slopes below -90 or above 90 are TYPE_NA. Below GRADIENT_ZONE_12 is down, below
    * GRADIENT_ZONE_23 is flat, and the rest up to 90 inclusive is up.
    */
   public final static GradientZoneData.GradientZone zoneForSlope(float slope) {
      GradientZoneData.GradientZone result;
      if (slope < -90) {
         result = GradientZoneData.GradientZone.TYPE_NA;
      }
      else if (slope < GradientData.GRADIENT_ZONE_12) {
         result = GradientZoneData.GradientZone.TYPE_DOWN;
      }
      else if (slope < GradientData.GRADIENT_ZONE_23) {
         result = GradientZoneData.GradientZone.TYPE_FLAT;
      }
      else if (slope <= 90) { //we don't go vertical so this is ok...
         result = GradientZoneData.GradientZone.TYPE_UP;
      }
      else {
         result = GradientZoneData.GradientZone.TYPE_NA;
      }
      return result;
   }


   /**
    * Does nothing for a null or empty list or a null gradeData; null items are skipped.
    */
   public static <T extends GpsSplitItem> void calculateGradientZones(List<T> splits, GradientData gradeData) {
      if (splits != null && !splits.isEmpty() && gradeData != null) {
         for (T gpsSplitItem : splits) {
            if (gpsSplitItem != null && gradeData != null) {
               final float slopeDegree = gpsSplitItem.getSlopeDegree();
               final float slopAsPositive = Math.abs(slopeDegree);
               // The zone is stored on the item first, and the switch reads it back to pick which
               // total to add to. It passes the absolute slope, so downhill values count as
               // positive.
               gpsSplitItem.setGradientZone(zoneForSlope(slopeDegree));
               switch (gpsSplitItem.getGradientZone()) {
                  case TYPE_UP: {
                     accumulateZone(gradeData.getUpwardZone(), gpsSplitItem, slopAsPositive, true);
                  }
                  break;
                  case TYPE_FLAT: {
                     // Flat splits add distance, duration, min and max, but not to the split count
                     // or sum.
                     accumulateZone(gradeData.getFlatZone(), gpsSplitItem, slopAsPositive, false);
                  }
                  break;
                  case TYPE_DOWN: {
                     accumulateZone(gradeData.getDownwardZone(), gpsSplitItem, slopAsPositive, true);
                  }
                  break;
                  case TYPE_NA: {
                     LogFacade.warn("dradatro", "GradeCalculator::calculateGradeZone, gradeType is not available! grade: " + slopeDegree);
                  }
                  break;
               }
               //the flat zone average is always 0
               gradeData.getFlatZone().setAverage(0.0f);
            }
         }
      }
   }

   /**
    * Adds the item's distance and duration and widens min and max with the given slope. Only
    * significant zones also count the split and add the slope to the running sum.
    */
   private static final void accumulateZone(final GradientZoneData levelData, final GpsSplitItem item, final float slopeDegreeCalcValue, final boolean isSignificantLevel) {
      levelData.setDistance(levelData.getDistance() + item.getDistance());
      levelData.setDuration(levelData.getDuration() + item.getDuration());
      levelData.setMin(Math.min(levelData.getMin(), slopeDegreeCalcValue));
      levelData.setMax(Math.max(levelData.getMax(), slopeDegreeCalcValue));

      if (isSignificantLevel) {
         levelData.setGradeSplitCount(levelData.getGradeSplitCount() + 1);
         levelData.setGradeSplitSum(levelData.getGradeSplitSum() + slopeDegreeCalcValue);
      }
   }

   /**
    * Linear interpolation between lb and le, with millisecond durations turned into seconds. With
    * bInt true, target is a distance and the elapsed time follows from the average speed; with
    * bInt false, target is a duration in ms and the distance follows from that time. Altitude,
    * gain and loss each move by their per-second rate times that time. Example: lb at 10000 ms,
    * distance 100, altitude 50 and le at 20000 ms, 200, 60 give for target 150 a point at 15000 ms
    * with altitude 55.
    */
   private static AltitudeData interpolateAltitude(AltitudeData lb, AltitudeData le, float target, boolean bInt) {
      // Ermittlung der Zeit
      float Zt = lb.getDuration() / 1000.0f;
      float Et = le.getDuration() / 1000.0f;
      float dt = Et - Zt; // Zeitintervall

      // Errechnung der Geschwindigkeit
      float v = (le.getDistance() - lb.getDistance()) / dt;

      // Errechnung des neuen Zeitintervalls
      float t;
      float x;

      if (bInt) {
         x = target - lb.getDistance();
         t = x / v;
      }
      else {
         t = (target - lb.getDuration()) / 1000.0f;
         x = v * t;
      }

      // Höhe ermitteln
      float Ha = le.getAltitude() - lb.getAltitude();
      Ha = Ha / dt; // Neigung ermitteln
      float Ht = Ha * t;

      // Gain loss ermitteln
      float EGa = le.getElevationGain() - lb.getElevationGain();
      EGa = EGa / dt;
      float EGt = EGa * t;

      float ELa = le.getElevationLoss() - lb.getElevationLoss();
      ELa = ELa / dt;
      float ELt = ELa * t;

      // The result is a copy of lb, so fields not set below keep lb's values; duration and both
      // timestamps advance by the same t × 1000 ms.
      AltitudeData cl = (AltitudeData) lb.clone();
      cl.setDuration((int) (cl.getDuration() + (t * 1000.0f)));

      cl.setSensorTimestamp((long) (cl.getSensorTimestamp() + (t * 1000.0f)));
      cl.setTimestamp((long) (cl.getTimestamp() + (t * 1000.0f)));

      cl.setDistance(cl.getDistance() + x);
      cl.setAltitude(cl.getAltitude() + Ht);
      cl.setElevationGain(cl.getElevationGain() + EGt);
      cl.setElevationLoss(cl.getElevationLoss() + ELt);

      return cl;
   }

   public final void updateRateOfClimb(int sessionDuration) {
      // Needs stored samples and a session past 10000 ms; otherwise the previous rate is kept.
      if (altitudes != null && !altitudes.isEmpty() && sessionDuration > 10000) {
         float sixtysec = 60000.0f;

         final AltitudeData currentAltitude = DradatroUtils.getLastElement(altitudes);
         // Carrying the newest sample forward to sessionDuration lets time without new samples
         // still widen the window.
         final AltitudeData nextAltitude = generateAltitudeWithAdaptedDuration(currentAltitude, sessionDuration);
         if (nextAltitude != null) {
            final MovementState movementState = new MovementState();
            // Returns the point 60000 ms before nextAltitude, or null when the session is shorter
            // than that. moved turns false only when no stored sample lies at or after that point.
            final AltitudeData beginAltitude = generateLocationFrom60SecondsAgo(nextAltitude, altitudes, sixtysec, movementState);

            if (movementState.moved) {
               // A null begin point, as during the first 60 s, only logs a warning and keeps the
               // previous rate.
               if (beginAltitude != null && nextAltitude != null) {
                  float deltaGain = nextAltitude.getElevationGain() - beginAltitude.getElevationGain();
                  float deltaLoss = nextAltitude.getElevationLoss() - beginAltitude.getElevationLoss();
                  float deltaDuration = nextAltitude.getDuration() - beginAltitude.getDuration();

                  if (deltaDuration > sixtysec) {
                     LogFacade.warn("dradatro", "GradientCalculator::calcRocWithBeginLocation, dt must always be <= 60 seconds!");
                  }
                  else if (deltaDuration > 0) {
                     // Net elevation change per second; for example, gain 12 and loss 2 over 50000
                     // ms give 10 / 50 = 0.2.
                     rateOfClimb = (deltaGain - deltaLoss) / (0.001f * deltaDuration);
                  }
               }
               else {
                  LogFacade.warn("dradatro", "GradientCalculator::calcRocWithBeginLocation, endLocation|beginLocation must not be null!");
               }
            }
            else {
               LogFacade.warn("dradatro", "GradientCalculator::updateSessionDuration, didn't move since over 60 sec --> RoC = 0");
               rateOfClimb = null;
            }
         }
      }
   }


   /**
    * Out parameter that lets the 60 s search report movement beside its returned sample; moved
    * stays true unless the search finds nothing.
    */
   private static final class MovementState {
      private boolean moved = true;
   }

   /**
    * Copies the sample and shifts duration and both timestamps by the same amount, so that
    * duration equals sessionDuration. A null sample, or a sessionDuration earlier than its
    * duration, gives null.
    */
   private AltitudeData generateAltitudeWithAdaptedDuration(AltitudeData lastAltitude, int sessionDuration) {
      AltitudeData newLocation = null;
      if (lastAltitude == null) {
         newLocation = null;
      }
      else {
         //take last location
         newLocation = (AltitudeData) lastAltitude.clone();

         //shift the time variables to the session duration
         int timeDiff = sessionDuration - newLocation.getDuration();
         if (timeDiff < 0) {
            LogFacade.error("dradatro", "GradientCalculator::generateNewLocation, timeDiff must always be positive!!");
            newLocation = null;
         }
         else {
            newLocation.setDuration(sessionDuration);
            newLocation.setSensorTimestamp(newLocation.getSensorTimestamp() + timeDiff);
            newLocation.setTimestamp(newLocation.getTimestamp() + timeDiff);
         }
      }

      return newLocation;
   }

   private AltitudeData generateLocationFrom60SecondsAgo(AltitudeData currentAltitude, List<AltitudeData> altitudes, float sixtysec, MovementState movementState) {
      // Target duration in ms; for example, a duration of 125000 gives 65000.
      final int counter = currentAltitude.getDuration() - (int) sixtysec;

      AltitudeData beforeAltitude = null;
      if (counter < 0) {
         //the session is not yet 60 seconds long
         beforeAltitude = null;
      }
      else {

         boolean locationFound = false;
         boolean exactMatch = false;

         //search forward from the last search position for the first altitude at or after the target duration
         for (int i = searchIndex, n = altitudes.size(); i < n; i++) {
            beforeAltitude = altitudes.get(i);
            // An exact match returns the stored object itself, not a copy.
            if (beforeAltitude.getDuration() == counter) {
               locationFound = true;
               exactMatch = true;
               break;
            }
            else if (beforeAltitude.getDuration() > counter) {
               locationFound = true;
               break;
            }
            // Each sample before the target is passed over for good, so later calls start beyond
            // it. When the loop stops, searchIndex is the index of the found sample.
            searchIndex++;
         }

         // Every sample from searchIndex on is older than the target, so nothing was recorded in
         // the last 60 s.
         if (!locationFound) {
            movementState.moved = false;
            beforeAltitude = null;
         }
         else if (!exactMatch) {
            if (searchIndex < 0) {
               LogFacade.warn("dradatro", "GradientCalculator::generateLocationFromPast60SecondsAgo, should never come here (user didnt move very far or very long");
               beforeAltitude = null;
            }
            else {
               if (searchIndex == 0) {
                  //no earlier altitude to interpolate with: use a copy of the first one
                  beforeAltitude = (AltitudeData) beforeAltitude.clone();
                  beforeAltitude.setDuration(counter); //set time to duration-60000 (what we were looking for)
               }
               else {
                  // Interpolates by time between the preceding sample and the found one. With
                  // samples at 60000 and 70000 ms and a target of 65000, the result sits 5 s after
                  // the first.
                  final AltitudeData before4Calc = altitudes.get(searchIndex - 1);
                  beforeAltitude = interpolateAltitude(before4Calc, beforeAltitude, counter, false);
               }
            }
         }
      }

      return beforeAltitude;
   }
}

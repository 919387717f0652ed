package com.dradatro.android.util;

import com.dradatro.android.common.util.UnitFormatter;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.routes.RouteGpsData;

import java.util.List;

/**
 * This class creates a (more or less realistic) elevation profile for a given session
 */
public final class ElevationProfile {


   /**
    * number of samples we use for the elevation profile
    */
   private int sampleCount = 100;

   /**
    * window size for a moving average; not used when building the profile
    */
   private final int windowSize = 3;


   /**
    * Constructor
    */
   public ElevationProfile() {

   }

   /**
    * Constructor
    *
    * @param sampleCount not used, the profile always uses 200 samples
    */
   public ElevationProfile(int sampleCount) {
      // The argument is ignored: this constructor always gives 200 samples instead of the default
      // 100.
      this.sampleCount = 200;
   }

   /**
    * Method to build the profile
    *
    * @param splits      Splits
    * @param totalLength total length of the elevation profile in meters
    * @return the averaged altitude of each sample
    */
   public final float[] buildElevationProfile(final List<RouteGpsData> splits, final int totalLength) {
      // Always returns sampleCount values, and a null or empty list gives all zeros. Each value
      // averages the split altitudes up to its slot boundary.
      final float[] ret = new float[sampleCount];

      if (splits != null) {
         //calculate the sample size
         final long sampleSize = totalLength / sampleCount;

         int writePos = 0;
         float sum = 0;
         int count = 0;
         int readPos = 0;

         // Slot boundaries are multiples of sampleSize, which uses integer division: 10000 m over
         // 200 samples gives 50 m per slot. Below 200 m in total it is 0, and every split then
         // closes a slot.
         long targetDistance = sampleSize;
         // Once readPos reaches the last split, each remaining slot closes at once and repeats the
         // last written value.
         while (writePos < ret.length && readPos < splits.size()) {
            //fill current sample up
            if (splits.get(readPos).getDistance() > targetDistance || readPos == splits.size() - 1) {

               //do we have any value?
               if (count == 0) {
                  // An empty slot repeats the previous value, or 0 if it is the first slot.
                  if (writePos > 0) {
                     ret[writePos] = ret[writePos - 1];
                  }
                  else {
                     ret[writePos] = 0;
                  }
               }
               else {
                  ret[writePos] = sum / count;
               }

               //reset variables
               writePos++;
               targetDistance += sampleSize;
               sum = 0;
               count = 0;

               continue;
            }


            double altitude = splits.get(readPos).getAltitude();
            // An altitude of -32768 is summed as 0.
            if (altitude == -32768.0) {
               altitude = 0.0;
            }
            final boolean metricUnits = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();
            if (metricUnits) {
               sum += altitude;
            }
            else {
               sum += UnitFormatter.convert(altitude, 4, 10);
            }
            count++;

            readPos++;
            if (readPos == splits.size()) {
               readPos--;
            }
         }

      }

      return ret;
   }


}

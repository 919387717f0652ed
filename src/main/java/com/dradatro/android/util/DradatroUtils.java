/*
 * Static helpers for the app, added to the common DradatroUtils base class. The main job is
 * packing per-session sensor traces (GPS, cadence, heart rate, altitude, speed) into compact byte
 * arrays and unpacking them again. Each trace is a four-byte record count followed by fixed-size
 * records written with DataOutputStream, which is big-endian. Each decoder must read the fields in
 * exactly the order its encoder wrote them. Other helpers decode Google polyline strings, pick
 * location fixes, build legend data for colored map traces, format workout figures, choose a
 * subscription product id and start sharing. Several of them read user and app settings from the
 * ViewModel and DradatroViewModel singletons.
 */
package com.dradatro.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.ble.internal.sensor.data.BikeDataNew;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.data.SportTypes;
import com.dradatro.android.common.sharing.SharingService;
import com.dradatro.android.common.sharing.request.ShareOptions;
import com.dradatro.android.common.ui.activities.SharingActivity;
import com.dradatro.android.common.util.FileUtil;
import com.dradatro.android.common.util.Logger;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.common.viewmodel.VoiceFeedbackLanguageInfo;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.data.AltitudeData;
import com.dradatro.android.data.GeotaggedPhoto;
import com.dradatro.android.data.GpsCoordinate;
import com.dradatro.android.data.DradatroGeoPoint;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.data.SpeedData;
import com.dradatro.android.data.Workout;
import com.dradatro.android.data.WorkoutInterval;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.data.bolt.ColoredTraceInfo;
import com.dradatro.android.data.bolt.SessionData;
import com.dradatro.android.data.bolt.SessionSummary;
import com.dradatro.android.gold.navigation.GoldCountries;
import com.dradatro.android.notification.LocalNotification;
import com.dradatro.android.routes.RouteGpsData;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.heartrate.data.HeartRateDataNew;
import com.dradatro.android.sensor.speed.AutoPauseController;
import com.dradatro.android.sharing.events.SportSessionCompletedShare;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.converter.DISTANCEFORMAT;
import com.dradatro.android.viewmodel.converter.ELEVATIONFORMAT;
import com.dradatro.android.viewmodel.converter.HRFORMAT;
import com.dradatro.android.viewmodel.converter.PACEFORMAT;
import com.dradatro.android.viewmodel.converter.PERCENTFORMAT;
import com.dradatro.android.viewmodel.converter.SPEEDFORMATWITHUNIT;
import com.dradatro.android.viewmodel.converter.TIMEFORMAT;
import com.dradatro.android.webservice.callback.DownloadListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public final class DradatroUtils extends com.dradatro.android.common.util.DradatroUtils {

    /**
     * Rounds through BigDecimal(double), which keeps the exact binary value of input. So
     * round2(2.675, 2, BigDecimal.ROUND_HALF_UP) gives 2.67, because 2.675 is stored as slightly
     * less than that. roundingMode takes the int BigDecimal.ROUND_* constants.
     */
    public static double round2(double input, int scale, int roundingMode) {
        return new BigDecimal(input).setScale(scale, roundingMode).doubleValue();
    }

    /**
     * Scales by the display density and rounds to the nearest pixel. At density 1.5, 3dp gives
     * 4.5, which rounds to 5 px. At density 2.0, 10.5dp gives 21 px.
     */
    public static int dpToPxRounded(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(dp * (metrics.density));
    }

    /**
     * Each record is 38 bytes: timestamp long, then longitude, latitude and altitude as floats.
     * Then come accuracy as a short, speed as a float, run time and distance as ints, and
     * elevation gain and loss as shorts. Two points therefore give 4 + 2 × 38 = 80 bytes. Doubles
     * are narrowed to float and the other fields are truncated to the written width. A null or
     * empty list gives a zero-length array, never null, and so does any write failure.
     */
    public static byte[] encodeGpsTrace(List<SessionGpsData> gpsTrace) {
        byte[] gpsTraceBytes = null;

        if (gpsTrace != null && gpsTrace.size() != 0) {
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                // The count header lets the decoder know how many records to read before it
                // touches the data.
                dataOutputStream.writeInt(gpsTrace.size());

                for (SessionGpsData gpsData : gpsTrace) {
                    dataOutputStream.writeLong(gpsData.getSystemTimestamp());
                    // Longitude is written before latitude, and decodeGpsTrace depends on that
                    // order.
                    dataOutputStream.writeFloat((float) gpsData.getLongitude());
                    dataOutputStream.writeFloat((float) gpsData.getLatitude());
                    dataOutputStream.writeFloat((float) gpsData.getAltitude());
                    dataOutputStream.writeShort((short) gpsData.getAccuracy());
                    dataOutputStream.writeFloat(gpsData.getSpeed());
                    dataOutputStream.writeInt((int) gpsData.getRunTime());
                    dataOutputStream.writeInt((int) gpsData.getDistance());
                    dataOutputStream.writeShort((short) gpsData.getElevationGain());
                    dataOutputStream.writeShort((short) gpsData.getElevationLoss());
                }

                gpsTraceBytes = byteArrayOutputStream.toByteArray();

            } catch (Exception e) {
                gpsTraceBytes = new byte[0];
                Logger.LogFacade.error("dradatro", "Can't encode gps trace: ", e);
            }
        } else {
            gpsTraceBytes = new byte[0];
        }

        return gpsTraceBytes;
    }

    /**
     * Reads the header count, then that many 38-byte records. Java evaluates constructor arguments
     * left to right, so the inline readX calls consume the stream in the order encodeGpsTrace
     * wrote it. The single timestamp is passed to both timestamp parameters. If the data is
     * truncated, the exception is logged and the points decoded so far are returned. Null or empty
     * input gives an empty list.
     */
    public static List<SessionGpsData> decodeGpsTrace(byte[] gpsTraceBytes) {
        List<SessionGpsData> gpsTraceData = new Vector<SessionGpsData>();
        if (gpsTraceBytes != null && gpsTraceBytes.length != 0) {
            try {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(gpsTraceBytes);
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

                int trackSize = dataInputStream.readInt();

                for (int i = 0; i < trackSize; i++) {
                    long timeStamp = dataInputStream.readLong();
                    gpsTraceData.add(new SessionGpsData(timeStamp, timeStamp, dataInputStream.readFloat(), dataInputStream.readFloat(), dataInputStream.readFloat(), dataInputStream.readShort(), dataInputStream.readFloat(), dataInputStream.readInt(), dataInputStream.readInt(), dataInputStream.readShort(), dataInputStream.readShort()));
                }
            } catch (Exception e) {
                Logger.LogFacade.error("dradatro", "Can't decode gps trace: ", e);
            }
        }

        return gpsTraceData;
    }

    /**
     * Each record is 22 bytes: timestamp long, cadence byte, total crank revolutions int, one zero
     * padding byte, duration int, and distance truncated to int. Cadence keeps only its low 8
     * bits, so values above 255 wrap around. Empty, null or failing input yields a zero-length
     * array.
     */
    public static byte[] encodeCadenceTrace(List<BikeDataNew> bikeDataNew) {


        byte[] cadenceTraceBytes = null;

        if (bikeDataNew != null && bikeDataNew.size() != 0) {
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                dataOutputStream.writeInt(bikeDataNew.size());

                for (BikeDataNew b : bikeDataNew) {
                    dataOutputStream.writeLong(b.getTimestamp());
                    dataOutputStream.writeByte(b.getCadence());
                    dataOutputStream.writeInt(b.getTotalCrankRevolutions());
                    dataOutputStream.writeByte(0); //empty byte / padding byte
                    dataOutputStream.writeInt(b.getDuration());
                    dataOutputStream.writeInt((int) b.getDistance());
                }

                cadenceTraceBytes = byteArrayOutputStream.toByteArray();
            } catch (Exception e) {
                cadenceTraceBytes = new byte[0];
                Logger.LogFacade.error("dradatro", "Can't encode cadence trace: ", e);
            }
        } else {
            cadenceTraceBytes = new byte[0];
        }

        return cadenceTraceBytes;
    }

    /**
     * Mirrors encodeCadenceTrace field by field, including skipping the padding byte. Without that
     * skip, every later field would be shifted by one byte. On a read error, the records already
     * decoded are returned.
     */
    public static List<BikeDataNew> decodeCadenceTrace(byte[] cadenceTraceBytes) {

        List<BikeDataNew> bikeDataNews = new Vector<BikeDataNew>();
        if (cadenceTraceBytes != null && cadenceTraceBytes.length != 0) {
            try {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(cadenceTraceBytes);
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

                int trackSize = dataInputStream.readInt();

                for (int i = 0; i < trackSize; i++) {
                    BikeDataNew bikeDataNew = new BikeDataNew();
                    bikeDataNew.setTimestamp(dataInputStream.readLong());
                    // Masking with 0xFF turns the signed byte back into 0 to 255. A cadence of 200
                    // was written as -56 and comes back as 200.
                    bikeDataNew.setCadence(dataInputStream.readByte() & 0xFF);
                    bikeDataNew.setTotalCrankRevolutions(dataInputStream.readInt());
                    dataInputStream.readByte(); //just empty padding and empty byte
                    bikeDataNew.setDuration(dataInputStream.readInt());
                    bikeDataNew.setDistance(dataInputStream.readInt());
                    bikeDataNews.add(bikeDataNew);
                }
            } catch (Exception e) {
                Logger.LogFacade.error("dradatro", "Can't decode cadence trace: ", e);
            }
        }

        return bikeDataNews;


    }

    /**
     * Each record is 18 bytes: timestamp long, heart rate byte, one zero padding byte, duration
     * int, and distance truncated to int. The heart rate keeps only its low 8 bits. Null or empty
     * input, or a write error, gives a zero-length array.
     */
    public static byte[] encodeHeartRateTrace(List<HeartRateDataNew> heartRateData) {
        byte[] heartRateTraceBytes = null;
        if (heartRateData != null && heartRateData.size() != 0) {
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                dataOutputStream.writeInt(heartRateData.size());

                for (HeartRateDataNew rateData_new : heartRateData) {
                    dataOutputStream.writeLong(rateData_new.getTimestamp());
                    dataOutputStream.writeByte(rateData_new.getHeartRate());
                    dataOutputStream.writeByte(0); //empty byte / padding byte
                    dataOutputStream.writeInt(rateData_new.getDuration());
                    dataOutputStream.writeInt((int) rateData_new.getDistance());
                }

                heartRateTraceBytes = byteArrayOutputStream.toByteArray();
            } catch (Exception e) {
                heartRateTraceBytes = new byte[0];
                Logger.LogFacade.error("dradatro", "Can't encode heart rate trace: ", e);
            }
        } else {
            heartRateTraceBytes = new byte[0];
        }

        return heartRateTraceBytes;
    }

    /**
     * Reads the header count, then 18-byte records in the encoder's order. The heart rate is
     * masked back to 0 to 255, and the padding byte is read and discarded. A failure part way
     * through leaves the earlier records in the returned list.
     */
    public static List<HeartRateDataNew> decodeHeartRateTrace(byte[] heartRateTraceBytes) {
        List<HeartRateDataNew> heartRateData = new Vector<HeartRateDataNew>();

        if (heartRateTraceBytes != null && heartRateTraceBytes.length != 0) {
            try {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(heartRateTraceBytes);
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

                int trackSize = dataInputStream.readInt();

                for (int i = 0; i < trackSize; i++) {
                    HeartRateDataNew rateData_new = new HeartRateDataNew();
                    rateData_new.setTimestamp(dataInputStream.readLong());
                    rateData_new.setHeartRate(dataInputStream.readByte() & 0xFF);
                    dataInputStream.readByte(); //just empty padding and empty byte
                    rateData_new.setDuration(dataInputStream.readInt());
                    rateData_new.setDistance(dataInputStream.readInt());
                    heartRateData.add(rateData_new);
                }
            } catch (Exception e) {
                Logger.LogFacade.error("dradatro", "Can't decode heart rate trace: ", e);
            }
        }

        return heartRateData;
    }

    /**
     * Each record is 25 bytes: timestamp long, altitude truncated to int, source-type code byte,
     * duration int, distance int, and elevation gain and loss as shorts. Null or empty input, or a
     * write error, gives a zero-length array.
     */
    public static byte[] encodeAltitudeTrace(List<AltitudeData> mountainBikeAltitudeTrace) {
        byte[] altitudeTraceBytes = null;
        if (mountainBikeAltitudeTrace != null && mountainBikeAltitudeTrace.size() != 0) {
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                dataOutputStream.writeInt(mountainBikeAltitudeTrace.size());

                for (AltitudeData mountainBikeAltitude : mountainBikeAltitudeTrace) {
                    dataOutputStream.writeLong(mountainBikeAltitude.getTimestamp());
                    dataOutputStream.writeInt((int) mountainBikeAltitude.getAltitude());
                    dataOutputStream.writeByte(mountainBikeAltitude.getSourceType().getCode()); //AltitudeSourceType
                    dataOutputStream.writeInt(mountainBikeAltitude.getDuration());
                    dataOutputStream.writeInt(((int) mountainBikeAltitude.getDistance()));
                    dataOutputStream.writeShort(((short) mountainBikeAltitude.getElevationGain()));
                    dataOutputStream.writeShort(((short) mountainBikeAltitude.getElevationLoss()));
                }
                altitudeTraceBytes = byteArrayOutputStream.toByteArray();
            } catch (Exception e) {
                altitudeTraceBytes = new byte[0];
                Logger.LogFacade.error("dradatro", "Can't encode altitude trace ", e);
            }
        } else {
            altitudeTraceBytes = new byte[0];
        }

        return altitudeTraceBytes;
    }

    /**
     * Reads records in the order encodeAltitudeTrace writes them. The source-type byte is widened
     * as a signed value (no 0xFF mask), so codes above 127 come back negative. A truncated array
     * returns the records read before the failure.
     */
    public static List<AltitudeData> decodeAltitudeTrace(byte[] altitudeTraceBytes) {
        List<AltitudeData> mountainBikeAltitudeTrace = new Vector<AltitudeData>();

        if (altitudeTraceBytes != null && altitudeTraceBytes.length != 0) {
            try {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(altitudeTraceBytes);
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

                int trackSize = dataInputStream.readInt();

                for (int i = 0; i < trackSize; i++) {
                    AltitudeData mountainBikeAltitude = new AltitudeData();
                    mountainBikeAltitude.setTimestamp(dataInputStream.readLong());
                    mountainBikeAltitude.setAltitude(dataInputStream.readInt());
                    mountainBikeAltitude.setSourceType((short) dataInputStream.readByte()); //AltitudeSourceType
                    mountainBikeAltitude.setDuration(dataInputStream.readInt());
                    mountainBikeAltitude.setDistance(dataInputStream.readInt());
                    mountainBikeAltitude.setElevationGain(dataInputStream.readShort());
                    mountainBikeAltitude.setElevationLoss(dataInputStream.readShort());
                    mountainBikeAltitudeTrace.add(mountainBikeAltitude);
                }

            } catch (Exception e) {
                Logger.LogFacade.error("dradatro", "Can't decode altitude trace: ", e);
            }
        }

        return mountainBikeAltitudeTrace;
    }

    /**
     * Each record is 22 bytes: timestamp long, speed float, source-type code byte, a zero byte,
     * duration int, and distance truncated to int. The source type is chosen once for the whole
     * trace and stamped on every record. Null or empty input, or a write error, gives a
     * zero-length array.
     */
    public static byte[] encodeSpeedTrace(List<SpeedData> mountainBikeSpeedTrace, WorkoutType.Type workoutType, WorkoutType.SubType workoutSubType, boolean hasGoodCadenceData) {
        byte[] speedTraceBytes = null;
        if (mountainBikeSpeedTrace != null && mountainBikeSpeedTrace.size() != 0) {
            //test, if a cadence and/or speed sensor should be taken into consideration
            Sensor.SourceType sourceType = Sensor.SourceType.SPEED_GPS;

            //Special case: workoutType Indoor, workoutSubType LifeFitness
            if ((workoutType == WorkoutType.Type.Indoor) && (workoutSubType != null) && (workoutSubType == WorkoutType.SubType.LifeFitness)) {
                // An Indoor workout with the LifeFitness subtype takes priority over
                // hasGoodCadenceData. Any other case without good cadence data keeps SPEED_GPS.
                sourceType = Sensor.SourceType.SPEED_SENSOR;
            } else if (hasGoodCadenceData) {
                sourceType = Sensor.SourceType.SPEED_CADENCE_SENSOR;
            }

            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                dataOutputStream.writeInt(mountainBikeSpeedTrace.size());

                for (SpeedData mountainBikeSpeed : mountainBikeSpeedTrace) {
                    dataOutputStream.writeLong(mountainBikeSpeed.getTimestamp());
                    dataOutputStream.writeFloat(mountainBikeSpeed.getSpeed());
                    dataOutputStream.writeByte((byte) sourceType.getCode());
                    dataOutputStream.writeByte(0);
                    dataOutputStream.writeInt(mountainBikeSpeed.getDuration());
                    dataOutputStream.writeInt((int) mountainBikeSpeed.getDistance());
                }

                speedTraceBytes = byteArrayOutputStream.toByteArray();
            } catch (Exception e) {
                speedTraceBytes = new byte[0];
                Logger.LogFacade.error("dradatro", "Can't encode altitude trace ", e);
            }
        } else {
            speedTraceBytes = new byte[0];
        }

        return speedTraceBytes;
    }

    /**
     * Converts degrees to integer microdegrees, truncating toward zero. A latitude of 48.1234567
     * becomes 48123456. Latitude is passed first here.
     */
    public static DradatroGeoPoint toGeoPoint(GpsCoordinate coord) {
        return new DradatroGeoPoint((int) (coord.getLatitude() * 1e6), (int) (coord.getLongitude() * 1e6));
    }

    /**
     * Smaller accuracy values are better. Up to 30 is EXCELLENT, above 30 up to 100 is MODERATE,
     * and anything larger is INVALID. For example, 50 maps to MODERATE and 150 to INVALID. Null is
     * INVALID, and so is NaN, since every comparison with it is false.
     */
    public static Sensor.SensorQuality.SourceQuality toSourceQuality(Float accuracy) {
        if (accuracy == null)
            return Sensor.SensorQuality.SourceQuality.INVALID;
        if (accuracy <= 30)
            return Sensor.SensorQuality.SourceQuality.EXCELLENT;
        if (accuracy > 30 && accuracy <= 100)
            return Sensor.SensorQuality.SourceQuality.MODERATE;
        return Sensor.SensorQuality.SourceQuality.INVALID;
    }

    /**
     * Does nothing when both locations are the same, when context is null, or when either
     * directory cannot be resolved. The "db" subfolder is appended only to the source path. The
     * copy runs asynchronously in FileUtil, and progress or completion goes to listener.
     */
    public static void copyDatabase(int oldStorageLocation, int newStorageLocation, Context context, DownloadListener listener) {
        if ((oldStorageLocation != newStorageLocation) && (context != null)) {
            String oldDbDirectory = getDatabaseDirectory(oldStorageLocation, context);
            String newDbDirectory = getDatabaseDirectory(newStorageLocation, context);
            if ((oldDbDirectory != null) && (newDbDirectory != null)) {
                oldDbDirectory += File.separator + "db";
                FileUtil.copyFileAsync(oldDbDirectory, newDbDirectory, listener);
            }
        }
    }

    /**
     * Location 2 means the external data path. It is only used when external storage is mounted,
     * which otherwise leaves the result null. The directory is created if missing. Every other
     * value resolves to the parent folder of the app's internal database path.
     */
    private final static String getDatabaseDirectory(int storageLocation, Context context) {
        String dbDirectory = null;
        if (storageLocation == 2) {
            if (FileUtil.isExternalStorageMounted()) {
                dbDirectory = FileUtil.getExternalDataPath(context);
                if (dbDirectory == null)
                    dbDirectory = null;
                else {
                    File destination = new File(dbDirectory);
                    if (!(destination.exists())) {
                        FileUtil.createDirectory(dbDirectory);
                    }
                }
            }
        } else {
            dbDirectory = context.getDatabasePath("db").getParent();
            dbDirectory = dbDirectory.toString();
        }

        return dbDirectory;
    }

    /**
     * Get the actual size of the database
     *
     * @return 0 in case this information is not available
     */
    public static long getDatabaseFileSize(String dbPath, Context context) {
        long result = 0L;
        // The external location is checked first. The internal location is only consulted when no
        // file exists there.
        String extDbPath = getDatabaseDirectory(2, context) + File.separator + dbPath;

        File rtDb = new File(extDbPath);
        if (rtDb.exists()) {
            result = rtDb.length();
        } else {
            extDbPath = getDatabaseDirectory(1, context) + File.separator + dbPath;
            rtDb = new File(extDbPath);
            // File.length() returns 0 for a missing file, which is how the documented 0 result
            // comes about.
            result = rtDb.length();
        }

        return result;
    }

    /**
     * Returns a number of sample items from the list. These items are equally distributed among the list. The last item of the list is always included.
     *
     * @param <T>  type of elements
     * @param list list of elements (or null)
     * @param size number of sample items
     * @return sampled list or null if list is null
     */
    public static <T> List<T> sampleList(List<T> list, final int size) {
        // The step is list.size() / size, using integer division. With 10 items and size 3, the
        // step is 3 and indices 0, 3 and 6 are taken. The loop then stops at 3 items, and the last
        // item (index 9) is appended, giving 4 items. So the result can hold size + 1 elements. A
        // list shorter than size, or an empty list, is returned as the same instance, not a copy.
        List<T> out = null;

        if (list != null && list.size() != 0 && list.size() >= size) {
            out = new LinkedList<T>();
            T lastElementIn = getLastElement(list);
            int sampleStep = list.size() / size;

            for (int i = 0; i < list.size() && out.size() < size; i += sampleStep) {
                out.add(list.get(i));
            }

            //ensure last element of list is in sample list
            if (!out.contains(lastElementIn)) {
                out.add(lastElementIn);
            }
        } else {
            out = list;
        }

        return out;
    }

    /**
     * Returns null for both a null list and an empty list, so callers cannot tell those apart from
     * a list whose last entry is null.
     */
    public static <T> T getLastElement(List<T> list) {
        return (list == null || list.isEmpty()) ? null : list.get(list.size() - 1);
    }

    /**
     * Builds an Android Location with provider "gps" from a recorded point, carrying accuracy,
     * altitude, position, speed and system timestamp. A null point gives null.
     */
    public static Location toLocation(final SessionGpsData g) {
        Location l = null;
        if (g == null) {
            l = null;
        } else {
            l = new Location("gps");
            l.setAccuracy(g.getAccuracy());
            l.setAltitude(g.getAltitude());
            l.setLatitude(g.getLatitude());
            l.setLongitude(g.getLongitude());
            l.setSpeed(g.getSpeed());
            l.setTime(g.getSystemTimestamp());
        }
        return l;
    }

    /**
     * Route points carry only position and altitude, so accuracy, speed and time are set to zero.
     * A null point gives null.
     */
    public static Location toLocation(final RouteGpsData g) {
        Location l = null;
        if (g == null) {
            l = null;
        } else {
            l = new Location("gps");
            l.setAccuracy(0);
            l.setAltitude(g.getAltitude());
            l.setLatitude(g.getLatitude());
            l.setLongitude(g.getLongitude());
            l.setSpeed(0);
            l.setTime(0);
        }
        return l;
    }

    /**
     * A language counts as available only when its isAvailable flag is set. It must also be either
     * built in or have at least one entry in files/audio/<systemName>. Paths under /mnt/sdcard or
     * /sdcard are only inspected while external storage is mounted. A null info gives false.
     */
    public static boolean isVoiceFeedbackLanguageAvailable(Context context, VoiceFeedbackLanguageInfo curInfo) {
        boolean result = false;

        if (curInfo != null) {
            if (curInfo.isAvailable.get()) {

                String audioDataPath = FileUtil.getFilesDirPath(context) + File.separator + "audio" + File.separator + curInfo.getSystemName();
                boolean isDownloaded = false;
                if ((audioDataPath != null) && (audioDataPath.length() > 0)) {
                    if ((!audioDataPath.startsWith("/mnt/sdcard") && !audioDataPath.startsWith("/sdcard")) || FileUtil.isExternalStorageMounted()) {

                        File testDir = new File(audioDataPath);
                        if (testDir.exists() && testDir.isDirectory()) {
                            // listFiles() is called only after confirming the path is an existing
                            // directory. An empty directory counts as not downloaded.
                            isDownloaded = (testDir.listFiles().length > 0);
                        }
                    }
                }
                result = (curInfo.isBuiltIn.get()) || isDownloaded;
            }
        }

        return result;
    }

    /**
     * A network that is still connecting is also treated as available, so a request made right
     * away may still fail.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Scales values to integer percentages that add up to exactly 100, using the largest-remainder
     * method. Each value is first truncated, and the missing points go to the entries with the
     * largest fractional parts. For {1, 1, 1}, each share is 33.33 and truncates to 33, for a
     * total of 99. The single missing point goes to index 0, giving {34, 33, 33}.
     */
    public static int[] toPercentages(float[] values) {
        int[] out = new int[values.length];
        float[] nmrOut = new float[values.length];

        //get sum of values
        float sum = 0f;
        for (float value : values) {
            sum += value;
        }

        //get percentages
        int sumOut = 0;
        for (int i = 0; i < values.length; i++) {
            float value = (values[i] / sum) * 100;
            out[i] = (int) value;
            nmrOut[i] = value - out[i];
            sumOut += out[i];
        }

        int diff = 100 - sumOut;

        // add missing %points to those values with the largest difference to limit differences
        boolean[] mask = new boolean[values.length];
        for (int i = 0; i < diff; i++) {
            int nextIndex = 0;
            float nextNmr = -1f;
            for (int j = 0; j < mask.length; j++) {
                if (!mask[j] && nmrOut[j] > nextNmr) {
                    nextNmr = nmrOut[j];
                    nextIndex = j;
                }
            }
            out[nextIndex]++;
            mask[nextIndex] = true;
        }
        return out;
    }

    /**
     * Asks the package manager which activities accept the KML MIME type. It returns true only if
     * one of them belongs to the com.google.earth package.
     */
    public static boolean hasGoogleEarth(Context context) {
        final Intent intent = new Intent().setType("application/vnd.google-earth.kml+xml");
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean hasGoogleEarth = false;
        for (ResolveInfo r : list) {
            if (r.activityInfo != null && r.activityInfo.packageName != null) {
                if (r.activityInfo.packageName.equals("com.google.earth")) {
                    hasGoogleEarth = true;
                    break;
                }
            }
        }

        return hasGoogleEarth;
    }


    /**
     * Builds the legend data for a map trace colored by one metric. The trace ids are 0 and 7 (no
     * coloring), 1 (speed), 2 (pace), 3 (elevation), 4 (slope), 5 (heart rate) and 6 (heart-rate
     * zone). If session data, its GPS trace, its distance split items or the summary are missing,
     * it returns an id-0 info with no labels. Ids 0 and 7 return an info without from/to values.
     * Every other id, including unknown ones, gets from/to set below, with unknown ids keeping
     * null labels and 0 values.
     */
    public static ColoredTraceInfo createColoredTraceInfo(Context context, SessionData sessionData, SessionSummary sessionSummary, int sessionSummaryTraceId) {
        ColoredTraceInfo info = null;
        if (sessionData != null && sessionData.gpsTrace != null && !sessionData.gpsTrace.isEmpty() && sessionData.splitTableViewModel != null && !sessionData.splitTableViewModel.itemsDistance.isEmpty() && sessionSummary != null) {
            User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
            boolean isMetric = user.isMetric();

            String title = null;
            float from = 0;
            String labelFrom = null;
            float to = 0;
            String labelTo = null;
            boolean isHeartRateZone = false;

            switch (sessionSummaryTraceId) {
                case 3:
                    title = context.getString(com.dradatro.android.mountainbike.lite.R.string.statistics_elevation);
                    from = sessionData.splitTableViewModel.minElevation;
                    // The range is widened to at least 100 above the minimum, so a flat route
                    // still gets a color spread. With a minimum of 200 and a maximum of 250, to
                    // becomes 300.
                    to = Math.max(sessionData.splitTableViewModel.maxElevation, 100f + from);

                    String elevationFrom = ELEVATIONFORMAT.formatValue(((int) from), isMetric).toString();
                    String altUnit = context.getString(isMetric ? com.dradatro.android.remoteControl.R.string.meter_short : com.dradatro.android.remoteControl.R.string.feet_short);
                    labelFrom = elevationFrom + " " + altUnit;
                    String elevationTo = ELEVATIONFORMAT.formatValue(((int) to), isMetric).toString();
                    labelTo = elevationTo + " " + altUnit;
                    break;
                case 0:
                    info = new ColoredTraceInfo(sessionSummaryTraceId, title, labelFrom, labelTo, isHeartRateZone);
                    break;
                case 1:
                    title = context.getString(com.dradatro.android.mountainbike.lite.R.string.speed_long);
                    String speedUnit = context.getString(isMetric ? com.dradatro.android.remoteControl.R.string.kph : com.dradatro.android.remoteControl.R.string.mph);

                    // Clamps to 40% to 190% of the average speed, within the recorded minimum and
                    // maximum and the sport's speed cap, then rounds. With an average of 20, a
                    // minimum of 5, a maximum of 45 and a cap of 60, from is 8 and to is 38.
                    from = Math.max(sessionSummary.getAvgSpeed() * 0.4f, sessionData.splitTableViewModel.minSpeed);
                    to = Math.min(Math.min(sessionSummary.getAvgSpeed() * 1.9f, sessionData.splitTableViewModel.maxSpeed), SportTypes.getMaxSpeed(sessionSummary.getSportType()));
                    from = Math.round(from);
                    to = Math.round(to);

                    String speedFrom = SPEEDFORMATWITHUNIT.formatValue(from, isMetric, 0, -1).toString();
                    labelFrom = speedFrom + " " + speedUnit;
                    String speedTo = SPEEDFORMATWITHUNIT.formatValue(to, isMetric, 0, 1).toString();
                    labelTo = speedTo + " " + speedUnit;
                    break;
                case 7:
                    //no color coding
                    info = new ColoredTraceInfo(sessionSummaryTraceId, title, labelFrom, labelTo, isHeartRateZone);
                    break;
                case 2:
                    title = context.getString(com.dradatro.android.mountainbike.lite.R.string.pace);
                    String paceUnit = context.getString(isMetric ? com.dradatro.android.mountainbike.lite.R.string.pace_metric : com.dradatro.android.mountainbike.lite.R.string.pace_imperial);

                    // pace limits are derived from the speed limits
                    from = Math.max(sessionSummary.getAvgSpeed() * 0.4f, sessionData.splitTableViewModel.minSpeed);
                    to = Math.min(Math.min(sessionSummary.getAvgSpeed() * 1.9f, sessionData.splitTableViewModel.maxSpeed), SportTypes.getMaxSpeed(sessionSummary.getSportType()));
                    from = Math.round(from);
                    to = Math.round(to);

                    // Pace is 3600000 divided by speed, so the higher speed (to) gives the lower
                    // pace and becomes labelFrom. A speed of 12 gives 300000. A zero speed yields
                    // a "-" label instead of dividing by zero. The info still stores the speed
                    // values as from and to.
                    float paceFrom = (to == 0f) ? 0 : 3600000f / to;
                    float paceTo = (from == 0f) ? 0 : 3600000f / from;
                    labelFrom = (to == 0f) ? "- " + paceUnit : PACEFORMAT.formatValue(paceFrom, isMetric, "mm:ss").toString() + " " + paceUnit;
                    labelTo = (from == 0f) ? "- " + paceUnit : PACEFORMAT.formatValue(paceTo, isMetric, "mm:ss").toString() + " " + paceUnit;
                    break;
                case 4:
                    title = context.getString(com.dradatro.android.mountainbike.lite.R.string.slope);

                    labelFrom = PERCENTFORMAT.format(Float.valueOf(0)).toString();
                    // Slope uses a fixed scale from 0 to 0.2, and the upper label is shown with a
                    // ± sign because both climbs and descents are colored.
                    labelTo = "\u00B1" + PERCENTFORMAT.format(Float.valueOf(0.2f)).toString();
                    to = 0.2f;
                    from = 0f;

                    break;
                case 5:
                    title = context.getString(com.dradatro.android.mountainbike.lite.R.string.heart_rate);
                    String hrUnit = context.getString(com.dradatro.android.remoteControl.R.string.bpm);

                    // This works out to twice the average minus the maximum, so the range is
                    // centered on the average. averageTo reduces to the maximum. With an average
                    // of 140 and a maximum of 170, from is 110 and to is 170. The 20-beat floor
                    // only applies when the maximum is within 10 of the average.
                    float averageFrom = sessionSummary.getAvgHeartRate() - sessionSummary.getMaxHeartRate() + sessionSummary.getAvgHeartRate();
                    from = (float) averageFrom;
                    float averageTo = sessionSummary.getMaxHeartRate() - sessionSummary.getAvgHeartRate() + sessionSummary.getAvgHeartRate();
                    to = Math.max(averageTo, 20 + averageFrom);

                    String heartRateFrom = HRFORMAT.formatValue(context, ((int) from)).toString();
                    labelFrom = heartRateFrom + " " + hrUnit;
                    String heartRateTo = HRFORMAT.formatValue(context, ((int) to)).toString();
                    labelTo = heartRateTo + " " + hrUnit;
                    break;
                case 6:
                    from = 0;
                    to = 0;
                    // Zone coloring uses the labeled zones rather than a numeric range, so from
                    // and to stay 0 and only the flag and the zone labels matter.
                    isHeartRateZone = true;
                    title = context.getString(com.dradatro.android.mountainbike.lite.R.string.heart_rate_zone);
                    labelFrom = context.getString(com.dradatro.android.mountainbike.lite.R.string.heart_rate_zone_easy);
                    labelTo = context.getString(com.dradatro.android.mountainbike.lite.R.string.heart_rate_zone_redline);
                    break;
            }

            if (info == null) {
                info = new ColoredTraceInfo(sessionSummaryTraceId, title, labelFrom, labelTo, isHeartRateZone);
                info.setFromValue(from);
                info.setToValue(to);
            }
        } else {
            info = new ColoredTraceInfo(0, null, null, null, false);
        }
        return info;
    }

    /**
     * Route records are 20 bytes with no timestamp: longitude, latitude and altitude as floats,
     * elevation gain and loss as shorts, and distance as an int. They follow a four-byte count.
     * Null or empty input gives an empty list, and a truncated array returns the points read so
     * far.
     */
    public static List<RouteGpsData> decodeRouteGpsTrace(byte[] gpsTraceBytes) {
        List<RouteGpsData> gpsTraceData = new Vector<RouteGpsData>();
        if (gpsTraceBytes != null && gpsTraceBytes.length != 0) {
            try {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(gpsTraceBytes);
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

                int trackSize = dataInputStream.readInt();

                for (int i = 0; i < trackSize; i++) {
                    RouteGpsData routeGpsData = new RouteGpsData();

                    routeGpsData.setLongitude(dataInputStream.readFloat());
                    routeGpsData.setLatitude(dataInputStream.readFloat());
                    routeGpsData.setAltitude(dataInputStream.readFloat());
                    routeGpsData.setElevationGain(dataInputStream.readShort());
                    routeGpsData.setElevationLoss(dataInputStream.readShort());
                    routeGpsData.setDistance(dataInputStream.readInt());
                    gpsTraceData.add(routeGpsData);
                }
            } catch (Exception e) {
                Logger.LogFacade.error("dradatro", "Can't decode gps trace: ", e);
            }
        }

        return gpsTraceData;
    }

    /**
     * Returns true only when the count is positive and one complete 20-byte route record can be
     * read. A header without a full first record throws EOFException, which is caught, so the
     * result stays false.
     */
    public static boolean hasRouteGpsData(byte[] gpsTraceBytes) {
        boolean result = false;
        if (gpsTraceBytes != null && gpsTraceBytes.length != 0) {
            try {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(gpsTraceBytes);
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

                int trackSize = dataInputStream.readInt();

                if (trackSize > 0) {
                    RouteGpsData routeGpsData = new RouteGpsData();

                    routeGpsData.setLongitude(dataInputStream.readFloat());
                    routeGpsData.setLatitude(dataInputStream.readFloat());
                    routeGpsData.setAltitude(dataInputStream.readFloat());
                    routeGpsData.setElevationGain(dataInputStream.readShort());
                    routeGpsData.setElevationLoss(dataInputStream.readShort());
                    routeGpsData.setDistance(dataInputStream.readInt());
                    result = true;
                }
            } catch (Exception e) {
                Logger.LogFacade.error("dradatro", "Can't decode gps trace: ", e);
            }
        }

        return result;
    }

    /**
     * Decodes a Google encoded polyline. Each character minus 63 gives 5 data bits plus a
     * continuation bit (0x20). The lowest bit of the assembled number selects the sign. Each pair
     * is a delta added to the running latitude and longitude, and the totals are scaled by 1e-5.
     * For example, 'A' becomes 2, then +1, which is 0.00001°. '@' becomes 1, then -1. '?' means 0.
     */
    public static List<RouteGpsData> decodeGoogleRoute(String encodedRoute) {
        // The literal "\\\\" is two backslashes. Collapsing them to one undoes doubled escaping in
        // the incoming string before the characters are decoded.
        encodedRoute = encodedRoute.replace("\\\\", "\\");
        List<RouteGpsData> poly = new ArrayList<RouteGpsData>();
        int len = encodedRoute.length();
        int index = 0;
        int lat = 0;
        int lng = 0;

        while (index < len) {
            try {
                int b;
                int shift = 0;
                int result = 0;
                do {
                    b = encodedRoute.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
                lat += dlat;

                shift = 0;
                result = 0;
                do {
                    b = encodedRoute.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
                lng += dlng;

                // RouteGpsData takes longitude first and latitude second here. Altitude, elevation
                // and distance are left at zero because the polyline carries only positions.
                RouteGpsData p = new RouteGpsData((float) (((double) lng / 1E5)), (float) (((double) lat / 1E5)), 0, 0, 0, 0);
                poly.add(p);
            } catch (Exception e) {
                Logger.LogFacade.error("dradatro", "Can't decode google route trace: ", e);
                break;
            }
        }
        return poly;
    }

    /**
     * Same decoding as decodeGoogleRoute, but it yields LatLng objects, whose constructor takes
     * latitude first. The values stay as doubles instead of being narrowed to float. A truncated
     * string stops decoding and returns the points decoded so far.
     */
    public static List<LatLng> decodeGoogleRouteLatLng(String encodedRoute) {
        encodedRoute = encodedRoute.replace("\\\\", "\\");
        List<LatLng> poly = new ArrayList<LatLng>();
        int len = encodedRoute.length();
        int index = 0;
        int lat = 0;
        int lng = 0;

        while (index < len) {
            try {
                int b;
                int shift = 0;
                int result = 0;
                do {
                    b = encodedRoute.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
                lat += dlat;

                shift = 0;
                result = 0;
                do {
                    b = encodedRoute.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
                lng += dlng;

                LatLng p = new LatLng((double) lat / 1E5, (double) lng / 1E5);
                poly.add(p);
            } catch (Exception e) {
                Logger.LogFacade.error("dradatro", "Can't decode google route trace: ", e);
                break;
            }
        }
        return poly;
    }

    /**
     * Removes entries from the front until maxEntriesToKeep remain, so the newest entries at the
     * end survive. For example, 5 entries with a maximum of 2 drop the first 3. Null or empty
     * lists, a negative maximum, or lists already small enough are left untouched. A maximum of 0
     * clears the list. The list must support removal.
     */
    public static void trimList(List<?> list, int maxEntriesToKeep, boolean keepFirstEntries) {
        if (list == null || list.size() <= 0 || maxEntriesToKeep < 0 || list.size() <= maxEntriesToKeep) {
            return;
        } else if (maxEntriesToKeep == 0) {
            list.clear();
        } else {
            while (list.size() > maxEntriesToKeep) {
                // remove(0) shifts the whole remainder on array-backed lists, so trimming a long
                // list this way takes time proportional to its length for each removal.
                list.remove(0);
            }
        }
    }

    /**
     * Does not throw
     */
    public final static void closeQuietly(final Closeable stream) {
        // Close failures are logged instead of thrown, so this can be called from finally blocks
        // without hiding an earlier exception. A null stream is ignored.
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception ex) {
                Logger.LogFacade.error("dradatro", "dradatroUtils::closeStream ex", ex);
            }
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1 and returns the total bytes copied. Neither
     * stream is closed here, and I/O errors propagate to the caller.
     */
    public static long copyStream(InputStream is, OutputStream os) throws IOException {
        final byte[] buffer = new byte[8192];
        long count = 0L;

        int n;
        while ((n = is.read(buffer)) != -1) {
            os.write(buffer, 0, n);
            count += n;
        }

        return count;
    }

    /**
     * Maps an index into 0 to max-1. Positive values use modulo. Negative values have max added
     * until they are no longer negative, so i = -3 with max = 5 gives 2, while 0 stays 0. It
     * expects max to be greater than zero.
     */
    public static int wrapIndex(int i, int max) {
        int x = i;
        if (x > 0) {
            x = x % max;
        } else {
            while (x < 0) {
                x += max;
            }
        }
        return x;
    }

    /**
     * The value is handed unchanged to DISTANCEFORMAT with the user's metric setting. The unit
     * suffix is the short km or miles string to match.
     */
    public static String formatDistance(Context context, int distanceCM, int decimalPlaces) {
        User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        boolean isMetric = user.isMetric();

        return new StringBuilder().append(DISTANCEFORMAT.formatValue(distanceCM, isMetric, decimalPlaces)).append(" ").append(context.getString(isMetric ? com.dradatro.android.remoteControl.R.string.km_short : com.dradatro.android.remoteControl.R.string.miles_short)).toString();
    }

    public static String formatTime(int durationSeconds) {
        return TIMEFORMAT.formatValue(durationSeconds, "mm:ss").toString();
    }

    /**
     * Counts intervals by intensity code (0, 1 and 2). Intervals with any other intensity are
     * counted in none of the three. An interval with base 1 adds its value to the length total,
     * and any other base adds to the time total. The stats text combines whichever totals are
     * non-zero. Time 600 and length 100000 give "time + distance", while both zero give an empty
     * string.
     */
    public static WorkoutSummary getWorkoutSummary(Context context, Workout workout, int decimals) {
        int length = 0;
        int time = 0;
        int distanceIntervalCount = 0;
        int timeIntervalCount = 0;
        int sprintIntervalCount = 0;
        for (WorkoutInterval wi : workout.intervals) {
            if (wi.intensity == 0) {
                distanceIntervalCount++;
            } else if (wi.intensity == 1) {
                timeIntervalCount++;
            } else if (wi.intensity == 2) {
                sprintIntervalCount++;
            }

            if (wi.base == 1) {
                length += wi.value;
            } else {
                time += wi.value;
            }
        }

        String stats = "";
        if (time == 0 && length == 0) {
            stats = "";
        } else if (time != 0 && length != 0) {
            stats = formatTime(time) + " + " + formatDistance(context, length, decimals);
        } else if (time != 0) {
            stats = formatTime(time);
        } else {
            stats = formatDistance(context, length, decimals);
        }

        return new WorkoutSummary(distanceIntervalCount, timeIntervalCount, sprintIntervalCount, time, length, stats);
    }

    public static boolean isAutoPauseAllowed(int sourceType) {
        // auto pause only when supported for the source type and allowed in the settings
        return AutoPauseController.checkAutoPauseSupport(sourceType) && DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().autoPauseAllowed.get();
    }

    public static ArrayList<String> getPhotoUris(List<GeotaggedPhoto> photoList) {
        ArrayList<String> uris = new ArrayList<String>();

        for (GeotaggedPhoto photo : photoList) {
            if (!TextUtils.isEmpty(photo.getFileName()) && (new File(photo.getFileName())).exists()) {
                uris.add("file://" + photo.getFileName());
            } else if (!TextUtils.isEmpty(photo.getUrl())) {
                uris.add(photo.getUrl());
            } else {
                if (photo.isRessourceImage()) {
                    uris.add("drawable://" + photo.getResourceId());
                }
            }
        }
        return uris;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity context.
     * Failures such as no player being installed are logged rather than thrown. A null context
     * does nothing.
     */
    public static void startMusicPlayer(Context context) {
        if (context != null) {
            try {
                Intent intent = new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                Logger.LogFacade.warn("dradatro", "Unable to launch music player", e);
            }
        }
    }

    /**
     * Computes the initial bearing between two points on the WGS84 ellipsoid with Vincenty's
     * inverse method. Lambda is iterated until its relative change drops below 1e-12, or at most
     * 20 passes. The forward azimuth from atan2 is returned in degrees, in the range -180 to 180,
     * with 0 meaning north.
     */
    public static float bearing(final double startLatitude, final double startLongitude, final double endLatitude, final double endLongitude) {
        double FLATTENING_WGS84 = 0.0033528106718309896;

        double convLatitudeStart = Math.PI / 180 * startLatitude;
        double convLongitudeStart = Math.PI / 180 * startLongitude;
        double convLatitudeEnd = Math.PI / 180 * endLatitude;
        double convLongitudeEnd = Math.PI / 180 * endLongitude;

        double f = FLATTENING_WGS84;

        double L = convLongitudeEnd - convLongitudeStart;
        // 0.996647189328169 is (1 - f)
        double tanU1 = 0.996647189328169 * Math.tan(convLatitudeStart);
        double tanU2 = 0.996647189328169 * Math.tan(convLatitudeEnd);

        double U1 = Math.atan(tanU1);
        double U2 = Math.atan(tanU2);

        double sinU1 = Math.sin(U1), cosU1 = Math.cos(U1);
        double sinU2 = Math.sin(U2), cosU2 = Math.cos(U2);
        double sinU1sinU2 = sinU1 * sinU2, cosU1sinU2 = cosU1 * sinU2;
        double sinU1cosU2 = sinU1 * cosU2, cosU1cosU2 = cosU1 * cosU2;

        double lambda = L, lambdaPrime, iterationLimit = 20;

        double cosSqAlpha, sinSigma, cosSigma, cosSmSigma, cosSqSmSigma;
        double sigma, sinLambda, cosLambda;

        do {
            sinLambda = Math.sin(lambda);
            cosLambda = Math.cos(lambda);

            sinSigma = Math.sqrt(cosU2 * sinLambda * (cosU2 * sinLambda) + (cosU1sinU2 - sinU1cosU2 * cosLambda) * (cosU1sinU2 - sinU1cosU2 * cosLambda));

            cosSigma = sinU1sinU2 + cosU1cosU2 * cosLambda;

            sigma = Math.atan2(sinSigma, cosSigma);

            double sinAlpha;

            // Coincident points give sinSigma 0. Setting sinAlpha to 0 avoids dividing by zero.
            if (sinSigma == 0) {
                sinAlpha = 0;
            } else {
                sinAlpha = cosU1cosU2 * sinLambda / sinSigma;
            }

            cosSqAlpha = 1 - sinAlpha * sinAlpha;

            // cosSqAlpha is 0 for lines along the equator, where the cos(2σm) term is defined as 0
            // to avoid a division by zero.
            if (cosSqAlpha == 0) {
                cosSmSigma = 0;
            } else {
                cosSmSigma = cosSigma - 2 * sinU1sinU2 / cosSqAlpha;
            }

            cosSqSmSigma = cosSmSigma * cosSmSigma;

            double C = f / 16 * cosSqAlpha * (4 + f * (4 - 3 * cosSqAlpha));

            lambdaPrime = lambda;

            lambda = L + (1 - C) * f * sinAlpha * (sigma + C * sinSigma * (cosSmSigma + C * cosSigma * (-1 + 2 * cosSqSmSigma)));
        } while (!(Math.abs((lambda - lambdaPrime) / lambda) < 1e-12) && --iterationLimit > 0);

        double fwdAz = Math.atan2(cosU1 * sinLambda, cosLambda * cosU1sinU2 - sinU1cosU2);

        float bearing = (float) ((float) fwdAz * (180 / Math.PI));

        return bearing;
    }

    /**
     * Only acts when the session database holds no sessions at all. It then clears the
     * sessions-done-this-week flag and reschedules local notifications so they match the cleared
     * flag.
     */
    public static void resetWeeklyNotification(Context context) {
        long id = ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get();
        SessionDatabase sessionDatabase = SessionDatabase.getInstance(context);
        //check if there are any sessions saved in db
        boolean anySavedSession = sessionDatabase.getSessionCount() != 0;
        if (!anySavedSession) {
            DradatroViewModel viewModelContainer = DradatroViewModel.getInstance();
            viewModelContainer.getSettingsViewModel().getGeneralSettings().anySessionsDoneThisWeek.set(false);
            LocalNotification.getInstance(context).rescheduleNotifications();
        }
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        String className = serviceClass.getName();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so the match is not cut off by a list
        // limit. The comparison uses the fully qualified class name.
        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Switches the current session to a ghost run against the given stored session by setting the
     * id, the goal workout type and the GhostRun subtype. The extra ghost data is copied only when
     * the database returns at least two non-null values. The first must be a Double and the second
     * a Long, or the casts throw.
     */
    public static void setGhostRunSession(Context context, int sessionIdInt) {
        DradatroViewModel viewModelContainer = DradatroViewModel.getInstance();
        CurrentSessionViewModel currentSessionViewModel = viewModelContainer.getCurrentSessionViewModel();
        currentSessionViewModel.ghostRunSessionId.set(sessionIdInt);
        currentSessionViewModel.workoutType.set(WorkoutType.Type.WorkoutWithGoal);
        currentSessionViewModel.workoutSubType.set(WorkoutType.SubType.GhostRun);

        SessionDatabase sessionDatabase = SessionDatabase.getInstance(context);
        Object[] ghostRunData = sessionDatabase.getGhostRunData(sessionIdInt);
        if (ghostRunData != null && ghostRunData.length >= 2 && ghostRunData[0] != null && ghostRunData[1] != null) {
            currentSessionViewModel.workoutSubTypeData1.set(((Double) ghostRunData[0]));
            currentSessionViewModel.workoutSubTypeData2.set(((Long) ghostRunData[1]).intValue());
        }
    }

    /**
     * Returns the product id to open a purchase flow for.
     *
     * @param context
     * @param monthly if monthly == true, the id to open a purchase flow for monthly subscription gets
     *                returned, otherwise the id to open a purchase flow for yearly subscription gets returned.
     * @return product id associated with the given parameters
     */
    public static String getGoldProductId(final Context context, final boolean monthly) {

        Long discountAvailableLong = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().premiumDiscountAvailableUntil.get();
        // A null or past discount timestamp counts as expired. Only a future timestamp selects the
        // discounted yearly ids below.
        boolean timeNotExpired = discountAvailableLong != null && discountAvailableLong > System.currentTimeMillis();


        DradatroConfiguration projectConfiguration = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();
        boolean isPurchasedPro = projectConfiguration.isPurchasedPro();

        //try to get the iso country code from the SIM card
        String countryCode = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        if (!TextUtils.isEmpty(countryCode)) {
            countryCode = countryCode.toUpperCase(Locale.US);
        } else {
            //if sim didn't give us any information, try to obtain the country from user settings
            User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();

            if (user.isUserLoggedIn()) {
                countryCode = user.countryCode.get().toUpperCase(Locale.US);
            }
        }

        //a country is a standard country unless it is listed as an exception country
        boolean isStandardCountry = true;

        // Without any country code, the user is treated as a standard-country user.
        if (!TextUtils.isEmpty(countryCode)) {
            for (String exceptionCountry : GoldCountries.countryCodes) {
                if (exceptionCountry.equals(countryCode)) {
                    isStandardCountry = false;
                    break;
                }
            }
        }

        //default product id - the id to return in the end
        String productId = "";
        //pro versions use their own product ids
        if (isPurchasedPro) {
            if (isStandardCountry) {
                if (monthly) {
                    productId = "com.dradatro.android.pro2.gold_1month_standard_rtpt3";
                } else if (timeNotExpired) {
                    productId = "com.dradatro.android.pro2.gold_1year_standard_rtpt4";
                } else {
                    productId = "com.dradatro.android.pro2.gold_1year_standard_rtpt3";
                }
            } else {
                //"exception"-country users
                if (monthly) {
                    productId = "com.dradatro.android.pro2.gold_1month_exception_rtpt3";
                } else if (timeNotExpired) {
                    productId = "com.dradatro.android.pro2.gold_1year_exception_rtpt4";
                } else {
                    productId = "com.dradatro.android.pro2.gold_1year_exception_rtpt3";
                }
            }
        } else {
            if (isStandardCountry) {
                if (monthly) {
                    productId = "com.dradatro.android.gold_1month_standard_rtpt3";
                } else if (timeNotExpired) {
                    productId = "com.dradatro.android.gold_1year_standard_rtpt4";
                } else {
                    productId = "com.dradatro.android.gold_1year_standard_rtpt3";
                }
            } else {
                //"exception"-country users
                if (monthly) {
                    productId = "com.dradatro.android.gold_1month_exception_rtpt3";
                } else if (timeNotExpired) {
                    productId = "com.dradatro.android.gold_1year_exception_rtpt4";
                } else {
                    productId = "com.dradatro.android.gold_1year_exception_rtpt3";
                }
            }
        }
        return productId;
    }

    public static Location getLastKnownLocation(Context context) {
        if (context == null) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers, so disabled ones are never queried.
        List<String> locationProviders = locationManager.getProviders(true);
        return getBestLastKnownLocation(context, locationManager, locationProviders);
    }

    /**
     * reads from the given providers and returns {@link Location} with highest accuracy
     *
     * @param locationProviders list of available providers
     * @return {@link Location} or null if nothing could be found
     */
    public static Location getBestLastKnownLocation(Context context, LocationManager locationManager, List<String> locationProviders) {
        // The fix with the lowest accuracy value wins, since that value is an error radius in
        // meters. A null from the first provider leaves bestLocation null, so a later non-null fix
        // still fills it. A provider that throws SecurityException, for example because a location
        // permission is missing, is logged and skipped. A null context returns null.
        Location bestLocation = null;
        if (context != null) {
            for (String locationProvider : locationProviders) {
                try {
                    Location location = locationManager.getLastKnownLocation(locationProvider);
                    if (bestLocation == null) {
                        bestLocation = location;
                    } else {
                        if (location != null && location.getAccuracy() < bestLocation.getAccuracy()) {
                            bestLocation = location;
                        }
                    }
                } catch (SecurityException e) {
                    Logger.LogFacade.warn("dradatro", "getBestLastKnownLocation failed for provider", e);
                }
            }
        }
        return bestLocation;
    }

    public static Location getBestLocation(Context context) {
        if (context == null) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Criteria locationCriteria = new Criteria();
        locationCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
        // Passing false lets a disabled provider be chosen too. Its cached fix is returned, or
        // null if there is none or no provider matches.
        String bestAvailableLocationProvider = locationManager.getBestProvider(locationCriteria, false);
        return bestAvailableLocationProvider == null ? null : getBestLastKnownLocation(context, locationManager, Arrays.asList(bestAvailableLocationProvider));
    }

    public static void shareSession(final Activity activity, SessionSummary sessionSummary) {

        // The login flag is attached only for newly recorded sessions. Shares of older sessions
        // leave it at its default.
        SportSessionCompletedShare share = new SportSessionCompletedShare(sessionSummary);
        if (sessionSummary.isNewSession()) {
            share.setUserLoggedIn(DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn());
        }
        ShareOptions shareOptions = new ShareOptions();
        shareOptions.setSubtitle("", false);
        shareOptions.setImageUrl(sessionSummary.getAdditionalInfoNote(), true);
        shareOptions.thumbnailUrl = activity.getString(com.dradatro.android.mountainbike.lite.R.string.share_a_facebook_message);
        shareOptions.setCaption(String.valueOf(sessionSummary.getAdditionalInfoFeeling()), true);
        shareOptions.scaleType = ImageView.ScaleType.CENTER_INSIDE;

        // The same share object goes to the sharing service and, as the "sharingInfo" extra, to
        // SharingActivity, which also receives the options as "sharingOptions". The service is
        // started before the activity is shown.
        Intent sharingService = SharingService.createShareIntent(activity, share);
        activity.startService(sharingService);

        Intent showSharingActivity = new Intent(activity, SharingActivity.class);
        showSharingActivity.putExtra("sharingInfo", share);
        showSharingActivity.putExtra("sharingOptions", shareOptions);
        activity.startActivity(showSharingActivity);
    }

}

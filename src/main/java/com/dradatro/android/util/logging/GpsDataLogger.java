package com.dradatro.android.util.logging;

import android.content.Context;
import android.location.Location;

import com.dradatro.android.common.util.FileUtil;
import com.dradatro.android.common.util.LocationDistanceUtil;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.io.File;
import java.util.Locale;

/**
 * Logging gps data in file for post tracking.
 */
public final class GpsDataLogger extends DataLogger {	
	/**
	 * The order must match the append order in writeRow; there are 18 columns.
	 */
	private static final String[] columnNames = new String[] {
		"location_id",
		"system_timestamp",
		"gps_timestamp",
		"course", 
		"course_sensor",
		"longitude",
		"latitude",
		"altitude",
		"horizontal_accuracy",		
		"speed",
		"elevation_gain",
		"elevation loss",
		"location_provider",
		"activity_duration",
		"activity_distance",
		"has_speed",
		"computed_speed",
		"stSpeed"
	};
	
	private static GpsDataLogger instance;
	private int pointIndex = 1;
	private Location lastLocation;
	/**
	 * -1 marks a value that is not known yet.
	 */
	private long runTime = -1;
	private float distance = -1f;
	private float stSpeed = -1f;
	
	public GpsDataLogger(final String logPath, final String fileNamePrefix, final Context ctx) {
		super(logPath, fileNamePrefix, ".csv", ctx);				
	}	
	
	/**
	 * Restricting the access to getInstance() to restrict number of logger instances.
	 */
	private GpsDataLogger(final Context ctx) {		
		this(FileUtil.getDradatroFolderPath() + File.separator +"raw_data_rt3", "rawGps_", ctx);
	}
	
	public static GpsDataLogger getInstance(final Context ctx){
		if(instance == null) {
			// ctx is used only when the instance is created; later calls ignore it.
			instance = new GpsDataLogger(ctx);
		}
		
		return instance;		
	}

	/**
	 * If logging is enabled, logs a GPS Location including some session stats.<br>
	 * The Location's bearing is also logged as sensor course.
	 */
	public final void logLocation(final Location rawLocation, final long elapsedTime) {
		// Elevation gain and loss are not known for raw fixes and are logged as -1.
		this.writeRow(rawLocation, elapsedTime, -1, -1, rawLocation.getBearing());
	}
	
	/**
	 * If logging is enabled, logs the last SessionGpsData including some session stats.<br>
	 * Uses the bearing of the session data and converts it to a location.
	 */
	public final void logSessionData(final SessionGpsData data, final long elapsedTime) {
		final Location l = DradatroUtils.toLocation(data);
		
		// runTime and distance persist, so later logLocation rows repeat these values.
		this.runTime = data.getRunTime();
		this.distance = data.getDistance();
		
		// The session bearing is already in the location's course column, so sensor course is -1.
		this.writeRow(l, elapsedTime, data.getElevationGain(), data.getElevationLoss(), -1);
	}
	
	private void writeRow(final Location location, final long elapsedTime, final float elevationGain, final float elevationLoss, final float sensorCourse) {
		if(!this.isLoggingEnabled()) {
			return;
		}
		
		// A null location writes nothing and leaves pointIndex and lastLocation unchanged.
		if(location == null) {
			return;
		}
				
		// Write all columnNames delimited by ","
		StringBuilder rowData = new StringBuilder();
		// Times go from milliseconds to seconds with Locale.US so the decimal separator is always
		// "." and cannot be mistaken for the column delimiter, e.g. 12345 ms becomes "12.345". The
		// computed_speed column is distance times 1000 divided by the absolute time gap in ms; equal
		// timestamps give Infinity or NaN.
		rowData.append(String.valueOf(pointIndex++)).append(",").
		append(String.format(Locale.US, "%.3f", (double)elapsedTime / 1000.d)).append(",").
		append(String.format(Locale.US, "%.3f", (double)location.getTime() / 1000.d)).append(",").
		append(String.valueOf(location.getBearing())).append(",").
		append(String.valueOf(sensorCourse)).append(",").
		append(String.valueOf(location.getLongitude())).append(",").
		append(String.valueOf(location.getLatitude())).append(",").
		append(String.valueOf(location.getAltitude())).append(",").
		append(String.valueOf(location.getAccuracy())).append(",").			
		append(String.valueOf(location.getSpeed())).append(",").
		append(String.valueOf(elevationGain)).append(",").
		append(String.valueOf(elevationLoss)).append(",").
		append(String.valueOf(location.getProvider())).append(",").
		append(String.valueOf(this.runTime > 0 ? this.runTime / 1000.0f : -1)).append(",").
		append(String.valueOf(this.distance)).append(",").
		append(String.valueOf(location.hasSpeed())).append(",").
		append(String.valueOf((lastLocation != null ? LocationDistanceUtil.distanceBetween(lastLocation, location) * 1000.0f / Math.abs(lastLocation.getTime() - location.getTime()) : 0.0f))).append(",").
		append(String.valueOf(stSpeed));
		rowData.append("\n");
				
		this.write(rowData.toString());
		
		// Updated after writing so the next row's speed is measured from this point.
		lastLocation = location;
	}
	
	/**
	 * Close the internal fileWriter and discard the instance.
	 */
	@Override
	public final boolean close() {
		// State and the singleton are reset only when the file closed without error; the next
		// getInstance then opens a new file.
		if(super.close()) {
			pointIndex = 1;
			instance = null;
			
			this.distance = -1f;
			this.stSpeed = -1f;
			this.runTime = -1;
			
			return true;
		} else {
			return false;
		}				
	}	
	
	@Override
	protected final String getHeader() {
		StringBuffer buffer = new StringBuffer();
		
		// Produces "location_id,system_timestamp,...,stSpeed" followed by a newline.
		for (int i=0; i < columnNames.length; i++) {
			if( i != 0 ) {
				buffer.append(",");
			}
			buffer.append(columnNames[i]);
		}
		buffer.append("\n");				
		
		return buffer.toString();
	}

	@Override
	protected final boolean isLoggingEnabled() {
		final DradatroViewModel dradatroViewModel = DradatroViewModel.getInstance();
		// Expert mode is read on every call, including the one made from the DataLogger
		// constructor.
		return dradatroViewModel.getSettingsViewModel().getExpertMode().isEnabled();
	}
	
	/**
	 * Both values go into every following row until set again or close resets them.
	 */
	public final void setSpeedValues(final float distance, final float stSpeed) {
		this.distance = distance;
		this.stSpeed = stSpeed;
	}
}

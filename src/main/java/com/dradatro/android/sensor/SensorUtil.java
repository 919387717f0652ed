/*
 * Turns a sensor's type and category into display strings for vendor, connection type, name and
 * firmware version. Each method switches on the category first and, only for HEART_RATE, on the
 * type; every other combination leaves the result null. For LIFE_FITNESS the type is ignored and a
 * single fixed answer is given. The percent-s templates are filled from the id string passed in by
 * the caller.
 */
package com.dradatro.android.sensor;

import com.dradatro.android.sensor.Sensor.SourceCategory;
import com.dradatro.android.sensor.Sensor.SourceType;

/**
 * Utility class for sensors
 */
public class SensorUtil {

	// Names
	public static final String NAME_BASIS_PEAK = "Basis Peak";
	public static final String NAME_POLAR = "Polar";
	/**
	 * Template filled by getNameForSensor, for example id "7" gives "LifeFitness deviceId 7".
	 */
	public static final String NAME_LIFE_FITNESS = "LifeFitness deviceId %s";
	public static final String NAME_ZEPHYR = "Zephyr HxM";
	/**
	 * Being null, getNameForSensor returns null for the headset type.
	 */
	public static final String NAME_DRADATRO = null;

	// Vendors
	public static final String VENDOR_DRADATRO = "acmesport";
	public static final String VENDOR_BASIS = "Basis";
	public static final String VENDOR_POLAR = "Polar";
	public static final String VENDOR_LIFE_FITNESS = "LifeFitness";
	public static final String VENDOR_ZEPHYR = "Zephyr";

	// Connection types
	public static final String CONNECTION_TYPE_ANT = "ANT+";
	public static final String CONNECTION_TYPE_BLUETOOTH = "BT";
	public static final String CONNECTION_TYPE_BLUETOOTH_SMART = "BT Smart";
	public static final String CONNECTION_TYPE_DRADATRO_CODED = "5.3 kHz coded %s";
	public static final String CONNECTION_TYPE_DRADATRO_UNCODED = "5.3 kHz";
	public static final String CONNECTION_TYPE_USB = "USB";

	/**
	 * Heart rate types without a case here, such as ANT+ and the LifeFitness heart rate type, get
	 * a null vendor even though some of them have a connection type.
	 */
	public static String getVendorForSensor(SourceType sourceType, SourceCategory sourceCategory) {

		String vendor = null;
		switch (sourceCategory) {
			case LIFE_FITNESS:
				vendor = VENDOR_LIFE_FITNESS;
				break;
			case HEART_RATE:
				switch (sourceType) {
					case HEART_RATE_BLE:
						vendor = VENDOR_DRADATRO;
						break;
					case HEART_RATE_BLUETOOTH_POLAR:
						vendor = VENDOR_POLAR;
						break;
					case HEART_RATE_BLUETOOTH_ZEPHYR:
						vendor = VENDOR_ZEPHYR;
						break;
					case HEART_RATE_HEADSET:
						vendor = VENDOR_DRADATRO;
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}

		return vendor;
	}

	public static String getConnectionTypeForSensor(SourceType sourceType, SourceCategory sourceCategory, String hrmCodedIdString) {

		String connectionType = null;
		switch (sourceCategory) {
			case LIFE_FITNESS:
				connectionType = CONNECTION_TYPE_USB;
				break;
			case HEART_RATE:
				switch (sourceType) {
					case HEART_RATE_ANTPLUS:
						connectionType = CONNECTION_TYPE_ANT;
						break;
					case HEART_RATE_BLUETOOTH_POLAR:
						connectionType = CONNECTION_TYPE_BLUETOOTH;
						break;
					case HEART_RATE_BLUETOOTH_ZEPHYR:
						connectionType = CONNECTION_TYPE_BLUETOOTH;
						break;
					case HEART_RATE_HEADSET:
						// The id string "16" selects the uncoded label; any other id goes into the
						// coded template, so "3" gives "5.3 kHz coded 3". A null id throws
						// NullPointerException here, but only for the headset type.
						if (hrmCodedIdString.equals("16")) {
							connectionType = CONNECTION_TYPE_DRADATRO_UNCODED;
						} else {
							connectionType = String.format(CONNECTION_TYPE_DRADATRO_CODED, hrmCodedIdString);
						}
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}

		return connectionType;
	}

	public static String getNameForSensor(SourceType sourceType, SourceCategory sourceCategory, String hrmCodedIdString) {

		String name = null;

		switch (sourceCategory) {
			case LIFE_FITNESS:
				name = String.format(NAME_LIFE_FITNESS, hrmCodedIdString);
				break;
			case HEART_RATE:
				switch (sourceType) {
					case HEART_RATE_BLUETOOTH_POLAR:
						name = "Polar Wearlink";
						break;
					case HEART_RATE_BLUETOOTH_ZEPHYR:
						name = NAME_ZEPHYR;
						break;
					case HEART_RATE_HEADSET:
						name = NAME_DRADATRO;
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}

		return name;
	}

	/**
	 * Both switches only break, so the result is null for every input.
	 */
	public static String getFirmwareVersionForSensor(SourceType sourceType, SourceCategory sourceCategory) {

		String firmwareVersion = null;
		switch (sourceCategory) {
			case HEART_RATE:
				switch (sourceType) {
					default:
						break;
				}
				break;
			default:
				break;
		}

		return firmwareVersion;
	}

}

/*
 * Moves sport device records between three forms: a server UserSportDevice, a SQLite row read
 * through a Cursor, and ContentValues for writing. DeviceRow is the in-memory form between them.
 * Schema names the twenty columns and builds the CREATE TABLE statement and the two index
 * statements for the DradatroDevice table. Unset fields stay null and toContentValues leaves them
 * out. A row built from server data therefore writes only what the server supplies, and on update
 * it leaves local columns such as token, active and master as they are. The private boxed fields
 * are read through getters that turn null into -1 or false.
 */
package com.dradatro.android.common.devicedata;

import android.content.ContentValues;
import android.database.Cursor;

import at.dradatro.server.comm.resources.data.user.v2.UserSportDevice;

import com.dradatro.android.common.util.SportDeviceTypes;
import com.dradatro.android.common.util.SqlTableBuilder;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Table für Sport Devices
 */
public final class SportDeviceTable {

	/**
	 * Repräsentiert ein Datenbank Record
	 */
	public static final class DeviceRow implements Serializable {

		/**
		 * Null for rows built from server data. fromCursor fills it, and when it is set
		 * toContentValues writes it as _id, so an insert of a row read back keeps its id.
		 */
		public Long rowId;
		/**
		 * Colon-separated form made by formatMacAddress when the row comes from server data; the
		 * unique index on udid allows one row per value.
		 */
		public String udid;
		public String name;
		public SportDeviceTypes.DeviceFamily family;
		public SportDeviceTypes.DeviceType type;
		public String vendor;
		public Long updatedAt;
		public String firmwareVersion;
		public String softwareVersion;
		public String hardwareVersion;
		public String updateMd5;
		public String updateUrl;
		public String updateFirmwareVersion;
		/**
		 * The boxed fields from here on use null to mean not set, so toContentValues can skip
		 * them. Their setters take primitives, so once a field is set it cannot go back to null.
		 */
		private Long userId;
		private Boolean updateMandatory;
		private Long token;
		private Long deletedAt;
		private Boolean active;
		private Boolean master;
		private Boolean online;

		/**
		 * Builds a row for the given user from server data. It fills user, udid, name, family,
		 * type, vendor, updatedAt, online and the three version fields. Token, deletedAt, active,
		 * master and the update fields stay null and are not written.
		 */
		public static DeviceRow fromSportDevice(UserSportDevice device,
				long userId) {
			DeviceRow row = new DeviceRow();
			row.userId = userId;
			row.udid = formatMacAddress(device.getUdid());
			row.name = device.getName();
			row.family = SportDeviceTypes.DeviceFamily.fromString(device.getFamily());
			// The type is derived from the family, not read from the server object.
			row.type = SportDeviceTypes.DeviceType.fromFamily(row.family);
			row.vendor = device.getVendor();
			row.updatedAt = device.getUpdatedAt();
			// Every device built from server data is marked online.
			row.online = true;

			// Splits a version string such as "HW: 1.2,SW: 3.4,FW: 5" into its parts. Each part
			// found fills one field with its spaces and prefix removed, giving 1.2, 3.4 and 5. A
			// missing part leaves its field null, so that column is not written.
			String[] verInfo = device.getVersion().split(",");
			if (verInfo != null) {
				String hardware = findVersionPart(verInfo, "HW:");
				if (hardware != null)
					row.hardwareVersion = hardware;

				String software = findVersionPart(verInfo, "SW:");
				if (software != null)
					row.softwareVersion = software;

				// The FW: part goes to firmwareVersion.
				String bootloader = findVersionPart(verInfo, "FW:");
				if (bootloader != null)
					row.firmwareVersion = bootloader;
			}

			return row;
		}

		/**
		 * Reads the row at the cursor's current position, and the cursor must contain every column
		 * in Schema.COLUMNS. Each private boxed field is filled from a primitive read, so
		 * afterwards none is null and the getters no longer fall back to -1 or false.
		 */
		public static DeviceRow fromCursor(Cursor c) {
			DeviceRow row = new DeviceRow();
			row.rowId = c.getLong(c.getColumnIndex(Schema._ID));
			row.userId = c.getLong(c.getColumnIndex(Schema.USER_ID));
			row.udid = c.getString(c.getColumnIndex(Schema.UDID));
			row.token = c.getLong(c.getColumnIndex(Schema.TOKEN));
			row.name = c.getString(c.getColumnIndex(Schema.NAME));
			row.family = SportDeviceTypes.DeviceFamily.fromString(c.getString(c
					.getColumnIndex(Schema.FAMILY)));
			// The type is decoded from the stored integer code here, unlike fromSportDevice, which
			// derives it from the family.
			row.type = SportDeviceTypes.DeviceType.fromCode(c.getInt(c.getColumnIndex(Schema.TYPE)));
			row.vendor = c.getString(c.getColumnIndex(Schema.VENDOR));
			row.updatedAt = c.getLong(c.getColumnIndex(Schema.UPDATED_AT));
			row.deletedAt = c.getLong(c.getColumnIndex(Schema.DELETED_AT));
			// Flags are stored as integers: only 1 reads as true, and any other value, 0 included,
			// reads as false.
			row.active = c.getInt(c.getColumnIndex(Schema.IS_ACTIVE)) == 1;
			row.master = c.getLong(c.getColumnIndex(Schema.IS_MASTER)) == 1l;
			row.online = c.getInt(c.getColumnIndex(Schema.IS_ONLINE)) == 1;
			row.firmwareVersion = c.getString(c
					.getColumnIndex(Schema.FIRMWARE_VERSION));
			row.softwareVersion = c.getString(c
					.getColumnIndex(Schema.SOFTWARE_VERSION));
			row.hardwareVersion = c.getString(c
					.getColumnIndex(Schema.HARDWARE_VERSION));
			row.updateMd5 = c.getString(c.getColumnIndex(Schema.UPDATE_MD5));
			row.updateUrl = c.getString(c.getColumnIndex(Schema.UPDATE_URL));
			row.updateFirmwareVersion = c.getString(c
					.getColumnIndex(Schema.UPDATE_FIRMWARE_VERSION));
			row.updateMandatory = c.getInt(c
					.getColumnIndex(Schema.UPDATE_MANDATORY)) == 1;
			return row;
		}

		/**
		 * Builds the values for an insert or update and puts only the non-null fields, so an
		 * update from a partly filled row leaves the other columns unchanged. Booleans are written
		 * as 1 or 0.
		 */
		public ContentValues toContentValues() {
			ContentValues values = new ContentValues();

			if (this.rowId != null)
				values.put(Schema._ID, this.rowId);

			if (this.userId != null)
				values.put(Schema.USER_ID, this.userId);

			if (this.udid != null)
				values.put(Schema.UDID, this.udid);

			if (this.name != null)
				values.put(Schema.NAME, this.name);

			if (this.family != null)
				values.put(Schema.FAMILY, this.family.getValue());

			// This has a side effect: a missing type is derived from the family and kept in the
			// field. If the result is still null, the type column is left out.
			if (this.type == null)
				this.type = SportDeviceTypes.DeviceType.fromFamily(this.family);

			if (this.type != null)
				values.put(Schema.TYPE, this.type.getCode());

			if (this.vendor != null)
				values.put(Schema.VENDOR, this.vendor);

			if (this.updatedAt != null)
				values.put(Schema.UPDATED_AT, this.updatedAt);

			if (this.firmwareVersion != null)
				values.put(Schema.FIRMWARE_VERSION, this.firmwareVersion);

			if (this.softwareVersion != null)
				values.put(Schema.SOFTWARE_VERSION, this.softwareVersion);

			if (this.hardwareVersion != null)
				values.put(Schema.HARDWARE_VERSION, this.hardwareVersion);

			if (this.updateMd5 != null)
				values.put(Schema.UPDATE_MD5, this.updateMd5);

			if (this.updateUrl != null)
				values.put(Schema.UPDATE_URL, this.updateUrl);

			if (this.updateFirmwareVersion != null)
				values.put(Schema.UPDATE_FIRMWARE_VERSION,
						this.updateFirmwareVersion);

			if (this.updateMandatory != null)
				values.put(Schema.UPDATE_MANDATORY, this.updateMandatory ? 1
						: 0);

			if (this.token != null)
				values.put(Schema.TOKEN, this.token);

			if (this.deletedAt != null)
				values.put(Schema.DELETED_AT, this.deletedAt);

			if (this.active != null)
				values.put(Schema.IS_ACTIVE, this.active ? 1 : 0);

			if (this.master != null)
				values.put(Schema.IS_MASTER, this.master ? 1 : 0);

			if (this.online != null)
				values.put(Schema.IS_ONLINE, this.online ? 1 : 0);

			return values;
		}

		@Override
		public String toString() {
			return "Row [id=" + this.rowId + ", userId=" + this.userId
					+ ", udid=" + this.udid + ", token=" + this.token
					+ ", name=" + this.name + ", family=" + this.family
					+ ", type=" + this.type + ", vendor=" + this.vendor
					+ ", updatedAt=" + this.updatedAt + ", deletedAt="
					+ this.deletedAt + ", isActive=" + this.active
					+ ", isMaster=" + this.master + ", isOnline=" + this.online
					+ ", firmwareVersion=" + this.firmwareVersion
					+ ", softwareVersion=" + this.softwareVersion
					+ ", hardwareVersion=" + this.hardwareVersion
					+ ", updateMd5=" + this.updateMd5 + ", updateUrl="
					+ this.updateUrl + ", updateFirmwareVersion="
					+ this.updateFirmwareVersion + ", updateMandatory="
					+ this.updateMandatory + "]";
		}

		/**
		 * Turns a 12-character string into colon-separated pairs, so "A1B2C3D4E5F6" becomes
		 * "A1:B2:C3:D4:E5:F6". Characters past the twelfth are dropped. A shorter input or null
		 * makes the code throw, and the handler then returns the input as it was.
		 */
		private static String formatMacAddress(String mac) {
			try {
				// The whole string is built before it is assigned, so a failure part way through
				// leaves mac unchanged.
				mac = mac.substring(0, 2) + ":" + mac.substring(2, 4) + ":"
						+ mac.substring(4, 6) + ":" + mac.substring(6, 8)
						+ ":" + mac.substring(8, 10) + ":"
						+ mac.substring(10, 12);
			} catch (Exception e) {
				return mac;
			}
			return mac;

		}

		/**
		 * Returns the first element that contains the prefix, with every space and every copy of
		 * the prefix removed, or null if no element contains it. For the prefix "SW:", the element
		 * " SW: 3.4" gives "3.4". Matching uses contains, so the prefix may stand anywhere in the
		 * element.
		 */
		private static final String findVersionPart(String[] verInfo,
				String versionDescr) {
			String verPart = null;
			for (String ver : verInfo) {
				if (ver.contains(versionDescr)) {
					verPart = ver;
					break;
				}
			}

			return verPart != null ? verPart.replace(" ", "").replace(
					versionDescr, "") : null;
		}

		/**
		 * Like the getters below, this maps an unset field to a fallback: -1 for numbers and false
		 * for flags.
		 */
		public long getUserId() {
			return this.userId == null ? -1l : this.userId;
		}

		public boolean isOnline() {
			return this.online == null ? false : this.online;
		}

		public boolean isMaster() {
			return this.master == null ? false : this.master;
		}

		public boolean isActive() {
			return this.active == null ? false : this.active;
		}

		public long getDeletedAt() {
			return this.deletedAt == null ? -1l : this.deletedAt;
		}

		public long getToken() {
			return this.token == null ? -1l : this.token;
		}

		public boolean isUpdateMandatory() {
			return this.updateMandatory == null ? false : this.updateMandatory;
		}

		/**
		 * The setters box their primitive argument, so toContentValues writes the value from then
		 * on.
		 */
		public void setUserId(long userId) {
			this.userId = userId;
		}

		public void setUpdateMandatory(boolean updateMandatory) {
			this.updateMandatory = updateMandatory;
		}

		public void setToken(long token) {
			this.token = token;
		}

		public void setOnline(boolean online) {
			this.online = online;
		}

		public void setMaster(boolean master) {
			this.master = master;
		}

		public void setDeletedAt(long deletedAt) {
			this.deletedAt = deletedAt;
		}

		public void setActive(boolean active) {
			this.active = active;
		}
	}

	/**
	 * Enthält die Tabellendefinition
	 */
	public static final class Schema {

		/**
		 * Holds all twenty column names in the order createTableSql adds them. fromCursor reads
		 * every one, so a query projection must include each of them.
		 */
		public static final String[] COLUMNS = {

		Schema._ID, Schema.USER_ID, Schema.UDID, Schema.TOKEN, Schema.NAME,
				Schema.FAMILY, Schema.TYPE, Schema.VENDOR, Schema.UPDATED_AT,
				Schema.DELETED_AT, Schema.IS_ACTIVE, Schema.IS_MASTER,
				Schema.IS_ONLINE, Schema.FIRMWARE_VERSION,
				Schema.SOFTWARE_VERSION, Schema.HARDWARE_VERSION,
				Schema.UPDATE_MD5, Schema.UPDATE_URL,
				Schema.UPDATE_FIRMWARE_VERSION, Schema.UPDATE_MANDATORY };

		/**
		 * Der Tabellenname
		 */
		public static final String TABLE_NAME = "DradatroDevice";

		/**
		 * Spalte _id
		 */
		public static final String _ID = "_id";

		/**
		 * Spalte userId
		 */
		public static final String USER_ID = "userId";

		/**
		 * Spalte udid
		 */
		public static final String UDID = "udid";

		/**
		 * Spalte token
		 */
		public static final String TOKEN = "token";

		/**
		 * Spalte name
		 */
		public static final String NAME = "name";

		/**
		 * Spalte family
		 */
		public static final String FAMILY = "family";

		/**
		 * Spalte type
		 */
		public static final String TYPE = "type";

		/**
		 * Spalte vendor
		 */
		public static final String VENDOR = "vendor";

		/**
		 * Spalte updatedAt
		 */
		public static final String UPDATED_AT = "updatedAt";

		/**
		 * Spalte deletedAt
		 */
		public static final String DELETED_AT = "deletedAt";

		/**
		 * Spalte isActive
		 */
		public static final String IS_ACTIVE = "isActive";

		/**
		 * Spalte isMaster
		 */
		public static final String IS_MASTER = "isMaster";

		/**
		 * Spalte isOnline
		 */
		public static final String IS_ONLINE = "isOnline";

		/**
		 * Spalte firmwareVersion
		 */
		public static final String FIRMWARE_VERSION = "firmwareVersion";

		/**
		 * Spalte softwareVersion
		 */
		public static final String SOFTWARE_VERSION = "softwareVersion";

		/**
		 * Spalte hardwareVersion
		 */
		public static final String HARDWARE_VERSION = "hardwareVersion";

		/**
		 * Spalte updateMd5
		 */
		public static final String UPDATE_MD5 = "updateMd5";

		/**
		 * Spalte updateUrl
		 */
		public static final String UPDATE_URL = "updateUrl";

		/**
		 * Spalte updateFirmwareVersion
		 */
		public static final String UPDATE_FIRMWARE_VERSION = "updateFirmwareVersion";

		/**
		 * Spalte updateMandatory
		 */
		public static final String UPDATE_MANDATORY = "updateMandatory";

		/**
		 * Gibt das SQL Statement zurück, welches zum Erstellen der Tabelle in
		 * der Datenbank notwenig ist
		 * 
		 * @return das SQL Statement
		 */
		public static String createTableSql() {
			// The table and column names here are literals that repeat the Schema constants, so
			// renaming a column means changing both places and COLUMNS.
			SqlTableBuilder builder = new SqlTableBuilder("DradatroDevice");
			builder.addColumn("_id", "INTEGER", true, true, null);
			builder.addColumn("userId", "INTEGER", "-1");
			builder.addColumn("udid", "TEXT");
			builder.addColumn("token", "INTEGER", "-1");
			builder.addColumn("name", "TEXT");
			builder.addColumn("family", "TEXT");
			builder.addColumn("type", "INTEGER");
			builder.addColumn("vendor", "TEXT");
			builder.addColumn("updatedAt", "INTEGER", "-1");
			builder.addColumn("deletedAt", "INTEGER", "-1");
			builder.addColumn("isActive", "INTEGER");
			builder.addColumn("isMaster", "INTEGER");
			builder.addColumn("isOnline", "INTEGER");
			builder.addColumn("firmwareVersion", "TEXT");
			builder.addColumn("softwareVersion", "TEXT");
			builder.addColumn("hardwareVersion", "TEXT");
			builder.addColumn("updateMd5", "TEXT");
			builder.addColumn("updateUrl", "TEXT");
			builder.addColumn("updateFirmwareVersion", "TEXT");
			builder.addColumn("updateMandatory", "INTEGER");
			return builder.build();
		}

		/**
		 * Gibt die SQL Statements zurück, welche zum Erstellen von Indizes in
		 * der Datenbank notwenig sind
		 * 
		 * @return die SQL Statements
		 */
		public static List<String> createIndexSql() {
			// Builds two statements: a unique index on udid, so no two rows can share a udid, and
			// a plain index on userId. IF NOT EXISTS lets both run again on an existing database
			// without error. Locale.US keeps the formatting the same whatever the device locale.
			List<String> statements = new LinkedList<String>();

			statements.add(String.format(Locale.US,
					"CREATE UNIQUE INDEX IF NOT EXISTS %s ON %s (%s);",
					"DradatroDevice" + "_1", "DradatroDevice", "udid"));
			statements.add(String.format(Locale.US,
					"CREATE  INDEX IF NOT EXISTS %s ON %s (%s);",
					"DradatroDevice" + "_2", "DradatroDevice", "userId"));
			return statements;
		}
	}
}

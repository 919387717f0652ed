package at.dradatro.server.comm.resources.data.assets;

import android.util.Base64;

import java.io.File;

/**
 * A geotagged photo of a session sent to the server: where and when it was taken, its note and
 * size, and the image itself (Base64).
 */
public class GeotaggedPhotoBean
{
	private transient File file;
	private long sessionId;
	private Float longitude;
	private Float latitude;
	private long timestamp;
	private long distance;
	private long duration;
	private String note;
	private long width;
	private long height;
	private String image;

	public GeotaggedPhotoBean(File file, long sessionId, Float longitude, Float latitude, long timestamp, long distance, long duration, String note, long width,
		long height)
	{
		this.file = file;
		this.sessionId = sessionId;
		this.longitude = longitude;
		this.latitude = latitude;
		this.timestamp = timestamp;
		this.distance = distance;
		this.duration = duration;
		this.note = note;
		this.width = width;
		this.height = height;
	}

	public File getFile()
	{
		return file;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	/** The image bytes to send; null when the file could not be read. */
	public void setImage(byte[] data)
	{
		this.image = data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
	}
}

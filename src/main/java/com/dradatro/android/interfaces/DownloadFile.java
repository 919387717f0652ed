/*
 * Describes one download as a parcelable value: a source URI, a local URI, an id and a progress
 * number that starts at -1. The parcel constructor reads fields in the order writeToParcel writes
 * them (int, Uri, Uri, String), so the two must change together. CREATOR rebuilds instances
 * through that constructor.
 */
package com.dradatro.android.interfaces;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class DownloadFile implements Parcelable {
	public static final String DOWNLOAD_URI = "downloadFileUri";
	public static final String LOCAL_URI = "downloadFileLocalUri";
	public static final String DOWNLOAD_PROGRESS = "downloadFileProgress";
	private int downloadProgress;
	private Uri downloadUri;
	private Uri localUri;
	private String id;

	public DownloadFile(Uri downloadUri, Uri localUri) {
		super();
		this.downloadProgress = -1;
		this.downloadUri = downloadUri;
		this.localUri = localUri;
		this.id = "";
	}

	public DownloadFile(Uri downloadUri, Uri localUri, String id) {
		super();
		this.downloadProgress = -1;
		this.downloadUri = downloadUri;
		this.localUri = localUri;
		this.id = id;
	}

	protected DownloadFile(Parcel p) {
		downloadProgress = p.readInt();
		downloadUri = (Uri) p.readValue(null);
		localUri = (Uri) p.readValue(null);
		id = p.readString();
	}

	/**
	 * Copies field values only; both instances then refer to the same Uri objects.
	 */
	public DownloadFile(DownloadFile db) {
		this.downloadProgress = db.downloadProgress;
		this.localUri = db.localUri;
		this.downloadUri = db.downloadUri;
		this.id = db.id;

	}

	/**
	 * Leaves both URIs and the id null.
	 */
	protected DownloadFile() {
		this.downloadProgress = -1;
	}

	@Override
	public boolean equals(Object object) {

		if(object == null) {
			return false;
		}

		if(this == object) {
			return true;
		}
		// Needs an exact class match, so a subclass instance never equals a plain DownloadFile.
		if(getClass() != object.getClass()) {
			return false;
		}

		DownloadFile file = (DownloadFile)object;

		// Each field pair is compared in both directions, which makes null match only null. With
		// this.localUri null and the other non-null, the first clause passes but the second calls
		// equals(null) and fails.
		return
				downloadProgress == file.downloadProgress &&
					( (downloadUri == null) || (downloadUri.equals(file.downloadUri))) &&
					( (file.downloadUri == null) || (file.downloadUri.equals(downloadUri))) &&
					( (localUri == null) || (localUri.equals(file.localUri))) &&
					( (file.localUri == null) || (file.localUri.equals(localUri))) &&
					( (id == null) || (id.equals(file.id))) &&
					( (file.id == null) || (file.id.equals(id)));
	}

	@Override
	public int hashCode() {
		// Uses the same four fields as equals, so equal objects get equal hashes.
		int result = downloadProgress;
		result = 31 * result + (downloadUri != null ? downloadUri.hashCode() : 0);
		result = 31 * result + (localUri != null ? localUri.hashCode() : 0);
		result = 31 * result + (id != null ? id.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		// The id is not included.
		return "DownloadFile [downloadProgress=" + downloadProgress + ", downloadUri=" + downloadUri + ", localUri=" + localUri + "]";
	}

	public boolean mustUnzip() {
		return false;
	}

	public boolean isAvailable() {
		// Checks only the source URI; a missing local URI still counts as available.
		return downloadUri != null;
	}

	public int getDownloadProgress() {
		return downloadProgress;
	}

	public void setDownloadProgress(int downloadProgress) {
		this.downloadProgress = downloadProgress;
	}

	public Uri getDownloadUri() {
		return downloadUri;
	}

	public Uri getLocalUri() {
		return localUri;
	}

	public String getId() {
		return id;
	}

	public void updateUris() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(downloadProgress);
		dest.writeValue(downloadUri);
		dest.writeValue(localUri);
		// A null id is written as "" and the field itself is changed, so getId returns ""
		// afterwards and a rebuilt copy never has a null id.
		if(id == null) {
			id = "";
		}
		dest.writeString(id);
	}

	public static final Creator<DownloadFile> CREATOR
			= new Creator<DownloadFile>() {

		@Override
		public DownloadFile createFromParcel(Parcel source) {
			return new DownloadFile(source);
		}

		@Override
		public DownloadFile[] newArray(int size) {
			return new DownloadFile[size];
		}
	};

	public void setDownloadUri(Uri downloadUri) {
		this.downloadUri = downloadUri;
	}

	public void setLocalUri(Uri localUri) {
		this.localUri = localUri;
	}
}

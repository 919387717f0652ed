/*
 * Describes one playable file by its path and opens a FileDescriptor for it on demand, which the
 * player reads from offset for length bytes. getFileDescriptor reuses a descriptor that is still
 * valid, or closes any earlier stream and opens the path again.
 */
package com.dradatro.android.music.player;

import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;

public final class Song {
	
	private long offset = 0;
	/**
	 * Far larger than any file, so the range handed to the player covers the whole file from
	 * offset.
	 */
	private long length = 0x07FFFFFFFFFFFFFFL;
	private FileDescriptor fileDescriptor;
	private FileInputStream stream;
	/**
	 * When true, getFileDescriptor returns null instead of opening the path.
	 */
	private boolean closed;
	private String path;
	
	public Song(String path) {
		// A null path is stored as an empty string, so getPath and equals never see null.
		this.path = path == null? "" : path;
		this.closed = false;
	}

	/**
	 * If opening fails, the earlier field is returned as it is, which may be null or no longer
	 * valid, so callers check valid() before use.
	 */
	final FileDescriptor getFileDescriptor() {
		FileDescriptor result = null;
		if(fileDescriptor != null && fileDescriptor.valid()) {
			result = fileDescriptor;
		} else if(path == null ||  path.length() == 0 || closed) {
			result = null;
		} else {
			// Closes the old stream before reopening so that its descriptor is not left open.
			if(stream != null) {
				try {
					stream.close();
				} catch(Exception e) {
					Log.e("Song", "getFileDescriptor::exception while closing song: " + path, e);
				}
				stream = null;
			}
			try {
				stream = new FileInputStream(path);
				fileDescriptor = stream.getFD();
			} catch(Exception e) {
				Log.e("Song", "Constructor::exception while creating song: " + path, e);
			}
			result = fileDescriptor;
		}
		
		return result;
	}
	
	final long getOffset() {
		return offset;
	}


	final long getLength() {
		return length;
	}
	
	protected final String getPath() {
		return path;
	}

	@Override
	public final String toString(){
		return this.path;
	}
	
	@Override
	public final boolean equals(Object o) {
		// Beyond path, offset and length, both songs must already hold a valid descriptor, so
		// one never opened compares unequal.
		boolean result = true;
		if(this == o) {
			result = true;
		} else if(o == null) {
			result = false;
		} else if(getClass() != o.getClass()) {
			result = false;
		} else {
			Song other = (Song)o;
			if(this.closed != other.closed) {
				result = false;
			} else if(
				this.fileDescriptor == null || !this.fileDescriptor.valid() ||
				other.fileDescriptor == null || !other.fileDescriptor.valid()) {
				result = false;
			} else if(other.length != this.length || other.offset != this.offset || !other.path.equals(this.path)) {
				result = false;
			}
		}
		return result;
	}
}

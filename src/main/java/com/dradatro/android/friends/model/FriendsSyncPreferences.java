package com.dradatro.android.friends.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Manages preferences relevant to Friends syncing. Singleton.
 *
 */
public final class FriendsSyncPreferences {
	//constants
	private final String createdAtKey			= "friendsCreatedAt";
	/**
	 * Both timestamps live in the app's default shared preferences, so these key names must stay
	 * unique there and unchanged to keep values saved earlier.
	 */
	private final String updatedAtKey			= "friendsUpdatedAt";
	private final String nextFullSyncKey		= "friendsNextFullSync";
	
	// instance
	private static FriendsSyncPreferences instance;
	
	//members
	private Context context;
	private SharedPreferences preferences;
	
	/**
	 * Returns instance of this class
	 * @param context
	 * @return FriendsSyncPreferences
	 */
	public static FriendsSyncPreferences getInstance(Context context) {
		// Only the first call builds the instance; the context passed on later calls is ignored,
		// so the first context is held for the rest of the process.
		if(instance == null) {
			instance = new FriendsSyncPreferences(context);
		}
		
		return instance;
	}
	
	/**
	 * Constructor for Singleton
	 * @param context
	 */
	private FriendsSyncPreferences(Context context) {
		this.context		= context;
		this.preferences	= PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * Sets timestamp of last friends update
	 * @param updated
	 */
	public final void setUpdatedAt(long updated) {
		// apply() writes asynchronously: a read right after sees the new value, but the disk write
		// may finish later.
		preferences.edit().putLong(updatedAtKey, updated).apply();
	}
	
	/**
	 * Returns timestamp of last friends update
	 * @return timestamp, 0 if not set
	 */
	public final long getUpdatedAt() {
		return preferences.getLong(updatedAtKey, 0);
	}
	
	/**
	 * Sets timestamp for next full sync 
	 * @param sync	timestamp
	 */
	public final void setNextFullSync(long sync) {
		preferences.edit().putLong(nextFullSyncKey, sync).apply();
	}
	
	/**
	 * Returns timestamp for next full sync
	 * @return timestamp, 0 if not set
	 */
	public final long getNextFullSync() {
		return preferences.getLong(nextFullSyncKey, 0);
	}
	
}

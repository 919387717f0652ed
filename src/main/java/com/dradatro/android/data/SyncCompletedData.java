package com.dradatro.android.data;

/**
 * Posted when a sync has finished.
 */
public class SyncCompletedData {
}

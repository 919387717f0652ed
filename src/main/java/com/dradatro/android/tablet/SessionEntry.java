/*
 * Holds one session on a calendar day: id, sport type and manual flag.
 */
package com.dradatro.android.tablet;

public final class SessionEntry {

    public int sessionId;

    public int sportType;

    public boolean manual;

}

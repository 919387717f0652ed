/*
 * Builds a share message for a live session: it formats the session's web address, shortens it,
 * strips the http scheme and joins it to a localized lead-in and fixed hashtags.
 */
package com.dradatro.android.util;

import android.content.Context;

import com.dradatro.android.common.util.Logger;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.async.UrlShortener;

public final class LiveTrackingTweet {
	public static String buildLiveTrackingTweet(int sessionId, Context context) {
		try {
			String rawTwitterUrl;
			rawTwitterUrl = String.format("https://www.sportapp.example/sport-sessions/%d", sessionId);
			String shortUrl = UrlShortener.shortenUrl(rawTwitterUrl);
			shortUrl = shortUrl.replace("http://", "");
			String twitterString = context.getResources().getString(R.string.twitter_message_start_live_session);
			return twitterString + ": " + shortUrl + " #sportapp #Android";
		} catch (Exception e) {
			Logger.error("sportapp", "FeedBuilder::getLiveTrackingTwitterString", e);
		}
		return null;
	}
}

/*
 * Stores, per card type, a card's id and its start and end trigger times in the default shared
 * preferences, and derives the card's state relative to a given date from them. Keys end in the
 * card type, so each type keeps only one record at a time. Clearing writes -1 times and a null id
 * instead of removing the keys.
 */
package com.dradatro.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dradatro.android.notification.googleNow.cards.BaseCard.State;
import com.dradatro.android.notification.googleNow.cards.CardSource;

import java.util.Calendar;

public final class GoogleNowCardStorage {
	private static String startTriggerKey(CardSource source) {
		return "key_google_now_card_start_trigger_" + source.getCardType();
	}

	private static String endTriggerKey(CardSource source) {
		return "key_google_now_card_end_trigger_" + source.getCardType();
	}

	private static String cardIdKey(CardSource source) {
		return "key_google_now_card_card_id_" + source.getCardType();
	}

	public static void storeCardInfo(Context ctx, CardSource source, String cardId) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = preferences.edit();

		// commit writes synchronously, so all three values are on disk when this returns.
		editor.putLong(startTriggerKey(source), source.getStartTime().getTimeInMillis());
		editor.putLong(endTriggerKey(source), source.getEndTime().getTimeInMillis());
		editor.putString(cardIdKey(source), cardId);

		editor.commit();
	}

	public static String getCardId(Context ctx, CardSource source) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		String key = cardIdKey(source);
		String id = null;
		if (preferences.contains(key)) {
			id = preferences.getString(key, null);
		}
		return id;
	}

	public static State getCardState(Context ctx, CardSource source, Calendar currentDate) {
		Calendar startTrigger = readCalendar(ctx, startTriggerKey(source));
		Calendar endTrigger = readCalendar(ctx, endTriggerKey(source));

		// Only fully missing keys give idle here. After clearCard the keys exist, and their -1
		// times put both triggers around the start of 1970, which the checks below classify as
		// idle.
		if (endTrigger == null && startTrigger == null) {
			return State.idle;
		}

		// Periods other than these three also end up idle.
		switch (source.getPeriod()) {
			case day:
				return computeCardState(Calendar.DAY_OF_YEAR, startTrigger, endTrigger, currentDate);
			case week:
				return computeCardState(Calendar.WEEK_OF_YEAR, startTrigger, endTrigger, currentDate);
			case month:
				return computeCardState(Calendar.MONTH, startTrigger, endTrigger, currentDate);
		}
		return State.idle;
	}

	/**
	 * Active means start ≤ now ≤ end. Scheduled means start is later but in the same day, week or
	 * month field and the current year matches the end's year; expired means end has passed within
	 * the same field and year. For example, with a day period, a start at 18:00 today seen at
	 * 09:00 is scheduledInFuture, while an end that fell yesterday gives idle.
	 */
	private static State computeCardState(int dateField, Calendar startTrigger, Calendar endTrigger, Calendar currentDate) {
		State state;
		if (startTrigger.compareTo(currentDate) <= 0 && endTrigger.compareTo(currentDate) >= 0) {
			state = State.active;
		} else if (startTrigger.compareTo(currentDate) > 0 && currentDate.get(dateField) == startTrigger.get(dateField)
				&& currentDate.get(Calendar.YEAR) == endTrigger.get(Calendar.YEAR)) {
			state = State.scheduledInFuture;
		} else if (endTrigger.compareTo(currentDate) <= 0 && currentDate.get(dateField) == endTrigger.get(dateField)
				&& currentDate.get(Calendar.YEAR) == endTrigger.get(Calendar.YEAR)) {
			state = State.expired;
		} else {
			state = State.idle;
		}
		return state;
	}

	public static void clearCard(Context ctx, CardSource source) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putLong(startTriggerKey(source), -1);
		editor.putLong(endTriggerKey(source), -1);
		editor.putString(cardIdKey(source), null);

		editor.commit();
	}

	/**
	 * Returns null when the key is absent; otherwise a local-time calendar set to the stored
	 * milliseconds.
	 */
	private static Calendar readCalendar(Context ctx, String key) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		Calendar calendar = null;
		if (preferences.contains(key)) {
			calendar = Calendar.getInstance();
			calendar.setTimeInMillis(preferences.getLong(key, 0));
		}
		return calendar;
	}

	public static Calendar getCardStartTime(Context ctx, CardSource source) {
		return readCalendar(ctx, startTriggerKey(source));
	}


}

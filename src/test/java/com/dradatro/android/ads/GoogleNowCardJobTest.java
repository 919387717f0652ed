package com.dradatro.android.ads;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;

import com.dradatro.android.AppTestHost;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.data.bolt.SessionSummary;
import com.dradatro.android.notification.googleNow.GoogleNowCardUpdateService;
import com.dradatro.android.notification.googleNow.cards.MonthlyRecordCard;
import com.dradatro.android.util.GoogleNowCardStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The card update a finished session sync starts: a month close to the best month gets the
 * record card.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleNowCardJobTest {

    private static void ride(Application app, long startTime, float distance) {
        SessionSummary ride = new SessionSummary();
        ride.setSportType(1);
        ride.setStartTime(startTime);
        ride.setDuration(3600000L);
        ride.setDistance(distance);
        SessionDatabase.getInstance(app).insertSession(ride);
    }

    /** The card's day ends at 20:00 on the last day of a month: the test's day is at noon. */
    private static void noonToday() {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
    }

    /** Updates the cards as after a session sync, and waits for the monthly record card. */
    private static void assertRecordCardComes(Application app) throws Exception {
        Robolectric.buildService(GoogleNowCardUpdateService.class, new Intent(app, GoogleNowCardUpdateService.class)).create().startCommand(0, 1);
        MonthlyRecordCard card = new MonthlyRecordCard(app);
        AppTestHost.waitFor(() -> GoogleNowCardStorage.getCardId(app, card) != null);
        assertNotNull(GoogleNowCardStorage.getCardId(app, card));
    }

    @Test
    public void monthCloseToTheBestMonthGetsTheRecordCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTestHost.user().id.set(42L);
        noonToday();
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        ride(app, lastMonth.getTimeInMillis(), 30000f);
        // 28 of last month's 30 km: within ten percent of the record
        ride(app, System.currentTimeMillis() - 60000L, 28000f);

        assertRecordCardComes(app);
    }

    @Test
    public void theBestMonthIsNotSummedWithTheSameMonthOfAnotherYear() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTestHost.user().id.set(42L);
        noonToday();
        // the best month, two months ago: 30 km; the same month a year before: 10 km
        Calendar bestMonth = Calendar.getInstance();
        bestMonth.add(Calendar.MONTH, -2);
        ride(app, bestMonth.getTimeInMillis(), 30000f);
        bestMonth.add(Calendar.YEAR, -1);
        ride(app, bestMonth.getTimeInMillis(), 10000f);
        // 28 of the best month's 30 km: within ten percent of the record
        ride(app, System.currentTimeMillis() - 60000L, 28000f);

        assertRecordCardComes(app);
    }
}

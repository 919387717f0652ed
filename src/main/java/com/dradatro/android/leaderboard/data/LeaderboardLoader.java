/*
 * Builds a leaderboard URL from the page's application name, its score type and the week or month
 * around the page's day. It runs the HTTP request on one shared background thread and parses the
 * JSON body into Result with Gson. The outcome is posted to the handler, so the callback runs on
 * the handler's thread. A failed or non-200 request calls onError; otherwise a Delivery picks the
 * callback for the kind of request. loadEntries also stores the user's rank through RankStorage
 * before reporting.
 */
package com.dradatro.android.leaderboard.data;

import android.content.Context;
import android.os.Handler;

import at.dradatro.server.comm.resources.data.statistics.LeaderboardStatisticsData;

import com.dradatro.android.leaderboard.view.util.LeaderboardPageType;
import com.dradatro.android.webservice.Webservice;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches the entries of one leaderboard page from the server, off the main thread, and hands the
 * results to the callback on the given handler. The page's period (2 a week, 3 a month) around its
 * day gives the time range the scores are summed over.
 */
public final class LeaderboardLoader
{
    /**
     * One thread serves every loader instance, so requests from all pages run one at a time, in
     * the order they were submitted.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context context;
    private final LeaderboardPageType pageType;
    private final String userId;
    private final LeaderboardContract.LeaderboardCallback callback;
    private final Handler handler;

    /** The server's answer: entries ordered by entry number, the user's index in them (or -1). */
    static final class Result
    {
        List<LeaderboardStatisticsData> entries;
        /**
         * Gson fills the fields from the JSON names entries, userPosition and totalEntries. The
         * no-argument constructor keeps -1 here when the answer has no userPosition.
         */
        int userPosition = -1;
        int totalEntries;
    }

    public LeaderboardLoader(Context context, LeaderboardPageType pageType, String userId,
                             LeaderboardContract.LeaderboardCallback callback, Handler handler)
    {
        // Only the application context is kept, so a pending request holds no reference to an
        // activity.
        this.context = context.getApplicationContext();
        this.pageType = pageType;
        this.userId = userId;
        this.callback = callback;
        this.handler = handler;
    }

    /** The first page: limit entries around the user, or from the top when the user is not ranked. */
    public final void loadEntries(final int limit)
    {
        request("around=" + userId + "&limit=" + limit, new Delivery()
        {
            @Override
            public void deliver(Result result)
            {
                // An unranked user is stored as rank 0. Otherwise the rank is the entry number at
                // userPosition: userPosition 3, with entries.get(3) numbered 42, stores 42.
                int rank = result.userPosition == -1 ? 0 : result.entries.get(result.userPosition).getEntryNumber();
                new RankStorage(context).saveRank(userId, pageType, rank);
                callback.onEntriesLoaded(result.entries, result.userPosition, result.totalEntries);
            }
        });
    }

    /** Entry number 1. */
    public final void loadTopEntry()
    {
        request("from=1&to=1", new Delivery()
        {
            @Override
            public void deliver(Result result)
            {
                // request replaces missing entries with an empty list, so an answer without
                // entries ends here as an error.
                if (result.entries.isEmpty())
                {
                    callback.onError();
                }
                else
                {
                    callback.onUserLoaded(result.entries.get(0));
                }
            }
        });
    }

    /** The entries between the two numbers, given in either order; from is passed back as given. */
    public final void loadRange(final int from, int to)
    {
        // loadRange(60, 51) asks for from=51&to=60 but reports 60 to onMoreEntriesLoaded.
        request("from=" + Math.min(from, to) + "&to=" + Math.max(from, to), new Delivery()
        {
            @Override
            public void deliver(Result result)
            {
                callback.onMoreEntriesLoaded(from, result.entries);
            }
        });
    }

    private interface Delivery
    {
        void deliver(Result result);
    }

    private void request(final String query, final Delivery delivery)
    {
        // The URL and the access token are read on the calling thread, before the task is queued.
        final String url = buildUrl(query);
        final String accessToken = Webservice.getAccessToken();
        EXECUTOR.execute(new Runnable()
        {
            @Override
            public void run()
            {
                Result result = null;
                try
                {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try
                    {
                    // Request headers must be set before getResponseCode, which sends the request.
                    if (accessToken != null)
                    {
                        connection.setRequestProperty("Authorization", "Bearer " + accessToken);
                    }
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                    {
                        Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
                        try
                        {
                            result = new Gson().fromJson(reader, Result.class);
                        }
                        finally
                        {
                            reader.close();
                        }
                    }
                    }
                    finally
                    {
                        connection.disconnect();
                    }
                }
                catch (Exception e)
                {
                    // Any exception, including a JSON parse error, becomes the same null result as
                    // a non-200 status.
                    result = null;
                }
                final Result answer = result;
                // Posting moves the callback off the worker thread onto the handler's thread.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (answer == null)
                        {
                            callback.onError();
                        }
                        else
                        {
                            if (answer.entries == null)
                            {
                                // Deliveries index into and iterate the entries, so a null list
                                // from the JSON is replaced by an empty one first.
                                answer.entries = new ArrayList<>();
                            }
                            delivery.deliver(answer);
                        }
                    }
                });
            }
        });
    }

    private String buildUrl(String query)
    {
        // weeks start on Monday, as in the pages' German calendars
        Calendar start = Calendar.getInstance(Locale.GERMAN);
        // The instance uses the default time zone, so the range starts at local midnight of the
        // page's day.
        start.setTimeInMillis(pageType.getCalendar().getTimeInMillis());
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) start.clone();
        if (pageType.getPeriod() == 2)
        {
            // A page on a Wednesday yields Monday 00:00 of that week up to the following Monday
            // 00:00.
            start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
            end.setTimeInMillis(start.getTimeInMillis());
            end.add(Calendar.WEEK_OF_YEAR, 1);
        }
        else
        {
            // Any day of a month yields day 1 at 00:00 up to day 1 of the next month at 00:00.
            // Every period other than 2 is treated as a month.
            start.set(Calendar.DAY_OF_MONTH, 1);
            end.setTimeInMillis(start.getTimeInMillis());
            end.add(Calendar.MONTH, 1);
        }
        try
        {
            return Webservice.getBaseUrl() + "/leaderboards/" + URLEncoder.encode(pageType.getApplicationName(), "UTF-8") + "/"
                    + URLEncoder.encode(pageType.getScoreType(), "UTF-8") + "?startTime=" + start.getTimeInMillis() + "&endTime="
                    + end.getTimeInMillis() + "&" + query;
        }
        catch (java.io.UnsupportedEncodingException e)
        {
            // Every Java platform must support UTF-8, so this exception is not expected here.
            throw new IllegalStateException(e);
        }
    }
}

package com.dradatro.android.tablet.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.tablet.SessionEntry;
import com.dradatro.android.tablet.util.DrawableProvider;
import com.dradatro.android.tablet.util.SessionSource;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * One row of the session calendar: the seven days of a week, each with its day of month and the
 * sport icon of its first session. Days of other months are dimmed, today is bold and the selected
 * day is highlighted. A tap on a day with sessions reports it to the {@link SessionSource}.
 */
public class CalendarWeekView extends View {

    private static final int DAYS = 7;

    /**
     * Day keys (year * 1000 + day of year) of the seven days.
     */
    private final int[] dayKeys = new int[DAYS];

    private final int[] dayOfMonth = new int[DAYS];

    private final boolean[] inCurrentMonth = new boolean[DAYS];

    private int selectedDate = -1;

    private int todayKey = -1;

    private HashMap<Integer, List<SessionEntry>> sessionsByDay;

    private DrawableProvider drawableProvider;

    private SessionSource sessionSource;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint fillPaint = new Paint();

    private final float padding;

    public CalendarWeekView(final Context context) {
        this(context, null);
    }

    public CalendarWeekView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    /**
     * Binds the week that starts at the given day.
     *
     * @param weekStart the first day of the week; only read here
     * @param currentMonthKey the visible month, year * 100 + zero-based month
     * @param selectedDate the selected day key
     * @param todayKey the key of today
     * @param sessionsByDay the sessions by day key
     * @param drawableProvider gives the sport icons
     */
    public void setWeek(final Calendar weekStart, final int currentMonthKey, final int selectedDate, final int todayKey,
                        final HashMap<Integer, List<SessionEntry>> sessionsByDay, final DrawableProvider drawableProvider) {
        final Calendar day = (Calendar) weekStart.clone();
        for (int i = 0; i < DAYS; i++) {
            dayKeys[i] = day.get(Calendar.YEAR) * 1000 + day.get(Calendar.DAY_OF_YEAR);
            dayOfMonth[i] = day.get(Calendar.DAY_OF_MONTH);
            inCurrentMonth[i] = day.get(Calendar.YEAR) * 100 + day.get(Calendar.MONTH) == currentMonthKey;
            day.add(Calendar.DATE, 1);
        }
        this.selectedDate = selectedDate;
        this.todayKey = todayKey;
        this.sessionsByDay = sessionsByDay;
        this.drawableProvider = drawableProvider;
        invalidate();
    }

    public void setSessionSource(final SessionSource sessionSource) {
        this.sessionSource = sessionSource;
    }

    public void setSelectedDate(final int selectedDate) {
        this.selectedDate = selectedDate;
        invalidate();
    }

    private List<SessionEntry> getSessions(final int index) {
        return sessionsByDay == null ? null : sessionsByDay.get(dayKeys[index]);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        final float cellWidth = getWidth() / (float) DAYS;
        final int height = getHeight();

        fillPaint.setColor(getResources().getColor(R.color.tablet_calendar_grid));
        canvas.drawLine(0, 0, getWidth(), 0, fillPaint);

        for (int i = 0; i < DAYS; i++) {
            final float left = i * cellWidth;
            if (dayKeys[i] == selectedDate) {
                fillPaint.setColor(getResources().getColor(R.color.tablet_calendar_selected));
                canvas.drawRect(left, 1, left + cellWidth, height, fillPaint);
            }
            if (i > 0) {
                fillPaint.setColor(getResources().getColor(R.color.tablet_calendar_grid));
                canvas.drawLine(left, 0, left, height, fillPaint);
            }

            final boolean today = dayKeys[i] == todayKey;
            textPaint.setTypeface(today ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            textPaint.setColor(getResources().getColor(today ? R.color.tablet_calendar_today
                : inCurrentMonth[i] ? R.color.tablet_calendar_day : R.color.tablet_calendar_day_other_month));
            canvas.drawText(String.valueOf(dayOfMonth[i]), left + padding, padding - textPaint.ascent(), textPaint);

            final List<SessionEntry> sessions = getSessions(i);
            if (sessions != null && !sessions.isEmpty() && drawableProvider != null) {
                final int size = (int) Math.min(cellWidth, height) / 2;
                final int iconLeft = (int) (left + (cellWidth - size) / 2);
                final int iconTop = (height - size) / 2;
                final Drawable icon = drawableProvider.getDrawable(sessions.get(0).sportType);
                if (icon != null) {
                    icon.setBounds(iconLeft, iconTop, iconLeft + size, iconTop + size);
                    icon.draw(canvas);
                }
                if (sessions.size() > 1) {
                    canvas.drawText("+" + (sessions.size() - 1), iconLeft + size, iconTop + size, textPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                final int index = Math.max(0, Math.min(DAYS - 1, (int) (event.getX() * DAYS / Math.max(getWidth(), 1))));
                onDayTapped(index);
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * One session selects it, several ask which one; a day without sessions is ignored.
     */
    private void onDayTapped(final int index) {
        final List<SessionEntry> sessions = getSessions(index);
        if (sessions == null || sessions.isEmpty() || sessionSource == null) {
            return;
        }
        setSelectedDate(dayKeys[index]);
        if (sessions.size() == 1) {
            final SessionEntry session = sessions.get(0);
            sessionSource.updateSelection(dayKeys[index], session.sessionId, session.manual);
        } else {
            sessionSource.setSessions(dayKeys[index], sessions);
        }
    }

}

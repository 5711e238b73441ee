package com.othershe.calendarview.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.othershe.calendarview.listener.OnPagerChangeListener;
import com.othershe.calendarview.utils.CalendarUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for othershe's CalendarView (not served here): a month calendar between a start and an
 * end month ("yyyy.M"), one month a page, paged by lastMonth / nextMonth, with chosen days marked.
 */
public class CalendarView extends View {
    private int startYear, startMonth, lastPosition, position;
    private final Map<Integer, Set<Integer>> chosen = new HashMap<>();
    private OnPagerChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public CalendarView setStartEndDate(String start, String end) {
        int[] s = parse(start), e = parse(end);
        startYear = s[0];
        startMonth = s[1];
        lastPosition = CalendarUtil.dateToPosition(e[0], e[1], startYear, startMonth);
        return this;
    }

    public CalendarView setInitDate(String date) {
        int[] d = parse(date);
        position = CalendarUtil.dateToPosition(d[0], d[1], startYear, startMonth);
        return this;
    }

    public void init() {
        invalidate();
    }

    public void setOnPagerChangeListener(OnPagerChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Months change only through lastMonth and nextMonth, not by swiping as in the library's
     * ViewPager-based calendar; a move before the start month or past the end month is dropped
     * without a callback.
     */
    public void lastMonth() {
        toPosition(position - 1);
    }

    public void nextMonth() {
        toPosition(position + 1);
    }

    /** Marks a day of the month at page position (the app always passes flag true). */
    public void setChooseDate(int day, boolean flag, int position) {
        // The flag argument is ignored, so a day can be marked but never unmarked.
        Set<Integer> days = chosen.get(position);
        if (days == null) {
            chosen.put(position, days = new HashSet<>());
        }
        days.add(day);
        invalidate();
    }

    private void toPosition(int newPosition) {
        if (newPosition < 0 || newPosition > lastPosition) {
            return;
        }
        position = newPosition;
        invalidate();
        if (listener != null) {
            listener.onPagerChanged(new int[]{startYear + (startMonth - 1 + position) / 12, (startMonth - 1 + position) % 12 + 1, 1});
        }
    }

    private static int[] parse(String date) {
        String[] parts = date.split("\\.");
        return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width * 6 / 7);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Calendar month = Calendar.getInstance();
        month.set(startYear, startMonth - 1 + position, 1);
        int first = month.get(Calendar.DAY_OF_WEEK) - 1;
        float cell = getWidth() / 7f;
        paint.setTextSize(cell / 3);
        Set<Integer> days = chosen.get(position);
        for (int day = 1; day <= month.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
            int index = first + day - 1;
            float x = (index % 7 + 0.5f) * cell, y = (index / 7 + 0.5f) * cell;
            boolean marked = days != null && days.contains(day);
            if (marked) {
                paint.setColor(Color.parseColor("#DE4573"));
                canvas.drawCircle(x, y, cell / 3, paint);
            }
            paint.setColor(marked ? Color.WHITE : Color.DKGRAY);
            canvas.drawText(String.valueOf(day), x, y + cell / 8, paint);
        }
    }

}

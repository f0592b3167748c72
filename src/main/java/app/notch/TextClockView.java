package app.notch;

import androidx.core.content.res.ResourcesCompat;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Calendar;
import java.util.Locale;

/**
 * Calendar face of the clock pager: the weekday above the day of the month. Text sizes are
 * multiples of the calendarBase dimension resource. While ticking it redraws at the next minute, so the
 * date turns over at midnight.
 */
public final class TextClockView extends ClockFaceView {
    public final Calendar calendar = Calendar.getInstance();
    public final Paint dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint datePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Runnable ticker = this::tick;
    public int calendarBase;
    public boolean running = true;

    public TextClockView(Context context) {
        super(context, null);
        this.dayPaint.setTextAlign(Paint.Align.CENTER);
        this.datePaint.setTextAlign(Paint.Align.CENTER);
        // -1 is opaque white; the weekday takes the secondary colour once setColors runs.
        this.dayPaint.setColor(-1);
        this.datePaint.setColor(-1);
        try {
            this.dayPaint.setTypeface(ResourcesCompat.getFont(context, ContextHelper.getResId(context, "font", "ios_medium")));
            this.datePaint.setTypeface(ResourcesCompat.getFont(context, ContextHelper.getResId(context, "font", "ios_medium")));
        } catch (Exception ignored) {}
    }

    /** Recomputes the text sizes from calendarBase. */
    public void updateViews() {
        float base = calendarBase > 0 ? getResources().getDimension(calendarBase) : 0f;
        this.dayPaint.setTextSize(base * 2f);
        this.datePaint.setTextSize(base * 7f);
        invalidate();
    }

    @Override
    public void setColors(int primaryColor, int secondaryColor) {
        this.datePaint.setColor(primaryColor);
        this.dayPaint.setColor(secondaryColor);
        invalidate();
    }

    @Override
    public void setRunning(boolean isRunning) {
        this.running = isRunning;
        updateViews();
    }

    @Override
    public void startTicking() {
        removeCallbacks(this.ticker);
        post(this.ticker);
    }

    @Override
    public void stopTicking() {
        removeCallbacks(this.ticker);
    }

    public void tick() {
        invalidate();
        long now = System.currentTimeMillis();
        postDelayed(this.ticker, 60000L - now % 60000L);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        calendar.setTimeInMillis(System.currentTimeMillis());
        String day = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
        String date = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        float centerX = getWidth() / 2f;
        float dayHeight = dayPaint.getTextSize();
        float dateHeight = datePaint.getTextSize();
        // The two lines are centred together: weekday baseline on top, the date below it.
        float top = (getHeight() - dayHeight - dateHeight) / 2f;
        canvas.drawText(day == null ? "" : day.toUpperCase(Locale.getDefault()), centerX, top + dayHeight, dayPaint);
        canvas.drawText(date, centerX, top + dayHeight + dateHeight * 0.9f, datePaint);
    }
}

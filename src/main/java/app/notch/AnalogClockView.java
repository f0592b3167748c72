/*
 * Draws 60 second ticks on a circle, with the current time as hh:mm text in the middle.
 * onSizeChanged fixes the center, radius and text size and computes every tick's line endpoints.
 * setRunning refreshes the derived sizes and endpoints, and setColors rebuilds the 60-entry color
 * table. onDraw colors each tick by how far it lies from the current second, so the tick at the
 * current second is opaque and earlier ticks fade. startTicking and stopTicking post or remove the
 * ticker runnable on the view's queue.
 */
package app.notch;

import androidx.core.content.res.ResourcesCompat;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.format.DateFormat;

import java.util.Arrays;
import java.util.Calendar;

// Clock face with 60 fading second ticks around a digital hh:mm readout.
public final class AnalogClockView extends ClockFaceView {

    public int baseSize;
    public float centerX;
    public float centerY;
    public float radius;
    /**
     * Starts as -1, which as an ARGB int is opaque white.
     */
    public int tickColor;
    public final Paint linePaint;
    public final MultiTaskRunnable ticker;
    public final Calendar calendar;
    /**
     * Start and end points of each tick, indexed by second and filled by computeTickPositions.
     */
    public final float[] startX;
    public final float[] startY;
    public final float[] endX;
    public final float[] endY;
    public float tickLength;
    public float strokeWidth;
    public boolean animated;
    public final Paint textPaint;
    /**
     * The two mappers are always applied in sequence, strokeFunc then lengthFunc, to turn a small
     * integer into a float size.
     */
    public final DimensionMapper strokeFunc;
    public final DimensionMapper lengthFunc;
    /**
     * Entry k is the color for a tick k positions after the current second, modulo 60. Alpha rises
     * from 30 at k = 0 to 255 at k = 59.
     */
    public int[] tickColors;

    public AnalogClockView(Context context) {
        super(context, null);
        this.linePaint = new Paint(1);
        this.textPaint = new Paint(1);
        this.calendar = Calendar.getInstance();
        this.baseSize = ContextHelper.getResId(context, "dimen", "_5sdp");
        this.strokeFunc = new DimensionMapper(this, 0);
        this.animated = true;
        this.lengthFunc = new DimensionMapper(this, 1);
        Integer one = 1;
        Number strokeSel = (Number) strokeFunc.apply(one);
        // Stroke width comes from input 1 and tick length from input 5, each passed through
        // strokeFunc and then lengthFunc.
        this.strokeWidth = ((Number) lengthFunc.apply(strokeSel)).floatValue();
        this.tickLength = ((Number) lengthFunc.apply((Number) strokeFunc.apply(5))).floatValue();
        this.tickColor = -1;
        int[] tc = new int[60];
        for (int i = 0; i < 60; i++) {
            // Alpha is 255 minus 225 times ((59 - i) / 59) to the power 0.3. So i = 59 gives 255,
            // i = 58 gives 189 and i = 0 gives 30.
            int alpha = 255 - (int) (Math.pow((59 - i) / 59.0, 0.3) * 225.0);
            tc[i] = ContextHelper.withAlpha(this.tickColor, alpha);
        }
        this.tickColors = tc;
        this.startX = new float[60];
        this.startY = new float[60];
        this.endX = new float[60];
        this.endY = new float[60];
        this.ticker = new MultiTaskRunnable(this, 28);
        int fontRes = ContextHelper.getResId(context, "font", "sixcaps_regular");
        Typeface custom = ResourcesCompat.getFont(context, fontRes);
        this.textPaint.setColor(this.tickColor);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setTypeface(custom);
        this.linePaint.setStrokeCap(Paint.Cap.ROUND);
        this.linePaint.setStrokeWidth(this.strokeWidth);
        // 2 is View.LAYER_TYPE_HARDWARE.
        setLayerType(2, null);
    }

    /**
     * Recomputes the sizes and the tick endpoints from the current center and radius, then
     * reapplies the stroke width before redrawing.
     */
    @Override
    public final void setRunning(boolean state) {
        this.animated = state;
        updateStrokeWidths();
        updateStrokeWidths();
        computeTickPositions();
        this.linePaint.setStrokeWidth(this.strokeWidth);
        invalidate();
    }

    @Override
    public final void startTicking() {
        // Removing first keeps a repeated start from leaving two posts of the ticker queued.
        removeCallbacks(this.ticker);
        post(this.ticker);
    }

    @Override
    public final void stopTicking() {
        removeCallbacks(this.ticker);
    }

    /**
     * The second argument is ignored. The color table is rebuilt only when the color changes, but
     * the view is redrawn either way.
     */
    @Override
    public final void setColors(int color, int unused) {
        int targetColor = color;
        if (targetColor != this.tickColor) {
            this.tickColor = targetColor;
            this.textPaint.setColor(targetColor);
            int[] tc = new int[60];
            for (int i = 0; i < 60; i++) {
                int a = 255 - (int) (Math.pow((59 - i) / 59.0, 0.3) * 225.0);
                tc[i] = ContextHelper.withAlpha(targetColor, a);
            }
            this.tickColors = tc;
        }
        invalidate();
    }

    public final void updateStrokeWidths() {
        Integer one = 1;
        Number strokeSel = (Number) this.strokeFunc.apply(one);
        this.strokeWidth = ((Number) this.lengthFunc.apply(strokeSel)).floatValue();
        this.tickLength = ((Number) this.lengthFunc.apply((Number) this.strokeFunc.apply(5))).floatValue();
    }

    /**
     * Uses radius, center and tickLength as they stand, so it must rerun after any of them
     * changes.
     */
    public final void computeTickPositions() {
        float innerR = this.radius - this.tickLength;
        for (int i = 0; i < 60; i++) {
            // Tick i sits at i * 6 degrees, shifted by -90 so tick 0 is at the top. With screen y
            // pointing down, tick 15 lands on the right. Each tick runs from radius - tickLength
            // out to radius.
            double angle = Math.toRadians((i * 6) - 90.0);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            this.startX[i] = (innerR * cos) + this.centerX;
            this.startY[i] = (innerR * sin) + this.centerY;
            this.endX[i] = (cos * this.radius) + this.centerX;
            this.endY[i] = (this.radius * sin) + this.centerY;
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = System.currentTimeMillis();
        Calendar calendar = this.calendar;
        calendar.setTimeInMillis(now);
        // Calendar fields 13 and 14 are SECOND and MILLISECOND, so currentSecond carries a
        // fraction, for example 10.3.
        float second = calendar.get(13);
        float currentSecond = calendar.get(14) / 1000.0f + second;
        for (int i = 0; i < 60; i++) {
            // Example at 10.3 s: tick 10 gives (10 - 10.3 + 60) % 60 = 59.7, index 59, which is
            // opaque. Tick 9 gives index 58. Tick 11 gives 0.7, index 0, the faintest.
            this.linePaint.setColor(this.tickColors[ContextHelper.clamp((int) ((i - currentSecond + 60.0f) % 60.0f), 0, 59)]);
            canvas.drawLine(this.startX[i], this.startY[i], this.endX[i], this.endY[i], this.linePaint);
        }
        int hour;
        if (DateFormat.is24HourFormat(getContext())) {
            // 11 is HOUR_OF_DAY. 10 is HOUR, which runs 0 to 11, so 0 is shown as 12.
            hour = calendar.get(11);
        } else {
            hour = calendar.get(10);
            if (hour == 0) {
                hour = 12;
            }
        }
        int minute = calendar.get(12);
        Object[] fmtArgs = new Object[]{Integer.valueOf(hour), Integer.valueOf(minute)};
        String timeString = String.format("%02d:%02d", Arrays.copyOf(fmtArgs, fmtArgs.length));
        Paint.FontMetrics fm = this.textPaint.getFontMetrics();
        // Shifting the baseline by half of ascent plus descent centers the glyphs vertically on
        // centerY.
        canvas.drawText(timeString, this.centerX, this.centerY - ((fm.ascent + fm.descent) / 2.0f), this.textPaint);
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.centerX = width / 2.0f;
        float h = height;
        this.centerY = h / 2.0f;
        // Keeps a 20-pixel margin inside the smaller side: a 300 by 200 view gets center (150,
        // 100) and radius 80.
        this.radius = (Math.min(width, height) / 2.0f) - 20.0f;
        computeTickPositions();
        float s = h * 0.45f;
        // Text size is the smaller of the radius and 45% of the height. For that 300 by 200 view,
        // min(80, 90) = 80.
        this.textPaint.setTextSize(Math.min(this.radius, s));
    }
}

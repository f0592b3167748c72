/*
 * Draws an analog clock face with 60 tick marks, 12 numerals, hour, minute and second hands, and
 * two stacked center dots. Geometry is computed ahead of drawing. onSizeChanged sets the center
 * and radius, then updateTickMarks and updateNumberPositions fill the coordinate arrays that
 * onDraw only reads, so those arrays stay at zero until the first size pass. Every size goes
 * through unitConverter and then scaler before use, and setRunning recomputes widths and geometry.
 * startTicking and stopTicking post and remove the ticker, and onDraw reads the current time on
 * each pass.
 */
package app.notch;

import androidx.core.content.res.ResourcesCompat;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Calendar;

public final class AnalogClockView3 extends ClockFaceView {
    /**
     * Reused on every draw by resetting its time, so no Calendar is allocated per frame.
     */
    public final Calendar calendar;
    public boolean running;
    public final MultiTaskRunnable ticker;
    public int sizeRes;

    public int color;
    public int centerColor;
    public float centerX, centerY, radius;
    public final ClockSizeFunction scaler;
    public final ClockSizeFunction unitConverter;
    /**
     * Anti-aliased paint shared by the tick marks and both center dots. onDraw switches it to FILL
     * for the dots, and because Canvas.drawLine ignores paint style, the ticks still draw as lines
     * on later frames.
     */
    public final Paint tickPaint = new Paint(1);
    public final Paint hourPaint;
    public final Paint minutePaint;
    public final Paint secondPaint;
    public final Paint numberPaint;
    /**
     * Cached sizes, first set in the constructor and set again by updatePaintWidths.
     * outerDotRadius uses factor 0.5 here and 0.93 once updatePaintWidths runs.
     */
    public float majorTickWidth, minorTickWidth, centerDotRadius, outerDotRadius;

    /**
     * Per-tick line endpoints and stroke widths, indexed by minute position 0 to 59 and filled by
     * updateTickMarks.
     */
    public final float[] tickStartX = new float[60], tickStartY = new float[60];
    public final float[] tickEndX = new float[60], tickEndY = new float[60];
    public final float[] tickWidths = new float[60];
    /**
     * Baseline positions of numerals 1 to 12, held at indexes 0 to 11 and filled by
     * updateNumberPositions.
     */
    public final float[] numberX = new float[12], numberY = new float[12];
    public final String[] numerals = new String[12];

    public AnalogClockView3(Context context) {
        super(context, null);
        // Resource id of the numeral text size, read later by updatePaintWidths in place of the
        // fixed size 14 used below.
        this.sizeRes = ContextHelper.getResId(context, "dimen", "_14sdp");
        // -1 and -16777216 are the ARGB ints for opaque white and opaque black.
        this.color = -1;
        this.centerColor = -16777216;
        this.running = true;

        this.scaler = new ClockSizeFunction(this, 0);
        this.unitConverter = new ClockSizeFunction(this, 1);

        Paint hp = new Paint(1);
        hp.setColor(this.color);
        // Each size is a raw number passed through unitConverter and then scaler, the same
        // pipeline used throughout the class.
        hp.setStrokeWidth(((Number) this.scaler.apply((Number) this.unitConverter.apply(3))).floatValue());
        hp.setStrokeCap(Paint.Cap.ROUND);
        hp.setStyle(Paint.Style.STROKE);
        this.hourPaint = hp;

        Paint mp = new Paint(1);
        mp.setColor(this.color);
        mp.setStrokeWidth(((Number) this.scaler.apply((Number) this.unitConverter.apply(3))).floatValue());
        mp.setStrokeCap(Paint.Cap.ROUND);
        mp.setStyle(Paint.Style.STROKE);
        this.minutePaint = mp;

        Paint sp = new Paint(1);
        sp.setColor(Color.parseColor("#FEC940"));
        sp.setStrokeWidth(((Number) this.scaler.apply((Number) this.unitConverter.apply(2))).floatValue());
        sp.setStrokeCap(Paint.Cap.ROUND);
        sp.setStyle(Paint.Style.STROKE);
        this.secondPaint = sp;

        Paint np = new Paint(1);
        np.setColor(this.color);
        np.setTextSize(((Number) this.scaler.apply((Number) this.unitConverter.apply(14))).floatValue());
        np.setTextAlign(Paint.Align.CENTER);
        // A font that is missing or fails to load is ignored, leaving the paint's default
        // typeface.
        try {
            np.setTypeface(ResourcesCompat.getFont(context, ContextHelper.getResId(context, "font", "ios_medium")));
        } catch (Exception ignored) {}
        this.numberPaint = np;

        this.majorTickWidth = ((Number) this.scaler.apply(((Number) this.unitConverter.apply(2)).floatValue() * 0.5f)).floatValue();
        this.minorTickWidth = ((Number) this.scaler.apply(((Number) this.unitConverter.apply(1)).floatValue() * 0.5f)).floatValue();
        this.centerDotRadius = ((Number) this.scaler.apply((Number) this.unitConverter.apply(5))).floatValue();
        this.outerDotRadius = ((Number) this.scaler.apply(((Number) this.unitConverter.apply(4)).floatValue() * 0.5f)).floatValue();

        // numerals[0] holds "1" and numerals[11] holds "12", matching the angle formula in
        // updateNumberPositions.
        for (int i = 0; i < 12; i++) {
            this.numerals[i] = String.valueOf(i + 1);
        }

        this.ticker = new MultiTaskRunnable(this, 24);
        this.calendar = Calendar.getInstance();
        // Value 2 is View.LAYER_TYPE_HARDWARE.
        setLayerType(2, null);
        this.tickPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void setColors(int newColor, int newCenterColor) {
        // Paints are updated only when a color actually changes, but the view is invalidated
        // either way. The second hand and the accent dot keep their fixed color.
        if (newColor != this.color || this.centerColor != newCenterColor) {
            this.color = newColor;
            this.centerColor = newCenterColor;
            this.hourPaint.setColor(newColor);
            this.minutePaint.setColor(newColor);
            this.numberPaint.setColor(newColor);
        }
        invalidate();
    }

    @Override
    public void setRunning(boolean isRunning) {
        this.running = isRunning;
        // Widths are recomputed before geometry because updateTickMarks copies majorTickWidth and
        // minorTickWidth into tickWidths.
        updatePaintWidths();
        updatePaintWidths();
        updateTickMarks();
        updateNumberPositions();
        invalidate();
    }

    @Override
    public void startTicking() {
        MultiTaskRunnable mSecondTick = this.ticker;
        // Removing before posting keeps at most one pending copy of the ticker in the queue, so
        // repeated calls do not multiply ticks.
        removeCallbacks(mSecondTick);
        post(mSecondTick);
    }

    @Override
    public void stopTicking() {
        removeCallbacks(this.ticker);
    }

    public void updateNumberPositions() {
        // Numerals sit on a circle inset from the rim by the converted size 18.
        float numberRadius = this.radius - ((Number) this.scaler.apply((Number) this.unitConverter.apply(18))).floatValue();
        // drawText places text by its baseline, so a third of the text size is added to y to pull
        // the glyphs down toward the computed point.
        float textHeight = this.numberPaint.getTextSize() / 3.0f;
        for (int i = 0; i < 12; i++) {
            // Angles start at -90 degrees so that 12 sits at the top. Index 2 (numeral 3) gives
            // 3*30-90 = 0 degrees, pointing right.
            double angle = Math.toRadians(((i + 1) * 30) - 90);
            this.numberX[i] = this.centerX + ((float) Math.cos(angle) * numberRadius);
            this.numberY[i] = (this.centerY + ((float) Math.sin(angle) * numberRadius)) + textHeight;
        }
    }

    public void updateTickMarks() {
        float majorTickLength = ((Number) this.scaler.apply((Number) this.unitConverter.apply(6))).floatValue();
        float minorTickLength = ((Number) this.scaler.apply(((Number) this.unitConverter.apply(3)).floatValue() * 0.8f)).floatValue();
        for (int i = 0; i < 60; i++) {
            // Each tick steps 6 degrees, so i = 15 gives 0 degrees (3 o'clock). Every fifth index
            // is a major tick, drawn longer and wider.
            double angle = Math.toRadians((i * 6) - 90);
            float cosA = (float) Math.cos(angle);
            float sinA = (float) Math.sin(angle);
            boolean isMajor = i % 5 == 0;
            // Ticks run inward from the rim, so only the inner end depends on tick length. The
            // outer end always lies on radius.
            float innerRadius = isMajor ? this.radius - majorTickLength : this.radius - minorTickLength;
            this.tickStartX[i] = this.centerX + (cosA * innerRadius);
            this.tickStartY[i] = this.centerY + (sinA * innerRadius);
            this.tickEndX[i] = this.centerX + (cosA * this.radius);
            this.tickEndY[i] = this.centerY + (sinA * this.radius);
            this.tickWidths[i] = isMajor ? this.majorTickWidth : this.minorTickWidth;
        }
    }

    public void updatePaintWidths() {
        this.majorTickWidth = ((Number) this.scaler.apply(((Number) this.unitConverter.apply(2)).floatValue() * 0.5f)).floatValue();
        this.minorTickWidth = ((Number) this.scaler.apply(((Number) this.unitConverter.apply(1)).floatValue() * 0.5f)).floatValue();
        this.centerDotRadius = ((Number) this.scaler.apply((Number) this.unitConverter.apply(5))).floatValue();
        this.outerDotRadius = ((Number) this.scaler.apply(((Number) this.unitConverter.apply(4)).floatValue() * 0.93f)).floatValue();
        this.hourPaint.setStrokeWidth(((Number) this.scaler.apply((Number) this.unitConverter.apply(3))).floatValue());
        this.minutePaint.setStrokeWidth(((Number) this.scaler.apply((Number) this.unitConverter.apply(3))).floatValue());
        this.secondPaint.setStrokeWidth(((Number) this.scaler.apply((Number) this.unitConverter.apply(2))).floatValue());
        Resources resources = getResources();
        // Here the numeral size comes from the sizeRes dimension, replacing the size set in the
        // constructor.
        this.numberPaint.setTextSize(((Number) this.scaler.apply(resources.getDimension(this.sizeRes))).floatValue());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Calendar cal = this.calendar;
        cal.setTimeInMillis(System.currentTimeMillis());

        for (int i = 0; i < 60; i++) {
            // The color is reset for each tick because the previous frame left tickPaint set to
            // the center-dot colors.
            this.tickPaint.setColor(this.color);
            this.tickPaint.setStrokeWidth(this.tickWidths[i]);
            canvas.drawLine(this.tickStartX[i], this.tickStartY[i], this.tickEndX[i], this.tickEndY[i], this.tickPaint);
        }

        for (int i = 0; i < 12; i++) {
            canvas.drawText(this.numerals[i], this.numberX[i], this.numberY[i], this.numberPaint);
        }

        // Calendar fields 10, 12, 13 and 14 are HOUR (0 to 11), MINUTE, SECOND and MILLISECOND.
        int hour = cal.get(10);
        int minute = cal.get(12);
        int second = cal.get(13);
        int msec = cal.get(14);

        // The fraction of the hour moves the hand smoothly, so 3:30 gives (3.5*30)-90 = 15
        // degrees.
        double hourAngle = Math.toRadians((((hour + (minute / 60.0)) * 30.0) - 90.0));
        float hourRadius = this.radius * 0.57f;
        canvas.drawLine(this.centerX, this.centerY,
                this.centerX + ((float) Math.cos(hourAngle) * hourRadius),
                this.centerY + (hourRadius * (float) Math.sin(hourAngle)),
                this.hourPaint);

        // The minute hand advances with the seconds, so 15 minutes 30 seconds gives (15.5*6)-90 =
        // 3 degrees.
        double minuteAngle = Math.toRadians((((second / 60.0) + minute) * 6.0) - 90.0);
        float minuteRadius = this.radius * 0.78f;
        canvas.drawLine(this.centerX, this.centerY,
                this.centerX + ((float) Math.cos(minuteAngle) * minuteRadius),
                this.centerY + (minuteRadius * (float) Math.sin(minuteAngle)),
                this.minutePaint);

        // Including milliseconds makes the second hand sweep continuously between redraws instead
        // of jumping.
        double secondAngle = Math.toRadians((((msec / 1000.0) + second) * 6.0) - 90.0);
        float secondRadius = this.radius * 0.88f;
        // The second hand extends backward past the center by 16 percent of the radius, forming a
        // tail.
        float tailLength = this.radius * 0.16f;
        float cosS = (float) Math.cos(secondAngle);
        float sinS = (float) Math.sin(secondAngle);
        canvas.drawLine(this.centerX - (cosS * tailLength), this.centerY - (sinS * tailLength),
                this.centerX + (cosS * secondRadius), this.centerY + (sinS * secondRadius),
                this.secondPaint);

        Paint centerDot = this.tickPaint;
        centerDot.setStyle(Paint.Style.FILL);
        centerDot.setColor(this.centerColor);
        // The accent dot is drawn after the centerColor dot, so it covers that dot wherever the
        // two overlap.
        canvas.drawCircle(this.centerX, this.centerY, this.centerDotRadius, centerDot);
        centerDot.setColor(Color.parseColor("#FEC940"));
        canvas.drawCircle(this.centerX, this.centerY, this.outerDotRadius, centerDot);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.centerX = w / 2.0f;
        this.centerY = h / 2.0f;
        // A 20 pixel margin keeps the face inside the view. For example, 400 by 300 gives center
        // (200, 150) and radius 130.
        this.radius = (Math.min(w, h) / 2.0f) - 20.0f;
        updateTickMarks();
        updateNumberPositions();
    }
}

/*
 * Draws a digital clock inside a circular face: the current hour and minute in large text, two
 * dimmed earlier and two dimmed later hour/minute pairs above and below, and a line that climbs
 * the face once a minute. onSizeChanged derives the positions, sizes and circular clip from the
 * view size, and onDraw reads those fields on each frame. onDraw also compares the time with the
 * last drawn hour and minute and starts a short ValueAnimator for each one that changed. drawTime
 * uses the flip flags and progress to cross-fade old and new digits. startTicking and stopTicking
 * post or remove the ticker, and stopTicking also cancels the animators.
 */
package app.notch;

import androidx.core.content.res.ResourcesCompat;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.format.DateFormat;
import android.view.animation.DecelerateInterpolator;

import java.util.Calendar;

public final class AnalogClockView2 extends ClockFaceView {

    /**
     * Paint for the four surrounding number pairs; drawNumberPair sets its color before every
     * draw, so the color given here is only a starting value.
     */
    public final Paint dimPaint;
    public final MultiTaskRunnable ticker;
    /**
     * Hold the running flip animators so that a new change or stopTicking can cancel them; both
     * are null until the first change and again after stopTicking.
     */
    public ValueAnimator hourAnimator;
    public ValueAnimator minuteAnimator;
    public float centerX;
    public float centerY;
    /**
     * Flip progress from 0 to 1; drawTime reads hourFlipProgress only while hourFlipping is true,
     * and minuteFlipProgress only while minuteFlipping is true.
     */
    public float hourFlipProgress;
    public boolean isDark;
    public float minuteFlipProgress;
    /**
     * Horizontal centers of the hour, colon and minute text, set in onSizeChanged; textPaint is
     * center-aligned, so these are midpoints, not left edges.
     */
    public float hourX;
    public float colonX;
    public float minuteX;
    public final DimensionMapper key_simple_dark_theme;
    public final DimensionMapper key_simple_light_theme;
    /**
     * Face radius in pixels, set in onSizeChanged; it is also the unit for text size, row heights
     * and line length.
     */
    public float radius;
    public int  sixDp;
    public final Calendar calendar;
    public final Paint textPaint;
    public float textSize;
    public float textBaseline;
    /**
     * Vertical travel of a flipping number, 1.2 times the height of "00", so at the start of a
     * flip the incoming digits sit fully below the outgoing ones.
     */
    public float flipDistance;
    /**
     * Circle matching the face, rebuilt on each size change; it keeps the surrounding rows and the
     * sweep line inside the face.
     */
    public final Path clipPath;
    public int accentColor;
    public boolean isRunning;
    /**
     * One color pair per surrounding row, indexed like digitYs: entry 0 colors that row's hour and
     * entry 1 its minute.
     */
    public int[][] digitColors;
    /**
     * Baselines of the four surrounding rows: 0 and 1 lie above the center for the earlier times,
     * 2 and 3 below it for the later ones.
     */
    public final float[] digitYs;
    public float lineHalfLength;
    public float ringStrokeWidth;
    public Paint linePaint;
    public Paint ringPaint;
    public Paint haloPaint;


    /**
     * Set when onDraw detects a change; while true, drawTime draws both the previous and the new
     * value.
     */
    public boolean hourFlipping;
    public boolean minuteFlipping;
    /**
     * -1 marks that nothing has been drawn yet, so the first onDraw adopts the current time
     * without animating.
     */
    public int lastHour=-1;
    public int lastMinute=-1;
    /**
     * The value being flipped out, copied from lastHour or lastMinute just before those are
     * updated.
     */
    public int previousHour;
    public int previousMinute;

    public AnalogClockView2(Context context) {
        super(context, null);
        this.sixDp = ContextHelper.getResId(context, "dimen", "_6sdp");
        // -1 as an ARGB int is opaque white; textPaint, dimPaint and digitColors below start from
        // this accent color.
        this.accentColor = -1;
        this.key_simple_dark_theme = new DimensionMapper(this, 0);
        this.isDark = true;
        this.key_simple_light_theme = new DimensionMapper(this, 1);
        int dimColor = this.accentColor;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, and every paint in this class is created with it.
        Paint paint = new Paint(1);
        paint.setColor(dimColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(ResourcesCompat.getFont(context, ContextHelper.getResId(context, "font", "ios_bold")));
        // Paint.setColor replaces all four ARGB channels, so this alpha lasts only until
        // drawNumberPair first sets a row color.
        paint.setAlpha(100);
        this.dimPaint = paint;
        int textColor = this.accentColor;
        paint = new Paint(1);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(ResourcesCompat.getFont(context, ContextHelper.getResId(context, "font", "ios_bold")));
        this.textPaint = paint;
        Paint line = new Paint(1);
        line.setColor(Color.parseColor("#FEC940"));
        // Each stroke width comes from passing a base number through key_simple_dark_theme and
        // then key_simple_light_theme; refreshPaints rebuilds the same three paints with the same
        // widths.
        line.setStrokeWidth(((Number)(this.key_simple_light_theme.apply(this.key_simple_dark_theme.apply(Integer.valueOf(2))))).floatValue());
        this.linePaint = line;
        Paint ring = new Paint(1);
        ring.setColor(Color.parseColor("#212121"));
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(((Number)(this.key_simple_light_theme.apply(this.key_simple_dark_theme.apply(Integer.valueOf(5))))).floatValue());
        this.ringPaint = ring;
        Paint halo = new Paint(1);
        halo.setColor(Color.parseColor("#383838"));
        halo.setStyle(Paint.Style.STROKE);
        halo.setStrokeWidth(((Number)(this.key_simple_light_theme.apply(this.key_simple_dark_theme.apply(Integer.valueOf(6))))).floatValue());
        this.haloPaint = halo;
        this.calendar = Calendar.getInstance();
        this.clipPath = new Path();
        // Kept as a field so onDraw can size the halo circle from the ring's stroke width without
        // reading it back from the paint.
        this.ringStrokeWidth = ((Number)(this.key_simple_light_theme.apply(this.key_simple_dark_theme.apply(Integer.valueOf(5))))).floatValue();
        this.digitYs = new float[4];
        int baseColor = this.accentColor;
        int[][] colors = new int[4][];
        // Every hour uses the 26 variant, rows 0 and 2 use the 77 variant for their minute and
        // rows 1 and 3 the 39 variant; setColors builds the same table.
        int faint = ContextHelper.withAlpha(baseColor, 26);
        int[] pair = new int[]{faint, ContextHelper.withAlpha(baseColor, 77)};
        colors[0] = pair;
        pair = new int[]{faint, ContextHelper.withAlpha(baseColor, 39)};
        colors[1] = pair;
        pair = new int[]{faint, ContextHelper.withAlpha(baseColor, 77)};
        colors[2] = pair;
        pair = new int[]{faint, ContextHelper.withAlpha(baseColor, 39)};
        colors[3] = pair;
        this.digitColors = colors;
        // startTicking posts this runnable and stopTicking removes it.
        this.ticker = new MultiTaskRunnable(this, 26);
        // Type 2 is View.LAYER_TYPE_HARDWARE, so the view renders into a hardware layer.
        this.setLayerType(2, (Paint)null);
    }

    @Override
    public final void setColors(int color, int secondaryColor) {
        // Only a changed color rebuilds textPaint and digitColors; dimPaint needs no update
        // because drawNumberPair sets its color on every draw, and the invalidate below repaints
        // in either case.
        if(color != this.accentColor) {
            this.accentColor = color;
            this.textPaint.setColor(color);
            int current = this.accentColor;
            this.digitColors = new int[][]{new int[]{ContextHelper.withAlpha(current, 26), ContextHelper.withAlpha(current, 77)}, new int[]{ContextHelper.withAlpha(current, 26), ContextHelper.withAlpha(current, 39)}, new int[]{ContextHelper.withAlpha(current, 26), ContextHelper.withAlpha(current, 77)}, new int[]{ContextHelper.withAlpha(current, 26), ContextHelper.withAlpha(current, 39)}};
        }

        this.invalidate();
    }

    @Override
    public final void setRunning(boolean dark) {
        // The flag goes into isDark; isRunning is set only by startTicking and stopTicking.
        this.isDark = dark;
        this.refreshPaints();
        this.refreshPaints();
        this.invalidate();
    }

    @Override
    public final void startTicking() {
        this.isRunning = true;
        MultiTaskRunnable runnable;
        // Removing before posting keeps repeated calls from queuing the ticker twice.
        this.removeCallbacks(runnable = this.ticker);
        this.post(runnable);
    }

    @Override
    public final void stopTicking() {
        this.isRunning = false;
        this.removeCallbacks(this.ticker);
        // Cancelling and nulling both animators means a later change starts new animators instead
        // of cancelling stale ones.
        if(this.hourAnimator != null) {
            this.hourAnimator.cancel();
        }

        if(this.minuteAnimator != null) {
            this.minuteAnimator.cancel();
        }

        this.hourAnimator = null;
        this.minuteAnimator = null;
    }

    // Draws the two times before and the two times after the current one in dimmed colors.
    public final void drawAdjacentHours(Canvas canvas, int hour, int minute) {
        int prevHour;
        // Hours wrap within the active format, 0..23 in 24-hour mode and 1..12 otherwise, so 0
        // steps back to 23 and 1 steps back to 12.
        if(hour > (DateFormat.is24HourFormat(this.getContext())?0:1)) {
            prevHour = hour - 1;
        } else if(DateFormat.is24HourFormat(this.getContext())) {
            prevHour = 23;
        } else {
            prevHour = 12;
        }

        // Minutes wrap from 0 to 59 on their own, with no carry into the hour: at 10:00 the
        // earlier rows read 09 59 and 08 58.
        int prevMinute;
        if(minute > 0) {
            prevMinute = minute - 1;
        } else {
            prevMinute = 59;
        }

        int prevPrevHour;
        if(prevHour > (DateFormat.is24HourFormat(this.getContext())?0:1)) {
            prevPrevHour = prevHour - 1;
        } else if(DateFormat.is24HourFormat(this.getContext())) {
            prevPrevHour = 23;
        } else {
            prevPrevHour = 12;
        }

        int prevPrevMinute;
        if(prevMinute > 0) {
            prevPrevMinute = prevMinute - 1;
        } else {
            prevPrevMinute = 59;
        }

        // Stepping forward wraps 23 to 0 in 24-hour mode and 12 to 1 otherwise; at 12:59 in
        // 12-hour mode the later rows read 01 00 and 02 01.
        int nextHour;
        if(hour < (DateFormat.is24HourFormat(this.getContext())?23:12)) {
            nextHour = hour + 1;
        } else if(!DateFormat.is24HourFormat(this.getContext())) {
            nextHour = 1;
        } else {
            nextHour = 0;
        }

        int nextMinute;
        if(minute < 59) {
            nextMinute = minute + 1;
        } else {
            nextMinute = 0;
        }

        int nextNextHour;
        if(nextHour < (DateFormat.is24HourFormat(this.getContext())?23:12)) {
            nextNextHour = nextHour + 1;
        } else if(!DateFormat.is24HourFormat(this.getContext())) {
            nextNextHour = 1;
        } else {
            nextNextHour = 0;
        }

        int nextNextMinute;
        if(nextMinute < 59) {
            nextNextMinute = nextMinute + 1;
        } else {
            nextNextMinute = 0;
        }

        // Index i of digitYs and digitColors belongs to the same row, so the nearer earlier time
        // goes to row 0 and the farther one to row 1.
        float[] ys = this.digitYs;
        this.drawNumberPair(canvas, prevHour, prevMinute, ys[0], this.digitColors[0]);
        this.drawNumberPair(canvas, prevPrevHour, prevPrevMinute, ys[1], this.digitColors[1]);
        this.drawNumberPair(canvas, nextHour, nextMinute, ys[2], this.digitColors[2]);
        this.drawNumberPair(canvas, nextNextHour, nextNextMinute, ys[3], this.digitColors[3]);
    }

    // While flipping, the old value slides up and fades out as the new one slides in from below.
    public final void drawTime(Canvas canvas, int hour, int minute) {
        // Example at progress 0.25: the old value is drawn at alpha 191, a quarter of flipDistance
        // above the baseline, and the new one at alpha 63, three quarters of it below.
        if(this.hourFlipping) {
            this.textPaint.setAlpha((int)(255.0F * (1.0F - this.hourFlipProgress)));
            canvas.drawText(String.format("%02d", new Object[]{Integer.valueOf(this.previousHour)}), this.hourX, this.textBaseline - this.hourFlipProgress * this.flipDistance, this.textPaint);
            this.textPaint.setAlpha((int)(255.0F * this.hourFlipProgress));
            canvas.drawText(String.format("%02d", new Object[]{Integer.valueOf(hour)}), this.hourX, this.textBaseline + (1.0F - this.hourFlipProgress) * this.flipDistance, this.textPaint);
        } else {
            this.textPaint.setAlpha(255);
            // %02d pads single-digit values, so 7 is drawn as 07.
            canvas.drawText(String.format("%02d", new Object[]{Integer.valueOf(hour)}), this.hourX, this.textBaseline, this.textPaint);
        }

        // The flip branch leaves textPaint at the incoming digit's partial alpha, so it is reset
        // here to keep the colon from fading.
        this.textPaint.setAlpha(255);
        canvas.drawText(":", this.colonX, this.textBaseline, this.textPaint);
        if(this.minuteFlipping) {
            this.textPaint.setAlpha((int)(255.0F * (1.0F - this.minuteFlipProgress)));
            canvas.drawText(String.format("%02d", new Object[]{Integer.valueOf(this.previousMinute)}), this.minuteX, this.textBaseline - this.minuteFlipProgress * this.flipDistance, this.textPaint);
            this.textPaint.setAlpha((int)(255.0F * this.minuteFlipProgress));
            canvas.drawText(String.format("%02d", new Object[]{Integer.valueOf(minute)}), this.minuteX, this.textBaseline + (1.0F - this.minuteFlipProgress) * this.flipDistance, this.textPaint);
        } else {
            this.textPaint.setAlpha(255);
            canvas.drawText(String.format("%02d", new Object[]{Integer.valueOf(minute)}), this.minuteX, this.textBaseline, this.textPaint);
        }
    }

    public final void drawNumberPair(Canvas canvas, int first, int second, float y, int[] colors) {
        String firstText = String.format("%02d", new Object[]{Integer.valueOf(first)});
        String secondText = String.format("%02d", new Object[]{Integer.valueOf(second)});
        Paint paint = this.dimPaint;
        float firstWidth = paint.measureText(firstText);
        float leadWidth = paint.measureText(" ") + firstWidth;
        float secondWidth = paint.measureText(secondText);
        // The pair is centered as one line on centerX with one space width between the numbers;
        // for example, number widths of 80, a space width of 20 and centerX 300 give startX 210,
        // so the numbers are centered at 250 and 350.
        float startX = this.centerX - (leadWidth + secondWidth) / 2.0F;
        // Each number takes its color from the row's pair, replacing dimPaint's previous color.
        paint.setColor(colors[0]);
        canvas.drawText(firstText, firstWidth / 2.0F + startX, y, paint);
        paint.setColor(colors[1]);
        canvas.drawText(secondText, secondWidth / 2.0F + (startX + leadWidth), y, paint);
    }

    /**
     * Replaces linePaint, ringPaint and haloPaint with new instances and recomputes
     * ringStrokeWidth, using the same colors and mapped widths as the constructor.
     */
    public final void refreshPaints() {
        Paint paint = new Paint(1);
        paint.setColor(Color.parseColor("#FEC940"));
        paint.setStrokeWidth(((Number)this.key_simple_light_theme.apply(this.key_simple_dark_theme.apply(Integer.valueOf(2)))).floatValue());
        this.linePaint = paint;
        paint = new Paint(1);
        paint.setColor(Color.parseColor("#212121"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(((Number)this.key_simple_light_theme.apply(this.key_simple_dark_theme.apply(Integer.valueOf(5)))).floatValue());
        this.ringPaint = paint;
        paint = new Paint(1);
        paint.setColor(Color.parseColor("#383838"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(((Number)this.key_simple_light_theme.apply(this.key_simple_dark_theme.apply(Integer.valueOf(6)))).floatValue());
        this.haloPaint = paint;
        this.ringStrokeWidth = ((Number)this.key_simple_light_theme.apply(this.key_simple_dark_theme.apply(Integer.valueOf(5)))).floatValue();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The calendar is set once per frame, so the hour, minute, second and millisecond read
        // below all come from the same instant.
        long now = System.currentTimeMillis();
        this.calendar.setTimeInMillis(now);
        int hour;
        // Field 11 is Calendar.HOUR_OF_DAY (0..23) and field 10 is Calendar.HOUR (0..11), whose 0
        // is shown as 12.
        if(DateFormat.is24HourFormat(this.getContext())) {
            hour = this.calendar.get(11);
        } else {
            hour = this.calendar.get(10);
            if(hour == 0) {
                hour = 12;
            }
        }

        int minute = this.calendar.get(12);
        if(this.lastHour == -1) {
            this.lastHour = hour;
            this.lastMinute = minute;
        }

        // A changed hour saves the outgoing value, cancels any unfinished flip and starts a 350 ms
        // decelerating animation from 0 to 1, with hourFlipping set before it starts.
        if(hour != this.lastHour) {
            this.previousHour = this.lastHour;
            this.lastHour = hour;
            if(this.hourAnimator != null) {
                this.hourAnimator.cancel();
            }

            this.hourFlipping = true;
            ValueAnimator hourAnim;
            (hourAnim = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F})).setDuration(350L);
            hourAnim.setInterpolator(new DecelerateInterpolator());
            hourAnim.addUpdateListener(new AnimationUpdateListener(this, 13));
            hourAnim.addListener(new AnimationEndListener2(this, 0));
            hourAnim.start();
            this.hourAnimator = hourAnim;
        }

        // Minutes follow the same steps with a 300 ms animation; at the top of an hour both flips
        // start in the same frame.
        if(minute != this.lastMinute) {
            this.previousMinute = this.lastMinute;
            this.lastMinute = minute;
            if(this.minuteAnimator != null) {
                this.minuteAnimator.cancel();
            }

            this.minuteFlipping = true;
            ValueAnimator minuteAnim;
            (minuteAnim = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F})).setDuration(300L);
            minuteAnim.setInterpolator(new DecelerateInterpolator());
            minuteAnim.addUpdateListener(new FlipUpdateListener(this, 5));
            minuteAnim.addListener(new AnimationEndListener2(this, 1));
            minuteAnim.start();
            this.minuteAnimator = minuteAnim;
        }

        float cx = this.centerX;
        float cy = this.centerY;
        float r = this.radius;
        float stroke = this.ringStrokeWidth;
        // The halo is drawn first and outside the clip, with its radius enlarged by the mapped
        // ring stroke width, so the ring drawn later sits on top of it.
        canvas.drawCircle(cx, cy, r + ((Number)this.key_simple_light_theme.apply(Float.valueOf(stroke))).floatValue(), this.haloPaint);
        Path path = this.clipPath;
        // The clip keeps the surrounding rows and the line inside the face; restoreToCount in
        // finally removes it even if drawing throws, before the ring and the main time are drawn
        // unclipped.
        int saveCount = canvas.save();
        canvas.clipPath(path);

        try {
            this.drawAdjacentHours(canvas, hour, minute);
            // The line sweeps upward across the face once per minute.
            float seconds = (float)this.calendar.get(13);
            // progress runs from 0 at second 0 to just under 1 at the end of the minute; at 15.5 s
            // it is about 0.258, which puts the line about 0.48 radius below the center.
            float progress = ((float)this.calendar.get(14) / 1000.0F + seconds) / 60.0F;
            // At progress 0 lineY is the bottom of the circle and at 0.5 it is the center; a
            // half-length of 1.2 radius is wider than the face, so the clip trims the line to a
            // chord.
            float lineY = this.centerY + this.radius - this.radius * 2.0F * progress;
            float halfLength = this.lineHalfLength;
            canvas.drawLine(this.centerX - halfLength, lineY, this.centerX + halfLength, lineY, this.linePaint);
        } finally {
            canvas.restoreToCount(saveCount);
        }

        cx = this.centerX;
        cy = this.centerY;
        r = this.radius;
        // The ring and then the time are drawn last so that they cover the clipped content.
        canvas.drawCircle(cx, cy, r, this.ringPaint);
        this.drawTime(canvas, hour, minute);
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.centerX = (float)width / 2.0F;
        this.centerY = (float)height / 2.0F;
        // The face keeps 40 px inside the smaller side; a 600 x 800 view gives center (300, 400)
        // and radius 260.
        this.radius = (float)Math.min(width, height) / 2.0F - 40.0F;
        this.clipPath.reset();
        this.clipPath.addCircle(this.centerX, this.centerY, this.radius, Path.Direction.CW);
        // Text size is half the radius, 130 px in that example, and is shared by the main time and
        // the surrounding rows.
        this.textSize = this.radius * 0.5F;
        this.textPaint.setTextSize(this.textSize);
        this.dimPaint.setTextSize(this.textSize);
        Rect bounds = new Rect();
        this.textPaint.getTextBounds("00", 0, 2, bounds);
        // bounds.height() / 2 uses integer division before the float conversion; placing the
        // baseline half a digit height below the center centers "00" vertically on it.
        this.textBaseline = this.centerY + (float)(bounds.height() / 2);
        this.flipDistance = bounds.height() * 1.2F;
        int textWidth = bounds.width();
        // Hour and minute sit 0.7 of the width of "00" on either side of the center, leaving room
        // for the colon drawn at the center.
        this.hourX = this.centerX - (float)textWidth * 0.7F;
        this.colonX = this.centerX;
        this.minuteX = this.centerX + (float)textWidth * 0.7F;
        float cy = this.centerY;
        float r = this.radius;
        float[] ys;
        (ys = this.digitYs)[0] = cy - r * 0.25F;
        ys[1] = cy - r * 0.65F;
        ys[2] = cy + r * 0.6F;
        ys[3] = cy + r * 0.99F;
        this.lineHalfLength = r * 1.2F;
    }
}

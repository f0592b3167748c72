/*
 * Draws a horizontal strip of nine day-of-month numbers centred on one calendar day, with a filled
 * circle behind the middle slot and numbers that fade with distance from it. Sizes come from
 * dimension resources through applySizes, and both onMeasure and onDraw depend on them. onDraw
 * shifts every number by dragDirection times scrollOffset slots so the strip can slide. Detaching
 * removes the pending refreshTask and cancels any running animator.
 */
package app.notch;

import androidx.core.graphics.ColorUtils;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.util.Calendar;

public final class DayStripView extends View {
    public final Paint circlePaint = new Paint(1);
    public final Paint textPaint = new Paint(1);
    public final Rect textBounds = new Rect();
    public float textSize, dotRadius, dotSpacing;
    public int textSizeRes, radiusRes, spacingRes, todayColor = -1;
    public Calendar calendar = Calendar.getInstance();
    public final TaskRunnable2 refreshTask = new TaskRunnable2(this, 20);
    public ValueAnimator animator;
    public MultiActionAdapter swipeHelper;
    public float scrollOffset;
    public int dragDirection;
    public boolean attached;

    /**
     * Returns the delay until one second past the next midnight, floored at one second; e.g. at
     * 23:59:59.500 the target is 00:00:01.000 and the result is 1500 ms.
     */
    public static long millisUntilNextDay() {
        Calendar target = Calendar.getInstance();
        target.add(Calendar.DATE, 1);
        target.set(Calendar.HOUR_OF_DAY, 0);
        target.set(Calendar.MINUTE, 0);
        target.set(Calendar.SECOND, 1);
        target.set(Calendar.MILLISECOND, 0);
        return Math.max(1_000L, target.getTimeInMillis() - System.currentTimeMillis());
    }

    public DayStripView(Context context) {
        super(context);
        // Text size and dot radius share one dimension resource, so by default the centre circle's
        // diameter is twice the text size.
        textSizeRes = radiusRes = Preconditions.requireResourceId(context, "dimen", "_12sdp");
        spacingRes = Preconditions.requireResourceId(context, "dimen", "_8sdp");
        textPaint.setTextAlign(Paint.Align.CENTER);
        // todayColor starts at -1, which as an ARGB int equals opaque white, so the circle is
        // white and the centre text is black.
        circlePaint.setColor(todayColor);
        textPaint.setColor(todayColor == -1 ? Color.BLACK : Color.WHITE);
        applySizes();
    }

    public final void applySizes() {
        textSize = 1f * getResources().getDimension(textSizeRes);
        dotRadius = 1f * getResources().getDimension(radiusRes);
        dotSpacing = 1f * getResources().getDimension(spacingRes);
        textPaint.setTextSize(textSize);
        // requestLayout is needed because onMeasure derives the view size from these values;
        // invalidate redraws with the new text size.
        requestLayout();
        invalidate();
    }

    @Override
    public final void onDetachedFromWindow() {
        attached = false;
        removeCallbacks(refreshTask);
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Distance between neighbouring slots is one dot diameter plus the gap, e.g. radius 12 and
        // gap 8 give 32 px.
        float spacing = dotRadius * 2.0f + dotSpacing;
        int checkpoint = canvas.save();
        try {
            // Clipping to the padded area keeps numbers that slide toward the edges from drawing
            // over the padding.
            canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            canvas.drawCircle(cx, cy, dotRadius, circlePaint);
            for (int i = 0; i < 9; i++) {
                Calendar item = (Calendar) calendar.clone();
                // Offsets run from -4 to +4 around the centre day; each one works on a clone so
                // the shared calendar field is never shifted.
                int days = i - 4;
                item.add(Calendar.DATE, days);
                // Example with spacing 32: offset +2 sits 64 px right of centre, and dragDirection
                // 1 with scrollOffset 0.5 moves it 16 px further.
                float x = cx + days * spacing + dragDirection * spacing * scrollOffset;
                // Numbers more than one slot beyond the padded edges are skipped; those within one
                // slot are still drawn and then clipped.
                if (x < getPaddingLeft() - spacing || x > getWidth() - getPaddingRight() + spacing) continue;
                int distance = Math.abs(days);
                // The centre number uses the contrast colour; the others use todayColor with alpha
                // 128, 102, 77 and 51 for distances 1 to 4.
                int color = distance == 0 ? (todayColor == -1 ? Color.BLACK : Color.WHITE)
                        : ColorUtils.setAlphaComponent(todayColor, distance == 1 ? 128 : distance == 2 ? 102 : distance == 3 ? 77 : 51);
                textPaint.setColor(color);
                // The baseline sits 5/12 of the text size below centre, e.g. 10 px for 24 px text,
                // which roughly centres the digits vertically.
                canvas.drawText(String.valueOf(item.get(Calendar.DATE)), x, cy + Math.round(textSize * 5.0 / 12.0), textPaint);
            }
        } finally {
            canvas.restoreToCount(checkpoint);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // "31" is measured as a two-digit sample for the text height.
        textPaint.getTextBounds("31", 0, 2, textBounds);
        // Width fits nine slots plus padding, e.g. 288 px for radius 12 and gap 8; height is a
        // diameter plus the sample text height plus a quarter of the text size.
        int width = (int) ((dotRadius * 2.0f + dotSpacing) * 9.0f) + getPaddingLeft() + getPaddingRight();
        int height = (int) (dotRadius * 2.0f + textBounds.height() + getPaddingTop() + getPaddingBottom() + textSize / 4.0f);
        setMeasuredDimension(View.resolveSize(width, widthMeasureSpec), View.resolveSize(height, heightMeasureSpec));
    }
}

/*
 * Draws a time series as smoothed line runs with a gradient fill over a dashed three-line grid,
 * with time labels along the bottom and a max-value label at top right. setData averages each
 * point with neighbours no more than three hours away, widens zero time or value ranges, and
 * invalidates. onDraw maps points into the plot area and splits the series wherever consecutive
 * timestamps jump by more than three hours. It draws each run of two or more points through
 * buildSmoothPath, and fewer than two points show emptyText instead.
 */
package app.notch;

import androidx.appcompat.view.ContextThemeWrapper;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 趋势折线图：平滑曲线 + 渐变填充 + 细网格 + 时间轴（按跨度切换刻度粒度）。
 */
public final class TrendChartView extends View {

    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ArrayList<AnimationFrame> points = new ArrayList<>();
    public long startTime;
    public long endTime;

    public float minValue;
    public float maxValue;
    public String unit = "";
    public String emptyText = "";
    public int lineColor = 0xFF00FF00;
    public boolean relativeTime;

    public TrendChartView(ContextThemeWrapper context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setStrokeWidth(density * 2.0f);
        this.linePaint.setStrokeJoin(Paint.Join.ROUND);
        this.linePaint.setStrokeCap(Paint.Cap.ROUND);

        this.gridPaint.setStyle(Paint.Style.STROKE);
        this.gridPaint.setStrokeWidth(Math.max(1.0f, 0.7f * density));
        this.gridPaint.setColor(0x26FFFFFF);
        this.gridPaint.setPathEffect(new DashPathEffect(new float[]{4.0f * density, 4.0f * density}, 0.0f));

        this.textPaint.setColor(0x80FFFFFF);
        this.textPaint.setTextSize(density * 9.0f);
    }

    public void setData(ArrayList<AnimationFrame> src, long start, long end,
                        float min, float max, String unit, int color,
                        boolean relativeTime, String emptyText) {
        ArrayList<AnimationFrame> smoothed;
        if (src.size() < 3) {
            smoothed = new ArrayList<>(src);
        } else {
            smoothed = new ArrayList<>(src.size());
            for (int i = 0; i < src.size(); ++i) {
                float sum = 0.0f;
                int count = 0;
                // Each average uses the original neighbours i-1 to i+1 that lie within three
                // hours. The point itself always counts, so count is at least 1. Values 10, 20, 60
                // at 0 h, 1 h, 5 h become 15, 15, 60, because the 4 h gap cuts the last point off.
                for (int j = Math.max(0, i - 1); j <= Math.min(src.size() - 1, i + 1); ++j) {
                    if (Math.abs(src.get(j).timestamp - src.get(i).timestamp) <= 10800000L) { // 3 hours gap
                        sum += src.get(j).progress;
                        ++count;
                    }
                }
                smoothed.add(new AnimationFrame(src.get(i).timestamp, sum / (float) count));
            }
        }
        this.points = smoothed;
        this.startTime = start;
        // Keeping the time span at least 1 ms and the value span positive avoids division by zero
        // in onDraw; min = max = 5 gives max 6.
        this.endTime = Math.max(start + 1L, end);
        this.minValue = min;
        this.maxValue = max > min ? max : min + 1.0f;
        this.unit = unit;
        this.lineColor = color;
        this.relativeTime = relativeTime;
        this.emptyText = emptyText;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float w = getWidth();
        float h = getHeight();
        // bottomPad is the plot's bottom y, leaving 14 dp for the time labels; topPad is its top
        // y.
        float bottomPad = h - 14.0f * density;
        float topPad = 6.0f * density;

        // 3 条细网格线（顶/中/底）
        for (int i = 0; i < 3; i++) {
            float y = topPad + (bottomPad - topPad) * i / 2.0f;
            canvas.drawLine(0.0f, y, w, y, gridPaint);
        }

        // 时间轴标签
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(formatTimeLabel(startTime), 0.0f, h - 2.0f * density, textPaint);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(relativeTime ? formatTimeLabel(endTime) : "现在", w, h - 2.0f * density, textPaint);
        // 最大值标签
        textPaint.setTextAlign(Paint.Align.RIGHT);
        float max = maxValue;
        // Values within 0.05 of an integer print as whole numbers: 12.04 gives "12", while 12.3
        // gives "12.3".
        String maxLabel = Math.abs(max - Math.round(max)) < 0.05f
                ? String.valueOf(Math.round(max)) : String.format(Locale.ROOT, "%.1f", max);
        canvas.drawText(maxLabel + unit, w, topPad + textPaint.getTextSize(), textPaint);

        if (points.size() < 2) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(emptyText, w / 2.0f,
                    (topPad + bottomPad) / 2.0f + textPaint.getTextSize() / 3.0f, textPaint);
        } else {
            linePaint.setColor(lineColor);
            // The fill fades from lineColor at alpha 0x66 at the plot top to fully transparent at
            // its bottom, whatever lineColor's own alpha is.
            fillPaint.setShader(new LinearGradient(0.0f, topPad, 0.0f, bottomPad,
                    0x66000000 | (lineColor & 0x00FFFFFF), lineColor & 0x00FFFFFF,
                    Shader.TileMode.CLAMP));
            int start = 0;
            // Looping to size inclusive flushes the last run. With timestamps 0, 1, 2, 6 and 7 h,
            // the jump at index 3 closes run 0 to 2, and i = 5 closes run 3 to 4. A lone point
            // between gaps is skipped.
            for (int i = 1; i <= points.size(); ++i) {
                boolean gapBelow = i < points.size() &&
                        points.get(i).timestamp - points.get(i - 1).timestamp > 10800000L; // 3-hour threshold
                if (i == points.size() || gapBelow) {
                    int count = i - start;
                    if (count >= 2) {
                        float[] xs = new float[count];
                        float[] ys = new float[count];
                        for (int j = 0; j < count; ++j) {
                            AnimationFrame p = points.get(start + j);
                            // x is linear in time and not clamped, so points outside startTime to
                            // endTime fall outside the view. With a 10 h span and width 300, a
                            // point at 5 h sits at 150.
                            xs[j] = (float) (p.timestamp - startTime) / (float) (endTime - startTime) * w;
                            float clamped = Math.max(minValue, Math.min(maxValue, p.progress));
                            ys[j] = bottomPad - (bottomPad - topPad) * ((clamped - minValue) / (maxValue - minValue));
                        }
                        Path line = buildSmoothPath(xs, ys);
                        Path fill = new Path(line);
                        fill.lineTo(xs[count - 1], bottomPad);
                        fill.lineTo(xs[0], bottomPad);
                        fill.close();
                        // The fill is closed down to the plot bottom and drawn first, so the line
                        // stays on top.
                        canvas.drawPath(fill, fillPaint);
                        canvas.drawPath(line, linePaint);
                    }
                    start = i;
                }
            }
        }
    }

    /** Fritsch-Carlson 单调三次 Hermite 插值 */
    public static Path buildSmoothPath(float[] xs, float[] ys) {
        // Needs at least two points; onDraw passes only runs of two or more.
        int n = xs.length;
        float[] m = new float[n];
        float[] d = new float[n - 1];
        for (int i = 0; i < n - 1; i++) {
            float dx = xs[i + 1] - xs[i];
            d[i] = dx == 0.0f ? 0.0f : (ys[i + 1] - ys[i]) / dx;
        }
        m[0] = d[0];
        m[n - 1] = d[n - 2];
        for (int i = 1; i < n - 1; i++) {
            // A tangent is zero at a local peak, trough or flat point, and otherwise the mean of
            // the two neighbouring slopes.
            m[i] = (d[i - 1] * d[i] <= 0.0f) ? 0.0f : (d[i - 1] + d[i]) / 2.0f;
        }
        for (int i = 0; i < n - 1; i++) {
            if (d[i] == 0.0f) {
                m[i] = 0.0f;
                m[i + 1] = 0.0f;
            } else {
                float a = m[i] / d[i];
                float b = m[i + 1] / d[i];
                float s = a * a + b * b;
                // Tangent pairs outside radius 3 are scaled back onto it to stop overshoot. Slope
                // 1 with tangents 3 and 3 gives s 18 and tau about 0.707, so both tangents become
                // about 2.12.
                if (s > 9.0f) {
                    float tau = 3.0f / (float) Math.sqrt(s);
                    m[i] = tau * a * d[i];
                    m[i + 1] = tau * b * d[i];
                }
            }
        }
        Path path = new Path();
        path.moveTo(xs[0], ys[0]);
        for (int i = 0; i < n - 1; i++) {
            float h = xs[i + 1] - xs[i];
            // Hermite tangents become Bézier control points one third of the interval from each
            // end.
            path.cubicTo(xs[i] + h / 3.0f, ys[i] + m[i] * h / 3.0f,
                    xs[i + 1] - h / 3.0f, ys[i + 1] - m[i + 1] * h / 3.0f,
                    xs[i + 1], ys[i + 1]);
        }
        return path;
    }

    public String formatTimeLabel(long ts) {
        if (relativeTime) {
            // Whole minutes since startTime, never negative; 150,000 ms gives 2.
            long minutes = Math.max(0L, (ts - startTime) / 60000L);
            return minutes + " 分钟";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ts);
        // Spans over 48 hours are labelled month/day, with Calendar's zero-based month shifted by
        // 1. Shorter spans show hour and minute in the default time zone.
        if (endTime - startTime > 48L * 3600_000L) {
            return (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH);
        }
        return String.format(Locale.ROOT, "%02d:%02d",
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    /** 按给定颜色设置网格与文字颜色（保留各自的透明度）。 */
    public void setInk(int ink) {
        gridPaint.setColor((ink & 0x00FFFFFF) | 0x26000000);
        textPaint.setColor((ink & 0x00FFFFFF) | 0x80000000);
        invalidate();
    }
}

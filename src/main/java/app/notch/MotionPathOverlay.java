/*
 * Renders a debug view of an animated view's path on a canvas. It draws the path segments, a
 * diamond at each interior key position, circles at both ends, and per-key measurement guides with
 * two-decimal labels. drawAll is the entry point: it reads the shared points, pathPoints and
 * keyTypes arrays and calls drawBounds and the three measure methods. Each of those takes the path
 * start from the first pair of points and the end from the last pair. Paints and text bounds are
 * created once and reused on every frame, and path must be assigned before drawAll runs.
 */
package app.notch;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

import androidx.constraintlayout.motion.widget.MotionLayout;

/** Draws a motion path and its key-frame measurements as a debug overlay. */
public final class MotionPathOverlay {
  public final MotionLayout motionLayout;
  public final Rect textBounds;
  public final Paint linePaint;
  public final Paint pointPaint;
  public final Paint guidePaint;
  public final Paint textPaint;
  public final int mode;
  public final float[] scratch;
  public final Paint pathPaint;

  /**
   * Reset and refilled for each key marker; it must be non-null before drawAll.
   */
  public Path path;
  /**
   * Key positions stored as x,y pairs. The key at loop index k reads offsets 2k and 2k+1, so 100
   * floats hold 50 positions, one per keyTypes slot.
   */
  public final float[] pathPoints;
  /**
   * Measurement kind per key, used only in mode 4: 0 path percent, 1 projection, 2 view percent.
   * drawAll indexes it with k - 1.
   */
  public final int[] keyTypes;
  /**
   * Number of leading keyTypes entries that mode 4 scans to decide which overall guides to draw.
   */
  public int pointCount;
  /**
   * Flattened x,y pairs of the path. drawLines reads them as segments, and every measure uses the
   * first pair as the start and the last pair as the end.
   */
  public float[] points;

  public MotionPathOverlay(MotionLayout layout) {
    motionLayout = layout;
    textBounds = new Rect();
    mode = 1;
    linePaint = new Paint();
    linePaint.setAntiAlias(true);
    linePaint.setColor(-21965);
    linePaint.setStrokeWidth(2.0f);
    linePaint.setStyle(Paint.Style.STROKE);

    pointPaint = new Paint();
    pointPaint.setAntiAlias(true);
    pointPaint.setColor(-2067046);
    pointPaint.setStrokeWidth(2.0f);
    pointPaint.setStyle(Paint.Style.STROKE);

    guidePaint = new Paint();
    guidePaint.setAntiAlias(true);
    guidePaint.setColor(-13391360);
    guidePaint.setStrokeWidth(2.0f);
    guidePaint.setStyle(Paint.Style.STROKE);

    textPaint = new Paint();
    textPaint.setAntiAlias(true);
    textPaint.setColor(-13391360);
    // Text size is 12 scaled by display density, so on a density of 2.0 the labels are 24 px.
    textPaint.setTextSize(12.0f * layout.getContext().getResources().getDisplayMetrics().density);

    scratch = new float[8];
    pathPaint = new Paint();
    pathPaint.setAntiAlias(true);
    // Only the guide lines are dashed: 4 px drawn, then 8 px skipped.
    guidePaint.setPathEffect(new DashPathEffect(new float[]{4.0f, 8.0f}, 0.0f));

    pathPoints = new float[100];
    keyTypes = new int[50];
  }

  /**
   * Draws one frame of the overlay. drawMode 2 gives projection guides, 3 path-percent guides, 6
   * view-percent guides, and 4 picks a guide per key from keyTypes. keyCount includes both path
   * ends, and track.keyPoints is indexed one below the loop index.
   */
  public final void drawAll(Canvas canvas, int drawMode, int keyCount, MotionTrack track) {
    int[] types = keyTypes;
    // In mode 4, the start-to-end line and the bounds guide are each drawn at most once, and only
    // if some scanned key needs that kind of measure.
    if (drawMode == 4) {
      boolean hasProjection = false;
      boolean hasPathPercent = false;
      for (int index = 0; index < pointCount; index++) {
        int type = types[index];
        if (type == 1) {
          hasProjection = true;
        }
        if (type == 0) {
          hasPathPercent = true;
        }
      }
      if (hasProjection) {
        float[] line = points;
        canvas.drawLine(line[0], line[1], line[line.length - 2], line[line.length - 1], guidePaint);
      }
      if (hasPathPercent) {
        drawBounds(canvas);
      }
    }
    if (drawMode == 2) {
      float[] line = points;
      canvas.drawLine(line[0], line[1], line[line.length - 2], line[line.length - 1], guidePaint);
    }
    if (drawMode == 3) {
      drawBounds(canvas);
    }
    canvas.drawLines(points, linePaint);
    View view = track.view;
    int viewWidth = 0;
    int viewHeight = 0;
    // View size stays 0 when the track has no view; only the view-percent labels use it.
    if (view != null) {
      viewWidth = view.getWidth();
      viewHeight = track.view.getHeight();
    }
    // Skips the first and last keys, which are the path ends marked by circles below.
    for (int k = 1; k < keyCount - 1; k++) {
      if (drawMode != 4 || types[k - 1] != 0) {
        int offset = k * 2;
        float x = pathPoints[offset];
        float y = pathPoints[offset + 1];
        path.reset();
        float markerX = x - 0.0f;
        float markerY = y - 0.0f;
        // Diamond with a 10 px half-diagonal around the key. For example, a key at (50, 80) gets
        // corners (50, 90), (60, 80), (50, 70) and (40, 80).
        path.moveTo(markerX, markerY + 10.0f);
        path.lineTo(markerX + 10.0f, markerY);
        path.lineTo(markerX, markerY - 10.0f);
        path.lineTo(markerX - 10.0f, markerY);
        path.close();
        int keyIndex = k - 1;
        KeyPoint keyPoint = (KeyPoint) track.keyPoints.get(keyIndex);
        Paint paint = pathPaint;
        if (drawMode == 4) {
          int type = types[keyIndex];
          if (type == 1) {
            drawProjectionMeasure(canvas, x - 0.0f, y - 0.0f);
          } else if (type == 0) {
            drawPathPercentMeasure(canvas, x - 0.0f, y - 0.0f);
          } else if (type == 2) {
            drawViewPercentMeasure(canvas, x - 0.0f, y - 0.0f, viewWidth, viewHeight);
          }
          canvas.drawPath(path, paint);
        }
        if (drawMode == 2) {
          drawProjectionMeasure(canvas, x - 0.0f, y - 0.0f);
        }
        if (drawMode == 3) {
          drawPathPercentMeasure(canvas, x - 0.0f, y - 0.0f);
        }
        if (drawMode == 6) {
          drawViewPercentMeasure(canvas, x - 0.0f, y - 0.0f, viewWidth, viewHeight);
        }
        canvas.drawPath(path, paint);
      }
    }
    float[] ends = points;
    // Circles of radius 8 mark the start and end pairs, so points must hold at least one full
    // pair.
    if (ends.length > 1) {
      canvas.drawCircle(ends[0], ends[1], 8.0f, pointPaint);
      float[] current = points;
      canvas.drawCircle(current[current.length - 2], current[current.length - 1], 8.0f, pointPaint);
    }
  }

  /**
   * Draws an L-shaped dashed guide on the box spanned by start and end. One leg runs horizontally
   * along the lower edge (larger y), the other vertically along the left edge.
   */
  public final void drawBounds(Canvas canvas) {
    float startX = points[0];
    float startY = points[1];
    float endX = points[points.length - 2];
    float endY = points[points.length - 1];
    float left = Math.min(startX, endX);
    float bottom = Math.max(startY, endY);
    float right = Math.max(startX, endX);
    float lineBottom = Math.max(startY, endY);
    Paint paint = guidePaint;
    canvas.drawLine(left, bottom, right, lineBottom, paint);
    canvas.drawLine(Math.min(startX, endX), Math.min(startY, endY), Math.min(startX, endX), Math.max(startY, endY), paint);
  }

  /**
   * Labels how far x lies across the start-end box from its left edge, and how far y lies up from
   * its bottom edge, each as a fraction of that side. Adding 0.5 before truncating rounds to two
   * decimals: dx 30 over a 120 px span gives 25.5, truncated to 25, shown as 0.25.
   */
  public final void drawPathPercentMeasure(Canvas canvas, float x, float y) {
    float startX = points[0];
    float startY = points[1];
    float endX = points[points.length - 2];
    float endY = points[points.length - 1];
    float left = Math.min(startX, endX);
    float bottom = Math.max(startY, endY);
    float dx = x - Math.min(startX, endX);
    float dy = Math.max(startY, endY) - y;
    float spanX = Math.abs(endX - startX);
    Object[] parts = new Object[]{""};
    StringBuilder sb = new StringBuilder();
    sb.append(parts[0]);
    sb.append((((float) ((int) ((dx * 100.0f / spanX) + 0.5d))) / 100.0f));
    String horizontalText = sb.toString();
    textPaint.getTextBounds(horizontalText, 0, horizontalText.length(), textBounds);
    // The horizontal label is centered over the leg from the left edge to x, 20 px above the
    // point.
    canvas.drawText(horizontalText, (dx / 2.0f) - (textBounds.width() / 2) + left, y - 20.0f, textPaint);
    float minX = Math.min(startX, endX);
    canvas.drawLine(x, y, minX, y, guidePaint);
    float spanY = Math.abs(endY - startY);
    Object[] verticalParts = new Object[]{""};
    StringBuilder verticalBuilder = new StringBuilder();
    verticalBuilder.append(verticalParts[0]);
    verticalBuilder.append((((float) ((int) ((dy * 100.0f / spanY) + 0.5d))) / 100.0f));
    String verticalText = verticalBuilder.toString();
    textPaint.getTextBounds(verticalText, 0, verticalText.length(), textBounds);
    // The vertical label sits 5 px right of x, centered on the leg from y down to the bottom edge.
    canvas.drawText(verticalText, x + 5.0f, bottom - ((dy / 2.0f) - (textBounds.height() / 2)), textPaint);
    float maxY = Math.max(startY, endY);
    canvas.drawLine(x, y, x, maxY, guidePaint);
  }

  /**
   * Labels the perpendicular distance from the point to the start-end line as a fraction of the
   * line length, truncated to two decimals without rounding. For example, distance 37 on a 200 px
   * line gives 18.5, truncated to 18, shown as 0.18.
   */
  public final void drawProjectionMeasure(Canvas canvas, float x, float y) {
    float startX = points[0];
    float startY = points[1];
    float endX = points[points.length - 2];
    float endY = points[points.length - 1];
    float length = (float) Math.hypot(startX - endX, startY - endY);
    float dx = endX - startX;
    float dy = endY - startY;
    // Projection of the point onto the start-end line, as a fraction of its length.
    float t = ((y - startY) * dy + (x - startX) * dx) / (length * length);
    float projectedX = dx * t + startX;
    float projectedY = t * dy + startY;
    Path measurePath = new Path();
    measurePath.moveTo(x, y);
    measurePath.lineTo(projectedX, projectedY);
    float distance = (float) Math.hypot(projectedX - x, projectedY - y);
    Object[] parts = new Object[]{""};
    StringBuilder sb = new StringBuilder();
    sb.append(parts[0]);
    sb.append((((float) ((int) (distance * 100.0f / length))) / 100.0f));
    String label = sb.toString();
    textPaint.getTextBounds(label, 0, label.length(), textBounds);
    // The text runs along the path from the point to its projection, centered on it and offset 20
    // px from it.
    canvas.drawTextOnPath(label, measurePath, (distance / 2.0f) - (textBounds.width() / 2), -20.0f, textPaint);
    canvas.drawLine(x, y, projectedX, projectedY, guidePaint);
  }

  /**
   * Labels the key position relative to the view center as a share of the layout's free space. For
   * example, x 250 with a 100 px view gives 100 * 200 = 20000. Over a free width of 1100 - 100 =
   * 1000 that is 20, and adding 0.5 then truncating still gives 20, shown as 0.2.
   */
  public final void drawViewPercentMeasure(Canvas canvas, float x, float y, int viewWidth, int viewHeight) {
    float offsetX = 100.0f * (x - (viewWidth / 2));
    Object[] parts = new Object[]{""};
    StringBuilder sb = new StringBuilder();
    sb.append(parts[0]);
    sb.append((((float) ((int) ((offsetX / (motionLayout.getWidth() - viewWidth)) + 0.5d))) / 100.0f));
    String horizontalText = sb.toString();
    textPaint.getTextBounds(horizontalText, 0, horizontalText.length(), textBounds);
    canvas.drawText(horizontalText, (x / 2.0f) - (textBounds.width() / 2) + 0.0f, y - 20.0f, textPaint);
    float min = Math.min(0.0f, 1.0f);
    canvas.drawLine(x, y, min, y, guidePaint);
    float offsetY = 100.0f * (y - (viewHeight / 2));
    Object[] verticalParts = new Object[]{""};
    StringBuilder verticalBuilder = new StringBuilder();
    verticalBuilder.append(verticalParts[0]);
    verticalBuilder.append((((float) ((int) ((offsetY / (motionLayout.getHeight() - viewHeight)) + 0.5d))) / 100.0f));
    String verticalText = verticalBuilder.toString();
    textPaint.getTextBounds(verticalText, 0, verticalText.length(), textBounds);
    canvas.drawText(verticalText, x + 5.0f, 0.0f - ((y / 2.0f) - (textBounds.height() / 2)), textPaint);
    float max = Math.max(0.0f, 1.0f);
    canvas.drawLine(x, y, x, max, guidePaint);
  }
}

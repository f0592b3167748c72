/*
 * Draws a wrapped drawable and, on top of it, a rounded 1.5 dp border stroked with a sweep
 * gradient whose colour bands turn with the device's tilt. onBoundsChange sizes the border, fixes
 * the rotation centre and builds the shader. onSensorChanged folds each gravity reading into
 * rotationDegrees and reapplies the transform through applyShaderTransform. The gravity sensor, or
 * the accelerometer when there is none, is registered lazily on draw or when the drawable is made
 * visible. It is released when the drawable is hidden, loses its callback or its host view is not
 * shown.
 */
package cook.ios27;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

public final class DiagonalHighlightDrawable extends Drawable implements SensorEventListener {
  private final Drawable base;
  private final Paint borderPaint;
  private final RectF borderRect;
  private final float cornerRadius;
  private final SensorManager sensorManager;
  private final Sensor gravitySensor;
  /**
   * Smoothed tilt angle in degrees, carried across bounds changes and sensor events.
   */
  private float rotationDegrees;
  private float shaderCenterX;
  private float shaderCenterY;
  /**
   * True only while this listener is registered, so registration and removal each happen once.
   */
  private boolean sensorRegistered;

  public DiagonalHighlightDrawable(Drawable base, float cornerRadius, Context context) {
    this.base = base;
    this.cornerRadius = cornerRadius;
    borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setDither(true);
    float density = context.getResources().getDisplayMetrics().density;
    borderPaint.setStrokeWidth(1.5f * density);
    borderRect = new RectF();
    Object service = context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    sensorManager = service instanceof SensorManager ? (SensorManager) service : null;
    // The lookup falls back to the accelerometer. With no sensor manager or sensor, the border is
    // still drawn but never turns.
    Sensor sensor = null;
    if (sensorManager != null) {
      sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
      if (sensor == null) sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }
    gravitySensor = sensor;
  }

  /**
   * Rotates the current shader about the bounds centre, then scales it by the bounding box of the
   * rotated rect. For a 100x50 border at 90° the scale is 2 in x and 0.5 in y; at 0° it is 1 in
   * both. Only the absolute angle enters the scale, and empty bounds skip it.
   */
  private void applyShaderTransform(float degrees) {
    Shader shader = borderPaint.getShader();
    if (shader == null) return;
    Matrix matrix = new Matrix();
    matrix.setRotate(degrees, shaderCenterX, shaderCenterY);
    RectF rect = borderRect;
    float width = rect.width();
    float height = rect.height();
    if (width > 0f && height > 0f) {
      double radians = Math.toRadians(Math.abs(degrees));
      float cosine = (float) Math.cos(radians);
      float sine = (float) Math.sin(radians);
      matrix.postScale(
          width / (width * cosine + height * sine),
          height / (width * sine + height * cosine),
          shaderCenterX,
          shaderCenterY);
    }
    shader.setLocalMatrix(matrix);
  }

  private void ensureSensorRegistered() {
    if (sensorRegistered || sensorManager == null || gravitySensor == null) return;
    // The result of registerListener is kept, so a failed registration is retried on the next
    // draw.
    sensorRegistered = sensorManager.registerListener(this, gravitySensor, SensorManager.SENSOR_DELAY_UI);
  }

  private void stopSensor() {
    if (!sensorRegistered) return;
    if (sensorManager != null) sensorManager.unregisterListener(this);
    sensorRegistered = false;
  }

  @Override public void draw(Canvas canvas) {
    base.draw(canvas);
    // Each draw re-registers the sensor if it was stopped, so tilt updates resume once the
    // drawable is drawn again.
    ensureSensorRegistered();
    canvas.drawRoundRect(
        borderRect,
        cornerRadius,
        cornerRadius,
        borderPaint);
  }

  @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }

  @Override public void onAccuracyChanged(Sensor sensor, int accuracy) {}

  @Override protected void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
    // The base bounds, the border rect and the rotation centre all follow the new bounds before
    // the shader is rebuilt.
    base.setBounds(bounds);
    float left = bounds.left, top = bounds.top, right = bounds.right, bottom = bounds.bottom;
    borderRect.set(left, top, right, bottom);
    float centerX = (left + right) / 2f;
    float centerY = (top + bottom) / 2f;
    shaderCenterX = centerX;
    shaderCenterY = centerY;

    // Clamped angular half-width of the highlight band; this band gradient is
    // built but never applied to the paint.
    float width = right - left;
    float height = bottom - top;
    float normalizedHalfAngle = (float) (Math.atan2(height / 2f, width / 2f) / (Math.PI * 2.0));
    // Example for a square: the half-angle is 0.125 of a turn, adding 0.1 gives 0.225, and the
    // clamp brings it down to 0.2.
    float half = normalizedHalfAngle + 0.100f;
    if (half < 0.140f) half = 0.140f;
    if (half > 0.200f) half = 0.200f;
    int clear = 0x33FFFFFF;
    int body = 0xFFFFFFFF;
    int shade = 0x1F000000;
    int specular = 0x00FFFFFF;
    int[] colors = {
        clear, body, body, specular, shade, specular,
        body, body, specular, shade, specular, clear
    };
    float[] stops = {
        0f,
        half - 0.035f,
        half + 0.035f,
        0.5f - half - 0.012f,
        0.5f - half,
        0.5f - half + 0.012f,
        0.5f + half - 0.035f,
        0.5f + half + 0.035f,
        1f - half - 0.012f,
        1f - half,
        1f - half + 0.012f,
        1f
    };
    new SweepGradient(centerX, centerY, colors, stops);

    // Opaque white caps at the two diagonal crossings over a faint dark mist;
    // this is the shader set on the border paint.
    float axisHalf = (float) (Math.atan2(height, width) / (Math.PI * 2.0));
    // axisHalf is the corner diagonal's angle as a fraction of a turn. For a square it is 0.125,
    // so the white runs from 0.137 to 0.363 and from 0.637 to 0.863, with 0.024-wide fades to mist
    // at each corner.
    int mist = 0x26000000;
    int endpoint = 0xFFFFFFFF;
    int[] axisColors = {mist, mist, endpoint, endpoint, mist, mist, endpoint, endpoint, mist, mist};
    float[] axisStops = {
        0f,
        axisHalf - 0.012f,
        axisHalf + 0.012f,
        0.5f - axisHalf - 0.012f,
        0.5f - axisHalf + 0.012f,
        0.5f + axisHalf - 0.012f,
        0.5f + axisHalf + 0.012f,
        1f - axisHalf - 0.012f,
        1f - axisHalf + 0.012f,
        1f
    };
    Shader lightShader = new SweepGradient(centerX, centerY, axisColors, axisStops);
    Matrix matrix = new Matrix();
    matrix.setRotate(rotationDegrees, centerX, centerY);
    lightShader.setLocalMatrix(matrix);
    // The new shader replaces the old one, and applyShaderTransform then sets its final matrix for
    // the current rotation.
    borderPaint.setShader(lightShader);
    applyShaderTransform(rotationDegrees);
    invalidateSelf();
  }

  @Override public void onSensorChanged(SensorEvent event) {
    if (event == null) return;
    android.graphics.drawable.Drawable.Callback callback = getCallback();
    // A missing callback means the drawable is detached, and a host view that is not shown cannot
    // display the border. Both cases stop the sensor until the next draw or setVisible(true).
    if (callback == null) {
      stopSensor();
      return;
    }
    if (callback instanceof View && !((View) callback).isShown()) {
      stopSensor();
      return;
    }
    float[] values = event.values;
    if (values == null || values.length < 3) return;

    // Tilt of the x axis against gravity, smoothed into the current rotation.
    float screenGravity = (float) Math.toDegrees(Math.atan2(values[0], (float) Math.sqrt(values[1] * values[1] + values[2] * values[2])));
    // Exponential smoothing moves the angle 18% of the way toward each reading; for example, going
    // from 0 toward 90, the first step gives 16.2.
    rotationDegrees = rotationDegrees * 0.82f + screenGravity * 0.18f;
    applyShaderTransform(rotationDegrees);
    invalidateSelf();
  }

  @Override public void setAlpha(int alpha) {
    // Alpha goes to both the base and the border so that they fade together.
    base.setAlpha(alpha);
    borderPaint.setAlpha(alpha);
    invalidateSelf();
  }

  @Override public void setColorFilter(android.graphics.ColorFilter colorFilter) {
    base.setColorFilter(colorFilter);
    borderPaint.setColorFilter(colorFilter);
    invalidateSelf();
  }

  @Override public boolean setVisible(boolean visible, boolean restart) {
    // Visibility drives the sensor: becoming visible registers it and becoming hidden unregisters
    // it. The result from super is returned unchanged.
    boolean changed = super.setVisible(visible, restart);
    if (visible) ensureSensorRegistered();
    else stopSensor();
    return changed;
  }
}

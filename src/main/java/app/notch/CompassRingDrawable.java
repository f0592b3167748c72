/*
 * Wraps a content drawable and draws over it a black filled rounded rectangle and a stroked
 * rounded ring whose sweep gradient turns with the device's gravity direction. onBoundsChange
 * rebuilds the gradient, and onSensorChanged eases the stored angle toward each gravity or
 * accelerometer sample, then reapplies it through applyRotation. Each draw re-registers the sensor
 * listener while the drawable is visible and its callback view is shown. A visibility change or a
 * hidden view unregisters it. On API 29 and later, draw may first resize itself and its content to
 * the part of its owning view that a tracked window covers, using ViewBoundsRegistry.
 */
package app.notch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public final class CompassRingDrawable extends Drawable implements SensorEventListener {
    public final float cornerRadius;
    public final Paint ringPaint;
    public final Drawable content;
    public final SensorManager sensorManager;
    public final Sensor sensor;
    public final RectF rect = new RectF();
    public final Matrix matrix = new Matrix();
    /**
     * Display density in pixels per dp, used in draw to turn the bounds height into dp.
     */
    public final float density;
    public final Paint shadowPaint = new Paint(1);
    public float centerX;
    public float centerY;
    /**
     * Current gradient rotation in degrees. onSensorChanged keeps it within -180 to 180, and
     * onBoundsChange reapplies it to each freshly built shader.
     */
    public float angle;
    /**
     * Timestamp in nanoseconds of the last accepted sensor sample. A value of 0 means none yet,
     * which lets the next sample past the 33 ms throttle.
     */
    public long lastSensorTime;
    /**
     * Holds the result of registerListener, so a refused registration is tried again on the next
     * registerSensor call.
     */
    public boolean registered;
    /**
     * Last alpha from setAlpha, 0 to 255. draw scales both paints' alpha from it on every frame.
     */
    public int alpha = 255;

    public CompassRingDrawable(Drawable content, float cornerRadius, Context context) {
        this.content = content;
        this.cornerRadius = cornerRadius;
        Paint name = new Paint(1);
        this.ringPaint = name;
        name.setStyle(Paint.Style.STROKE);
        name.setDither(true);
        // The ring stroke is 1.5 dp wide, for example 4.5 px at density 3.
        name.setStrokeWidth(context.getResources().getDisplayMetrics().density * 1.5F);
        this.density = context.getResources().getDisplayMetrics().density;
        shadowPaint.setColor(Color.BLACK);
        Object systemService = context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        SensorManager manager = systemService instanceof SensorManager ? (SensorManager) systemService : null;
        this.sensorManager = manager;
        Sensor s = null;
        // The gravity sensor is preferred and the accelerometer is the fallback. With neither, or
        // without a SensorManager, sensor stays null and registerSensor never registers.
        if (manager != null) {
            s = manager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        }
        if (s == null && manager != null) {
            s = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        this.sensor = s;
    }

    public final void applyRotation(float degrees) {
        Paint shader = ringPaint;
        // Before the first onBoundsChange there is no shader to rotate, so nothing happens.
        if (shader.getShader() == null) {
            return;
        }
        // Rotate the gradient, then scale it so its rotated bounding box fits the bounds again.
        Matrix matrix2 = matrix;
        // Resetting first means each call sets an absolute rotation rather than adding to the
        // previous one.
        matrix2.reset();
        matrix2.setRotate(degrees, centerX, centerY);
        RectF bounds = rect;
        float width = bounds.width();
        float height = bounds.height();
        if (width > 0.0f && height > 0.0f) {
            // For a 100 by 100 rect at 45 degrees, cosine and sine are about 0.707 and the rotated
            // box is about 141.4 on each side, so both axes are scaled by about 0.707. Taking the
            // absolute angle keeps sine non-negative for negative rotations.
            double radians = Math.toRadians(Math.abs(degrees));
            float cosine = (float) Math.abs(Math.cos(radians));
            float sine = (float) Math.sin(radians);
            float rotatedWidth = (width * cosine) + (height * sine);
            float rotatedHeight = (width * sine) + (height * cosine);
            if (rotatedWidth > 0.0f && rotatedHeight > 0.0f) {
                // Scale about the center after rotating.
                matrix2.postScale(width / rotatedWidth, height / rotatedHeight, centerX, centerY);
            }
        }
        shader.getShader().setLocalMatrix(matrix2);
    }

    public final void unregisterSensor() {
        SensorManager manager = sensorManager;
        if (registered && manager != null) {
            manager.unregisterListener(this);
        }
        registered = false;
        // Clearing the timestamp means the first sample after a later registration is never
        // dropped by the throttle.
        lastSensorTime = 0L;
    }

    public final void registerSensor() {
        SensorManager manager;
        Sensor sensor2;
        // Registration needs the drawable to be visible and a callback to exist; if the callback
        // is a View, that view must also be shown. In every other case the listener is removed
        // instead.
        if (!isVisible()) {
            unregisterSensor();
            return;
        }
        Callback registered2 = getCallback();
        if (registered2 == null || ((registered2 instanceof View) && !((View) registered2).isShown())) {
            unregisterSensor();
            return;
        }
        // Registers only when not already registered and both a manager and a sensor exist, at the
        // UI delay rate.
        if (!registered && (manager = sensorManager) != null && (sensor2 = sensor) != null) {
            registered = manager.registerListener(this, sensor2, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public final void onBoundsChange(Rect rect2) {
        super.onBoundsChange(rect2);
        // The wrapped content always gets the same bounds as this drawable.
        content.setBounds(rect2);
        rect.set(rect2.left, rect2.top, rect2.right, rect2.bottom);
        centerX = rect.centerX();
        centerY = rect.centerY();
        float width = rect.width();
        // arc is the corner diagonal's angle as a fraction of a full turn. A square gives atan2(1,
        // 1) / 2π = 0.125, and a rect wider than tall gives less.
        float arc = (float) (Math.atan2(rect.height(), width) / (Math.PI * 2.0D));
        int shade = 0x26000000;
        int white = 0xFFFFFFFF;
        // For a square the stops are 0, 0.113, 0.137, 0.363, 0.387, 0.613, 0.637, 0.863, 0.887 and
        // 1. White therefore covers the bands centered a quarter and three quarters of a turn
        // round, and shade covers the rest. Each switch is blended over 0.024 of a turn, centered
        // on a corner's direction.
        ringPaint.setShader(new SweepGradient(centerX, centerY,
                new int[]{shade, shade, white, white, shade, shade, white, white, shade, shade},
                new float[]{0.0F, arc - 0.012F, arc + 0.012F, 0.5F - arc - 0.012F, 0.5F - arc + 0.012F,
                        0.5F + arc - 0.012F, 0.5F + arc + 0.012F, 1.0F - arc - 0.012F, 1.0F - arc + 0.012F, 1.0F}));
        // A new shader starts with no local matrix, so the current angle is applied again at once.
        applyRotation(angle);
        invalidateSelf();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The same visibility check as registerSensor runs on each sample, so a listener that
        // outlives its shown view removes itself.
        if (!isVisible()) {
            unregisterSensor();
            return;
        }
        Callback registered2 = getCallback();
        if (registered2 == null || ((registered2 instanceof View) && !((View) registered2).isShown())) {
            unregisterSensor();
            return;
        }
        // The x, y and z values must all be present.
        if (event == null || event.values == null || event.values.length < 3) {
            return;
        }
        // A zero or missing event timestamp falls back to the elapsed-realtime clock, so the
        // throttle still works.
        long timestamp = event.timestamp > 0L ? event.timestamp : SystemClock.elapsedRealtimeNanos();
        // Samples less than 33 ms after the last accepted one are dropped, which caps updates near
        // 30 per second.
        if (lastSensorTime != 0L && timestamp - lastSensorTime < 33_000_000L) {
            return;
        }
        float sx = event.values[0], sy = event.values[1];
        // A horizontal component under 0.55, for example with the device lying flat, gives no
        // reliable direction. The sample is skipped and is not counted for throttling.
        if ((float) Math.sqrt(sx * sx + sy * sy) < 0.55F) {
            return;
        }
        // From here on the sample counts for throttling, even if the dead zone below then rejects
        // it.
        lastSensorTime = timestamp;
        // The target angle is atan2(x, y) in degrees, which is 0 when gravity lies fully along y.
        float target = (float) Math.toDegrees(Math.atan2(event.values[0], event.values[1]));
        // Wrapping the difference into -180 to 180 makes the ring turn the short way. For example,
        // angle 170 and target -170 give -340, which wraps to 20.
        float delta = target - angle;
        while (delta > 180.0F) {
            delta -= 360.0F;
        }
        while (delta < -180.0F) {
            delta += 360.0F;
        }
        // Changes under 0.75 degrees are ignored so the ring does not jitter.
        if (Math.abs(delta) < 0.75f) {
            return;
        }
        // Ease toward the target by at most 4 degrees per sample.
        float next = angle + Math.max(-4.0F, Math.min(4.0F, delta * 0.16F));
        // Delta 20 gives a step of 3.2, so 170 becomes 173.2, while delta 170 gives 27.2, clamped
        // to 4. The result is wrapped back into -180 to 180, so 181 becomes -179.
        while (next > 180.0F) {
            next -= 360.0F;
        }
        while (next < -180.0F) {
            next += 360.0F;
        }
        angle = next;
        applyRotation(next);
        invalidateSelf();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor2, int accuracy) {
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, whatever the content or alpha.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int value) {
        // Stored for draw, which overwrites both paints' alpha on each frame with values scaled by
        // this one.
        alpha = value;
        content.setAlpha(value);
        ringPaint.setAlpha(value);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter reaches the content and the ring paint but not the filled shade paint.
        content.setColorFilter(colorFilter);
        ringPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Drawable content2 = content;
        // On API 29+, align the bounds with the part of the owning view that its window shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && content2 != null) {
            // viewOwners maps this drawable to a weak reference to its owner view. Every read or
            // change holds the map's lock.
            WeakHashMap owners = ViewBoundsRegistry.viewOwners;
            Reference ownerRef;
            synchronized (owners) {
                ownerRef = (WeakReference) owners.get(this);
            }
            Rect ownerBounds = null;
            View owner = ownerRef == null ? null : (View) ownerRef.get();
            if (owner != null) {
                if (owner.getBackground() != this) {
                    // No longer this view's background: forget the owner.
                    synchronized (owners) {
                        owners.remove(this);
                    }
                } else if (owner.isAttachedToWindow() && owner.isShown() && !(owner.getAlpha() <= 0.01F)) {
                    Rect windowFrame = null;
                    WeakHashMap entries = ViewBoundsRegistry.boundsByView;
                    synchronized (entries) {
                        // Looks for the first entry whose window is still alive and whose anchor
                        // and view are both this owner. Its clip must equal both its recorded
                        // bounds and the bounds from the window's layout parameters, and its key
                        // view must contain the owner. That clip is copied as the window frame.
                        Iterator iterator = entries.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry entry = (Map.Entry) iterator.next();
                            WeakWindowRefs value = (WeakWindowRefs) entry.getValue();
                            if (value.clipBounds == null) {
                                continue;
                            }
                            Reference windowRef = value.windowRef;
                            if (windowRef == null || windowRef.get() == null) {
                                continue;
                            }
                            Reference hostRef = value.anchorRef;
                            if (hostRef == null || hostRef.get() != owner) {
                                continue;
                            }
                            Reference viewRef = value.viewRef;
                            if (viewRef != null && viewRef.get() == owner && value.clipBounds.equals(value.bounds)
                                    && value.clipBounds.equals(ViewBoundsRegistry.boundsOf(((Window) value.windowRef.get()).getAttributes()))
                                    && ViewBoundsRegistry.isDescendantOf(owner, (View) entry.getKey())) {
                                windowFrame = new Rect(value.clipBounds);
                                break;
                            }
                        }
                    }
                    if (windowFrame != null) {
                        Matrix toGlobal = new Matrix();
                        owner.transformMatrixToGlobal(toGlobal);
                        float[] values = new float[9];
                        toGlobal.getValues(values);
                        boolean finite = true;
                        // Any NaN or infinite entry in the global transform abandons alignment.
                        for (int i = 0; i < 9; i++) {
                            if (Float.isNaN(values[i]) || Float.isInfinite(values[i])) {
                                finite = false;
                                break;
                            }
                        }
                        // Only a plain translate and positive scale can be mapped back to view coordinates.
                        if (finite && Math.abs(values[1]) <= 1e-05F && Math.abs(values[3]) <= 1e-05F
                                && Math.abs(values[6]) <= 1e-05F && Math.abs(values[7]) <= 1e-05F
                                && Math.abs(values[8] - 1.0F) <= 1e-05F && values[0] > 0.0F && values[4] > 0.0F) {
                            // The window frame is mapped from global coordinates back into the
                            // owner's own coordinates and clipped to its size.
                            Matrix toLocal = new Matrix();
                            if (toGlobal.invert(toLocal)) {
                                RectF local = new RectF(windowFrame);
                                toLocal.mapRect(local);
                                if (local.intersect(0.0F, 0.0F, owner.getWidth(), owner.getHeight())) {
                                    // Edges round inward with 0.001 of tolerance, so a left edge
                                    // of 10.0004 still gives 10 while 10.5 gives 11. The result
                                    // must be more than one pixel wide and tall.
                                    int left = (int) Math.ceil(local.left - 0.001F);
                                    int top = (int) Math.ceil(local.top - 0.001F);
                                    int right = (int) Math.floor(local.right + 0.001F);
                                    int bottom = (int) Math.floor(local.bottom + 0.001F);
                                    if (right - left > 1 && bottom - top > 1) {
                                        ownerBounds = new Rect(left, top, right, bottom);
                                    }
                                }
                            }
                        }
                    }
                    // With no usable window frame, the whole owner view is used.
                    if (ownerBounds == null) {
                        ownerBounds = new Rect(0, 0, owner.getWidth(), owner.getHeight());
                    }
                    if (ownerBounds.width() > 1 && ownerBounds.height() > 1) {
                        // setBounds reaches onBoundsChange, which also resizes the content and
                        // rebuilds the gradient, so the content check on the next line mostly
                        // finds equal bounds.
                        if (!getBounds().equals(ownerBounds)) setBounds(ownerBounds);
                        if (!content2.getBounds().equals(ownerBounds)) content2.setBounds(ownerBounds);
                    }
                }
            }
        }
        // Content is drawn first, so the shade and ring paint over it.
        content.draw(canvas);
        // Each draw registers the sensor again if needed, so the ring resumes turning once the
        // view is shown again.
        registerSensor();
        // Fade from the filled shape to the ring as the height grows from 44dp to 64dp.
        float visualDp = Math.max(0.1F, density);
        // At density 3, a 162 px tall rect is 54 dp, which gives ringDepth 0.5, so at alpha 255
        // both the shade and the ring get alpha 128. The 0.1 floor on density avoids dividing by
        // zero.
        float ringDepth = Math.max(0.0F, Math.min(1.0F, (rect.height() / visualDp - 44.0F) / 20.0F));
        // The filled shape's radius is capped at half the shorter side, while the ring below uses
        // cornerRadius as given.
        float usableRadius = Math.min(cornerRadius, Math.min(rect.width(), rect.height()) / 2.0F);
        if (ringDepth < 1.0F) {
            shadowPaint.setAlpha(Math.round((1.0F - ringDepth) * alpha));
            // A NaN radius bypasses RoundedCornerHelper and goes to Canvas.drawRoundRect.
            if (!Float.isNaN(usableRadius)) {
                RoundedCornerHelper.drawRoundedRect(canvas, rect, usableRadius, shadowPaint, 1.0F);
            } else {
                canvas.drawRoundRect(rect, usableRadius, usableRadius, shadowPaint);
            }
        }
        // At 44 dp or less only the shade is drawn.
        if (ringDepth <= 0.0F) return;
        ringPaint.setAlpha(Math.round(alpha * ringDepth));
        if (!Float.isNaN(cornerRadius)) {
            RoundedCornerHelper.drawRoundedRect(canvas, rect, cornerRadius, ringPaint, 1.0F);
            return;
        }
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, ringPaint);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // Visibility passes on to the content, and the sensor starts or stops with it. The
        // returned flag comes from the superclass alone.
        boolean changed = super.setVisible(visible, restart);
        content.setVisible(visible, restart);
        if (visible) {
            registerSensor();
        } else {
            unregisterSensor();
        }
        return changed;
    }
}

/*
 * Keeps tickRunnable posted on the main handler for the next top of the hour in a chosen time
 * zone, and listens for time, time zone and screen-on broadcasts while a zone is set. setZone
 * cancels any pending tick, registers the receiver once and schedules the next boundary. A null or
 * invalid zone, stop() or close() clear the zone, the tick and the receiver. After close(),
 * setZone does nothing.
 */
package app.notch;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.time.DateTimeException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;

public final class HourlyZoneTicker implements AutoCloseable {
    public final Context context;
    public final Runnable callback;
    public final BooleanSupplier enabledSupplier;
    public final LongSupplier clock;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final TaskRunnable2 tickRunnable = new TaskRunnable2(this, 12);
    public final EventReceiver timeReceiver = new EventReceiver(this, 10);
    public ZoneId zone;
    public boolean receiverRegistered;
    public boolean closed;

    public static void ensureMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Weather hour display requires Main");
        }
    }

    public HourlyZoneTicker(Context context, Runnable callback,
                            BooleanSupplier enabledSupplier, LongSupplier clock) {
        // Registration and removal both go through this one application context, so they pair on
        // the same object.
        this.context = Objects.requireNonNull(context.getApplicationContext());
        this.callback = callback;
        this.enabledSupplier = enabledSupplier;
        this.clock = Objects.requireNonNull(clock);
    }

    public void stop() {
        ensureMainThread();
        zone = null;
        handler.removeCallbacks(tickRunnable);
        // The flag keeps unregisterReceiver from running for a receiver that is not registered.
        if (receiverRegistered) {
            receiverRegistered = false;
            context.unregisterReceiver(timeReceiver);
        }
    }

    @Override
    public void close() {
        ensureMainThread();
        if (closed) return;
        closed = true;
        stop();
    }

    public void setZone(String zoneId) {
        ensureMainThread();
        if (closed) return;
        // Removing first keeps at most one tick pending when the zone changes.
        handler.removeCallbacks(tickRunnable);
        try {
            zone = zoneId == null ? null : ZoneId.of(zoneId);
        } catch (DateTimeException exception) {
            // An invalid zone id is handled like no zone.
            zone = null;
        }
        if (zone == null) {
            stop();
            return;
        }
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            // API 33 and up require an export flag here; the receiver is registered as not
            // exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(timeReceiver, filter);
            }
            receiverRegistered = true;
        }
        long current = clock.getAsLong();
        // Example: at 10:37:20 zone time, truncation gives 10:00 and adding an hour gives 11:00,
        // so the delay is 1,360,000 ms; in a +05:30 zone the boundary follows that zone's hours,
        // not UTC's.
        long next = Instant.ofEpochMilli(current).atZone(zone)
                .truncatedTo(ChronoUnit.HOURS)
                .plusHours(1)
                .toInstant()
                .toEpochMilli();
        // Math.max keeps the delay at least 1 ms, and a refused post throws.
        if (!handler.postDelayed(tickRunnable, Math.max(1L, next - current))) {
            throw new IllegalStateException("Weather hour display rejected");
        }
    }
}

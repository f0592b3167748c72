/*
 * Handles the result of a caller lookup for one call notification. A result for a number that is
 * no longer FloatingCallScreeningService.activeNumber just runs the callback. An empty result
 * passes the notification back to routeNotification with index + 1. Otherwise screening is
 * switched on, the first entry becomes the active number, and a contact lookup plus a caller-ID
 * step are submitted on the WeatherCallTask.
 */
package app.notch;

import android.service.notification.StatusBarNotification;

import com.zentenix.notchscreenview.service.FloatingCallScreeningService;

import java.util.ArrayList;
import java.util.Objects;
import java.util.function.Consumer;

public final class ScreeningResultConsumer implements Consumer {
    public final NativeCallSession service;
    public final String key;
    public final NotificationRunnable2 callback;
    public final WeatherCallTask holder;
    public final StatusBarNotification statusBarNotification;
    public final ArrayList pending;
    public final int index;

    public ScreeningResultConsumer(NativeCallSession nativeCallSession, String key, NotificationRunnable2 callback, WeatherCallTask weatherCallTask, StatusBarNotification statusBarNotification, ArrayList arrayList, int index) {
        this.service = nativeCallSession;
        this.key = key;
        this.callback = callback;
        this.holder = weatherCallTask;
        this.statusBarNotification = statusBarNotification;
        this.pending = arrayList;
        this.index = index;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object value) {
        NativeCallSession nativeCallSession = this.service;
        String key = this.key;
        NotificationRunnable2 callback = this.callback;
        WeatherCallTask weatherCallTask = this.holder;
        StatusBarNotification statusBarNotification = this.statusBarNotification;
        ArrayList arrayList = this.pending;
        int index = this.index;
        DeviceInfo deviceInfo = (DeviceInfo) value;
        // getClass() throws NullPointerException if callFilter is null, even though the number
        // compared is a static field of the service.
        nativeCallSession.callFilter.getClass();
        if (!Objects.equals(key, FloatingCallScreeningService.activeNumber)) {
            callback.run();
            return;
        }
        if (deviceInfo.entries.isEmpty()) {
            nativeCallSession.routeNotification(weatherCallTask, statusBarNotification, arrayList, index + 1, callback);
            return;
        }
        // Screening is flagged on the session and enabled globally before the active number
        // changes.
        nativeCallSession.screeningActive = true;
        nativeCallSession.callFilter.getClass();
        PlatformAdapter.setCallScreening(true);
        PlatformAdapter filter = nativeCallSession.callFilter;
        String number = (String) deviceInfo.entries.get(0);
        filter.getClass();
        // The new key is written only after resetLookup runs.
        FloatingCallScreeningService.resetLookup();
        // A null first entry throws here, after resetLookup has already run.
        Objects.requireNonNull(number);
        FloatingCallScreeningService.activeNumber = number;
        nativeCallSession.callFilter.getClass();
        String activeNumber = FloatingCallScreeningService.activeNumber;
        // initTask is not run here. It goes to the CallerIdConsumer, which is built with the same
        // active number and WeatherCallTask as the lookup.
        InitTask initTask = new InitTask(nativeCallSession, deviceInfo, callback, 3);
        nativeCallSession.updateAvatar();
        weatherCallTask.submit(new ContactLookupTask(nativeCallSession, activeNumber, weatherCallTask, 4), new CallerIdConsumer(nativeCallSession, activeNumber, weatherCallTask, initTask, 2));
    }
}

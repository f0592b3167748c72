package app.notch;

import android.service.notification.StatusBarNotification;

import com.zentenix.notchscreenview.service.FloatingCallScreeningService;

import java.util.ArrayList;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * Handles a screening result for one notification in a routing pass over pending, at position
 * index.
 */
public final class ScreeningResultConsumer implements Consumer {
    public final NativeCallSession service;
    public final String key;
    public final NotificationRunnable2 callback;
    public final WeatherCallTask holder;
    public final StatusBarNotification statusBarNotification;
    public final ArrayList pending;
    public final int index;

    public ScreeningResultConsumer(NativeCallSession nativeCallSession, String str, NotificationRunnable2 notificationRunnable2, WeatherCallTask weatherCallTask, StatusBarNotification statusBarNotification, ArrayList arrayList, int i) {
        this.service = nativeCallSession;
        this.key = str;
        this.callback = notificationRunnable2;
        this.holder = weatherCallTask;
        this.statusBarNotification = statusBarNotification;
        this.pending = arrayList;
        this.index = i;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        NativeCallSession nativeCallSession = this.service;
        String str = this.key;
        NotificationRunnable2 notificationRunnable2 = this.callback;
        WeatherCallTask weatherCallTask = this.holder;
        StatusBarNotification statusBarNotification = this.statusBarNotification;
        ArrayList arrayList = this.pending;
        int i = this.index;
        DeviceInfo deviceInfo = (DeviceInfo) obj;
        nativeCallSession.callFilter.getClass();
        // A result whose key no longer matches the current screening key is stale. Only the
        // callback runs.
        if (!Objects.equals(str, FloatingCallScreeningService.activeNumber)) {
            notificationRunnable2.run();
            return;
        }
        // No entries means this notification produced nothing, so routing moves on to the next
        // index.
        if (deviceInfo.entries.isEmpty()) {
            nativeCallSession.routeNotification(weatherCallTask, statusBarNotification, arrayList, i + 1, notificationRunnable2);
            return;
        }
        // From here screening is switched on and the first entry becomes the current key.
        nativeCallSession.screeningActive = true;
        nativeCallSession.callFilter.getClass();
        PlatformAdapter.setCallScreening(true);
        PlatformAdapter filter = nativeCallSession.callFilter;
        String str2 = (String) deviceInfo.entries.get(0);
        filter.getClass();
        // The new key is written only after resetLookup runs.
        FloatingCallScreeningService.resetLookup();
        Objects.requireNonNull(str2);
        FloatingCallScreeningService.activeNumber = str2;
        nativeCallSession.callFilter.getClass();
        // The key is read back after assignment and used for the caller-id lookup.
        String str3 = FloatingCallScreeningService.activeNumber;
        InitTask initTask = new InitTask(nativeCallSession, deviceInfo, notificationRunnable2, 3);
        nativeCallSession.updateAvatar();
        weatherCallTask.submit(new NumberLookupTask(nativeCallSession, str3, weatherCallTask, 4), new CallerIdConsumer(nativeCallSession, str3, weatherCallTask, initTask, 2));
    }
}

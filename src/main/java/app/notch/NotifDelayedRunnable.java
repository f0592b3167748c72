/*
 * Delayed job that checks, at run time, that its NativeCallSession is still active, on the
 * expected generation and not ended. It also checks that FloatingNotifService still tracks the
 * package. Only then does it start a WeatherCallTask carrying the package name, the delay and the
 * service. The kind value selects the codes given to the background and consumer steps, and only
 * kind 0 also requires that no end was requested. If any check fails, the run does nothing.
 */
package app.notch;

import android.service.notification.StatusBarNotification;

import com.zentenix.notchscreenview.service.FloatingNotifService;

public final class NotifDelayedRunnable implements Runnable {
    public final long delayMs;
    /**
     * The session generation captured when this job was created; any other value at run time makes
     * the job do nothing.
     */
    public final long expectedId;
    public final String packageName;
    public final FloatingNotifService service;
    public final NativeCallSession owner;
    public final StatusBarNotification notification;
    public final int kind;

    public NotifDelayedRunnable(NativeCallSession session, long expectedId, String packageName, long delayMs, FloatingNotifService floatingNotifService, StatusBarNotification statusBarNotification, int i) {
        this.kind = i;
        this.owner = session;
        this.expectedId = expectedId;
        this.packageName = packageName;
        this.delayMs = delayMs;
        this.service = floatingNotifService;
        this.notification = statusBarNotification;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                NativeCallSession session = this.owner;
                if (session.isActive() && this.expectedId == session.generation) {
                    CallState callState = session.callState;
                    CallState callEnded = CallState.CALL_ENDED;
                    if (!session.endRequested && callState != callEnded && FloatingNotifService.isTracked(this.packageName)) {
                        WeatherCallTask task = new WeatherCallTask(session);
                        task.cityName = this.packageName;
                        task.cityVersion = this.delayMs;
                        task.notifService = this.service;
                        // The notification goes to the background step, and the consumer receives
                        // this runnable together with the task itself.
                        task.submit(new BackgroundCallable(this, 10, this.notification), new ConsumerCallback(this, 21, task));
                        return;
                    }
                    return;
                }
                return;
            default:
                NativeCallSession session2 = this.owner;
                if (session2.isActive() && this.expectedId == session2.generation && session2.callState != CallState.CALL_ENDED && FloatingNotifService.isTracked(this.packageName)) {
                    WeatherCallTask task2 = new WeatherCallTask(session2);
                    task2.cityName = this.packageName;
                    task2.cityVersion = this.delayMs;
                    task2.notifService = this.service;
                    task2.submit(new BackgroundCallable(this, 11, this.notification), new ConsumerCallback(this, 22, task2));
                    return;
                }
                return;
        }
    }
}

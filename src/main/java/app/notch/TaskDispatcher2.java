/*
 * Bridges window layout updates to two consumers chosen by kind. Each path is guarded by the token
 * captured at creation: kind 0 passes it to the consumer with the update, and the other path
 * compares it to the probe's current token.
 */
package app.notch;

import com.zentenix.notchscreenview.activity.SplashActivity;
import com.zentenix.notchscreenview.service.MyAccesibilityService;

import java.util.Iterator;
import java.util.List;

/**
 * Receives window layout info. Kind 0 forwards it to a NotchMorePage; any other kind updates a
 * SplashFoldProbe.
 */
public final class TaskDispatcher2 implements EventSink {
    public final int kind;
    public final AutoCloseable resource;
    public final long token;

    public TaskDispatcher2(AutoCloseable autoCloseable, long token, int kind) {
        this.kind = kind;
        this.resource = autoCloseable;
        this.token = token;
    }

    @Override
    public final void accept(Object consumer) {
        WindowLayoutInfoWrapper windowLayoutInfoWrapper = (WindowLayoutInfoWrapper) consumer;
        int i = this.kind;
        AutoCloseable autoCloseable = this.resource;
        switch (i) {
            case 0:
                NotchMorePage notchMorePage = (NotchMorePage) autoCloseable;
                notchMorePage.getClass();
                // The update goes inside a TaskDispatcher of kind 8 and is posted together with
                // this token.
                notchMorePage.postIfCurrent(new TaskDispatcher(notchMorePage, 8, windowLayoutInfoWrapper), this.token);
                return;
            default:
                SplashFoldProbe notificationPanelView = (SplashFoldProbe) autoCloseable;
                // All four conditions must hold: attached, not released, token current and still
                // awaiting a layout; otherwise the update is ignored.
                if (notificationPanelView.attached && !notificationPanelView.released && this.token == notificationPanelView.currentToken && notificationPanelView.awaitingLayout) {
                    SplashActivity splashActivity = (SplashActivity) notificationPanelView.activity;
                    if (splashActivity.isFinishing() || splashActivity.isDestroyed()) {
                        return;
                    }
                    // awaitingLayout is cleared before the handled check, so only the first
                    // qualifying update is processed, even when nothing gets written.
                    notificationPanelView.awaitingLayout = false;
                    if (notificationPanelView.handled) {
                        return;
                    }
                    // The starting value comes from the sensor check; any non-null entry in the
                    // feature list forces true. E.g. a list [null, f] gives true, and an empty
                    // list keeps the sensor result.
                    boolean folded = NotchSettings.supportsNotchSensor(splashActivity);
                    Iterator it = ((List) windowLayoutInfoWrapper.features).iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        if (it.next() != null) {
                            folded = true;
                            break;
                        }
                    }
                    // Mode 4 is Context.MODE_MULTI_PROCESS; apply writes to disk asynchronously.
                    ContextHelper.storageContext(splashActivity).getSharedPreferences("mySmartPreference", 4).edit().putBoolean("ConfigFoldingStatus", folded).apply();
                    // Without an active service there is no window owner to notify, and the stored
                    // flag is the only effect.
                    NativeWindowOwner nativeWindowOwner = MyAccesibilityService.activeNativeWindows();
                    if (nativeWindowOwner != null) {
                        nativeWindowOwner.dismissPrivacyIndicatorOnConfigChange();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}

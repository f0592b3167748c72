/*
 * Touch listener whose behaviour is picked by kind, with target cast to a different type for each
 * kind. Most kinds report user activity to a motion owner and return false, so the view still gets
 * the touch. Kind 0 consumes touches once its presenter is closed, kind 3 consumes them while the
 * hide-in-lockscreen preference is on, and kind 8 forwards to a GestureDetector. Kind 2 detects
 * taps on the weather view, and the default kind tracks tap sequences.
 */
package app.notch;

import android.content.SharedPreferences;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class TouchHandler implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public TouchHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (kind) {
            case 0:
            return ((SingleNotifPresenter) target).closed;
            case 1: {
            NotificationSession owner = ((ChargingWindowOwner) target).host.session;
            owner.getClass();
            NotificationSession.requireMainThread();
            owner.motionOwner.onUserTouch();
            return false;
            }
            case 2: {
            ExpandedWeatherController controller = (ExpandedWeatherController) target;
            // While the view is not visible to the user, events are ignored and the stored DOWN
            // state is left as it is.
            if (!controller.isVisibleToUser()) return false;
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                controller.refreshPending = true;
                controller.pivotX = event.getRawX();
                controller.pivotY = event.getRawY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                // A tap needs a prior DOWN and an UP within 20 px of it on both axes, in raw
                // screen coordinates. Example: a DOWN at (100,100) with an UP at (115,95) is a
                // tap; an UP at (125,100) is not.
                boolean tap = controller.refreshPending
                        && Math.abs(event.getRawX() - controller.pivotX) <= 20.0F
                        && Math.abs(event.getRawY() - controller.pivotY) <= 20.0F;
                controller.refreshPending = false;
                if (tap) {
                    controller.owner.navigateToWeatherApp();
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                // CANCEL clears the pending DOWN, so a later UP cannot count as a tap.
                controller.refreshPending = false;
            }
            return false;
            }
            case 3: {
            LockscreenSettingsHolder holder = (LockscreenSettingsHolder) target;
            SharedPreferences prefs = (SharedPreferences) holder.prefs;
            boolean handled = false;
            // With the preference on, every event is consumed so these settings stay inert, and
            // only the UP shows the dialog. The dialog is built once per holder and reused, with
            // HideLockscreenTask modes 0 and 1 as its two button actions.
            if (prefs.getBoolean("key_hide_in_lockscreen", false)) {
                handled = true;
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (holder.noticeDialog == null) {
                        holder.noticeDialog = new CookNoticeDialog((View) holder.anchor);
                    }
                    ((CookNoticeDialog) holder.noticeDialog).showConfirmDialog(
                            "需要先关闭“锁屏时隐藏超级岛”",
                            "已开启“锁屏时隐藏超级岛”，锁屏时整个超级岛都不显示，这里的设置暂时不起作用。\n\n"
                                    + "是否关闭“锁屏时隐藏超级岛”？",
                            "暂不关闭",
                            "关闭",
                            new HideLockscreenTask(holder, 0),
                            new HideLockscreenTask(holder, 1));
                }
            }
            return handled;
            }
            case 4: {
            MultiNotifPage page = (MultiNotifPage) target;
            page.getClass();
            // Only ACTION_DOWN is reported here, while kind 5 reports every event.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                page.host.host.motionOwner.onUserTouch();
            }
            return false;
            }
            case 5:
            ((NotificationSession) target).motionOwner.onUserTouch();
            return false;
            case 6: {
            NotificationSession owner = ((RingerOverlay) target).scene.session;
            owner.getClass();
            NotificationSession.requireMainThread();
            owner.motionOwner.onUserTouch();
            return false;
            }
            case 7: {
            SingleNotifController controller = (SingleNotifController) target;
            // Activity is reported only while the controller is active.
            if (controller.isActive()) {
                controller.controller.host.motionOwner.onUserTouch();
            }
            return false;
            }
            case 8:
            return ((GestureDetector) target).onTouchEvent(event);
            default: {
            TapDetector detector = (TapDetector) target;
            detector.getClass();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                long now = System.currentTimeMillis();
                // Measured in wall-clock milliseconds, so a clock set back gives a negative
                // interval, which also breaks the sequence. Example: taps at 0 and 250 ms stay in
                // one sequence; a third tap at 600 ms is 350 ms later and clears active first.
                long interval = now - detector.lastTapTime;
                // Taps further apart than 300 ms start a new sequence.
                boolean rejected = interval < 0L || interval > 300L;
                if (rejected) {
                    detector.active = false;
                }
                // registerTap runs while active still shows whether the sequence continued. The
                // time is stored afterwards, so the next interval is measured from this tap.
                detector.registerTap();
                detector.active = true;
                detector.lastTapTime = System.currentTimeMillis();
            }
            return false;
            }
        }
    }
}

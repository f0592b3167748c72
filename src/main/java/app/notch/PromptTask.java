/*
 * Runs one step of the real-refraction toggle on a NotchBinder: action 0 starts it, 1 confirms and
 * any other value declines. Action 0 switches the setting off if it is on. Otherwise it shows a
 * confirm dialog, provided the host and activity are live and the version check passes. The
 * dialog's two buttons run new PromptTasks with actions 1 and 2.
 */
package app.notch;

import android.app.Activity;

public final class PromptTask implements Runnable {
    public final int action;
    public final NotchBinder host;

    public PromptTask(NotchBinder host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                NotchBinder host = this.host;
                Activity context = (Activity) host.view;
                // When refraction is already on, this action simply switches it off with no
                // prompt.
                if (DeviceInfo2.isRealRefractionEnabled(context)) {
                    CallLabels.setSiriBackdropRefraction(context, false);
                    host.refreshSiriSwitch();
                    return;
                } else if (host.closed || context.isFinishing() || context.isDestroyed() || !ViewEffectUtils.isTiramisuOrLater()) {
                    return;
                } else {
                    CookNoticeDialog cookNoticeDialog = (CookNoticeDialog) host.listener;
                    if (cookNoticeDialog != null) {
                        cookNoticeDialog.showConfirmDialog("开启真实液态折射？", "背景只在唤醒时更新，\n切换页面需重新唤醒。\n\n内测功能可能增加性能负担，\n使用时可能出现卡顿或掉帧。\n\n无法启用时会恢复常规透明。\n如需磨砂，请关闭后再设置。", "暂不开启", "了解并开启", new PromptTask(host, 1), new PromptTask(host, 2));
                        return;
                    }
                    return;
                }
            case 1:
                NotchBinder host2 = this.host;
                // These checks are repeated because the host or activity may have closed while the
                // dialog was open. state must also be a FeatureRoute that is ready to advance.
                if (!host2.closed && ((FeatureRoute) host2.state).isReadyToAdvance()) {
                    Activity activity = (Activity) host2.view;
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    CallLabels.setSiriBackdropRefraction(activity, true);
                    host2.refreshSiriSwitch();
                    return;
                }
                return;
            // Reached by the decline button's action 2; it only refreshes the switch to show the
            // unchanged setting.
            default:
                NotchBinder notchBinder = this.host;
                notchBinder.refreshSiriSwitch();
                return;
        }
    }
}

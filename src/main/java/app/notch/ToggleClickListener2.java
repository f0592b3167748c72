package app.notch;

import android.view.View;

/**
 * Rows of the system island hider panel: 0 toggles remembering hidden apps, 1 restores every
 * hidden item after confirmation, 2 toggles hiding the native charge island.
 */
public final class ToggleClickListener2 implements View.OnClickListener {
    public final IslandSettingsPanel panel;
    public final IslandHider hider;
    public final int action;

    public ToggleClickListener2(IslandSettingsPanel panel, IslandHider hider, int action) {
        this.panel = panel;
        this.hider = hider;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        // Ignored while dialogs are not allowed or the panel is closed.
        if (!panel.dialogAllowed || panel.closed) {
            return;
        }
        NotificationModel model = panel.currentModel;
        switch (action) {
            case 0:
                if (hider.canModify()) {
                    NotchUtils.getHiddenPrefs(hider.activity).edit()
                            .putBoolean("remember_apps", !model.rememberEnabled).apply();
                    hider.pushState();
                }
                break;
            case 1:
                panel.showConfirm("恢复全部隐藏项目？", "将尝试恢复本页保存的全部隐藏项目。", "恢复",
                        new ActionRunner(hider, 1), new ActionRunner(hider, 0));
                break;
            default:
                if (hider.canModify()) {
                    ChargeIslandHelper.setNativeChargeHidden(hider.activity, !model.autoHidden);
                    hider.pushState();
                }
                break;
        }
    }
}

/*
 * Runs one settings-page action for NotchMorePage, chosen by the type code. Type 0 toggles
 * auto-hide: it closes an open overlay, turns the setting off, opens an IdleSettingsRequest with
 * types 8 and 9 as confirm and cancel when the feature check fails, or applies auto-hide directly.
 * Type 1 saves the notch position and type 2 toggles triple island mode behind a membership gate.
 * Types 3 and 4 set the second notch position flag, types 5 to 7 choose theme modes 1 to 3, and
 * any other code refreshes the UI.
 */
package app.notch;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

public final class SettingsTask implements Runnable {

    public final int type;

    public final NotchMorePage page;

    public SettingsTask(NotchMorePage page, int type) {
        this.type = type;
        this.page = page;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                NotchMorePage page = this.page;
                if (page.isActive()) {
                    // An existing overlay means a request is already open, so this run only
                    // dismisses it and does not toggle anything.
                    IdleSettingsRequest manager = page.overlay;
                    if (manager != null) {
                        if (manager != null) {
                            manager.close();
                        }
                        page.overlay = null;
                    } else if (page.prefs.isFlagOn("key_auto_hide_at_unused")) {
                        page.prefs.setBoolean("key_auto_hide_at_unused", false);
                        page.refreshSettingsUi();
                        page.withSession(new SessionAction(1), false);
                    } else if (!SettingsHelper.checkFeature(page.activity, 5)) {
                        long token = page.generation;
                        ConditionCheck2 allowed = new ConditionCheck2(3, token, page);
                        SettingsTask confirmTask = new SettingsTask(page, 8);
                        SettingsTask cancelTask = new SettingsTask(page, 9);
                        Activity ui = page.activity;
                        AppSettingsHelper settings = page.prefs;
                        IdleSettingsRequest manager2 = new IdleSettingsRequest(ui, settings, allowed, confirmTask, cancelTask);
                        // The overlay is stored before canRun is checked, so a later type 0 run
                        // finds it even if it was closed at once here.
                        page.overlay = manager2;
                        if (!manager2.canRun()) {
                            manager2.close();
                        } else {
                            manager2.scheduleIdle();
                        }
                    } else {
                        page.applyAutoHide();
                    }
                }
                return;
            case 1:
                NotchMorePage page2 = this.page;
                boolean isSecondCamera = page2.isSecondCamera;
                AppSettingsHelper prefs = page2.prefs;
                // X is saved with the last argument true and Y with false, and both use the page's
                // current second-camera flag.
                prefs.saveNotchPosition(prefs.notchSettings.getXCoordinate(), isSecondCamera, true);
                boolean isSecondCamera2 = page2.isSecondCamera;
                prefs.saveNotchPosition(prefs.notchSettings.getYCoordinate(), isSecondCamera2, false);
                page2.syncSliders();
                page2.withSession(new SessionAction(4), false);
                return;
            case 2:
                NotchMorePage page3 = this.page;
                if (page3.isActive()) {
                    ModeFlags state = CookUtils.readTripleIslandState(page3.prefs.islandPrefs);
                    // Turning triple mode on requires the duo capability. Without it, the
                    // membership check runs and this action stops, and a null, finishing or
                    // destroyed activity also stops it.
                    if (!state.triple) {
                        Activity activity = page3.activity;
                        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                            if (!CookUtils.isCapabilityActive(activity, "feature.duo")) {
                                MembershipGuard.verifyMembership(activity, "feature.duo", new ActivityActionRunnable(activity, 11));
                                return;
                            }
                        } else {
                            return;
                        }
                    }
                    // Enabling uses (true, true, false). Disabling sets the first flag false and
                    // keeps the current dual and auto values.
                    ModeFlags target = !state.triple ? new ModeFlags(true, true, false) : new ModeFlags(false, state.dual, state.auto);
                    TaskDispatcher apply = new TaskDispatcher(page3, 9, target);
                    // The confirmation dialog receives apply and a type-10 task, which falls to
                    // the default branch and only refreshes the UI.
                    if (ContextHelper.requiresConfirmation(state, target)) {
                        View root = page3.root;
                        new CookNoticeDialog(root).showConfirmDialog("启用三超级岛", "启用三超级岛将关闭“自动展开活动超级岛”。是否继续？", "暂不开启", "了解并开启", apply, new SettingsTask(page3, 10));
                        return;
                    } else {
                        apply.run();
                        return;
                    }
                }
                return;
            case 3:
                NotchMorePage page4 = this.page;
                page4.prefs.setBoolean("second_round_notch_pos", false);
                page4.refreshSettingsUi();
                page4.withSession(new SessionAction(7), false);
                return;
            case 4:
                NotchMorePage page5 = this.page;
                page5.prefs.setBoolean("second_round_notch_pos", true);
                page5.refreshSettingsUi();
                page5.withSession(new SessionAction(7), false);
                return;
            case 5:
                this.page.setThemeMode(1);
                return;
            case 6:
                this.page.setThemeMode(2);
                return;
            case 7:
                this.page.setThemeMode(3);
                return;
            case 8:
                NotchMorePage page6 = this.page;
                // Types 8 and 9 are the overlay's confirm and cancel callbacks. Both clear
                // page.overlay first, so the next type 0 run does not treat the request as still
                // open.
                page6.overlay = null;
                page6.applyAutoHide();
                return;
            case 9:
                NotchMorePage page7 = this.page;
                page7.overlay = null;
                page7.refreshSettingsUi();
                PaymentDialog.showVipDialog(page7.activity, 6, null);
                return;
            default:
                NotchMorePage page8 = this.page;
                page8.refreshSettingsUi();
                return;
        }
    }
}

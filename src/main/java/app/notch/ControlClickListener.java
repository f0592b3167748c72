/*
 * Handles clicks on an alert panel's controls, with one listener per control and the int kind
 * choosing the action. Most kinds read the panel's current DisplayConfig and then do one of three
 * things: step a numeric limit through a panel setter; toggle one boolean by building a
 * replacement DisplayConfig, refreshing and saving it; or pass flags to applyFlags. Kind 4 plays a
 * preview animation on the panel's CookDuoView, then tries to present the runtime view in the
 * notch scroller and falls back to a toast. The panel's config is read again on every click, so
 * each click sees the changes made by earlier ones.
 */
package app.notch;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;

import cook.duo.CookDuoView;

public final class ControlClickListener implements View.OnClickListener {
    /**
     * Selects the branch of onClick. Kinds 0 to 10 each have their own case, and any other value,
     * including a negative one, runs the default case.
     */
    public final int kind;
    public final AlertPanel panel;

    public ControlClickListener(AlertPanel panel, int kind) {
        this.kind = kind;
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        AlertPanel panel = this.panel;

        switch (this.kind) {
            case 0: {
                DisplayConfig config = panel.config;
                boolean isSpecial = config.isSpecial;
                boolean isCompact = config.isCompact;
                // Passes the special flag unchanged and the compact flag inverted, so repeated
                // clicks flip compact mode back and forth.
                panel.applyFlags(8, isSpecial, !isCompact);
                return;
            }
            case 1: {
                // Steps the maximum percent down by 5, so 40 becomes 35. No bound is checked here,
                // so any limit is left to setMaxPercent.
                int percent = panel.config.maxPercent - 5;
                panel.setMaxPercent(percent);
                return;
            }
            case 2: {
                int percent = panel.config.maxPercent + 5;
                panel.setMaxPercent(percent);
                return;
            }
            case 3: {
                // Steps the count down by one; kind 5 is the matching increase.
                int count = panel.config.maxCount - 1;
                panel.setMaxCount(count);
                return;
            }
            case 4:
                // The whole kind 4 action, including the notch attempt and the toast below,
                // happens only while the panel reports itself editable.
                if (panel.isEditable()) {
                    if (panel.isEditable()) {
                        CookDuoView preview = panel.preview;
                        // Motion data is looked up once per panel and the answer is cached in
                        // hasMotionData, so later clicks skip the load.
                        if (!panel.motionChecked) {
                            panel.hasMotionData = ComplexColor.loadMotionData(preview.getContext()) != null;
                            panel.motionChecked = true;
                        }

                        // The animation is skipped unless motion data exists, the preview has a
                        // non-zero width, and a template can be built for the current maximum
                        // percent.
                        if (panel.hasMotionData && preview.getWidth() > 0
                                && preview.buildTemplate(panel.config.maxPercent) != null) {
                            // Stops the previous animation before panel.animator is replaced
                            // below.
                            panel.stopAnimation();
                            preview.setStyle(0);
                            int divisor = panel.config.divisor;
                            int direction;
                            BatteryState end;
                            // Only divisors 2 and 3 get an end state; any other divisor animates
                            // with a null end and direction 0.
                            if (divisor != 2 && divisor != 3) {
                                direction = 0;
                                end = null;
                            } else {
                                boolean halved = divisor == 2;
                                BatteryState state = preview.batteryState;
                                int level = state.batteryLevel;
                                // Divisor 2 gives -1, 1 and 0 for the cfg, dir and repeat slots
                                // and direction 1; divisor 3 gives 3, 3 and 1 and direction 2.
                                // Level, cell level, charging, connection type and minute are
                                // copied from the preview's current state in the constructor's own
                                // argument order.
                                int cfg = halved ? -1 : 3;
                                int dir = halved ? 1 : 3;
                                int repeat = halved ? 0 : 1;
                                int scale = state.cellLevel;
                                int tint = state.charging;
                                int alpha = state.connectionType;
                                long duration = state.minute;
                                end = new BatteryState(level, scale, cfg, dir, alpha, duration, repeat, tint);
                                direction = halved ? 1 : 2;
                            }

                            // The transition is built from the current battery state toward end,
                            // and frameTime is zeroed before the new animation starts.
                            preview.renderState = new ColorTransition(end, preview.batteryState, direction);
                            preview.frameTime = 0L;
                            int steps = panel.config.maxCount;
                            ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
                            panel.animator = animator;
                            // The duration comes from a TimeWarp built with the panel's step count
                            // and applied to a fixed base, so the step count changes the timing;
                            // the updater receives the same count.
                            animator.setDuration(new TimeWarp(steps).warp(7905L));
                            animator.setInterpolator(new LinearInterpolator());
                            animator.addUpdateListener(new DuoAnimationUpdater(panel, steps));
                            // The end listener is handed both the panel and this animator
                            // instance.
                            animator.addListener(new AnimationEndListener(panel, animator, 0));
                            animator.start();
                        }
                    }

                    LiveAlertsController alerts = panel.alerts;
                    // Runs whether or not the preview animated, but only while the alerts
                    // controller is open and its preferences select event end mode one.
                    if (!alerts.closed && RenderHelper.isEventEndModeOne((SharedPreferences) alerts.prefs)) {
                        DynamicNotchScroller scroller = AppHolder.getScroller();
                        View runtimeView;
                        if (scroller == null) {
                            runtimeView = null;
                        } else {
                            // A missing scroller means no runtime view, which leads straight to
                            // the toast.
                            runtimeView = scroller.findViewWithTag("cook_duo_runtime");
                        }

                        if (runtimeView instanceof CookDuoView) {
                            CookDuoView duoView = (CookDuoView) runtimeView;
                            NotchController controller = duoView.runtime;
                            if (controller != null && controller.isFeatureEnabled()) {
                                NotchController current = duoView.runtime;
                                // When present reports success the click is finished and no toast
                                // appears.
                                if (current.vectorController.present(scroller, current, 1, true, false, null)) {
                                    return;
                                }
                            }
                        }

                        // Shown when the runtime view is absent, has no enabled controller, or
                        // present returns false. It tells the user that the in-page preview played
                        // but the top area did not expand.
                        String message = "已播放页内预览，顶部暂未展开";
                        Activity activity = (Activity) alerts.host;
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 5: {
                int count = panel.config.maxCount + 1;
                panel.setMaxCount(count);
                break;
            }
            case 6:
                panel.selectMode(2);
                break;
            case 7:
                panel.selectMode(3);
                break;
            case 8: {
                DisplayConfig config8 = panel.config;
                boolean wasMuted = config8.isMuted;
                boolean muted = !wasMuted;
                // wasMuted always differs from muted, so the change is gated only by the panel
                // being enabled and not busy.
                if (panel.enabled && !panel.busy && wasMuted != muted) {
                    // DisplayConfig is replaced rather than edited: every field is copied and only
                    // isMuted is inverted.
                    panel.config = new DisplayConfig(config8.mode, muted, config8.isLocked, config8.maxPercent, config8.maxCount, config8.divisor, config8.isVisible, config8.isSpecial, config8.isCompact);
                    // The config is read back after refreshState, so saveSetting stores whatever
                    // panel.config holds at that point, tagged 2.
                    panel.refreshState();
                    DisplayConfig updated = panel.config;
                    panel.alerts.saveSetting(updated, 2);
                }
                break;
            }
            case 9: {
                boolean locked = !panel.config.isLocked;
                // Kinds 9 and 10 are gated by isEditable instead of enabled and busy, and they
                // save with tags 3 and 6.
                if (panel.isEditable()) {
                    DisplayConfig config9 = panel.config;
                    if (config9.isLocked != locked) {
                        panel.config = new DisplayConfig(config9.mode, config9.isMuted, locked, config9.maxPercent, config9.maxCount, config9.divisor, config9.isVisible, config9.isSpecial, config9.isCompact);
                        panel.refreshState();
                        DisplayConfig updated = panel.config;
                        panel.alerts.saveSetting(updated, 3);
                    }
                }
                break;
            }
            case 10: {
                boolean visible = !panel.config.isVisible;
                if (panel.isEditable()) {
                    DisplayConfig config10 = panel.config;
                    if (config10.isVisible != visible) {
                        panel.config = new DisplayConfig(config10.mode, config10.isMuted, config10.isLocked, config10.maxPercent, config10.maxCount, config10.divisor, visible, config10.isSpecial, config10.isCompact);
                        panel.refreshState();
                        DisplayConfig updated = panel.config;
                        panel.alerts.saveSetting(updated, 6);
                    }
                }
                break;
            }
            default: {
                DisplayConfig config = panel.config;
                // Any unlisted kind inverts the special flag and keeps compact as it is, passing
                // flag value 7 instead of kind 0's 8.
                boolean special = !config.isSpecial;
                boolean compact = config.isCompact;
                panel.applyFlags(7, special, compact);
            }
        }
    }
}

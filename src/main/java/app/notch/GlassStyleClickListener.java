/*
 * Click handler for choosing a glass effect, where switching one on asks for confirmation first.
 * Modes 0 and 1 switch the bottom bar's navigation effect. A click does nothing when that effect
 * is already active; otherwise it shows a confirm dialog whose confirm action is a
 * NavigationModeTask carrying the target mode. Mode 2 handles the expanded style cards: turning
 * liquid glass off happens at once, while turning it on goes through a confirm dialog.
 */
package app.notch;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import java.util.function.BooleanSupplier;

public final class GlassStyleClickListener implements View.OnClickListener {
        public final int mode;
        /**
         * Typed as KeyEvent.Callback because both Activity (modes 0 and 1) and View (mode 2)
         * implement it.
         */
        public final KeyEvent.Callback target;
        public final CookNoticeDialog panel;
        public final Object condition;

        public GlassStyleClickListener(Activity activity, CookNoticeDialog panel, ThemedTextLayout layout, int mode) {
            this.mode = mode;
            this.target = activity;
            this.panel = panel;
            this.condition = layout;
        }

        public GlassStyleClickListener(View target, BooleanSupplier condition) {
            mode = 2;
            this.target = target;
            this.condition = condition;
            // Mode 2 builds its own dialog around the target view instead of taking one from the
            // caller.
            this.panel = new CookNoticeDialog(target);
        }

        @Override
        public final void onClick(View view) {
            switch (mode) {
                case 0:
                    Activity activity = (Activity) target;
                    if (AppSupport.getNavigationEffectMode(activity) != 0) {
                        NavigationModeTask task = new NavigationModeTask(activity, (ThemedTextLayout) condition, 0);
                        panel.showConfirmDialog("开启磨砂玻璃底栏？",
                                "磨砂会实时模糊背景，\n部分机型可能增加耗电，\n滑动时可能出现卡顿或掉帧。\n\n可随时切回液态玻璃。",
                                "暂不开启", "了解并开启", task, new SessionOptions(4));
                    }
                    break;
                case 1:
                    activity = (Activity) target;
                    if (AppSupport.getNavigationEffectMode(activity) != 1) {
                        NavigationModeTask task = new NavigationModeTask(activity, (ThemedTextLayout) condition, 1);
                        panel.showConfirmDialog("开启液态玻璃底栏？",
                                "液态玻璃会实时渲染折射效果，\n部分机型可能增加耗电，\n滑动时可能出现卡顿或掉帧。\n\n可随时切回磨砂玻璃。",
                                "暂不开启", "了解并开启", task, new SessionOptions(4));
                    }
                    break;
                default:
                    // When the supplier returns false, the click is ignored entirely.
                    if (!((BooleanSupplier)(condition)).getAsBoolean()) {
                        return;
                    }
                    View currentView = (View)target;
                    if (view != null) {
                        int clickedId = view.getId();
                        int classicCardId = Membership.getResourceId(currentView.getContext(), "cookExpandedStyleClassicCard", "id");
                        // A resource id of 0 is treated as not found, so the card check is skipped
                        // rather than matching a view that has no id.
                        if (classicCardId != 0 && clickedId == classicCardId) {
                            panel.dismissDialog();
                            CookUtils.setLiquidGlassEnabled(currentView.getContext(), false);
                            CookUtils.updateExpandedStyleViews(currentView);
                            break;
                        }
                        int liquidCardId = Membership.getResourceId(currentView.getContext(), "cookExpandedStyleLiquidCard", "id");
                        // While liquid glass is on, any click other than one on the liquid card
                        // switches back to classic.
                        if ((liquidCardId == 0 || clickedId != liquidCardId) && CookUtils.isLiquidGlassEnabled(currentView.getContext())) {
                            panel.dismissDialog();
                            CookUtils.setLiquidGlassEnabled(currentView.getContext(), false);
                            CookUtils.updateExpandedStyleViews(currentView);
                            break;
                        }
                    } else if (CookUtils.isLiquidGlassEnabled(currentView.getContext())) {
                        panel.dismissDialog();
                        CookUtils.setLiquidGlassEnabled(currentView.getContext(), false);
                        CookUtils.updateExpandedStyleViews(currentView);
                        break;
                    }
                    // Reached when the click turned nothing off. A tap on the liquid card while
                    // liquid glass is already on stops here. Otherwise the confirm dialog is
                    // shown, and its confirm action receives this listener and the view.
                    if (CookUtils.isLiquidGlassEnabled(currentView.getContext())) break;
                    this.panel.showConfirmDialog("开启液态玻璃样式？",
                            "液态玻璃会实时渲染折射效果，\n部分机型可能增加耗电，\n展开时可能出现卡顿或掉帧。\n\n可随时切回经典样式。",
                            "暂不开启", "了解并开启", new MainThreadResultRunnable(this, 1, currentView), new SessionOptions(4));
            }
        }
    }

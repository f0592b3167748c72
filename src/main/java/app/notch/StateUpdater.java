/*
 * Runnable whose kind selects one of three return actions on a NotchPresentGate. Kind 0 shows the
 * notification return view if the service mode allows it. When the window is idle it also switches
 * the scene to notification content. It then hides the round-count icon if no notification windows
 * remain. Kind 1 and any other kind act only when their return visibility reads 0: they cancel
 * pending work, reset state and bind the music or notification layout collapsed.
 */
package app.notch;

import android.view.View;

import java.util.List;

public final class StateUpdater implements Runnable {
    public final int kind;
    public final NotchPresentGate controller;

    public StateUpdater(NotchPresentGate returnPolicy, int i) {
        this.kind = i;
        this.controller = returnPolicy;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                NotchPresentGate returnPolicy = this.controller;
                NativeWindowOwner activeNativeWindows = returnPolicy.requireServiceState();
                boolean animating = false;
                // isModeAllowed(false) gates only the return view and the content switch; the
                // round-count check below runs either way.
                if (activeNativeWindows.isModeAllowed(false)) {
                    View view = returnPolicy.visibility.getNotificationReturnView();
                    if (view != null) {
                        returnPolicy.settings.owner2.showView(view);
                    }
                    if (returnPolicy.settings.owner2.config.isActive()) {
                        returnPolicy.settings.getClass();
                        // animating becomes true only when the config is active and a size
                        // animation is running, and it then blocks the content switch.
                        if (SizeAnimator.hasActiveAnimation()) {
                            animating = true;
                        }
                    }
                    NativeScene nativeScene = returnPolicy.settings.owner2;
                    // Content switches only when the scene is not locked, not animating and not
                    // busy, and then only for a non-negative notchState.
                    if (!nativeScene.config.locked && !animating && !nativeScene.isBusy()) {
                        NativeWindowOwner nativeWindowOwner = returnPolicy.settings.owner2.config;
                        if (nativeWindowOwner.notchState >= 0) {
                            // Every layout change in this class is preceded by this same
                            // cancel-then-reset order.
                            nativeWindowOwner.scheduler.cancelPending();
                            nativeWindowOwner.resetState();
                            ViewStateWrapper viewStateWrapper = returnPolicy.settings;
                            LayoutType content = LayoutType.NOTIFICATION;
                            viewStateWrapper.owner2.switcher.show(content);
                        }
                    }
                }
                List list = returnPolicy.requireServiceState().notificationWindows;
                // The round-count icon is hidden only when there are no notification windows and
                // it is recorded visible (0). 8 is View.GONE.
                if (list == null || list.isEmpty()) {
                    NotificationPresenter2 notificationPresenter2 = returnPolicy.settings.owner2.presenter;
                    NotchIconSlot notchIconSlot = NotchIconSlot.ROUND_COUNT;
                    if (notificationPresenter2.visibility(notchIconSlot) == 0) {
                        View parent = returnPolicy.settings.owner2.presenter.view(notchIconSlot);
                        if (parent != null) {
                            parent.setVisibility(View.GONE);
                        }
                        // The recorded state is set to GONE even when the view is null, so later
                        // visibility checks skip this work.
                        returnPolicy.settings.owner2.presenter.setVisibilityState(notchIconSlot, 8);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                NotchPresentGate returnPolicy2 = this.controller;
                // 0 is View.VISIBLE; any other value leaves the music layout untouched.
                if (returnPolicy2.visibility.getMusicReturnVisibility() == 0) {
                    ViewStateWrapper musicState = returnPolicy2.settings;
                    NativeWindowOwner musicOwner = musicState.owner2.config;
                    musicOwner.scheduler.cancelPending();
                    musicOwner.resetState();
                    LayoutType musicContent = LayoutType.MUSIC;
                    NativeScene musicOverlay = musicState.owner2;
                    musicOverlay.state.bindExpandedView(musicContent, null);
                    musicOverlay.session.setExpanded(false);
                    // With the never-disappear preference set, a DispatchRunnable7 of kind 2 is
                    // posted to the main handler, so it runs after this method returns.
                    if (musicOverlay.getPrefBoolean("key_never_notch_content_disappear", false)) {
                        musicOverlay.mainHandler.post(new DispatchRunnable7(musicState, 2));
                    }
                    musicState.owner2.session.layoutUpdater.refresh();
                    return;
                }
                return;
            default:
                NotchPresentGate returnPolicy3 = this.controller;
                if (returnPolicy3.visibility.getNotificationReturnVisibility() == 0) {
                    ViewStateWrapper viewStateWrapper = returnPolicy3.settings;
                    NativeWindowOwner noticeOwner = viewStateWrapper.owner2.config;
                    noticeOwner.scheduler.cancelPending();
                    noticeOwner.resetState();
                    LayoutType noticeContent = LayoutType.NOTIFICATION;
                    NativeScene noticeOverlay = viewStateWrapper.owner2;
                    noticeOverlay.state.bindExpandedView(noticeContent, null);
                    viewStateWrapper.owner2.session.layoutUpdater.refresh();
                    // Unlike the music branch, the layout refresh happens before the collapse
                    // here; the music branch collapses through setExpanded before refreshing.
                    noticeOverlay.session.collapseNotif(false);
                    return;
                }
                return;
        }
    }
}

package app.notch;

import android.content.SharedPreferences;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;

/**
 * Each action is one step. A step continues by wrapping a new NotchSelectTask with the next action
 * in a presenter gate.
 */
public final class NotchSelectTask implements Runnable {
    public final int action;
    public final NotchPresentGate presenter;
    public final ScheduledTask3 callback;

    public NotchSelectTask(NotchPresentGate presenter, ScheduledTask3 callback, int action) {
        this.action = action;
        this.presenter = presenter;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                {
                    NotchPresentGate presenter3 = presenter;
                    NativeScene primaryHost3 = presenter3.settings.owner2;
                    boolean multipleNotchEnabled = false;
                    // Multiple-notch mode counts only when the preference is on and the triple
                    // island is not active.
                    if (primaryHost3.getPrefBoolean("key_multiple_notch", false) && !CookUtils.isTripleIslandActive((SharedPreferences) primaryHost3.prefs.secondary)) {
                        multipleNotchEnabled = true;
                    }
                    DynamicNotchScroller svc3 = presenter3.requireServiceState().views.smallScroller;
                    // With no scroller, scrollerFn is null and never matches Music.
                    IslandType scrollerFn = svc3 == null ? null : svc3.getCurrentDynamicFunction();
                    boolean callSuppressedNow = presenter3.isCallSuppressed(scrollerFn);
                    ScheduledTask3 cb = callback;
                    // Non-music path: foreground gate, then action 2, then the unlocked gate.
                    // Music path: action 4, then action 6, then completeWhenVisible.
                    if (!multipleNotchEnabled || callSuppressedNow) {
                        presenter3.runWhenForeground(cb, new NotchSelectTask(presenter3, cb, 2));
                        return;
                    }
                    if (scrollerFn == IslandType.Music) {
                        presenter3.runWhenUnlocked(cb, new NotchSelectTask(presenter3, cb, 4));
                    } else {
                        presenter3.queryMusicEnabled(cb, new NotchResultTask(presenter3, cb, 2));
                    }
                    return;
                }
            case 1:
                presenter.completeWhenVisible(callback);
                return;
            case 2:
                {
                    NotchPresentGate presenter2 = presenter;
                    ScheduledTask3 cb2 = callback;
                    presenter2.runWhenUnlocked(cb2, new DispatchRunnable2(cb2, 19));
                    return;
                }
            case 3:
                // Visibility state 0 is reported as visible.
                Boolean visibleNow2 = presenter.visibility.getMusicReturnVisibility() == 0;
                callback.complete(visibleNow2, null);
                return;
            case 4:
                {
                    NotchPresentGate presenter4 = presenter;
                    ScheduledTask3 cb4 = callback;
                    presenter4.runWhenAllowed(cb4, new NotchSelectTask(presenter4, cb4, 6));
                    return;
                }
            case 5:
                {
                    NotchPresentGate presenter5 = presenter;
                    // Makes the same decision as action 0, but completes the callback directly
                    // without waiting on any gate.
                    NativeScene primaryHost5 = presenter5.settings.owner2;
                    boolean multipleNotchEnabled5 = false;
                    if (primaryHost5.getPrefBoolean("key_multiple_notch", false) && !CookUtils.isTripleIslandActive((SharedPreferences) primaryHost5.prefs.secondary)) {
                        multipleNotchEnabled5 = true;
                    }
                    DynamicNotchScroller svc5 = presenter5.requireServiceState().views.smallScroller;
                    IslandType scrollerFn5 = svc5 == null ? null : svc5.getCurrentDynamicFunction();
                    boolean callSuppressedNow5 = presenter5.isCallSuppressed(scrollerFn5);
                    ScheduledTask3 cb5 = callback;
                    if (!multipleNotchEnabled5 || callSuppressedNow5) {
                        cb5.complete(Boolean.FALSE, null);
                        return;
                    }
                    if (scrollerFn5 == IslandType.Music) {
                        cb5.complete(presenter5.isControlPanelVisible(), null);
                    } else {
                        presenter5.queryMusicEnabled(cb5, new NotchResultTask(presenter5, cb5, 0));
                    }
                    return;
                }
            case 6:
                presenter.completeWhenVisible(callback);
                return;
            default:
                // Waits on the allowed gate, then continues as action 1.
                NotchPresentGate presenter6 = presenter;
                ScheduledTask3 cb6 = callback;
                presenter6.runWhenAllowed(cb6, new NotchSelectTask(presenter6, cb6, 1));
                return;
        }
    }
}

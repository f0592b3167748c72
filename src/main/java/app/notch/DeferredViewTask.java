package app.notch;

import android.app.Notification;
import android.service.notification.StatusBarNotification;
import android.view.View;

import java.util.function.Consumer;

/**
 * A deferred step whose kind picks what owner and arg are; the creator of each kind passes the
 * matching pair, and an unknown kind throws.
 */
public final class DeferredViewTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object arg;

    public DeferredViewTask(Object owner, int kind, Object arg) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // The icon's bounce has been released: its slot views get their states back.
                NotchResizer sizeOwner = (NotchResizer) this.owner;
                if (!sizeOwner.isViewsDetached()) {
                    sizeOwner.restoreViewStates((View) this.arg);
                }
                return;
            }
            case 1: {
                // A cancelled size animation still releases its layout ticket and ends the range.
                NotchResizer.finishCallback((PendingLayoutRequest) this.owner);
                RangeController range = (RangeController) this.arg;
                if (range != null) {
                    range.finish("size-animation-cancel");
                }
                return;
            }
            case 2: {
                NativeWindowOwner windowOwner = (NativeWindowOwner) this.owner;
                AvatarCache.removeOverlay(windowOwner.windowManager, (View) this.arg);
                return;
            }
            case 3: {
                // Opening the card's content intent here bypasses the shade, so an auto-cancel
                // notification is removed as the shade would remove it.
                NotificationItem item = (NotificationItem) this.arg;
                StatusBarNotification sbn = item.notification;
                if (sbn != null && (sbn.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    NotificationSession.removeFromSystem(item);
                }
                return;
            }
            case 4: {
                DispatchingFutureTask future = (DispatchingFutureTask) this.owner;
                TaskGroup group = (TaskGroup) future.owner;
                group.futures.remove(future);
                if (!group.isActive() || future.isCancelled()) {
                    return;
                }
                try {
                    ((Consumer) this.arg).accept(future.get());
                } catch (Exception e) {
                    group.fail(e);
                }
                return;
            }
            case 10: {
                // A tapped sound option is stored and played once, then the ticks follow it.
                SiriAiSettingsPage page = (SiriAiSettingsPage) this.owner;
                if (page.closed || page.activity == null) {
                    return;
                }
                SummonSoundPlayer.onSummonRequested(page.activity, (String) this.arg);
                page.refreshSummonSound();
                return;
            }
            case 11: {
                MusicIslandController controller = (MusicIslandController) this.owner;
                try {
                    ((Cancelable) this.arg).cancel();
                } catch (Exception e) {
                    controller.host.logActionFailure(e);
                }
                return;
            }
            case 12: {
                if (!((MusicIslandController) this.owner).closed) {
                    ((Runnable) this.arg).run();
                }
                return;
            }
            case 13: {
                // The artwork is published: the music text update goes on for the source.
                ((NoticeTextExtractor) this.owner).extract((BindingHost) this.arg);
                return;
            }
            case 14:
                // A weather preference changed (PreferenceChangeListener kind 28, on main): the
                // small weather's settings update runs.
                ((SmallWeatherController) this.owner).dispatchRunnable.run();
                return;
            case 16: {
                CallSession session = (CallSession) this.owner;
                session.fail(NativeNotificationProducer.toException((Throwable) this.arg));
                return;
            }
            case 17: {
                if (((StopwatchController) this.owner).canRun()) {
                    ((Runnable) this.arg).run();
                }
                return;
            }
            case 21: {
                if (((TimerController) this.owner).isActive()) {
                    ((Runnable) this.arg).run();
                }
                return;
            }
            case 22: {
                // turnOn's show: the same permission and layout checks a torch change runs.
                TorchController torch = (TorchController) this.owner;
                RecordingTask task = (RecordingTask) this.arg;
                task.submit(new FlashlightSource(torch, 4), new FlashCallback(torch.torchCallback, task, 0));
                return;
            }
            case 23: {
                // The overlay is ready: wait for the island, then schedule the flash task.
                TorchModeListener gate = (TorchModeListener) this.owner;
                RecordingTask done = (RecordingTask) this.arg;
                TorchController torch = (TorchController) gate.target;
                done.subscribe(new CallbackDispatcher4(torch.host, 17), new FlashCallback(gate, done, 2));
                return;
            }
            case 24: {
                AnimatorAttachListener holder = (AnimatorAttachListener) this.owner;
                if (holder.pendingRunnable == this) {
                    holder.pendingRunnable = null;
                }
                ((Runnable) this.arg).run();
                return;
            }
            case 26: {
                ((VoipManager) this.owner).errorHandler.accept(this.arg);
                return;
            }
            case 28:
                // The row's hide confirm (ClickAction): the hider hides the record it was given.
                ((IslandSettingsPanel) this.owner).listener.hideRecord((NotificationRecord3) this.arg);
                return;
            default:
                throw new IllegalStateException("Unknown deferred view task kind " + this.kind);
        }
    }
}

/*
 * Handles notification-session callbacks by kind. Kind 0 reacts to removal events (event kind 3)
 * by taking the removed notification out of the service's window list and refreshing what the
 * presenter shows. The work is gated on the session observing and being started, the removal sync
 * being open and the current owner, and quiet periods since the last post and the last show. The
 * sync's pending refresh runnable is replaced on its handler, and a SessionOptions task then goes
 * to the main thread for each qualifying event.
 */
package app.notch;

import android.os.Handler;
import android.service.notification.StatusBarNotification;
import android.view.View;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.function.Consumer;

/**
 * Consumer for NotificationSession callbacks; {@link #kind} selects which callback it handles.
 *
 * Kind 0 handles notification events and drops removed notifications from the shown list.
 */
public final class NotificationEventConsumer implements Consumer {
    /**
     * With 0, accept takes a NotifEvent; with any other value it takes an Exception.
     */
    public final int kind;
    public final NotificationSession owner;

    public NotificationEventConsumer(NotificationSession session, int kind) {
        this.kind = kind;
        this.owner = session;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                NotificationSession session = this.owner;
                NotifEvent event = (NotifEvent) obj;
                // Only event kind 3 is acted on, and only while the session is observing and
                // started.
                if (session.observing && session.isStarted() && event.isValid() && event.kind == 3) {
                    ScopedResources dismisser = session.removalSync;
                    StatusBarNotification sbn = event.notification;
                    dismisser.getClass();
                    // The main-thread check comes before any state of the sync is read.
                    ScopedResources.requireMainThread();
                    if (!dismisser.closed) {
                        StateSync state = (StateSync) dismisser.target;
                        try {
                            // Both quiet periods must be exceeded. For example, an event 800 ms
                            // after the last post is ignored because 800 is not over 1000, and one
                            // 400 ms after the last show is ignored because 400 is not over 500.
                            if (dismisser.isCurrentOwner(state) && System.currentTimeMillis() - state.host.tracker.lastPostTime > 1000 && System.currentTimeMillis() - state.host.tracker.lastShownTime > 500) {
                                ArrayList<NotificationItem> list = state.service.notificationWindows;
                                if (list != null) {
                                    // The search and the filtering both read this snapshot, and
                                    // the service is given a newly built list rather than an
                                    // edited one.
                                    ArrayList<NotificationItem> snapshot = new ArrayList<>(list);
                                    boolean foundInList = false;
                                    for (NotificationItem item : snapshot) {
                                        if (ScopedResources.isSameStatusBarNotification(item.notification, sbn)) {
                                            foundInList = true;
                                            break;
                                        }
                                    }
                                    boolean removeCurrent = false;
                                    // When the notification is not in the list, it is matched
                                    // against the tracker's current item, which counts only while
                                    // nothing is pending. A match triggers a sync if state is
                                    // still the owner.
                                    if (!foundInList) {
                                        NotificationItem current = state.host.tracker.pendingCount() == 0 ? state.host.tracker.current : null;
                                        if (current != null && ScopedResources.isSameStatusBarNotification(current.notification, sbn)) {
                                            removeCurrent = true;
                                        }
                                        if (removeCurrent && dismisser.isCurrentOwner(state)) {
                                            state.syncState();
                                        }
                                    } else if (foundInList) {
                                        // Keeps every item that does not match, so all duplicates
                                        // of the removed notification are dropped.
                                        ArrayList<NotificationItem> remaining = new ArrayList<>();
                                        for (NotificationItem item : snapshot) {
                                            if (!ScopedResources.isSameStatusBarNotification(item.notification, sbn)) {
                                                remaining.add(item);
                                            }
                                        }
                                        ArrayList<NotificationItem> adapterList = new ArrayList<>(remaining);
                                        state.service.setNotificationWindows(adapterList);
                                        if (dismisser.isCurrentOwner(state)) {
                                            // Any earlier pending runnable is removed before a new
                                            // one is posted, so at most one is pending. A new one
                                            // is posted only while the NOTIFICATION slot is
                                            // VISIBLE.
                                            MultiTaskRunnable runnable = (MultiTaskRunnable) dismisser.pending;
                                            if (runnable != null) {
                                                ((Handler) dismisser.source).removeCallbacks(runnable);
                                            }
                                            dismisser.pending = null;
                                            if (state.host.visibilityState.expandedSlot(LayoutType.NOTIFICATION).visibility == View.VISIBLE) {
                                                MultiTaskRunnable other = new MultiTaskRunnable(dismisser, 0);
                                                dismisser.pending = other;
                                                ((Handler) dismisser.source).postDelayed(other, 1000);
                                            }
                                            // Ownership is checked again before syncing,
                                            // collecting and showing, so each step runs only while
                                            // state is still the current owner at that point.
                                            if (dismisser.isCurrentOwner(state)) {
                                                state.syncState();
                                                if (dismisser.isCurrentOwner(state)) {
                                                    ArrayList<NotificationItem> items = ScopedResources.collectNotifications(state);
                                                    if (dismisser.isCurrentOwner(state)) {
                                                        state.host.presenter.showItems(items, true);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception unused) {
                        }
                    }
                }
                // Tested again after the removal work, so the main-thread task is posted for every
                // qualifying event, whether or not the list changed and even if that work threw.
                if (session.observing && session.isStarted() && event.isValid() && event.kind == 3) {
                    NotchFocusController.runOnMain(new SessionOptions(1));
                    return;
                }
                return;
            default:
                NotificationSession owner = this.owner;
                Exception exc = (Exception) obj;
                owner.getClass();
                if (!(exc == null || (exc instanceof CancellationException))) {
                    return;
                }
                return;
        }
    }
}

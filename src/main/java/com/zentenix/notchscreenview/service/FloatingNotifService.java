package com.zentenix.notchscreenview.service;

import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import app.notch.ListenerRegistration;
import app.notch.NotifEvent;
import app.notch.StateEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * Notification listener that feeds the island. It keeps a static snapshot of the active
 * notifications and whether it is connected, and hands every change to its listeners on the main
 * thread: subscribers get a NotifEvent (1 connected with the full list, 2 posted, 3 removed,
 * 5 disconnected), observers get a StateEvent whenever the connection changes.
 */
public final class FloatingNotifService extends NotificationListenerService {

    public static final int EVENT_CONNECTED = 1;
    public static final int EVENT_POSTED = 2;
    public static final int EVENT_REMOVED = 3;
    public static final int EVENT_DISCONNECTED = 5;

    /** Connection state and active notifications at one moment; never changed once made. */
    public static final class Snapshot {
        public final boolean connected;
        public final List<StatusBarNotification> notifications;

        public Snapshot(boolean connected, List<StatusBarNotification> notifications) {
            this.connected = connected;
            this.notifications = Collections.unmodifiableList(notifications);
        }
    }

    /** The connected listener, or null. */
    public static volatile FloatingNotifService instance;
    public static volatile Snapshot state = new Snapshot(false, new ArrayList<>());
    /** Notification event subscribers (ListenerRegistration kind 0); main thread only. */
    public static final ArrayList<Consumer> primaryListeners = new ArrayList<>();
    /** Connection observers (ListenerRegistration kind 1); main thread only. */
    public static final ArrayList<Consumer> secondaryListeners = new ArrayList<>();

    public static void ensureMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("FloatingNotifService listeners belong to the main thread");
        }
    }

    /** Adds a notification event subscriber; closing the result removes it. */
    public static ListenerRegistration subscribe(Consumer listener) {
        ensureMainThread();
        primaryListeners.add(listener);
        return new ListenerRegistration(listener, 0);
    }

    /** Adds a connection observer, told of each later connect or disconnect. */
    public static ListenerRegistration registerListenerObserver(Consumer observer) {
        ensureMainThread();
        secondaryListeners.add(observer);
        return new ListenerRegistration(observer, 1);
    }

    /** True while the connected listener holds a notification with this key. */
    public static boolean isTracked(String key) {
        if (key == null) {
            return false;
        }
        Snapshot current = state;
        if (!current.connected) {
            return false;
        }
        for (StatusBarNotification sbn : current.notifications) {
            if (key.equals(sbn.getKey())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        instance = this;
        List<StatusBarNotification> active = new ArrayList<>();
        try {
            StatusBarNotification[] posted = getActiveNotifications();
            if (posted != null) {
                for (StatusBarNotification sbn : posted) {
                    if (sbn != null) {
                        active.add(sbn);
                    }
                }
            }
        } catch (RuntimeException ignored) {
            // Access can be revoked between the bind and this call; the list then starts empty.
        }
        state = new Snapshot(true, active);
        dispatch(EVENT_CONNECTED, null);
        notifyObservers();
    }

    @Override
    public void onListenerDisconnected() {
        disconnect();
        super.onListenerDisconnected();
    }

    @Override
    public void onDestroy() {
        disconnect();
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn, RankingMap rankingMap) {
        if (sbn == null || instance != this) {
            return;
        }
        // A repost of the same key replaces the earlier entry.
        List<StatusBarNotification> active = new ArrayList<>(state.notifications);
        removeKey(active, sbn.getKey());
        active.add(sbn);
        state = new Snapshot(true, active);
        dispatch(EVENT_POSTED, sbn);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn, RankingMap rankingMap) {
        if (sbn == null || instance != this) {
            return;
        }
        List<StatusBarNotification> active = new ArrayList<>(state.notifications);
        removeKey(active, sbn.getKey());
        state = new Snapshot(true, active);
        dispatch(EVENT_REMOVED, sbn);
    }

    private void disconnect() {
        if (instance != this) {
            return;
        }
        instance = null;
        state = new Snapshot(false, new ArrayList<>());
        dispatch(EVENT_DISCONNECTED, null);
        notifyObservers();
    }

    private static void removeKey(List<StatusBarNotification> list, String key) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getKey().equals(key)) {
                list.remove(i);
            }
        }
    }

    /** Listener callbacks arrive on the main thread; a copy lets a listener close itself. */
    private void dispatch(int kind, StatusBarNotification sbn) {
        NotifEvent event = new NotifEvent(kind, this, state, sbn);
        for (Consumer listener : new ArrayList<>(primaryListeners)) {
            listener.accept(event);
        }
    }

    private static void notifyObservers() {
        StateEvent event = new StateEvent(state.connected);
        for (Consumer observer : new ArrayList<>(secondaryListeners)) {
            observer.accept(event);
        }
    }
}

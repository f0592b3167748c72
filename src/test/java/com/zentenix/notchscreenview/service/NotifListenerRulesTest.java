package com.zentenix.notchscreenview.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import app.notch.ListenerRegistration;
import app.notch.NotifEvent;
import app.notch.StateEvent;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationListenerService;

/** J21: what the listener passes on, and when it passes nothing. */
@RunWith(RobolectricTestRunner.class)
public class NotifListenerRulesTest {
    private final List<ListenerRegistration> registrations = new ArrayList<>();
    private ServiceController<FloatingNotifService> controller;

    private static StatusBarNotification posted(String pkg, int id) {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "island")
                .setContentTitle("Hello").build();
        return new StatusBarNotification(pkg, pkg, id, null, 0, 0, notification, Process.myUserHandle(), null,
                System.currentTimeMillis());
    }

    @Before
    public void noListenerLeft() {
        FloatingNotifService.instance = null;
        FloatingNotifService.state = new FloatingNotifService.Snapshot(false, new ArrayList<>());
        controller = Robolectric.buildService(FloatingNotifService.class).create();
    }

    @After
    public void stop() {
        registrations.forEach(ListenerRegistration::close);
        controller.destroy();
    }

    @Test
    public void aListenerNotConnectedPassesNothingOn() {
        List<NotifEvent> heard = new ArrayList<>();
        registrations.add(FloatingNotifService.subscribe(event -> heard.add((NotifEvent) event)));
        StatusBarNotification chat = posted("com.example.chat", 1);

        controller.get().onNotificationPosted(chat, null);

        assertTrue(heard.isEmpty());
        assertFalse(FloatingNotifService.isTracked(chat.getKey()));
        assertFalse(FloatingNotifService.state.connected);
    }

    @Test
    public void connectingTakesInTheNotificationsAlreadyShown() {
        StatusBarNotification earlier = posted("com.example.mail", 3);
        ShadowNotificationListenerService shadow = Shadow.extract(controller.get());
        shadow.addActiveNotification(earlier);
        List<NotifEvent> heard = new ArrayList<>();
        registrations.add(FloatingNotifService.subscribe(event -> heard.add((NotifEvent) event)));

        controller.get().onListenerConnected();

        assertTrue(FloatingNotifService.isTracked(earlier.getKey()));
        assertEquals(1, heard.size());
        assertEquals(FloatingNotifService.EVENT_CONNECTED, heard.get(0).kind);
        assertEquals(1, heard.get(0).snapshot.notifications.size());
    }

    @Test
    public void observersHearConnectAndDisconnectOnly() {
        List<Boolean> states = new ArrayList<>();
        registrations.add(FloatingNotifService.registerListenerObserver(event -> states.add(((StateEvent) event).flag)));

        controller.get().onListenerConnected();
        controller.get().onNotificationPosted(posted("com.example.chat", 2), null);
        controller.get().onListenerDisconnected();

        assertEquals(List.of(true, false), states);
        assertFalse("a disconnected listener tracks nothing", FloatingNotifService.state.connected);
    }
}

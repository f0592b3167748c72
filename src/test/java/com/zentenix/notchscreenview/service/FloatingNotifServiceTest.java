package com.zentenix.notchscreenview.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import app.notch.ListenerRegistration;
import app.notch.NotifEvent;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class FloatingNotifServiceTest {

    private static StatusBarNotification posted(String pkg, int id, String title) {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "island")
                .setContentTitle(title).build();
        return new StatusBarNotification(pkg, pkg, id, null, 0, 0, notification, Process.myUserHandle(), null,
                System.currentTimeMillis());
    }

    @Test
    public void listenerKeepsTheActiveNotificationsAndTellsItsSubscribers() {
        List<Integer> kinds = new ArrayList<>();
        ListenerRegistration registration = FloatingNotifService.subscribe(event -> kinds.add(((NotifEvent) event).kind));
        ServiceController<FloatingNotifService> controller = Robolectric.buildService(FloatingNotifService.class).create();
        FloatingNotifService service = controller.get();
        service.onListenerConnected();

        StatusBarNotification chat = posted("com.example.chat", 7, "Hello");
        service.onNotificationPosted(chat, null);
        service.onNotificationPosted(posted("com.example.chat", 7, "Hello again"), null);
        assertTrue(FloatingNotifService.isTracked(chat.getKey()));
        assertEquals("a repost replaces the entry", 1, FloatingNotifService.state.notifications.size());

        service.onNotificationRemoved(chat, null);
        assertFalse(FloatingNotifService.isTracked(chat.getKey()));

        controller.destroy();
        assertFalse(FloatingNotifService.state.connected);
        assertEquals(List.of(FloatingNotifService.EVENT_CONNECTED, FloatingNotifService.EVENT_POSTED,
                FloatingNotifService.EVENT_POSTED, FloatingNotifService.EVENT_REMOVED,
                FloatingNotifService.EVENT_DISCONNECTED), kinds);

        registration.close();
        service.onListenerConnected();
        assertEquals("a closed registration hears nothing more", 5, kinds.size());
    }
}

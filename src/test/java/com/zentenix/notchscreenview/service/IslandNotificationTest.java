package com.zentenix.notchscreenview.service;

import static app.notch.IslandTestBase.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Person;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.notch.LayoutType;
import app.notch.MultiNotifPage;
import app.notch.NativeScene;
import app.notch.NativeWindowOwner;
import app.notch.NotchLayoutType;
import app.notch.NotificationPanelView;
import app.notch.NotificationItem;
import app.notch.NotificationSession;
import com.telrevia.cook.R;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/** J20 + J21: a notification the listener receives shows on the island. */
@RunWith(RobolectricTestRunner.class)
public class IslandNotificationTest {
    private ServiceController<MyAccesibilityService> island;
    private ServiceController<FloatingNotifService> listener;

    private static StatusBarNotification posted(String title, String text) {
        return posted(title, text, 7, System.currentTimeMillis());
    }

    private static StatusBarNotification posted(String title, String text, int id, long when) {
        Context app = RuntimeEnvironment.getApplication();
        Notification notification = new Notification.Builder(app, "chat").setContentTitle(title).setContentText(text)
                .setSmallIcon(android.R.drawable.ic_dialog_info).setWhen(when).build();
        return new StatusBarNotification("com.example.chat", "com.example.chat", id, null, 0, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

    /** The island works through background executors: waits (at most 3 s) until the condition holds. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (long start = System.currentTimeMillis(); System.currentTimeMillis() - start < 3000; ) {
            // The island's clock moves on with the wait, so its frames come as on a device.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** Moves the island's clock on by ms in small steps, letting its background work keep up. */
    private static void advance(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** The tap lands on the collapsed island that shows (the small page, or the empty island). */
    private static void tapIsland(NativeWindowOwner owner) {
        tap(owner.views.realCollapsedLayout.getAlpha() > 0.01f
                ? owner.views.realCollapsedLayout : owner.views.emptyCollapsedLayout);
    }

    /** A tap on the island shows only the notification page, not the idle spring. */
    private static void noIdleSpring() {
        RuntimeEnvironment.getApplication().getSharedPreferences("cook_idle_feedback_settings", Context.MODE_PRIVATE)
                .edit().putBoolean("idle_qspring_enabled", false).commit();
    }

    /**
     * Posts the notification (also to the status bar) and taps the island: the single page is set
     * up (its listeners bound) and opened, its card in its shown state.
     */
    private NotificationPanelView openSinglePage(StatusBarNotification sbn) throws Exception {
        noIdleSpring();
        start(true);
        NativeWindowOwner owner = MyAccesibilityService.activeNativeWindows();
        shadowOf(listener.get()).addActiveNotification(sbn);
        listener.get().onNotificationPosted(sbn, null);
        assertTrue(await(() -> owner.notificationWindows.size() == 1));
        tapIsland(owner);
        NotificationPanelView page = owner.featureController.session.viewRegistry;
        assertTrue(await(() -> page.ready && page.findView(R.id.notifSingleSizeLayout, View.class).getAlpha() == 1f));
        // The page's controls act on the notification the small page shows, once it shows.
        assertTrue(await(() -> owner.featureController.state.smallSlot(NotchLayoutType.NOTIFICATION).visibility == View.VISIBLE));
        return page;
    }

    /** Small notifications only (style notif_2): a new post brings up the small page, no popup. */
    private void start(boolean notificationsOn) throws Exception {
        start(notificationsOn, "notif_2");
    }

    private void start(boolean notificationsOn, String style) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("mySmartPreference", Context.MODE_PRIVATE)
                .edit().putBoolean("isNotifEnabled", notificationsOn).putString("notif_style", style).commit();
        island = IslandServiceTest.connect(true);
        // From here frames come as the clock advances, as on a device, not at once on each post:
        // while a page shows, the island polls the side windows frame by frame, which would keep
        // an idling main looper busy for good.
        ShadowChoreographer.setPaused(true);
        listener = Robolectric.buildService(FloatingNotifService.class).create();
        listener.get().onListenerConnected();
    }

    @Before
    public void nothingLeft() {
        MyAccesibilityService.instance = null;
        FloatingNotifService.instance = null;
    }

    @After
    public void stop() {
        if (listener != null) {
            listener.destroy();
        }
        if (island != null) {
            island.destroy();
        }
    }

    @Test
    public void aPostedNotificationShowsOnTheIsland() throws Exception {
        start(true);
        NativeWindowOwner owner = MyAccesibilityService.activeNativeWindows();

        listener.get().onNotificationPosted(posted("Hello island", "Body text"), null);

        assertTrue(await(() -> !owner.notificationWindows.isEmpty()));
        ArrayList shown = owner.notificationWindows;
        assertEquals(1, shown.size());
        NotificationItem item = (NotificationItem) shown.get(0);
        assertEquals("Hello island", item.title);
        assertEquals("Body text", item.text.trim());
        TextView count = owner.views.realSmallLayout.findViewById(R.id.txtNumberNotifCollaps);
        await(() -> count.getText().length() > 0);
        assertEquals("1", count.getText().toString());
        // The small notification page comes up for it.
        assertTrue(await(count::isShown));
    }

    @Test
    public void aNotificationRemovedFromTheStatusBarLeavesTheIsland() throws Exception {
        start(true);
        NativeWindowOwner owner = MyAccesibilityService.activeNativeWindows();
        StatusBarNotification sbn = posted("Hello island", "Body text");
        listener.get().onNotificationPosted(sbn, null);
        TextView count = owner.views.roundedSmallLayout.findViewById(R.id.txtNumberNotif2Round);
        assertTrue(await(() -> !owner.notificationWindows.isEmpty() && "1".contentEquals(count.getText())));
        // The island ignores a removal within 500 ms of showing the notification.
        Thread.sleep(600);

        listener.get().onNotificationRemoved(sbn, null);

        assertTrue(await(() -> owner.notificationWindows.isEmpty()));
        assertTrue(await(() -> count.getVisibility() == View.GONE));
    }

    @Test
    public void theIslandsClearTakesTheNotificationOffTheListAndTheStatusBar() throws Exception {
        start(true);
        NativeWindowOwner owner = MyAccesibilityService.activeNativeWindows();
        StatusBarNotification sbn = posted("Hello island", "Body text");
        shadowOf(listener.get()).addActiveNotification(sbn);
        listener.get().onNotificationPosted(sbn, null);
        assertTrue(await(() -> !owner.notificationWindows.isEmpty()));

        NotificationSession.refreshNotification(owner.featureController.session,
                (NotificationItem) owner.notificationWindows.get(0));

        assertTrue(owner.notificationWindows.isEmpty());
        assertEquals(0, listener.get().getActiveNotifications().length);
    }

    @Test
    public void tappingTheIslandOpensTheNotificationPageWithItsTitleAndText() throws Exception {
        // With the idle spring feedback on, a tap on the empty island only plays the spring.
        RuntimeEnvironment.getApplication().getSharedPreferences("cook_idle_feedback_settings", Context.MODE_PRIVATE)
                .edit().putBoolean("idle_qspring_enabled", false).commit();
        start(true);
        NativeWindowOwner owner = MyAccesibilityService.activeNativeWindows();
        listener.get().onNotificationPosted(posted("Hello island", "Body text"), null);
        assertTrue(await(() -> !owner.notificationWindows.isEmpty()));

        tapIsland(owner);

        NativeScene scene = owner.featureController;
        assertTrue(await(() -> scene.state.expandedSlot(LayoutType.SINGLE_NOTIFICATION).visibility == View.VISIBLE));
        NotificationPanelView page = scene.session.viewRegistry;
        assertTrue(page.rootLayout.isShown());
        assertEquals("Hello island", ((TextView) page.findView(R.id.txtSingleNotifTitle, TextView.class)).getText().toString());
        assertEquals("Body text", ((TextView) page.findView(R.id.txtSingleNotifText, TextView.class)).getText().toString().trim());
    }

    @Test
    public void aNewNotificationPopsUpTheNotificationPageWithItsTitle() throws Exception {
        // The popup style (notif_1, the default) shows the expanded page on each new post.
        start(true, "notif_1");
        NativeWindowOwner owner = MyAccesibilityService.activeNativeWindows();

        listener.get().onNotificationPosted(posted("Hello island", "Body text"), null);

        NativeScene scene = owner.featureController;
        assertTrue(await(() -> scene.state.expandedSlot(LayoutType.SINGLE_NOTIFICATION).visibility == View.VISIBLE));
        NotificationPanelView page = scene.session.viewRegistry;
        assertTrue(page.rootLayout.isShown());
        assertEquals("Hello island", ((TextView) page.findView(R.id.txtSingleNotifTitle, TextView.class)).getText().toString());

        // After the popup time (5 s by default) the page closes and the small page shows. The
        // close's motions do not run under Robolectric: their 4 s timeouts move the close on.
        advance(5000);
        assertTrue(await(() -> scene.state.expandedSlot(LayoutType.SINGLE_NOTIFICATION).visibility != View.VISIBLE));
        advance(9000);
        assertTrue(await(() -> !page.rootLayout.isShown()));
        TextView count = owner.views.realSmallLayout.findViewById(R.id.txtNumberNotifCollaps);
        assertTrue(await(count::isShown));
    }

    @Test
    public void withTwoNotificationsTheTapOpensTheMultiPageWithOneItemEach() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("cook_idle_feedback_settings", Context.MODE_PRIVATE)
                .edit().putBoolean("idle_qspring_enabled", false).commit();
        start(true);
        NativeWindowOwner owner = MyAccesibilityService.activeNativeWindows();
        // The island tells notifications apart by their post time (to the second).
        StatusBarNotification first = posted("First title", "One", 7, System.currentTimeMillis() - 5000);
        StatusBarNotification second = posted("Second title", "Two", 8, System.currentTimeMillis());
        listener.get().onNotificationPosted(first, null);
        assertTrue(await(() -> owner.notificationWindows.size() == 1));
        listener.get().onNotificationPosted(second, null);
        assertTrue(await(() -> owner.notificationWindows.size() == 2));

        tapIsland(owner);

        NativeScene scene = owner.featureController;
        assertTrue(await(() -> scene.state.expandedSlot(LayoutType.NOTIFICATION).visibility == View.VISIBLE));
        MultiNotifPage page = scene.session.multiPage;
        assertTrue(page.rootLayout.isShown());
        assertTrue(await(() -> page.adapter != null && page.adapter.getItemCount() == 2));
        // Each page of the pager binds its notification (laid out here at a fixed size: the
        // island's size animation does not run under Robolectric).
        ArrayList<String> titles = new ArrayList<>();
        RecyclerView pages = (RecyclerView) page.pager.getChildAt(0);
        for (int i = 0; i < 2; i++) {
            page.pager.setCurrentItem(i, false);
            page.pager.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            page.pager.layout(0, 0, 400, 300);
            View item = pages.findViewHolderForAdapterPosition(i).itemView;
            titles.add(((TextView) item.findViewById(R.id.txtMultiNotifTitle)).getText().toString());
        }
        assertTrue(titles.contains("First title"));
        assertTrue(titles.contains("Second title"));
    }

    @Test
    public void theMultiPagesArrowTakesFreshColoursAfterTheToggle() throws Exception {
        noIdleSpring();
        start(true);
        NativeWindowOwner owner = MyAccesibilityService.activeNativeWindows();
        long now = System.currentTimeMillis();
        listener.get().onNotificationPosted(posted("First title", "One", 7, now - 5000), null);
        assertTrue(await(() -> owner.notificationWindows.size() == 1));
        listener.get().onNotificationPosted(posted("Second title", "Two", 8, now), null);
        assertTrue(await(() -> owner.notificationWindows.size() == 2));
        tapIsland(owner);
        MultiNotifPage page = owner.featureController.session.multiPage;
        assertTrue(await(() -> page.adapter != null && page.adapter.getItemCount() == 2));
        page.pager.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        page.pager.layout(0, 0, 400, 300);
        RecyclerView pages = (RecyclerView) page.pager.getChildAt(0);
        View item = pages.findViewHolderForAdapterPosition(page.pager.getCurrentItem()).itemView;
        Object colours = page.adapter.style;

        item.findViewById(R.id.layoutMultiNotifArrow).performClick();

        // The page's colours are looked up again once the toggle settles.
        assertTrue(await(() -> page.adapter.style != colours));
    }

    @Test
    public void theSinglePageDrawsItsCard() throws Exception {
        NotificationPanelView page = openSinglePage(posted("Hello island", "Body text"));

        View card = page.findView(R.id.notifSingleSizeLayout, View.class);
        assertTrue(card.isShown());
        assertTrue(card.getWidth() > 0 && card.getHeight() > 0);
        assertTrue(card.getBackground() != null);
    }

    @Test
    public void theSinglePagesClearTakesItsNotificationOffTheIslandAndTheStatusBar() throws Exception {
        NotificationPanelView page = openSinglePage(posted("Hello island", "Body text"));
        NativeWindowOwner owner = MyAccesibilityService.activeNativeWindows();

        page.findView(R.id.layoutClearSingleNotif, View.class).performClick();

        assertTrue(await(() -> owner.notificationWindows.isEmpty()));
        assertEquals(0, listener.get().getActiveNotifications().length);
    }

    @Test
    public void theSinglePagesClearAllTakesEveryNotificationOff() throws Exception {
        NotificationPanelView page = openSinglePage(posted("First title", "One", 7, System.currentTimeMillis() - 5000));
        NativeWindowOwner owner = MyAccesibilityService.activeNativeWindows();
        StatusBarNotification second = posted("Second title", "Two", 8, System.currentTimeMillis());
        shadowOf(listener.get()).addActiveNotification(second);
        listener.get().onNotificationPosted(second, null);
        assertTrue(await(() -> owner.notificationWindows.size() == 2));

        page.findView(R.id.layoutSingleNotifClearAll, View.class).performClick();

        assertTrue(await(() -> owner.notificationWindows.isEmpty()));
        assertEquals(0, listener.get().getActiveNotifications().length);
    }

    @Test
    public void theSinglePagesReplyBoxCloses() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PendingIntent send = PendingIntent.getBroadcast(app, 0, new Intent("reply"), PendingIntent.FLAG_MUTABLE);
        Notification.Action reply = new Notification.Action.Builder(null, "Reply", send)
                .addRemoteInput(new RemoteInput.Builder("text").build()).build();
        Notification notification = new Notification.Builder(app, "chat").setContentTitle("Hello island")
                .setContentText("Body text").setSmallIcon(android.R.drawable.ic_dialog_info).addAction(reply).build();
        NotificationPanelView page = openSinglePage(new StatusBarNotification("com.example.chat", "com.example.chat",
                7, null, 0, 0, notification, Process.myUserHandle(), null, System.currentTimeMillis()));
        View box = page.findView(R.id.relSingleNotifReplyLayout, View.class);
        page.findView(R.id.singleNotifBtn1, View.class).performClick();
        assertEquals(View.VISIBLE, box.getVisibility());

        page.findView(R.id.colseSingleReplylayout, View.class).performClick();

        assertEquals(View.GONE, box.getVisibility());
    }

    @Test
    public void theSinglePagesBlockSilencesTheIslandsNotifications() throws Exception {
        NotificationPanelView page = openSinglePage(posted("Hello island", "Body text"));
        SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("time_pref_key", Context.MODE_PRIVATE);

        page.findView(R.id.layoutSingleNotifBlock, View.class).performClick();

        assertTrue(await(() -> settings.getBoolean("key_silent_notification", false)));
    }

    @Test
    public void aPostWhileTheMultiPageIsOpenAddsAPage() throws Exception {
        noIdleSpring();
        start(true);
        NativeWindowOwner owner = MyAccesibilityService.activeNativeWindows();
        long now = System.currentTimeMillis();
        listener.get().onNotificationPosted(posted("First title", "One", 7, now - 10000), null);
        assertTrue(await(() -> owner.notificationWindows.size() == 1));
        listener.get().onNotificationPosted(posted("Second title", "Two", 8, now - 5000), null);
        assertTrue(await(() -> owner.notificationWindows.size() == 2));
        tapIsland(owner);
        MultiNotifPage page = owner.featureController.session.multiPage;
        assertTrue(await(() -> page.adapter != null && page.adapter.getItemCount() == 2));

        listener.get().onNotificationPosted(posted("Third title", "Three", 9, now), null);

        assertTrue(await(() -> page.adapter.getItemCount() == 3));
        assertTrue(page.rootLayout.isShown());
    }

    /** A missed-call post of a messaging app. */
    private static StatusBarNotification missedCall(int id, long when) {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "calls")
                .setContentTitle("Alice").setContentText("Missed call from 5551234")
                .setSmallIcon(android.R.drawable.ic_dialog_info).setWhen(when).build();
        return new StatusBarNotification("com.example.messenger", "com.example.messenger", id, null, 0, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

    @Test
    public void aNewMissedCallReplacesItsAppsEarlierOneAfterAnotherAppPosted() throws Exception {
        start(true);
        NativeWindowOwner owner = MyAccesibilityService.activeNativeWindows();
        long now = System.currentTimeMillis();
        listener.get().onNotificationPosted(missedCall(7, now - 10000), null);
        assertTrue(await(() -> owner.notificationWindows.size() == 1));
        listener.get().onNotificationPosted(posted("Hello island", "Body text", 8, now - 5000), null);
        assertTrue(await(() -> owner.notificationWindows.size() == 2));

        listener.get().onNotificationPosted(missedCall(9, now), null);

        assertTrue(await(() -> ((ArrayList<NotificationItem>) owner.notificationWindows).stream()
                .anyMatch(item -> item.notification.getId() == 9)));
        assertEquals(2, owner.notificationWindows.size());
    }

    @Test
    public void notificationsSwitchedOffLeaveTheIslandEmpty() throws Exception {
        start(false);
        NativeWindowOwner owner = MyAccesibilityService.activeNativeWindows();

        listener.get().onNotificationPosted(posted("Hello island", "Body text"), null);

        assertTrue(!await(() -> !owner.notificationWindows.isEmpty()));
    }

    @Test
    public void whileAGameBoostsANewNotificationDoesNotPopUpWhenHidingInGamesIsOn() throws Exception {
        // The user switched on hiding notifications in game mode (past the first-run reset).
        RuntimeEnvironment.getApplication().getSharedPreferences("time_pref_key", Context.MODE_PRIVATE).edit()
                .putBoolean("cook_dual_notch_getter_default_off_v1", true)
                .putBoolean("cook_game_island_notif_sync_v2", true)
                .putBoolean("hide_small_big_notif_in_gameMode", true).commit();
        // The system's game booster is on.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "gb_boosting", 1);
        start(true, "notif_1");
        NativeWindowOwner owner = MyAccesibilityService.activeNativeWindows();

        listener.get().onNotificationPosted(posted("Hello island", "Body text"), null);

        assertTrue(await(() -> owner.notificationWindows.size() == 1));
        NativeScene scene = owner.featureController;
        assertTrue(!await(() -> scene.state.expandedSlot(LayoutType.SINGLE_NOTIFICATION).visibility == View.VISIBLE));
    }

    @Test
    public void aMessageTheUserSentToAGroupShowsWithoutANullSender() throws Exception {
        start(true);
        NativeWindowOwner owner = MyAccesibilityService.activeNativeWindows();
        Context app = RuntimeEnvironment.getApplication();
        // The user's own message has no sender (the style's user is the sender).
        Notification.MessagingStyle style = new Notification.MessagingStyle(new Person.Builder().setName("Me").build())
                .setConversationTitle("Team").addMessage("On my way", System.currentTimeMillis(), (Person) null);
        Notification notification = new Notification.Builder(app, "chat").setStyle(style)
                .setSmallIcon(android.R.drawable.ic_dialog_info).build();

        listener.get().onNotificationPosted(new StatusBarNotification("com.example.chat", "com.example.chat", 7, null, 0, 0,
                notification, Process.myUserHandle(), null, System.currentTimeMillis()), null);

        assertTrue(await(() -> !owner.notificationWindows.isEmpty()));
        assertEquals("On my way", ((NotificationItem) owner.notificationWindows.get(0)).text.trim());
    }
}

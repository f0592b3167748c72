package app.notch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityWindowInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.telrevia.cook.R;
import com.zentenix.notchscreenview.activity.NotchByAppColorActivity;
import com.zentenix.notchscreenview.activity.SystemGrants;
import com.zentenix.notchscreenview.service.FloatingNotifService;
import com.zentenix.notchscreenview.service.MyAccesibilityService;
import cook.display.CookOrientationRootLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The app lists (hide in apps, blocked notification apps, blocked music apps, per-app colours):
 * each shows the apps by label, stores the choice under the package, shows it chosen again, and
 * the island honours it for that package.
 */
public class AppListsTest extends IslandTestBase {

    /** Two installed apps, and the island started with notifications on (small notifications only). */
    @Before
    @Override
    public void startIsland() throws Exception {
        install("com.example.game", "Game");
        install("com.example.reader", "Reader");
        smart().edit().putBoolean("isNotifEnabled", true).putString("notif_style", "notif_2").commit();
        super.startIsland();
    }

    /** The app rows of a list page opened as its settings row opens it: title to row. */
    private static Map<String, View> openList(String page) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        assertTrue(PageManager.openPage(activity, page));
        return rows(activity.findViewById(R.id.rvAppList));
    }

    private static Map<String, View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        Map<String, View> rows = new HashMap<>();
        for (int c = 0; c < list.getChildCount(); c++) {
            TextView name = list.getChildAt(c).findViewById(R.id.txtAppName);
            if (name != null) {
                rows.put(name.getText().toString(), list.getChildAt(c));
            }
        }
        return rows;
    }

    /** Taps the app's row; the page opened again shows it chosen. */
    private static void choose(String page, String label) {
        Map<String, View> rows = openList(page);
        assertEquals(new HashSet<>(Arrays.asList("Game", "Reader")), rows.keySet());
        rows.get(label).performClick();
        ImageView chosen = openList(page).get(label).findViewById(R.id.imgSwitch);
        assertEquals(R.drawable.enable_app_switch, shadowOf(chosen.getDrawable()).getCreatedFromResId());
    }

    private static SharedPreferences smart() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mySmartPreference", 0);
    }

    /** The app comes to the front as the system reports it to the accessibility service. */
    private void bringToFront(String pkg, int windowId) {
        AccessibilityWindowInfo window = AccessibilityWindowInfo.obtain();
        shadowOf(window).setId(windowId);
        shadowOf(window).setType(AccessibilityWindowInfo.TYPE_APPLICATION);
        shadowOf(window).setActive(true);
        shadowOf(controller.get()).setWindows(Collections.singletonList(window));
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        shadowOf(event).setWindowId(windowId);
        controller.get().onAccessibilityEvent(event);
        idle();
    }

    /** The alpha of each island window (the windows' own layout alpha). */
    private static ArrayList<Float> islandWindowAlphas() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        ArrayList<Float> alphas = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof CookOrientationRootLayout) {
                alphas.add(((WindowManager.LayoutParams) view.getLayoutParams()).alpha);
            }
        }
        return alphas;
    }

    @Test
    public void hiddenAppIsStoredByPackageAndTheIslandGoesTransparentOverIt() {
        choose("settings.hide_in_apps", "Game");
        assertTrue(smart().getBoolean("hidenotch_com.example.game", false));

        bringToFront("com.example.reader", 5);
        assertFalse(islandWindowAlphas().isEmpty());
        for (float alpha : islandWindowAlphas()) {
            assertEquals(1f, alpha, 0f);
        }
        bringToFront("com.example.game", 6);
        for (float alpha : islandWindowAlphas()) {
            assertEquals(0f, alpha, 0f);
        }
    }

    @Test
    public void blockedNotificationAppIsStoredByPackageAndItsPostsStayOffTheIsland() throws Exception {
        choose("settings.blocked_notification_apps", "Game");
        // The notification store keeps allowed apps: a blocked one is stored false.
        assertFalse(smart().getBoolean("com.example.game", true));

        ServiceController<FloatingNotifService> listener = Robolectric.buildService(FloatingNotifService.class).create();
        listener.get().onListenerConnected();
        NativeWindowOwner owner = MyAccesibilityService.activeNativeWindows();
        listener.get().onNotificationPosted(posted("com.example.game", "From the game", 7), null);
        listener.get().onNotificationPosted(posted("com.example.reader", "From the reader", 8), null);
        idleUntil(() -> !owner.notificationWindows.isEmpty());
        assertEquals(1, owner.notificationWindows.size());
        assertEquals("From the reader", ((NotificationItem) owner.notificationWindows.get(0)).title);
        listener.destroy();
    }

    private StatusBarNotification posted(String pkg, String title, int id) {
        Notification notification = new Notification.Builder(app, "chat").setContentTitle(title).setContentText("Body")
                .setSmallIcon(android.R.drawable.ic_dialog_info).setWhen(System.currentTimeMillis() - id * 1000L).build();
        return new StatusBarNotification(pkg, pkg, id, null, 0, 0, notification, Process.myUserHandle(), null,
                System.currentTimeMillis());
    }

    @Test
    public void blockedMusicAppIsStoredByPackageAndTheIslandHidesItsSession() {
        choose("feature.music_block_apps", "Game");
        assertTrue(smart().getBoolean("music_com.example.game", false));

        // The game plays music; the island's media tracker takes its session up ...
        MediaController session = new MediaController(app, new MediaSession(app, "game").getSessionToken());
        shadowOf(session).setPackageName("com.example.game");
        shadowOf(session).setPlaybackState(new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PLAYING, 0L, 1f).build());
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(session);
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        Object[] taken = {null};
        scene.mediaCtl.createSecondaryWork(() -> true, (value, error) -> taken[0] = value);
        idle();
        assertEquals(Boolean.TRUE, taken[0]);
        assertEquals("com.example.game", scene.mediaCtl.currentPackageName());
        // ... and its show check answers that the session is to stay hidden.
        Object[] hidden = {null};
        scene.mediaCtl.createPrimaryWork(() -> true, (value, error) -> hidden[0] = value);
        idle();
        assertEquals(Boolean.TRUE, hidden[0]);
    }

    @Test
    public void appColourPageListsTheAppsAndTheIslandUsesThePickedColour() throws Exception {
        SystemGrants.grantAll();
        app.getSharedPreferences("time_pref_key", 0).edit().putBoolean("key_auto_color_app_wise", true).commit();
        // Begun behind the official-build check and the membership check (both answered here).
        CallLabels.INSTANCE.setAutoColorFlag(true);
        try (MockedStatic<SettingsHelper> membership = mockStatic(SettingsHelper.class, CALLS_REAL_METHODS)) {
            membership.when(() -> SettingsHelper.checkAllowed(any(), eq(4))).thenReturn(true);
            NotchByAppColorActivity activity = Robolectric.buildActivity(NotchByAppColorActivity.class).setup().get();
            RecyclerView list = activity.findViewById(R.id.rvBgColorAppList);
            // The apps load off the main thread.
            idleUntil(() -> list.getAdapter().getItemCount() >= 2);
            assertTrue(list.isShown());
            // A search typed and cleared leaves the list shown and the loading indicator hidden.
            EditText search = activity.findViewById(R.id.etSearch);
            search.setText("zzz");
            idle();
            search.setText("");
            idle();
            assertTrue(list.isShown());
            assertFalse(activity.findViewById(R.id.loadingLayout).isShown());
            Map<String, View> rows = rows(list);
            assertEquals(new HashSet<>(Arrays.asList("Game", "Reader")), rows.keySet());

            rows.get("Game").performClick();
            idle();
            AlertDialog picker = (AlertDialog) ((AlertDialogStyler) activity.fragmentManager()
                    .findFragmentByTag("notch_by_app_color_dialog")).requireDialog();
            EditText hex = picker.findViewById(R.id.cpv_hex);
            hex.requestFocus();
            hex.setText("FF0000");
            picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals("#FFFF0000", app.getSharedPreferences("time_pref_key", 0)
                    .getString("notch_custom_app_color_com.example.game", null));
            ImageView swatch = rows(list).get("Game").findViewById(R.id.bgNotchColor);
            assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), swatch.getColorFilter());

            // The island paints the game's notifications in it (the per-app colour is read while
            // the membership holds).
            membership.when(() -> SettingsHelper.isActive(any())).thenReturn(true);
            NotchColor colours = scene.session.windowHelper.getColors("com.example.game");
            assertEquals(Color.RED, colours.backgroundColor);
        } finally {
            CallLabels.INSTANCE.setAutoColorFlag(null);
        }
    }
}

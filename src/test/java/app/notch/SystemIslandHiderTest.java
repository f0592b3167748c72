package app.notch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.telrevia.cook.R;
import com.zentenix.notchscreenview.service.FloatingNotifService;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationListenerService;

/** The Xiaomi system island hider page: confirming "隐藏" on a listed system notification hides it. */
@RunWith(RobolectricTestRunner.class)
public class SystemIslandHiderTest {

    @Test
    public void confirmingHideStoresTheNotificationAsHidden() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("cook_system_island_hider", 0);
        prefs.edit().clear().putBoolean("enabled", true).commit();
        FloatingNotifService.instance = null;
        ServiceController<FloatingNotifService> listener = Robolectric.buildService(FloatingNotifService.class).create();
        Notification hotspot = new Notification.Builder(app, "hotspot").setContentTitle("热点已开启").build();
        StatusBarNotification sbn = new StatusBarNotification("android", "android", 7, null, 1000, 0, hotspot,
                Process.myUserHandle(), null, System.currentTimeMillis());
        ((ShadowNotificationListenerService) Shadow.extract(listener.get())).addActiveNotification(sbn);
        listener.get().onListenerConnected();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));

        assertTrue(PageManager.openPage(activity, "xiaomi.system_island_hider"));
        LinearLayout list = activity.findViewById(R.id.cook_system_island_list);
        list.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);

        String stored = prefs.getString(NotchUtils.hiddenPrefKey(sbn.getKey()), null);
        assertEquals("hotspot", new JSONObject(stored).getString("channel"));
        // The refreshed row shows the notification as hidden.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.cook_system_island_item_hidden).getVisibility());
        PageManager.popPage(activity);
        listener.destroy();
    }
}

package com.zentenix.notchscreenview.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.zentenix.notchscreenview.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import util.BlockedAppsStore;

/** The two app-blocking screens: a tap on an installed app's row blocks it for the island. */
@RunWith(RobolectricTestRunner.class)
public class AppBlockingScreensTest {
    private static final String PACKAGE = "com.example.player";

    private static void installLauncherApp() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        ComponentName main = new ComponentName(PACKAGE, PACKAGE + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
    }

    /** Waits for the list that the screen loads off the main thread, then taps the app's row. */
    private static void tapAppRow(Activity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.rvAppList);
        View row = null;
        for (int i = 0; i < 100 && row == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int c = 0; c < list.getChildCount(); c++) {
                View child = list.getChildAt(c);
                if (list.getChildViewHolder(child).getItemViewType() == 1) {
                    row = child;
                }
            }
            if (row == null) {
                Thread.sleep(20);
            }
        }
        assertNotNull("the installed app is listed", row);
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationScreenBlocksTheTappedApp() throws InterruptedException {
        installLauncherApp();
        Activity activity = Robolectric.setupActivity(BlockedNotificationAppsActivity.class);
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(BlockedAppsStore.isBlocked(context, "notification", PACKAGE));
        tapAppRow(activity);
        assertTrue(BlockedAppsStore.isBlocked(context, "notification", PACKAGE));
        assertFalse("the music island is a separate list", BlockedAppsStore.isBlocked(context, "music", PACKAGE));
    }

    @Test
    public void musicScreenBlocksTheTappedApp() throws InterruptedException {
        installLauncherApp();
        Activity activity = Robolectric.setupActivity(MusicBlockAppsActivity.class);
        Context context = RuntimeEnvironment.getApplication();
        tapAppRow(activity);
        assertTrue(BlockedAppsStore.isBlocked(context, "music", PACKAGE));
        assertFalse(BlockedAppsStore.isBlocked(context, "notification", PACKAGE));
    }
}

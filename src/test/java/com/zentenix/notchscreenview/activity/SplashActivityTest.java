package com.zentenix.notchscreenview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.TextView;
import com.telrevia.cook.feature.home.MainActivity;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

/** The launcher splash: it waits for the stored config and its animation, then routes the first start. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs().edit().clear().commit();
    }

    private android.content.SharedPreferences prefs() {
        return context.getSharedPreferences("mySmartPreference", Context.MODE_MULTI_PROCESS);
    }

    static void setOnline(boolean online) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /** Waits for the config thread's answer to reach the main thread. */
    static void awaitConfig(SplashActivity splash) throws InterruptedException {
        for (int i = 0; i < 250 && splash.loading; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("the config loader answered", splash.loading);
    }

    private SplashActivity startAndPlay() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        awaitConfig(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    @Test
    public void firstStartOpensTheGuideWithWantNext() throws InterruptedException {
        setOnline(true);
        SplashActivity splash = startAndPlay();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(DynamicInfoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("wantNext", false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineWithoutConfigOffersRetryOrExit() throws InterruptedException {
        setOnline(false);
        SplashActivity splash = startAndPlay();
        assertNull("nothing opens offline", shadowOf(splash).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Check your internet connection!",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(splash.isFinishing());
    }
}

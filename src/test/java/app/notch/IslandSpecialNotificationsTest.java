package app.notch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import com.telrevia.cook.R;
import com.zentenix.notchscreenview.customviews.CircularProgressView;
import com.zentenix.notchscreenview.customviews.VoiceWaveformView;
import com.zentenix.notchscreenview.service.FloatingNotifService;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Notifications of a special kind, posted through the listener, bring up their island
 * pages (the mode-1 producer runs their source stages).
 */
public class IslandSpecialNotificationsTest extends IslandTestBase {
    private ServiceController<FloatingNotifService> listener;

    @Override
    protected void beforeStart() {
        // The notification intake reads the switch once, when the island starts.
        app.getSharedPreferences("mySmartPreference", 0).edit().putBoolean("isNotifEnabled", true).commit();
    }

    @After
    public void stopListener() {
        if (listener != null) {
            listener.destroy();
        }
    }

    private void post(String pkg, int id, Notification.Builder builder) {
        if (listener == null) {
            listener = Robolectric.buildService(FloatingNotifService.class).create();
            listener.get().onListenerConnected();
        }
        Notification n = builder.setSmallIcon(android.R.drawable.ic_dialog_info).build();
        listener.get().onNotificationPosted(new StatusBarNotification(pkg, pkg, id, null, 0, 0, n,
                Process.myUserHandle(), null, System.currentTimeMillis()), null);
        idle();
    }

    private Notification.Action action(String title) {
        return new Notification.Action.Builder(null, title,
                PendingIntent.getBroadcast(app, title.hashCode(), new Intent(title), PendingIntent.FLAG_IMMUTABLE)).build();
    }

    private String text(LayoutType page, int id) {
        assertEquals(page + " shows", View.VISIBLE, scene.state.expandedSlot(page).visibility);
        return ((TextView) scene.state.expandedSlot(page).view.findViewById(id)).getText().toString().trim();
    }

    /**
     * Idles until done holds: a page comes after several background steps (its colours, its
     * actions, the island switch), each answered on the main thread, so how many idle rounds they
     * take depends on the machine's speed. Small steps, so a page that shows for a while is seen.
     */
    /** The text of an expanded page once it shows with that text filled in. */
    private String shown(LayoutType page, int id) {
        idleUntil(() -> scene.state.expandedSlot(page).visibility == View.VISIBLE && ((TextView) scene.state
                .expandedSlot(page).view.findViewById(id)).getText().length() > 0);
        return text(page, id);
    }

    @Test
    public void aVoipCallShowsTheCallIslandWithTheCaller() {
        // The VoIP call island is behind the call lease, which this build never holds.
        try (MockedStatic<SettingsHelper> lease = Mockito.mockStatic(SettingsHelper.class, Mockito.CALLS_REAL_METHODS)) {
            lease.when(() -> SettingsHelper.checkFeature(any(), eq(2))).thenReturn(true);
            post("com.whatsapp", 1, new Notification.Builder(app, "calls").setCategory(Notification.CATEGORY_CALL)
                    .setContentTitle("Bob").setContentText("Incoming voice call")
                    .addAction(action("Decline")).addAction(action("Answer")));
        }
        assertEquals(View.VISIBLE, scene.state.smallSlot(NotchLayoutType.INCOMING_OTHER_CALL).visibility);
        TextView caller = scene.views.realSmallLayout.findViewById(R.id.txtTitleSmallIncomingOtherCall);
        assertEquals("Bob", caller.getText().toString());
    }

    @Test
    public void aDownloadShowsItsProgressAndUpdates() {
        install("com.android.chrome", "Chrome");
        post("com.android.chrome", 2, new Notification.Builder(app, "downloads").setContentTitle("file.zip")
                .setContentText("5 MB").setProgress(100, 40, false));
        assertEquals(View.VISIBLE, scene.state.smallSlot(NotchLayoutType.DOWNLOAD_UPLOAD).visibility);
        CircularProgressView progress = scene.state.smallSlot(NotchLayoutType.DOWNLOAD_UPLOAD).view
                .findViewById(R.id.small_progressView);
        assertEquals(40, progress.progress);
        assertEquals("file.zip", ((TextView) scene.actionOwner.downloadLayout.findViewById(R.id.tvDownloadUploadTitle))
                .getText().toString());

        post("com.android.chrome", 2, new Notification.Builder(app, "downloads").setContentTitle("file.zip")
                .setContentText("5 MB").setProgress(100, 70, false));
        assertEquals(70, progress.progress);
    }

    @Test
    public void anAlarmShowsTheAlarmPageWithItsTime() {
        post("com.google.android.deskclock", 3, new Notification.Builder(app, "alarm").setCategory(Notification.CATEGORY_ALARM)
                .setContentTitle("Alarm").setContentText("7:00 AM").addAction(action("Snooze")).addAction(action("Dismiss")));
        assertEquals("7:00", shown(LayoutType.ALARM, R.id.time_text));
    }

    @Test
    public void aTimerShowsTheTimerPageWithItsTime() {
        post("com.google.android.deskclock", 4, new Notification.Builder(app, "timer").setContentTitle("Timer")
                .setContentText("04:59").setUsesChronometer(true));
        assertEquals("04:59", shown(LayoutType.TIMER, R.id.text_bg_timer));
    }

    @Test
    public void aStopwatchShowsTheStopwatchPageWithItsTime() {
        post("com.google.android.deskclock", 5, new Notification.Builder(app, "stopwatch").setContentTitle("Stopwatch")
                .setContentText("00:12").setUsesChronometer(true));
        assertEquals("00:12", shown(LayoutType.STOPWATCH, R.id.text_stopwatch));
    }

    @Test
    public void aFreshInstallShowsTheInstallPageWithTheAppsLabel() {
        install("com.example.game", "Space Game");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        // The install page shows for 3 s: looked at as soon as it shows.
        assertEquals("Space Game", shown(LayoutType.DOWNLOAD_UPLOAD, R.id.tvDownloadUploadTitle));
        assertTrue(text(LayoutType.DOWNLOAD_UPLOAD, R.id.tvDownloadUploadSubtitle).startsWith("Space Game "));
    }

    /** A notification as a foreground service posts it (a recorder while it records). */
    private Notification.Builder foreground(String channel) {
        return new Notification.Builder(app, channel) {
            @Override
            public Notification build() {
                Notification n = super.build();
                n.flags |= Notification.FLAG_FOREGROUND_SERVICE;
                return n;
            }
        };
    }

    @Test
    public void aScreenRecordingShowsTheRecordingPanel() {
        post("com.oplus.screenrecorder", 6, foreground("record").setContentTitle("Screen recording")
                .setContentText("00:05").addAction(action("Stop")));
        // The recording page a tap opens is built and carries the recording's title.
        TextView title = scene.state.expandedSlot(LayoutType.SCREEN_RECORDING).view.findViewById(R.id.txtTitleScrnRecord);
        idleUntil(() -> scene.state.smallSlot(NotchLayoutType.SCREEN_RECORDING).visibility == View.VISIBLE
                && title.getText().length() > 0);
        assertEquals(View.VISIBLE, scene.state.smallSlot(NotchLayoutType.SCREEN_RECORDING).visibility);
        assertEquals("Screen recording", title.getText().toString());
    }

    /** A voice recorder's notification: its time, a stop button and a content intent. */
    private void recordVoice() {
        // The voice island is a setting (off by default) that needs the microphone.
        app.getSharedPreferences("time_pref_key", 0).edit().putBoolean("key_show_voiceRecording", true).commit();
        shadowOf((Application) app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RemoteViews content = new RemoteViews(app.getPackageName(), android.R.layout.simple_list_item_1);
        content.setTextViewText(android.R.id.text1, "00:07");
        post("com.android.soundrecorder", 7, new Notification.Builder(app, "RecorderService_new_Channel_id")
                .setContentTitle("Recording").setCustomContentView(content).addAction(action("Stop"))
                .setContentIntent(PendingIntent.getActivity(app, 0, new Intent("open.recorder"), PendingIntent.FLAG_IMMUTABLE)));
    }

    /** The user swipes the small island to the recording's page and taps it. */
    private void tapSmall(NotchLayoutType page, LayoutType big) {
        View small = scene.state.smallSlot(page).view;
        idleUntil(() -> scene.views.smallScroller.visiblePages.contains(small));
        scene.views.smallScroller.scrollToPage(scene.views.smallScroller.visiblePages.indexOf(small), false);
        idle();
        tap(scene.views.realCollapsedLayout);
        idleUntil(() -> scene.state.expandedSlot(big).visibility == View.VISIBLE);
    }

    @Test
    public void aVoiceRecordingShowsTheRecordingPanelWithItsWaveform() {
        recordVoice();
        TextView time = scene.views.realSmallLayout.findViewById(R.id.vr_text_smallTime);
        idleUntil(() -> time.getText().length() > 0);
        assertEquals(View.VISIBLE, scene.state.smallSlot(NotchLayoutType.VOICE_RECORDING).visibility);
        VoiceWaveformView wave = scene.views.realSmallLayout.findViewById(R.id.vrSmallWaveView);
        assertEquals(View.VISIBLE, wave.getVisibility());
        assertFalse("the waveform follows the microphone", wave.amplitudes.isEmpty());
        assertEquals("00:07", time.getText().toString());
    }

    @Test
    public void aTapOnEachSmallRecordingPageOpensItsBigPage() {
        post("com.oplus.screenrecorder", 6, foreground("record").setContentTitle("Screen recording")
                .setContentText("00:05").addAction(action("Stop")));
        tapSmall(NotchLayoutType.SCREEN_RECORDING, LayoutType.SCREEN_RECORDING);
        assertEquals(View.VISIBLE, scene.state.expandedSlot(LayoutType.SCREEN_RECORDING).visibility);
        // A tap on the big page goes to the recorder, and the page closes.
        scene.state.expandedSlot(LayoutType.SCREEN_RECORDING).view.findViewById(R.id.relBigScreenRecording).performClick();
        idleUntil(() -> scene.state.expandedSlot(LayoutType.SCREEN_RECORDING).visibility != View.VISIBLE);

        recordVoice();
        tapSmall(NotchLayoutType.VOICE_RECORDING, LayoutType.VOICE_RECORDING);
        assertEquals(View.VISIBLE, scene.state.expandedSlot(LayoutType.VOICE_RECORDING).visibility);
    }

    @Test
    public void theBigVoicePageOpensTheRecorderOnATapAndSendsTheStopAction() {
        recordVoice();
        tapSmall(NotchLayoutType.VOICE_RECORDING, LayoutType.VOICE_RECORDING);
        // A tap on the page opens the recorder (the page closes first).
        scene.state.expandedSlot(LayoutType.VOICE_RECORDING).view.findViewById(R.id.relBigVoiceRecord).performClick();
        idleUntil(() -> shadowOf((Application) app).peekNextStartedActivity() != null);
        assertEquals("open.recorder", shadowOf((Application) app).getNextStartedActivity().getAction());

        tapSmall(NotchLayoutType.VOICE_RECORDING, LayoutType.VOICE_RECORDING);
        scene.state.expandedSlot(LayoutType.VOICE_RECORDING).view.findViewById(R.id.btnStopVoiceRecord).performClick();
        List<Intent> sent = shadowOf((Application) app).getBroadcastIntents();
        assertEquals("Stop", sent.get(sent.size() - 1).getAction());
    }

    /** A Meet call whose first action has no title still shows the call island. */
    @Test
    public void aMeetCallWithAnUntitledActionShowsTheCallIsland() {
        try (MockedStatic<SettingsHelper> lease = Mockito.mockStatic(SettingsHelper.class, Mockito.CALLS_REAL_METHODS)) {
            lease.when(() -> SettingsHelper.checkFeature(any(), eq(2))).thenReturn(true);
            post("com.google.android.apps.tachyon", 11, new Notification.Builder(app, "calls")
                    .setCategory(Notification.CATEGORY_CALL).setContentTitle("Carol").setContentText("Incoming video call")
                    .addAction(new Notification.Action.Builder(null, null, null).build()).addAction(action("Answer")));
        }
        assertEquals(View.VISIBLE, scene.state.smallSlot(NotchLayoutType.INCOMING_OTHER_CALL).visibility);
        TextView caller = scene.views.realSmallLayout.findViewById(R.id.txtTitleSmallIncomingOtherCall);
        assertEquals("Carol", caller.getText().toString());
    }

    /** An Instagram call whose first action has no title still shows the call island. */
    @Test
    public void anInstagramCallWithAnUntitledActionShowsTheCallIsland() {
        try (MockedStatic<SettingsHelper> lease = Mockito.mockStatic(SettingsHelper.class, Mockito.CALLS_REAL_METHODS)) {
            lease.when(() -> SettingsHelper.checkFeature(any(), eq(2))).thenReturn(true);
            post("com.instagram.android", 12, new Notification.Builder(app, "calls")
                    .setCategory(Notification.CATEGORY_CALL).setContentTitle("Dave").setContentText("Incoming video call")
                    .addAction(new Notification.Action.Builder(null, null, null).build()).addAction(action("Answer")));
        }
        assertEquals(View.VISIBLE, scene.state.smallSlot(NotchLayoutType.INCOMING_OTHER_CALL).visibility);
    }

    @Test
    public void aPausedSamsungStopwatchShowsItsMinutesAndSeconds() {
        android.os.Bundle extras = new android.os.Bundle();
        extras.putParcelable("android.ongoingActivityNoti.chronometerRemoteView",
                new RemoteViews(app.getPackageName(), android.R.layout.simple_list_item_1));
        post("com.sec.android.app.clockpackage", 8, new Notification.Builder(app, "stopwatch").setContentTitle("Stopwatch")
                .setContentText("05:10").addExtras(extras).addAction(action("Resume")).addAction(action("Reset")));
        // Paused at 5 min 10 s: the page counts on from there, not from 5 h 10 min.
        assertTrue(shown(LayoutType.STOPWATCH, R.id.text_stopwatch).startsWith("00:05:1"));
    }
}

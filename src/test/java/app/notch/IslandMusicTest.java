package app.notch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.telrevia.cook.R;
import com.zentenix.notchscreenview.activity.SystemGrants;
import com.zentenix.notchscreenview.service.FloatingNotifService;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** A playing media session shows the music island, whose buttons reach the session. */
public class IslandMusicTest extends IslandTestBase {
    private ServiceController<FloatingNotifService> listener;
    private MediaSession session;
    private AudioManager audio;

    @Override
    protected void beforeStart() {
        SystemGrants.grantAll();
        app.getSharedPreferences("mySmartPreference", 0).edit().putBoolean("isNotifEnabled", true)
                .putString("notif_style", "notif_2").commit();
        // The track last shown, which a previous test's island may have left behind.
        MusicPresenter.lastArtist = null;
        MusicPresenter.lastTitle = null;
        MusicIslandController.cachedTitle = null;
        listener = Robolectric.buildService(FloatingNotifService.class).create().bind();
        listener.get().onListenerConnected();
    }

    @After
    public void stopListener() {
        listener.destroy();
    }

    /** com.example.player plays "Song A" by "Artist A" (red album art): its session, seen through the listener. */
    private Bitmap play() {
        Bitmap art = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        art.eraseColor(Color.RED);
        session = new MediaSession(app, "player");
        MediaController controller = new MediaController(app, session.getSessionToken());
        shadowOf(controller).setPackageName("com.example.player");
        shadowOf(controller).setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Song A")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Artist A")
                .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, art).build());
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PLAYING, 0L, 1f).build());
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).setIsMusicActive(true);
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(controller);
        return art;
    }

    /** The player's MediaStyle notification ("Song A" / "Artist A" with the art), posted to the listener. */
    private StatusBarNotification postPlayerNotification(Bitmap art) {
        Notification notification = new Notification.Builder(app, "media").setContentTitle("Song A")
                .setContentText("Artist A").setSmallIcon(android.R.drawable.ic_media_play).setLargeIcon(art)
                .setStyle(new Notification.MediaStyle().setMediaSession(session.getSessionToken())).build();
        StatusBarNotification sbn = new StatusBarNotification("com.example.player", "com.example.player", 3, null,
                0, 0, notification, Process.myUserHandle(), null, System.currentTimeMillis());
        shadowOf(listener.get()).addActiveNotification(sbn);
        listener.get().onNotificationPosted(sbn, null);
        return sbn;
    }

    /** Waits until the small island shows the music pill (its current page). */
    private void awaitMusicPill() {
        idleUntil(() -> scene.views.smallScroller.getCurrentDynamicFunction() == IslandType.Music);
        assertEquals(View.VISIBLE, scene.state.smallSlot(NotchLayoutType.MUSIC).visibility);
        assertEquals(IslandType.Music, scene.views.smallScroller.getCurrentDynamicFunction());
    }

    @Test
    public void aPlayingSessionWithItsNotificationShowsTitleArtistAndArt() {
        Bitmap art = play();
        postPlayerNotification(art);
        awaitMusicPill();

        assertTrue(scene.state.smallSlot(NotchLayoutType.MUSIC).view.isShown());
        assertEquals("Song A", ((TextView) scene.views.expandedPage.findViewById(R.id.txtTitleMusic)).getText().toString());
        assertEquals("Artist A", ((TextView) scene.views.expandedPage.findViewById(R.id.txtTextMusic)).getText().toString());
        // The album art (a bitmap; the pill has no image before).
        ImageView pillArt = scene.views.realSmallLayout.findViewById(R.id.imgLeftSmallIconMusic);
        assertTrue(pillArt.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void playPauseAndNextOnTheMusicPageReachTheSession() {
        play();
        // The player starts playing: the system reports the media playback.
        shadowOf(audio).setActivePlaybackConfigurationsFor(Collections.singletonList(
                new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build()), true);
        awaitMusicPill();

        // A tap on the pill opens the music page.
        tap(scene.views.realCollapsedLayout);
        idleUntil(() -> scene.state.expandedSlot(LayoutType.MUSIC).visibility == View.VISIBLE);
        assertEquals(View.VISIBLE, scene.state.expandedSlot(LayoutType.MUSIC).visibility);

        scene.views.expandedPage.findViewById(R.id.imgPlayMusic).performClick();
        idle();
        scene.views.expandedPage.findViewById(R.id.imgNextMusic).performClick();
        idle();
        List<Integer> pressed = new ArrayList<>();
        for (KeyEvent key : shadowOf(audio).getDispatchedMediaKeyEvents()) {
            if (key.getAction() == KeyEvent.ACTION_DOWN) {
                pressed.add(key.getKeyCode());
            }
        }
        // Playing, so the play button pauses; then the next track.
        assertEquals(List.of(KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT), pressed);
    }

    /**
     * A tap on the pill as soon as it shows (the scroller still moving to it, its page Blank) runs the
     * restore chain, whose pill-hiding step no longer throws; the player's next post shows the pill again and a
     * tap on it opens the music page, whose play/pause reaches the session.
     */
    @Test
    public void aTapAsTheMusicPillShowsLetsThePillComeBackAndOpen() {
        StatusBarNotification sbn = postPlayerNotification(play());
        ViewSlot pill = scene.state.smallSlot(NotchLayoutType.MUSIC);
        idleUntil(() -> pill.visibility == View.VISIBLE && pill.view.getAlpha() == 1f);
        assertEquals(IslandType.Blank, scene.views.smallScroller.getCurrentDynamicFunction());
        tap(scene.views.realCollapsedLayout);
        idle();

        listener.get().onNotificationPosted(sbn, null);
        awaitMusicPill();
        tap(scene.views.realCollapsedLayout);
        idleUntil(() -> scene.state.expandedSlot(LayoutType.MUSIC).visibility == View.VISIBLE);
        assertEquals("Song A", ((TextView) scene.views.expandedPage.findViewById(R.id.txtTitleMusic)).getText().toString());
        assertEquals("Artist A", ((TextView) scene.views.expandedPage.findViewById(R.id.txtTextMusic)).getText().toString());
        scene.views.expandedPage.findViewById(R.id.imgPlayMusic).performClick();
        idle();
        assertEquals(KeyEvent.KEYCODE_MEDIA_PAUSE, shadowOf(audio).getDispatchedMediaKeyEvents().get(0).getKeyCode());
    }
}

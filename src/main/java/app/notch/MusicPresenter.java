/*
 * Binds a media session's metadata and playback state to the music island's views and sends media
 * keys back to the session. The constructor looks up views by resource name in the resident
 * layout; many later methods then check isActive, which is false once close has run, the service
 * is gone or the settings gate says no. The getters read the tracker's active controller, often
 * falling back to a matching session, and turn any failure into an empty string or zero. Progress
 * work goes to the executor as ProgressTask futures kept in pendingTasks, so cancelPending and
 * close can stop them. Several static fields, such as rotationActive, lastTitle and barVisibility,
 * are shared by every instance.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.airbnb.lottie.LottieAnimationView;
import com.telrevia.cook.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class MusicPresenter implements AutoCloseable {

    /**
     * Runs on the main looper; close drops all of its callbacks and messages at once.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The set is wrapped by Collections.synchronizedSet, so cancelPending and close copy it while
     * holding its lock rather than iterating it directly.
     */
    public final Set<ProgressTask> pendingTasks =
            Collections.synchronizedSet(new HashSet<>());
    /**
     * Lottie restart callbacks posted on their own views; cancelPending and close remove each one
     * from its view and then clear the set.
     */
    public final HashSet<LottieRestartTask> scheduledTasks = new HashSet<>();
    /**
     * Last non-empty title and artist, with the package name in detail; refreshTexts reads and
     * writes it only while holding its monitor.
     */
    public final CallInfo trackCache = new CallInfo();

    public ImageView bigIconView;
    public volatile AccessibilityService service;
    public CardView iconCard;
    public NotchViews viewTree;
    public ImageView rotatingView;
    public LottieAnimationView lottieView;
    public LottieAnimationView bigLottieView;
    public volatile SeekBar songProgress;
    public volatile MediaSessionTracker2 session;
    public TextView titleView;
    public TextView artistView;
    public View textGroup;
    public NotchSettings preferences;
    public ExecutorService executor;
    public TextView currentTimeView;
    public volatile SettingsCondition readyCheck;
    public TextView totalTimeView;
    public ImageView playButton;
    public ImageView nextButton;
    public ImageView prevButton;
    public View hideBar;
    public long durationMs;
    /**
     * Attached to titleView in the constructor and detached in close.
     */
    public final LayoutChangeListener layoutListener = new LayoutChangeListener(this, 3);
    /**
     * Bumped by cancelPending; updatePlayIcon hands the current value to its fade end action.
     */
    public volatile long generation;
    /**
     * Set once by close and never cleared, so isActive stays false from then on.
     */
    public volatile boolean closed;

    public static volatile boolean enabled = true;
    public static volatile boolean released;
    /**
     * Last value given to setBarVisibility, kept even when hideBar is null.
     */
    public static int barVisibility = View.GONE;
    /**
     * True while startRotation's spin is running; being static, a new presenter sees the previous
     * one's state.
     */
    public static boolean rotationActive;

    /**
     * Last title and artist passed through applyProgress; both start empty.
     */
    public static String lastTitle = "";
    public static String lastArtist = "";
    /**
     * When true, the total-time view shows the time remaining with a leading minus instead of the
     * full duration.
     */
    public static boolean showRemainingTime;
    public static boolean rotationPaused;
    /** Set when the music bar is about to hand over to another island while a presenter is active. */
    public static boolean exitPending;
    /**
     * Used by getTitle when metadata has no text, and by refreshTexts when the controller's
     * package equals lastPackage.
     */
    public volatile String fallbackTitle;
    public volatile String lastPackage;
    public static volatile String lastSubtitle;

    public MusicPresenter(AccessibilityService svc, NotchViews core,
                          MediaSessionTracker2 media, NotchSettings settings,
                          ExecutorService io, SettingsCondition gate) {
        // Must be built on the main thread, since it touches views straight away.
        checkMainThread();
        this.service = Objects.requireNonNull(svc, "actual accessibility service");
        this.viewTree = Objects.requireNonNull(core, "actual resident view tree");
        this.session = media;
        this.preferences = Objects.requireNonNull(settings, "actual preferences");
        this.executor = Objects.requireNonNull(io, "actual IO executor");
        this.readyCheck = gate;
        checkMainThread();
        // When inactive, every view field stays null, and the null checks in later methods skip
        // those views.
        if (!isActive()) return;
        if (titleView != null)
            titleView.removeOnLayoutChangeListener(layoutListener);
        // findView returns null for an unknown id name, so any of these fields may be null.
        bigIconView = (ImageView) findView("imgLeftBigIconMusic", ImageView.class);
        bigLottieView = (LottieAnimationView) findView("lottieBigMusic", LottieAnimationView.class);
        songProgress = (SeekBar) findView("seekSongProgress", SeekBar.class);
        currentTimeView = (TextView) findView("txtCurrentDuration", TextView.class);
        totalTimeView = (TextView) findView("txtTotalDuration", TextView.class);
        titleView = (TextView) findView("txtTitleMusic", TextView.class);
        artistView = (TextView) findView("txtTextMusic", TextView.class);
        textGroup = findView("musicTextGroup", View.class);
        if (titleView != null)
            titleView.addOnLayoutChangeListener(layoutListener);
        // Does nothing until titleView has been laid out with a positive height.
        alignTextGroup();
        playButton = (ImageView) findView("imgPlayMusic", ImageView.class);
        prevButton = (ImageView) findView("imgSkipPrev10Sec", ImageView.class);
        nextButton = (ImageView) findView("imgSkipNext10Sec", ImageView.class);
        hideBar = findView("layoutHideMusicbar", View.class);
        iconCard = (CardView) findView("cardLeftBigIconParentMusic", CardView.class);
        refreshTexts();
    }

    /**
     * Chooses the larger corner dimension when rotation is enabled and the smaller one otherwise.
     */
    public final void applyCornerRadius() {
        checkMainThread();
        if (!isActive()) return;
        CardView card = iconCard;
        if (card != null)
            card.setRadius(service.getResources().getDimensionPixelSize(
                    isRotationEnabled() ? R.dimen._30sdp : R.dimen._6sdp));
    }

    public final void alignTextGroup() {
        if (!isActive() || textGroup == null || titleView == null ||
                titleView.getHeight() <= 0) return;
        // Lifts the text group by 0.5833333 of the title height; a 48 px title gives -28.0.
        float target = -titleView.getHeight() * 0.5833333f;
        // Skips tiny differences to avoid setting the same translation again on every call.
        if (Math.abs(textGroup.getTranslationY() - target) > 0.01f)
            textGroup.setTranslationY(target);
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new IllegalStateException("Media presentation requires the main thread");
    }

    /**
     * The title and artist passed in only update the static fields; refreshTexts still reads the
     * on-screen texts from the session.
     */
    public static void applyProgress(MusicPresenter presenter, long duration, long position,
                                     String title, String artist) {
        presenter.updateProgress(duration, position);
        // Stores new values only when the title view exists and either string changed;
        // lastSubtitle copies the artist.
        if (presenter.titleView != null &&
                (!Objects.equals(lastTitle, title) || !Objects.equals(lastArtist, artist))) {
            lastTitle = title;
            lastArtist = artist;
            lastSubtitle = artist;
        }
        presenter.refreshTexts();
    }

    public final boolean isActive() {
        SettingsCondition gate = readyCheck;
        return !closed && service != null && gate != null && gate.getAsBoolean();
    }

    /**
     * Joins album and artist as "Album - Artist", or returns whichever one exists; a null session
     * or any other failure gives "".
     */
    public final String getSubtitle() {
        try {
            MediaSessionTracker2 tracker = session;
            tracker.checkOwnership();
            MediaController controller = tracker.activeController;
            if (controller == null) return "";
            MediaMetadata metadata = controller.getMetadata();
            String album = metadata != null ?
                    metadata.getString("android.media.metadata.ALBUM") : null;
            MediaSessionTracker2 current = session;
            current.checkOwnership();
            MediaController currentController = current.activeController;
            MediaMetadata currentMetadata = currentController != null ?
                    currentController.getMetadata() : null;
            String artist = currentMetadata != null ?
                    currentMetadata.getString("android.media.metadata.ARTIST") : null;
            if (album != null && artist != null) return album + " - " + artist;
            if (album != null) return album;
            if (artist != null) return artist;
        } catch (Exception ignored) {
        }
        return "";
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * True while the active (or else a matching) session reports STATE_PLAYING. False when no
     * session is available or on any failure.
     */
    public final boolean isPlaying() {
        try {
            MediaSessionTracker2 tracker = session;
            tracker.checkOwnership();
            MediaController controller = tracker.activeController;
            if (controller == null) {
                // If the lookup throws, the outer catch returns false.
                controller = session.findMatchingSession();
            }
            PlaybackState playbackState = controller == null ? null : controller.getPlaybackState();
            return playbackState != null && playbackState.getState() == PlaybackState.STATE_PLAYING;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the position last reported in the PlaybackState, moved on by the time since while
     * playing, falling back to a matching session when none is active. Returns 0 when nothing is
     * available or on any failure.
     */
    public final long getPosition() {
        try {
            MediaSessionTracker2 tracker = session;
            tracker.checkOwnership();
            MediaController controller = tracker.activeController;
            if (controller == null) {
                try {
                    controller = session.findMatchingSession();
                } catch (Exception e) {
                    controller = null;
                }
            }
            if (controller != null) {
                PlaybackState playbackState = controller.getPlaybackState();
                if (playbackState != null) return MusicSource.positionNow(playbackState);
            }
        } catch (Exception ignored) {
        }
        return 0L;
    }

    /**
     * Uses only the active controller and tries title, then display title, then artist; if all are
     * empty it returns the trimmed fallback or "".
     */
    public final String getTitle() {
        try {
            MediaSessionTracker2 tracker = session;
            tracker.checkOwnership();
            MediaController controller = tracker.activeController;
            MediaMetadata metadata = controller != null ? controller.getMetadata() : null;
            if (metadata != null) {
                String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
                if (isNullOrEmpty(title))
                    title = metadata.getString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE);
                if (isNullOrEmpty(title))
                    title = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
                if (!isNullOrEmpty(title)) return title;
            }
        } catch (Exception ignored) {
        }
        String t = fallbackTitle;
        return isNullOrEmpty(t) ? "" : t;
    }

    /**
     * Reads the length from metadata, falling back to a matching session when none is active.
     */
    public final long getDuration() {
        try {
            MediaSessionTracker2 tracker = session;
            tracker.checkOwnership();
            MediaController controller = tracker.activeController;
            if (controller == null) {
                try {
                    controller = session.findMatchingSession();
                } catch (Exception e) {
                    controller = null;
                }
            }
            MediaMetadata metadata = controller != null ? controller.getMetadata() : null;
            // MediaMetadata.getLong gives 0 when the key is missing, so an unknown length reads as
            // 0.
            if (metadata != null)
                return metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
        } catch (Exception ignored) {
        }
        return 0L;
    }

    /**
     * Starts a progress task on the executor, but only from the main thread and only while active.
     */
    public final void scheduleTask() {
        checkMainThread();
        if (!isActive()) return;
        ProgressTask task = new ProgressTask(this, false, new FlagSupplier(0), null);
        // Added before execution so cancelPending or close can reach it even if it starts at once.
        pendingTasks.add(task);
        try {
            executor.execute(task.future);
        } catch (RuntimeException e) {
            // If the executor refuses the future, for example after shutdown, the task is
            // cancelled instead of being left pending.
            task.cancel();
        }
    }

    public final void cancelPending() {
        checkMainThread();
        // Any fade end action already queued by updatePlayIcon carries the older generation value.
        generation++;
        for (LottieRestartTask r : new HashSet<>(scheduledTasks))
            r.view.removeCallbacks(r);
        scheduledTasks.clear();
        if (playButton != null)
            playButton.animate().withEndAction(null).cancel();
        Set<ProgressTask> tasks;
        synchronized (pendingTasks) {
            tasks = new HashSet<>(pendingTasks);
        }
        // Only tasks whose async flag is false are cancelled; async ones keep running.
        for (ProgressTask child : tasks)
            if (!child.async)
                child.cancel();
    }

    /**
     * Finds a view in the resident big layout by its id resource name; the caller passes the
     * expected class.
     */
    public final View findView(String name, Class type) {
        int id = service.getResources().getIdentifier(
                name, "id", service.getPackageName());
        // getIdentifier returns 0 for an unknown name, which is turned into null without
        // searching.
        View view = id == 0 ? null : viewTree.bigLayout.findViewById(id);
        // A view of another class makes Class.cast throw ClassCastException.
        return view == null ? null : (View) type.cast(view);
    }

    @Override
    public final void close() {
        checkMainThread();
        // Safe to call more than once; only the first call tears anything down.
        if (closed) return;
        // Set before anything is released, so isActive already fails for any callback that runs
        // during teardown.
        closed = true;
        if (titleView != null)
            titleView.removeOnLayoutChangeListener(layoutListener);
        textGroup = null;
        handler.removeCallbacksAndMessages(null);
        ProgressTask[] snapshot;
        // Snapshot taken under the set's lock; cancelling from a copy keeps the loop off the
        // shared set.
        synchronized (pendingTasks) {
            snapshot = pendingTasks.toArray(new ProgressTask[0]);
        }
        for (ProgressTask c : snapshot)
            c.cancel();
        for (LottieRestartTask r : scheduledTasks)
            r.view.removeCallbacks(r);
        scheduledTasks.clear();
        if (rotatingView != null) {
            try {
                rotatingView.animate().withEndAction(null).cancel();
            } catch (Exception ignored) {
            }
            // Resets the shared rotation flag only when this instance started a spin.
            rotationActive = false;
        }
        bigIconView = null;
        rotatingView = null;
        if (lottieView != null) {
            try {
                lottieView.cancelAnimation();
            } catch (Exception ignored) {
            }
        }
        lottieView = null;
        bigLottieView = null;
        songProgress = null;
        titleView = null;
        artistView = null;
        totalTimeView = null;
        currentTimeView = null;
        if (playButton != null)
            playButton.animate().withEndAction(null).cancel();
        playButton = null;
        prevButton = null;
        nextButton = null;
        hideBar = null;
        iconCard = null;
        fallbackTitle = null;
        lastPackage = null;
        viewTree = null;
        session = null;
        preferences = null;
        executor = null;
        readyCheck = null;
        service = null;
    }

    /**
     * Sends one media key to the active session through the tracker's AudioManager; it does
     * nothing if that manager is null.
     */
    public final void sendMediaKey(int keyCode) {
        checkMainThread();
        // Throws rather than returning quietly, so callers know the key was not sent.
        if (!isActive()) throw new CancellationException("Actual Music source retired");
        MediaSessionTracker2 tracker = session;
        tracker.checkOwnership();
        AudioManager audioManager = tracker.audioManager;
        if (audioManager == null) return;
        // A down event followed by an up event forms one full key press.
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * Turns the big icon one full circle in 9 s at constant speed and gives the view to a
     * TaskDispatcher as the end action.
     */
    public final void startRotation(boolean jumpToAngle) {
        // A second call while spinning is ignored unless jumpToAngle is true, which starts a new
        // turn from the current angle.
        if (bigIconView == null || (rotationActive && !jumpToAngle)) return;
        rotationActive = true;
        try {
            ImageView v = bigIconView;
            rotatingView = v;
            v.animate()
                    .rotationBy(360f)
                    .setDuration(9000L)
                    .setInterpolator(new LinearInterpolator())
                    .withEndAction(new TaskDispatcher(this, 4, v))
                    .start();
        } catch (Exception e) {
            // A failure to start leaves the flag clear, so the next call can try again.
            rotationActive = false;
        }
    }

    /**
     * Stops the spin when it is running or when pause is requested.
     */
    public final void stopRotation(boolean pause) {
        try {
            if (rotationActive || pause) {
                if (bigIconView != null) bigIconView.animate().cancel();
                // Keeps the angle within one turn, so 1170 degrees becomes 90, and resets it to 0
                // when rotation is turned off.
                if (bigIconView != null) bigIconView.setRotation(bigIconView.getRotation() % 360f);
                if (!isRotationEnabled() && bigIconView != null)
                    bigIconView.setRotation(0f);
            }
        } catch (Exception ignored) {
        }
        // Cleared even if stopping failed.
        rotationActive = false;
    }

    /**
     * Defaults to true, and also returns true on failure, such as after close has cleared
     * preferences.
     */
    public final boolean isRotationEnabled() {
        try {
            return ((SharedPreferences) preferences.secondary).getBoolean("key_rotation_enable", true);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Progress is in whole seconds, matching the seek bar max set by updateProgress.
     */
    public final void seekPreview(int progress) {
        checkMainThread();
        if (!isActive()) return;
        // Progress 75 gives 75000 ms, shown as "1:15"; with durationMs 200000 the remaining time
        // reads "-2:05".
        long position = (long) progress * 1000L;
        if (currentTimeView != null) currentTimeView.setText(formatTime(position));
        if (totalTimeView != null) {
            if (showRemainingTime)
                totalTimeView.setText("-" + formatTime(Math.max(durationMs - position, 0L)));
            else
                totalTimeView.setText(formatTime(durationMs));
        }
    }

    /**
     * Shows the pause image while playing and the play image otherwise; without animation the
     * image is swapped at once.
     */
    public final void updatePlayIcon(boolean playing, boolean animate) {
        ImageView btn = playButton;
        if (btn == null) return;
        int resourceId = playing ? R.drawable.img_pause_music : R.drawable.img_play_music;
        if (!animate) {
            btn.setImageResource(resourceId);
            return;
        }
        // The fade out lasts 100 ms, and its end action gets the generation read here along with
        // the target image.
        long gen = generation;
        btn.animate()
                .alpha(0f)
                .setDuration(100L)
                .withEndAction(new AlphaEndAction(this, gen, btn, resourceId, 1))
                .start();
    }

    /**
     * Reads title and artist from the active controller, or else a matching session, and writes
     * them to the two text views.
     */
    public final void refreshTexts() {
        if (!isActive()) return;
        String[] texts;
        try {
            MediaSessionTracker2 tracker = session;
            tracker.checkOwnership();
            MediaController active = tracker.activeController;
            texts = null;
            MediaController controller;
            if (active != null) {
                controller = active;
            } else {
                try {
                    controller = session.findMatchingSession();
                } catch (Exception e) {
                    controller = null;
                }
            }
            MediaMetadata metadata = controller == null ? null : controller.getMetadata();
            // getMetaString never returns null, so title and artist are at least "" from here on.
            String title = getMetaString(metadata, MediaMetadata.METADATA_KEY_TITLE);
            if (isNullOrEmpty(title))
                title = getMetaString(metadata, MediaMetadata.METADATA_KEY_DISPLAY_TITLE);
            String artist = getMetaString(metadata, MediaMetadata.METADATA_KEY_ARTIST);
            MediaSessionTracker2 current = session;
            current.checkOwnership();
            // Drop the result if the active session changed meanwhile
            if (active == current.activeController) {
                String pkg = controller == null ? null : controller.getPackageName();
                // An empty title for the same package as lastPackage is replaced by the trimmed
                // fallback title.
                if (isNullOrEmpty(title) && pkg != null && pkg.equals(lastPackage))
                    title = fallbackTitle == null ? "" : fallbackTitle.trim();
                MediaSessionTracker2 latest = session;
                latest.checkOwnership();
                // Checked a second time, because the active controller may have changed while the
                // fallback was chosen.
                if (active == latest.activeController) {
                    if (pkg != null) {
                        CallInfo cache = trackCache;
                        synchronized (cache) {
                            // Caches only when there is a package name and at least one non-empty
                            // text, so blank metadata never wipes good values.
                            if (!pkg.isEmpty() &&
                                    ((title != null && !title.isEmpty()) || (artist != null && !artist.isEmpty()))) {
                                cache.detail = pkg;
                                cache.title = title == null ? "" : title;
                                cache.subtitle = artist == null ? "" : artist;
                            }
                        }
                    }
                    if (isNullOrEmpty(title) && isNullOrEmpty(artist) && active == null) {
                        // Fall back to the last texts cached for the same package
                        CallInfo cache = trackCache;
                        String packageName = lastPackage;
                        synchronized (cache) {
                            if (packageName != null && packageName.equals(cache.detail))
                                texts = new String[]{cache.title, cache.subtitle};
                        }
                        // With no cache entry for lastPackage, the blank texts are shown as they
                        // are.
                        if (texts == null)
                            texts = new String[]{title, artist};
                    } else {
                        texts = new String[]{title, artist};
                    }
                }
            }
        } catch (Exception e) {
            // A null session or any other failure clears both views.
            texts = new String[]{"", ""};
        }
        // texts stays null when the active controller changed, and then neither view is touched.
        if (texts != null) {
            // Sets text only when it differs, which avoids needless text changes.
            if (titleView != null && !String.valueOf(titleView.getText()).equals(texts[0]))
                titleView.setText(texts[0]);
            if (artistView != null && !String.valueOf(artistView.getText()).equals(texts[1]))
                artistView.setText(texts[1]);
        }
    }

    /**
     * Returns the trimmed metadata string, or "" when the metadata is null, the key is missing or
     * the read fails.
     */
    public static String getMetaString(MediaMetadata metadata, String key) {
        try {
            String s = metadata == null ? null : metadata.getString(key);
            return s == null ? "" : s.trim();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 65000 ms gives "1:05" and 3725000 ms gives "1:02:05"; minutes are padded to two digits only
     * when hours are shown or minutes reach 10.
     */
    public static String formatTime(long ms) {
        try {
            long hours = TimeUnit.MILLISECONDS.toHours(ms);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(ms) -
                    TimeUnit.HOURS.toMinutes(hours);
            long seconds = TimeUnit.MILLISECONDS.toSeconds(ms) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(ms));
            String minuteStr = minutes < 10L && hours == 0L ? String.valueOf(minutes) :
                    String.format(Locale.ENGLISH, "%02d", minutes);
            String secondStr = String.format(Locale.ENGLISH, "%02d", seconds);
            return hours > 0L ? hours + ":" + minuteStr + ":" + secondStr : minuteStr + ":" + secondStr;
        } catch (Exception e) {
            return "0:00";
        }
    }

    /**
     * Shows a duration and position, both in ms; the seek bar works in whole seconds, so 200000 ms
     * becomes a max of 200.
     */
    public final void updateProgress(long duration, long position) {
        if (songProgress != null)
            songProgress.setMax((int) (duration / 1000L));
        if (songProgress != null)
            songProgress.setProgress((int) (position / 1000L));
        if (currentTimeView != null)
            currentTimeView.setText(formatTime(position));
        if (totalTimeView != null) {
            if (showRemainingTime)
                totalTimeView.setText("-" + formatTime(Math.max(duration - position, 0L)));
            else
                totalTimeView.setText(formatTime(duration));
        }
    }

    /**
     * Must run on the main thread and does nothing while inactive.
     */
    public final void setBarVisibility(int visibility) {
        checkMainThread();
        if (!isActive()) return;
        View bar = hideBar;
        if (bar != null)
            bar.setVisibility(visibility);
        barVisibility = visibility;
    }
}

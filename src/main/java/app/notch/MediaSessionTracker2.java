/*
 * Tracks the media session chosen for an accessibility service, reading sessions through the app's
 * own notification listener component, and classifies what is playing as audio, video or image.
 * The constructor validates that component and fetches the audio and session services.
 * createPrimaryWork and createSecondaryWork wrap a callback in a RetrieverTask and submit a
 * MusicPlaybackTask. requireActivePlayback finds a playing session and posts a MediaConnectTask
 * for it to the main looper, while switchController moves callback registration from the old
 * controller to a new one. A generation counter, raised by each real switch and by close, lets a
 * switch detect that a later one superseded it; construction, switching and closing must run on
 * the main thread.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.media.MediaMetadata;
import android.media.MediaMetadataRetriever;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.NotificationListenerService;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

public final class MediaSessionTracker2 implements AutoCloseable {
    public final AccessibilityService service;
    public final ComponentName listenerComponent;
    public final NotchSettings preferences;
    public final ExecutorService ioExecutor;
    public final SettingsCondition liveness;
    /**
     * Supplies the package name that findMatchingSession prefers over lastPackageName; close sets
     * it to null.
     */
    public DeferredValue packageNameSupplier;
    public ControllerReceiver initialReceiver;
    public ControllerReceiver finalReceiver;
    public final AudioManager audioManager;
    public final MediaSessionManager sessionManager;
    /**
     * Volatile because currentPackageName and classifyMedia read it without requiring the main
     * thread; switchController sets it to null while a switch is in progress.
     */
    public volatile MediaController activeController;
    /**
     * Callback registered on activeController; switchController and close unregister it from that
     * same controller, so the two fields are always replaced together.
     */
    public MediaSessionCallback controllerCallback;
    public IslandEventConsumer controllerListener;
    /**
     * Last non-empty package name of a successfully selected controller, kept after the controller
     * is gone so findMatchingSession can fall back to it.
     */
    public volatile String lastPackageName;
    public volatile boolean active;
    /**
     * Each switch captures a new value and compares it after every step that can run callbacks; a
     * mismatch means another switch or close happened in between.
     */
    public long generation;
    /**
     * Holds the last exception caught by requireActivePlayback or thrown by switchController; it
     * is cleared whenever a session query succeeds.
     */
    public volatile Exception lastError;
    public volatile boolean closed;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Tasks that close must cancel; close copies them under the set's own lock before cancelling
     * any.
     */
    public final Set<RetrieverTask> activeWork =
            Collections.synchronizedSet(new HashSet<RetrieverTask>());
    /**
     * Callback of a switch that has not yet completed; while it is non-null, a request for the
     * already active controller still runs a full switch.
     */
    public MediaSessionCallback pendingCallback;

    /**
     * Throws IllegalArgumentException unless the listener component is in this app's package, is
     * protected by the notification listener bind permission and names a
     * NotificationListenerService subclass. Throws NameNotFoundException or ClassNotFoundException
     * when the component or its class cannot be found, and IllegalStateException when the owner is
     * not alive.
     */
    public MediaSessionTracker2(
            AccessibilityService service,
            ComponentName listenerComponent,
            NotchSettings preferences,
            ExecutorService ioExecutor,
            SettingsCondition liveness,
            DeferredValue packageNameSupplier,
            ControllerReceiver initialReceiver,
            ControllerReceiver finalReceiver
    ) throws PackageManager.NameNotFoundException, ClassNotFoundException {
        requireMainThread();
        this.service = Objects.requireNonNull(service, "service");
        this.listenerComponent = listenerComponent;
        this.preferences = Objects.requireNonNull(preferences, "preferences");
        this.ioExecutor = Objects.requireNonNull(ioExecutor, "actual IO executor");
        this.liveness = liveness;
        this.packageNameSupplier = packageNameSupplier;
        this.initialReceiver = initialReceiver;
        this.finalReceiver = finalReceiver;
        if (!service.getPackageName().equals(listenerComponent.getPackageName())) {
            throw new IllegalArgumentException("Notification listener must belong to the actual app");
        }
        ServiceInfo info = service.getPackageManager().getServiceInfo(listenerComponent, 0);
        if (!android.Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE.equals(info.permission)
                || !NotificationListenerService.class.isAssignableFrom(
                        Class.forName(info.name, false, service.getClassLoader()))) {
            throw new IllegalArgumentException("Component is not an actual notification listener");
        }
        audioManager = (AudioManager) Objects.requireNonNull(
                service.getSystemService(Context.AUDIO_SERVICE), "audio");
        sessionManager = (MediaSessionManager) Objects.requireNonNull(
                service.getSystemService(Context.MEDIA_SESSION_SERVICE), "media_session");
        // Runs last, so a tracker is never built for an owner whose liveness check already reports
        // false.
        checkOwnership();
    }

    /**
     * Both factories build a task around the caller's liveness check and callback, then submit a
     * MusicPlaybackTask; they differ only in the mode value, 0 here and 1 in createSecondaryWork.
     */
    public final RetrieverTask createPrimaryWork(
            BooleanSupplier liveness,
            ResultCallback12 callback
    ) {
        RetrieverTask task = new RetrieverTask(this, callback, liveness);
        task.submit(new MusicPlaybackTask(this, task, 0));
        return task;
    }

    public final RetrieverTask createSecondaryWork(
            BooleanSupplier liveness,
            ResultCallback12 callback
    ) {
        RetrieverTask task = new RetrieverTask(this, callback, liveness);
        task.submit(new MusicPlaybackTask(this, task, 1));
        return task;
    }

    /**
     * Idempotent: a second call returns at once. Raising generation makes a switch that is still
     * between its steps fail its supersession checks. Listener and pending callback are cleared
     * before tasks are cancelled.
     */
    @Override
    public final void close() {
        requireMainThread();
        if (closed) return;
        closed = true;
        generation++;
        pendingCallback = null;
        controllerListener = null;
        RetrieverTask[] tasks;
        // Iterating a synchronized set requires holding its lock; copying first lets each cancel
        // run outside that lock.
        synchronized (activeWork) {
            tasks = activeWork.toArray(new RetrieverTask[0]);
        }
        for (RetrieverTask task : tasks) {
            task.cancel();
        }
        // The finally clears every reference and marks the tracker inactive even when
        // unregistering the callback throws.
        try {
            if (activeController != null) {
                activeController.unregisterCallback(controllerCallback);
            }
        } finally {
            activeController = null;
            packageNameSupplier = null;
            initialReceiver = null;
            finalReceiver = null;
            controllerCallback = null;
            active = false;
        }
    }

    /**
     * True only while close has not run and the supplied liveness condition still reports true.
     */
    public final boolean isOwnerAlive() {
        return !closed && liveness.getAsBoolean();
    }

    public final void checkOwnership() {
        if (!isOwnerAlive()) {
            throw new IllegalStateException("Media owner no longer owns the actual service");
        }
    }

    /**
     * Throws when the owner is not alive; otherwise returns an empty string rather than null when
     * no controller is set, when it reports no package or when the call fails.
     */
    public final String currentPackageName() {
        checkOwnership();
        try {
            MediaController controller = activeController;
            String source = controller == null ? null : controller.getPackageName();
            return source == null ? "" : source;
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Completes the task as inactive when the session list is empty or any step throws, recording
     * the exception in lastError. Otherwise it posts the connection even if no session is playing,
     * in which case the candidate is null. When the task is already dead, nothing is posted and
     * the task is not completed here.
     */
    public final void requireActivePlayback(
            RetrieverTask task,
            boolean updateState
    ) {
        try {
            List<MediaController> sessions = sessionManager.getActiveSessions(listenerComponent);
            Objects.requireNonNull(sessions, "active sessions");
            lastError = null;
            if (sessions.isEmpty()) {
                finishWork(task, updateState, false);
                return;
            }

            MediaController candidate = null;
            // Walks the list from its last element backward and stops at the first session whose
            // state is PLAYING.
            for (ListIterator<MediaController> i = sessions.listIterator(sessions.size()); i.hasPrevious(); ) {
                MediaController controller = i.previous();
                PlaybackState state = controller.getPlaybackState();
                if (state != null && state.getState() == PlaybackState.STATE_PLAYING) {
                    candidate = controller;
                    break;
                }
            }
            MediaConnectTask connection = new MediaConnectTask(this, candidate, task, updateState);
            // Posting at the current uptime queues the work without delay, and the task serves as
            // the message token. postAtTime returns false when the looper is exiting; the thrown
            // exception is caught below, so the task ends up recorded as failed and completed as
            // inactive.
            if (task.isAlive()
                    && !task.owner.mainHandler.postAtTime(
                            new TaskDispatcher(task, 17, connection),
                            task,
                            SystemClock.uptimeMillis())) {
                task.cancel();
                throw new IllegalStateException("Main looper rejected media work");
            }
        } catch (Exception error) {
            lastError = error;
            finishWork(task, updateState, false);
        }
    }

    /**
     * Requires the main thread. The old callback is unregistered before the new one is registered,
     * and both are checked for supersession by generation and owner liveness. On failure the new
     * registration is undone; if no later switch has begun, the listener and final receiver are
     * told null, and the error is recorded and rethrown. On success the new pair is committed,
     * then the listener and final receiver are told the controller.
     */
    public final void switchController(MediaController controller) {
        requireMainThread();
        if (activeController == controller && pendingCallback == null) return;
        long selectionGeneration = ++generation;
        MediaController previousController = activeController;
        MediaSessionCallback previousCallback = controllerCallback;
        // Flag shared with the new callback; switchController fails the switch when it is set by
        // the end of registration and skips the final receiver when it is set later.
        AtomicBoolean valueDestroyed = new AtomicBoolean();
        MediaSessionCallback nextCallback = controller == null ? null
                : new MediaSessionCallback(this, controller, valueDestroyed);
        pendingCallback = nextCallback;
        // Clearing the active pair before unregistering means any code run during the swap sees no
        // controller selected.
        activeController = null;
        controllerCallback = null;
        boolean registeredNext = false;
        try {
            if (previousController != null) {
                previousController.unregisterCallback(previousCallback);
            }
            if (selectionGeneration != generation || !isOwnerAlive()) {
                throw new IllegalStateException("Media selection superseded before registration");
            }
            if (controller != null) {
                // Set before registerCallback, so a registration that throws partway still gets an
                // unregister attempt.
                registeredNext = true;
                controller.registerCallback(nextCallback, mainHandler);
            }
            if (selectionGeneration != generation || !isOwnerAlive()) {
                throw new IllegalStateException("Media selection superseded during registration");
            }
            if (valueDestroyed.get()) {
                throw new IllegalStateException("Media session destroyed during callback registration");
            }
        } catch (RuntimeException error) {
            if (registeredNext) {
                try {
                    controller.unregisterCallback(nextCallback);
                } catch (RuntimeException cleanupFailure) {
                    // addSuppressed throws when given the exception itself, so a cleanup that
                    // rethrows the same exception is not attached to itself.
                    if (cleanupFailure != error) error.addSuppressed(cleanupFailure);
                }
            }
            // Only the switch that still owns the current generation reports null; a superseded
            // one leaves notifications to the later switch.
            if (selectionGeneration == generation) {
                pendingCallback = null;
                try {
                    IslandEventConsumer listener = controllerListener;
                    if (listener != null) listener.accept(null);
                } catch (RuntimeException cleanupFailure) {
                    if (cleanupFailure != error) error.addSuppressed(cleanupFailure);
                } finally {
                    try {
                        // Checked again because the listener call above can start another switch.
                        if (selectionGeneration == generation) {
                            ControllerReceiver receiver = finalReceiver;
                            if (receiver != null) receiver.accept(null);
                        }
                    } catch (RuntimeException cleanupFailure) {
                        if (cleanupFailure != error) error.addSuppressed(cleanupFailure);
                    }
                }
            }
            lastError = error;
            throw error;
        }
        pendingCallback = null;
        activeController = controller;
        controllerCallback = nextCallback;
        if (controller != null) {
            try {
                String resolvedPackage = controller.getPackageName();
                // A null or empty package leaves lastPackageName at its previous value; failures
                // are ignored because the selection has already been committed.
                if (resolvedPackage != null && !resolvedPackage.isEmpty()) {
                    lastPackageName = resolvedPackage;
                }
            } catch (Exception ignored) {}
        }
        try {
            IslandEventConsumer listener = controllerListener;
            if (listener != null) listener.accept(controller);
        } finally {
            ControllerReceiver receiver = finalReceiver;
            if (receiver != null
                    && activeController == controller
                    && controllerCallback == nextCallback
                    && !valueDestroyed.get()) {
                receiver.accept(controller);
            }
        }
    }

    // Returns 1 when unknown, 2 for audio, 3 for video and 4 for images.
    public final int classifyMedia(
            RetrieverTask task
    ) {
        // Checks run from cheapest signal to costliest: the metadata media URI, active audio
        // playback, artwork shape, video words in the title, an audio signature and finally a
        // probe of the URI. The first check giving a value other than 1 wins. For example, with no
        // URI, no matching playback and no artwork, the title "Live stream" contains "stream" and
        // returns 3. Any exception yields 1.
        try {
            MediaController controller = activeController;
            MediaMetadata metadata = controller == null ? null : controller.getMetadata();
            String mediaUri = metadata == null
                    ? null
                    : metadata.getString("android.media.metadata.MEDIA_URI");
            if (mediaUri != null && !mediaUri.isEmpty()) {
                int mediaUriClass = classifyMediaUri(mediaUri);
                if (mediaUriClass != 1) return mediaUriClass;
            }
            int audioPlaybackClass = audioPlaybackKind();
            if (audioPlaybackClass != 1) return audioPlaybackClass;
            // Artwork falls back from album art to general art to the display icon, taking the
            // first that is present.
            Bitmap albumArt = metadata == null
                    ? null
                    : metadata.getBitmap("android.media.metadata.ALBUM_ART");
            if (albumArt == null && metadata != null) {
                albumArt = metadata.getBitmap("android.media.metadata.ART");
            }
            if (albumArt == null && metadata != null) {
                albumArt = metadata.getBitmap("android.media.metadata.DISPLAY_ICON");
            }
            // Artwork wider than 1.4 counts as video and a ratio from 0.85 to 1.15 counts as
            // audio. For example, 1920x1080 gives 1.78 and returns 3, 500x500 gives 1.0 and
            // returns 2, and 1000x800 gives 1.25, which falls through to the text checks.
            int artworkClass = classifyArtwork(
                    albumArt, 1.4f, 0.85f, 1.15f);
            if (artworkClass != 1) return artworkClass;

            String title = metadataString(metadata, "android.media.metadata.TITLE");
            String displayTitle = metadataString(metadata, "android.media.metadata.DISPLAY_TITLE");
            String artist = metadataString(metadata, "android.media.metadata.ARTIST");
            String album = metadataString(metadata, "android.media.metadata.ALBUM");
            if (containsAny(title, VIDEO_KEYWORDS) || containsAny(displayTitle, VIDEO_KEYWORDS)) {
                return 3;
            }

            // Any audio keyword in either title, or any non-empty artist or album, counts as an
            // audio signature.
            boolean hasAudioSignature = containsAny(title, AUDIO_KEYWORDS)
                    || containsAny(displayTitle, AUDIO_KEYWORDS)
                    || !artist.isEmpty()
                    || !album.isEmpty();

            // With no audio signature, the artist and album are both empty, so the result is 3
            // when the URI probe finds a video track and 1 otherwise. With a signature, the result
            // is 2.
            if (!hasAudioSignature) {
                if (metadata != null) {
                    metadata.getLong("android.media.metadata.DURATION");
                }
                if (mediaUri != null && !mediaUri.isEmpty() && probeVideoUri(task, mediaUri)) {
                    return 3;
                }
                if (artist.isEmpty() && album.isEmpty()) {
                    return 1;
                }
            }
            return 2;
        } catch (Exception ignored) {
            return 1;
        }
    }

    /**
     * The first active playback whose content type matches decides the result. Movie content, or
     * unknown content with game usage, gives 3, while music, speech or sonification gives 2. No
     * match, a missing audio service or any exception gives 1.
     */
    public final int audioPlaybackKind() {
        try {
            Object value = service.getSystemService(Context.AUDIO_SERVICE);
            if (!(value instanceof AudioManager)) return 1;
            for (AudioPlaybackConfiguration configuration :
                    ((AudioManager) value).getActivePlaybackConfigurations()) {
                AudioAttributes attributes = configuration.getAudioAttributes();
                int contentType = attributes.getContentType();
                int usage = attributes.getUsage();
                if (contentType == AudioAttributes.CONTENT_TYPE_MUSIC
                        || contentType == AudioAttributes.CONTENT_TYPE_SPEECH
                        || contentType == AudioAttributes.CONTENT_TYPE_SONIFICATION
                        || contentType == AudioAttributes.CONTENT_TYPE_MOVIE
                        || (contentType == AudioAttributes.CONTENT_TYPE_UNKNOWN
                        && usage == AudioAttributes.USAGE_GAME)) {
                    return contentType == AudioAttributes.CONTENT_TYPE_MOVIE
                            || contentType == AudioAttributes.CONTENT_TYPE_UNKNOWN ? 3 : 2;
                }
            }
        } catch (Exception ignored) {}
        return 1;
    }

    /**
     * Tries three sources in order. First a MIME type is taken from the content resolver for
     * content URIs, or from the extension otherwise; its video, audio or image prefix decides.
     * Then the bare extension is looked up in the fixed sets. Last, substring hints in the URI are
     * checked. Any other MIME type, such as text, falls through to the extension check.
     */
    public final int classifyMediaUri(String mediaUri) {
        String mimeType = null;
        try {
            Uri uri = Uri.parse(mediaUri);
            String scheme = uri.getScheme();
            if (scheme != null && ContentResolver.SCHEME_CONTENT.equals(scheme.toLowerCase(Locale.ROOT))) {
                mimeType = service.getContentResolver().getType(uri);
            } else {
                String extension = MimeTypeMap.getFileExtensionFromUrl(mediaUri);
                if (extension == null || extension.isEmpty()) {
                    // When the platform finds no extension, the text after the last dot is used
                    // instead, but only if it is at most five characters long.
                    extension = fileNameFromUrl(mediaUri).toLowerCase(Locale.ROOT);
                    if (extension.length() > 5) {
                        extension = null;
                    }
                }
                if (extension != null && !extension.isEmpty()) {
                    mimeType = MimeTypeMap.getSingleton()
                            .getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
                }
            }
        } catch (Exception ignored) {}

        if (mimeType != null && !mimeType.isEmpty()) {
            String normalized = mimeType.toLowerCase(Locale.ROOT);
            if (normalized.startsWith("video/")) return 3;
            if (normalized.startsWith("audio/")) return 2;
            if (normalized.startsWith("image/")) return 4;
        }

        String extension = null;
        try {
            extension = MimeTypeMap.getFileExtensionFromUrl(mediaUri);
            if (extension == null || extension.isEmpty()) {
                String fileName = fileNameFromUrl(mediaUri);
                if (!fileName.isEmpty() && fileName.length() <= 5) {
                    extension = fileName.toLowerCase(Locale.ROOT);
                }
            }
        } catch (Exception ignored) {}
        if (extension != null) {
            String normalized = extension.toLowerCase(Locale.ROOT);
            int start = 0;
            // Leading dots are stripped so that ".mp4" and "mp4" match the same set entry.
            while (start < normalized.length() && normalized.charAt(start) == '.') {
                start++;
            }
            normalized = normalized.substring(start);
            if (VIDEO_EXTENSIONS.contains(normalized)) return 3;
            if (AUDIO_EXTENSIONS.contains(normalized)) return 2;
        }

        // Video hints are checked before audio hints, so a URI matching both is classed as video.
        if (containsAny(mediaUri, VIDEO_URL_HINTS)) return 3;
        return containsAny(mediaUri, AUDIO_URL_HINTS) ? 2 : 1;
    }

    /**
     * Opens the media with a MediaMetadataRetriever and reports whether it has a video track; a
     * dead task, unreadable media or any exception gives false.
     */
    public final boolean probeVideoUri(
            RetrieverTask task,
            String mediaUri
    ) {
        if (!task.isAlive()) {
            return false;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // The retriever is stored on the task under the task's lock, and the liveness check is
        // repeated there, so a task that died after the first check releases the retriever at once
        // and never stores it.
        synchronized (task) {
            if (!task.isAlive()) {
                releaseRetriever(retriever);
                return false;
            }
            task.retriever = retriever;
        }
        try {
            Uri uri = Uri.parse(mediaUri);
            String scheme = uri.getScheme();
            scheme = scheme == null ? null : scheme.toLowerCase(Locale.ROOT);
            // Content and file URIs are opened through the Context, http and https URLs with an
            // empty header map, and anything else as a plain path.
            if (ContentResolver.SCHEME_CONTENT.equals(scheme)
                    || ContentResolver.SCHEME_FILE.equals(scheme)) {
                retriever.setDataSource(service, uri);
            } else if ("http".equals(scheme) || "https".equals(scheme)) {
                retriever.setDataSource(mediaUri, new HashMap<String, String>());
            } else {
                retriever.setDataSource(mediaUri);
            }
            String hasVideo = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            // The has-video key yields "yes" only when a video track exists, so a null result
            // counts as false.
            return "yes".equals(hasVideo);
        } catch (Exception ignored) {
            return false;
        } finally {
            // Released here only while the task field still holds this retriever, so this path
            // releases it at most once.
            synchronized (task) {
                if (task.retriever == retriever) {
                    task.retriever = null;
                    releaseRetriever(retriever);
                }
            }
        }
    }

    /**
     * With updateState the result also becomes the tracker's active flag through setActive;
     * without it, the task is completed directly and active is left unchanged.
     */
    public final void finishWork(RetrieverTask task, boolean updateState, boolean activeState) {
        if (updateState) {
            setActive(task, activeState);
        } else {
            task.complete(activeState, null);
        }
    }

    /**
     * A dead task is neither completed nor allowed to change active.
     */
    public final void setActive(RetrieverTask task, boolean activeState) {
        if (!task.isAlive()) {
            return;
        }
        active = activeState;
        task.complete(active, null);
    }

    /**
     * Throws when the owner is not alive. The package comes from the supplier when it gives a
     * non-empty value, otherwise from lastPackageName. Returns the first session of that package
     * whose state is PAUSED, or null when there is no package, no match or the query fails.
     */
    public final MediaController findMatchingSession() {
        checkOwnership();
        // Only look for a paused session of the remembered package when no
        // controller is selected.
        if (activeController != null) return null;
        DeferredValue supplier = packageNameSupplier;
        String currentPackage = supplier == null ? null : (String) supplier.get();
        if (currentPackage == null || currentPackage.isEmpty()) currentPackage = lastPackageName;
        if (currentPackage == null || currentPackage.isEmpty()) return null;
        try {
            List<MediaController> controllers = sessionManager.getActiveSessions(listenerComponent);
            if (controllers == null) return null;
            List<String> packageNames = new ArrayList<>();
            List<Integer> playbackStates = new ArrayList<>();
            for (MediaController candidate : controllers) {
                PlaybackState candidateState = candidate.getPlaybackState();
                packageNames.add(candidate.getPackageName());
                // A session with no playback state is recorded as STATE_NONE, so it can never
                // match PAUSED.
                playbackStates.add(candidateState == null
                        ? PlaybackState.STATE_NONE
                        : candidateState.getState());
            }
            int matchingIndex = -1;
            if (!currentPackage.isEmpty()) {
                for (int i = 0; i < packageNames.size(); i++) {
                    if (currentPackage.equals(packageNames.get(i)) && playbackStates.get(i) != null
                            && playbackStates.get(i) == PlaybackState.STATE_PAUSED) {
                        matchingIndex = i;
                        break;
                    }
                }
            }
            return matchingIndex >= 0 ? controllers.get(matchingIndex) : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    public static void requireMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Main thread required");
        }
    }

    /**
     * Duplicate values collapse, and the returned set rejects changes.
     */
    public static Set<String> setOf(String... values) {
        return Collections.unmodifiableSet(new HashSet<>(Arrays.asList(values)));
    }

    /**
     * Matched by isBrowserPackage both exactly and after lowercasing the package name.
     */
    public static final Set<String> BROWSER_PACKAGES = setOf(
            "com.android.chrome",
            "com.chrome.beta",
            "com.chrome.dev",
            "com.chrome.canary",
            "org.mozilla.firefox",
            "org.mozilla.firefox_beta",
            "org.mozilla.fenix",
            "com.opera.browser",
            "com.opera.mini.native",
            "com.microsoft.emmx",
            "com.brave.browser",
            "com.vivaldi.browser",
            "com.duckduckgo.mobile.android",
            "com.sec.android.app.sbrowser",
            "com.huawei.browser",
            "com.mi.globalbrowser",
            "com.UCMobile.intl",
            "com.kiwibrowser.browser",
            "org.chromium.chrome",
            "com.yandex.browser",
            "com.ecosia.android",
            "org.torproject.torbrowser"
    );

    public static final Set<String> VIDEO_APP_PACKAGES = setOf(
            "com.google.android.youtube",
            "com.netflix.mediaclient",
            "com.amazon.avod.thirdpartyclient",
            "com.disney.disneyplus",
            "com.hulu.plus",
            "org.videolan.vlc",
            "com.mxtech.videoplayer.ad",
            "com.mxtech.videoplayer.pro",
            "com.plexapp.android",
            "com.hotstar.android",
            "tv.twitch.android.app",
            "com.vimeo.android.videoapp",
            "com.ted.android",
            "com.dailymotion.dailymotion",
            "com.sony.crackle",
            "com.hbo.hbonow",
            "com.showtime.standalone",
            "com.cbs.app",
            "com.nbc.peacock.android",
            "com.wbd.stream",
            "com.fandango.vudu",
            "com.tubitv",
            "com.crunchyroll.crunchyroid",
            "com.funimation.funimation",
            "jp.nicovideo.nicobox",
            "com.bilibili.app.in"
    );

    public static final Set<String> MUSIC_APP_PACKAGES = setOf(
            "com.spotify.music",
            "com.google.android.apps.youtube.music",
            "com.apple.android.music",
            "com.amazon.mp3",
            "com.soundcloud.android",
            "deezer.android.app",
            "com.pandora.android",
            "com.gaana",
            "com.jio.media.jiobeats",
            "com.bsbportal.music",
            "com.sec.android.app.music",
            "com.samsung.android.app.music",
            "com.huawei.music",
            "com.miui.player",
            "com.google.android.music",
            "com.shazam.android",
            "com.aspiro.tidal",
            "com.anghami",
            "com.hungama.myplay.activity",
            "com.wynk.music.ui",
            "com.audible.application",
            "com.bambuna.podcastaddict",
            "com.google.android.apps.podcasts",
            "fm.castbox.audiobook.radio.podcast",
            "com.podcast.podcasts",
            "com.stitcher.app"
    );

    /**
     * Compared against extensions that are lowercased and stripped of leading dots, so entries are
     * kept lowercase without dots.
     */
    public static final Set<String> VIDEO_EXTENSIONS = setOf(
            "mp4", "mkv", "avi", "mov", "wmv", "flv", "webm", "m4v", "3gp", "3g2",
            "mpeg", "mpg", "ts", "vob", "ogv", "m2ts", "mts", "divx", "xvid", "asf",
            "rm", "rmvb", "f4v", "m2v", "mpe", "mpv", "m1v", "svi"
    );

    public static final Set<String> AUDIO_EXTENSIONS = setOf(
            "mp3", "wav", "flac", "aac", "ogg", "wma", "m4a", "opus", "aiff", "alac",
            "ape", "mid", "midi", "amr", "awb", "mka", "ra", "tta", "voc", "wv",
            "ac3", "dts", "m4b", "m4p", "mpc", "ofr", "ofs", "spx", "tak"
    );

    /**
     * containsAny lowercases only the searched text, so keywords must be lowercase to match at
     * all.
     */
    public static final String[] AUDIO_KEYWORDS = {
            "music", "song", "audio", "podcast", "album", "track", "artist", "singer", "band",
            "remix", "cover", "acoustic", "instrumental", "feat.", "ft.", "radio", "playlist",
            "mp3", "flac", "aac", "spotify", "soundcloud"
    };

    /**
     * Matched as substrings, so short entries match inside longer words. For example, "Shadow"
     * contains "hd" and makes classifyMedia return 3.
     */
    public static final String[] VIDEO_KEYWORDS = {
            "video", "watch", "movie", "film", "episode", "trailer", "clip", "stream",
            "youtube", "vimeo", "netflix", "hulu", "season", "s0", "s1", "s2", "e0", "e1", "e2",
            "1080p", "720p", "480p", "4k", "hd", "uhd", "mp4", "mkv", "avi", "webm"
    };

    /**
     * Matched as substrings of the lowercased URI, after the video hints.
     */
    public static final String[] AUDIO_URL_HINTS = {
            "spotify.com/", "soundcloud.com/", "music.youtube.com/", "music.apple.com/",
            "deezer.com/", "pandora.com/", "/audio/", "/music/", "/podcast/", ".mp3",
            ".flac", ".m4a", ".aac", ".ogg"
    };

    public static final String[] VIDEO_URL_HINTS = {
            "youtube.com/watch", "youtu.be/", "vimeo.com/", "dailymotion.com/video",
            "twitch.tv/", "facebook.com/watch", "instagram.com/tv", "tiktok.com/",
            "/video/", "/videos/", ".mp4", ".webm", ".mkv", ".avi", ".mov"
    };

    /**
     * Turns a null metadata object or a missing key into an empty string, so callers can use
     * isEmpty without null checks.
     */
    public static String metadataString(MediaMetadata metadata, String key) {
        String value = metadata == null ? null : metadata.getString(key);
        return value == null ? "" : value;
    }

    /**
     * An empty name gives false. Otherwise it matches when the set contains the name in lowercase
     * or as given, or when the name as given contains either of two fixed substrings.
     */
    public static boolean isBrowserPackage(String packageName) {
        if (packageName.isEmpty()) return false;
        String lower = packageName.toLowerCase(Locale.ROOT);
        return BROWSER_PACKAGES.contains(lower)
                || BROWSER_PACKAGES.contains(packageName)
                || packageName.contains("browser")
                || packageName.contains("chrome");
    }

    public static int classifyArtwork(Bitmap bitmap,
                                      float videoRatio,
                                      float squareMinimum,
                                      float squareMaximum) {
        // A missing or recycled bitmap gives 1.
        if (bitmap == null || bitmap.isRecycled()) return 1;
        // A zero height gives infinity or NaN, and both are classed as 3 by the next check.
        float ratio = bitmap.getWidth() / (float) bitmap.getHeight();
        if (Float.isNaN(ratio) || ratio > videoRatio) return 3;
        if (ratio >= squareMinimum && ratio <= squareMaximum) return 2;
        return 1;
    }

    /**
     * An empty value gives false. Only the value is lowercased; needles are compared exactly as
     * written.
     */
    public static boolean containsAny(String value, String[] needles) {
        if (value.isEmpty()) return false;
        String lower = value.toLowerCase(Locale.ROOT);
        for (String needle : needles) {
            if (lower.contains(needle)) return true;
        }
        return false;
    }

    /**
     * Returns the text after the last dot, cut at the first '?' or '#'. For example,
     * "a.b/track.m4a?x#y" gives "m4a", and a string with no dot gives "".
     */
    public static String fileNameFromUrl(String mediaUri) {
        int dot = mediaUri.lastIndexOf('.');
        String tail = dot < 0 ? "" : mediaUri.substring(dot + 1);
        int query = tail.indexOf('?');
        if (query >= 0) tail = tail.substring(0, query);
        int hash = tail.indexOf('#');
        return hash >= 0 ? tail.substring(0, hash) : tail;
    }

    /**
     * From Android Q onward closing goes through ResourceUtils; earlier versions call release
     * directly. Any failure is ignored, so cleanup never throws to the caller.
     */
    public static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                ResourceUtils.closeRetriever(retriever);
            } else {
                retriever.release();
            }
        } catch (Exception ignored) {}
    }
}

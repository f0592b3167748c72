/*
 * Handles MusicIslandController events, with each instance bound to one controller and a fixed
 * kind. Kind 0 tints both animations. Kind 1 installs a new media controller, decides whether it
 * is the same session, bumps the controller's sequence when it is not, and then rebinds or drops
 * pending loads. Kind 2 reacts when the session watcher is no longer active and may restart it.
 * Any other kind chains a deferred music action onto a load.
 */
package app.notch;

import android.graphics.ColorFilter;
import android.graphics.PorterDuffColorFilter;
import android.media.session.MediaController;
import android.media.session.MediaSession;

import com.airbnb.lottie.LottieAnimationView;
import com.zentenix.notchscreenview.service.FloatingNotifService;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;

import java.util.HashSet;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * Handles one kind of event for a {@link MusicIslandController}: the animation tint,
 * a new media controller, a notification event or an artwork load.
 */
public final class IslandEventConsumer implements Consumer {
    public final int kind;
    public final MusicIslandController owner;

    public IslandEventConsumer(MusicIslandController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void accept(Object argument) {
        switch (kind) {
            case 0: {
                PorterDuffColorFilter filter = (PorterDuffColorFilter) argument;
                MusicIslandController owner = this.owner;
                LottieAnimationView primary = owner.smallAnimation;
                if (primary != null) {
                    // The "**" key path matches every layer, so the filter tints the whole
                    // animation; each view is null-checked on its own.
                    KeyPath keyPath = new KeyPath("**");
                    ColorFilter property = LottieProperty.COLOR_FILTER;
                    LottieValueCallback<ColorFilter> callback = new LottieValueCallback<>(filter);
                    primary.addValueCallback(keyPath, property, callback);
                }
                LottieAnimationView secondary = owner.bigAnimation;
                if (secondary != null) {
                    KeyPath keyPath = new KeyPath("**");
                    ColorFilter property = LottieProperty.COLOR_FILTER;
                    LottieValueCallback<ColorFilter> callback = new LottieValueCallback<>(filter);
                    secondary.addValueCallback(keyPath, property, callback);
                }
                return;
            }
            case 1: {
                MusicIslandController owner = this.owner;
                MediaController controller = (MediaController) argument;
                // Must run on the main thread because it rewrites controller state read there.
                MusicIslandController.ensureMainThread();
                MediaController previous = owner.currentController;
                boolean sameSession;
                // Same session means both tokens are non-null and equal and the package names
                // match; an exception from the controller queries is logged and counted as a
                // different session.
                if (previous != null && controller != null) {
                    try {
                        sameSession = previous.getSessionToken() != null && controller.getSessionToken() != null
                                && previous.getSessionToken().equals(controller.getSessionToken())
                                && Objects.equals(previous.getPackageName(), controller.getPackageName());
                    } catch (Exception e) {
                        owner.host.logActionFailure(e);
                        sameSession = false;
                    }
                } else {
                    sameSession = false;
                }
                owner.currentController = controller;
                if (controller != null) {
                    try {
                        MediaSession.Token sessionToken = controller.getSessionToken();
                        String packageName = controller.getPackageName();
                        // The sequence is bumped when the token is null, or when the session
                        // differs and the token or package differs from the recorded one. Example:
                        // with no previous controller, a controller whose token and package equal
                        // the recorded ones leaves the sequence unchanged.
                        if (sessionToken == null
                                || !sameSession && (!sessionToken.equals(owner.currentToken)
                                        || !Objects.equals(packageName, owner.currentPackage))) {
                            owner.sequence += 1L;
                        }
                        owner.currentToken = sessionToken;
                        owner.currentPackage = packageName;
                    } catch (Exception e) {
                        // On a query failure the recorded identity is cleared, so the next
                        // controller counts as new.
                        owner.sequence += 1L;
                        owner.currentToken = null;
                        owner.currentPackage = null;
                        owner.host.logActionFailure(e);
                    }
                }
                // A null controller posts kind-3 work to main unless stage is 1.
                if (controller == null && owner.stage != 1) {
                    owner.postToMain(new TaskRunnable5(owner, 3));
                }
                MediaLoadRequest loadRequest = owner.mediaLoadRequest;
                if (loadRequest != null && loadRequest.controller != controller) {
                    // A load bound to another controller is kept only if the session is the same,
                    // its job is running, its generation equals the current sequence and it was
                    // bound to the previous controller.
                    if (sameSession && loadRequest.job.isRunning()
                            && loadRequest.generation == owner.sequence
                            && loadRequest.boundController == previous) {
                        // Same session under a new controller object: keep the running load
                        loadRequest.boundController = controller;
                        // An unfinished kept load is marked as rebound, and onControllerChanged is
                        // posted once the metadata job completes.
                        if (!loadRequest.finished) {
                            loadRequest.rebound = true;
                            owner.loadRebound = true;
                            ScheduledJob metadataJob = owner.metadataJob;
                            if (metadataJob != null) {
                                metadataJob.onComplete(() -> owner.postToMain(owner::onControllerChanged));
                            }
                        }
                    } else {
                        // Otherwise the request is dropped and both jobs are cancelled and
                        // cleared.
                        owner.mediaLoadRequest = null;
                        owner.loadRebound = false;
                        ScheduledJob metadataJob = owner.metadataJob;
                        if (metadataJob != null) {
                            metadataJob.cancel();
                        }
                        owner.metadataJob = null;
                        ScheduledJob progressJob = owner.progressJob;
                        if (progressJob != null) {
                            progressJob.cancel();
                        }
                        owner.progressJob = null;
                    }
                }
                // A new session refreshes the displayed layout, runs every pending listener on
                // main and then empties the list.
                if (!sameSession) {
                    IslandCore core = owner.core;
                    if (core.isDisplayed(core.currentLayout)) {
                        owner.onControllerChanged();
                    }
                    for (Cancelable pending : owner.pendingListeners) {
                        owner.runOnMain(pending, true);
                    }
                    owner.pendingListeners.clear();
                }
                // Two passes over one snapshot: the first rebinds loads that may survive, and the
                // second cancels the loads still bound to another controller, so rebinding has to
                // come first.
                BindingHost[] loads = owner.snapshotSources();
                for (BindingHost load : loads) {
                    if ((load.currentTask != null || load.pending) && load.controller != controller) {
                        boolean persistent = load.persistent;
                        boolean retained = load.retained || load == owner.uiSource && load.visible;
                        // Persistence and retention are inherited from any ancestor; a load or
                        // ancestor also counts as retained when it is the visible uiSource.
                        for (BindingHost parent = load.parent; parent != null; parent = parent.parent) {
                            persistent |= parent.persistent;
                            retained |= parent.retained || parent == owner.uiSource && parent.visible;
                        }
                        boolean carriedOver = sameSession && retained && load.controller == previous
                                && load.generation == owner.sequence;
                        // A rebind needs persistence or a same-session carry-over, and the load
                        // must accept it.
                        if ((persistent || carriedOver) && load.canRebind()) {
                            load.controller = controller;
                            load.generation = owner.sequence;
                        }
                    }
                }
                for (BindingHost load : loads) {
                    if ((load.currentTask != null || load.pending) && load.controller != controller) {
                        // Cancelling the running UI source sets pendingUpdate.
                        if (load == owner.uiSource && load.running) {
                            owner.pendingUpdate = true;
                        }
                        load.cancel();
                    }
                }
                return;
            }
            case 2: {
                MusicIslandController owner = this.owner;
                MusicIslandController.ensureMainThread();
                // A released controller ignores this event.
                if (!owner.released) {
                    SessionWatcher watcher = owner.sessionWatcher;
                    if (watcher != null && !watcher.isActive()) {
                        boolean wasPlaying = owner.isPlaying();
                        owner.stopWatching();
                        // The watcher is restarted only with autoRestart set and only if playback
                        // was on before stopWatching; watchGeneration is bumped first.
                        if (owner.autoRestart && wasPlaying) {
                            owner.watchGeneration += 1L;
                            FloatingNotifService service = FloatingNotifService.instance;
                            owner.sessionWatcher = new SessionWatcher(owner, null, service);
                            owner.startWatching();
                        }
                    }
                    if (owner.stage != 1) {
                        owner.postToMain(new TaskRunnable5(owner, 3));
                    }
                }
                return;
            }
            default: {
                BindingHost load = (BindingHost) argument;
                MusicIslandController owner = this.owner;
                // Chains the deferred action for this load, with a FlagSetter of kind 5 as the
                // final argument.
                load.chain(new DeferredMusicAction(16, load, owner), true, false, new FlagSetter(load, 5));
                return;
            }
        }
    }
}

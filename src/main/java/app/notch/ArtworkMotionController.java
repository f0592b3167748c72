/*
 * Runs notch motion sessions and album-artwork loading in one class, with five modes set by the
 * constructor in `kind`. Its untyped Object fields are cast per mode. For Bluetooth, call, torch
 * and call layout, `motions` maps each enum key to at most one live session: starting a new
 * session for a key cancels the one it replaces. For artwork, `motions` is a Glide RequestManager
 * and `current` is the active step. `viewRequests` maps each ImageView to its Glide target, and a
 * retain count on each target can delay its release. Lifecycle methods throw when called off the
 * main looper, and close() undoes everything a mode set up.
 */
package app.notch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.session.MediaController;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.Request;
import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

public final class ArtworkMotionController implements AutoCloseable {

    /**
     * Set once per constructor. It picks the close() branch and how every Object field is cast: 0
     * Bluetooth, 1 artwork, 2 call, 3 torch, 4 call layout (close() handles 4 in its default
     * branch).
     */
    public final int kind;
    public final Handler mainHandler;

    /**
     * For motion modes `source` is the host views, `callbacks` the controller, `targets` the
     * island animation controller and `resources` an AnimationBuilder over it. For artwork they
     * hold the Context, the Executor, the ArtworkViews and the session supplier.
     */
    public Object source;
    public Object callbacks;
    public Object motions;
    public Object resources;
    public Object current;
    public Object pending;
    public Object targets;

    /**
     * Set by the first close(). Later start and create calls throw IllegalStateException, and
     * later close() calls return at once.
     */
    public boolean closed;
    /**
     * Holds the IslandContext in motion modes. In artwork mode it is an IdentityHashMap, so views
     * are matched by reference, not by equals().
     */
    public final Object viewRequests;
    public static boolean debugEnabled;
    /** Set once the big music icon has taken over the small icon's image (artwork kind). */
    public static boolean iconsSwapped;

    // ===== Bluetooth =====
    public ArtworkMotionController(IslandContext islandContext,
                                   BluetoothNotchView host,
                                   BluetoothSession callback) {
        this.kind = 0;
        // The maps are created before the main-thread check, so a call from another thread throws
        // before any context or host is kept.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.motions = new EnumMap<>(BluetoothStep.class);
        this.current = new EnumMap<>(BluetoothStep.class);
        this.pending = new EnumMap<>(BluetoothStep.class);
        requireMainForBluetooth();
        this.viewRequests = Objects.requireNonNull(islandContext);
        this.source = host;
        this.callbacks = callback;
        IslandAnimationController s = islandContext.session.getAnimationController();
        this.targets = s;
        this.resources = new AnimationBuilder(s);
    }

    // ===== Torch =====
    public ArtworkMotionController(IslandContext islandContext,
                                   MotionHost host,
                                   TorchController callback) {
        this.kind = 3;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.motions = new EnumMap<>(FlashType.class);
        this.current = new EnumMap<>(FlashType.class);
        this.pending = new EnumMap<>(FlashType.class);
        requireMainForTorch();
        this.viewRequests = Objects.requireNonNull(islandContext);
        this.source = host;
        this.callbacks = callback;
        IslandAnimationController s = islandContext.session.getAnimationController();
        this.targets = s;
        this.resources = new AnimationBuilder(s);
    }

    // ===== Call =====
    public ArtworkMotionController(IslandContext islandContext,
                                   NativeCallViews callSurfaces,
                                   NativeCallSession controller) {
        this.kind = 2;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.motions = new EnumMap<>(NotchLayoutType2.class);
        this.current = new EnumMap<>(NotchLayoutType2.class);
        this.pending = new EnumMap<>(NotchLayoutType2.class);
        requireMainForCall();
        this.viewRequests = Objects.requireNonNull(islandContext);
        this.source = callSurfaces;
        this.callbacks = controller;
        IslandAnimationController s = islandContext.session.getAnimationController();
        this.targets = s;
        this.resources = new AnimationBuilder(s);
    }

    // ===== Call layout =====
    public ArtworkMotionController(IslandContext islandContext,
                                   NativeCallViews2 host,
                                   CallOverlayController controller) {
        this.kind = 4;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.motions = new EnumMap<>(CallLayoutType.class);
        this.current = new EnumMap<>(CallLayoutType.class);
        this.pending = new EnumMap<>(CallLayoutType.class);
        requireMainForCallMotion();
        this.viewRequests = Objects.requireNonNull(islandContext);
        this.source = host;
        // Only this mode rejects a null controller.
        this.callbacks = Objects.requireNonNull(controller);
        IslandAnimationController s = islandContext.session.getAnimationController();
        this.targets = s;
        this.resources = new AnimationBuilder(s);
    }

    // ===== Artwork =====
    public ArtworkMotionController(Context context,
                                   Executor executor,
                                   ArtworkViews artworkViews,
                                   MediaSessionSupplier listener) {
        this.kind = 1;
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Glide.with(context) supplies the request manager that every artwork load goes through,
        // and it is kept in `motions`.
        this.viewRequests = new IdentityHashMap<>();
        requireMainForArtwork();
        this.source = Objects.requireNonNull(context);
        this.callbacks = Objects.requireNonNull(executor);
        this.targets = artworkViews;
        this.resources = listener;
        this.motions = Glide.with(context);
    }

    @Override
    public final void close() {
        // Every branch checks the main thread, then `closed`, so a second close() does nothing.
        // Motion branches cancel every key's session and keep going after failures. They close the
        // AnimationBuilder last and throw one IllegalStateException whose cause holds the merged
        // errors.
        switch (kind) {
            case 0: {
                requireMainForBluetooth();
                if (!closed) {
                    closed = true;
                    Exception first = null;
                    // Keys are removed one by one by enum value rather than by walking the map.
                    // Removing entries while iterating the map itself would fail.
                    for (BluetoothStep h : BluetoothStep.values()) {
                        try {
                            requireMainForBluetooth();
                            BluetoothMotionController m = ((EnumMap<BluetoothStep, BluetoothMotionController>) motions).remove(h);
                            if (m != null) m.cancel();
                        } catch (Exception e) {
                            first = mergeBluetoothError(first, e);
                        }
                    }
                    try { ((AnimationBuilder) resources).close(); } catch (Exception e) { first = mergeBluetoothError(first, e); }
                    if (first != null) throw new IllegalStateException("Native Bluetooth motion release failed", first);
                }
                return;
            }
            case 1: {
                IdentityHashMap<ImageView, ImageRequestTarget> _views = (IdentityHashMap) viewRequests;
                requireMainForArtwork();
                if (closed) return;
                closed = true;
                // When a target is still held in `pending`, the primary view's drawable is cleared
                // before that hold is dropped.
                if ((ImageRequestTarget) pending != null) {
                    ImageView primary = ((ArtworkViews) targets).first;
                    if (primary != null) primary.setImageDrawable(null);
                }
                ImageRequestTarget pendingReq = (ImageRequestTarget) this.pending;
                this.pending = null;
                // Drops this holder's count. The target is released only when the count reaches
                // zero and releaseArtworkRequest already marked it cleared. For example,
                // retryCount 1 with isCleared true becomes 0, and the target is released.
                if (pendingReq != null && --pendingReq.retryCount == 0 && pendingReq.isCleared) {
                    releaseArtworkRequest(pendingReq);
                }
                try {
                    // The finally below still releases every view request and nulls the fields
                    // even if retiring the current step throws.
                    if (current != null) ((AsyncTaskHolder) current).retire(false);
                } finally {
                    try {
                        Exception first = null;
                        // Iterates over a copy because releaseArtworkRequest removes entries from
                        // this map while the loop runs.
                        for (Object ref : new ArrayList<>(_views.values())) {
                            try { releaseArtworkRequest((ImageRequestTarget) ref); }
                            catch (Exception e) { if (first == null) first = e; }
                        }
                        // Only the first failure is kept as the cause. Later ones are dropped
                        // here, unlike the merge used by the motion branches.
                        if (first != null) throw new IllegalStateException("Artwork request cleanup failed", first);
                    } finally {
                        _views.clear();
                        current = null;
                        targets = null;
                        resources = null;
                        motions = null;
                        source = null;
                        callbacks = null;
                    }
                }
                return;
            }
            case 2: {
                requireMainForCall();
                if (!closed) {
                    closed = true;
                    Exception first = null;
                    for (NotchLayoutType2 p : NotchLayoutType2.values()) {
                        try { cancelCallMotion(p); }
                        catch (Exception e) { first = mergeCallError(first, e); }
                    }
                    try { ((AnimationBuilder) resources).close(); } catch (Exception e) { first = mergeCallError(first, e); }
                    if (first != null) throw new IllegalStateException("Native call motion release failed", first);
                }
                return;
            }
            case 3: {
                requireMainForTorch();
                if (!closed) {
                    closed = true;
                    Exception first = null;
                    for (FlashType k : FlashType.values()) {
                        try {
                            requireMainForTorch();
                            NotchTransitionController s = ((EnumMap<FlashType, NotchTransitionController>) motions).remove(k);
                            if (s != null) s.cancel();
                        } catch (Exception e) {
                            first = mergeTorchError(first, e);
                        }
                    }
                    try { ((AnimationBuilder) resources).close(); } catch (Exception e) { first = mergeTorchError(first, e); }
                    if (first != null) throw new IllegalStateException("Native Torch motion release failed", first);
                }
                return;
            }
            default: {
                requireMainForCallMotion();
                if (!closed) {
                    closed = true;
                    Exception first = null;
                    for (CallLayoutType k : CallLayoutType.values()) {
                        try { cancelCallMotionOf(k); }
                        catch (Exception e) { first = mergeMotionError(first, e); }
                    }
                    try { ((AnimationBuilder) resources).close(); } catch (Exception e) { first = mergeMotionError(first, e); }
                    if (first != null) throw new IllegalStateException("Native call motion release failed", first);
                }
            }
        }
    }

    /**
     * Keeps the first error, except that a CancellationException gives way. If the first error is
     * a cancellation and a later one is not, the later one becomes the primary and carries the
     * cancellation as suppressed. An error is never added to itself, which addSuppressed would
     * reject.
     */
    public static Exception mergeBluetoothError(Exception first, Exception incoming) {
        if (first == null) return incoming;
        if (first instanceof CancellationException && !(incoming instanceof CancellationException)) {
            incoming.addSuppressed(first); return incoming;
        }
        if (first != incoming) first.addSuppressed(incoming);
        return first;
    }

    /**
     * Applies the same merge rule for the call branch of close().
     */
    public static Exception mergeCallError(Exception first, Exception incoming) {
        if (first == null) return incoming;
        if (first instanceof CancellationException && !(incoming instanceof CancellationException)) {
            incoming.addSuppressed(first); return incoming;
        }
        if (first != incoming) first.addSuppressed(incoming);
        return first;
    }

    /**
     * Applies the same merge rule for the torch branch.
     */
    public static Exception mergeTorchError(Exception first, Exception incoming) {
        if (first == null) return incoming;
        if (first instanceof CancellationException && !(incoming instanceof CancellationException)) {
            incoming.addSuppressed(first); return incoming;
        }
        if (first != incoming) first.addSuppressed(incoming);
        return first;
    }

    /**
     * Applies the same merge rule for the call-layout branch.
     */
    public static Exception mergeMotionError(Exception first, Exception incoming) {
        if (first == null) return incoming;
        if (first instanceof CancellationException && !(incoming instanceof CancellationException)) {
            incoming.addSuppressed(first); return incoming;
        }
        if (first != incoming) first.addSuppressed(incoming);
        return first;
    }

    /**
     * Torch has a single key, FLASH. The new session goes into the map first, then the previous
     * one is cancelled.
     */
    public NotchTransitionController startTorch(boolean collectVisible, ResultDispatcher initialContent) {
        FlashType key = FlashType.FLASH;
        if (closed) throw new IllegalStateException("Torch motion closed");
        NotchTransitionController session = new NotchTransitionController(this, collectVisible, initialContent);
        NotchTransitionController previous = ((EnumMap<FlashType, NotchTransitionController>) motions).put(key, session);
        if (previous != null) previous.cancel();
        return session;
    }

    /**
     * Allows one session per layerKey. Sessions under other keys are left alone.
     */
    public IslandTransitionSession startCall(CallLayoutType layerKey, boolean visibleScene, ResultCallback12 callback) {
        if (closed) throw new IllegalStateException("Call motion closed");
        IslandTransitionSession session = new IslandTransitionSession(this, layerKey, visibleScene, callback);
        IslandTransitionSession previous = ((EnumMap<CallLayoutType, IslandTransitionSession>) motions).put(layerKey, session);
        if (previous != null) previous.cancel();
        return session;
    }

    public void retireArtwork(AsyncTaskHolder request, MediaController controller) {
        requireMainForArtwork();
        if (request == null) throw new IllegalArgumentException("Foreign artwork operation");
        // The step must belong to this controller. Both controllers must be non-null with equal
        // session tokens and equal package names, so two controllers for the same session pass and
        // a different app's session fails.
        if (request.owner != this || request.controller == null || controller == null
                || request.controller.getSessionToken() == null || controller.getSessionToken() == null
                || !request.controller.getSessionToken().equals(controller.getSessionToken())
                || !Objects.equals(request.controller.getPackageName(), controller.getPackageName()))
            throw new IllegalArgumentException("Artwork retirement requires the actual same session");
        request.retire(false);
    }

    /**
     * A null view or a view with no Glide tag passes. A tag that is not a Request is rejected with
     * IllegalArgumentException. A Request other than the one recorded for this view in
     * `viewRequests` is rejected with IllegalStateException.
     */
    public void validateViewTarget(ImageView view) {
        if (view == null) return;
        IdentityHashMap<ImageView, ImageRequestTarget> _views = (IdentityHashMap) viewRequests;
        ImageRequestTarget request = _views.get(view);
        List<ImageView> list = new ArrayList<>();
        Object tag = view.getTag(R.id.glide_custom_view_target_tag);
        Request glideRequest = null;
        if (tag != null) {
            if (!(tag instanceof Request)) throw new IllegalArgumentException("You must not call setTag() on a view Glide is targeting");
            glideRequest = (Request) tag;
        }
        if (glideRequest != null && (request == null || glideRequest != request.request))
            throw new IllegalStateException("Artwork view has a foreign Glide request");
    }

    /**
     * Works only on the fourth view. A null bitmap hides it. Otherwise the bitmap loads at its own
     * size with no crossfade, and only if preserveCurrent is set or the view is empty.
     */
    public void applyArtworkBitmap(AsyncTaskHolder stepId, Bitmap bitmap, boolean preserveCurrent) {
        if (!stepId.isActive()) return;
        ImageView target = ((ArtworkViews) targets).fourth;
        if (target == null) return;
        validateViewTarget(target);
        if (bitmap == null) {
            target.setVisibility(View.GONE);
            return;
        }
        if (preserveCurrent || target.getDrawable() == null) {
            loadArtworkInto(stepId, target, bitmap, 0, false);
            // Becomes visible only if the step is still active after the load starts.
            if (stepId.isActive()) target.setVisibility(View.VISIBLE);
        }
    }

    /**
     * `retryCount` works as a retain count. While it is above zero, the view is only blanked and
     * `isCleared` is set, so the holder that brings the count to zero does the real release.
     */
    public void releaseArtworkRequest(ImageRequestTarget _request) {
        IdentityHashMap<ImageView, ImageRequestTarget> _views = (IdentityHashMap) viewRequests;
        int retryCount = _request.retryCount;
        ImageView view = _request.getView();
        // Still retained: blank the view now and defer the actual release.
        if (retryCount != 0) {
            if (_request.isRequestCurrent()) {
                // The flag is set only while the placeholder call runs, and the finally resets it
                // even if that call throws.
                _request.settingDrawable = true;
                try {
                    _request.onLoadPlaceholder(null);
                } finally {
                    _request.settingDrawable = false;
                }
            }
            _request.isCleared = true;
            return;
        }
        try {
            _request.target.clear(_request);
        } finally {
            // Removes the mapping only if it still points to this target, so a newer target for
            // the same view stays in place.
            if (_views.get(view) == _request) {
                _views.remove(view);
            }
        }
    }

    public TransitionSession startCallMotion(NotchLayoutType2 key, ResultCallback12 callback) {
        requireMainForCall();
        // Registers without the preview flag. InitTask runs only while this session is still the
        // current one for its key.
        TransitionSession session = registerCallMotion(key, false, callback);
        session.runIfCurrent(new InitTask(this, key, session, 2));
        return session;
    }

    public IslandTransitionSession startCallMotionOf(CallLayoutType layerKey, ResultCallback12 callback) {
        requireMainForCallMotion();
        IslandTransitionSession session = startCall(layerKey, false, callback);
        // The cache runner runs only if no later session has replaced this one.
        session.runIfCurrent(new CallCacheRunner(this, layerKey, session));
        return session;
    }

    public void loadArtworkImages(AsyncTaskHolder stepId, Object model) {
        if (!stepId.isActive()) return;
        ArtworkViews views = (ArtworkViews) targets;
        // The primary view loads at 200 px square and the second and third at 110 px, all with a
        // crossfade.
        loadArtworkInto(stepId, views.first, model, 200, true);
        loadArtworkInto(stepId, views.second, model, 110, true);
        loadArtworkInto(stepId, views.third, model, 110, true);
    }

    /**
     * Loads a notification's icon (its large icon, else the posting app's icon) into the artwork
     * views of the current step. The load runs on the main thread, and only while the request is
     * still valid.
     */
    public void updateIcons(Context context, android.view.View view, android.app.Notification notification, String packageName,
                            MediaSessionTracker tracker, MusicRequest request) {
        Drawable icon = null;
        android.graphics.drawable.Icon largeIcon = notification == null ? null : notification.getLargeIcon();
        if (largeIcon != null) icon = largeIcon.loadDrawable(context);
        // Falls back to the posting app's icon. An unknown package leaves the icon null, and a
        // null model is still passed on to load.
        if (icon == null && packageName != null) {
            try {
                icon = context.getPackageManager().getApplicationIcon(packageName);
            } catch (android.content.pm.PackageManager.NameNotFoundException ignored) {
            }
        }
        Drawable model = icon;
        // The icon is looked up on the calling thread. The loads are posted to the main thread,
        // where `closed`, the request check and `current` are read again, so they go to whichever
        // step is active when the post runs.
        mainHandler.post(() -> {
            if (closed || !request.getAsBoolean()) return;
            AsyncTaskHolder step = (AsyncTaskHolder) current;
            if (step != null && step.isActive()) loadArtworkImages(step, model);
        });
    }

    public void loadArtworkInto(AsyncTaskHolder stepId, ImageView target, Object model, int sizePx, boolean transition) {
        if (target == null || !stepId.isActive()) return;
        validateViewTarget(target);
        IdentityHashMap<ImageView, ImageRequestTarget> _views = (IdentityHashMap) viewRequests;
        ImageRequestTarget request = _views.get(target);
        // An existing target is reused only if it is bound to this step, still current and not
        // cleared. Otherwise it is released, possibly deferred by its retain count, and a new
        // target replaces it.
        if (request == null || request.imageState != stepId || !request.isRequestCurrent() || request.isCleared) {
            if (request != null) releaseArtworkRequest(request);
            request = new ImageRequestTarget(this, target, stepId);
            _views.put(target, request);
        }
        RequestManager list = (RequestManager) motions;
        RequestBuilder<Drawable> builder = list.asDrawable().load(model);
        // A size of 0 means no override, so Glide uses its own sizing.
        if (sizePx != 0) builder = builder.override(sizePx, sizePx);
        if (transition) builder = builder.transition(DrawableTransitionOptions.withCrossFade());
        // Pick a transform from the view's scale type unless one is already set.
        if (!builder.isTransformationSet() && target.getScaleType() != null) {
            // FIT_XY and CENTER_INSIDE use center-inside, and the FIT_ types use fit-center.
            // CENTER and MATRIX get no transform.
            switch (target.getScaleType()) {
                case FIT_XY:
                case CENTER_INSIDE: { builder = builder.optionalCenterInside(); break; }
                case FIT_CENTER:
                case FIT_START:
                case FIT_END: { builder = builder.optionalFitCenter(); break; }
                case CENTER_CROP: { builder = builder.optionalCenterCrop(); break; }
            }
        }
        builder.into(request);
        // Once the primary view has a new request, the hold in `pending` is given up under the
        // same count rule as close().
        if (target == ((ArtworkViews) targets).first) {
            ImageRequestTarget _pending = (ImageRequestTarget) pending;
            pending = null;
            if (_pending != null && --_pending.retryCount == 0 && _pending.isCleared) releaseArtworkRequest(_pending);
        }
    }

    public TransitionSession startCallMotionLoop(NotchLayoutType2 priority, boolean hasPreview, ResultCallback12 callback) {
        requireMainForCall();
        // The motion that shows a call page (ActionTask3 8 makes the page visible from its start
        // state); hasPreview only hides the ongoing page's back view, it is no hide.
        TransitionSession s = registerCallMotion(priority, true, callback);
        // The session is registered with true whatever hasPreview is. hasPreview reaches only
        // ActionTask3.
        s.runIfCurrent(new ActionTask3(8, this, s, priority, hasPreview));
        return s;
    }

    public AsyncTaskHolder createArtworkRequest(MediaController callback,
                                                String _encoded, long _requestId, Bitmap _reflectBitmap, Bitmap _edgeColorFallback,
                                                Drawable _blurBitmap, boolean _bgBitmap, ResultCallback12 _mediaCallback) {
        requireMainForArtwork();

        if (closed) throw new IllegalStateException("Artwork compositor closed");
        AsyncTaskHolder previous = (AsyncTaskHolder) current;
        AsyncTaskHolder stepId = new AsyncTaskHolder(this, callback, _encoded, _requestId, _mediaCallback);
        // The new step becomes current before the old one is retired, so anything the retirement
        // reads from `current` sees the new step.
        this.current = stepId;
        try {
            if (previous != null) previous.retire(false);
            // Returns the step as it is if retiring the previous step left it inactive.
            if (!stepId.isActive()) return stepId;
            ArtworkViews views = (ArtworkViews) targets;
            for (ImageView view : new ImageView[]{views.first, views.second, views.third, views.fourth})
                validateViewTarget(view);
            ImageView primary = views.first;
            Drawable cv = primary == null ? null : primary.getDrawable();
            Bitmap existingBitmap = cv instanceof BitmapDrawable ? ((BitmapDrawable) cv).getBitmap() : null;

            // When the primary view already shows a bitmap and a fallback bitmap is given, that
            // view's target is counted up and held by the step. The retain count then keeps it
            // from being released while the background work runs.
            if (existingBitmap != null && _edgeColorFallback != null) {
                ImageRequestTarget cur = (ImageRequestTarget) ((IdentityHashMap) viewRequests).get(views.first);
                stepId.heldTarget = cur;
                if (cur != null) cur.retryCount++;
            }
            // A reflect bitmap is used before the blur drawable.
            Object model = _reflectBitmap != null ? _reflectBitmap : _blurBitmap;
            if (_edgeColorFallback == null) loadArtworkImages(stepId, model);

            if (existingBitmap == null) loadArtworkImages(stepId, model);

            // The callable does the background work with the shown bitmap and the fallback.
            // ResultCallback6 then gets the model, the Context and the flags.
            stepId.submit(
                    new BackgroundTaskCallable(this, stepId, existingBitmap, _edgeColorFallback, 1),
                    new ResultCallback6(this, stepId, model, (Context) source, _reflectBitmap, _bgBitmap)
            );
        } catch (Exception e) {
            // Failures finish the step with the error instead of throwing, so the caller always
            // gets the step back.
            stepId.complete(null, e);
        }
        return stepId;
    }

    public BluetoothMotionController startBluetoothMotion(boolean initialDismissed, ResultCallback12 callback) {
        BluetoothStep key = BluetoothStep.BLUETOOTH;
        if (closed) throw new IllegalStateException("Bluetooth motion closed");
        BluetoothMotionController session = new BluetoothMotionController(this, initialDismissed, callback);
        // Allows one Bluetooth session at a time. A new start cancels the old one.
        BluetoothMotionController previous = ((EnumMap<BluetoothStep, BluetoothMotionController>) motions).put(key, session);
        if (previous != null) previous.cancel();
        return session;
    }

    public TransitionSession registerCallMotion(NotchLayoutType2 key, boolean hasPreview, ResultCallback12 callback) {
        if (closed) throw new IllegalStateException("Call motion closed");
        TransitionSession session = new TransitionSession(this, key, hasPreview, callback);
        // `hasPreview` is passed to the session. The map swap and cancel work as in the other
        // start methods.
        TransitionSession previous = ((EnumMap<NotchLayoutType2, TransitionSession>) motions).put(key, session);
        if (previous != null) previous.cancel();
        return session;
    }

    public void cancelCallMotion(NotchLayoutType2 key) {
        requireMainForCall();
        // Removes the session first, so later lookups by this key no longer find it even if
        // cancel() throws.
        TransitionSession session = ((EnumMap<NotchLayoutType2, TransitionSession>) motions).remove(key);
        if (session != null) session.cancel();
    }

    public void cancelCallMotionOf(CallLayoutType layerKey) {
        requireMainForCallMotion();
        IslandTransitionSession session = ((EnumMap<CallLayoutType, IslandTransitionSession>) motions).remove(layerKey);
        if (session != null) session.cancel();
    }

    /**
     * A thread without a looper gets null from myLooper() and fails this check as well. The four
     * checks below follow the same rule with their own messages.
     */
    public static void requireMainForCallMotion() {
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new IllegalStateException("Call motion requires Main");
    }

    // ===== Call requireMain =====
    public static void requireMainForCall() {
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new IllegalStateException("Call motion requires Main");
    }

    // ===== Torch requireMain =====
    public static void requireMainForTorch() {
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new IllegalStateException("Torch motion requires Main");
    }

    public static void requireMainForBluetooth() {
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new IllegalStateException("Bluetooth motion requires Main");
    }

    public static void requireMainForArtwork() {
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new IllegalStateException("Artwork lifecycle must run on Main");
    }
}

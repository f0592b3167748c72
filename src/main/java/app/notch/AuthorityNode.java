/*
 * Bundles many unrelated roles in one class, each picked by the kind value its constructor sets,
 * with the three Object slots first, second and third holding that role's state. Kinds 14 and 15
 * route island gestures in two phases: startGesture builds a proof frame for a system call, clock,
 * music, weather or VoIP island, and routeGesture later checks that frame against the owner code
 * before acting. A kind 15 node handles VoIP itself and passes every other function to the node in
 * its second slot. Other roles cover notch visibility, androidx startup initializers, Glide image
 * sources, pools and weak resource maps, ConstraintLayout measuring, emoji matching and
 * alert-setting persistence. Static helpers parse notification extras and match text.
 */
package app.notch;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Trace;
import android.os.UserManager;
import android.service.notification.StatusBarNotification;
import android.text.Editable;
import android.text.Selection;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Choreographer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidget.DimensionBehaviour;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.core.widgets.analyzer.BasicMeasure;
import androidx.core.graphics.PaintCompat;
import androidx.emoji2.text.EmojiSpan;
import androidx.startup.Initializer;
import androidx.startup.StartupException;

import com.airbnb.lottie.animation.keyframe.ShapeKeyframeAnimation;
import com.airbnb.lottie.model.animatable.AnimatableIntegerValue;
import com.airbnb.lottie.model.animatable.AnimatableShapeValue;
import com.airbnb.lottie.model.content.Mask;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.InputStreamRewinder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.ByteBufferUtil;
import com.bumptech.glide.util.pool.FactoryPools;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.zentenix.notchscreenview.activity.MusicActivity;
import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.telrevia.cook.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.ReferenceQueue;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class AuthorityNode implements TransformOperator, BitmapDecodeSource {

    /**
     * Created lazily by getInstance. It is volatile so a thread that sees it non-null outside the
     * lock also sees the finished constructor's writes.
     */
    public static volatile AuthorityNode instance;
    /**
     * Guards only the creation step in getInstance; nothing else locks on it here.
     */
    public static final Object INSTANCE_LOCK = new Object();

    /**
     * Drives both loadSettings and saveSettingsDiff: each entry pairs a switch with its preference
     * key and the default used when the key is absent. TIMER is handled apart in both loops
     * through AppPrefs. The three privacy switches are not listed here; they are derived from the
     * single stored mode.
     */
    public static final SettingEntry[] settingEntries = new SettingEntry[]{
            // 常规开关：(SwitchId, key, defaultValue, 2)
            new SettingEntry(SwitchId.SILENT, "key_silent_alert_enable", true, 2),
            new SettingEntry(SwitchId.VIBRATE, "key_vibrate_alert_enable", true, 2),
            new SettingEntry(SwitchId.RING, "key_ring_alert_enable", true, 2),
            new SettingEntry(SwitchId.ALARM, "key_alarm_notch", true, 2),
            new SettingEntry(SwitchId.TIMER, "key_timer_notch", true, 2),
            new SettingEntry(SwitchId.STOPWATCH, "key_stopwatch_notch", true, 2),
            new SettingEntry(SwitchId.HOTSPOT, "key_show_hotspot", false, 2),
            new SettingEntry(SwitchId.DOWNLOAD, "key_download_notch", true, 2),
            new SettingEntry(SwitchId.VOICE_RECORDER, "key_show_voiceRecording", false, 2),
            new SettingEntry(SwitchId.SCREEN_RECORDING, "key_screen_recorder_enable", true, 2),
            new SettingEntry(SwitchId.SCREEN_RECORDING_COUNTDOWN, "key_screen_recorder_countdown", true, 2),
            new SettingEntry(SwitchId.TORCH, "key_flashlight_enable", true, 2),
            new SettingEntry(SwitchId.NAVIGATION, "key_navigation_island_enable", true, 2),
            new SettingEntry(SwitchId.FACE_UNLOCK, "key_face_unlock_in_notch", true, 2),
            new SettingEntry(SwitchId.PADLOCK, "key_show_padlock_on_notch", true, 2),
            new SettingEntry(SwitchId.PRIVACY_INDICATOR_LOCKSCREEN, "key_dot_indicator_white_lockscreen", false, 2),
            new SettingEntry(SwitchId.PRIVACY_HIDE_DURING_ASSISTANT, "key_dot_indicator_hide_assistant", false, 2)
    };

    public static final Object NOTIFY_LOCK = new Object();

    // Selects the role this instance plays; set by the constructor that was used.
    public int kind;
    /**
     * Each method casts these slots to the types its own kind's constructor stored. A method used
     * on a node built for another role therefore reads the wrong objects.
     */
    public Object first;
    public Object second;
    public Object third;

    /**
     * Sets only kind and leaves all three slots null.
     */
    public AuthorityNode(int kind, boolean flag) {
        this.kind = kind;
    }

    /**
     * Stores the slots as given. A kind 24 image source must be built this way: the image methods
     * read first as the ByteBuffer, second as the parser list and third as the ArrayPool.
     */
    public AuthorityNode(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Kind 14 gesture authority. second is the holder with the clock, music and weather routes,
     * and third holds the live system-call RequestHandle or null.
     */
    public AuthorityNode(IslandContext context, AuthorityNodeHolder holder) {
        this.kind = 14;
        Objects.requireNonNull(context);
        this.first = context;
        this.second = holder;
    }

    /**
     * Kind 15 VoIP authority. third holds the live IncomingCallGuard; startGesture, routeGesture
     * and cancelPending hand every non-VoIP case to phase2.
     */
    public AuthorityNode(IslandContext context, AuthorityNode phase2) {
        this.kind = 15;
        Objects.requireNonNull(context);
        this.first = context;
        this.second = phase2;
    }

    /**
     * Kind 27. For each mask i, first receives its path animation at index i and second its
     * opacity animation at the same index, so the two lists stay parallel. third keeps the source
     * masks.
     */
    public AuthorityNode(List masks) {
        this.kind = 27;
        this.third = masks;
        this.first = new ArrayList<>(masks.size());
        this.second = new ArrayList<>(masks.size());
        for (int i = 0; i < masks.size(); i++) {
            ArrayList pathAnimations = (ArrayList) this.first;
            AnimatableShapeValue shape = ((Mask) masks.get(i)).getMaskPath();
            pathAnimations.add(new ShapeKeyframeAnimation((List) shape.getKeyframes()));
            AnimatableIntegerValue opacity = ((Mask) masks.get(i)).getOpacity();
            ((ArrayList) this.second).add(opacity.createAnimation());
        }
    }

    private final void onCreateNoop() {}

    /**
     * First phase of a gesture: builds and stores the proof frame that routeGesture will check.
     * Every branch returns the new frame as the Cancelable. The result goes to callback, either at
     * once or later from the frame's own work.
     */
    public Cancelable startGesture(GestureSnapshot request, CallCallback callback) {
        if (this.kind == 14) {
            requireMainThread();
            // cancelPending drops the earlier RequestHandle and also resets the clock frame, so at
            // most one call proof is live. The new handle goes into third, where an owner-1
            // routeGesture looks for it.
            if (request.dynamicFunction == IslandType.SystemIncomingCall || request.dynamicFunction == IslandType.SystemOngoingCall) {
                cancelPending();
                RequestHandle telephony = new RequestHandle(this, request);
                this.third = telephony;
                // The handle is returned in both outcomes; only the callback result differs: true,
                // or a CancellationException when the handle can no longer retry.
                if (telephony.canRetry()) {
                    callback.onResult(Boolean.valueOf(true), null);
                } else {
                    callback.onResult(null, new CancellationException("Actual system-call frame changed"));
                }
                return telephony;
            }
            AuthorityNodeHolder ui = (AuthorityNodeHolder) this.second;
            AuthorityNodeHolder.requireMain();
            // Only Alarm does background work: a TaskRunner goes to the single executor and its
            // future is kept on the frame so cancel can reach it. StopWatch and Timer report
            // frame.isValid() at once. routeGesture later requires this same frame, armed, for
            // Alarm.
            if (request.dynamicFunction == IslandType.Alarm || request.dynamicFunction == IslandType.StopWatch || request.dynamicFunction == IslandType.Timer) {
                ui.resetClockFrame();
                ClockGestureFrame frame = new ClockGestureFrame(ui, request);
                ui.clockFrame = frame;
                if (request.dynamicFunction == IslandType.Alarm) {
                    try {
                        frame.pendingTask = ((IslandContext) ui.context).singleExecutor.submit(new TaskRunner(ui, frame, callback, 10));
                    } catch (RuntimeException ex) {
                        frame.cancel();
                        callback.onResult(null, ex);
                    }
                } else {
                    callback.onResult(frame.isValid(), null);
                }
                return frame;
            }
            MusicInputSession media = ui.mediaRoute;
            MusicInputSession.requireMainThread();
            // The earlier pending music action is cancelled first. The result is delivered later
            // from startTap's work, not by this method.
            if (request.dynamicFunction == IslandType.Music) {
                media.cancelPending();
                BooleanSupplierAdapter matcher = new BooleanSupplierAdapter(request, 0);
                MusicTapValidator frame = new MusicTapValidator(media, request, request.view, matcher, callback);
                media.pendingAction = frame;
                frame.startTap();
                return frame;
            }
            WeatherProofHost weather = ui.weather;
            WeatherProofHost.requireMain();
            // Reaching here means the function was none of the system-call, clock or music types,
            // so kind 14 accepts only those and Weather.
            if (request.dynamicFunction != IslandType.Weather) {
                throw new AuthorityException("Actual OptionEventHandoff.tap authority for " + request.dynamicFunction);
            }
            weather.clearWeatherFrame();
            WeatherProofRequest frame = new WeatherProofRequest(weather, request, callback);
            weather.weatherFrame = frame;
            try {
                // An invalid frame is cancelled and returned without a timeout being posted.
                if (!frame.isValid()) {
                    frame.cancel();
                    return frame;
                }
                // The timeout runs 100 ms later on the weather handler. A refused post is turned
                // into an exception, so the catch below cancels the frame rather than leaving it
                // live.
                if (!weather.handler.postDelayed(frame.timeoutTask, 100L)) {
                    throw new IllegalStateException("Weather proof post rejected");
                }
                // The proof is requested at once; its StateListener completes the frame.
                frame.schedule();
                return frame;
            } catch (RuntimeException ex) {
                frame.cancel();
                throw ex;
            }
        }
        // Non-14 path, used by kind 15 nodes.
        requireMainThreadVoip();
        if (request.dynamicFunction == IslandType.OtherIncomingCall || request.dynamicFunction == IslandType.OtherOngoingCall) {
            // This cancelPending also reaches the chained node, so starting a VoIP gesture drops
            // the system-call handle and clock frame too.
            cancelPending();
            IncomingCallGuard voip = new IncomingCallGuard(this, request);
            this.third = voip;
            // When the guard is still valid, the chain is built so that g reports back through b.
            // g is stored as voip.cancellable, where cancelling the guard can reach it. An invalid
            // guard reports false instead of an exception, unlike the system-call path.
            if (voip.isStillValid()) {
                FeatureFlagSupplier view = new FeatureFlagSupplier(voip, 13);
                CallbackDispatcher2 b = new CallbackDispatcher2(voip, 6, callback);
                CallOverlayController presenter = voip.currentCall;
                CallOverlayController.requireMainThread();
                CallbackDispatcher3 c = new CallbackDispatcher3(b, 8);
                VoipContinuation g = new VoipContinuation(presenter, c);
                BooleanResultTask onLogin = new BooleanResultTask(b, g, 0);
                BooleanResultTask onTimeout = new BooleanResultTask(b, g, 1);
                g.start(voip.callState, view, onLogin, onTimeout, false);
                voip.cancellable = g;
            } else {
                callback.onResult(Boolean.valueOf(false), null);
            }
            return voip;
        }
        return ((AuthorityNode) this.second).startGesture(request, callback);
    }

    /**
     * Second phase of a gesture. owner names the input route and is used in error messages through
     * EntrySourceMapper.describe. Owner 1 continues the frame startGesture built; other accepted
     * owners start a fresh frame here. Accepted owners: system calls 1 or 4, clock 1, music 1,
     * weather tap 1 or owner 5, VoIP 1 or 4. Anything else throws.
     */
    public Cancelable routeGesture(int owner, GestureSnapshot request, CallCallback callback) {
        if (this.kind == 14) {
            requireMainThread();
            if (request.dynamicFunction == IslandType.SystemIncomingCall || request.dynamicFunction == IslandType.SystemOngoingCall) {
                if (owner != 1 && owner != 4) {
                    throw new IllegalStateException("Actual system call route does not own ".concat(EntrySourceMapper.describe(owner)));
                }
                RequestHandle frame;
                // Owner 1 must find the handle built for this exact request, unfinished and still
                // retryable. Owner 4 replaces any handle; third is cleared before cancel so it
                // never points at a cancelled handle, even if cancel throws.
                if (owner == 1) {
                    frame = (RequestHandle) this.third;
                    if (frame == null || frame.policy != request || frame.finished || !frame.canRetry()) {
                        throw new CancellationException("Actual system-call tap frame became stale");
                    }
                } else {
                    RequestHandle previous = (RequestHandle) this.third;
                    this.third = null;
                    if (previous != null) {
                        previous.cancel();
                    }
                    frame = new RequestHandle(this, request);
                    this.third = frame;
                    if (!frame.canRetry()) {
                        throw new CancellationException("Actual system-call hold frame became stale");
                    }
                }
                // Set before the call task is built, so a second owner-1 route for the same handle
                // fails the stale check above.
                frame.finished = true;
                WeatherCallTask target;
                try {
                    // Incoming maps to action 1 and ongoing to 2. The two branches below differ
                    // only in the last CallStateRunnable argument: 0 for owner 1 and 1 for owner
                    // 4.
                    int action = request.dynamicFunction == IslandType.SystemIncomingCall ? 1 : 2;
                    CallbackDispatcher2 b = new CallbackDispatcher2(frame, 0, callback);
                    if (owner == 1) {
                        FeatureFlagSupplier view = new FeatureFlagSupplier(frame, 6);
                        NativeCallSession.ensureMainThread();
                        target = frame.cachedSnapshot.createValidatedTask(frame.snapshot, view, b);
                        target.runGuarded(new CallStateRunnable(frame.cachedSnapshot, action, target, 0));
                    } else {
                        FeatureFlagSupplier view = new FeatureFlagSupplier(frame, 6);
                        NativeCallSession.ensureMainThread();
                        target = frame.cachedSnapshot.createValidatedTask(frame.snapshot, view, b);
                        target.runGuarded(new CallStateRunnable(frame.cachedSnapshot, action, target, 1));
                    }
                } catch (RuntimeException ex) {
                    frame.cancel();
                    throw ex;
                }
                // A live handle that can reload keeps the task as pendingCall so a later cancel
                // reaches it. A live one that cannot reload cancels the task now. A stopped handle
                // leaves it alone.
                if (!frame.stopped && frame.canReload()) {
                    frame.pendingCall = target;
                } else if (!frame.stopped) {
                    target.cancel();
                }
                return frame;
            }
            AuthorityNodeHolder ui = (AuthorityNodeHolder) this.second;
            AuthorityNodeHolder.requireMain();
            if (request.dynamicFunction == IslandType.Alarm || request.dynamicFunction == IslandType.StopWatch || request.dynamicFunction == IslandType.Timer) {
                // Each check below must pass in turn: owner 1, active target, active clock
                // service, attached root view and, for Alarm, the armed frame from startGesture.
                // Any miss ends in the stale exception after the nested blocks.
                if (owner != 1) {
                    throw new AuthorityException("Original Clock input route ".concat(EntrySourceMapper.describe(owner)));
                }
                if (request.isActiveTarget()) {
                    SpecialClockManager clock = ui.clockService;
                    if (clock.isActive()) {
                        IslandContext context = ui.context;
                        if (context.isAttached(context.rootView)) {
                            if (request.dynamicFunction == IslandType.Alarm) {
                                ClockGestureFrame current = ui.clockFrame;
                                if (current == null || current.request != request || !current.isValid() || !ui.clockFrame.armed) {
                                    throw new IllegalStateException("Actual Alarm authority frame became stale");
                                }
                            }
                            ClockActionProvider provider = new ClockActionProvider(ui, 0, request);
                            // This branches on the enum ordinal, not on the constant. Reordering
                            // IslandType changes which dispatcher a clock function reaches.
                            // Ordinal 10 goes to the primary alarm dispatcher, 15 to the tertiary
                            // channel and 16 to the secondary channel; anything else is an
                            // AuthorityException.
                            int ordinal = request.dynamicFunction.ordinal();
                            if (ordinal != 10) {
                                if (ordinal != 15) {
                                    if (ordinal != 16) {
                                        throw new AuthorityException("Actual Clock function " + request.dynamicFunction);
                                    }
                                    return clock.stopwatchSlot.control.startTask(provider, callback, false);
                                }
                                return clock.expandedSlotHolder.view.startTask(provider, callback, false);
                            }
                            // The alarm path does not use provider. It hands the startGesture
                            // frame, now marked committed, to the clock page, and only here is the
                            // last startTask argument taken from configuration instead of false.
                            ClockGestureFrame frame = ui.clockFrame;
                            frame.committed = true;
                            return clock.timerSlot.clockPage.startTask(new AlarmAction(frame, 5), callback, clock.host.config.isClockEnabled());
                        }
                    }
                }
                throw new IllegalStateException("Actual Clock gesture/service frame became stale");
            }
            MusicInputSession media = ui.mediaRoute;
            MusicInputSession.requireMainThread();
            if (request.dynamicFunction == IslandType.Music) {
                if (owner != 1) {
                    throw new AuthorityException("Original Music input route ".concat(EntrySourceMapper.describe(owner)));
                }
                MusicTapValidator frame = media.pendingAction;
                // The pending action must be the one startGesture made for this request; a newer
                // gesture replaces it. startInput is told whether the touched view is the expanded
                // page.
                if (frame == null || frame.callback != request) {
                    throw new CancellationException("Actual Music gesture proof was replaced");
                }
                media.startInput(frame, request.view == media.authority.views.expandedPage, callback);
                return frame;
            }
            WeatherProofHost weather = ui.weather;
            WeatherProofHost.requireMain();
            IslandType function = request.dynamicFunction;
            boolean isTap = owner == 1 && function == IslandType.Weather;
            if (!isTap && owner != 5) {
                throw new AuthorityException("Actual Weather input owner " + EntrySourceMapper.describe(owner) + "/" + function);
            }
            // A hold builds a fresh frame that reports to a ResumeCallback rather than the caller.
            // It sets started itself. A tap relies on started already being set on the frame
            // startGesture created.
            if (!isTap) {
                weather.clearWeatherFrame();
                WeatherProofRequest hold = new WeatherProofRequest(weather, request, new ResumeCallback(2));
                weather.weatherFrame = hold;
                hold.started = true;
                hold.retained = true;
            }
            WeatherProofRequest frame = weather.weatherFrame;
            // completed blocks a second delivery for the same frame. Every condition here must
            // hold; otherwise the current frame is cancelled below, even when it belongs to
            // another request.
            if (frame != null && frame.callback == request && frame.isValid() && frame.started && !frame.completed && weather.isBound()) {
                // The island service must also be active; otherwise control drops to the
                // cancellation after these blocks.
                IslandContext island = (IslandContext) weather.context;
                if (island.isActiveService(island.service)) {
                    AsyncTask render = frame.renderer;
                    // Tap only. If the renderer still shows a frame that is current and matches
                    // the weather state, the content is restored for the tapped content view and
                    // the tap ends in a CancellationException. In every other presenting case the
                    // renderer is cleared, so the start below begins from nothing.
                    if (isTap) {
                        AsyncTask.requireMain();
                        if (render.presenting) {
                            DrawableFrame shown = render.frame;
                            IslandContext renderContext = render.context;
                            WeatherState state = renderContext.weatherState;
                            if (state != null) {
                                WeatherState.requireMain();
                                if (shown != null) {
                                    DrawableFrame current = state.currentFrame;
                                    if (shown == current && current.matches(state.snapshot())) {
                                        ViewUtils.invalidate(renderContext.rootView);
                                        if (!render.detached) {
                                            View view = render.contentView;
                                            if (request.view == view) {
                                                render.restoreContent();
                                            }
                                        }
                                        frame.cancel();
                                        throw new CancellationException("Weather return content has no current drawable frame");
                                    }
                                }
                            }
                            render.clear();
                            render.presenting = false;
                            render.frame = null;
                            render.contentView = null;
                        }
                    }
                    // Set before rendering starts, so another route for this frame fails the
                    // completed check even while start is running.
                    frame.completed = true;
                    // The array is handed to the callback, so completion that happens inside start
                    // can be seen here. If it completed, the returned timeout is not kept. If not,
                    // the timeout is kept while the frame is valid and cancelled otherwise.
                    boolean[] completed = {false};
                    try {
                        CancellableTimeoutAction timeout = render.start(new FeatureFlagSupplier(frame, 15), island.animationDuration(), new TaskCallback3(completed, frame, callback, 9));
                        if (!completed[0] && frame.isValid()) {
                            frame.cancelToken = timeout;
                            return frame;
                        }
                        if (!completed[0]) {
                            timeout.cancel();
                        }
                        return frame;
                    } catch (RuntimeException ex) {
                        frame.cancel();
                        throw ex;
                    }
                }
            }
            // Whatever frame is current is cancelled even if it belongs to another request, then
            // the route fails.
            if (frame != null) {
                frame.cancel();
            }
            throw new CancellationException("Actual Weather tap/configuration/account authority became stale");
        } else {
            requireMainThreadVoip();
            if (request.dynamicFunction == IslandType.OtherIncomingCall || request.dynamicFunction == IslandType.OtherOngoingCall) {
                // Owner 4 needs only a showing presenter. Owner 1 also needs the armed
                // IncomingCallGuard that startGesture made for this exact request.
                if (owner == 1 || owner == 4) {
                    if (request.isActiveTarget()) {
                        // first is the presentation whose contentOwner must still be active for
                        // either owner.
                        IslandContext presentation = (IslandContext) this.first;
                        if (presentation.contentOwner != null && presentation.contentOwner.isActive()) {
                            if (owner != 1) {
                                if (request.dynamicFunction == IslandType.OtherIncomingCall) {
                                    return presentation.contentOwner.requestPhase(CallLayoutType.INCOMING, callback);
                                }
                                return presentation.contentOwner.requestPhase(CallLayoutType.ONGOING, callback);
                            }
                            IncomingCallGuard voip = (IncomingCallGuard) this.third;
                            if (voip == null || voip.guard != request || !voip.handled || !voip.isStillValid()) {
                                throw new IllegalStateException("Actual VoIP gesture or presentation owner changed");
                            }
                            if (request.dynamicFunction == IslandType.OtherIncomingCall) {
                                return presentation.contentOwner.requestPhase(CallLayoutType.INCOMING, callback);
                            }
                            return presentation.contentOwner.requestPhase(CallLayoutType.ONGOING, callback);
                        }
                    }
                    throw new IllegalStateException("Actual VoIP gesture or presentation owner changed");
                }
                throw new IllegalStateException("Actual OtherCall route does not own ".concat(EntrySourceMapper.describe(owner)));
            }
            // Functions other than the two VoIP types go to the chained node unchanged.
            return ((AuthorityNode) this.second).routeGesture(owner, request, callback);
        }
    }

    /**
     * Kind 14 clears the call handle slot before cancelling it. The clock frame is reset whether
     * or not that cancel throws. Music and weather frames are left alone. Kind 15 cancels its own
     * guard and then the chained node.
     */
    public void cancelPending() {
        if (this.kind == 14) {
            requireMainThread();
            RequestHandle telephonyCancellable = (RequestHandle) this.third;
            this.third = null;
            try {
                if (telephonyCancellable != null) {
                    telephonyCancellable.cancel();
                }
            } catch (Throwable e) {
                AuthorityNodeHolder ui = (AuthorityNodeHolder) this.second;
                ui.resetClockFrame();
                throw e;
            }
            AuthorityNodeHolder ui = (AuthorityNodeHolder) this.second;
            ui.resetClockFrame();
            return;
        }
        requireMainThreadVoip();
        IncomingCallGuard voip = (IncomingCallGuard) this.third;
        if (voip != null) {
            voip.cancel();
            this.third = null;
        }
        ((AuthorityNode) this.second).cancelPending();
    }

    /**
     * Kind 8: a main-looper Handler in third, the context in first and the layout in second.
     */
    public AuthorityNode(IslandContext context, RelativeLayout layout) {
        this.kind = 8;
        this.third = new Handler(Looper.getMainLooper());
        Objects.requireNonNull(context);
        this.first = context;
        Objects.requireNonNull(layout);
        this.second = layout;
    }

    private final void onDestroyNoop() {}

    /**
     * Kind 13 layout: first the window owner, second its views, third the resizer. Nothing happens
     * unless the notch should show. A startup call, a negative orientation state or an animation
     * calls updateIslandVisibility; otherwise the notch is resized. Example: not startup,
     * orientationState 2, not animating, mode not Fixed leads to resizeForTarget(service, 6).
     */
    public void refreshIsland(boolean isStartup) {
        checkPrimaryPresentation();
        NativeWindowOwner phase2 = (NativeWindowOwner) this.first;
        if (phase2.shouldShowNotch()) {
            if (!phase2.isAutoHideUnused()) {
                updateIslandVisibility();
                return;
            }
            boolean animating = phase2.isAnimating();
            // While animating, notch state 0 or layout mode 1 means no change.
            if (animating && (phase2.notchState == 0 || phase2.layoutMode == 1)) return;
            // The update is skipped only when all four hold together: Fixed mode, rotation 1 or 3,
            // notch state -2 and every feature check passing.
            if (phase2.notchMode != VisibilityMode.Fixed
                    || (phase2.logicalRotation != 1 && phase2.logicalRotation != 3)
                    || phase2.notchState != -2
                    || !phase2.checkAllFeatures()) {
                if (isStartup || phase2.orientationState < 0 || animating) {
                    updateIslandVisibility();
                } else {
                    ((NotchResizer) this.third).resizeForTarget(phase2.service, 6);
                }
            }
        }
    }

    /**
     * Returns early when the notch is hidden or should not show.
     */
    public void updateIslandVisibility() {
        checkPrimaryPresentation();
        NativeWindowOwner phase2 = (NativeWindowOwner) this.first;
        if (phase2.isNotchHidden()) return;
        if (!phase2.shouldShowNotch()) return;
        boolean isAnimating = phase2.isAnimating();
        // Notch state 0 or an animation takes this early branch. Only an animation with layout
        // mode 0 acts: orientation is reset and showTarget gets 2 when auto-expand and the lock
        // gate both allow it, else 1. Example: animating, mode 0, auto-expand on, gate false gives
        // 1.
        if (phase2.notchState == 0 || isAnimating) {
            if (isAnimating && phase2.layoutMode == 0) {
                phase2.setOrientationState(0);
                phase2.setOrientation(0);
                boolean scaleUp = phase2.featureController.lockGate.shouldShowNotch();
                int state;
                if (phase2.shouldAutoExpand() && scaleUp) {
                    state = 2;
                } else {
                    state = 1;
                }
                ((NotchResizer) this.third).showTarget(phase2.service, state, null, false, null);
            }
            return;
        }
        // Otherwise the animator stops and the empty collapsed layout is shown at full opacity
        // before the background is decided.
        phase2.featureController.animator.stop();
        NotchViews views = (NotchViews) this.second;
        views.emptyCollapsedLayout.setAlpha(1.0F);
        views.emptyCollapsedLayout.setVisibility(View.VISIBLE);
        phase2.setKeyguardState(0);

        // Checked again before the background is touched. A replaced owner throws here, after the
        // view changes above have already been made.
        checkPrimaryPresentation();

        try {
            int effectiveOrientation = phase2.visibilityOwner.getMusicReturnVisibility();
            View bg = views.roundedCollapsedLayout;
            // The rounded background is VISIBLE when the music or notification return view is
            // visible (0) and the notch should show; otherwise it is GONE and an update is posted.
            if (effectiveOrientation == 0 || phase2.visibilityOwner.getNotificationReturnVisibility() == 0) {
                if (phase2.shouldShowNotch()) {
                    bg.setVisibility(View.VISIBLE);
                }
            } else {
                bg.setVisibility(View.GONE);
                phase2.postPendingUpdate();
            }
        } catch (Exception ignore) {}

        phase2.featureController.panelController.resizeNotch();
    }

    /**
     * Kind 0 layout: first maps each initializer class to its component, second collects
     * discovered Initializer classes, third is the application Context. A bundle entry counts when
     * its value equals the startup marker string and its key names an Initializer class. A missing
     * class becomes a StartupException.
     */
    public void initializeFromBundle(Bundle bundle) {
        String initProviderName = ((Context) this.third).getString(R.string.androidx_startup);
        if (bundle == null) return;
        try {
            HashSet<Class<?>> componentNames = new HashSet<>();
            HashSet<Class<?>> discovered = (HashSet<Class<?>>) this.second;
            for (String key : bundle.keySet()) {
                if (initProviderName.equals(bundle.getString(key, null))) {
                    Class<?> clazz = Class.forName(key);
                    if (Initializer.class.isAssignableFrom(clazz)) {
                        discovered.add(clazz);
                    }
                }
            }
            // Iterates every class discovered so far, including earlier calls; initializeComponent
            // returns the cached component for those.
            Iterator<Class<?>> iterator = discovered.iterator();
            while (iterator.hasNext()) {
                initializeComponent(iterator.next(), componentNames);
            }
        } catch (ClassNotFoundException e) {
            throw new StartupException(e);
        }
    }

    /**
     * Depth-first initialization. hashSet holds the classes on the current path, and dependencies
     * already in the map are skipped. Each class is built once through its no-arg constructor and
     * cached. Example: A depends on B and B on A. A is added, B is added, then A is found on the
     * path. The cycle error is raised inside the catch-all and reaches the caller wrapped in a
     * StartupException.
     */
    public Object initializeComponent(Class<?> cls, HashSet<Class<?>> hashSet) {
        boolean tracing = androidx.tracing.Trace.isEnabled();
        try {
            if (tracing) {
                Trace.beginSection(cls.getSimpleName());
            }
            if (hashSet.contains(cls)) {
                throw new IllegalStateException("Cannot initialize " + cls.getName() + ". Cycle detected.");
            }
            Object component;
            HashMap<Class<?>, Object> hashMap = (HashMap<Class<?>, Object>) this.first;
            if (!hashMap.containsKey(cls)) {
                hashSet.add(cls);
                try {
                    Initializer initializer = (Initializer) cls.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
                    List dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class dependency : (List<Class>) dependencies) {
                            if (!hashMap.containsKey(dependency)) {
                                initializeComponent(dependency, hashSet);
                            }
                        }
                    }
                    component = initializer.create((Context) this.third);
                    hashSet.remove(cls);
                    hashMap.put(cls, component);
                } catch (Throwable th) {
                    throw new StartupException(th);
                }
            } else {
                component = hashMap.get(cls);
            }
            return component;
        } finally {
            Trace.endSection();
        }
    }

    /**
     * Called for a weak entry whose referent has gone. The map entry is removed under the lock.
     * Only a persistent entry that still holds its result produces a new ResourceRef for the
     * listener, and that happens outside the lock.
     */
    public void onEntryCleared(WeakTargetRef resource) {
        Resource cached;
        synchronized (this) {
            ((HashMap) this.first).remove(resource.key);
            if (!resource.persistent || resource.result == null) {
                return;
            }
            cached = resource.result;
        }
        ResourceRef job = new ResourceRef(cached, true, false, resource.key, (ResourceReleaseListener) this.third);
        ((ResourceReleaseListener) this.third).onResourceReleased(resource.key, job);
    }

    /**
     * Replacing an entry clears the old weak ref and nulls its result. If the old ref is later
     * handled by onEntryCleared, it returns early instead of releasing a resource that is now
     * tracked by the new entry.
     */
    public synchronized void putEngineEntry(Key key, ResourceRef job) {
        WeakTargetRef weakRef = new WeakTargetRef(key, job, (ReferenceQueue) this.second);
        WeakTargetRef oldRef = (WeakTargetRef) ((HashMap) this.first).put(key, weakRef);
        if (oldRef != null) {
            oldRef.result = null;
            oldRef.clear();
        }
    }

    public static void requireMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Actual call gestures require Main");
        }
    }

    public static void requireMainThreadVoip() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Actual VoIP input requires Main");
        }
    }

    /**
     * Settings layout for any kind but 9: third is the application context, or the activity when
     * that is null; first is the time preferences and second the privacy preferences, the slots
     * loadSettings and saveSettingsDiff read. Kind 9 keeps the MusicActivity or null in first for
     * getMusicState, and uses device-protected storage while the user is still locked.
     */
    public AuthorityNode(Activity context, int i) {
        this.kind = i;
        if (i != 9) {
            Objects.requireNonNull(context, "context");
            Context app = context.getApplicationContext();
            Context base = app != null ? app : context;
            this.third = base;
            this.first = base.getSharedPreferences("time_pref_key", 0);
            this.second = base.getSharedPreferences("cook_privacy_indicator_preferences", 0);
        } else {
            this.first = context instanceof MusicActivity ? (MusicActivity) context : null;
            Context app = context.getApplicationContext();
            Objects.requireNonNull(app, "application context");
            Context deviceContext;
            UserManager userManager = app.getSystemService(UserManager.class);
            if (userManager != null && userManager.isUserUnlocked()) {
                deviceContext = app;
            } else {
                deviceContext = app.createDeviceProtectedStorageContext();
            }
            this.second = deviceContext.getSharedPreferences("mySmartPreference", Context.MODE_MULTI_PROCESS);
            this.third = deviceContext.getSharedPreferences("time_pref_key", 0);
            // Privacy-prefs partition.
            deviceContext.getSharedPreferences("cook_privacy_indicator_preferences", 0);
        }
    }

    /**
     * Null text or an empty term list gives false. allowLoose turns on case-insensitive matching.
     */
    public static boolean ignoreCaseLoose(String text, String[] terms, boolean allowLoose) {
        if (text == null) return false;
        for (String term : terms) {
            if (regionMatches(text, term, allowLoose)) return true;
        }
        return false;
    }

    /**
     * Each term is lower-cased with the ROOT locale and then matched case-sensitively, so only
     * lower-case occurrences in text count. Example: term "WiFi" matches "wifi on" but not "WiFi
     * on". A null text fails inside regionMatches.
     */
    public static boolean ignoreCaseLowerStrict(String text, String[] terms) {
        for (String term : terms) {
            if (regionMatches(text, term.toLowerCase(Locale.ROOT), false)) return true;
        }
        return false;
    }

    /**
     * Kind 23. The item is marked released and, unless the resetter's kind is 13, cleared as a
     * List, so for other resetter kinds it must be a List. The pool's answer is returned.
     */
    public boolean releasePoolItem(Object item) {
        if (item instanceof Poolable) {
            ((Poolable) item).getStateVerifier().isReleased = true;
        }
        switch (((ViewSpec) this.second).kind) {
            default:
                ((List<?>) item).clear();
                break;
            case 13:
                break;
        }
        return ((ObjectPool) this.third).release(item);
    }

    /**
     * Every source is rewound before decoding, so header probing that ran earlier does not move
     * the start. The default branch reads the kind 26 layout, with the descriptor rewinder in
     * third.
     */
    @Override
    public Bitmap decodeBitmap(BitmapFactory.Options options) throws IOException {
        switch (this.kind) {
            case 24:
                return BitmapFactory.decodeStream(ByteBufferUtil.toStream(FileBuffers.rewind((ByteBuffer) this.first)), null, options);
            case 25:
                InputStream decoded = ((InputStreamRewinder) this.first).rewindAndGet();
                return BitmapFactory.decodeStream(decoded, null, options);
            default:
                return BitmapFactory.decodeFileDescriptor(((ParcelFileDescriptorRewinder) this.third).rewindAndGet().getFileDescriptor(), null, options);
        }
    }

    @Override
    public ImageHeaderParser.ImageType getImageType() throws IOException {
        InputStream os;
        switch (this.kind) {
            case 24:
                return ImageHeaderParserUtils.getType((ArrayList) this.second, FileBuffers.rewind((ByteBuffer) this.first));
            case 25:
                os = ((InputStreamRewinder) this.first).rewindAndGet();
                return ImageHeaderParserUtils.getType((ArrayList) this.third, os, (ArrayPool) this.second);
            default:
                ParcelFileDescriptorRewinder parser = (ParcelFileDescriptorRewinder) this.third;
                ArrayPool reader = (ArrayPool) this.first;
                List<ImageHeaderParser> factories = (ArrayList) this.second;
                int count = factories.size();
                for (int i = 0; i < count; i++) {
                    ImageHeaderParser.ImageType type;
                    RecyclableBufferedInputStream stream = null;
                    try {
                        os = stream = new RecyclableBufferedInputStream(new FileInputStream(parser.rewindAndGet().getFileDescriptor()), reader);
                        type = factories.get(i).getType(os);
                    } finally {
                        if (stream != null) stream.release();
                        parser.rewindAndGet();
                    }
                    if (type != ImageHeaderParser.ImageType.UNKNOWN) return type;
                }
                return ImageHeaderParser.ImageType.UNKNOWN;
        }
    }

    @Override
    public void stopGrowingBuffers() {
        switch (this.kind) {
            case 24:
                break;
            case 25:
                ((InputStreamRewinder) this.first).fixMarkLimits();
                break;
            default:
                break;
        }
    }

    /**
     * Passes only on the main thread, when first is the accessibility service's active window
     * owner and its visibility owner is bound to that same service. refreshIsland and
     * updateIslandVisibility call it first.
     */
    public void checkPrimaryPresentation() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Primary presentation requires the main thread");
        }
        NativeWindowOwner current = MyAccesibilityService.activeNativeWindows();
        NativeWindowOwner phase2 = (NativeWindowOwner) this.first;
        if (current == phase2) {
            phase2.visibilityOwner.checkInstalled();
            if (phase2.visibilityOwner.service == phase2.service) {
                return;
            }
        }
        throw new IllegalStateException("Primary presentation owner was replaced");
    }

    @Override
    public int getImageOrientation() throws IOException {
        int result = -1;
        switch (this.kind) {
            case 24: {
                ByteBuffer input = FileBuffers.rewind((ByteBuffer) this.first);
                ArrayPool reader = (ArrayPool) this.third;
                if (input != null) {
                    List<ImageHeaderParser> factories = (ArrayList) this.second;
                    int count = factories.size();
                    for (int i = 0; i < count; i++) {
                        ImageHeaderParser parser = factories.get(i);
                        try {
                            result = parser.getOrientation(input, reader);
                        } finally {
                            input.position(0);
                        }
                        if (result != -1) {
                            return result;
                        }
                    }
                }
                break;
            }
            case 25: {
                InputStream stream = ((InputStreamRewinder) this.first).rewindAndGet();
                result = ImageHeaderParserUtils.getOrientation((ArrayList) this.third, stream, (ArrayPool) this.second);
                break;
            }
            default: {
                ParcelFileDescriptorRewinder owner = (ParcelFileDescriptorRewinder) this.third;
                ArrayPool options = (ArrayPool) this.first;
                List<ImageHeaderParser> parsers = (ArrayList) this.second;
                int size = parsers.size();
                for (int i = 0; i < size; i++) {
                    RecyclableBufferedInputStream input = null;
                    try {
                        input = new RecyclableBufferedInputStream(new FileInputStream(owner.rewindAndGet().getFileDescriptor()), options);
                        result = parsers.get(i).getOrientation(input, options);
                        if (result != -1) {
                            return result;
                        }
                    } finally {
                        if (input != null) {
                            input.release();
                        }
                        owner.rewindAndGet();
                    }
                }
                break;
            }
        }
        return result;
    }

    @Override
    public Resource apply2(Resource input, Options options) {
        Drawable drawable = (Drawable) input.get();
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            BitmapResource bitmapResource = BitmapResource.obtain(bitmapDrawable.getBitmap(), (BitmapPool) this.first);
            return ((TransformOperator) this.second).apply2(bitmapResource, options);
        } else if (drawable instanceof GifDrawable) {
            return ((TransformOperator) this.third).apply2(input, options);
        } else {
            return null;
        }
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Topology / pool primitives
    // ══════════════════════════════════════════════════════════════════════

    public Object acquirePoolItem() {
        Object item = ((ObjectPool) this.third).acquire();
        if (item == null) {
            item = ((FactoryPools.Factory) this.first).create();
            if (Log.isLoggable("FactoryPools", 2)) {
                Log.v("FactoryPools", "Created new " + item.getClass());
            }
        }
        if (item instanceof Poolable) {
            ((Poolable) item).getStateVerifier().isReleased = false;
        }
        return item;
    }

    /**
     * Kind 5. The shared list in first is emptied each call and refilled with children that use
     * MATCH_CONSTRAINT in either direction, then the container's dependency graph is invalidated.
     */
    public void collectMatchConstraintChildren(ConstraintWidgetContainer group) {
        ArrayList<ConstraintWidget> dependencies = (ArrayList<ConstraintWidget>) this.first;
        dependencies.clear();
        int count = group.mChildren.size();
        for (int i = 0; i < count; i++) {
            ConstraintWidget child = group.mChildren.get(i);
            DimensionBehaviour[] behaviors = child.mListDimensionBehaviors;
            if (behaviors[0] == DimensionBehaviour.MATCH_CONSTRAINT || behaviors[1] == DimensionBehaviour.MATCH_CONSTRAINT) {
                dependencies.add(child);
            }
        }
        group.invalidateGraph();
    }

    /**
     * Minimums are zeroed while the size is set and restored afterwards, because setting width or
     * height raises a value below the minimum. Example: minimum width 100 and x 80 leaves width 80
     * instead of 100. The container in third is then laid out for the given pass.
     */
    public void layoutChild(ConstraintWidgetContainer group, int dimensionType, int x, int y) {
        int wSave = group.getMinWidth();
        int hSave = group.getMinHeight();
        group.setMinWidth(0);
        group.setMinHeight(0);
        group.setWidth(x);
        group.setHeight(y);
        group.setMinWidth(wSave);
        group.setMinHeight(hSave);
        ConstraintWidgetContainer dependency = (ConstraintWidgetContainer) this.third;
        dependency.setPass(dimensionType);
        dependency.layout();
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Measurement / state primitives
    // ══════════════════════════════════════════════════════════════════════

    public boolean measureConstraintWidget(int level, BasicMeasure.Measurer hiddenDimension, ConstraintWidget dimensionResolved) {
        DimensionBehaviour[] behaviors = dimensionResolved.mListDimensionBehaviors;
        DimensionBehaviour behaviorH = behaviors[0];
        DimensionBehaviour behaviorV = behaviors[1];
        BasicMeasure.Measure diverged = (BasicMeasure.Measure) this.second;
        diverged.horizontalBehavior = behaviorH;
        diverged.verticalBehavior = behaviorV;
        diverged.horizontalDimension = dimensionResolved.getWidth();
        diverged.verticalDimension = dimensionResolved.getHeight();
        diverged.measuredNeedsSolverPass = false;
        diverged.measureStrategy = level;
        boolean matchH = diverged.horizontalBehavior == DimensionBehaviour.MATCH_CONSTRAINT;
        boolean matchV = diverged.verticalBehavior == DimensionBehaviour.MATCH_CONSTRAINT;
        boolean ratioH = matchH && dimensionResolved.mDimensionRatio > 0.0f;
        boolean ratioV = matchV && dimensionResolved.mDimensionRatio > 0.0f;
        DimensionBehaviour fixed = DimensionBehaviour.FIXED;
        int[] tmp = dimensionResolved.mResolvedMatchConstraintDefault;
        if (ratioH && tmp[0] == 4) {
            diverged.horizontalBehavior = fixed;
        }
        if (ratioV && tmp[1] == 4) {
            diverged.verticalBehavior = fixed;
        }
        hiddenDimension.measure(dimensionResolved, diverged);
        dimensionResolved.setWidth(diverged.measuredWidth);
        dimensionResolved.setHeight(diverged.measuredHeight);
        dimensionResolved.setHasBaseline(diverged.measuredHasBaseline);
        dimensionResolved.setBaselineDistance(diverged.measuredBaseline);
        diverged.measureStrategy = 0;
        return diverged.measuredNeedsSolverPass;
    }

    /**
     * first holds the last duo state. second and third receive that last state when its Wi-Fi
     * state or charging changes, or null when its value was -1. Example: last Wi-Fi state 1, new
     * 0: second becomes the state with Wi-Fi state 1.
     */
    public void updateState(BatteryState state) {
        int previousProgress = state.wifiState;
        BatteryState lastNotifiedState = (BatteryState) this.first;
        if (previousProgress != lastNotifiedState.wifiState) {
            this.second = lastNotifiedState.wifiState == -1 ? null : lastNotifiedState;
        }
        if (state.charging != lastNotifiedState.charging) {
            this.third = lastNotifiedState.charging == -1 ? null : lastNotifiedState;
        }
        // first always advances to the newest state, even when neither field changed.
        this.first = state;
    }

    /**
     * 3 when there is no activity, the feature is off, or the activity is finishing or destroyed;
     * 2 otherwise.
     */
    public int getMusicState() {
        MusicActivity player = (MusicActivity) this.first;
        if (player == null || !player.featureEnabled || player.isFinishing() || player.isDestroyed()) {
            return 3;
        }
        return 2;
    }

    public void applyBrandIcons(String themeStyle) {
        // The "classic_k" style is always allowed. Any other style needs a valid credential;
        // otherwise membership is verified with a DelayedGate carrying the style, and nothing is
        // applied on this call.
        if (!"classic_k".equals(themeStyle) && !MembershipGuard.hasValidCredential((Activity) this.first, "feature.brand_icons")) {
            MembershipGuard.verifyMembership((Activity) this.first, "feature.brand_icons", new DelayedGate(this, 12, themeStyle));
            return;
        }
        boolean isSuccess = CookLauncherUtils.setLauncherIcon((Activity) this.first, themeStyle);
        Toast.makeText((Activity) this.first, isSuccess ? "已应用，桌面可能需要片刻刷新" : CookLauncherUtils.brandIconError, Toast.LENGTH_LONG).show();
        // The picker refresh happens only when a layout cache exists, whether or not the icon
        // change succeeded.
        BrandIconPicker brandIconLoader = ((NotchFeatureState) this.second).layoutCache;
        if (brandIconLoader != null) {
            brandIconLoader.updateSettings(PageManager.buildBrandIconConfig((Activity) this.first));
        }
    }

    /**
     * Walks the emoji trie rooted at the settings' secondary buffer one codepoint at a time, with
     * builder as the matcher state. Action 1 means no match: scanning restarts one codepoint past
     * tokenStart, which can back up after a partial match. Action 2 consumes a codepoint inside a
     * match. Action 3 means tokenStart..start is a complete emoji. start must index a character of
     * text even when it equals end.
     */
    public Object findEmojiMatches(CharSequence text, int start, int end, int maxMatches, boolean allowLoose, ProcessCallback finder) {
        int consumed = 0;
        int tokenStart = start;
        boolean running = true;
        PaletteBuilder builder = new PaletteBuilder((CharArrayBuffer) ((NotchSettings) this.second).secondary);
        int cp = Character.codePointAt(text, start);
        while (start < end && consumed < maxMatches && running) {
            int action;
            int emoji = cp;
            SparseArray children = ((CharArrayBuffer) builder.currentNode).children;
            CharArrayBuffer transition = children != null ? (CharArrayBuffer) children.get(emoji) : null;
            if (builder.state != 2) {
                if (transition == null) {
                    builder.reset();
                    action = 1;
                } else {
                    builder.state = 2;
                    builder.currentNode = transition;
                    builder.currentDepth = 1;
                    action = 2;
                }
            } else if (transition != null) {
                builder.currentNode = transition;
                builder.currentDepth++;
                action = 2;
            } else if (emoji == 65038) {
                builder.reset();
                action = 1;
            } else if (emoji != 65039) {
                CharArrayBuffer current = (CharArrayBuffer) builder.currentNode;
                if (current.data == null) {
                    builder.reset();
                    action = 1;
                } else if (builder.currentDepth != 1) {
                    builder.flushNode = current;
                    builder.reset();
                    action = 3;
                } else if (!builder.isEmojiPresentation()) {
                    builder.reset();
                    action = 1;
                } else {
                    builder.flushNode = builder.currentNode;
                    builder.reset();
                    action = 3;
                }
            } else {
                action = 2;
            }
            builder.lastCodepoint = emoji;
            switch (action) {
                case 1 -> {
                    start = Character.charCount(Character.codePointAt(text, tokenStart)) + tokenStart;
                    if (start < end) {
                        cp = Character.codePointAt(text, start);
                    }
                    tokenStart = start;
                }
                case 2 -> {
                    start += Character.charCount(cp);
                    if (start < end) {
                        cp = Character.codePointAt(text, start);
                    }
                }
                // start is not advanced, so the codepoint that ended the match is read again from
                // the reset state. Unless allowLoose is set, sequences the paint can already draw
                // are skipped without counting toward maxMatches. A finder that returns false
                // stops the scan.
                case 3 -> {
                    if (!allowLoose && matchEmojiSpan(text, tokenStart, start, ((CharArrayBuffer) builder.flushNode).data)) {
                        tokenStart = start;
                    } else {
                        running = finder.handleEmoji(text, tokenStart, start, ((CharArrayBuffer) builder.flushNode).data);
                        consumed++;
                        tokenStart = start;
                    }
                }
            }
        }
        // Text ending mid-match gets the same completion rules as action 3, as long as the limits
        // still allow another report.
        if (builder.state == 2 && ((CharArrayBuffer) builder.currentNode).data != null
                && (builder.currentDepth > 1 || builder.isEmojiPresentation()) && consumed < maxMatches && running
                && (allowLoose || !matchEmojiSpan(text, tokenStart, start, ((CharArrayBuffer) builder.currentNode).data))) {
            finder.handleEmoji(text, tokenStart, start, ((CharArrayBuffer) builder.currentNode).data);
        }
        return finder.getResult();
    }

    /**
     * The low two bits of the node's version cache the lookup: 0 means unchecked, 1 means the paint lacks
     * the glyph, 2 means it has it. Bit 4 is preserved. Only the first call per node measures.
     */
    public boolean matchEmojiSpan(CharSequence text, int start, int end, CodepointTable node) {
        // Builds the span's text in a thread-local StringBuilder and asks the paint in third
        // whether it has the glyph. The answer is cached on the node, so later spans of the same
        // sequence reuse it without measuring again. Example: version 4 with the glyph present
        // becomes (4 & 4) | 2 = 6, and 6 & 3 = 2 returns true.
        if ((node.version & 3) == 0) {
            TextLayoutHelper launcherLocal = (TextLayoutHelper) this.third;
            ViewTagHelper registry = node.loadTable();
            int registrySlot = registry.readShort(8);
            if (registrySlot != 0) {
                ((ByteBuffer) registry.data).getShort(registrySlot + registry.tagKey);
            }
            ThreadLocal glyphCache = TextLayoutHelper.sStringBuilder;
            if (glyphCache.get() == null) {
                glyphCache.set(new StringBuilder());
            }
            StringBuilder glyphBuilder = (StringBuilder) glyphCache.get();
            glyphBuilder.setLength(0);
            for (int idx = start; idx < end; idx++) {
                glyphBuilder.append(text.charAt(idx));
            }
            TextPaint paint = launcherLocal.textPaint;
            String glyph = glyphBuilder.toString();
            int glyphLevel = Build.VERSION.SDK_INT;
            boolean supported = PaintCompat.hasGlyph(paint, glyph);
            if (supported) {
                node.version = (node.version & 4) | 2;
            } else {
                node.version = (node.version & 4) | 1;
            }
        }
        return (node.version & 3) == 2;
    }

    /**
     * Writes only switches whose values differ. Non-timer changes are batched into one editor on
     * the time preferences and applied once. The timer goes through PreferenceStore, and the
     * AppPrefs cache is updated only after the store opens; any failure there is dropped.
     */
    public void saveSettingsDiff(AlertConfig before, AlertConfig after) {
        Objects.requireNonNull(before, "before");
        AuthorityNode self = this;
        SharedPreferences.Editor autoCommit = null;
        for (SettingEntry setting : settingEntries) {
            boolean old_value = before.isAlertEnabled(setting.switchId);
            boolean new_value = after.isAlertEnabled(setting.switchId);
            if (old_value != new_value) {
                if (setting.switchId == SwitchId.TIMER) {
                    Context context = (Context) self.third;
                    Boolean cachedTimer = AppPrefs.timerNotch;
                    try {
                        SharedPreferences preferences = PreferenceStore.open(context);
                        AppPrefs.timerNotch = new_value;
                        if (preferences != null) {
                            preferences.edit().putBoolean("key_timer_notch", new_value).apply();
                        }
                    } catch (Exception ignored) {}
                } else {
                    if (autoCommit == null) {
                        autoCommit = ((SharedPreferences) self.first).edit();
                    }
                    autoCommit.putBoolean(setting.key, new_value);
                }
            }
        }
        // A face-unlock toggle always stores animation type true. Otherwise a style change stores
        // whether the new style is 1. Example: style 1 to 2 with face unlock unchanged stores
        // false.
        SwitchId unlockAnimationKey = SwitchId.FACE_UNLOCK;
        if (before.isAlertEnabled(unlockAnimationKey) != after.isAlertEnabled(unlockAnimationKey)) {
            if (autoCommit == null) {
                autoCommit = ((SharedPreferences) self.first).edit();
            }
            autoCommit.putBoolean("key_face_animation_type", true);
        } else if (before.faceStyle != after.faceStyle) {
            if (autoCommit == null) {
                autoCommit = ((SharedPreferences) self.first).edit();
            }
            autoCommit.putBoolean("key_face_animation_type", after.faceStyle == 1);
        }
        if (autoCommit != null) {
            autoCommit.apply();
        }

        // When the mode changes, the privacy preferences get the mode and the two permanent flags.
        // The time preference is rewritten only when it differs or is absent. Example: new mode 3
        // writes mode 3, microphone true, camera false and key_mic_camera_indicator false.
        int before_privacy = privacyIndicatorMode(before);
        int after_privacy = privacyIndicatorMode(after);
        if (before_privacy != after_privacy) {
            SharedPreferences privacyPrefs = (SharedPreferences) self.second;
            SharedPreferences timePrefs = (SharedPreferences) self.first;
            Objects.requireNonNull(privacyPrefs, "privacy preferences");
            Objects.requireNonNull(timePrefs, "time_pref_key preferences");
            privacyPrefs.edit().putInt("privacy_indicator_selected_mode", after_privacy)
                    .putBoolean("permanent_microphone_indicator", after_privacy == 3)
                    .putBoolean("permanent_camera_indicator", after_privacy == 4).apply();
            boolean micCameraEnabled = after_privacy == 2;
            if (timePrefs.getBoolean("key_mic_camera_indicator", false) != micCameraEnabled
                    || !timePrefs.contains("key_mic_camera_indicator")) {
                PreferenceUtils.putBooleanPreference(timePrefs, "key_mic_camera_indicator", micCameraEnabled);
            }
        }
    }

    /**
     * Precedence is indicator, then microphone, then camera. Example: microphone and camera both
     * on gives 3. This is the inverse of the mapping in loadSettings when at most one switch is
     * set.
     */
    public static int privacyIndicatorMode(AlertConfig state) {
        if (state.isAlertEnabled(SwitchId.PRIVACY_INDICATOR)) {
            return 2;
        }
        if (state.isAlertEnabled(SwitchId.PRIVACY_MICROPHONE_DECOR)) {
            return 3;
        }
        if (state.isAlertEnabled(SwitchId.PRIVACY_CAMERA_DECOR)) {
            return 4;
        }
        return 1;
    }

    // ── Notification parsing ─────────────────────────────────────────────

    public static boolean isChronometer(StatusBarNotification sbn) {
        Notification n = sbn.getNotification();
        Bundle extras = n == null ? null : n.extras;
        Object rawState = extras == null ? null : extras.get("android.showChronometer");
        boolean stateOk = Objects.equals(rawState == null ? null : rawState.toString(), "true");
        return stateOk || extras != null && extras.getBoolean("android.showChronometer");
    }

    public static String getCategory(StatusBarNotification sbn) {
        Notification n = sbn.getNotification();
        return n == null ? null : n.category;
    }

    /**
     * Prefers a non-empty String extra and falls back to the CharSequence form, which covers
     * styled text that getString does not return. A missing value gives "". Unlike getCategory,
     * the notification must not be null.
     */
    public static String getNotificationText(StatusBarNotification sbn, String key) {
        String extraText;
        Bundle bundle = sbn.getNotification().extras;
        extraText = bundle == null
                ? null
                : bundle.getString(key);
        if (extraText != null && !extraText.isEmpty()) return extraText;
        CharSequence text = bundle == null ? null : bundle.getCharSequence(key);
        return text == null ? "" : text.toString();
    }

    // ── Text matching ────────────────────────────────────────────────────

    public static boolean regionMatches(CharSequence text, String term, boolean ignoreCase) {
        Objects.requireNonNull(text, "text");
        Objects.requireNonNull(term, "term");
        String content = text.toString();
        String target = term.toString();
        for (int offset = 0; offset <= content.length() - target.length(); offset++) {
            if (content.regionMatches(ignoreCase, offset, target, 0, target.length())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A suffix longer than the text gives false. Example: "Photo.JPG" ends with ".jpg" ignoring
     * case.
     */
    public static boolean endsWithIgnoreCase(String string, String text) {
        Objects.requireNonNull(string, "text");
        return string.length() >= text.length()
                && string.regionMatches(true, string.length() - text.length(), text, 0, text.length());
    }

    /**
     * Two nulls are equal; exactly one null is not.
     */
    public static boolean stringsEqual(String left, String right, boolean ignoreCase) {
        if (left == null) return right == null;
        if (right == null) return false;
        return ignoreCase ? left.equalsIgnoreCase(right) : left.equals(right);
    }

    // ── EmojiSpan deletion ───────────────────────────────────────────────

    public static boolean deleteSpanOnBackspace(Editable editable, KeyEvent event, boolean deleteWithAdjacent) {
        if (!KeyEvent.metaStateHasNoModifiers(event.getMetaState())) {
            return false;
        }
        int selStart = Selection.getSelectionStart(editable);
        int selEnd = Selection.getSelectionEnd(editable);
        if (selStart == -1 || selEnd == -1) {
            return false;
        }
        if (selStart != selEnd) {
            return false;
        }
        EmojiSpan[] spans = editable.getSpans(selStart, selEnd, EmojiSpan.class);
        if (spans == null || spans.length <= 0) {
            return false;
        }
        for (EmojiSpan span : spans) {
            int start = editable.getSpanStart(span);
            int end = editable.getSpanEnd(span);
            boolean edgeDeletion = deleteWithAdjacent && start == selStart;
            boolean insideSpan = selStart > start && selStart < end;
            if (edgeDeletion || !deleteWithAdjacent && end == selStart || insideSpan) {
                editable.delete(start, end);
                return true;
            }
        }
        return false;
    }

    /**
     * Kind 0 startup role: the component cache, the discovered-class set and the application
     * context.
     */
    public AuthorityNode(Context context) {
        this.kind = 0;
        this.third = context.getApplicationContext();
        this.second = new HashSet<>();
        this.first = new HashMap<>();
    }

    /**
     * The context from the first caller builds the shared instance; contexts passed later are
     * ignored.
     */
    public static AuthorityNode getInstance(Context context) {
        if (instance == null) {
            synchronized (INSTANCE_LOCK) {
                if (instance == null) {
                    instance = new AuthorityNode(context);
                }
            }
        }
        return instance;
    }

    /**
     * Each table entry is read with its default, except the timer, which comes from AppPrefs. The
     * three privacy switches come from one mode, so at most one is true. A missing face animation
     * preference reads as true, giving style 1; false gives style 2.
     */
    public AlertConfig loadSettings(boolean dismissed) {
        EnumMap<SwitchId, Boolean> result = new EnumMap<>(SwitchId.class);
        SettingEntry[] es = AuthorityNode.settingEntries;
        int i = 0, n = es.length;
        while (i < n) {
            SettingEntry e = es[i];
            Object defVal = e.defaultValue, v;
            if (e.switchId == SwitchId.TIMER) {
                v = AppPrefs.readTimerNotch((Context) this.third);
            } else {
                v = ((SharedPreferences) this.first).getBoolean(e.key, (Boolean) defVal);
            }
            result.put(e.switchId, (Boolean) v);
            i++;
        }
        int privacyMode = readPrivacyMode((SharedPreferences) this.second, (SharedPreferences) this.first);
        result.put(SwitchId.PRIVACY_INDICATOR, privacyMode == 2);
        result.put(SwitchId.PRIVACY_MICROPHONE_DECOR, privacyMode == 3);
        result.put(SwitchId.PRIVACY_CAMERA_DECOR, privacyMode == 4);
        boolean f = ((SharedPreferences) this.first).getBoolean("key_face_animation_type", true);
        return new AlertConfig(result, f ? 1 : 2, dismissed);
    }

    /**
     * The stored privacy mode (1 off, 2 indicator, 3 microphone, 4 camera). Without a stored mode
     * it is derived from the switches saveSettingsDiff writes beside it.
     */
    public static int readPrivacyMode(SharedPreferences privacyPrefs, SharedPreferences timePrefs) {
        int mode = privacyPrefs.getInt("privacy_indicator_selected_mode", 0);
        if (mode >= 1 && mode <= 4) {
            return mode;
        }
        if (timePrefs.getBoolean("key_mic_camera_indicator", false)) {
            return 2;
        }
        if (privacyPrefs.getBoolean("permanent_microphone_indicator", false)) {
            return 3;
        }
        return privacyPrefs.getBoolean("permanent_camera_indicator", false) ? 4 : 1;
    }

    /**
     * Kind 5: the reused child list, the reused Measure and the container that layoutChild lays
     * out.
     */
    public AuthorityNode(ConstraintWidgetContainer holder) {
        this.kind = 5;
        this.first = new ArrayList();
        this.second = new BasicMeasure.Measure();
        this.third = holder;
    }

    /**
     * Kind 13. The owner must have views and a visibility owner bound to the same service, or
     * construction fails with IllegalArgumentException.
     */
    public AuthorityNode(NativeWindowOwner owner, NotchResizer island) {
        this.kind = 13;
        this.first = owner;
        Objects.requireNonNull(owner.views, "actual native Views");
        this.second = owner.views;
        this.third = island;
        owner.visibilityOwner.checkInstalled();
        if (owner.visibilityOwner.service != owner.service) {
            throw new IllegalArgumentException("Primary presentation owner mismatch");
        }
    }

    /**
     * Kind 28: first holds the API 34 helper from SDK 34 up, the API 33 helper on 33, and null
     * below.
     */
    public AuthorityNode(HostWindow window, View view) {
        this.kind = 28;
        int sdk = Build.VERSION.SDK_INT;
        this.first = sdk >= 34 ? new Api34Impl() : sdk >= 33 ? new Api33Impl() : null;
        this.second = window;
        this.third = view;
    }

    /**
     * Kind 10. marker only selects this constructor; third holds a HostTask bound to this node.
     */
    public AuthorityNode(AnimationHost host, char marker) {
        this.kind = 10;
        this.third = new HostTask(this, 15);
        this.first = host;
        this.second = new HostMeasurer(host);
    }

    /**
     * Kind 29. The listener list is copy-on-write, so it can be iterated while listeners are added
     * or removed.
     */
    public AuthorityNode(Runnable onInvalidate) {
        this.kind = 29;
        this.third = new CopyOnWriteArrayList<>();
        this.first = new HashMap<>();
        this.second = onInvalidate;
    }

    /**
     * Kind 21. Each code-point array in set is turned into a string and run once through
     * findEmojiMatches with allowLoose true, so the glyph check is skipped, and a limit of one
     * report to its ExclusionCallback.
     */
    public AuthorityNode(NotchSettings settings, ViewSpec viewSpec, TextLayoutHelper layoutHelper, Set set) {
        this.kind = 21;
        this.first = viewSpec;
        this.second = settings;
        this.third = layoutHelper;
        if (!set.isEmpty()) {
            for (int[] codePoints : (Set<int[]>) set) {
                String emojiStr = new String(codePoints, 0, codePoints.length);
                ExclusionCallback exclusion = new ExclusionCallback(1, emojiStr);
                findEmojiMatches(emojiStr, 0, emojiStr.length(), 1, true, exclusion);
            }
        }
    }

    public AuthorityNode(ObjectPool pool, FactoryPools.Factory factory, ViewSpec resetter) {
        this.kind = 23;
        this.third = pool;
        this.first = factory;
        this.second = resetter;
    }

    /**
     * Kind 25. Arguments are checked before use, and the stream is wrapped in a rewinder that
     * draws buffers from the pool.
     */
    public AuthorityNode(InputStream source, ArrayList parsers, ArrayPool pool) {
        this.kind = 25;
        ActivityPolicy.checkNotNull(pool, "Argument must not be null");
        this.second = pool;
        ActivityPolicy.checkNotNull(parsers, "Argument must not be null");
        this.third = parsers;
        this.first = new InputStreamRewinder(source, pool);
    }

    public AuthorityNode(AnimationHost host) {
        this.kind = 4;
        this.kind = 4;
        this.first = host;
        this.second = Choreographer.getInstance();
        this.third = new FrameCallbackAdapter(this);
    }

    /**
     * Kind 26: pool in first, parsers in second and a descriptor rewinder in third, the layout the
     * default image branches read.
     */
    public AuthorityNode(ParcelFileDescriptor descriptor, ArrayList parsers, ArrayPool pool) {
        this.kind = 26;
        ActivityPolicy.checkNotNull(pool, "Argument must not be null");
        this.first = pool;
        ActivityPolicy.checkNotNull(parsers, "Argument must not be null");
        this.second = parsers;
        this.third = new ParcelFileDescriptorRewinder(descriptor);
    }

    /**
     * Kind 22: callbacks in first, factory in second and release listener in third.
     */
    public AuthorityNode(ResourceReleaseListener listener, JobFactory factory, JobListener callbacks) {
        this.kind = 22;
        this.third = listener;
        this.second = factory;
        this.first = callbacks;
    }

    /**
     * Kind 20 gets scratch float arrays of 8 and 16 in second and third. Every other value builds
     * the weak-resource role: the map and reference queue, plus a new single-thread executor that
     * starts one ShowSuccessTask for this node.
     */
    public AuthorityNode(int i) {
        this.kind = i;
        switch (i) {
            case 20:
                this.second = new float[8];
                this.third = new float[16];
                break;
            default:
                Executor executor = Executors.newSingleThreadExecutor(new NamedThreadFactory2(0));
                this.first = new HashMap<>();
                this.second = new ReferenceQueue<>();
                executor.execute(new ShowSuccessTask(this, 1));
                break;
        }
    }

    public AuthorityNode(Drawable.Callback callback, String path, Map tags) {
        this.kind = 2;
        // A non-empty path gets a trailing slash. Example: "images" becomes "images/". A null or
        // empty path is stored unchanged.
        if (!TextUtils.isEmpty(path) && path.charAt(path.length() - 1) != '/') {
            this.first = path + '/';
        } else {
            this.first = path;
        }
        this.second = tags;
        // The application context is kept only when the callback is a View; otherwise third stays
        // null.
        if (!(callback instanceof View)) {
            this.third = null;
        } else {
            this.third = ((View) callback).getContext().getApplicationContext();
        }
    }

    /**
     * Whether text contains other, ignoring case when asked; an empty other is always contained.
     */
    public static boolean contains(String text, String other, boolean ignoreCase) {
        return ignoreCase ? AppSupport.containsIgnoreCase(text, other) : text.contains(other);
    }

    /**
     * Case-sensitive counterpart of endsWithIgnoreCase; null text throws.
     */
    public static boolean endsWith(String text, String suffix) {
        return text.endsWith(suffix);
    }
}

/*
 * Bundles many small UI and background jobs behind one Runnable; kind picks the job and target is
 * cast to the type that job expects. Several kinds repost themselves and stop only when their flag
 * or condition fails. These include the surface render loop, the 33 ms clock redraws, auto-scroll,
 * slider settling, page auto-advance and a 500 ms wait for the host view. Others finish earlier
 * posted work, such as clearing a tracker's pending entry, ending a view transition, completing a
 * screenshot callback or restarting a hide animation. Kind 13 fetches membership products and
 * hands either the result or a failure back to the UI thread as new runnables, and kind 6 runs an
 * audio amplitude loop until recording stops.
 */
package app.notch;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioRecord;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zentenix.notchscreenview.customliquid.LiquidSliderView;
import com.zentenix.notchscreenview.customviews.SnapHorizontalScrollView;

import cook.display.CookOrientationRootLayout;
import cook.feature.payment.ui.CookSupportActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * target must be the type the chosen kind casts it to, or run throws ClassCastException; any kind
 * not listed, 29 and above included, uses the default branch and expects a
 * SnapHorizontalScrollView.
 */
public final class MultiTaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public MultiTaskRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ScopedResources.requireNotificationThread();
                ScopedResources tracker = (ScopedResources) target;
                // Only the runnable currently stored as pending acts, so an older post that has
                // been replaced leaves at once. Clearing pending before the work lets a new one be
                // scheduled.
                if (tracker.pending != this) {
                    break;
                }
                tracker.pending = null;
                StateSync owner = (StateSync) tracker.target;
                try {
                    if (tracker.isCurrentOwner(owner)) {
                        ArrayList<NotificationItem> items = ScopedResources.collectNotifications(owner);
                        // Ownership is checked again after collecting, so removal is scheduled
                        // only if the owner is still current then; exceptions from either step are
                        // swallowed.
                        if (tracker.isCurrentOwner(owner)) {
                            owner.host.removals.scheduleRemoval(items, false);
                        }
                    }
                } catch (Exception e) {
                }
                break;
            }
            case 1:
                ((RequestScheduler) ((DispatchTask) target).owner).pump();
                break;
            case 2: {
                MultiTaskRunnable2 task = (MultiTaskRunnable2) target;
                // The task acts only if the panel still holds the config it was made for. If the
                // layout cannot animate it, the page is detached and the panel disabled. If sizes
                // differ, the scroll state is hidden and untouched and the layout redrawn.
                // Otherwise the panel is enabled, detached and its scroller redrawn.
                if (((PanelState2) task.third).config == task.first) {
                    if (!NotchLayoutHelper.canAnimate((CookOrientationRootLayout) task.second, (NotchScrollState) task.first)) {
                        NotchLayoutHelper.detachPage((CookOrientationRootLayout) task.second, (PanelState2) task.third);
                        ((PanelState2) task.third).enabled = false;
                        break;
                    } else if (!NotchLayoutHelper.sizesMatch((CookOrientationRootLayout) task.second, (NotchScrollState) task.first)) {
                        NotchScrollState config = (NotchScrollState) task.first;
                        config.isVisible = false;
                        config.isTouched = false;
                        ((CookOrientationRootLayout) task.second).invalidate();
                        break;
                    } else {
                        PanelState2 panelState = (PanelState2) task.third;
                        panelState.enabled = true;
                        NotchLayoutHelper.detachPage((CookOrientationRootLayout) task.second, panelState);
                        ((NotchScrollState) task.first).scroller.invalidate();
                        break;
                    }
                }
                break;
            }
            case 3:
                // When the scroller has left the window, its state is marked detached and the page
                // manager handles the detach.
                if (!((NotchUpdateRunnable) ((ViewAttachListener) target).target).state.scroller.isAttachedToWindow()) {
                    ((NotchUpdateRunnable) ((ViewAttachListener) target).target).state.attached = false;
                    NotchPageManager.handleDetached(((NotchUpdateRunnable) ((ViewAttachListener) target).target).state);
                    break;
                }
                break;
            case 4: {
                RootNavigationController host = (RootNavigationController) target;
                View shell = host.siriView;
                ScrollTimestampListener listener = host.scrollListener;
                // While the view is not inflated, a container exists and the activity is alive,
                // this waits for a quiet moment. On tab 0 with at least 700 ms since the last
                // change it inflates, otherwise it checks again in 500 ms. Example: a change 400
                // ms ago reposts, and on the next run elapsed is about 900, so the view is
                // inflated.
                if (shell == null && host.contentContainer != null) {
                    Activity activity = host.activity;
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        long elapsed = android.os.SystemClock.uptimeMillis() - host.lastChangeTime;
                        if (host.selectedTab == 0 && elapsed >= 700L) {
                            View nestScroll = host.nestScrollView;
                            if (nestScroll != null && nestScroll.getViewTreeObserver().isAlive()) {
                                host.nestScrollView.getViewTreeObserver().removeOnScrollChangedListener(listener);
                            }
                            // The scroll listener is removed first so it no longer fires once the
                            // view exists, and the new page starts with its setting turned off.
                            host.inflateSiriView();
                            SiriAiSettingsPage page = host.siriPanel;
                            if (page != null) {
                                page.setSiriEnabled(false);
                            }
                            return;
                        }
                        host.contentContainer.postDelayed(this, 500L);
                        return;
                    }
                }
                // Every other case, whether the view already exists, there is no container or the
                // activity is ending, only removes the scroll listener.
                View nestScroll = host.nestScrollView;
                if (nestScroll != null && nestScroll.getViewTreeObserver().isAlive()) {
                    host.nestScrollView.getViewTreeObserver().removeOnScrollChangedListener(listener);
                }
                break;
            }
            case 5:
                // The loop reposts itself on each animation frame while the renderer is active and
                // stops on the first run after it goes inactive.
                if (((LiquidSurfaceView) target).renderer.active) {
                    // On the first valid surface, the frame rate limit from the refresh info is
                    // requested and the surface is recorded in the weak list. surfaceReady is then
                    // set, so this is not repeated while the flag stays set.
                    if (!((LiquidSurfaceView) target).surfaceReady) {
                        Surface surface = ((LiquidSurfaceView) target).getHolder().getSurface();
                        if (surface != null && surface.isValid()) {
                            Context context = ((LiquidSurfaceView) target).getContext();
                            int[] supportedRates = RefreshRateManager.supportedRates;
                            if (context != null && surface.isValid()) {
                                RefreshRateManager.requestFrameRate(surface,
                                        RefreshRateManager.resolveRefreshInfo(context, false).limit);
                                ArrayList surfaces = RefreshRateManager.trackedSurfaces;
                                // Pruning, lookup and add all happen under the list's own lock, so
                                // code that locks the same list sees them as one step.
                                synchronized (surfaces) {
                                    // drop references to surfaces that are gone or released
                                    Iterator iterator = surfaces.iterator();
                                    while (iterator.hasNext()) {
                                        Surface tracked = (Surface) ((WeakReference) iterator.next()).get();
                                        if (tracked != null && tracked.isValid()) {
                                            continue;
                                        }
                                        iterator.remove();
                                    }
                                    boolean alreadyTracked = false;
                                    int size = surfaces.size();
                                    for (int index = 0; index < size; index++) {
                                        // Identity comparison on the referent keeps the same
                                        // surface from being added twice.
                                        if (((WeakReference) surfaces.get(index)).get() == surface) {
                                            alreadyTracked = true;
                                            break;
                                        }
                                    }
                                    if (!alreadyTracked) {
                                        RefreshRateManager.trackedSurfaces.add(new WeakReference(surface));
                                    }
                                }
                            }
                            ((LiquidSurfaceView) target).surfaceReady = true;
                        }
                    }
                    // Screen x, y and the view's scale reach the renderer as a four-value array
                    // only while drawing and attached; a render is requested either way.
                    if (((LiquidSurfaceView) target).drawing && ((LiquidSurfaceView) target).isAttachedToWindow()) {
                        ((LiquidSurfaceView) target).getLocationOnScreen(((LiquidSurfaceView) target).location);
                        LiquidGlassRenderer renderer = ((LiquidSurfaceView) target).renderer;
                        int[] iArr = ((LiquidSurfaceView) target).location;
                        renderer.screenTransform = new float[]{iArr[0], iArr[1], ((LiquidSurfaceView) target).getScaleX(), ((LiquidSurfaceView) target).getScaleY()};
                    }
                    ((LiquidSurfaceView) target).requestRender();
                    ((LiquidSurfaceView) target).postOnAnimation(this);
                }
                break;
            case 6: {
                AmplitudeMeter meter = (AmplitudeMeter) target;
                // The calling thread is raised to audio priority because this loop blocks in read
                // until recording stops.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
                short[] buffer = new short[1024];
                // The loop ends when recording is cleared, the recorder is gone, read returns zero
                // or less, or read throws.
                while (meter.recording) {
                    AudioRecord recorder = meter.recorder;
                    if (recorder == null) {
                        break;
                    }
                    int read;
                    try {
                        read = recorder.read(buffer, 0, buffer.length);
                        if (read <= 0) {
                            break;
                        }
                    } catch (Throwable e) {
                        Log.w("CookSiriAudio", "audio amplitude read stopped", e);
                        break;
                    }
                    // bins is the smaller of 30 and half the samples read: a full 1024-sample read
                    // gives 30 and 40 samples give 20. hammingWindow needs at least read entries.
                    int bins = Math.min(30, read / 2);
                    double total = 0.0;
                    // Goertzel magnitude of each low bin, mapped onto a 0..1 decibel scale
                    for (int bin = 0; bin < bins; bin++) {
                        // Bin k uses the coefficient 2cos(2πk/read), so bin 0 measures the steady
                        // component; each sample is scaled to about -1..1 and windowed before
                        // entering the recurrence.
                        double coeff = 2.0 * Math.cos((6.283185307179586d * bin) / read);
                        double prev = 0.0;
                        double curr = 0.0;
                        for (int i = 0; i < read; i++) {
                            double next = (((double) buffer[i]) / 32768.0d) * meter.hammingWindow[i] + coeff * curr - prev;
                            prev = curr;
                            curr = next;
                        }
                        // Power from the last two states is floored at 0 against rounding error,
                        // and its root is normalised by half the sample count, but never by less
                        // than 1.
                        double mag = Math.sqrt(Math.max((curr * curr) + (prev * prev) - ((coeff * curr) * prev), 0.0d)) / Math.max(1.0d, (double) read * 0.5d);
                        // Magnitude is floored at 1e-7, which is -140 dB, so log10 never sees
                        // zero. Example: a magnitude of 0.001 is -60 dB, and (-60 + 100) / 70 is
                        // about 0.571.
                        total += AmplitudeMeter.clamp((float) (((20.0d * Math.log10(Math.max(mag, 1.0E-07d))) + 100.0d) / 70.0d));
                    }
                    // The bin average is raised to 2.1 and scaled by 1.5, which lowers quiet
                    // levels and raises loud ones. An average of 0.571 gives about 0.46, and 0.3
                    // gives about 0.12.
                    float amplitude = AmplitudeMeter.clamp(1.5f * ((float) Math.pow(bins == 0 ? 0.0f : (float) (total / bins), 2.1d)));
                    // Exponential smoothing keeps 71% of the old level; starting from 0 with a
                    // steady 0.46 input, the level is about 0.133 after one read.
                    meter.level = amplitude * 0.29f + meter.level * 0.71000004f;
                    meter.fallbackAmplitude = meter.level * meter.hammingAlpha;
                }
                // However the loop exits, recording ends up off, the fallback amplitude zero and
                // the recorder stopped.
                meter.recording = false;
                meter.fallbackAmplitude = 0.0f;
                meter.stopRecorder();
                break;
            }
            case 7:
                ((ScreenshotCallback) target).owner.complete(null);
                break;
            case 8: {
                BlurPanelAnimator animator = (BlurPanelAnimator) target;
                // Frames run only with a window and a positive duration; a finished reverse sets
                // duration to 0, which makes later frames do nothing.
                if (animator.window != null && animator.duration > 0L) {
                    // The elapsed fraction of duration: 150 ms into a 300 ms run gives 0.5.
                    float linear = BlurPanelAnimator.clamp01((float) (android.os.SystemClock.uptimeMillis() - animator.startTime) / animator.duration);
                    float eased;
                    if (animator.instant) {
                        float snapped = BlurPanelAnimator.clamp01(linear);
                        // In instant mode the full ease curve is compressed into the first 82% of
                        // the time. The sine term then dips eased to 0.985 halfway through the
                        // last 18% (at 0.91) and returns to 1 at the end.
                        if (snapped <= 0.82f) {
                            eased = BlurPanelAnimator.easeCurve(snapped / 0.82f);
                        } else {
                            // slight settle wobble over the last part of the animation
                            float wave = (float) Math.sin((snapped - 0.82f) / 0.18f * 3.141592653589793);
                            eased = 1.0f - 0.015f * wave * wave;
                        }
                    } else {
                        eased = BlurPanelAnimator.easeCurve(linear);
                    }
                    // Progress and all four bound edges are interpolated with the same eased
                    // value, so they move in step.
                    animator.progress = BlurPanelAnimator.lerp(animator.startProgress, animator.targetProgress, eased);
                    animator.updateBounds(
                            BlurPanelAnimator.lerp(animator.startBounds.left, animator.endBounds.left, eased),
                            BlurPanelAnimator.lerp(animator.startBounds.top, animator.endBounds.top, eased),
                            BlurPanelAnimator.lerp(animator.startBounds.right, animator.endBounds.right, eased),
                            BlurPanelAnimator.lerp(animator.startBounds.bottom, animator.endBounds.bottom, eased),
                            animator.progress);
                    // Frames repost on the decor view until the fraction reaches 1. A finished
                    // reversed run cancels frames, zeroes the duration, drops the bounds and
                    // applies a window layout of -10000, -10000, 1, 1.
                    if (linear < 1.0f) {
                        Window window = animator.window;
                        View root = window != null ? window.getDecorView() : null;
                        if (root != null) {
                            root.postOnAnimation(animator.frameRunnable);
                        }
                    } else if (animator.reversed) {
                        animator.cancelFrame();
                        animator.duration = 0L;
                        animator.hasBounds = false;
                        Window window = animator.window;
                        if (window != null) {
                            animator.applyWindowLayout(window, -10000, -10000, 1, 1);
                        }
                    }
                }
                break;
            }
            case 9: {
                ActionRunnable5 values = (ActionRunnable5) target;
                DeferredTask4 task = (DeferredTask4) values.arg2;
                // The task acts only if the view is not exiting and its number still matches the
                // view's generation, so a frame from an older generation is ignored; the handoff
                // then runs on the next animation frame.
                if (!((SiriIslandView) task.target).exiting && values.intValue == ((SiriIslandView) task.target).generation) {
                    ((SiriIslandView) task.target).retryCount = values.intValue;
                    Log.d("CookSiriAI", "liquid Surface frame presented");
                    ((SiriIslandView) task.target).postOnAnimation(((SiriIslandView) task.target).handoffTask);
                    break;
                }
                break;
            }
            case 10: {
                SiriAiSettingsPanel panel = (SiriAiSettingsPanel) target;
                // The reset control is re-enabled only while the screen is not released and the
                // activity is not finishing, and its label is restored first.
                if (!panel.screen.released && !panel.activity.isFinishing()) {
                    if (panel.resetText != null) {
                        panel.resetText.setText("重置");
                        View reset = panel.screen.findViewByName("cookSiriAiReset");
                        if (reset != null) {
                            reset.setEnabled(true);
                            break;
                        }
                    }
                }
                break;
            }
            case 11: {
                MorphView morph = (MorphView) target;
                morph.state = 0;
                // Visibility 4 is View.INVISIBLE, which keeps the view's layout space; alpha goes
                // back to full for the next show.
                morph.setVisibility(4);
                morph.setAlpha(1.0f);
                break;
            }
            case 12:
                // target here is the kind 13 runnable, whose own target is the activity; the toast
                // is shown only while that activity is neither finishing nor destroyed.
                if (!((CookSupportActivity) ((MultiTaskRunnable) target).target).isFinishing() && !((CookSupportActivity) ((MultiTaskRunnable) target).target).isDestroyed()) {
                    Toast.makeText((CookSupportActivity) ((MultiTaskRunnable) target).target, "共创会员档位获取失败，请稍后重试", Toast.LENGTH_LONG).show();
                    break;
                }
                break;
            case 13: {
                CookSupportActivity activity = (CookSupportActivity) target;
                try {
                    // The response is closed in finally on every path. Success needs a 2xx status,
                    // a non-empty body, ok true and a products array; any other outcome, including
                    // a JSON parse error, reaches the catch.
                    HttpResponse response = HttpClient.post("https://membership.example/api/v1/enhanced-membership/products", "GET", null, "", "application/json", 12000, 15000);
                    try {
                        int status = response.code;
                        String body = response.body == null ? "" : response.body.string();
                        if (status >= 200 && status < 300 && !body.isEmpty()) {
                            JSONObject json = new JSONObject(body);
                            JSONArray products = json.optJSONArray("products");
                            if (!json.optBoolean("ok") || products == null) {
                                throw new Exception("invalid products");
                            }
                            int durationDays = json.optInt("durationDays", 0);
                            // On success, products and durationDays (0 when absent) go to the UI
                            // thread as an ActionRunnable5 of kind 5.
                            activity.runOnUiThread(new ActionRunnable5(this, products, durationDays, 5));
                            break;
                        }
                        throw new Exception("http " + status);
                    } finally {
                        response.close();
                    }
                } catch (Exception e) {
                    // On failure, kind 12 wraps this runnable so it can reach the activity and
                    // show the toast.
                    activity.runOnUiThread(new MultiTaskRunnable(this, 12));
                }
                break;
            }
            case 14:
                // The membership flow is resumed only while the activity is not finishing.
                if (!((ActivityAction) target).context.isFinishing()) {
                    ActivityStack.resumeMembership(((ActivityAction) target).context);
                    break;
                }
                break;
            case 15:
                ((TransitionTask) target).container.endViewTransition(((TransitionTask) target).child);
                ((TransitionTask) target).transition.finish();
                break;
            case 16: {
                // The fragment's own dismiss handling, run only while it still holds a dialog.
                DialogFragment fragment = (DialogFragment) target;
                if (fragment.getDialog() != null) {
                    fragment.onDismiss(fragment.getDialog());
                }
                break;
            }
            case 17:
                ((DrawableView) target).pendingTint = null;
                ((DrawableView) target).drawableStateChanged();
                break;
            case 18: {
                SpringAnimator animator = (SpringAnimator) target;
                // From state 1 the running animator is cancelled first, state 2 goes straight on
                // and any other state does nothing. Both paths set state 3 and animate from the
                // current animated value to 0 over 500 ms.
                int state = animator.animationState;
                ValueAnimator valueAnimator = animator.showHideAnimator;
                if (state != 1) {
                    if (state != 2) {
                        break;
                    }
                } else {
                    valueAnimator.cancel();
                }
                animator.animationState = 3;
                valueAnimator.setFloatValues(((Float) valueAnimator.getAnimatedValue()).floatValue(), 0.0f);
                valueAnimator.setDuration(500L);
                valueAnimator.start();
                break;
            }
            case 19:
                ((View) target).setEnabled(true);
                break;
            case 20: {
                AutoScrollTask scroller = (AutoScrollTask) target;
                // There is nothing to scroll without a held item. startTime set to Long.MIN_VALUE
                // marks that no scroll is under way, which makes elapsed 0 on the first step.
                if (scroller.holder == null) {
                    break;
                }
                long now = System.currentTimeMillis();
                long elapsed = scroller.startTime == Long.MIN_VALUE ? 0L : now - scroller.startTime;
                RecyclerView.LayoutManager layout = scroller.recyclerView.getLayoutManager();
                if (scroller.decorRect == null) {
                    scroller.decorRect = new Rect();
                }
                layout.calculateItemDecorationsForChild(scroller.holder.itemView, scroller.decorRect);
                int dx = 0;
                int dy = 0;
                // Moving left, dx is kept only if the item's intended left edge, position plus
                // velocity, has passed the padded left edge. Moving right, it is the overshoot
                // past the padded right edge, floored at 0. Example: a 1000 px wide view with no
                // padding and a 200 px item at left 850 gives 850 + 200 - 1000 = 50.
                if (layout.canScrollHorizontally()) {
                    int left = (int) (scroller.positionX + scroller.velocityX);
                    dx = left - scroller.decorRect.left - scroller.recyclerView.getPaddingLeft();
                    if (!(scroller.velocityX < 0.0f) || dx >= 0) {
                        if (!(scroller.velocityX > 0.0f)) {
                            dx = 0;
                        } else {
                            int right = left + scroller.holder.itemView.getWidth() + scroller.decorRect.right - (scroller.recyclerView.getWidth() - scroller.recyclerView.getPaddingRight());
                            if (right <= 0) {
                                right = 0;
                            }
                            dx = right;
                        }
                    }
                }
                // The vertical axis follows the same rule using top, bottom, height and vertical
                // padding.
                if (layout.canScrollVertically()) {
                    int top = (int) (scroller.positionY + scroller.velocityY);
                    dy = top - scroller.decorRect.top - scroller.recyclerView.getPaddingTop();
                    if (!(scroller.velocityY < 0.0f) || dy >= 0) {
                        if (scroller.velocityY > 0.0f) {
                            int bottom = top + scroller.holder.itemView.getHeight() + scroller.decorRect.bottom - (scroller.recyclerView.getHeight() - scroller.recyclerView.getPaddingBottom());
                            dy = bottom > 0 ? bottom : 0;
                        } else {
                            dy = 0;
                        }
                    }
                }
                if (dx != 0) {
                    int width = scroller.holder.itemView.getWidth();
                    scroller.recyclerView.getWidth();
                    // The raw overshoot becomes the actual step through the speed curve, which
                    // gets the item size, the overshoot and the time since scrolling began.
                    dx = scroller.speedCurve.computeDelta(scroller.recyclerView, width, dx, elapsed);
                }
                if (dy != 0) {
                    int height = scroller.holder.itemView.getHeight();
                    scroller.recyclerView.getHeight();
                    dy = scroller.speedCurve.computeDelta(scroller.recyclerView, height, dy, elapsed);
                }
                // No step on either axis ends auto-scroll and resets the timer, and nothing is
                // reposted.
                if (dx == 0 && dy == 0) {
                    scroller.startTime = Long.MIN_VALUE;
                    break;
                }
                // The timer starts at the first nonzero step, so elapsed grows only while
                // scrolling continues.
                if (scroller.startTime == Long.MIN_VALUE) {
                    scroller.startTime = now;
                }
                // After each step the holder is rebound, any pending settle callback is dropped
                // and the next step is posted for the next animation frame.
                scroller.recyclerView.scrollBy(dx, dy);
                if (scroller.holder != null) {
                    scroller.bindHolder(scroller.holder);
                }
                scroller.recyclerView.removeCallbacks(scroller.settleTask);
                WeakHashMap tags = ViewTagCache.tags;
                scroller.recyclerView.postOnAnimation(this);
                break;
            }
            case 21: {
                LiquidSliderView slider = (LiquidSliderView) target;
                // Settling waits while the value spring runs and the displayed value is still at
                // least 2.5% of the span from the animated progress (2.5 for a span of 100). After
                // that, stretch springs back to 0 and width and height to 1.
                if (!slider.settlePending) {
                    break;
                }
                if (slider.valueSpring.isRunning() && Math.abs(slider.displayValue - slider.animatedProgress) >= slider.valueSpan() * 0.025f) {
                    slider.settleView.postOnAnimation(this);
                    break;
                }
                slider.settlePending = false;
                slider.settleView = null;
                slider.stretchSpring.animateToFinalPosition(0.0f);
                slider.widthSpring.animateToFinalPosition(1.0f);
                slider.heightSpring.animateToFinalPosition(1.0f);
                break;
            }
            case 22:
                ((ViewGroup) target).setNestedScrollingEnabled(true);
                break;
            case 23:
                // Applies the layout's cached transition state (the library's own posted apply is internal).
                ((MotionLayout) target).setTransitionState(((MotionLayout) target).getTransitionState());
                break;
            case 24:
                ((AnalogClockView3) target).invalidate();
                ((AnalogClockView3) target).postDelayed(this, 33L);
                break;
            case 25:
                ((ListTask) target).executor.execute((ListTask) target);
                break;
            case 26:
                ((AnalogClockView2) target).invalidate();
                ((AnalogClockView2) target).postDelayed(this, 33L);
                break;
            case 27:
                // The keyboard is shown once per set flag, and then the flag is cleared.
                // The library keeps that flag private: a focused field is the public sign of a pending request.
                if (((SearchView.SearchAutoComplete) target).isFocused()) {
                    ((InputMethodManager) ((SearchView.SearchAutoComplete) target).getContext().getSystemService("input_method")).showSoftInput((SearchView.SearchAutoComplete) target, 0);
                    break;
                }
                break;
            case 28:
                ((AnalogClockView) target).invalidate();
                ((AnalogClockView) target).postDelayed(this, 33L);
                break;
            default:
                // While autoAdvance stays set, the view snaps to the next page and schedules the
                // next advance after that page's delay; clearing the flag ends the loop at the
                // following run.
                if (((SnapHorizontalScrollView) target).autoAdvance) {
                    ((SnapHorizontalScrollView) target).snapToPage(((SnapHorizontalScrollView) target).currentPage + 1);
                    ((SnapHorizontalScrollView) target).postDelayed(this, ((SnapHorizontalScrollView) target).getCurrentPageDelay());
                    break;
                }
                break;
        }
    }
}

/*
 * Serves as the root view of an overlay layout. After inflation it picks a layoutMode from the
 * first of several named child views it contains. When NotchOrientation reports a fixed-mode
 * layout, it moves every child into an inner RelativeLayout, measures that at portrait size and
 * rotates and translates it to undo the display rotation. Drawing and touch are gated by shared
 * static state in NotchOrientation and NotchUtils; depending on that state it clears the canvas,
 * draws a fallback, scales the children, or draws an animated rounded clip shape. Attaching adds
 * the layout to NotchOrientation.layouts and registers shared listeners for a new application
 * context, and detaching the last layout resets that shared state.
 */
package cook.display;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.customviews.RoundedClipLayout;
import com.zentenix.notchscreenview.service.MyAccesibilityService;

import java.util.concurrent.ConcurrentHashMap;

import app.notch.AppHolder;
import app.notch.SessionOptions;
import app.notch.ClipHitTester;
import app.notch.CompatHelper;
import app.notch.ViewStateTracker;
import app.notch.IslandType;
import app.notch.NativeWindowOwner;
import app.notch.NotchLayoutHelper;
import app.notch.NotchLayoutHolder;
import app.notch.NotchOrientation;
import app.notch.NotchOverlayManager;
import app.notch.Preconditions;
import app.notch.NotchState;
import app.notch.NotchUtils;
import app.notch.NotchViewRegistry;
import app.notch.PanelState2;
import app.notch.PendingLayoutRequest;
import app.notch.PinnedSurface;
import app.notch.PlatformCompat;
import app.notch.PreDrawDispatcher;
import app.notch.CookUiHelper;
import app.notch.RoundedCornerHelper;
import app.notch.AppSupport;
import app.notch.TransitionState;
import app.notch.ViewEffectUtils;

public final class CookOrientationRootLayout extends RelativeLayout {
    /**
     * Static map from view name to resource id, shared by every instance and keyed by name alone;
     * a name the package lacks is cached as 0, so later lookups skip getIdentifier and
     * findViewByName returns null.
     */
    public static final ConcurrentHashMap viewIdCache = new ConcurrentHashMap();
    /**
     * Runnable that drawFallback posts on the next animation frame; cancelPendingDraw removes it
     * from the queue and, on API 29 and later, from the frame-commit listeners.
     */
    public Runnable preDrawRunnable;
    public AccessibilityService accessibilityService;
    public boolean wasScreenLocked;
    /**
     * Set by onFinishInflate to 1 through 4, or 0 when no marker view is found; it selects the
     * drawing, touch and visibility rules used throughout this class.
     */
    public int layoutMode;
    public int appliedRotation;
    public boolean openRequested;
    public int state;
    public float ratio;
    public int savedHeight;
    public boolean drawBlocked;
    public int savedWidth;
    public int pendingRotation;
    public boolean pinned;
    public boolean rotationPending;
    public boolean layoutPending;
    public final PreDrawDispatcher preDrawListener;
    public boolean windowUpdating;
    public boolean measured;
    public boolean windowAdded;
    /**
     * Inner wrapper that holds all children only while the layout is in fixed mode; onMeasure
     * creates it and removes it again, and it is null otherwise.
     */
    public RelativeLayout rotationContainer;
    /**
     * Display rotation read in onMeasure for fixed mode; onMeasure uses it to swap the measured
     * size and applyRotation uses it to choose the angle and offset.
     */
    public int rotation;
    /**
     * Last result of isCollapsedViewVisible seen by onDescendantInvalidated, so onLayoutChanged
     * fires only when that result flips.
     */
    public boolean collapsed;
    public int layoutPassCount;
    public boolean animationPosted;
    /**
     * Measured size of rotationContainer, used for the swapped measured size in onMeasure, for the
     * container's layout box, and for the translation in applyRotation.
     */
    public int containerWidth;
    public int containerHeight;
    /**
     * Original padding saved when the children move into rotationContainer (which takes over this
     * padding) and restored when they move back.
     */
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;
    public boolean suspended;
    /**
     * True only while applyRotation sets the container transform; onDescendantInvalidated skips
     * the renderState version bump while it is set.
     */
    public boolean positioning;
    public int windowX;
    public int windowY;
    public int windowWidth;
    public int windowHeight;
    public int windowGravity;
    public int windowFlags;
    public boolean dirty;
    public long lastTransitionTime;

    public float scale = 1.0f;
    public boolean transitionRunning;
    /** Window state NotchOrientation records on this layout while it drives the window. */
    public boolean alphaCaptured;
    public boolean touchLocked;
    public boolean wasNotTouchable;
    public boolean offsetCaptured;
    public int offsetX;
    public int lastX;
    public boolean paramsSaved;
    public boolean layoutDirty;
    public int savedFlags;
    public int savedWindowAnimations;
    public boolean savedMoveAnimation;
    public int savedRotationAnimation;
    public int savedCutoutMode;
    public int savedFitInsetsTypes;
    public boolean hiddenOnError;
    public int savedVisibility;
    public long lastUpdateTime = -1;
    public boolean wasVisible;
    /**
     * Its version rises on every invalidate and on each descendant invalidation outside
     * applyRotation; it is released on detach, and currentRenderState hands it out only under
     * extra conditions.
     */
    public final PinnedSurface renderState = new PinnedSurface(this);
    /**
     * Holds the mode 2 gesture state: dirty means the gesture is being forwarded, timestamp is its
     * down time, state is the tracked pointer id, and lastX/lastY is the last accepted position.
     */
    public final ClipHitTester touchTracker = new ClipHitTester();
    /** Work this layout has posted on its own queue; NotchOrientation.resetAll drops it. */
    public final PostedWork scheduler = new PostedWork();

    /** Runnables posted on this layout and not yet run; clear() takes them all off the queue. */
    public final class PostedWork {
        /**
         * A queued wrapper runs its runnable only if it can still remove it from this list, so
         * emptying the list turns every queued wrapper into a no-op.
         */
        private final java.util.ArrayList<Runnable> pending = new java.util.ArrayList<>();

        /**
         * Each call adds one list entry and one queued wrapper; posting the same runnable twice
         * leaves two entries, so both wrappers find one and it runs twice.
         */
        public void post(Runnable runnable) {
            pending.add(runnable);
            CookOrientationRootLayout.this.post(() -> {
                if (pending.remove(runnable)) {
                    runnable.run();
                }
            });
        }

        /**
         * The wrappers stay on the view's message queue; when they fire, remove returns false and
         * nothing runs.
         */
        public void clear() {
            pending.clear();
        }
    }

    /**
     * setWillNotDraw(false) is needed because a ViewGroup left at the default may have draw()
     * bypassed, which would skip the gating in the overridden draw.
     */
    public CookOrientationRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.preDrawListener = new PreDrawDispatcher(this, 2);
        setWillNotDraw(false);
    }


    /**
     * Recursive check: a group counts only if some descendant passes, and its own size is not
     * checked. An empty group is invisible, a leaf needs a positive width and height, and an alpha
     * of 0.01 or less counts as hidden at every level.
     */
    public static boolean isViewVisible(View view) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() <= 0.01f) {
            return false;
        }
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                if (isViewVisible(vg.getChildAt(i))) {
                    return true;
                }
            }
            return false;
        }
        return view.getWidth() > 0 && view.getHeight() > 0;
    }

    /**
     * Rotates the container about its top-left corner against the display rotation, then
     * translates it back into the swapped bounds set by onMeasure. For ROTATION_90 with a 100x40
     * container, -90 degrees maps (x, y) to (y, -x), which puts the content at x 0..40 and y
     * -100..0. Translating y by containerWidth (100) lands it on the 40x100 measured box.
     * ROTATION_270 shifts x by containerHeight, and ROTATION_180 shifts by both.
     */
    public final void applyRotation() {
        if (!NotchOrientation.isFixedModeLayout(this) || rotationContainer == null) {
            return;
        }
        // The finally block clears the flag even if a setter throws, so later descendant
        // invalidations bump renderState again.
        positioning = true;
        try {
            rotationContainer.setPivotX(0f);
            rotationContainer.setPivotY(0f);

            int rotation = this.rotation;
            float angle = 0f;
            if (rotation == Surface.ROTATION_90) {
                angle = -90f;
            } else if (rotation == Surface.ROTATION_270) {
                angle = 90f;
            } else if (rotation == Surface.ROTATION_180) {
                angle = 180f;
            }

            rotationContainer.setRotation(angle);

            float tx = 0;
            float ty = 0;
            if (rotation == Surface.ROTATION_90) {
                ty = containerWidth;
            } else if (rotation == Surface.ROTATION_180) {
                tx = containerWidth;
                ty = containerHeight;
            } else if (rotation == Surface.ROTATION_270) {
                tx = containerHeight;
            }

            rotationContainer.setTranslationX(tx);
            rotationContainer.setTranslationY(ty);

        } finally {
            positioning = false;
        }
    }

    /**
     * Drops the posted frame runnable and resets the draw bookkeeping. With preDrawRunnable null
     * and animationPosted false, drawFallback posts nothing until a new runnable is set.
     * Exceptions from the frame-commit removal are swallowed so detach can go on.
     */
    public final void cancelPendingDraw() {
        if (preDrawRunnable != null) {
            removeCallbacks(preDrawRunnable);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && getViewTreeObserver().isAlive()) {
                try {
                    PlatformCompat.removeFrameCommitListener(getViewTreeObserver(), preDrawRunnable);
                } catch (RuntimeException e) {
                }
            }
        }
        preDrawRunnable = null;
        // With lastDrawGeneration at -1, drawFallback's generation match can succeed only after it
        // is recorded again.
        lastDrawGeneration = -1;
        lastDrawTime = -1;
        drawGeneration = -1;
        drawBlocked = false;
        animationPosted = false;
    }

    /**
     * Sends a synthetic ACTION_CANCEL at (0, 0) straight to super, bypassing this class's touch
     * filter, so children drop any gesture in progress; tracking is cleared first.
     */
    public final void cancelTouchEvent() {
        touchTracker.dirty = false;
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        try {
            super.dispatchTouchEvent(cancel);
        } finally {
            cancel.recycle();
        }
    }

    /**
     * Clears to transparent and notes the current transition generation. It posts the frame
     * runnable only when that generation matches lastDrawGeneration, drawing is not blocked and a
     * runnable exists. animationPosted limits this to one post across repeated fallback draws
     * until cancelPendingDraw resets it.
     */
    public final void drawFallback(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawGeneration = NotchOrientation.transitionState.generation;
        if (lastDrawGeneration == drawGeneration && !drawBlocked && !animationPosted && preDrawRunnable != null) {
            animationPosted = true;
            postOnAnimation(preDrawRunnable);
        }
    }

    /**
     * Generation for which the opening first-draw log line was written, so it is logged once per
     * generation.
     */
    public long openGeneration = -1;
    /**
     * dispatchDraw draws the clip shape for a finished transition only when this equals the
     * current transition generation.
     */
    public long lastGeneration = -1;
    /** Generation and root size of the opening target's first bounds measurement (kept in viewBounds). */
    public long boundsGeneration = -1;
    public int boundsWidth;
    public int boundsHeight;
    /**
     * Its size is the final size of the clip shape, and the clip rectangle is built from it each
     * frame.
     */
    public final RectF viewBounds = new RectF();
    public final RectF tmpRect = new RectF();
    public long lastTime = -1;
    public long lastDrawTime = -1;
    public long lastDrawGeneration = -1;
    /** The transition generation whose frame this layout last committed. */
    public long committedGeneration = -1;
    public long drawGeneration = -1;
    /**
     * Paint, path and rect are reused on every frame, so drawing allocates none of them.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path clipPath = new Path();
    public final RectF clipBounds = new RectF();

    /**
     * Gate order matters: hidden content, an active render state or active island, a failed
     * rotation update or unusable layout, and transition state 3 each end the draw before anything
     * is scaled or clipped. Otherwise children are drawn scaled while the transition runs, or a
     * clip shape is drawn once it is done.
     */
    @Override
    public final void dispatchDraw(Canvas canvas) {
        if (isContentHidden()) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } else if (renderState.active || NotchUtils.isActiveView(this)) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } else if (!NotchOrientation.handleRotationUpdate(this)
                || !NotchOrientation.canUseLayout(this)) {
            drawFallback(canvas);
        } else {
            final TransitionState payload = NotchOrientation.transitionState;
            final int state = payload.state;
            if (state == 3) {
                drawFallback(canvas);
            } else {
                final boolean done = payload.isDone();
                // Once the transition is done only the pinned layout draws; with none pinned, only
                // a mode 1 layout does. The early returns happen before canvas.save, so nothing is
                // left to restore.
                if (done) {
                    final CookOrientationRootLayout pinned = NotchOrientation.pinnedLayout;
                    if (pinned == null) {
                        if (layoutMode != 1) {
                            return;
                        }
                    } else if (this != pinned) {
                        return;
                    }
                }
                final int saveCount = canvas.save();
                final float transitionProgress = NotchOrientation.transitionProgress;
                // The scale is skipped for state 1 and for a finished state 4. In mode 4 it pivots
                // on containerBig's centre, otherwise on this view's centre. For example, a 300x80
                // view at progress 0.5 is drawn at half size about (150, 40).
                if (state != 1 && (!done || state != 4)) {
                    View containerBig = null;
                    if (this.layoutMode == 4) {
                        containerBig = this.findViewByName("containerBig");
                    }
                    float pivotX = (containerBig == null) ? (this.getWidth() * 0.5f) : (containerBig.getLeft() + containerBig.getWidth() * 0.5f);
                    float pivotY;
                    if (containerBig == null) {
                        pivotY = this.getHeight() * 0.5f;
                    } else {
                        pivotY = containerBig.getTop() + containerBig.getHeight() * 0.5f;
                    }
                    canvas.scale(transitionProgress, transitionProgress, pivotX, pivotY);
                }
                // When the transition is done, children are never drawn; a clip shape is drawn
                // only if lastGeneration matches, and otherwise the frame stays empty.
                if (done) {
                    if (this.lastGeneration == payload.generation) {
                        float clipWidth = this.viewBounds.width();
                        float clipHeight = this.viewBounds.height();
                        final View smallBack = this.findViewByName((this.layoutMode == 2) ? "backParentRealSmall" : "backParentEmptySmall");
                        // Half the shorter side gives a full pill end, capped by a
                        // RoundedClipLayout's own radius when smallBack is one.
                        float radius = Math.min(clipWidth, clipHeight) * 0.5f;
                        if (smallBack instanceof RoundedClipLayout) {
                            radius = Math.min(radius, ((RoundedClipLayout) smallBack).getRadius());
                        }
                        final boolean opening = payload.state == 4;
                        final float progress = NotchOrientation.transitionProgress;
                        if (opening) {
                            if (this.openGeneration != payload.generation) {
                                this.openGeneration = payload.generation;
                                Log.d("CookOrientation", "opening first draw generation=" + this.openGeneration + " progress=" + progress);
                            }
                            final float minThickness = Math.max(2.0f, this.getResources().getDisplayMetrics().density * 3.0f);
                            // tall means taller than wide. The short axis (shortSide) blends from minThickness,
                            // and the long axis (longSide) is the one that grows.
                            final boolean tall = clipHeight > clipWidth;
                            final float shortSide = tall ? clipWidth : clipHeight;
                            final float longSide = tall ? clipHeight : clipWidth;
                            final float shortLength = Preconditions.blendRange(progress, shortSide, minThickness);
                            final float longLimit = tall ? ((float) this.getHeight()) : ((float) this.getWidth());
                            // The clamped progress maps onto a 0..650 timeline. Up to 220, grown
                            // equals shortLength capped at longSide, so both sides match and the
                            // shape stays round. From 220 to 500 the long side grows as (t - 220)
                            // / 280 goes from 0 to 1. From 500 to 575 the factor dips by up to
                            // 0.05, and from 575 to 650 it rises from 0.95 back to 1.
                            final float timeline = Math.max(0.0f, Math.min(1.0f, progress)) * 650.0f;
                            final float shorterSide = Math.min(longSide, shortSide);
                            float grown;
                            if (timeline <= 220.0f) {
                                grown = Math.min(longSide, Preconditions.blendRange(progress, shortSide, minThickness));
                            } else {
                                float smoothstep = Preconditions.smoothstep((timeline - 220.0f) / 280.0f);
                                if (timeline > 500.0f && timeline <= 575.0f) {
                                    smoothstep = 1.0f - 0.05f * Preconditions.smoothstep((timeline - 500.0f) / 75.0f);
                                } else if (timeline > 575.0f) {
                                    smoothstep = 0.95f + Preconditions.smoothstep((timeline - 575.0f) / 75.0f) * 0.05f;
                                }
                                // Example: a 200x40 viewBounds (wide) gives shorterSide 40 and
                                // longSide 200; a factor of 0.95 gives 40 + 160 * 0.95 = 192,
                                // which is still capped by the view's width.
                                grown = Math.min(longLimit, shorterSide + (longSide - shorterSide) * smoothstep);
                            }
                            clipWidth = tall ? shortLength : grown;
                            clipHeight = tall ? grown : shortLength;
                            // Below timeline 220 the smoothstep argument is negative, so the
                            // radius starts at halfShort (fully round) and moves toward the target
                            // radius as the long side grows. The outer min keeps it no larger than
                            // half the short length.
                            final float radiusProgress = Preconditions.smoothstep((Math.max(0.0f, Math.min(1.0f, progress)) * 650.0f - 220.0f) / 280.0f);
                            final float halfShort = shortLength * 0.5f;
                            radius = Math.min(halfShort, halfShort + (radius - halfShort) * radiusProgress);
                        }
                        // CookUiHelper.centerRectOf fills clipBounds from viewBounds and the
                        // computed size; Math.max then keeps a negative radius out of the path.
                        CookUiHelper.centerRectOf(this.viewBounds, clipWidth, clipHeight, this.clipBounds);
                        this.clipPath.reset();
                        AppSupport.addSmoothRoundRect(this.clipPath, this.clipBounds, Math.max(0.0f, radius), RoundedCornerHelper.isShapeMode() ? 1.0f : 0.0f);
                        final int clipSaveCount = canvas.save();
                        canvas.clipPath(this.clipPath);
                        // During the first 220 timeline units the clip is filled plain black.
                        // After that, a mutated copy of smallBack's background is drawn, so
                        // setBounds on the copy leaves smallBack's own drawable unchanged. A black
                        // rounded rect is used when there is no background that can be copied.
                        if (opening && Math.max(0.0f, Math.min(1.0f, progress)) * 650.0f <= 220.0f) {
                            this.paint.setColor(Color.BLACK);
                            canvas.drawPath(this.clipPath, this.paint);
                            canvas.restoreToCount(clipSaveCount);
                        } else {
                            final Drawable background = smallBack == null ? null : smallBack.getBackground();
                            if (background != null && background.getConstantState() != null) {
                                final Drawable copy = background.getConstantState().newDrawable().mutate();
                                copy.setBounds(Math.round(this.clipBounds.left), Math.round(this.clipBounds.top), Math.round(this.clipBounds.right), Math.round(this.clipBounds.bottom));
                                copy.draw(canvas);
                            } else {
                                this.paint.setColor(Color.BLACK);
                                canvas.drawRoundRect(this.clipBounds, radius, radius, this.paint);
                            }
                            canvas.restoreToCount(clipSaveCount);
                        }
                    }
                } else {
                    // Transition still running: children draw normally inside the scale applied
                    // above.
                    super.dispatchDraw(canvas);
                }
                canvas.restoreToCount(saveCount);
                // Reached after every drawn frame that gets past the gates, keeping the animation
                // ticking while a transition is shown.
                NotchLayoutHelper.scheduleAnimation(this);
            }
        }
    }

    /**
     * A new ACTION_DOWN discards any pending or running ViewStateTracker expand before anything
     * else. Touching while this root is the active island dismisses the island.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                && (ViewStateTracker.pending || ViewStateTracker.animator != null)) {
            ViewStateTracker.version += 1L;
            ViewStateTracker.pending = false;
            ViewStateTracker.cancelPending();
        }
        boolean activeView = NotchUtils.isActiveView(this);
        if (activeView && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            NotchUtils.dismissIsland(null, null);
        }
        // An active island makes the layout untouchable for the whole event stream, not just the
        // DOWN that dismissed it.
        boolean touchable = NotchOrientation.canLayoutShow(this) && !activeView;
        // Outside mode 2 there is no region check: events reach children only while touchable, and
        // the method returns false otherwise.
        if (layoutMode != 2) {
            return touchable && super.dispatchTouchEvent(event);
        }

        // Mode 2 forwards a gesture only while it stays inside the hit region tested against
        // backParentRealSmall; the tracker keeps that decision across events.
        View hitView = findViewByName("backParentRealSmall");
        ClipHitTester tracker = touchTracker;
        int actionMasked = event.getActionMasked();
        // 0 = ignore, 1 = dispatch, 2 = cancel the children's gesture
        int result;
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            boolean wasTracking = tracker.dirty;
            tracker.dirty = false;
            tracker.timestamp = event.getDownTime();
            // Only the first pointer of the DOWN is followed; later events are matched to it by
            // pointer id and down time.
            tracker.state = event.getPointerId(0);
            tracker.lastX = event.getX();
            tracker.lastY = event.getY();
            boolean hit = touchable && !NotchUtils.isActiveView(this)
                    && tracker.hitTest(this, hitView, tracker.lastX, tracker.lastY);
            tracker.dirty = hit;
            if (hit) {
                result = 1;
            } else if (wasTracking) {
                result = 2;
            } else {
                result = 0;
            }
        } else if (tracker.dirty) {
            // A CANCEL for a tracked gesture is passed through unchanged and ends tracking.
            if (actionMasked == MotionEvent.ACTION_CANCEL) {
                tracker.dirty = false;
                result = 1;
            } else {
                int pointerIndex = event.findPointerIndex(tracker.state);
                // A follow-up event is forwarded only if it is from the same gesture, the tracked
                // pointer is still present, and that pointer is inside the region. A second finger
                // going down or up ends tracking with a cancel, as does leaving the region.
                if (touchable && !NotchUtils.isActiveView(this) && event.getDownTime() == tracker.timestamp
                        && pointerIndex >= 0
                        && tracker.hitTest(this, hitView, event.getX(pointerIndex), event.getY(pointerIndex))) {
                    tracker.lastX = event.getX(pointerIndex);
                    tracker.lastY = event.getY(pointerIndex);
                    if (actionMasked != MotionEvent.ACTION_POINTER_DOWN && actionMasked != MotionEvent.ACTION_POINTER_UP) {
                        if (actionMasked == MotionEvent.ACTION_UP) {
                            tracker.dirty = false;
                        }
                        result = 1;
                    } else {
                        tracker.dirty = false;
                        result = 2;
                    }
                } else {
                    tracker.dirty = false;
                    result = 2;
                }
            }
        } else {
            result = 0;
        }

        if (result == 2) {
            // The copy keeps the event's coordinates and pointers, changing only the action, so
            // children receive a well-formed cancel; the original event is reported as not
            // handled.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            try {
                super.dispatchTouchEvent(cancel);
            } finally {
                cancel.recycle();
            }
            return false;
        }
        return result == 1 && super.dispatchTouchEvent(event);
    }

    /**
     * Uses the same early gates as dispatchDraw. super.draw then calls dispatchDraw, which checks
     * them again before drawing children.
     */
    @Override
    public final void draw(Canvas canvas) {
        if (isContentHidden() || renderState.active || NotchUtils.isActiveView(this)) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } else if (!NotchOrientation.handleRotationUpdate(this) || !NotchOrientation.canUseLayout(this) || NotchOrientation.transitionState.state == 3) {
            drawFallback(canvas);
        } else {
            super.draw(canvas);
            NotchLayoutHelper.scheduleAnimation(this);
        }
    }

    /**
     * Only modes 1 to 3 can hide their content. Mode 2 asks about its own smallViewScroller, while
     * modes 1 and 3 use the shared scroller from AppHolder; mode 3 uses
     * NotchViewRegistry.isAttached and modes 1 and 2 use shouldSkip.
     */
    public final boolean isContentHidden() {
        if (layoutMode != 1 && layoutMode != 2 && layoutMode != 3) {
            return false;
        }

        View scroller;
        if (layoutMode == 2) {
            scroller = findViewByName("smallViewScroller");
        } else {
            scroller = AppHolder.getScroller();
        }

        if (layoutMode == 3) {
            return NotchViewRegistry.isAttached(scroller);
        }

        return NotchViewRegistry.shouldSkip(scroller);
    }

    /**
     * Returns false whenever the collapsed view is not visible, and false for mode 1. Modes 0, 3
     * and 4 return true. Mode 2 returns true when isScreenLocked holds; otherwise it needs a
     * DynamicNotchScroller whose dynamic function is neither null nor Blank and whose current page
     * is visible with alpha above 0.01.
     */
    public final boolean isScrollerActive() {
        if (!isCollapsedViewVisible()) return false;

        if (layoutMode == 1) {
            return false;
        }

        if (layoutMode != 2) {
            return true;
        }

        if (isScreenLocked()) {
            return true;
        }

        View scrollerView = findViewByName("smallViewScroller");

        if (!(scrollerView instanceof DynamicNotchScroller)) {
            return false;
        }

        DynamicNotchScroller scroller = (DynamicNotchScroller) scrollerView;

        View currentPage = scroller.getCurrentPageView();

        if (scroller.getCurrentDynamicFunction() == null
                || scroller.getCurrentDynamicFunction() == IslandType.Blank
                || currentPage == null
                || currentPage.getVisibility() != View.VISIBLE
                || currentPage.getAlpha() <= 0.01f) {
            return false;
        }

        return true;
    }

    /**
     * True in mode 2 when the layout is shown and opaque, its collapsed view is visible, and the
     * active native window state belongs to this layout's service and reports isRingerVisible.
     * Otherwise it is true if any of the six named indicator views is shown.
     */
    public final boolean isScreenLocked() {
        NativeWindowOwner state = MyAccesibilityService.activeNativeWindows();
        if (layoutMode == 2 && isShownOnWindow() && getAlpha() > 0.01f
                && isCollapsedViewVisible()
                && state != null && state.service == accessibilityService && state.isRingerVisible()) {
            return true;
        }

        return isNamedViewShown("imgScreenLock")
                || isNamedViewShown("lottieLockUnlock")
                || isNamedViewShown("img_CameraIndicator")
                || isNamedViewShown("img_MicIndicator")
                || isNamedViewShown("relSmallCameraDotLayout")
                || isNamedViewShown("relSmallMicDotLayout");
    }

    /**
     * All three checks are needed: a VISIBLE view can still sit in a hidden window or be detached.
     */
    public final boolean isShownOnWindow() {
        return isAttachedToWindow() && getVisibility() == VISIBLE && getWindowVisibility() == VISIBLE;
    }

    /**
     * The null check matters because a View constructor can call invalidate before this class's
     * field initializers have assigned renderState.
     */
    @Override
    public final void invalidate() {
        PinnedSurface s = renderState;
        if (s != null) {
            s.version++;
        }
        super.invalidate();
    }

    /**
     * The id is looked up once per name through getResources().getIdentifier and then served from
     * the shared cache; a cached 0 short-circuits to null.
     */
    public final View findViewByName(String name) {
        Integer id = (Integer) viewIdCache.get(name);
        if (id == null) {
            id = getResources().getIdentifier(name, "id", getContext().getPackageName());
            viewIdCache.put(name, id);
        }
        if (id == 0) return null;
        return findViewById(id);
    }

    /**
     * Mode 0 falls through to containerBig just as mode 4 does. Modes 3 and 4 also require
     * isViewVisible, so a visible but empty or zero-size container counts as not visible.
     */
    public final boolean isCollapsedViewVisible() {
        String name;
        if (layoutMode == 1) {
            name = "layoutEmptyCollapsed";
        } else if (layoutMode == 2) {
            name = "layoutRealCollapsed";
        } else if (layoutMode == 3) {
            name = "layoutRoundedCollapsed";
        } else {
            name = "containerBig";
        }
        View target = findViewByName(name);
        return target != null && target.getVisibility() == View.VISIBLE && target.getAlpha() > 0.01f && ((layoutMode != 4 && layoutMode != 3) || isViewVisible(target));
    }

    /**
     * Returns null unless effects are allowed, the layout is in fixed mode, and the render state
     * is not closed.
     */
    public final PinnedSurface currentRenderState() {
        if (ViewEffectUtils.isEffectsAllowed() && NotchOrientation.isFixedModeLayout(this) && !renderState.closed) {
            return renderState;
        }
        return null;
    }

    /**
     * Invalidates without bumping renderState's version, unlike the overridden invalidate.
     */
    public final void invalidateSuper() {
        super.invalidate();
    }

    /**
     * isShown does not check alpha, so the walk up from target to this layout also requires every
     * view on the way to be VISIBLE with alpha above 0.01. A target that is not under this layout
     * runs out of parents and returns false.
     */
    public final boolean isNamedViewShown(String name) {
        View target = findViewByName(name);
        if (!isShownOnWindow() || target == null || !target.isShown() || target.getWidth() <= 0 || target.getHeight() <= 0) {
            return false;
        }
        View current = target;
        while (current != null && current.getVisibility() == View.VISIBLE && current.getAlpha() > 0.01f) {
            if (current == this) {
                return true;
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return false;
    }

    /**
     * The contains check keeps re-attaches from adding duplicates to the shared list. When the
     * application context differs from the stored one, the old listeners are removed before both
     * preference files and the display manager are set up again. Display listening is enabled only
     * when CompatHelper.shouldShowFixedNotchInLandscape returns false.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
        if (!NotchOrientation.layouts.contains(this)) {
            NotchOrientation.layouts.add(this);
        }

        Context ctx = getContext().getApplicationContext();

        if (NotchOrientation.appContext != ctx) {
            NotchOrientation.unregisterListeners();

            NotchOrientation.appContext = ctx;
            NotchOrientation.mainPreferences = ctx.getSharedPreferences("mySmartPreference", Context.MODE_PRIVATE);
            NotchOrientation.secondaryPreferences = NotchOrientation.appContext.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE);

            NotchOrientation.mainPreferences.registerOnSharedPreferenceChangeListener(NotchOrientation.preferenceListener);
            NotchOrientation.secondaryPreferences.registerOnSharedPreferenceChangeListener(NotchOrientation.preferenceListener);

            NotchOrientation.displayManager = (DisplayManager) NotchOrientation.appContext.getSystemService(Context.DISPLAY_SERVICE);
            NotchOrientation.setDisplayListening(!CompatHelper.shouldShowFixedNotchInLandscape(ctx));
        }

        accessibilityService = AppHolder.getService();
        NotchOrientation.accessibilityService = accessibilityService;

        NotchOrientation.onScreenChanged(ctx, true);

        // The isSuppressed flag ensures only one delayed SessionOptions(8) task is queued, 1500 ms
        // later, for any number of attaches until something clears the flag.
        if (!NotchOverlayManager.isSuppressed) {
            NotchOverlayManager.isSuppressed = true;
            NotchOverlayManager.handler.postDelayed(new SessionOptions(8), 1500L);
        }
        if (layoutMode == 1) {
            NotchOrientation.bumpGeneration();
        }
    }

    /**
     * Dismisses the active island if this layout is either of its roots. A fixed-mode layout only
     * passes the change on; any other layout runs the rotation update before super and the
     * screen-change handling after it.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        NotchLayoutHolder activeIsland = NotchUtils.activeIsland;
        if (activeIsland != null) {
            if (activeIsland.primaryRoot == this || activeIsland.secondaryRoot == this) {
                NotchUtils.dismissIsland(null, null);
            }
        }
        if (NotchOrientation.isFixedModeLayout(this)) {
            super.onConfigurationChanged(newConfig);
        } else {
            NotchOrientation.handleRotationUpdate(this);
            super.onConfigurationChanged(newConfig);
            NotchOrientation.onScreenChanged(getContext(), false);
        }
    }

    /**
     * Runs on each descendant invalidation. Mode 2 posts a state change only on the
     * locked-to-unlocked edge, tracked through wasScreenLocked. Fixed mode calls onLayoutChanged
     * only when collapsed visibility flips, not on every invalidation.
     */
    @Override
    public final void onDescendantInvalidated(View child, View target) {
        NotchUtils.refreshActiveIsland();
        NotchLayoutHelper.updateState(this);
        PinnedSurface s = renderState;
        if (s != null && !positioning) {
            s.version++;
        }
        super.onDescendantInvalidated(child, target);
        if (layoutMode == 2) {
            boolean isScreenLocked = isScreenLocked();
            if (wasScreenLocked && !isScreenLocked) {
                NotchState.postStateChange(false);
            }
            wasScreenLocked = isScreenLocked;
        }
        if (NotchOrientation.isFixedModeLayout(this)) {
            boolean isCollapsedViewVisible = isCollapsedViewVisible();
            if (isCollapsedViewVisible != collapsed) {
                collapsed = isCollapsedViewVisible;
                NotchOrientation.onLayoutChanged(this);
            }
        }
    }

    /**
     * invalidateCount rises only when the removed entry carried a config. The pre-draw listener is
     * removed before super so it comes off the same window observer it was added to.
     */
    @Override
    public final void onDetachedFromWindow() {
        PanelState2 removed = (PanelState2) NotchLayoutHelper.stateMap.remove(this);
        if (removed != null && removed.config != null) {
            NotchLayoutHelper.invalidateCount++;
        }
        renderState.release();
        cancelPendingDraw();
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);

        PendingLayoutRequest activeTicket = NotchOrientation.activeTicket;
        if (activeTicket != null && activeTicket.layout == this) {
            NotchOrientation.releaseTicket(activeTicket, false);
        }

        NotchOrientation.layouts.remove(this);

        // When the last layout detaches, the overlay manager flags, the pending hide task and the
        // static references are cleared. Because appContext becomes null, the next attach sees a
        // different context and registers the listeners again.
        if (NotchOrientation.layouts.isEmpty()) {
            NotchOverlayManager.retractAt = 0L;
            if (NotchOverlayManager.hideScheduled) {
                NotchOverlayManager.hideScheduled = false;
                NotchOverlayManager.handler.removeCallbacks(NotchOverlayManager.hideTask);
            }
            NotchOverlayManager.isRetracting = false;
            NotchOverlayManager.isExpanded = false;
            NotchOverlayManager.bounds = null;

            NotchOrientation.resetLayouts();
            NotchOrientation.unregisterListeners();

            NotchOrientation.appContext = null;
            NotchOrientation.accessibilityService = null;
            NotchOrientation.currentConfig = null;
            NotchOrientation.pendingConfig = null;
            NotchOrientation.switching = false;
        }
        super.onDetachedFromWindow();
    }

    /**
     * The first match wins, so a layout containing both layoutEmptyCollapsed and containerBig
     * becomes mode 1.
     */
    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        if (findViewByName("layoutEmptyCollapsed") != null) {
            layoutMode = 1;
        } else if (findViewByName("smallViewScroller") != null) {
            layoutMode = 2;
        } else if (findViewByName("layoutRoundedCollapsed") != null) {
            layoutMode = 3;
        } else if (findViewByName("containerBig") != null) {
            layoutMode = 4;
        } else {
            layoutMode = 0;
        }
    }

    /**
     * In fixed mode the container is laid out at the origin at its measured size, and the rotation
     * transform maps it into this view's swapped bounds; RelativeLayout's own child layout is
     * skipped.
     */
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (NotchOrientation.isFixedModeLayout(this) && rotationContainer != null) {
            rotationContainer.layout(0, 0, containerWidth, containerHeight);
            applyRotation();
            NotchOrientation.applyFixedLayout(this);
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    /**
     * Entering fixed mode moves the padding and all children, in order, into a new container;
     * leaving fixed mode moves them back and restores the padding. Fixed mode ignores the incoming
     * specs and measures the container AT_MOST the portrait size.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean fixedModeLayout = NotchOrientation.isFixedModeLayout(this);
        if (fixedModeLayout && rotationContainer == null) {
            paddingLeft = getPaddingLeft();
            paddingTop = getPaddingTop();
            paddingRight = getPaddingRight();
            paddingBottom = getPaddingBottom();

            RelativeLayout r = new RelativeLayout(getContext());
            r.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            r.setClipChildren(getClipChildren());
            r.setClipToPadding(getClipToPadding());
            r.setLayoutDirection(getLayoutDirection());

            // Always taking index 0 after removing it moves the children across in their original
            // order.
            while (getChildCount() > 0) {
                View child = getChildAt(0);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                removeView(child);
                r.addView(child, lp);
            }

            setPadding(0, 0, 0, 0);
            rotationContainer = r;
            addView(r, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        } else if (!fixedModeLayout && rotationContainer != null) {
            ViewGroup container = rotationContainer;
            removeView(container);
            rotationContainer = null;

            setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

            while (container.getChildCount() > 0) {
                View child = container.getChildAt(0);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                container.removeView(child);
                addView(child, lp);
            }
        }

        NotchOrientation.updateCollapsedSize(this);

        if (fixedModeLayout) {
            if (getDisplay() != null) {
                rotation = getDisplay().getRotation();
            }

            // The floor of 1 keeps the AT_MOST specs from becoming zero before the portrait size
            // is known.
            rotationContainer.measure(
                    MeasureSpec.makeMeasureSpec(Math.max(1, NotchOrientation.portraitWidth), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(Math.max(1, NotchOrientation.portraitHeight), MeasureSpec.AT_MOST)
            );
            containerWidth = rotationContainer.getMeasuredWidth();
            containerHeight = rotationContainer.getMeasuredHeight();

            // ROTATION_90 (1) and ROTATION_270 (3) are odd, so the sides swap; for example, a
            // 300x80 container at ROTATION_90 gives a measured size of 80x300.
            boolean isLandscape = (rotation & 1) != 0;
            setMeasuredDimension(
                    isLandscape ? containerHeight : containerWidth,
                    isLandscape ? containerWidth : containerHeight
            );
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * When the layout is no longer shown, renderState is told through updateVisibility; otherwise
     * the overridden invalidate bumps its version and redraws. In mode 4, any change to a state
     * other than VISIBLE also bumps the shared generation.
     */
    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        NotchLayoutHelper.updateState(this);
        NotchOrientation.onLayoutChanged(this);
        PinnedSurface s = renderState;
        if (s != null) {
            if (!isShownOnWindow()) {
                s.updateVisibility();
            } else {
                this.invalidate();
            }
        }
        if (layoutMode == 4 && visibility != View.VISIBLE) {
            NotchOrientation.bumpGeneration();
        }
    }

    /**
     * Same handling as onVisibilityChanged for the window as a whole, without the mode 4
     * generation bump.
     */
    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        NotchLayoutHelper.updateState(this);
        NotchOrientation.onLayoutChanged(this);
        PinnedSurface s = renderState;
        if (s != null) {
            if (!isShownOnWindow()) {
                s.updateVisibility();
            } else {
                invalidate();
            }
        }
    }

    /**
     * WindowManager params go to NotchOrientation.applyLayoutParams before they are stored, except
     * in mode 0; onLayoutChanged runs after every call.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (params instanceof WindowManager.LayoutParams && layoutMode != 0) {
            NotchOrientation.applyLayoutParams(this, (WindowManager.LayoutParams) params);
        }

        super.setLayoutParams(params);
        NotchOrientation.onLayoutChanged(this);
    }
}

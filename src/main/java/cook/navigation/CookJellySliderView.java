/*
 * Draws a rounded thumb behind four navigation items and moves it with separate springs for its
 * left and right edges, plus springs for scale and glow. Touch handling lives in the caller, which
 * sets dragging, lastTouchX and thumbStart/thumbEnd, then calls dragTo on each move and snapToItem
 * on release. Thumb edges come from the items' window positions, or from an evenly spaced layout
 * when an item is missing or unmeasured. animateSprings posts frameCallback for the next frame.
 * onDraw hands drawing to GlassRenderer when the navigation effect mode is 1 on a hardware canvas
 * with a usable backdrop, and then hides the item views and the backdrop. Otherwise it draws a
 * plain filled and stroked pill.
 */
package cook.navigation;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RenderNode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import com.telrevia.cook.R;

import java.util.WeakHashMap;

import app.notch.AppSupport;
import app.notch.GlassRenderer;
import app.notch.PreDrawDispatcher;
import app.notch.SiriSettings;
import app.notch.SnapshotView;
import app.notch.ShowSuccessTask;
import app.notch.SpringAnimator2;
import app.notch.ThemeManager;
import app.notch.ViewEffectUtils;

/**
 * Four-item navigation slider whose thumb edges follow independent springs.
 */
public final class CookJellySliderView extends View {

    /**
     * Shared by the fill and stroke passes in onDraw, which leaves it in FILL style with no shadow
     * afterwards.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Always four slots. A null slot makes getItemLeft and getItemRight use the evenly spaced
     * fallback.
     */
    public final View[] itemViews = new View[4];

    /**
     * Edge springs hold the x positions, in this view's pixels, of the thumb's left and right
     * edges. setSpringTargets retargets them and onDraw reads their positions.
     */
    public final SpringAnimator2 leftSpring = new SpringAnimator2(0.100f);
    public final SpringAnimator2 rightSpring = new SpringAnimator2(0.100f);
    // Scale and glow springs of the thumb while it is pressed or settling.
    public final SpringAnimator2 scaleXSpring = new SpringAnimator2(0.0005f);
    public final SpringAnimator2 scaleYSpring = new SpringAnimator2(0.0005f);
    public final SpringAnimator2 glowSpring = new SpringAnimator2(0.0005f);

    /**
     * dragTo does nothing unless this is set. The navigation bar sets it on a drag, and snapToItem
     * or selectItem with stopDrag clears it.
     */
    public boolean dragging;
    /**
     * Set after release so that the glass renderer keeps animating. When animators are disabled,
     * animateSprings clears it and resets the scale and glow springs.
     */
    public boolean settling;
    /**
     * Kept in 0..3 by the clamps in selectItem and nearestItemIndex.
     */
    public int selectedIndex = 0;
    /**
     * Previous drag x in this view's coordinates. dragTo computes each move's delta from it.
     */
    public float lastTouchX;
    /**
     * Logical thumb edges that the edge springs chase. They can differ from the spring positions
     * while an animation runs.
     */
    public float thumbStart;
    public float thumbEnd;
    public long lastFrameTime;
    /**
     * False until selectItem snaps the springs. onDraw draws nothing while it is false, and
     * selectItem only animates once it is true.
     */
    public boolean laidOut;
    public View backdropView;
    public View blurSource;
    public GlassRenderer blurEffect;
    /**
     * Stops animateSprings from posting frameCallback a second time while one post is pending.
     */
    public boolean frameScheduled;

    // Item views that are hidden because the glass renderer draws them.
    public static final WeakHashMap<View, Boolean> dimmedViews = new WeakHashMap<>();

    /**
     * Searched in this order by findBlurTarget. The first one that is usable and shown becomes the
     * backdrop.
     */
    public static final int[] blurTargetIds = {
            R.id.nestScrollView,
            R.id.cookSiriAiScroll,
            R.id.cookRootWhatsScroll,
            R.id.cookRootMyScroll
    };

    public int cachedWidth;
    public int cachedHeight;
    public int cachedScrollX;
    public int cachedScrollY;
    public int cachedVisibility;
    public final int[] sliderLocation = new int[2];
    public final int[] targetLocation = new int[2];
    public int lastTargetX = Integer.MIN_VALUE;
    public int lastTargetY = Integer.MIN_VALUE;
    public final int[] backdropLocation = new int[2];

    /**
     * Hardware layer on API 33 and later, software layer before that. Scale springs start at 1
     * (unscaled) and glow at 0, so the first frame shows a resting thumb.
     */
    public CookJellySliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
        scaleXSpring.setPosition(1f);
        scaleYSpring.setPosition(1f);
        glowSpring.setPosition(0f);
    }

    /**
     * Binds the four item views the thumb is aligned to.
     */

    public void setItemViews(View[] views) {
        // Copies at most four views. A null or short array leaves the remaining slots null, and
        // extra elements are ignored.
        for (int i = 0; i < 4; i++) {
            itemViews[i] = views != null && i < views.length ? views[i] : null;
        }
        // Clearing laidOut makes selectItem snap to the new geometry instead of animating. Before
        // the first measure, requestLayout leads to onSizeChanged, which does the snap.
        laidOut = false;
        if (getWidth() > 0) selectItem(selectedIndex, false, true);
        else requestLayout();
    }

    /**
     * Invalidates so the next onDraw reapplies the backdrop alpha to the new view.
     */
    public void setBackdropView(View value) {
        backdropView = value;
        invalidate();
    }

    /**
     * Converts dp to pixels. At density 3, dp(24) returns 72.
     */
    public final float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /**
     * Shifts the thumb by the finger delta and keeps its width at least 24dp. thumbStart is
     * clamped to [24dp, max(24dp, thumbMaxX - width)]. Example at density 1 with width 300: max is
     * 276; a 60px thumb at 200 moved by dx 30 gives min(216, 230) = 216, so the thumb ends at 276.
     */
    public final void dragTo(float localX) {
        if (!dragging || getWidth() <= 0) return;
        float dx = localX - lastTouchX;
        float width = Math.max(dp(24f), thumbEnd - thumbStart);
        float min = dp(24f), max = getThumbMaxX();
        thumbStart = Math.max(min, Math.min(Math.max(min, max - width), thumbStart + dx));
        thumbEnd = thumbStart + width;
        int nearest = nearestItemIndex((thumbStart + thumbEnd) * 0.5f);
        // Still over the same item, so the trailing edge lags by up to 20dp (four times the
        // delta). Example: dx 3px gives a boost of 12px, and moving right puts the left target
        // 12px behind thumbStart, which stretches the thumb.
        if (nearest == selectedIndex) {
            float boost = Math.min(dp(20f), Math.abs(dx) * 4f);
            float start = thumbStart;
            float end = thumbEnd;
            if (dx > 0) start -= boost;
            else if (dx < 0) end += boost;
            setSpringTargets(start, end, 1.0f, 0.15f, 1.0f, 0.15f);
        } else {
            // Resize the thumb to the new item's width, centred on its current position.
            float center = (thumbStart + thumbEnd) * 0.5f;
            // On entering another item, the thumb takes that item's width around its current
            // centre if the widths differ by more than half a pixel. A zero-width item keeps the
            // current width.
            float restingWidth = Math.max(0f, getItemRight(nearest) - getItemLeft(nearest));
            if (restingWidth > 0f && Math.abs(restingWidth - width) > 0.5f) {
                thumbStart = Math.max(min, Math.min(Math.max(min, max - restingWidth), center - restingWidth * 0.5f));
                thumbEnd = thumbStart + restingWidth;
            }
            selectedIndex = nearest;
            // Uses the finger delta as the direction and 1 as the item distance.
            animateThumb(thumbStart, thumbEnd, dx, 1);
        }
        // Stored after the spring update so the next move measures its delta from this event.
        lastTouchX = localX;
    }

    /**
     * Returns the item the thumb ends on. Without a drag this is selectedIndex unchanged. After a
     * drag it is the item nearest the thumb centre, which selectItem then animates to.
     */
    public final int snapToItem() {
        if (!dragging) {
            // A tap still lets the lift springs return to rest.
            settling = true;
            animateSprings();
            return selectedIndex;
        }
        dragging = false;
        int nearest = nearestItemIndex((thumbStart + thumbEnd) * 0.5f);
        selectItem(nearest, true, false);
        // Keep animating after release so the thumb settles on its own.
        settling = true;
        animateSprings();
        return nearest;
    }

    /**
     * Index clamped to 0..3. A measured item gives its left edge relative to this view's window
     * position, minus 5dp of padding. Otherwise the fallback spaces four items from 32dp with
     * pitch (thumbMaxX - 24dp - 16dp) / 4. At density 1 and width 400, the pitch is 84 and item 1
     * starts at 32 + 84 - 5 = 111.
     */
    public final float getItemLeft(int i) {
        i = Math.max(0, Math.min(3, i));
        View item = itemViews[i];
        if (item != null && item.getWidth() > 0) {
            int[] loc = new int[2];
            int[] rootLoc = new int[2];
            item.getLocationInWindow(loc);
            getLocationInWindow(rootLoc);
            int left = loc[0] - rootLoc[0];
            // The thumb extends 5dp beyond the item on each side.
            float fav = dp(5f);
            return left - fav;
        }
        float icon = dp(24f);
        float inset = dp(8f);
        float min = icon + inset;
        float contentWidth = getThumbMaxX() - icon;
        return min + ((contentWidth - inset * 2f) / 4f) * Math.max(0, Math.min(3, i)) - dp(5f);
    }

    /**
     * Mirrors getItemLeft: the item's right edge plus 5dp. In the fallback, width 400 at density 1
     * gives 32 + 84 * 2 + 5 = 205 for item 1, and 373 for item 3, inside thumbMaxX 376.
     */
    public final float getItemRight(int i) {
        i = Math.max(0, Math.min(3, i));
        View item = itemViews[i];
        if (item != null && item.getWidth() > 0) {
            int[] loc = new int[2];
            int[] rootLoc = new int[2];
            item.getLocationInWindow(loc);
            getLocationInWindow(rootLoc);
            int right = loc[0] - rootLoc[0] + item.getWidth();
            float fav = dp(5f);
            return right + fav;
        }
        float icon = dp(24f);
        float inset = dp(8f);
        float min = icon + inset;
        float contentWidth = getThumbMaxX() - icon;
        float pitch = (contentWidth - inset * 2f) / 4f;
        return min + pitch * (i + 1) + dp(5f);
    }

    /**
     * Compares x with each item's centre. Because only a strictly smaller distance replaces the
     * best, a point exactly between two centres picks the lower index.
     */
    public final int nearestItemIndex(float x) {
        int nearest = selectedIndex;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            float center = (getItemLeft(i) + getItemRight(i)) * 0.5f;
            float distance = Math.abs(x - center);
            if (distance < best) {
                best = distance;
                nearest = i;
            }
        }
        return Math.max(0, Math.min(3, nearest));
    }

    /**
     * Right limit of the track, 24dp in from the right edge. It never drops below the 24dp left
     * limit, so on a view narrower than 48dp the track shrinks to a point.
     */
    public final float getThumbMaxX() {
        return Math.max(dp(24f), getWidth() - dp(24f));
    }

    /**
     * The thumb band starts 78dp above the bottom, clamped to 0 on short views. onDraw and the
     * navigation bar's hit test use 60dp of it.
     */
    public final float getThumbTop() {
        return Math.max(0f, getHeight() - dp(78f));
    }

    /**
     * Points the logical thumb at the item's edges and then either animates or snaps the edge
     * springs. With stopDrag it also ends any drag or settle and returns the scale and glow
     * springs toward rest. On an unmeasured view it only records the index; onSizeChanged later
     * repeats the call.
     */
    public final void selectItem(int index, boolean animate, boolean stopDrag) {
        index = Math.max(0, Math.min(3, index));
        if (stopDrag) {
            dragging = false;
            settling = false;
            updateSpringStiffness(false);
        }
        int oldIndex = selectedIndex;
        selectedIndex = index;
        if (getWidth() <= 0) {
            requestLayout();
            return;
        }
        float start = getItemLeft(index);
        float end = getItemRight(index);
        thumbStart = start;
        thumbEnd = end;
        // Animates only after the first snap and while the system allows animators. Going from
        // item 0 to item 3 gives direction 1 and distance 3.
        if (laidOut && animate && ValueAnimator.areAnimatorsEnabled()) {
            float direction = index > oldIndex ? 1f : index < oldIndex ? -1f : 0f;
            animateThumb(start, end, direction, Math.abs(index - oldIndex));
        } else {
            // The snap path is what first sets laidOut, so onDraw starts drawing from here.
            leftSpring.setPosition(start);
            rightSpring.setPosition(end);
            laidOut = true;
            invalidate();
        }
    }

    /**
     * With amount = ((max(1, distance) - 1) * 0.15 + 1) * 1.3, distance 1 gives fast 0.39 and slow
     * 0.338, and distance 3 gives fast 0.507 and slow 0.4394. Moving right, the left spring gets
     * (0.62, fast) and the right spring (0.65, slow); moving left swaps them. No direction gives
     * both springs the same pair.
     */
    public final void animateThumb(float start, float end, float direction, int distance) {
        // The leading edge moves faster than the trailing one; longer jumps take longer.
        float amount = ((Math.max(1, distance) - 1) * 0.15f + 1f) * 1.3f;
        float slow = amount * 0.26f;
        float fast = amount * 0.3f;
        if (direction > 0f) setSpringTargets(start, end, 0.62f, fast, 0.65f, slow);
        else if (direction < 0f) setSpringTargets(start, end, 0.65f, slow, 0.62f, fast);
        else setSpringTargets(start, end, 0.62f, fast, 0.62f, fast);
    }

    /**
     * Forces at least 24dp between the targets by widening them around their centre. At density 1,
     * start 100 and end 110 become 93 and 117. It then retargets both edges and schedules a frame.
     */
    public final void setSpringTargets(
            float start,
            float end,
            float leftSpeed,
            float leftFriction,
            float rightSpeed,
            float rightFriction) {
        float min = dp(24f);
        if (end < start + min) {
            float center = (start + end) * 0.5f;
            start = center - min * 0.5f;
            end = center + min * 0.5f;
        }
        leftSpring.retargetTimed(start, leftSpeed, leftFriction);
        rightSpring.retargetTimed(end, rightSpeed, rightFriction);
        animateSprings();
    }

    /**
     * Sets scale and glow targets for press and release. When pressed in liquid mode, both scales
     * lift to 1.3928572. When pressed otherwise, each axis shrinks by 6dp: at density 1, width 90
     * gives 84/90 ≈ 0.933 and height 54 gives 48/54 ≈ 0.889, floored at 0.5. Released, both scales
     * return to 1. Glow targets 1 while pressed and 0 otherwise.
     */
    public final void updateSpringStiffness(boolean dragging) {
        // Once laid out, the width is the current spring span. Before that it is the selected
        // item's edges.
        float width = laidOut
                ? Math.max(dp(1f), rightSpring.position - leftSpring.position)
                : Math.max(dp(1f), getItemRight(selectedIndex) - getItemLeft(selectedIndex));
        float height = Math.max(dp(1f), dp(60f) - dp(6f));
        // Same liquid test as onDraw, so the lift scale is used only where the glass renderer can
        // draw.
        boolean liquid = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU
                && ViewEffectUtils.isTiramisuOrLater()
                && AppSupport.getNavigationEffectMode(getContext()) == 1;
        boolean glassLift = dragging && liquid;
        float x = glassLift ? 1.3928572f : dragging ? Math.max(0.5f, (width - dp(6f)) / width) : 1f;
        float y = glassLift ? 1.3928572f : dragging ? Math.max(0.5f, (height - dp(6f)) / height) : 1f;
        scaleXSpring.retarget(x, liquid ? 0.5f : 0.82f);
        scaleYSpring.retarget(y, liquid ? 0.55f : 0.82f);
        glowSpring.retarget(dragging ? 1f : 0f, 0.82f);
        animateSprings();
    }

    /**
     * With animators disabled, every spring jumps at once. When settling, the scale and glow
     * springs reset to rest instead of snapping to targets that may still hold pressed values.
     * Otherwise this posts at most one pending frameCallback.
     */
    public final void animateSprings() {
        if (!ValueAnimator.areAnimatorsEnabled()) {
            leftSpring.snapToTarget();
            rightSpring.snapToTarget();
            if (settling) {
                settling = false;
                scaleXSpring.setPosition(1f);
                scaleYSpring.setPosition(1f);
                glowSpring.setPosition(0f);
            } else {
                scaleXSpring.snapToTarget();
                scaleYSpring.snapToTarget();
                glowSpring.snapToTarget();
            }
            invalidate();
            return;
        }
        if (frameScheduled) return;
        frameScheduled = true;
        // Step the springs on the next animation frame.
        postOnAnimation(frameCallback);
    }

    /**
     * Posted by animateSprings and removed on detach if still scheduled.
     */
    public final ShowSuccessTask frameCallback = new ShowSuccessTask(this, 22);

    /**
     * Tries R.id.blurTarget first, but only if it is a SnapshotView with a recorded display list.
     * Next come the blurTargetIds in order, if shown. Then blurTarget again without the snapshot
     * or shown checks, then cookRootBlurTarget. A null result makes onDraw draw the plain thumb.
     */
    public final View findBlurTarget() {
        View root = getRootView();
        View explicit = root == null ? null : root.findViewById(R.id.blurTarget);
        if (explicit instanceof SnapshotView && isUsableBackdrop(explicit)) {
            SnapshotView snapshot = (SnapshotView) explicit;
            RenderNode node = SnapshotView.renderNodeSupported ? snapshot.renderNode : null;
            if (node != null && node.hasDisplayList()) {
                return explicit;
            }
        }
        for (int id : blurTargetIds) {
            View v = root == null ? null : root.findViewById(id);
            if (isUsableBackdrop(v) && v.isShown()) return v;
        }
        View blurTarget = root == null ? null : root.findViewById(R.id.blurTarget);
        if (isUsableBackdrop(blurTarget)) return blurTarget;
        View cookRootBlur = root == null ? null : root.findViewById(R.id.cookRootBlurTarget);
        if (isUsableBackdrop(cookRootBlur)) return cookRootBlur;
        return null;
    }

    /**
     * Rejects null, this view, any view with zero width or height, and every ancestor of this
     * view, because an ancestor's content would include this slider.
     */
    public final boolean isUsableBackdrop(View value) {
        if (value == null || value == this || value.getWidth() <= 0 || value.getHeight() <= 0) return false;
        ViewParent parent = getParent();
        while (parent instanceof View) {
            if (parent == value) return false;
            parent = parent.getParent();
        }
        return true;
    }

    /**
     * Hidden exactly when the glass renderer drew on this frame. The write is skipped when the
     * alpha is already within 0.01.
     */
    public final void setBackdropAlpha(boolean hidden) {
        // The backdrop is hidden while the glass renderer draws the thumb.
        if (backdropView != null) {
            float alpha = hidden ? 0f : 1f;
            if (Math.abs(backdropView.getAlpha() - alpha) > 0.01f) {
                backdropView.setAlpha(alpha);
            }
        }
    }

    /**
     * Makes an item transparent only while dimmedViews marks it, and opaque otherwise. The map is
     * static, so all sliders share it, and its weak keys do not keep views alive.
     */
    public static void restoreAlpha(View v) {
        v.setAlpha(Boolean.TRUE.equals(dimmedViews.get(v)) ? 0f : 1f);
    }

    public final PreDrawDispatcher preDrawListener = new PreDrawDispatcher(this, 1);

    // Observer the pre-draw listener was registered on.
    public ViewTreeObserver treeObserver;

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        (treeObserver = getViewTreeObserver()).addOnPreDrawListener(preDrawListener);
        lastTargetX = Integer.MIN_VALUE;
    }

    @Override
    public final void onDetachedFromWindow() {
        // Undoes everything attach and draw set up: the pre-draw listener, any pending frame, the
        // renderer on API 33 and later, the dimmed items and the hidden backdrop. All of it runs
        // before super.
        if (treeObserver != null && treeObserver.isAlive()) {
            treeObserver.removeOnPreDrawListener(preDrawListener);
        }
        treeObserver = null;
        blurSource = null;
        if (frameScheduled) removeCallbacks(frameCallback);
        settling = false;
        frameScheduled = false;
        lastFrameTime = 0L;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU && blurEffect != null) {
            blurEffect.release();
        }
        blurEffect = null;
        for (View v : itemViews) {
            if (v == null) continue;
            dimmedViews.remove(v);
            restoreAlpha(v);
        }
        setBackdropAlpha(false);
        super.onDetachedFromWindow();
    }

    /**
     * Dark mode comes from the activity's theme when an activity is found, and from the
     * configuration's night flag otherwise. The thumb is centred between the edge springs, scaled
     * by the scale springs, and never narrower or shorter than 24dp in total.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!laidOut) return;
        Activity act = SiriSettings.findActivity(getContext());
        boolean dark = act != null ? ThemeManager.isDarkMode(act)
                : (getResources().getConfiguration().uiMode
                & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                == android.content.res.Configuration.UI_MODE_NIGHT_YES;

        // The thumb is centred between both edge springs and scaled by the scale springs.
        float centerX = (leftSpring.position + rightSpring.position) * 0.5f;
        float halfX = Math.max(dp(12f), (rightSpring.position - leftSpring.position) * 0.5f * scaleXSpring.position);
        float left = centerX - halfX;
        float right = centerX + halfX;
        float top = getThumbTop();
        // The band is 60dp from getThumbTop, clipped to the view height, with 4dp trimmed from top
        // and bottom before scaling. At density 1 and height 78, this gives visualTop 4,
        // visualBottom 56 and corner radius cap 26, so the ends are fully round.
        float bottom = Math.min(getHeight(), getThumbTop() + dp(60f));
        float centerY = (top + bottom) * 0.5f;
        float halfY = Math.max(dp(12f), (bottom - top - dp(8f)) * 0.5f * scaleYSpring.position);
        float visualTop = centerY - halfY;
        float visualBottom = centerY + halfY;
        float cap = (visualBottom - visualTop) * 0.5f;
        boolean tiramisu = ViewEffectUtils.isTiramisuOrLater();
        Context ctx = getContext();
        boolean liquid = tiramisu && AppSupport.getNavigationEffectMode(ctx) == 1;
        View blurTarget = findBlurTarget();
        boolean drawn = false;
        if (liquid && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU
                && canvas.isHardwareAccelerated() && blurTarget != null) {
            try {
                if (blurEffect == null) blurEffect = new GlassRenderer();
                // True while pressed, settling, glow is targeted, or any edge or scale spring is
                // away from its target.
                blurEffect.darkMode = dragging || settling || glowSpring.target > 0f
                        || !leftSpring.isAtTarget() || !rightSpring.isAtTarget()
                        || !scaleXSpring.isAtTarget() || !scaleYSpring.isAtTarget();

                // Maps the average scale so that 1 gives 0 and the 1.3928572 lift gives 1, clamped
                // to [-0.15, 1.2]. Pressed shrink scales of 0.93 and 0.89 average to 0.91, which
                // gives -0.229 and is clamped to -0.15.
                float liquidUnit = (scaleXSpring.position + scaleYSpring.position) * 0.5f;
                blurEffect.selectionProgress = Math.max(
                        -0.15f,
                        Math.min(1.2f, (liquidUnit - 1f) / 0.3928572f));
                drawn = blurEffect.drawGlass(
                        canvas, this, blurTarget, itemViews, getWidth(), getHeight(),
                        dp(24f), top, getThumbMaxX(), bottom, left, visualTop, right, visualBottom,
                        dark, glowSpring.position);
            } catch (Throwable ignored) {
                // Any failure in the renderer falls back to the plain thumb on this frame.
                drawn = false;
            }
        }
        setBackdropAlpha(drawn);
        // Recomputed on every frame. While the glass draws, the item views are marked and made
        // transparent; otherwise they are unmarked and opaque again.
        if (drawn) {
            for (View v : itemViews) {
                if (v == null) continue;
                dimmedViews.put(v, Boolean.TRUE);
                restoreAlpha(v);
            }
        } else {
            for (View v : itemViews) {
                if (v == null) continue;
                dimmedViews.remove(v);
                restoreAlpha(v);
            }
            // Plain rounded thumb when the glass renderer is unavailable.
            paint.setStyle(Paint.Style.FILL);
            // The fill carries a soft shadow, 3dp blur and 1dp down, which is cleared before the
            // stroke so the outline has none.
            paint.setColor(dark ? Color.argb(122, 255, 255, 255) : Color.argb(132, 195, 198, 203));
            paint.setShadowLayer(dp(3f), 0f, dp(1f), dark ? Color.argb(72, 0, 0, 0) : Color.argb(32, 50, 58, 70));
            canvas.drawRoundRect(left, visualTop, right, visualBottom, cap, cap, paint);
            paint.clearShadowLayer();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1f));
            paint.setColor(dark ? Color.argb(105, 255, 255, 255) : Color.argb(220, 255, 255, 255));
            // Inset by half a dp so the 1dp stroke sits inside the filled area.
            canvas.drawRoundRect(dp(0.5f) + left, dp(0.5f) + visualTop, right - dp(0.5f), visualBottom - dp(0.5f),
                    cap, cap, paint);
            paint.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * Item positions depend on size, so the thumb re-snaps to the selected item without animating
     * and any drag is cancelled.
     */
    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        laidOut = false;
        selectItem(selectedIndex, false, true);
    }
}

package app.notch;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

import java.util.function.IntConsumer;

/**
 * One side tile of the triple island, drawn in its own window beside the capsule: a round square
 * of iconSize that shows a live miniature of its page. It slides out of the capsule when revealed
 * and back into it when hidden. The manager sets the geometry and the state flags.
 */
public final class SideWindow extends View {
    public final SharedPreferences prefs;
    /** Runs after a reveal or hide animation ends on its own. */
    public final Runnable onAnimationDone;
    /** Asked to lay out this side again (0 left, 1 right) after a configuration change. */
    public final IntConsumer onRelayout;
    /** Asked to hide this side when its page has left the screen. */
    public final Runnable onDismiss;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path clip = new Path();

    public FlexibleRelativeLayout islandLayout;
    public IslandType dynamicFunction;
    public boolean marked;
    /** Left side: the tile is mirrored and sits before the capsule. */
    public boolean mirrored;
    /** Left edge of the icon square, in screen pixels. */
    public int anchorRight;
    /** Capsule edge the tile comes out of: its left edge for the left side, its right edge otherwise. */
    public int anchorLeft;
    public int iconSize;
    public int gap;
    /** Display rotation (0..3) the tile is drawn for. */
    public int orientation;
    public boolean hidden;
    public boolean pending;
    public boolean fastDismiss;
    public boolean clipped;
    /** Set while the tile retracts into the capsule; it then counts as not visible. */
    public boolean hasContent;
    public long lastDrawTime;
    public ValueAnimator animator;
    public View activeOverlay;
    /** 0 inside the capsule, 1 fully out. */
    public float progress = 1f;
    public boolean dismissPosted;

    public SideWindow(Context context, SharedPreferences prefs, Runnable onAnimationDone, IntConsumer onRelayout,
            Runnable onDismiss) {
        super(context);
        this.prefs = prefs;
        this.onAnimationDone = onAnimationDone;
        this.onRelayout = onRelayout;
        this.onDismiss = onDismiss;
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * Screen x of the window's left edge. The window reaches half an icon into the capsule on
     * the capsule side and 0.35 icon past the square on the outer side.
     */
    public int getSlotOffset() {
        return mirrored ? anchorRight - Math.round(iconSize * 0.35f) : anchorLeft - iconSize / 2;
    }

    /** Slides the tile out of the capsule (show) or back into it; fast dismissal halves the time. */
    public void animateReveal(boolean show) {
        cancelAll();
        float target = show ? 1f : 0f;
        if (!show && !isAttachedToWindow()) {
            progress = target;
            finishAnimation(true);
            return;
        }
        if (show) {
            progress = 0f;
        }
        long duration = fastDismiss && !show ? 120L : 240L;
        fastDismiss = false;
        ValueAnimator anim = ValueAnimator.ofFloat(progress, target);
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(a -> {
            progress = (Float) a.getAnimatedValue();
            invalidate();
        });
        anim.addListener(new AnimatorListener(this, !show));
        animator = anim;
        anim.start();
    }

    /** Settles the tile where its animation was heading; a finished hide takes it off screen. */
    public void finishAnimation(boolean hiding) {
        progress = hiding ? 0f : 1f;
        if (hiding && hasContent) {
            hasContent = false;
            islandLayout = null;
            setVisibility(View.GONE);
        }
        invalidate();
    }

    /** Stops a running animation without its end callback; the tile stays where it is. */
    public void cancelAll() {
        ValueAnimator anim = animator;
        animator = null;
        if (anim != null) {
            anim.removeAllUpdateListeners();
            anim.removeAllListeners();
            anim.cancel();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onRelayout.accept(mirrored ? 0 : 1);
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAll();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        FlexibleRelativeLayout page = islandLayout;
        if (iconSize <= 0 || page == null) {
            return;
        }
        if (!page.isAttachedToWindow()) {
            // The page left the scroller: this side goes too, once.
            if (!dismissPosted) {
                dismissPosted = true;
                post(() -> {
                    dismissPosted = false;
                    onDismiss.run();
                });
            }
            return;
        }
        int save = canvas.save();
        if (orientation != 0) {
            canvas.rotate(orientation * 90f, getWidth() / 2f, getHeight() / 2f);
        }
        // The square slides from the capsule edge to its place and grows from half size.
        // Both in window coordinates: the square's place, and the start centred on the capsule edge.
        float squareLeft = anchorRight - getSlotOffset();
        float startLeft = anchorLeft - getSlotOffset() - iconSize / 2f;
        float left = startLeft + (squareLeft - startLeft) * progress;
        float scale = 0.5f + 0.5f * progress;
        float size = iconSize * scale;
        float top = (iconSize - size) / 2f;
        left += (iconSize - size) / 2f;
        float radius = size / 2f;
        clip.reset();
        clip.addRoundRect(left, top, left + size, top + size, radius, radius, Path.Direction.CW);
        canvas.clipPath(clip);
        paint.setColor(backgroundColor());
        paint.setAlpha(Math.round(255 * Math.min(1f, 0.3f + progress)));
        canvas.drawRect(left, top, left + size, top + size, paint);
        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();
        if (pageWidth > 0 && pageHeight > 0) {
            // The page is drawn scaled to fit the square's height, centred on it.
            float fit = size / Math.max(pageWidth, pageHeight);
            canvas.translate(left + (size - pageWidth * fit) / 2f, top + (size - pageHeight * fit) / 2f);
            canvas.scale(fit, fit);
            page.draw(canvas);
        }
        canvas.restoreToCount(save);
    }

    /** The tile takes the notch colour; black when none is stored or it cannot be read. */
    public int backgroundColor() {
        try {
            return Color.parseColor(prefs.getString("NotchColor", "#000000"));
        } catch (RuntimeException e) {
            return Color.BLACK;
        }
    }
}

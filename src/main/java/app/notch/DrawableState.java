package app.notch;

import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.Arrays;

/**
 * Snapshot of the state of a borrowed drawable: bounds, state set, alpha, level,
 * layout direction, colour filter, visibility and auto-mirroring.
 *
 * <p>{@link #restore()} puts every captured property back on the drawable, so
 * changes made while the drawable was borrowed do not leak to its other users.
 */
public final class DrawableState {
    /**
     * Each has-flag records whether the matching value was read; restore() only touches properties
     * whose flag is set.
     */
    public final Drawable drawable;
    public final Rect bounds;
    public int[] state;
    public int[] savedState;  // copy of the state taken at construction
    public boolean hasState;
    public int alpha;
    public boolean hasAlpha;
    public int level;
    public boolean hasLevel;
    public int layoutDirection;
    public boolean hasLayoutDirection;
    public ColorFilter colorFilter;
    public boolean hasColorFilter;
    public boolean visible;
    public boolean hasVisible;
    public boolean autoMirrored;
    public boolean hasAutoMirrored;

    public DrawableState(Drawable d) {
        drawable = d;
        // getBounds may return the drawable's own Rect, which later setBounds calls change, so a
        // copy is kept. Bounds are read outside any guard: a failure here aborts construction, and
        // restore() always sets them.
        bounds = new Rect(d.getBounds());
        // Each property is read in its own guard; a property that cannot be read is not restored.
        try {
            state = d.getState();
            // The drawable may hand out its live state array; keep a copy to restore from.
            savedState = state == null ? null : state.clone();
            hasState = true;
        } catch (Exception ignored) {
        }
        try {
            alpha = d.getAlpha();
            hasAlpha = true;
        } catch (Exception ignored) {
        }
        try {
            level = d.getLevel();
            hasLevel = true;
        } catch (Exception ignored) {
        }
        try {
            layoutDirection = d.getLayoutDirection();
            hasLayoutDirection = true;
        } catch (Exception ignored) {
        }
        try {
            colorFilter = d.getColorFilter();
            hasColorFilter = true;
        } catch (Exception ignored) {
        }
        try {
            visible = d.isVisible();
            hasVisible = true;
        } catch (Exception ignored) {
        }
        try {
            autoMirrored = d.isAutoMirrored();
            hasAutoMirrored = true;
        } catch (Exception ignored) {
        }
    }

    /**
     * Folds a cleanup failure into the running result. The first failure becomes the cause of a
     * new IllegalStateException, and every later one is attached to it as suppressed, so restore()
     * throws once with all of them.
     */
    public static RuntimeException withSuppressed(RuntimeException primary, Exception cleanup) {
        if (primary == null) {
            return new IllegalStateException("Borrowed icon state could not be restored", cleanup);
        }
        primary.addSuppressed(cleanup);
        return primary;
    }

    /**
     * Put every captured property back. A setter runs only when the live value differs
     * (or cannot be read), and each property is restored in its own guard so a failure on
     * one does not skip the others; all failures are thrown together at the end. Bounds
     * are restored last.
     */
    public final void restore() {
        RuntimeException cleanup = null;
        if (hasState) {
            try {
                // Only a non-null live array is written back. Writing into the captured array
                // itself also repairs any holder that still shares it.
                if (state != null && !Arrays.equals(state, savedState)) {
                    // The live array was changed in place; copy the snapshot back into it.
                    System.arraycopy(savedState, 0, state, 0, state.length);
                }
                boolean same;
                try {
                    // setState is skipped only when the drawable still holds the captured array
                    // and its contents match the snapshot. A state that cannot be read counts as
                    // different.
                    same = drawable.getState() == state && Arrays.equals(drawable.getState(), savedState);
                } catch (Exception e) {
                    same = false;
                }
                if (!same) {
                    drawable.setState(state);
                }
            } catch (Exception e) {
                cleanup = withSuppressed(cleanup, e);
            }
        }
        try {
            if (hasAlpha) {
                // A live value that cannot be read counts as different, so the setter still runs.
                // The same rule applies to every property below.
                boolean differs;
                try {
                    differs = drawable.getAlpha() != alpha;
                } catch (Exception e) {
                    differs = true;
                }
                if (differs) {
                    drawable.setAlpha(alpha);
                }
            }
        } catch (Exception e) {
            cleanup = withSuppressed(cleanup, e);
        }
        try {
            if (hasLevel) {
                boolean differs;
                try {
                    differs = drawable.getLevel() != level;
                } catch (Exception e) {
                    differs = true;
                }
                if (differs) {
                    drawable.setLevel(level);
                }
            }
        } catch (Exception e) {
            cleanup = withSuppressed(cleanup, e);
        }
        try {
            if (hasLayoutDirection) {
                boolean differs;
                try {
                    differs = drawable.getLayoutDirection() != layoutDirection;
                } catch (Exception e) {
                    differs = true;
                }
                if (differs) {
                    drawable.setLayoutDirection(layoutDirection);
                }
            }
        } catch (Exception e) {
            cleanup = withSuppressed(cleanup, e);
        }
        try {
            if (hasColorFilter) {
                boolean differs;
                try {
                    // Filters are compared by reference, so an equal but distinct filter object
                    // still triggers setColorFilter.
                    differs = drawable.getColorFilter() != colorFilter;
                } catch (Exception e) {
                    differs = true;
                }
                if (differs) {
                    drawable.setColorFilter(colorFilter);
                }
            }
        } catch (Exception e) {
            cleanup = withSuppressed(cleanup, e);
        }
        try {
            if (hasVisible) {
                boolean differs;
                try {
                    differs = drawable.isVisible() != visible;
                } catch (Exception e) {
                    differs = true;
                }
                if (differs) {
                    // restart=false: never resume an animation.
                    drawable.setVisible(visible, false);
                }
            }
        } catch (Exception e) {
            cleanup = withSuppressed(cleanup, e);
        }
        try {
            if (hasAutoMirrored) {
                boolean differs;
                try {
                    differs = drawable.isAutoMirrored() != autoMirrored;
                } catch (Exception e) {
                    differs = true;
                }
                if (differs) {
                    drawable.setAutoMirrored(autoMirrored);
                }
            }
        } catch (Exception e) {
            cleanup = withSuppressed(cleanup, e);
        }
        try {
            // Bounds have no has-flag because they were always captured.
            drawable.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
        } catch (Exception e) {
            cleanup = withSuppressed(cleanup, e);
        }
        // Failures surface only here, after every property has had its attempt.
        if (cleanup != null) {
            throw cleanup;
        }
    }
}

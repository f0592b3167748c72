package app.notch;

import androidx.core.view.WindowInsetsCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import com.telrevia.cook.R;

import java.util.List;
import androidx.core.view.WindowInsetsAnimationCompat;

/**
 * Helper class to facilitate animations and subsequent callbacks tied to insets
 * changes.
 */
public final class InsetsAnimationHelper extends Keyframe {

	/**
	 * With a second control point y of 1.1, the output rises slightly above 1 before settling. The
	 * curve reaches about 1.0016 at parameter 0.8.
	 */
	public static final PathInterpolator overshootInterpolator = new PathInterpolator(0.0f, 1.1f, 0.0f, 1.0f);

	public static final AccelerateInterpolator2 zeroSpline = new AccelerateInterpolator2(0);

	public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

	/**
	 * Resets translation to zero for the view and all nested subviews.
	 *
	 * @param view
	 *            View to reset translation for.
	 */
	public static void resetTranslation(View view) {
		// Descent stops at the first view that has a callback, so views nested under it are not
		// visited.
		InsetsAnimationState callback = getCallback(view);
		if (callback != null) {
			callback.view.setTranslationY(0);
		} else if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				resetTranslation(viewGroup.getChildAt(i));
			}
		}
	}

	/**
	 * Stores the insets on the views associated with insets callbacks and any nested
	 * subviews, recording the start position of the first handler on each path.
	 */
	public static void applyInsetsRecursively(View view, WindowInsets insets,
			boolean ancestorHandledInsets) {
		InsetsAnimationState state = getCallback(view);
		// Once a view on the path has handled the insets, its descendants still receive the insets
		// but keep the start position recorded above them.
		boolean isInsetHandler = ancestorHandledInsets;
		if (state != null) {
			state.insets = insets;
			if (!ancestorHandledInsets) {
				// The state's own array is reused, which avoids allocating on every pass.
				int[] loc = state.location;
				state.view.getLocationOnScreen(loc);
				isInsetHandler = true;
				state.startY = loc[1];
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				applyInsetsRecursively(viewGroup.getChildAt(i), insets, isInsetHandler);
			}
		}
	}

	/**
	 * Dispatches progress to the views associated with insets callbacks and any nested subviews.
	 */
	public static void dispatchProgress(View view, WindowInsetsCompat insets,
			List animations) {
		// Progress goes only to the outermost callback view on each path, and that view handles
		// its own subtree.
		InsetsAnimationState state = getCallback(view);
		if (state != null) {
			state.onProgress(insets, animations);
		} else if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				dispatchProgress(viewGroup.getChildAt(i), insets, animations);
			}
		}
	}

	/**
	 * Translates views associated with insets callbacks back to their recorded start position.
	 *
	 * @param view   View to apply translation for.
	 */
	public static void applyTranslation(View view, WindowInsetsAnimationCompat.BoundsCompat deltas) {
		InsetsAnimationState callback = getCallback(view);
		if (callback != null) {
			View keyframes = callback.view;
			int[] loc = callback.location;
			keyframes.getLocationOnScreen(loc);
			int currentLocation = loc[1];
			// Shifts the view back to where it started. With startY 800 and a current position of
			// 500, the translation is 300. The value is also stored on the callback.
			keyframes.setTranslationY(callback.translationY = callback.startY - currentLocation);
		} else if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				applyTranslation(viewGroup.getChildAt(i), deltas);
			}
		}
	}

	/**
	 * Runs {@link View#onApplyWindowInsets(WindowInsets)} unless an apply-window-insets
	 * listener is tagged on the view, in which case the insets are returned unchanged.
	 */
	public static WindowInsets applyInsetsIfNotHandled(View view, WindowInsets insets) {
		if (view.getTag(R.id.tag_on_apply_window_listener) != null) {
			// A listener handles the insets at this level.
			return insets;
		}
		return view.onApplyWindowInsets(insets);
	}

	public static InsetsAnimationState getCallback(View view) {
		// An absent tag, or a tag of any other type, gives null.
		Object tag = view.getTag(R.id.tag_window_insets_animation_callback);
		if (tag instanceof InsetsAnimationListener2) {
			return ((InsetsAnimationListener2) tag).callback;
		}
		return null;
	}

	public InsetsAnimationHelper(int type, Interpolator interpolator, long duration) {
		super(type, interpolator, duration);
	}
}
